package com.software.mizz.pokerfriends;

import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class DBFacade {
    private MainActivity activity;
    public static String MyPREFERENCES = "POKER_FRIENDS";

    public DBFacade(MainActivity mainActivity){
         activity = mainActivity;
    }

    /**
     * Only type, date, city and address are parameters; all other fields are read from the
     * creation screen's views, which must be on screen when this is called.
     */
    public void SaveNewEvent(final String gameType, Date date, final String city, final String fullAddress) {
        final ParseObject entities  = new ParseObject("Events");

        // first place user details are: Game_Type, City, Full_Address, When, Blindim, Prita, Phone, Comments, is_tournament, tournament_info.
        entities.put("Game_type", gameType);
        entities.put("City", city);
        entities.put("Full_Address", fullAddress);
        // Empty strings mean no coordinates were picked; both must be non-empty, or both are
        // stored blank.
        if(!activity.wazeLatitude.equalsIgnoreCase("") && !activity.wazeLongtitude.equalsIgnoreCase("")) {
            entities.put("longtitude", activity.wazeLongtitude);
            entities.put("latitude", activity.wazeLatitude);
        }
        else{
            entities.put("longtitude", "");
            entities.put("latitude", "");
        }
        entities.put("When", date);
        entities.put("Blindim", ((EditText) activity.findViewById(R.id.blindimTxtCS)).getText().toString().trim());

        if ((((EditText) activity.findViewById(R.id.pritaTXTCS)).getText().toString().trim()).equalsIgnoreCase("")) {
            entities.put("prita", 0);
        }
        else{
            // Integer.parseInt throws NumberFormatException on non-numeric text such as "10.5" or
            // "abc", and that is not caught here, so the field must hold digits only.
            entities.put("prita", Integer.parseInt(((EditText) activity.findViewById(R.id.pritaTXTCS)).getText().toString().trim()));
        }
        entities.put("Phone", ((EditText) activity.findViewById(R.id.telephonCS)).getText().toString().trim());
        entities.put("Comments", ((EditText) activity.findViewById(R.id.commentsCS)).getText().toString().trim());
        entities.put("is_tournament", ((CheckBox) activity.findViewById(R.id.tourChkBox)).isChecked());
        entities.put("tournament_info", ((EditText) activity.findViewById(R.id.tournamentInfoTxtCS)).getText().toString().trim());
        // The current user is linked as the event's author; this is null if nobody is logged in.
        entities.put("author", ParseUser.getCurrentUser());

        entities.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    Log.e("Saved successfully", "Saved successfully");
                    // pass parameters to open game
                    activity.openEventAfteCreating = true;
                    // The object id is only assigned once the save succeeds, so it must be read
                    // inside this callback, not after saveInBackground returns.
                    activity.openEventAfteCreatingObjectID = entities.getObjectId();
                    Log.e("openEventAfteCreatingID",activity.openEventAfteCreatingObjectID);
                    // Going back with openEventAfteCreating set lets the activity open the new
                    // event using the stored id.
                    activity.onBackPressed();
                } else {
                    Log.e("Saved successfully", "User update error: " + e);
                    Toast.makeText(activity, "פעולת השמירה נכשלה", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //Function to update event
    public void updateEvent(Date date){

        // hide keyboard
        activity.hideKeyboard();

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Events");
        query.whereEqualTo("objectId", activity.currentEventOnGameScreen.objectID);
        final String city = activity.mAutocompleteTextViewCity.getText().toString();
        final String fullAddress = activity.mAutocompleteTextViewAddress.getText().toString();
        final String gameType = activity.gameTypeCreationSpinner.getSelectedItem().toString();
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> pokerEventsList, ParseException e) {
                if (e == null) {
                    // The query filters on objectId, so the list normally holds one event; every
                    // match would be overwritten with the same form values.
                    for (ParseObject aPokerEvent : pokerEventsList) {

                        // first place user details are: Game_Type, City, Full_Address, When, Blindim, Prita, Phone, Comments.
                        aPokerEvent.put("Game_type", gameType);
                        aPokerEvent.put("City", city);
                        aPokerEvent.put("Full_Address", fullAddress);
                        // An empty address clears the stored coordinates and the activity's
                        // pending Waze coordinates, and hides the Waze button, so a stale location
                        // can never survive an address removal.
                        if(fullAddress.equalsIgnoreCase("")){
                            aPokerEvent.put("longtitude", "");
                            aPokerEvent.put("latitude", "");
                            activity.currentEventOnGameScreen.addressLatitude = "";
                            activity.currentEventOnGameScreen.addressLongtitude = "";
                            activity.wazeLongtitude = "";
                            activity.wazeLatitude = "";
                            activity.findViewById(R.id.gameScreenWazeBtn).setVisibility(View.GONE);
                        }
                        else if(activity != null && activity.wazeLatitude != null && !activity.wazeLatitude.equalsIgnoreCase("") && !activity.wazeLongtitude.equalsIgnoreCase("")){
                            aPokerEvent.put("longtitude", activity.wazeLongtitude);
                            aPokerEvent.put("latitude", activity.wazeLatitude);
                            activity.currentEventOnGameScreen.addressLatitude = activity.wazeLatitude;
                            activity.currentEventOnGameScreen.addressLongtitude = activity.wazeLongtitude;
                        }
                        else {
                            aPokerEvent.put("longtitude", "");
                            aPokerEvent.put("latitude", "");
                            activity.currentEventOnGameScreen.addressLatitude = "";
                            activity.currentEventOnGameScreen.addressLongtitude = "";
                            activity.findViewById(R.id.gameScreenWazeBtn).setVisibility(View.GONE);
                        }
                        aPokerEvent.put("When", date);
                        aPokerEvent.put("Blindim", ((EditText)activity.findViewById(R.id.blindimTxtCS)).getText().toString().trim());
                        if (((EditText) activity.findViewById(R.id.pritaTXTCS)).getText().toString().trim().equalsIgnoreCase("")) {
                            // On update an empty prita is stored as an empty string, while
                            // SaveNewEvent stores 0 and the in-memory copy below uses 0, so
                            // readers of "prita" must accept both a number and a string.
                            aPokerEvent.put("prita", "");
                        }
                        else{
                            aPokerEvent.put("prita", Integer.parseInt(((EditText)activity.findViewById(R.id.pritaTXTCS)).getText().toString().trim()));
                        }
                        aPokerEvent.put("Phone", ((EditText) activity.findViewById(R.id.telephonCS)).getText().toString().trim());
                        aPokerEvent.put("Comments", ((EditText) activity.findViewById(R.id.commentsCS)).getText().toString().trim());
                        boolean   checked = ((CheckBox) activity.findViewById(R.id.tourChkBox)).isChecked();
                        aPokerEvent.put("is_tournament", checked);
                        aPokerEvent.put("tournament_info", ((EditText) activity.findViewById(R.id.tournamentInfoTxtCS)).getText().toString().trim());

                        // update the current event name, type, city, address and so on of the data we display on gamescreen
                        // so we don't need to retrieve from database.
                        activity.currentEventOnGameScreen.gameType = gameType;
                        activity.currentEventOnGameScreen.city = city;
                        activity.currentEventOnGameScreen.address = fullAddress;
                        activity.currentEventOnGameScreen.whenPoker = date;
                        activity.currentEventOnGameScreen.blindim = ((EditText)activity.findViewById(R.id.blindimTxtCS)).getText().toString().trim();
                        if(((EditText)activity.findViewById(R.id.pritaTXTCS)).getText().toString().trim().equalsIgnoreCase("")){
                            activity.currentEventOnGameScreen.prita = 0;
                        }
                        else{
                            int pritaNumber = Integer.parseInt(((EditText)activity.findViewById(R.id.pritaTXTCS)).getText().toString().trim());
                            activity.currentEventOnGameScreen.prita = pritaNumber;
                        }
                        activity.currentEventOnGameScreen.phone = ((EditText)activity.findViewById(R.id.telephonCS)).getText().toString().trim();
                        activity.currentEventOnGameScreen.comments = ((EditText)activity.findViewById(R.id.commentsCS)).getText().toString().trim();
                        activity.currentEventOnGameScreen.is_tournament = checked;
                        activity.currentEventOnGameScreen.tournament_info = ((EditText)activity.findViewById(R.id.tournamentInfoTxtCS)).getText().toString().trim();
                        // The display name is the game type, the Hebrew word for "in", then the
                        // city with ", ישראל" and any remaining commas stripped; "Tel Aviv, ישראל"
                        // becomes "<type> בTel Aviv".
                        activity.currentEventOnGameScreen.name = String.format("%s %s%s", gameType, "ב", city.replace(", ישראל", "").replace(",",""));

                        aPokerEvent.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    // This branch runs on success; e is null here.
                                    Log.e("Saved successfully","User update error: " +e);
                                    Toast.makeText(activity, "פרטי המשחק עודכנו בהצלחה", Toast.LENGTH_SHORT).show();
                                    // update data to display on game screen.
                                    String theDate = "";
                                    ((TextView)activity.findViewById(R.id.gameTitleG)).setText(String.format("%s %s%s", gameType, "ב", city.replace(", ישראל", "").replace(",","")));
                                    ((TextView)activity.findViewById(R.id.gameTypeG)).setText(activity.currentEventOnGameScreen.is_tournament? "טורניר "+gameType:"סוג משחק: "+gameType);
                                    ((TextView)activity.findViewById(R.id.cityNameG)).setText("עיר: " + city.replace(", ישראל", "").replace(",",""));
                                    // Set time date
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(date);
                                    // Both the Calendar fields and the "kk:mm" format are read in
                                    // GMT, so the day, month and hour shown are GMT values, not
                                    // device-local ones. "kk" runs 1 to 24, so midnight prints as
                                    // "24:00".
                                    cal.setTimeZone(TimeZone.getTimeZone("GMT"));
                                    int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH );
                                    int monthOfYear = cal.get(Calendar.MONTH) + 1;
                                    int day_of_week = cal.get(Calendar.DAY_OF_WEEK);
                                    SimpleDateFormat destFormatTemp = new SimpleDateFormat("kk:mm");
                                    destFormatTemp.setTimeZone(TimeZone.getTimeZone("GMT"));
                                    String dateResult = destFormatTemp.format(date);
                                    // DAY_OF_WEEK runs 1 (Sunday) to 7 and MONTH 0 to 11, hence
                                    // the -1 and +1 offsets; the Hebrew name arrays must be
                                    // ordered Sunday first and January first.
                                    theDate = "יום " + activity.days_of_week_hebrew[day_of_week-1] + ", " + dayOfMonth + " ב" + activity.month_hebrew[monthOfYear-1] +  " בשעה " + dateResult;
                                    ((TextView)activity.findViewById(R.id.whenG)).setText("מתי: " + theDate);
                                    ((TextView)activity.findViewById(R.id.fullAddressG)).setText("כתובת: " + fullAddress);
                                    ((TextView)activity.findViewById(R.id.commentsG)).setText("הערות: " + ((EditText)activity.findViewById(R.id.commentsCS)).getText().toString().trim());
                                    ((TextView)activity.findViewById(R.id.blindsG)).setText(checked? "פרטי הטורניר " + activity.currentEventOnGameScreen.tournament_info:"בליינדים: "+activity.currentEventOnGameScreen.blindim.trim());
                                    ((TextView)activity.findViewById(R.id.pritaG)).setText(checked? "" : "פריטה: " + String.valueOf(activity.currentEventOnGameScreen.prita));
                                    ((TextView)activity.findViewById(R.id.phoneNumberG)).setText("טלפון: " + ((EditText)activity.findViewById(R.id.telephonCS)).getText().toString().trim());
                                    if (gameType.equalsIgnoreCase("טקסס הולדם")) {
                                        ((ImageView) activity.findViewById(R.id.gameIconG)).setImageResource(R.drawable.icon_holdem);
                                    } else if (gameType.equalsIgnoreCase("פוקר 5 קלפים"))
                                        ((ImageView) activity.findViewById(R.id.gameIconG)).setImageResource(R.drawable.five1);
                                    else if (gameType.equalsIgnoreCase("פיינאפל"))
                                        ((ImageView) activity.findViewById(R.id.gameIconG)).setImageResource(R.drawable.pineapple);
                                    else
                                        ((ImageView) activity.findViewById(R.id.gameIconG)).setImageResource(R.drawable.omaha1);
                                    // switch page
                                    activity.findViewById(R.id.gamePageLayout).setVisibility(View.VISIBLE);
                                    activity.findViewById(R.id.createPageLayoutNew).setVisibility(View.GONE);
                                }
                                else {
                                    activity.removeSpinningWheel();
                                    Log.e("Saved Error","User update error: " +e);
                                    Toast.makeText(activity, "פעולת השמירה נכשלה", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }
                    // update the page
                    activity.removeSpinningWheel();
                }
                else {
                    // update the page
                    activity.removeSpinningWheel();
                    Log.e("updateEvent"+getClass() .getSimpleName(), "Error: " + e.getMessage());
                    Toast.makeText(activity, "פעולת השמירה נכשלה", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // This runs as soon as the query is queued, before any result arrives.
        activity.onBackPressedBahavior = "";
    }


    // Function to check if nickname is occupied; a failed query counts as occupied
    public boolean checkIfNicknameIsOccupied(MainActivity mainActivity) {
        // Defaults to occupied so a failed query blocks the nickname rather than allowing a
        // duplicate.
        boolean isOccupied = true;
        Log.e("checkIfNicknameOccupied","checkIfNicknameIsOccupied - started");
        // The button is disabled here and never re-enabled in this method; the caller must enable
        // it again.
        activity.findViewById(R.id.welcomeUpdateProileBtn).setEnabled(false);
        ParseQuery<ParseUser> queryOccupied = ParseUser.getQuery();
        // set limit the search to 1000
        queryOccupied.setLimit(1000);
        // The match is exact and case-sensitive on the raw text, with no trimming, so "Bob " and
        // "bob" count as free when "Bob" exists.
        queryOccupied.whereEqualTo("Nickname", mainActivity.nickNameWelcomeTxt.getText().toString());
        try {
            // find() is a blocking network call, so this method must not run on the UI thread. The
            // Toast below also needs a Looper thread, which limits where it can be called.
            List<ParseUser> usersList = queryOccupied.find();
            // setting result as true if list is bigger than 0
            isOccupied  = (usersList.size() > 0);
        } catch (ParseException e1) {
            e1.printStackTrace();
            Toast.makeText(mainActivity , "בעיה בפנייה לשרת", Toast.LENGTH_SHORT).show();
        }
        return isOccupied;
    }

    }
