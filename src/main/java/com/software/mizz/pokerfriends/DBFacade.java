package com.software.mizz.pokerfriends;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Facade over the Parse backend for the profile, games, registrations and invitations, friendships,
 * friend proposals and push messages. Its methods and callbacks read and write fields and views of
 * the shared MainActivity given to the constructor.
 */
public class DBFacade {
    /**
     * Set once by the constructor and shared by every method and callback; since many requests can
     * be in flight at once, all of them read and write the same activity fields and views, and a
     * later callback can overwrite what an earlier one put there.
     */
    private MainActivity activity;
    /**
     * Name of the private SharedPreferences file used throughout; the keys kept in it here are
     * "push"+eventId (one registration push per event), "blacklist"+userId (auto-hide that user's
     * requests) and the last-accepted and last-invited timestamps. Renaming it makes every stored
     * flag unreachable.
     */
    public static String MyPREFERENCES = "POKER_FRIENDS";

    /**
     * Only stores the activity; nothing is queried until a method is called.
     */
    public DBFacade(MainActivity mainActivity){
         activity = mainActivity;
    }

    /**
     * Builds one new Events row from the three string parameters, the given date and the remaining
     * create-screen fields read straight from the views; author is set to the current ParseUser,
     * which is what later list loads compare against to mark the caller as "creator".
     */
    public void SaveNewEvent(final String gameType, Date date, final String city, final String fullAddress) {
        final ParseObject entities  = new ParseObject("Events");

        // first place user details are: Game_Type, City, Full_Address, When, Blindim, Prita, Phone, Comments, is_tournament, tournament_info.
        entities.put("Game_type", gameType);
        entities.put("City", city);
        entities.put("Full_Address", fullAddress);
        // Coordinates are stored as a pair or not at all: when either Waze value is empty, both
        // columns get "", which the game screen code below treats as having no navigation target
        // and hides the Waze button for.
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

        // An empty prita field is stored as the number 0; otherwise the trimmed text goes through
        // Integer.parseInt, so "150" is stored as 150. The field must therefore hold digits only,
        // because a NumberFormatException here leaves the method before anything is saved.
        if ((((EditText) activity.findViewById(R.id.pritaTXTCS)).getText().toString().trim()).equalsIgnoreCase("")) {
            entities.put("prita", 0);
        }
        else{
            entities.put("prita", Integer.parseInt(((EditText) activity.findViewById(R.id.pritaTXTCS)).getText().toString().trim()));
        }
        entities.put("Phone", ((EditText) activity.findViewById(R.id.telephonCS)).getText().toString().trim());
        entities.put("Comments", ((EditText) activity.findViewById(R.id.commentsCS)).getText().toString().trim());
        entities.put("is_tournament", ((CheckBox) activity.findViewById(R.id.tourChkBox)).isChecked());
        entities.put("tournament_info", ((EditText) activity.findViewById(R.id.tournamentInfoTxtCS)).getText().toString().trim());
        entities.put("author", ParseUser.getCurrentUser());

        // The save runs in the background and the method returns at once, so callers get no
        // result; everything that depends on success happens inside the callback.
        entities.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    Log.e("Saved successfully", "Saved successfully");
                    // pass parameters to open game
                    activity.openEventAfteCreating = true;
                    activity.openEventAfteCreatingObjectID = entities.getObjectId();
                    Log.e("openEventAfteCreatingID",activity.openEventAfteCreatingObjectID);
                    // Leaves the create screen through the activity's normal back handling, which
                    // happens only after a successful save.
                    activity.onBackPressed();
                } else {
                    Log.e("Saved successfully", "User update error: " + e);
                    // On failure the open-after-creating fields are left untouched and the create
                    // form stays on screen so the user can try again.
                    Toast.makeText(activity, "פעולת השמירה נכשלה", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //Function to update event
    public void updateEvent(Date date){

        // hide keyboard
        activity.hideKeyboard();

        // The event is looked up again by its objectId instead of reusing the cached ParseObject;
        // the loop below applies the edit to each match, which for an objectId is at most one row.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Events");
        query.whereEqualTo("objectId", activity.currentEventOnGameScreen.objectID);
        // City, address and game type are read now, before the query starts, and captured as
        // finals for the callbacks, while the other form fields are read later inside the
        // callback, so only those would pick up edits typed while the query runs.
        final String city = activity.mAutocompleteTextViewCity.getText().toString();
        final String fullAddress = activity.mAutocompleteTextViewAddress.getText().toString();
        final String gameType = activity.gameTypeCreationSpinner.getSelectedItem().toString();
        // Everything else happens in this callback: the row is edited, the in-memory
        // currentEventOnGameScreen is updated to the same values, and a second callback refreshes
        // the game screen labels once the save has gone through.
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> pokerEventsList, ParseException e) {
                if (e == null) {
                    for (ParseObject aPokerEvent : pokerEventsList) {

                        // first place user details are: Game_Type, City, Full_Address, When, Blindim, Prita, Phone, Comments.
                        aPokerEvent.put("Game_type", gameType);
                        aPokerEvent.put("City", city);
                        aPokerEvent.put("Full_Address", fullAddress);
                        // Three coordinate cases: an empty address clears the coordinates in the
                        // row, in currentEventOnGameScreen and in the activity's Waze fields and
                        // hides the Waze button; a non-empty address with both Waze values set
                        // stores them; any other case stores "" and hides the button but leaves
                        // the activity's Waze fields as they were.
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
                        // date is written as given; the game screen text below reads it back in
                        // GMT, so callers must build it with the same GMT convention the search
                        // queries use.
                        aPokerEvent.put("When", date);
                        aPokerEvent.put("Blindim", ((EditText)activity.findViewById(R.id.blindimTxtCS)).getText().toString().trim());
                        if (((EditText) activity.findViewById(R.id.pritaTXTCS)).getText().toString().trim().equalsIgnoreCase("")) {
                            // An empty prita is stored as 0, as SaveNewEvent does and as the
                            // in-memory copy below has it: the column is a Number.
                            aPokerEvent.put("prita", 0);
                        }
                        else{
                            aPokerEvent.put("prita", Integer.parseInt(((EditText)activity.findViewById(R.id.pritaTXTCS)).getText().toString().trim()));
                        }
                        aPokerEvent.put("Phone", ((EditText) activity.findViewById(R.id.telephonCS)).getText().toString().trim());
                        aPokerEvent.put("Comments", ((EditText) activity.findViewById(R.id.commentsCS)).getText().toString().trim());
                        // Read once so the row, the in-memory copy and the labels set after saving
                        // all use the same tournament flag even if the checkbox changes meanwhile.
                        boolean   checked = ((CheckBox) activity.findViewById(R.id.tourChkBox)).isChecked();
                        aPokerEvent.put("is_tournament", checked);
                        aPokerEvent.put("tournament_info", ((EditText) activity.findViewById(R.id.tournamentInfoTxtCS)).getText().toString().trim());

                        // update the current event name, type, city, address and so on of the data we display on gamescreen
                        // so we don't need to retrieve from database.
                        activity.currentEventOnGameScreen.gameType = gameType;
                        // The in-memory copy is updated before the save finishes, so a failed save
                        // leaves currentEventOnGameScreen holding the edited values while the
                        // server keeps the old ones.
                        activity.currentEventOnGameScreen.city = city;
                        activity.currentEventOnGameScreen.address = fullAddress;
                        activity.currentEventOnGameScreen.whenPoker = date;
                        activity.currentEventOnGameScreen.blindim = ((EditText)activity.findViewById(R.id.blindimTxtCS)).getText().toString().trim();
                        if(((EditText)activity.findViewById(R.id.pritaTXTCS)).getText().toString().trim().equalsIgnoreCase("")){
                            activity.currentEventOnGameScreen.prita = 0;
                        }
                        else{
                            activity.currentEventOnGameScreen.prita = Integer.parseInt(((EditText)activity.findViewById(R.id.pritaTXTCS)).getText().toString().trim());
                        }
                        activity.currentEventOnGameScreen.phone = ((EditText)activity.findViewById(R.id.telephonCS)).getText().toString().trim();
                        activity.currentEventOnGameScreen.comments = ((EditText)activity.findViewById(R.id.commentsCS)).getText().toString().trim();
                        activity.currentEventOnGameScreen.is_tournament = checked;
                        activity.currentEventOnGameScreen.tournament_info = ((EditText)activity.findViewById(R.id.tournamentInfoTxtCS)).getText().toString().trim();
                        // Same title format used by every list builder in this class: game type, a
                        // space, then the prefix letter joined to the city, whose ", ישראל" suffix
                        // and every comma are removed; for example a city "A, B, ישראל" becomes "A
                        // B" after the prefix.
                        activity.currentEventOnGameScreen.name = String.format("%s %s%s", gameType, "ב", city.replace(", ישראל", "").replace(",",""));

                        // One save per matching row; the game screen labels are filled from the
                        // captured values only after this save succeeds, so a failed save keeps
                        // the create page showing.
                        aPokerEvent.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    Log.e("Saved successfully","User update error: " +e);
                                    // Success branch: rebuilds every game-screen label from the
                                    // captured values and the form fields, then switches from the
                                    // create page back to the game page.
                                    Toast.makeText(activity, "פרטי המשחק עודכנו בהצלחה", Toast.LENGTH_SHORT).show();
                                    // update data to display on game screen.
                                    String theDate = "";
                                    ((TextView)activity.findViewById(R.id.gameTitleG)).setText(String.format("%s %s%s", gameType, "ב", city.replace(", ישראל", "").replace(",","")));
                                    ((TextView)activity.findViewById(R.id.gameTypeG)).setText(activity.currentEventOnGameScreen.is_tournament? "טורניר "+gameType:"סוג משחק: "+gameType);
                                    ((TextView)activity.findViewById(R.id.cityNameG)).setText("עיר: " + city.replace(", ישראל", "").replace(",",""));
                                    // Set time date
                                    Calendar cal = Calendar.getInstance();
                                    // The calendar is loaded with the saved date and then switched
                                    // to GMT, so the day, month and weekday below come out as GMT
                                    // values, matching the "HH:mm" formatter set up the same way.
                                    cal.setTime(date);
                                    // Both the Calendar fields and the "HH:mm" format are read in
                                    // GMT, so the day, month and hour shown are GMT values, not
                                    // device-local ones.
                                    cal.setTimeZone(TimeZone.getTimeZone("GMT"));
                                    int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH );
                                    // Calendar.MONTH is 0-based and DAY_OF_WEEK runs from 1
                                    // (Sunday) to 7, so both are shifted to index the name arrays:
                                    // MONTH 0 becomes monthOfYear 1 and reads month_hebrew[0], and
                                    // DAY_OF_WEEK 1 reads days_of_week_hebrew[0].
                                    int monthOfYear = cal.get(Calendar.MONTH) + 1;
                                    int day_of_week = cal.get(Calendar.DAY_OF_WEEK);
                                    SimpleDateFormat destFormatTemp = new SimpleDateFormat("HH:mm");
                                    destFormatTemp.setTimeZone(TimeZone.getTimeZone("GMT"));
                                    String dateResult = destFormatTemp.format(date);
                                    // The label joins weekday name, day of month, month name and
                                    // the GMT "HH:mm" time; for tournaments the blinds line
                                    // further down shows tournament_info instead, and the prita
                                    // line is left blank.
                                    theDate = "יום " + activity.days_of_week_hebrew[day_of_week-1] + ", " + dayOfMonth + " ב" + activity.month_hebrew[monthOfYear-1] +  " בשעה " + dateResult;
                                    ((TextView)activity.findViewById(R.id.whenG)).setText("מתי: " + theDate);
                                    ((TextView)activity.findViewById(R.id.fullAddressG)).setText("כתובת: " + fullAddress);
                                    ((TextView)activity.findViewById(R.id.commentsG)).setText("הערות: " + ((EditText)activity.findViewById(R.id.commentsCS)).getText().toString().trim());
                                    ((TextView)activity.findViewById(R.id.blindsG)).setText(checked? "פרטי הטורניר " + activity.currentEventOnGameScreen.tournament_info:"בליינדים: "+activity.currentEventOnGameScreen.blindim.trim());
                                    ((TextView)activity.findViewById(R.id.pritaG)).setText(checked? "" : "פריטה: " + String.valueOf(activity.currentEventOnGameScreen.prita));
                                    ((TextView)activity.findViewById(R.id.phoneNumberG)).setText("טלפון: " + ((EditText)activity.findViewById(R.id.telephonCS)).getText().toString().trim());
                                    // The icon is chosen by the game-type text compared ignoring
                                    // case: three known labels get their own drawable, and every
                                    // other type, including any label not listed here, falls back
                                    // to the omaha icon.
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
                                    // The page switch happens only here, inside the save callback,
                                    // so the user stays on the create page until the server
                                    // confirms the update.
                                    activity.findViewById(R.id.createPageLayoutNew).setVisibility(View.GONE);
                                }
                                else {
                                    // A failed save removes the spinner and keeps the create page
                                    // so the user can resubmit the same form.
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
                    // A failed lookup removes the spinner and keeps the create page; no row was
                    // changed.
                    Log.e("updateEvent"+getClass() .getSimpleName(), "Error: " + e.getMessage());
                    Toast.makeText(activity, "פעולת השמירה נכשלה", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Runs as soon as the query is started, not when it finishes, so the back behaviour is
        // reset whatever the update's outcome turns out to be.
        activity.onBackPressedBahavior = "";
    }


    // Function to check if nickname is occupied; a failed query counts as occupied
    public boolean checkIfNicknameIsOccupied(MainActivity mainActivity) {
        // The result starts as occupied, so only a query that completes can report the name as
        // free.
        boolean isOccupied = true;
        Log.e("checkIfNicknameOccupied","checkIfNicknameIsOccupied - started");
        // The profile button is disabled here and nothing in this method enables it again; the
        // caller is left to decide when to re-enable it.
        activity.findViewById(R.id.welcomeUpdateProileBtn).setEnabled(false);
        ParseQuery<ParseUser> queryOccupied = ParseUser.getQuery();
        // set limit the search to 1000
        queryOccupied.setLimit(1000);
        // The nickname is matched exactly as typed, with no trimming and no 17-character cut,
        // unlike saveMyProfile; find() blocks the calling thread until the server answers or
        // fails.
        queryOccupied.whereEqualTo("Nickname", mainActivity.nickNameWelcomeTxt.getText().toString());
        try {
            List<ParseUser> usersList = queryOccupied.find();
            // setting result as true if list is bigger than 0
            isOccupied  = (usersList.size() > 0);
        } catch (ParseException e1) {
            e1.printStackTrace();
            Toast.makeText(mainActivity , "בעיה בפנייה לשרת", Toast.LENGTH_SHORT).show();
        }
        return isOccupied;
    }

    /**
     * Validates and saves the current user's nickname, age, avatar and optional Google picture URL
     * with blocking find() and save() calls, then switches from the login and welcome layouts to
     * the events page. isFirstCreation skips the uniqueness check and sets the profile button
     * image, and facebookname serves only as the fallback when the nickname field is empty.
     */
    public void saveMyProfile(boolean isFirstCreation, String facebookname)
    {
        Log.e("saveMyProfile","saveMyProfile - started");
        Log.e("facebookNamefacebookNam", "last123: "+facebookname);
        // The button stays disabled while the blocking calls run and is enabled again on the
        // taken-name path, the success path and the ParseException path.
        activity.findViewById(R.id.welcomeUpdateProileBtn).setEnabled(false);
        final ParseQuery<ParseUser> queryOccupied = ParseUser.getQuery();
        queryOccupied.setLimit(1000);
        String nicknameToCheck = activity.nickNameWelcomeTxt.getText().toString();
        // The check looks at the name as it is saved below, cut to 17 characters.
        queryOccupied.whereEqualTo("Nickname", nicknameToCheck.length() > 17 ? nicknameToCheck.substring(0,17) : nicknameToCheck);

        try
        {
            List<ParseUser> userList = null;

            // Only profile updates run the uniqueness check; a first creation saves without
            // querying other users' nicknames.
            if(!isFirstCreation)
            {
                userList = queryOccupied.find();
                Log.e("saveMyProfile",String.valueOf(userList.size()));

                // Any match other than the current user counts as taken. The query runs before the
                // empty-name fallback below, so an empty field is checked as empty.
                for(ParseUser aUserObject : userList)
                {
                    if(aUserObject.getObjectId().equalsIgnoreCase(ParseUser.getCurrentUser().getObjectId()))
                        continue;
                   else
                    {
                        // The first match that is not the current user ends the method before
                        // anything is written, with an error dialog and the spinner removed.
                        activity.show_dialog_as_error("שם משתמש תפוס!");
                        activity.findViewById(R.id.welcomeUpdateProileBtn).setEnabled(true);
                        activity.removeSpinningWheel();
                        return;
                    }
                }
            }

            // Fetches the current user's own row by objectId so it can be edited and saved;
            // objectId is unique, so the loop below runs at most once.
            final ParseQuery<ParseUser> query = ParseUser.getQuery();
            query.setLimit(1000);
            query.whereEqualTo("objectId",ParseUser.getCurrentUser().getObjectId());
            userList = query.find();
            Log.e("saveMyProfile","Find completed");

            for(ParseUser aUserObject : userList)
            {
                // Age rules: text that does not parse keeps the default 25, and any parsed value
                // outside 18..90 is reset to 25; for example "17" and "abc" both save 25, while
                // "40" saves 40.
                int ageIntVal = 25;
                try
                {
                     ageIntVal = Integer.parseInt(activity.ageWelcomeTxt.getText().toString());
                }
                catch (Exception e) {}

                if(ageIntVal < 18 || ageIntVal > 90)
                    ageIntVal = 25;

                aUserObject.put("age",ageIntVal);

                String nicknameFinal = activity.nickNameWelcomeTxt.getText().toString();
                Log.e("facebookNamefacebookNam", "last456: "+facebookname);

                // Fallback order for an empty nickname field: facebookname when it is non-null and
                // non-empty, else a fixed placeholder name; whichever wins is then cut below.
                if(nicknameFinal == null || nicknameFinal.equalsIgnoreCase("")) {
                    if (facebookname != null && !facebookname.equalsIgnoreCase(""))
                        nicknameFinal = facebookname;
                    else
                        nicknameFinal = "מיסתורי";
                }

                // Names longer than 17 characters keep their first 17, e.g. a 20-character name is
                // saved as its first 17 characters, which is the same cut the uniqueness check
                // above applies.
                if(nicknameFinal.length() > 17)
                    nicknameFinal = nicknameFinal.substring(0,17);

                Log.e("facebookNamefacebookNam", "last4567: "+nicknameFinal);

                // The cleaned name and age are written back into the form so the user sees exactly
                // what was stored, and mirrored into currentUserNickname and currentUserAge for
                // the rest of the app.
                activity.nickNameWelcomeTxt.setText(nicknameFinal);
                activity.ageWelcomeTxt.setText(String.valueOf(ageIntVal));

                activity.currentUserNickname = nicknameFinal;
                activity.currentUserAge = ageIntVal;

                aUserObject.put("Nickname",nicknameFinal);
                // A negative avatar index is stored as 0; the same stored value is later used to
                // index avatars_BITMAPs on first creation.
                if(activity.currentUserAvatar < 0)
                    activity.currentUserAvatar = 0;

                aUserObject.put("avatar", activity.currentUserAvatar);
                // The Google picture URL is written only when present, so a googlepicurl already
                // on the row is kept when this login supplies none.
                if(activity.googlePersonPhotoURL != null && !activity.googlePersonPhotoURL.equalsIgnoreCase(""))
                    aUserObject.put("googlepicurl", activity.googlePersonPhotoURL);

                // Blocking save; a ParseException here jumps to the catch at the end, skipping the
                // success toast and the page switch.
                aUserObject.save();

                // The toast text depends only on isFirstCreation: one message for a newly created
                // profile, another for an updated one.
                Toast.makeText(activity, isFirstCreation ? "פרופיל השחקן שלך נוצר בהצלחה!" : "פרופיל השחקן שלך עודכן בהצלחה!", Toast.LENGTH_SHORT).show();

                // Only a first creation sets the profile button image from the chosen avatar; an
                // update keeps whatever image the button already shows and refreshes
                // currentUserNickname from the trimmed field instead.
                if(isFirstCreation)
                {
                    ImageButton imageBtnProfile = (ImageButton)activity.findViewById(R.id.profileImageBtn);
                    imageBtnProfile.setImageBitmap(activity.avatars_BITMAPs[activity.currentUserAvatar]);
                }
                else
                    activity.currentUserNickname = activity.nickNameWelcomeTxt.getText().toString().trim();
                // Re-reads the age field, which now holds the validated value written above, so
                // this sets currentUserAge to the same number again.
                try {
                    activity.currentUserAge = Integer.parseInt(activity.ageWelcomeTxt.getText().toString());
                }
                catch (Exception e) {}

                {
                    // Success navigation: the events page is shown and the login, welcome,
                    // Facebook and Google layouts are hidden, and the profile button is enabled
                    // again.
                    activity.findViewById(R.id.eventsPageLayout).setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.loginScreenLayout).setVisibility(View.GONE);
                    activity.findViewById(R.id.welcomeUpdateProfileLayout).setVisibility(View.GONE);
                    activity.findViewById(R.id.welcomeFaceBookLogin).setVisibility(View.GONE);
                    activity.findViewById(R.id.googlebuttonLayout).setVisibility(View.GONE);
                    activity.findViewById(R.id.welcomeUpdateProileBtn).setEnabled(true);

                    try
                    {
                        // The soft keyboard is hidden from both edit fields; any exception is
                        // swallowed so a missing view cannot stop the page switch.
                        EditText nickNameField = (EditText) activity.findViewById(R.id.welcomeuserNicknameEdit);
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(nickNameField.getWindowToken(), 0);
                    }
                    catch (Exception e){}

                    try
                    {
                        EditText userAgeEdit = (EditText)activity.findViewById(R.id.welcomeuserAgeEdit);
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(userAgeEdit.getWindowToken(), 0);
                    }
                    catch (Exception e){}

                    activity.removeSpinningWheel();
                }
            }
        }
        catch (ParseException e)
        {
            // Any ParseException from the blocking find or save lands here: nothing further is
            // written, a failure toast is shown, the button is enabled and the spinner removed.
            e.printStackTrace();
            e.printStackTrace();
            Log.e("saveMyProfile", "Error in saving " + e.toString());
            Toast.makeText(activity, "השמירה נכשלה", Toast.LENGTH_SHORT).show();
            activity.findViewById(R.id.welcomeUpdateProileBtn).setEnabled(true);
            activity.removeSpinningWheel();
        }
    }

    /**
     * Loads the current user's age, nickname and avatar in the background and shows them in the
     * welcome form and on the profile button; it does not change the row.
     */
    public void getLoggedUserDetails()
    {
        // Queries the "_User" class as plain ParseObjects and matches the single current user by
        // objectId.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("_User");
        query.whereEqualTo("objectId",ParseUser.getCurrentUser().getObjectId().toString());

        query.findInBackground(new FindCallback<ParseObject>()
        {
            public void done(List<ParseObject> userList, ParseException e)
            {
                if (e == null)
                {
                    for (ParseObject aUser : userList)
                    {
                        // getInt yields 0 for a column with no value, so a user without a saved
                        // age or avatar shows age 0 and avatar 0.
                        activity.currentUserAge = aUser.getInt("age");
                        activity.currentUserNickname = aUser.getString("Nickname");
                        activity.currentUserAvatar = aUser.getInt("avatar");
                        ((EditText)activity.findViewById(R.id.welcomeuserAgeEdit)).setText(String.valueOf(activity.currentUserAge));
                        ((EditText)activity.findViewById(R.id.welcomeuserNicknameEdit)).setText(String.valueOf(activity.currentUserNickname));

                        // Marks the chosen avatar: the view at the saved index gets full opacity
                        // and every other one 0.3; for example with avatar 2 the third avatar view
                        // is bright and the rest are dimmed.
                        for(int i = 0 ; i < activity.avatars_R_ID.length ; i++)
                        {
                            if(i == activity.currentUserAvatar)
                                activity.findViewById(activity.avatars_R_ID[i]).setAlpha(1.0f);
                            else
                                activity.findViewById(activity.avatars_R_ID[i]).setAlpha(0.3f);
                        }

                        // The bitmaps are created on demand before they are indexed with the
                        // avatar number, because this callback can run before anything else has
                        // built them.
                        if(activity.avatars_BITMAPs == null)
                            activity.initiateVatarBitmaps();

                        ((ImageButton)activity.findViewById(R.id.profileImageBtn)).setImageBitmap(activity.avatars_BITMAPs[activity.currentUserAvatar]);
                        activity.findViewById(R.id.profileImageBtn).setVisibility(View.VISIBLE);
                        activity.findViewById(R.id.profileImageBtn3Dots).setVisibility(View.VISIBLE);
                        Log.e("getLoggedUserDetails", "age = "+activity.currentUserAge);
                    }
                }
                else
                {
                    Log.e("getLoggedUser error" + getClass().getSimpleName(), "Error: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Runs the search screen's query over Events and shows the matches in the events list as they
     * come, without status sections. Filters: the game type unless the all-types label is chosen,
     * City containing inCity when it is non-empty, tournaments only when the search checkbox is
     * ticked, and When after inDate and, when beforeDate is given, before it.
     */
    public void searchEvents(final MainActivity mainActivity, String forGameType, Date inDate, Date beforeDate, String inCity, final ProgressDialog pd)
    {
        final List<PokerEvent> pokerEvents = new ArrayList<PokerEvent>();
        final ParseQuery<ParseObject> query = ParseQuery.getQuery("Events");
        if(!forGameType.equalsIgnoreCase("כל הסוגים"))
            query.whereEqualTo("Game_type", forGameType);

        // whereContains is a substring test, so any part of a stored city name matches; an empty
        // inCity adds no city filter.
        if(!inCity.equalsIgnoreCase(""))
            query.whereContains("City", inCity);

        // Without a start date the lower bound is the device's current calendar date taken as
        // 00:00 GMT, the same bound the home list uses, so games later today in GMT terms are
        // included.
        if(inDate == null) { // Default is now
            Calendar now = Calendar.getInstance();
            int year   = now.get(Calendar.YEAR);
            int month  = now.get(Calendar.MONTH) + 1; // Note: zero based!
            int day    = now.get(Calendar.DAY_OF_MONTH);
            Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
            // month was made 1-based above and is shifted back to 0-based here, so the net effect
            // is the device's own month on the GMT calendar.
            cal.set(year, month - 1, day, 0, 0, 0);
            inDate = cal.getTime();
        }

        if(((CheckBox)activity.findViewById(R.id.tourChkBoxSearch)).isChecked())
            query.whereEqualTo("is_tournament", true); // Only tourneys...

        query.whereGreaterThan("When",inDate);
        final ArrayList<eventBean> eventFullList = new ArrayList<eventBean>();
        // The previous results are emptied now, before the query finishes, so
        // lastEventsListQueryResults stays empty while the search runs and after a failed search.
        activity.lastEventsListQueryResults.clear();
        final String myUserID = ParseUser.getCurrentUser().getObjectId();
        query.whereGreaterThan("When",inDate);
        // beforeDate is optional; when null the search has no upper bound.
        if(beforeDate != null)
            query.whereLessThan("When",beforeDate);
        // Captured so the adapter created inside the anonymous callback can be given this facade.
        final DBFacade facade = this;

        query.findInBackground(new FindCallback<ParseObject>()
        {
            public void done(List<ParseObject> eventsList, ParseException e)
            {
                if (e == null)
                {
                    // When a timeout has already been recorded by the time results arrive,
                    // finalizeTimeOut dismisses the dialog and the results are dropped; otherwise
                    // the marker list is cleared and the results are shown.
                    if(finalizeTimeOut(pd))
                        return;

                    for (ParseObject aPokerEvent : eventsList)
                    {
                        PokerEvent pokerEvent = new PokerEvent();

                        pokerEvent.eventObject = aPokerEvent;
                        pokerEvent.objectID = aPokerEvent.getObjectId();
                        pokerEvent.address = aPokerEvent.getString("Full_Address");
                        pokerEvent.city = aPokerEvent.getString("City");
                        pokerEvent.gameType = aPokerEvent.getString("Game_type");
                        pokerEvent.addressLongtitude = aPokerEvent.getString("longtitude");
                        pokerEvent.addressLatitude = aPokerEvent.getString("latitude");
                        pokerEvent.blindim = aPokerEvent.getString("Blindim");
                        pokerEvent.prita = aPokerEvent.getInt("prita");
                        pokerEvent.aGroup = aPokerEvent.getString("group");
                        pokerEvent.phone = aPokerEvent.getString("Phone");
                        pokerEvent.comments = aPokerEvent.getString("Comments");
                        pokerEvent.is_tournament = aPokerEvent.getBoolean("is_tournament");
                        pokerEvent.tournament_info = aPokerEvent.getString("tournament_info");
                        pokerEvent.whenPoker = aPokerEvent.getDate("When");
                        pokerEvent.author = (ParseUser) aPokerEvent.getParseObject("author");
                        // Every event is expected to carry an author; its id decides whether the
                        // caller is the creator. A creator status is also recorded in
                        // myEventsAndStatus, while other events take whatever status that map
                        // holds from the Registration table.
                        boolean amITheAuthor = pokerEvent.author.getObjectId().equalsIgnoreCase(myUserID);

                        if(amITheAuthor) {
                            pokerEvent.myStatus = "creator";
                            mainActivity.myEventsAndStatus.put(aPokerEvent.getObjectId(), "creator");
                        }
                        else if(mainActivity.myEventsAndStatus.containsKey(pokerEvent.objectID))
                            pokerEvent.myStatus = mainActivity.myEventsAndStatus.get(pokerEvent.objectID);

                        Log.e("pokerEvent.myStatus", pokerEvent.myStatus);

                        Log.e("NULLLL", pokerEvent.author == null ? "NULL" : "NOTNULL");
                        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
                        cal.setTime(pokerEvent.whenPoker);
                        cal.add(Calendar.DATE, -1);
                        Log.e("READDDDDDDDDDD1",String.valueOf(pokerEvent.whenPoker.getDay()));
                        Log.e("READDDDDDDDDDD1",pokerEvent.whenPoker.toString());
                        // The time is shown in GMT, e.g. "Mar 05, 2016  20:30".
                        SimpleDateFormat destFormat = new SimpleDateFormat("MMM dd, yyyy  HH:mm");
                        destFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                        // The list shows the start time read in GMT, the same convention used when
                        // the event was saved.
                        String destString = destFormat.format(pokerEvent.whenPoker);
                        Log.e("READDDDDDDDDDD3",destString);
                        pokerEvents.add(pokerEvent);
                        eventBean eb = new eventBean();
                        // Title built in the shared format: game type, a space, the prefix letter
                        // and the city with the ", ישראל" suffix and commas removed.
                        eb.name = String.format("%s %s%s", pokerEvent.gameType, "ב", pokerEvent.city.replace(", ישראל", "").replace(",", ""));
                        eb.details = destString;

                        // List rows use the small icon variants; the same three known game-type
                        // labels are matched ignoring case and any other type gets the omaha icon.
                        if (pokerEvent.gameType.equalsIgnoreCase("טקסס הולדם"))
                            eb.eventPic = R.drawable.icon_holdems;
                        else if(pokerEvent.gameType.equalsIgnoreCase("פוקר 5 קלפים"))
                            eb.eventPic = R.drawable.five1s;
                        else if(pokerEvent.gameType.equalsIgnoreCase("פיינאפל"))
                            eb.eventPic = R.drawable.pineapples;
                        else
                            eb.eventPic = R.drawable.omaha1s;

                        eb.objectID = pokerEvent.objectID;
                        eb.address = pokerEvent.address;
                        eb.city = pokerEvent.city;
                        eb.gameType = pokerEvent.gameType;
                        eb.whenPoker = pokerEvent.whenPoker;
                        eb.blindim = pokerEvent.blindim;
                        eb.prita = pokerEvent.prita;
                        eb.aGroup = pokerEvent.aGroup;
                        eb.phone = pokerEvent.phone;
                        eb.comments = pokerEvent.comments;
                        eb.is_tournament = pokerEvent.is_tournament;
                        eb.tournament_info = pokerEvent.tournament_info;
                        eb.eventObject = pokerEvent.eventObject;
                        eb.author = pokerEvent.author;
                        eb.myStatus = pokerEvent.myStatus;
                        eb.addressLongtitude = pokerEvent.addressLongtitude;
                        eb.addressLatitude = pokerEvent.addressLatitude;
                        eventFullList.add(eb);
                        // Each bean goes both into the adapter's list and into
                        // lastEventsListQueryResults, which keeps the last query's results for
                        // other parts of the activity.
                        activity.lastEventsListQueryResults.add(eb);
                        Log.e("READDDDDDDDDDD", pokerEvent.displayString());
                    }

                    // A new adapter replaces the old one on every search, wired to this facade for
                    // row actions.
                    mainActivity.zEventAdapter = new eventAdapter(mainActivity, R.layout.event_list_view_layout, eventFullList);
                    mainActivity.zEventAdapter.dbFacade = facade;
                    ((ListView) mainActivity.findViewById(R.id.event_list)).setAdapter(mainActivity.zEventAdapter);

                    mainActivity.findViewById(R.id.newSearchPageLayout).setVisibility(View.GONE);
                    mainActivity.findViewById(R.id.createPageLayoutNew).setVisibility(View.GONE);
                    mainActivity.findViewById(R.id.eventsPageLayout).setVisibility(View.VISIBLE);
                    Log.e("AAAAAAAAAAAAA", String.valueOf(pokerEvents.size()));
                    mainActivity.findViewById(R.id.menuButtons2).setVisibility(View.VISIBLE);
                    // Marks the events screen as current and sets the red search-results bar,
                    // whose back behaviour string the activity's back handling reads.
                    mainActivity.currentScreen = MainActivity.SCREENS.EVENTS;
                    ((TextView) activity.findViewById(R.id.searchResultsBarText)).setText("תוצאות חיפוש");
                    activity.onBackPressedBahavior = "eventsScreenRedBar";
                    mainActivity.findViewById(R.id.searchResultBar).setVisibility(View.VISIBLE);

                    try
                    {
                        AutoCompleteTextView auto_city = (AutoCompleteTextView) activity.findViewById(R.id.cityAutoCompleteTextViewSC);
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(auto_city.getWindowToken(), 0);
                    }
                    catch (Exception e3){}


                    // The dialog is optional: null is accepted for every pd parameter in this
                    // class.
                    if(pd != null)
                        pd.dismiss();
                }
                else
                {
                    Log.e("AAAAAA" + getClass().getSimpleName(), "Error: " + e.getMessage());
                    // On failure finalizeTimeOut only clears any pending timeout marker; the
                    // dialog is dismissed right after either way.
                    finalizeTimeOut(pd);
                    if(pd != null)
                        pd.dismiss();
                    Toast.makeText(activity, "בעיה בגישה לשרת", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Second step of loading a game's players: joins the registrations already in
     * playersRegistered, keyed by user id, with user rows and shows them. creatorView builds the
     * host's accepted, pending and hidden lists, each on its first page; otherwise only accepted
     * players' avatars are shown. theEvent is read only on the non-creator path.
     */
    public void getAllUserIDsFromList(final MainActivity zActivity, boolean creatorView, eventBean theEvent) {
        Log.e("BBBBB 555","just say hello!");
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        // Up to 1000 users are fetched and filtered on the client; a registered player outside the
        // returned 1000 is left out of listPlayerBeanFull.
        query.setLimit(1000);
        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> usersList, ParseException e) {
                if (e == null) {
                    // Cleared only once the users query has succeeded, so a failed query keeps the
                    // previous list.
                    zActivity.listPlayerBeanFull.clear();
                    Log.e("getAllUserIDsFromList","again "+String.valueOf(usersList.size()));
                    {
                        for (ParseUser aUserObject : usersList) {
                            // Only users holding a registration are kept, in the order the users
                            // query returns them, and each reuses the RegistrationBean stored by
                            // getAllPlayersRegisterToEvent, now filled with username, nickname,
                            // avatar, age, picture URL and the ParseUser itself.
                            if (zActivity.playersRegistered.containsKey(aUserObject.getObjectId())) {
                                Log.e("BBBBB 444", aUserObject.getObjectId());
                                RegistrationBean zRegistrationBean = zActivity.playersRegistered.get(aUserObject.getObjectId());
                                zRegistrationBean.userIDObject = aUserObject.getObjectId();
                                zRegistrationBean.userName = aUserObject.getString("username");
                                zRegistrationBean.userGooglePicUrl = aUserObject.getString("googlepicurl");
                                zRegistrationBean.userNickname = aUserObject.getString("Nickname");
                                zRegistrationBean.userAvatar = aUserObject.getInt("avatar");
                                zRegistrationBean.userAge = aUserObject.getInt("age");
                                zRegistrationBean.author = aUserObject;

                                zActivity.listPlayerBeanFull.add(zRegistrationBean);
                            }
                        }
                        // Runs once listPlayerBeanFull is complete and before the accepted,
                        // pending and hidden getters below are read.
                        zActivity.saveGameLists();

                        //Update "participants" list
                        if (creatorView) {
                            List<RegistrationBean> acceptedPlayersforGame = zActivity.getAcceptedPlayersforGame();
                            Log.e("getAllUserIDsFromList","acceptedPlayersforGame for event count = " +acceptedPlayersforGame.size());
                            List<RegistrationBean> page0listPlayerBean = new ArrayList<>();
                            // First page only, at most 4 players: with 6 accepted, players 0 to 3
                            // are listed, the left arrow appears because 6 > 4, and the right
                            // arrow stays hidden since there is no earlier page.
                            for (int i = 0;i < acceptedPlayersforGame.size() && i < 4;i++) {
                                page0listPlayerBean.add(acceptedPlayersforGame.get(i));
                            }

                            zActivity.zPlayerAdapter = new registrationAdapter (zActivity, R.layout.players_list_view_layout, page0listPlayerBean, R.id.player_accepted_list);
                            zActivity.zPlayerAdapter.dbFacade = zActivity.dbFacade;
                            ListView zListView = (ListView) zActivity.findViewById(R.id.player_accepted_list);
                            zListView.setAdapter(zActivity.zPlayerAdapter);
                            zListView.setVisibility(View.VISIBLE);
                            // The left arrow is the way to further pages, so it is shown only when
                            // the list holds more than 4 players.
                            if (acceptedPlayersforGame.size() > 4) {
                                zActivity.findViewById(R.id.playersParticipentsImgleftButtonG).setVisibility(View.VISIBLE);
                            } else {
                                zActivity.findViewById(R.id.playersParticipentsImgleftButtonG).setVisibility(View.GONE);
                            }
                            zActivity.findViewById(R.id.playersParticipentsImgrightButtonG).setVisibility(View.GONE);


                            // Pending requests get the same first-page treatment: at most 4 rows,
                            // and the left arrow only when there are more than 4.
                            List<RegistrationBean> pendingPlayersforGame = zActivity.getNotAcceptedPlayersforGame();
                            Log.e("getAllUserIDsFromList","pendingPlayersforGame for event count = " +pendingPlayersforGame.size());

                            List<RegistrationBean> page0PendinglistPlayerBean = new ArrayList<>();
                            for (int i = 0; i < pendingPlayersforGame.size() && i < 4; i++) {
                                page0PendinglistPlayerBean.add(pendingPlayersforGame.get(i));
                            }

                            zActivity.zPendingPlayerAdapter = new registrationAdapter(zActivity, R.layout.players_list_view_layout, page0PendinglistPlayerBean, R.id.player_pending_list);
                            zActivity.zPendingPlayerAdapter.dbFacade = zActivity.dbFacade;
                            ListView zListViewPending = (ListView) zActivity.findViewById(R.id.player_pending_list);
                            zListViewPending.setAdapter(zActivity.zPendingPlayerAdapter);
                            zListViewPending.setVisibility(View.VISIBLE);
                            if (pendingPlayersforGame.size() > 4) {
                                zActivity.findViewById(R.id.playersParticipentsPendingImgleftButtonG).setVisibility(View.VISIBLE);
                            } else {
                                zActivity.findViewById(R.id.playersParticipentsPendingImgleftButtonG).setVisibility(View.GONE);
                            }
                            zActivity.findViewById(R.id.playersParticipentsPendingImgrightButtonG).setVisibility(View.GONE);

                            // Hidden players are paged the same way but their list starts
                            // collapsed; the label below shows the "show" text and appears only
                            // when at least one player is hidden.
                            List<RegistrationBean> hiddenPlayersforGame = zActivity.getHiddenPlayersforGame();
                            Log.e("getHiddenPlayersforGame","getHiddenPlayersforGame for event count = " +hiddenPlayersforGame.size());

                            List<RegistrationBean> page0HiddenlistPlayerBean = new ArrayList<>();
                            for (int i = 0; i < hiddenPlayersforGame.size() && i < 4; i++) {
                                page0HiddenlistPlayerBean.add(hiddenPlayersforGame.get(i));
                            }

                            zActivity.zHiddenPlayerAdapter = new registrationAdapter(zActivity, R.layout.players_list_view_layout, page0HiddenlistPlayerBean, R.id.player_hidden_list);
                            zActivity.zHiddenPlayerAdapter.dbFacade = zActivity.dbFacade;
                            ListView zListViewHidden = (ListView) zActivity.findViewById(R.id.player_hidden_list);
                            zListViewHidden.setAdapter(zActivity.zHiddenPlayerAdapter);
                            // The hidden list and its navigation layout start out of sight; the
                            // label toggles them.
                            zListViewHidden.setVisibility(View.GONE);
                            DBFacade.this.activity.findViewById(R.id.nextPrevLayoutHidden).setVisibility(View.GONE);
                            if(hiddenPlayersforGame.size() > 4) {
                                zActivity.findViewById(R.id.playersHiddenImgleftButtonG).setVisibility(View.VISIBLE);
                            } else
                            {
                                zActivity.findViewById(R.id.playersHiddenImgleftButtonG).setVisibility(View.GONE);
                            }
                            zActivity.findViewById(R.id.playersHiddenImgrightButtonG).setVisibility(View.GONE);
                            // The show label is visible only when the hidden list has at least one
                            // player.
                            zActivity.findViewById(R.id.hideForHiddenPlayersLblG).setVisibility(hiddenPlayersforGame.size() > 0 ? View.VISIBLE : View.GONE);
                            TextView theView = (TextView) zActivity.findViewById(R.id.hideForHiddenPlayersLblG);
                            theView.setText("הצג");

                            // The count line reports invited players when any invitation exists in
                            // playersRegistered, otherwise accepted players; for example 2 invited
                            // and 5 accepted shows the invited count, 2.
                            int invitedCounter = 0;
                            for (String key :  zActivity.playersRegistered.keySet()) {
                                RegistrationBean rb = zActivity.playersRegistered.get(key);
                                if (rb.invited) {
                                    invitedCounter++;
                                }
                            }
                            if (invitedCounter > 0) {
                                theView = (TextView) zActivity.findViewById(R.id.numberOfParOrInv);
                                theView.setText("מספר שחקנים מוזמנים: "+String.valueOf(invitedCounter));

                            } else {
                                theView = (TextView) zActivity.findViewById(R.id.numberOfParOrInv);
                                theView.setText("מספר שחקנים משתתפים: "+String.valueOf(acceptedPlayersforGame.size()));
                            }
                            theView = (TextView) zActivity.findViewById(R.id.headersLblG);
                            theView.setText("שחקנים משתתפים ("+ String.valueOf(acceptedPlayersforGame.size()) +")");
                            // The spinner is removed 500 ms later through a Handler rather than at
                            // once.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    DBFacade.this.activity.removeSpinningWheel();
                                }
                            }, 500);
                        } else {
                            // On the non-creator path the spinner is removed at once, before the
                            // avatar list is set up.
                            DBFacade.this.activity.removeSpinningWheel();
                            List<RegistrationBean> acceptedPlayersforGame = zActivity.getAcceptedPlayersforGame();
                            Log.e("getAllUserIDsFromList","acceptedPlayersforGame for event count = " +acceptedPlayersforGame.size());
                            zActivity.zAvatarAdapter = new avatarAdapter (zActivity, R.layout.avatar_list_view_layout, acceptedPlayersforGame, R.id.player_accepted_list);
                            ListView zListView = (ListView) zActivity.findViewById(R.id.player_accepted_list);
                            zListView.setAdapter(zActivity.zAvatarAdapter);
                            zActivity.findViewById(R.id.playersParticipentsImgleftButtonG).setVisibility(View.GONE);
                            zActivity.findViewById(R.id.playersParticipentsImgrightButtonG).setVisibility(View.GONE);
                            zActivity.findViewById(R.id.playersParticipentsPendingImgleftButtonG).setVisibility(View.GONE);
                            zActivity.findViewById(R.id.playersParticipentsPendingImgrightButtonG).setVisibility(View.GONE);
                             zActivity.findViewById(R.id.playersHiddenImgleftButtonG).setVisibility(View.GONE);
                            zActivity.findViewById(R.id.playersHiddenImgrightButtonG).setVisibility(View.GONE);

                            // An event whose group value is non-empty counts as a closed group.
                            boolean closedGroup = false;
                            if (theEvent.aGroup != null && !theEvent.aGroup.equalsIgnoreCase("")) {
                                Log.e("eventAdapter123", "Closed group " + theEvent.aGroup);
                                closedGroup = true;
                            }

                            TextView view = (TextView) zActivity.findViewById(R.id.numberOfParOrInv);
                            // A closed group shows the group value itself as the count; otherwise
                            // the count is accepted registrations plus one, e.g. 3 accepted shows
                            // 4.
                            view.setText("מספר שחקנים משתתפים: " + (closedGroup ?  theEvent.aGroup : String.valueOf(acceptedPlayersforGame.size() + 1)));

                            // hideKeyboardScenario is a one-shot flag: it is cleared here and the
                            // keyboard is hidden 100 ms later.
                            if (DBFacade.this.activity.hideKeyboardScenario) {
                                DBFacade.this.activity.hideKeyboardScenario = false;
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        DBFacade.this.activity.hideKeyboard();
                                    }
                                }, 100);

                            }

                        }
                    }
                } else {
                    // A failed users query only removes the spinner; the player lists keep their
                    // previous content.
                    DBFacade.this.activity.removeSpinningWheel();
                }
            }
        });

    }

    /**
     * First step of loading a game's players: reads every Registration for the event into
     * playersRegistered keyed by author id, then hands over to getAllUserIDsFromList to attach
     * user details. On the host's view, pending requests from users blacklisted in local
     * preferences are hidden and saved before the lists are built.
     */
    public void getAllPlayersRegisterToEvent(final MainActivity zActivity, final eventBean theEvent, final boolean creatorView) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Registration");
        query.whereEqualTo("Event_ID", theEvent.eventObject);
        // Cleared before the query starts, so a failed query leaves the map empty; when one user
        // has several registrations for the event, the later one replaces the earlier in the map.
        zActivity.playersRegistered.clear();
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> resultList, ParseException e) {
                if (e == null) {
                    SharedPreferences sharedpreferences = DBFacade.this.activity.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                    // With no registrations the spinner is removed here, but the user lookup below
                    // still runs and rebuilds the lists as empty.
                    if (resultList.size() == 0) {
                        DBFacade.this.activity.removeSpinningWheel();
                    }

                    for (ParseObject aRegistrationObject : resultList) {
                        Log.e("BBBBB 111","I am Registered!");
                        // getBoolean gives false for a column with no value, so a row missing a
                        // flag reads as not accepted, not hidden or not invited.
                        boolean accepted = aRegistrationObject.getBoolean("accepted");
                        boolean hidden = aRegistrationObject.getBoolean("hide");
                        boolean invited = aRegistrationObject.getBoolean("invited");



                        ParseObject eventID = aRegistrationObject.getParseObject("Event_ID");
                        ParseObject author = aRegistrationObject.getParseObject("author");
                        Log.e("BBBBB 222","event ID = "+ eventID.getObjectId() + " Status = " + (accepted?"accepted":"pending"));
                        String userIDObject = aRegistrationObject.getParseObject("author").getObjectId();
                        Log.e("BBBBB 333", userIDObject);
                        RegistrationBean objBean = new RegistrationBean();
                        objBean.userIDObject = userIDObject;
                        objBean.accepted = accepted;
                        objBean.invited = invited;
                        objBean.hide = hidden;
                        objBean.eventID = (ParseObject) aRegistrationObject.get("Event_ID");
                        objBean.eventObjectID = eventID.getObjectId();

                        if (creatorView) { //I am host
                            // Only requests that are neither accepted nor already hidden are
                            // checked against the "blacklist"+authorId flag that
                            // UpdateRegistrationHide writes when alwaysHide is set; a match is
                            // hidden in memory and saved with a blocking save(), and a failed save
                            // leaves it hidden in memory only.
                            if (!objBean.accepted && !objBean.hide)
                            {
                                Boolean check = sharedpreferences.getBoolean ("blacklist" + author.getObjectId(), false);
                                if (check) {
                                    objBean.hide = true;
                                    try {
                                        aRegistrationObject.put("hide", true);
                                        aRegistrationObject.save();
                                    } catch (ParseException e1) {
                                        Toast.makeText(DBFacade.this.activity, "תקלה בפנייה לשרת", Toast.LENGTH_SHORT).show();
                                        e1.printStackTrace();
                                    }
                                }
                            }
                        }
                        // Stored by the author's id, which is the key getAllUserIDsFromList
                        // matches user rows against.
                        zActivity.playersRegistered.put(userIDObject, objBean);
                    }
                    // Called through zActivity.dbFacade, so the second step runs on the facade
                    // instance the activity holds.
                    zActivity.dbFacade.getAllUserIDsFromList(zActivity, creatorView, theEvent);
                } else {
                    DBFacade.this.activity.removeSpinningWheel();
                    Log.e("AAAAAAAAAAAAA" + getClass().getSimpleName(), "Error: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Checks and resets the shared timeout marker: returns true, dismissing pd when non-null, if
     * timeOutOperations holds "TIMEOUT", and false otherwise. The list is cleared either way, so a
     * second call with no new marker returns false.
     */
    public  boolean finalizeTimeOut(ProgressDialog pd){
        boolean timeOutOrNot;
        if (activity.timeOutOperations.contains("TIMEOUT")) {
            activity.timeOutOperations.clear();
            if( pd != null) {
                pd.dismiss();
            }
            timeOutOrNot = true;
        } else {
            activity.timeOutOperations.clear();
            timeOutOrNot = false;
        }
        return timeOutOrNot;
    }
  /**
   * Buckets events by the caller's status in myEventsAndStatus and builds section title beans for
   * the home list; events with no entry, or with any status other than the four known ones, count
   * as open. The returned list, mirrored into onlyTitles, holds only title beans: the open title
   * when there are open games, then each non-empty section among host, accepted, invited and
   * pending, then the empty ones in that same order.
   */
  private  ArrayList<eventBean> sortMyListHomei (ArrayList<eventBean> eventFullList){
        ArrayList<eventBean> eventSortedList = new ArrayList<>();
        ArrayList<eventBean> eventNone = new ArrayList<>();
        ArrayList<eventBean> eventICreator = new ArrayList<>();
        ArrayList<eventBean> eventInvited = new ArrayList<>();
        ArrayList<eventBean> eventAccepted = new ArrayList<>();
        ArrayList<eventBean> eventPending = new ArrayList<>();
        // Example: 3 open games and 1 hosted, with no other statuses, gives open, host, then the
        // empty accepted, invited and pending titles.
        for (int i = 0; i < eventFullList.size();i++){
            if(activity.myEventsAndStatus.containsKey(eventFullList.get(i).objectID)) {
                String status = activity.myEventsAndStatus.get(eventFullList.get(i).objectID);
                switch (status) {
                    case "pending":
                        eventPending.add(eventFullList.get(i));
                        break;
                    case "accepted":
                        eventAccepted.add(eventFullList.get(i));
                        break;
                    case "invited":
                        eventInvited.add(eventFullList.get(i));
                        break;
                    case "creator":
                        eventICreator.add(eventFullList.get(i));
                        break;
                    default:
                        eventNone.add(eventFullList.get(i));
                }

            } else {
                eventNone.add(eventFullList.get(i));
            }
        }
        // onlyTitles and the five title fields are rebuilt on every call, so earlier title beans
        // are replaced rather than updated.
        activity.onlyTitles.clear();
        activity.titleOpen = new eventBean();
        activity.titleOpen.iAM_Title = true;
        // Title text is the count plus word forms chosen by count: exactly 1 takes the singular
        // forms, and 0 or 2 and above take the plural, so "0" is followed by the plural words.
        activity.titleOpen.title_string = String.valueOf(eventNone.size()) + " " + (eventNone.size() != 1? " משחקים" : " משחק") +  (eventNone.size() != 1? " פתוחים" : " פתוח");
        activity.titleOpen.drawable_title_int = R.drawable.open1;
        activity.titleOpen.title_type = "open";
        // The open section appears only when it has games; unlike the four status sections, it is
        // not added when empty.
        if (eventNone.size() > 0) {
            eventSortedList.add(activity.titleOpen);
            activity.onlyTitles.add(activity.titleOpen);
        }

        activity.titleHost = new eventBean();
        activity.titleHost.iAM_Title = true;
        activity.titleHost.title_string = String.valueOf(eventICreator.size()) + " " + (eventICreator.size() != 1 ? " משחקים" : " משחק");
        activity.titleHost.drawable_title_int = R.drawable.iamhost31;
        activity.titleHost.title_type = "creator";
        if (eventICreator.size() > 0) {
            eventSortedList.add(activity.titleHost);
            activity.onlyTitles.add(activity.titleHost);
        }

        activity.titleAccept = new eventBean();
        activity.titleAccept.iAM_Title = true;
        activity.titleAccept.drawable_title_int = R.drawable.accepted2;
        activity.titleAccept.title_string = String.valueOf (eventAccepted.size()) + " " + (eventAccepted.size()!= 1 ? " משחקים" : " משחק");
        activity.titleAccept.title_type = "accepted";
        if (eventAccepted.size() > 0) {
            eventSortedList.add(activity.titleAccept);
            activity.onlyTitles.add(activity.titleAccept);
        }

        activity.titleinvited = new eventBean();
        activity.titleinvited.iAM_Title = true;
        activity.titleinvited.title_string = String.valueOf(eventInvited.size()) + " " + (eventInvited.size() != 1 ? " משחקים" : " משחק") ;
        activity.titleinvited.drawable_title_int = R.drawable.invited2311;
        activity.titleinvited.title_type = "invited";
        if (eventInvited.size() > 0) {
            eventSortedList.add(activity.titleinvited);
            activity.onlyTitles.add(activity.titleinvited);
        }

        activity.titlePending = new eventBean();
        activity.titlePending.iAM_Title = true;
        activity.titlePending.title_string = String.valueOf(eventPending.size()) + " " + (eventPending.size() != 1 ? " משחקים" : " משחק");
        activity.titlePending.drawable_title_int = R.drawable.waiting31;
        activity.titlePending.title_type = "pending";
        if (eventPending.size() > 0) {
            eventSortedList.add(activity.titlePending);
            activity.onlyTitles.add(activity.titlePending);
        }
        // Empty status sections are still listed, after all the non-empty ones, so the host,
        // accepted, invited and pending titles appear on every call.
        if (eventICreator.size() == 0) { //I am host
            eventSortedList.add(activity.titleHost);
            activity.onlyTitles.add(activity.titleHost);
        }


      if (eventAccepted.size() == 0) { //I am accepted
          eventSortedList.add(activity.titleAccept);
          activity.onlyTitles.add(activity.titleAccept);
      }


      if (eventInvited.size() == 0) { //Invited
          eventSortedList.add(activity.titleinvited);
          activity.onlyTitles.add(activity.titleinvited);
      }



      if (eventPending.size() == 0) {//Pending
          eventSortedList.add(activity.titlePending);
          activity.onlyTitles.add(activity.titlePending);
      }
        // Resets the title-click flag; the floating add button is shown only when the
        // search-results bar is hidden, that is, outside the search and history listings.
        activity.after_clicl_title_event = false;
      if (activity.findViewById(R.id.searchResultBar).getVisibility() == View.GONE) {
          activity.findViewById(R.id.floatingAdd).setVisibility(View.VISIBLE);
          }


        return eventSortedList;
    }





    /**
     * Second step of the home list load, called after myEventsAndStatus is filled: resets the
     * hosting counters, then either shows the single event just created (openEventAfteCreating)
     * and returns, or loads all events from today on, sorts them into status sections and shows
     * them.
     */
    private void getOnlyTheEventsNow(MainActivity zActivity, ListView zListView, ProgressDialog pd) {
        final ArrayList<eventBean> eventFullList = new ArrayList<>();
        activity.lastEventsListQueryResults.clear();
        // Rebuilt from the events the caller authored: myHostedFutureGames maps a GMT "MMM dd,
        // yyyy" day string to the event id, so two hosted games on one day keep only the later one
        // in result order.
        activity.myHostedFutureGames.clear();
        activity.iAmHostingAtLeastOneOpenGame = false;
        activity.myCreatedGames = 0;
        final String myUserID = ParseUser.getCurrentUser().getObjectId();

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH); // It's 0-based, so add 1.
        month = month + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // The lower bound is the device's current calendar date at 00:00 GMT, the same bound
        // searchEvents uses by default.
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        cal.set(year, month - 1, day, 0,0,0);
        Date inDate=cal.getTime();


        final List<PokerEvent> pokerEvents = new ArrayList<PokerEvent>();

        ParseQuery<ParseObject> queryopenEventAfteCreating = ParseQuery.getQuery("Events");
        // Created-event path: a blocking find() for that one id. If found, only it is shown and
        // the method returns without the full load; if not found, both open-event flags are
        // cleared and the full load below runs.
        if(activity.openEventAfteCreating){
            queryopenEventAfteCreating.whereEqualTo("objectId", activity.openEventAfteCreatingObjectID);

            try {
                List<ParseObject> resultList = queryopenEventAfteCreating.find();
                // A timeout recorded before the result arrives ends the method here, and
                // finalizeTimeOut has already dismissed the dialog.
                if(finalizeTimeOut(pd)){
                    return;}
                if (resultList.size() != 0) {
                    SimpleDateFormat destFormatFormyHostedFutureGames = new SimpleDateFormat("MMM dd, yyyy");
                    destFormatFormyHostedFutureGames.setTimeZone(TimeZone.getTimeZone("GMT"));
                    for (ParseObject aPokerEvent : resultList) {
                        PokerEvent pokerEvent = new PokerEvent();

                        pokerEvent.eventObject = aPokerEvent;
                        pokerEvent.objectID = aPokerEvent.getObjectId();
                        pokerEvent.address = aPokerEvent.getString("Full_Address");
                        pokerEvent.city = aPokerEvent.getString("City");
                        pokerEvent.gameType = aPokerEvent.getString("Game_type");
                        pokerEvent.addressLongtitude = aPokerEvent.getString("longtitude");
                        pokerEvent.addressLatitude = aPokerEvent.getString("latitude");

                        pokerEvent.whenPoker = aPokerEvent.getDate("When");
                        pokerEvent.blindim = aPokerEvent.getString("Blindim");
                        pokerEvent.prita = aPokerEvent.getInt("prita");
                        pokerEvent.aGroup = aPokerEvent.getString("group");
                        pokerEvent.phone = aPokerEvent.getString("Phone");
                        pokerEvent.comments = aPokerEvent.getString("Comments");
                        pokerEvent.is_tournament = aPokerEvent.getBoolean("is_tournament");
                        pokerEvent.tournament_info = aPokerEvent.getString("tournament_info");
                        pokerEvent.author = (ParseUser) aPokerEvent.getParseObject("author");
                        // For an event the caller authored, the GMT day is recorded in
                        // myHostedFutureGames, the status "creator" in myEventsAndStatus, and
                        // iAmHostingAtLeastOneOpenGame is set; myCreatedGames is not counted on
                        // this path.
                        if (pokerEvent.author.getObjectId().equalsIgnoreCase(myUserID)){
                            pokerEvent.myStatus = "creator";
                            String dateResult = destFormatFormyHostedFutureGames.format(pokerEvent.whenPoker);
                            activity.myHostedFutureGames.put(dateResult, pokerEvent.objectID);
                            zActivity.myEventsAndStatus.put(aPokerEvent.getObjectId(), "creator");
                            activity.iAmHostingAtLeastOneOpenGame= true;
                        }
                        else
                        {
                            if (zActivity.myEventsAndStatus.containsKey(pokerEvent.objectID)) {
                                pokerEvent.myStatus = zActivity.myEventsAndStatus.get(pokerEvent.objectID);

                            }
                        }


                        Calendar calVisa = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
                        calVisa.setTime(pokerEvent.whenPoker);
                        calVisa.add(Calendar.DATE, -1);
                        SimpleDateFormat destFormat = new SimpleDateFormat("MMM dd, yyyy  HH:mm"); destFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                        String dateResult = destFormat.format(pokerEvent.whenPoker);

                        pokerEvents.add(pokerEvent);

                        eventBean eb = new eventBean();
                        eb.name = String.format("%s %s%s", pokerEvent.gameType, "\u05d1", pokerEvent.city.replace(", ישראל", "").replace(",", ""));
                        eb.details =dateResult;
                        if (pokerEvent.gameType.equalsIgnoreCase("טקסס הולדם")) {
                            eb.eventPic = R.drawable.icon_holdems;
                        }
                        else{
                            if (pokerEvent.gameType.equalsIgnoreCase("פוקר 5 קלפים")) {
                                eb.eventPic = R.drawable.five1s;
                            }
                            else{
                                if (pokerEvent.gameType.equalsIgnoreCase("פיינאפל")) {
                                    eb.eventPic = R.drawable.pineapples;
                                }
                                else
                                    eb.eventPic = R.drawable.omaha1s;
                            }
                        }

                        eb.objectID = pokerEvent.objectID;
                        eb.address = pokerEvent.address;
                        eb.city = pokerEvent.city;
                        eb.gameType = pokerEvent.gameType;
                        eb.whenPoker = pokerEvent.whenPoker;
                        eb.eventObject = pokerEvent.eventObject;
                        eb.author = pokerEvent.author;
                        eb.blindim = pokerEvent.blindim;
                        eb.prita = pokerEvent.prita;
                        eb.aGroup = pokerEvent.aGroup;
                        eb.comments = pokerEvent.comments;
                        eb.is_tournament = pokerEvent.is_tournament;
                        eb.tournament_info = pokerEvent.tournament_info;
                        eb.phone = pokerEvent.phone;
                        eb.myStatus = pokerEvent.myStatus;
                        eb.addressLongtitude = pokerEvent.addressLongtitude;
                        eb.addressLatitude = pokerEvent.addressLatitude;



                        eventFullList.add(eb);
                        activity.lastEventsListQueryResults.add(eb);
                        Log.e("doubledouble", String.valueOf(activity.lastEventsListQueryResults.size()) + " " + eb.objectID);

                    }

                    // The single event is shown unsorted and without section titles.
                    zActivity.zEventAdapter = new eventAdapter(zActivity, R.layout.event_list_view_layout, eventFullList);
                    zActivity.zEventAdapter.dbFacade = this;
                    zListView.setAdapter(zActivity.zEventAdapter);
                    if (pd != null)
                        pd.dismiss();
                    return;
                } else {
                    if (pd != null)
                        pd.dismiss();
                    // When the created event no longer exists, both open-event flags are cleared
                    // and the full load below runs instead.
                    activity.show_dialog_as_error("משחק לא קיים");
                    activity.openEventAfteClickMsgOrPush=false;
                    activity.openEventAfteCreating=false;
                }
            } catch (ParseException e2) {
                // User update error
                Toast.makeText(activity,"תקלה בפנייה לשרת", Toast.LENGTH_SHORT).show();
                Log.e(getClass().getSimpleName(), "User update error: " + e2);
                // On a ParseException the dialog is dismissed and the method still falls through
                // to the full load below.
                finalizeTimeOut(pd);
                if (pd != null)
                    pd.dismiss();

            }



        }

        // Full load: every event after today's 00:00 GMT, with no other filter; statuses come from
        // myEventsAndStatus.
        ParseQuery<ParseObject> query1 = ParseQuery.getQuery("Events");



        query1.whereGreaterThan("When", inDate);

        DBFacade facade = this;
        query1.findInBackground( new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> resultList, ParseException e) {
                if (e == null) {
                    SimpleDateFormat destFormatFormyHostedFutureGames = new SimpleDateFormat("MMM dd, yyyy");
                    destFormatFormyHostedFutureGames.setTimeZone(TimeZone.getTimeZone("GMT"));

                    Log.e("doubledouble", "resultList = " + String.valueOf(resultList.size()));
                    // Cleared again inside the callback, so any bean added by the created-event
                    // path is dropped before the full results are added.
                    activity.lastEventsListQueryResults.clear();
                    for (ParseObject aPokerEvent : resultList) {
                        PokerEvent pokerEvent = new PokerEvent();

                        pokerEvent.eventObject = aPokerEvent;
                        pokerEvent.objectID = aPokerEvent.getObjectId();
                        pokerEvent.address = aPokerEvent.getString("Full_Address");
                        pokerEvent.city = aPokerEvent.getString("City");
                        pokerEvent.gameType = aPokerEvent.getString("Game_type");
                        pokerEvent.addressLongtitude = aPokerEvent.getString("longtitude");
                        pokerEvent.addressLatitude = aPokerEvent.getString("latitude");

                        pokerEvent.whenPoker = aPokerEvent.getDate("When");
                        pokerEvent.blindim = aPokerEvent.getString("Blindim");
                        pokerEvent.prita = aPokerEvent.getInt("prita");
                        pokerEvent.aGroup = aPokerEvent.getString("group");
                        pokerEvent.phone = aPokerEvent.getString("Phone");
                        pokerEvent.comments = aPokerEvent.getString("Comments");
                        pokerEvent.is_tournament = aPokerEvent.getBoolean("is_tournament");
                        pokerEvent.tournament_info = aPokerEvent.getString("tournament_info");
                        pokerEvent.author = (ParseUser) aPokerEvent.getParseObject("author");
                        boolean amITheAuthor = pokerEvent.author.getObjectId().equalsIgnoreCase(myUserID);
                        if (amITheAuthor){
                            pokerEvent.myStatus = "creator";
                            // myCreatedGames counts the caller's own events from today on and was
                            // reset to 0 at the start of the method.
                            activity.myCreatedGames++;
                            String dateResult = destFormatFormyHostedFutureGames.format(pokerEvent.whenPoker);
                            activity.myHostedFutureGames.put(dateResult, pokerEvent.objectID);
                            zActivity.myEventsAndStatus.put(aPokerEvent.getObjectId(), "creator");
                            activity.iAmHostingAtLeastOneOpenGame= true;
                        }
                        else
                        {
                            if (zActivity.myEventsAndStatus.containsKey(pokerEvent.objectID)) {
                                pokerEvent.myStatus = zActivity.myEventsAndStatus.get(pokerEvent.objectID);
                            }
                        }
                        Log.e("pokerEvent.myStatus", pokerEvent.myStatus);
                        Log.e("NULLLL", pokerEvent.author==null?"NULL":"NOTNULL");


                        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
                        cal.setTime(pokerEvent.whenPoker);
                        cal.add(Calendar.DATE, -1);
                        SimpleDateFormat destFormat = new SimpleDateFormat("MMM dd, yyyy  HH:mm"); destFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

                        String dateResult = destFormat.format(pokerEvent.whenPoker);

                        pokerEvents.add(pokerEvent);

                        eventBean eb = new eventBean();
                        eb.name = String.format("%s %s%s", pokerEvent.gameType,"\u05d1", pokerEvent.city.replace(", ישראל","").replace(",",""));
                        eb.details =dateResult;
                        if (pokerEvent.gameType.equalsIgnoreCase("טקסס הולדם")){
                            eb.eventPic = R.drawable.icon_holdems;
                        }
                        else{
                            if (pokerEvent.gameType.equalsIgnoreCase("פוקר 5 קלפים")){
                                eb.eventPic = R.drawable.five1s;
                            }
                            else{
                                if (pokerEvent.gameType.equalsIgnoreCase("פיינאפל")){
                                    eb.eventPic = R.drawable.pineapples;
                                }
                                else
                                    eb.eventPic = R.drawable.omaha1s;
                            }
                        }
                        eb.objectID = pokerEvent.objectID;
                        eb.address = pokerEvent.address;
                        eb.city = pokerEvent.city;
                        eb.gameType = pokerEvent.gameType;
                        eb.whenPoker= pokerEvent.whenPoker;
                        eb.eventObject = pokerEvent.eventObject;
                        eb.author = pokerEvent.author;
                        eb.blindim = pokerEvent.blindim;
                        eb.prita = pokerEvent.prita;
                        eb.aGroup = pokerEvent.aGroup;
                        eb.comments = pokerEvent.comments;
                        eb.is_tournament = pokerEvent.is_tournament;
                        eb.tournament_info = pokerEvent.tournament_info;
                        eb.phone = pokerEvent.phone;
                        eb.myStatus = pokerEvent.myStatus;
                        eb.addressLongtitude = pokerEvent.addressLongtitude;
                        eb.addressLatitude = pokerEvent.addressLatitude;


                        eventFullList.add(eb);
                        activity.lastEventsListQueryResults.add(eb);
                        Log.e("doubledouble", String.valueOf(activity.lastEventsListQueryResults.size()) + " " + eb.objectID);
                        Log.e("READDDDDDDDDDD", pokerEvent.displayString());

                    }






                    // The sorted list of section titles, not the raw event list, is what the home
                    // adapter receives.
                    ArrayList <eventBean> eventSortedList = sortMyListHomei(eventFullList);

                    zActivity.zEventAdapter = new eventAdapter(zActivity, R.layout.event_list_view_layout, eventSortedList);
                    zActivity.zEventAdapter.dbFacade = facade;
                    zListView.setAdapter(zActivity.zEventAdapter);
                    // Marks that myCreatedGames now holds a complete count for this load.
                    activity.finishedCountCreated = true;
                    Log.e("AAAAAAAAAAAAA", String.valueOf(pokerEvents.size()));
                    if (pd != null)
                        pd.dismiss();

                    // IAmInvitingNow_OK_first_onback is a one-shot flag: when set it is cleared
                    // and the hosting screen is shown instead of the menu buttons.
                    if (activity.IAmInvitingNow_OK_first_onback){
                        activity.IAmInvitingNow_OK_first_onback = false;
                        activity.showIAMHOsting();
                    }
                    else {
                        activity.IAmInvitingNow_OK = false;
                        activity.findViewById(R.id.menuButtons).setVisibility(View.VISIBLE);
                        activity.findViewById(R.id.menuButtons2).setVisibility(View.VISIBLE);
                    }
                } else {
                    // Something went wrong.
                    Log.e("AAAAAA" + getClass().getSimpleName(), "Error: " + e.getMessage());
                    // A failed full load clears openEventAfteCreating so the next load does not
                    // retry the single-event path.
                    activity.openEventAfteCreating = false;
                    Toast.makeText(activity,"שגיאה בפנייה לשרת",Toast.LENGTH_SHORT).show();

                    if (pd != null)
                    pd.dismiss();
                }
            }
        });
    }




    /**
     * Blocking lookup of the host's stars column; returns 1 when the query throws a
     * ParseException, and 0 when the row has no stars value, since getInt yields 0 for a missing
     * column.
     */
    public  int getEventHostStars(ParseUser hostUser)
    {
        int stars=1;
        ParseQuery<ParseObject> query = ParseQuery.getQuery("_User");
        Log.e("getEventHostStars", "getEventHostStars " +hostUser.getObjectId().toString());
        query.whereEqualTo("objectId", hostUser.getObjectId().toString());
        try {
            List<ParseObject> objects = query.find();
            ParseObject hostUserObject =objects.get(0);
             stars=hostUserObject.getInt("stars");
            Log.e("getEventHostStars", String.valueOf(stars));


        } catch (ParseException e) {
            e.printStackTrace();
            Log.e("get stars error" + getClass().getSimpleName(), "Error: " + e.getMessage());
        }
        return stars;
    }

    /**
     * Shows the history list: events before today's 00:00 GMT in which the caller was creator or
     * accepted. Statuses are read from myEventsAndStatus, so that map must already be filled; past
     * events where the caller was pending or invited, or has no status, are left out.
     */
    public void getEventsInThePastICreatorORAccepted(final ProgressDialog pd)
    {
        final ArrayList<eventBean> eventFullList = new ArrayList<>();
        activity.lastEventsListQueryResults.clear();
        final String myUserID =  ParseUser.getCurrentUser().getObjectId();

        // CREATES MY TIME
        Calendar calendar=Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH)+1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Set Right Time Zone for send and receive data
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        cal.set(year, month - 1, day, 0, 0, 0);
        Date inDate = cal.getTime();


        final List<PokerEvent> pokerEvents = new ArrayList<>();

        //Query Parse DB
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Events");
        // A single upper bound and no lower one, so every past event is fetched and filtered on
        // the client.
        query.whereLessThan("When", inDate);
        final DBFacade ZDBFacade = this;
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> scoreList, ParseException e) {
                if (e == null) {
                    // A timeout recorded before the results arrive drops them; finalizeTimeOut has
                    // already dismissed the dialog.
                    if (finalizeTimeOut(pd)) return; // Query time out
                    for (ParseObject aPokerEvent : scoreList) {
                        PokerEvent pokerEvent = new PokerEvent();
                        pokerEvent.eventObject = aPokerEvent;
                        pokerEvent.objectID = aPokerEvent.getObjectId(); // ALWAYS HAVE ID
                        pokerEvent.address = aPokerEvent.getString("Full_Address");
                        pokerEvent.city = aPokerEvent.getString("City");//part of the address_full name
                        pokerEvent.gameType = aPokerEvent.getString("Game_type"); // optional
                        pokerEvent.addressLongtitude = aPokerEvent.getString("longtitude"); // optional
                        pokerEvent.addressLatitude = aPokerEvent.getString("latitude"); // optional
                        pokerEvent.whenPoker = aPokerEvent.getDate("When");
                        pokerEvent.blindim = aPokerEvent.getString("Blindim"); // optional
                        pokerEvent.prita = aPokerEvent.getInt("prita");// optional
                        pokerEvent.aGroup = aPokerEvent.getString("group"); // optional
                        pokerEvent.phone = aPokerEvent.getString("Phone"); // optional
                        pokerEvent.comments = aPokerEvent.getString("Comments");// optional
                        pokerEvent.is_tournament = aPokerEvent.getBoolean("is_tournament");
                        pokerEvent.tournament_info = aPokerEvent.getString("tournament_info");

                        pokerEvent.author = (ParseUser) aPokerEvent.getParseObject("author");// must have, column type = ParseUser!

                        // The creator check also records "creator" in myEventsAndStatus, as the
                        // other list loads do.
                        boolean amITheAuthor = pokerEvent.author.getObjectId().equalsIgnoreCase(myUserID);
                        if (amITheAuthor) {
                            pokerEvent.myStatus = "creator";
                            activity.myEventsAndStatus.put(pokerEvent.objectID,"creator");
                        }
                        else if (activity.myEventsAndStatus.containsKey(pokerEvent.objectID)) {
                            pokerEvent.myStatus = activity.myEventsAndStatus.get(pokerEvent.objectID);
                        }

                        // INSERT TO LIST ONLY IF ACCEPTED OR CREATOR
                        if (pokerEvent.myStatus.equalsIgnoreCase("creator") ||
                            pokerEvent.myStatus.equalsIgnoreCase("accepted")) {
                            Log.e("pokerEvent.myStatus", pokerEvent.myStatus);
                            Log.e("NULLLL", pokerEvent.author == null ? "NULL" : "NOTNULL");

                            // Set Right Time Zone for send and receive data
                            Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
                            cal.setTime(pokerEvent.whenPoker);
                            cal.add(Calendar.DATE, -1);

                            Log.e("READDDDDDDDDDD1", String.valueOf(pokerEvent.whenPoker.getDay()));
                            Log.e("READDDDDDDDDDD1", pokerEvent.whenPoker.toString());

                            // The date is formatted in GMT to match how When is stored.
                            SimpleDateFormat destFormat = new SimpleDateFormat("MMM dd, yyyy  HH:mm");
                            destFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                            String dateResult = destFormat.format(pokerEvent.whenPoker);


                            Log.e("READDDDDDDDDDD3", dateResult);

                            pokerEvents.add(pokerEvent);// row added to list

                            eventBean eb = new eventBean();
                            eb.name = String.format("%s %s%s",pokerEvent.gameType,"\u05d1",
                                       pokerEvent.city.replace(", ישראל","").replace(",",""));
                            eb.details = dateResult;
                            if (pokerEvent.gameType.equalsIgnoreCase("טקסס הולדם"))
                                eb.eventPic = R.drawable.icon_holdems;
                            else if (pokerEvent.gameType.equalsIgnoreCase("פוקר 5 קלפים"))
                                eb.eventPic = R.drawable.five1s;
                            else if (pokerEvent.gameType.equalsIgnoreCase("פיינאפל"))
                                eb.eventPic = R.drawable.pineapples;
                            else
                                eb.eventPic = R.drawable.omaha1s;

                            eb.objectID = pokerEvent.objectID;
                            eb.address = pokerEvent.address;
                            eb.city = pokerEvent.city;//part of the address_full name
                            eb.gameType = pokerEvent.gameType; // optional
                            eb.whenPoker = pokerEvent.whenPoker;
                            eb.eventObject = pokerEvent.eventObject;
                            eb.author = pokerEvent.author;
                            eb.blindim = pokerEvent.blindim; // optional
                            eb.prita = pokerEvent.prita;// optional
                            eb.aGroup = pokerEvent.aGroup; // optional
                            eb.addressLongtitude = pokerEvent.addressLongtitude; // optional
                            eb.addressLatitude = pokerEvent.addressLatitude; // optional
                            eb.is_tournament = pokerEvent.is_tournament;
                            eb.tournament_info = pokerEvent.tournament_info;
                            eb.comments = pokerEvent.comments;// optional
                            eb.phone = pokerEvent.phone; // optional
                            eb.myStatus = pokerEvent.myStatus; //MANDATORY

                            activity.lastEventsListQueryResults.add(eb);
                            eventFullList.add(eb);
                            Log.e("READDDDDDDDDDD", pokerEvent.displayString());
                        }
                    }
                    // The history list replaces the events adapter and is not grouped into status
                    // sections.
                    activity.zEventAdapter = new eventAdapter(activity, R.layout.event_list_view_layout, eventFullList);
                    activity.zEventAdapter.dbFacade = ZDBFacade;
                    ListView listView_events = (ListView) activity.findViewById(R.id.event_list);
                    listView_events.setAdapter(activity.zEventAdapter);
                    Log.e("AAAAAAAAAAAAA", String.valueOf(pokerEvents.size()));
                    ((TextView) activity.findViewById(R.id.searchResultsBarText)).setText("היסטוריית משחקים");
                    // The red bar with the history title shares its back behaviour string with the
                    // search results.
                    activity.onBackPressedBahavior = "eventsScreenRedBar";
                    activity.findViewById(R.id.searchResultBar).setVisibility(View.VISIBLE);
                    if (pd != null)
                        pd.dismiss();
                } else {
                    Log.e("AAAAAA" + getClass().getSimpleName(), "Error: " + e.getMessage());
                    Toast.makeText(activity, "שגיאה בפנייה לשרת", Toast.LENGTH_SHORT).show();
                    // A failed query clears openEventAfteCreating and any timeout marker, then
                    // dismisses the dialog.
                    activity.openEventAfteCreating = false;
                    finalizeTimeOut(pd);
                    if (pd!=null)
                        pd.dismiss();
                }
            }
        });
    }




    /**
     * First step of the home list load: clears the player adapter and myEventsAndStatus
     * synchronously, fills the map from the caller's registrations in the callback, and only then
     * calls getOnlyTheEventsNow, which depends on the map being complete.
     */
    public void getAllEventTodayAndBeyondAndMyStatuses(final MainActivity zActivity,
                                                       final ListView zListView, final ProgressDialog pd)
    {
       // Loads my registration statuses (invited, accepted, pending), then the events from today on

        final ArrayList<eventBean> eventFullList =  new ArrayList<>();
        // The player adapter is emptied so no player rows from a previously opened game stay
        // attached.
        if (zActivity.zPlayerAdapter!= null)
        {
            zActivity.zPlayerAdapter.clear();
            zActivity.zPlayerAdapter.notifyDataSetChanged();
        }

        zActivity.myEventsAndStatus.clear();

        //Query Parse DB
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Registration");
        // Every registration the current user authored, for past and future events alike.
        query.whereEqualTo("author",ParseUser.getCurrentUser());

        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> scoreList, ParseException e) {
                if (e == null) {
                    // A timeout recorded before the result arrives ends the chain here, and the
                    // events query is never started.
                    if (finalizeTimeOut(pd)) return;

                    SharedPreferences sharedpreferences = activity.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                    // Defaults of -1 make every invitation and every acceptance count as newer
                    // when no value is stored yet.
                    long lastAcceptedSaved = sharedpreferences.getLong("lastAcceptedGame",-1);
                    long lastInvitedSaved  = sharedpreferences.getLong("lastInvitedToGame",-1);

                    for (ParseObject aRegistrationObject : scoreList) {

                        boolean accepted = aRegistrationObject.getBoolean("accepted");
                        boolean invited =  aRegistrationObject.getBoolean("invited");
                        ParseObject eventID = aRegistrationObject.getParseObject("Event_ID");

                        // Status precedence: invited wins, then accepted, else pending; for
                        // example invited=true with accepted=true gives "invited".
                        String myStatus = accepted ? "accepted" :  "pending";
                        if(invited) {
                              myStatus = "invited";

                              // Check if new, have to have star
                              long dateOfLastInvite = aRegistrationObject.getCreatedAt().getTime();
                              if (dateOfLastInvite>lastInvitedSaved)
                              {
                                  lastInvitedSaved = dateOfLastInvite;
                                  SharedPreferences.Editor editor = sharedpreferences.edit();
                                  editor.putLong("saveInvitedNew",lastInvitedSaved);
                                  editor.commit();
                                  activity.showStarOnInvite = true;
                              }
                        }
                        else if (accepted)
                        {
                            // Acceptances are compared by the row's update time, since acceptance
                            // changes an existing row; a newer one is written under
                            // "saveAcceptedNew" and raises showStarOnAccepted.
                            long dateOfLastAccept = aRegistrationObject.getUpdatedAt().getTime();
                            if (dateOfLastAccept>lastAcceptedSaved)
                            {
                                lastAcceptedSaved =dateOfLastAccept;
                                SharedPreferences.Editor editor = sharedpreferences.edit();
                                editor.putLong("saveAcceptedNew",lastAcceptedSaved);
                                editor.commit();
                                activity.showStarOnAccepted = true;
                            }
                        }




                        // One entry per event id; when several registrations point at one event,
                        // the last one's status stays in the map.
                        zActivity.myEventsAndStatus.put(eventID.getObjectId(),myStatus);
                    }
                    // Get the events from today on
                    getOnlyTheEventsNow(zActivity, zListView, pd);
                }
                else
                {
                    Log.e("ParseCloudPush error:",e.toString());
                    Toast.makeText(activity, "שגיאה בפנייה לשרת", Toast.LENGTH_SHORT).show();
                    finalizeTimeOut(pd);
                    if (pd!=null)
                        pd.dismiss();
                }
            }
        });

    }



    /**
     * Creates a pending registration, with all three flags false, for the current user; returns
     * true at once, before the save completes, so the result says nothing about success.
     */
    public boolean RegisterToEvent(final eventBean theEvent )
    {
        // Add a new entry in Registration DB for this event + user
        ParseObject  Registration = new ParseObject("Registration");
        Registration.put("Event_ID",theEvent.eventObject);
        Registration.put("author",ParseUser.getCurrentUser());
        // accepted, hide and invited all false is the shape InviteToEvent later recognises as a
        // request to join and turns into an accepted registration.
        Registration.put("accepted",false);
        Registration.put("hide",false);
        Registration.put("invited",false);

        // The screen, the local status and the host push all wait for the save callback, so a
        // failed save changes none of them.
        Registration.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e)
            {
                if(e==null){

                    // update the local status and the screen
                    activity.findViewById(R.id.register_unregisterBtn).setBackgroundResource(
                            R.drawable.cancel_reg);
                    Toast.makeText(activity,"בקשתך למשחק נקלטה",Toast.LENGTH_SHORT).show();
                    // The local status becomes "pending" so list loads show the event under the
                    // pending section before the next server refresh.
                    activity.myEventsAndStatus.put(theEvent.eventObject.getObjectId(),"pending"); // local machine
                    ((TextView)activity.findViewById(R.id.eventStatusG)).setTextColor(Color.RED);
                    ((TextView)activity.findViewById(R.id.eventStatusG)).setText("סטטוס: ממתין לאישור המארח");
                    activity.findViewById(R.id.eventStatusG).setVisibility(View.VISIBLE);

                    //Send push to creator that he has registration need to be confirmed
                    sendPushForGameRegisterOrAccepted(theEvent.eventObject.getObjectId(), false);

                }
                else {
                    Toast.makeText(activity,"תקלה בפנייה לשרת",Toast.LENGTH_SHORT).show();
                    Log.e(getClass().getSimpleName(), "User update error: " + e);
                    Log.e("Saved successfully", "User update error: " + e);
                }
            }
        });
        return true;
    }



    /**
     * Invites every friend in allOfMyFriends who belongs to groupName, looking up each friend's
     * ParseUser with a blocking find() and then calling InviteToEvent silently. Unless silent, the
     * confirmation dialog appears right after the loop has started the invitations, not after they
     * finish.
     */
    public void InviteAGroupToEvent(eventBean theEvent, String groupName, boolean silent) {

        // Cleared at the start, so the group invitation flag is off whichever way the method ends.
        activity.inviteAGroupInvitation = false;
            for (String key :activity.allOfMyFriends.keySet()) {
                friendsBean zfb = activity.allOfMyFriends.get(key);
                // Group membership is decided by myGroupsFacade using the friend's player id;
                // friends outside the group are skipped.
                if (activity.myGroupsFacade.checkIfPlayerExistInGroup(groupName, zfb.player_id))
                {
                    Log.e("InviteAllFriendsToEvent", zfb.playerNickname);
                    Log.e("InviteAllFriendsToEvent", zfb.player_id);
                    // Must get the ParseUser Object to create record in registration DB
                    ParseQuery<ParseUser> queryAllUsers = ParseUser.getQuery();
                    queryAllUsers.setLimit(1000);
                    try {
                        queryAllUsers.whereEqualTo("objectId", zfb.player_id);
                        List<ParseUser> usersList = queryAllUsers.find();

                        // objectId is unique, so at most one user comes back; when none does or
                        // the query throws, theFriendsUserObject keeps whatever it already held
                        // from getAllOfMyFriends.
                        if (usersList.size()>0) // 1 ONLY BUT...
                            zfb.theFriendsUserObject = usersList.get(0);
                    } catch (Exception e4) {
                        Toast.makeText(activity, "תקלה בפנייה לשרת", Toast.LENGTH_SHORT).show();
                        Log.e(getClass().getSimpleName(), "User update error: " + e4);
                        Log.e("Saved successfully", "User update error: " + e4);
                    }

                   // Each friend gets a silent InviteToEvent, so no per-friend dialog appears;
                   // only the summary dialog below is shown.
                   InviteToEvent(theEvent, zfb.theFriendsUserObject, true);  // true: silent
                }
            }

        // The dialog command clears all invitation flags before going back, so the invite screen
        // is not reopened by stale flags.
        if (!silent) {
            activity.ShowDialog("הזמנות למשחק נשלחו לכל חברי קבוצת " + groupName,R.drawable.invite3, new MainActivity.Command() {
                @Override
                public void execute() {

                    activity.IAmInvitingNow_OK = false;
                    activity.IAmInvitingNow_OK_first_onback = false;
                    activity.singleFriendsInvitation = false;
                    activity.inviteAGroupInvitation = false;
                    activity.onBackPressed();
                }
            });
        }

    }

    /**
     * Same flow as the group invitation but for every friend in allOfMyFriends and with the
     * summary dialog shown unconditionally; allOfMyFriends must already be loaded by
     * getAllOfMyFriends.
     */
    public void InviteAllFriendsToEvent(eventBean theEvent) {
        for (String key :activity.allOfMyFriends.keySet())
        {
            friendsBean zfb = activity.allOfMyFriends.get(key);
            Log.e("InviteAllFriendsToEvent", zfb.playerNickname);
            Log.e("InviteAllFriendsToEvent", zfb.player_id);
            // Must get the ParseUser Object to create record in registration DB
            ParseQuery<ParseUser> queryAllUsers = ParseUser.getQuery();
            queryAllUsers.setLimit(1000);

            try {
                queryAllUsers.whereEqualTo("objectId",zfb.player_id);
                List<ParseUser> usersList  = queryAllUsers.find();

                if (usersList.size()>0) // 1 ONLY BUT...
                    zfb.theFriendsUserObject = usersList.get(0);

                } catch (Exception e4) {
                Toast.makeText(activity, "תקלה בפנייה לשרת", Toast.LENGTH_SHORT).show();
                Log.e(getClass().getSimpleName(), "User update error: " + e4);
                Log.e("Saved successfully", "User update error: " + e4);
            }


            // Silent invitation: outcomes per friend are reported only through InviteToEvent's own
            // toasts on failure.
            InviteToEvent(theEvent,zfb.theFriendsUserObject,true);  // true: silent
        }

        // Shown as soon as the loop ends, while the individual InviteToEvent queries may still be
        // running.
        activity.ShowDialog("הזמנות למשחק נשלחו לכל החברים",R.drawable.invite3, new MainActivity.Command() {
            @Override
            public void execute() {

                activity.IAmInvitingNow_OK = false;
                activity.IAmInvitingNow_OK_first_onback = false;
                activity.singleFriendsInvitation = false;
                activity.inviteAGroupInvitation = false;
                activity.onBackPressed();
            }
        });

    }







    /**
     * Invites one user to an event through a Registration row, with three outcomes: an existing
     * pending request is accepted, an existing acceptance or invitation is reported (unless
     * silent), and otherwise a new invited row is created and a push sent. silent suppresses the
     * dialogs, not the toasts on server errors.
     */
    public void InviteToEvent(final eventBean theEvent, final ParseUser invitinee, final boolean silent) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Registration");
        query.whereEqualTo("Event_ID", theEvent.eventObject);
        query.whereEqualTo("author", invitinee);

        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> resultList, ParseException e) {
                if (e == null) {

                    // A registration already exists for this user and event, so no new row is
                    // created in this branch.
                    if (resultList.size() > 0) {
                        boolean accepted = false;
                        boolean invited = false;
                        Log.e("InviteToEvent" , "resultList size = "+String.valueOf(resultList.size()));
                        // Flags are taken from the last row in the list; with the usual single row
                        // per user and event they are that row's own flags.
                        for (ParseObject aRegistrationObject : resultList) {
                            accepted = aRegistrationObject.getBoolean("accepted");
                            invited = aRegistrationObject.getBoolean("invited");
                        }
                        // A registration with neither flag set is turned into an accepted one.
                        if ((invited == false) && (accepted == false)) {
                            // A user who had asked to join is admitted instead of invited: the row
                            // becomes accepted with no dialog and no push.
                            for (ParseObject aRegistrationObject : resultList) {
                                aRegistrationObject.put("accepted", true);
                                aRegistrationObject.put("invited", false);
                                aRegistrationObject.put("hide", false);
                                aRegistrationObject.saveInBackground();
                            }
                            activity.removeSpinningWheel();
                        } else {
                            // Already accepted or already invited: only a dialog naming
                            // invitineeName, and only when not silent.
                            if (!silent)
                                activity.ShowDialog( accepted ? activity.invitineeName + " כבר משתתף במשחק זה": "הזמנה למשחק זה כבר נשלחה בעבר ל-"+activity.invitineeName,
                                        R.drawable.button_cancel1, new MainActivity.Command() {
                                            public void execute() {
                                                activity.onBackPressed();
                                            }
                                        });
                        }

                    } else {
                        // no registration yet: create an invitation
                        Log.e("InviteToEvent" , "invitinee not registered to event at all. make new registration");
                        // No registration yet, so a new one is created with invited=true; the
                        // invitee later accepts it through acceptMyselfToGameOnScreenEnvelope.
                        ParseObject registrationObject = new ParseObject("Registration");
                        registrationObject.put("Event_ID", theEvent.eventObject);
                        registrationObject.put("author", invitinee);
                        registrationObject.put("accepted", false);
                        registrationObject.put("hide", false);
                        registrationObject.put("invited", true);
                        registrationObject.saveInBackground(new SaveCallback() {
                            public void done(ParseException e) {
                                if (e == null) {
                                    Log.e("InviteToEvent", "Saved successfully");
                                    if (!silent)
                                        activity.ShowDialog("ההזמנה למשחק נשלחה בהצלחה ל-"+activity.invitineeName, R.drawable.invite3, new MainActivity.Command() {
                                            public void execute() {
                                                activity.onBackPressed();

                                            }
                                        });

                                    // The event time is read in GMT, as elsewhere: the calendar is
                                    // switched to GMT after loading the date, and DAY_OF_WEEK 1
                                    // (Sunday) reads days_of_week_hebrew[0] while MONTH 0 reads
                                    // month_hebrew[0].
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(theEvent.whenPoker);
                                    cal.setTimeZone(TimeZone.getTimeZone("GMT"));
                                    int wdayCR = cal.get(Calendar.DAY_OF_MONTH);
                                    int wmonthCR = (cal.get(Calendar.MONTH) + 1);
                                    int day_of_week = cal.get(Calendar.DAY_OF_WEEK);
                                    SimpleDateFormat destFormat = new SimpleDateFormat("HH:mm");
                                    destFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                                    String dateResult = destFormat.format(theEvent.whenPoker);

                                    // Push parameters used by every cloud call in this class: id
                                    // is the recipient's user id, message the text, and moredata
                                    // the event id the push refers to.
                                    Map<String, String> parameters = new HashMap<String, String>();
                                    parameters.put("id", invitinee.getObjectId());
                                    String YouEditTextValueSTR = (theEvent.is_tournament? "הוזמנת להשתתף בטורניר ": "הוזמנת להשתתף במשחק ")+ theEvent.name.trim()+" שיתקיים ביום "+
                                            activity.days_of_week_hebrew[day_of_week - 1]+" ה" +wdayCR+ " ב"+activity.month_hebrew[wmonthCR - 1] + " בשעה " +dateResult+". " +
                                            "יש לאשר השתתפות בדף המשחק";
                                    parameters.put("message", YouEditTextValueSTR);
                                    parameters.put("moredata", theEvent.eventObject.getObjectId());
                                    // The push is sent only after the new registration is saved,
                                    // and a push failure only shows a toast; the registration
                                    // stays.
                                    ParseCloud.callFunctionInBackground("test", parameters, new FunctionCallback<Map<String, Object>>() {
                                        public void done(final Map<String, Object> mapObject, ParseException e) {
                                            if (e != null) {
                                                Log.e("ParseCloudPush error:", e.toString());
                                                Toast.makeText(activity, "שגיאה בפנייה לשרת", Toast.LENGTH_SHORT).show();
                                            }

                                        }
                                    });


                                } else {
                                    Toast.makeText(activity, "תקלה בפנייה לשרת", Toast.LENGTH_SHORT).show();
                                    Log.e(this.getClass().getSimpleName(), "User update error: " + e);
                                    Log.e("Saved successfully", "User update error: " + e);
                                }
                            }
                        });
                    }

                } else {
                    Toast.makeText(activity, "תקלה בפנייה לשרת", Toast.LENGTH_SHORT).show();
                    Log.e(this.getClass().getSimpleName(), "User update error: " + e);
                }
            }
        });
    }

    /**
     * Pushes a note to the author of currentEventOnGameScreen, not of the event named by eventID;
     * eventID is used only as the push payload and in the guard key, so the game screen must show
     * that same event.
     */
    public void sendPushForGameRegisterOrAccepted(final String eventID, boolean invitation) {
        // Registration pushes go out once per event per device: the "push"+eventID flag is set
        // before sending and is not cleared anywhere in this class, so registering again after
        // unregistering sends nothing. Acceptance pushes skip this guard.
        if (!invitation) {
            SharedPreferences sharedpreferences = activity.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            Boolean oneTimeReg = sharedpreferences.getBoolean("push" + eventID, false);
            if (oneTimeReg)
                return;
            SharedPreferences.Editor edit = sharedpreferences.edit();
            edit.putBoolean("push" + eventID, true);
            edit.commit();
        }


        try {
            Map<String, String> parameters = new HashMap<String, String>();
            // A missing game-screen event or author throws here and lands in the catch below,
            // which only shows a toast.
            parameters.put("id", activity.currentEventOnGameScreen.author.getObjectId());
            String YouEditTextValueSTR ;
            // invitation picks the text: true tells the host an invitation was accepted, false
            // that a new request waits for approval.
            if (invitation) {
                YouEditTextValueSTR = "השחקן " + activity.currentUserNickname + " אישר את הזמנתך למשחק " + activity.currentEventOnGameScreen.name + " אשר הנך מארח";
            }
            else
                YouEditTextValueSTR = "השחקן " + activity.currentUserNickname + " נרשם למשחק " + activity.currentEventOnGameScreen.name + " אשר הנך מארח. הכנס לדף המשחק בכדי לאשר השתתפות";
            parameters.put("message", YouEditTextValueSTR);
            parameters.put("moredata", eventID);
            ParseCloud.callFunctionInBackground("test", parameters, new FunctionCallback<Map<String, Object>>() {
                public void done(final Map<String, Object> mapObject, ParseException e) {
                    if (e != null) {
                        Log.e("ParseCloudPush error:", e.toString());
                        Toast.makeText(activity, "שגיאה בפנייה לשרת", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        } catch (Exception e1) {
            Toast.makeText(activity, "תקלה בפנייה לשרת", Toast.LENGTH_SHORT).show();
            Log.e(this.getClass().getSimpleName(), "User update error: " + e1);
            Log.e("Saved successfully", "User update error: " + e1);
        }

    }

    /**
     * The caller accepts an invitation to the game on screen: each registration of the caller for
     * that event is set to accepted with a blocking save, then the game screen switches to
     * participant mode, the local status is updated and the host is notified.
     */
    public void acceptMyselfToGameOnScreenEnvelope() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Registration");
        query.whereEqualTo("author", ParseUser.getCurrentUser());
        query.whereEqualTo("Event_ID", activity.currentEventOnGameScreen.eventObject);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> resultList, ParseException e) {
                if (e == null) {
                    // An empty result means no registration exists for the caller and event, which
                    // is reported as a missing game.
                    if (resultList.size() > 0) {
                        for (ParseObject aRegistrationObject : resultList) {
                                Log.e("UpdateRegistrationAccep", "Found !!!");
                                aRegistrationObject.put("accepted", true);
                                aRegistrationObject.put("invited", false);
                                aRegistrationObject.put("hide", false);
                                try {
                                    // save() is blocking and runs inside the query callback; the
                                    // screen, the status and the push follow only if it succeeds.
                                    aRegistrationObject.save();
                                } catch (ParseException e2) {
                                    Log.e("ERORRRRRR", e2.toString());
                                    Toast.makeText(activity, "שגיאה בפנייה לשרת", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Widths are given in dp and converted with the display density;
                                // at density 2.0, 50 becomes 100 px and 43 becomes 86 px, and the
                                // int cast truncates, so 43 × 1.5 = 64.5 gives 64.
                                final float scale = activity.getResources().getDisplayMetrics().density;
                                activity.findViewById(R.id.register_unregisterBtn).getLayoutParams().width = (int) (50 * scale);
                                activity.findViewById(R.id.register_unregisterBtn).setBackgroundResource(R.drawable.cancel_part);
                                activity.findViewById(R.id.register_unregisterBtn).setVisibility(View.VISIBLE);
                                activity.findViewById(R.id.invite_top).setVisibility(View.GONE);
                                activity.findViewById(R.id.emailAllBtnG).setBackgroundResource(R.drawable.msgtohost);
                                activity.findViewById(R.id.emailAllBtnG).getLayoutParams().width = (int) (43 * scale);
                                activity.findViewById(R.id.emailAllBtnG).setVisibility(View.VISIBLE);
                                // The Waze button is shown only when both coordinates are non-null
                                // and non-empty, matching how SaveNewEvent stores them as a pair.
                                if (activity.currentEventOnGameScreen.addressLatitude != null && !activity.currentEventOnGameScreen.addressLatitude.equalsIgnoreCase("")
                                        && activity.currentEventOnGameScreen.addressLongtitude != null && !activity.currentEventOnGameScreen.addressLongtitude.equalsIgnoreCase("")) {
                                    activity.findViewById(R.id.gameScreenWazeBtn).setVisibility(View.VISIBLE);
                                } else
                                    activity.findViewById(R.id.gameScreenWazeBtn).setVisibility(View.GONE);
                                ((TextView) activity.findViewById(R.id.eventStatusG)).setText("השתתפותך במשחק אושרה");
                                Toast.makeText(activity, "השתתפותך במשחק אושרה", Toast.LENGTH_SHORT).show();
                                // The local status becomes "accepted" so list loads show the game
                                // in the accepted section before the next server refresh.
                                activity.myEventsAndStatus.put(activity.currentEventOnGameScreen.objectID, "accepted");
                                // invitation=true picks the acceptance text and skips the
                                // once-per-event guard, so every acceptance reaches the host.
                                sendPushForGameRegisterOrAccepted(activity.currentEventOnGameScreen.eventObject.getObjectId(),true);

                        }
                    } else {
                        // No toast or status change beyond this message; the screen keeps its
                        // previous buttons.
                        Toast.makeText(activity, "משחק לא נמצא", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.e("AAAAAAAAAAAAA" + getClass().getSimpleName(), "Error: " + e.getMessage());
                    Toast.makeText(activity, "שגיאה בפנייה לשרת", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Host action on one player's registration: toggles accepted on the server, clears invited and
     * hide, updates the row's buttons, pushes the player and refreshes the game screen. The new
     * value is computed from registerBean.accepted, so the bean must match the server state for
     * the toggle to go the intended way.
     */
    public void UpdateRegistrationAccept(final RegistrationBean registerBean, final Button acceptBtn
            , final Button messageBtn, final Button hideBtn) {

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Registration");
        Log.e("UpdateRegistrationAccep", registerBean.author.getObjectId());
        query.whereEqualTo("author", registerBean.author);
        query.whereEqualTo("Event_ID",registerBean.eventID);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> resultList, ParseException e) {
                if (e == null) {
                    // No registration means the player withdrew meanwhile; the host is told and
                    // the game screen is refreshed through its refresh button.
                    if (resultList.size() == 0) {
                        // the registration no longer exists: the player withdrew
                        activity.removeSpinningWheel();
                        activity.show_dialog_as_error("השחקן הסיר את השתתפותו במשחק");
                        activity.findViewById(R.id.refreshGameG).callOnClick();

                    } else {
                        for (ParseObject aRegistrationObject : resultList) {
                                Log.e("UpdateRegistrationAccep", "Found !!!");
                                // The server value is the inverse of the bean's, e.g. a bean
                                // showing accepted=false saves true.
                                aRegistrationObject.put("accepted", !registerBean.accepted);
                                aRegistrationObject.put("invited", false);
                                aRegistrationObject.put("hide", false);
                                try {
                                    aRegistrationObject.save();
                                    // The bean is flipped only after the blocking save succeeds,
                                    // so a failed save leaves bean and buttons unchanged.
                                    registerBean.accepted = !registerBean.accepted;
                                    if (registerBean.accepted) {
                                        acceptBtn.setBackgroundResource(R.drawable.green_v);
                                        messageBtn.setVisibility(View.VISIBLE);
                                        hideBtn.setVisibility(View.GONE);
                                    } else {
                                        acceptBtn.setBackgroundResource(R.drawable.sand_watch2);
                                        messageBtn.setVisibility(View.GONE);
                                        hideBtn.setVisibility(View.VISIBLE);
                                    }
                                    acceptBtn.setEnabled(true);
                                    Map<String, String> parameters = new HashMap<String, String>();
                                    parameters.put("id", registerBean.userIDObject);
                                    // An acceptance push carries the event id as moredata; a
                                    // withdrawal push carries no moredata.
                                    if (registerBean.accepted) {
                                        String YouEditTextValueSTR = "אושרה הישתתפותך במשחק: " +
                                                activity.currentEventOnGameScreen.name + (registerBean.accepted ? ". היכנס לדף המשחק להתעדכן בפרטים נוספים" : "");
                                        parameters.put("message", YouEditTextValueSTR);
                                        parameters.put("moredata", activity.currentEventOnGameScreen.objectID);
                                    } else {
                                        String YouEditTextValueSTR = "בוטלה הישתתפותך במשחק: " +
                                                activity.currentEventOnGameScreen.name;
                                        parameters.put("message", YouEditTextValueSTR);
                                    }

                                    ParseCloud.callFunctionInBackground("test", parameters, new FunctionCallback<Map<String, Object>>() {
                                        public void done(final Map<String, Object> mapObject, ParseException e) {
                                            if (e != null) {
                                                Log.e("ParseCloudPush error:", e.toString());
                                                Toast.makeText(activity, "שגיאה בפנייה לשרת", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                    // Clicking the refresh button reloads the whole game screen so
                                    // the player moves between the accepted and pending lists.
                                    activity.findViewById(R.id.refreshGameG).callOnClick();
                                } catch (ParseException e3) {
                                    // A failed save removes the spinner and keeps the previous
                                    // state, with no push and no refresh.
                                    Log.e("ERORRRRRR", e3.toString());
                                    activity.removeSpinningWheel();
                                }
                        }
                    }
                } else {
                    Log.e("AAAAAAAAAAAAA" + getClass().getSimpleName(), "Error: " + e.getMessage());
                    activity.removeSpinningWheel();
                }
            }
        });
    }

    /**
     * Toggles one registration's hide flag; hiding with alwaysHide also blacklists the player
     * locally, so getAllPlayersRegisterToEvent hides that player's future pending requests, and
     * unhiding removes the blacklist entry whether or not one was set.
     */
    public void UpdateRegistrationHide(RegistrationBean registerBean, final Button acceptBtn, final Button messageBtn, final Button hideBtn, final Boolean alwaysHide) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Registration");
        Log.e("BBBBB 111223", registerBean.author.getObjectId());
        query.whereEqualTo("author", registerBean.author);
        query.whereEqualTo("Event_ID", registerBean.eventID);

        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(final List<ParseObject> resultList, ParseException e) {
                if (e == null) {
                    // No registration means the player withdrew; the host is told and the game
                    // screen is refreshed.
                    if (resultList.size() == 0) {
                        activity.show_dialog_as_error("השחקן הסיר את השתתפותו במשחק");
                        activity.removeSpinningWheel();
                        activity.findViewById(R.id.refreshGameG).callOnClick();
                    } else
                        for (ParseObject aRegistrationObject: resultList) {
                            Log.e("BBBBB 111", "Found !!!");
                            // The server value is the inverse of the bean's hide flag, so the bean
                            // must reflect the current server state.
                            aRegistrationObject.put("hide", !registerBean.hide);
                            SharedPreferences sharedpreferences = activity.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                            try {
                                aRegistrationObject.save();

                                // The bean is flipped only after the blocking save succeeds; a
                                // failure goes to the catch and leaves the bean and buttons as
                                // they were.
                                registerBean.hide = !registerBean.hide;
                                if (registerBean.hide) {
                                    acceptBtn.setBackgroundResource(R.drawable.sand_watch2);
                                    acceptBtn.setVisibility(View.GONE);
                                    messageBtn.setVisibility(View.GONE);
                                    hideBtn.setBackgroundResource(R.drawable.moon1);
                                    Toast.makeText(activity.getApplicationContext(),
                                            " השחקן " + registerBean.userNickname + " יועבר לרשימת המוסתרים ", Toast.LENGTH_SHORT).show();
                                    // alwaysHide persists "blacklist"+authorId = true, the flag
                                    // getAllPlayersRegisterToEvent checks when the host opens a
                                    // game.
                                    if (alwaysHide) {
                                        SharedPreferences.Editor editor = sharedpreferences.edit();
                                        editor.putBoolean("blacklist" + registerBean.author.getObjectId(), true);
                                        editor.commit();
                                    }
                                } else {
                                    acceptBtn.setBackgroundResource(R.drawable.sand_watch2);
                                    messageBtn.setVisibility(View.GONE);
                                    acceptBtn.setVisibility(View.VISIBLE);
                                    hideBtn.setBackgroundResource(R.drawable.queue1);
                                    Toast.makeText(activity.getApplicationContext(),
                                            " השחקן " + registerBean.userNickname + " יוחזר לרשימת הממתינים ", Toast.LENGTH_SHORT).show();
                                    // Returning a player to the pending list removes the blacklist
                                    // entry, so that player's later requests are no longer hidden
                                    // automatically.
                                    SharedPreferences.Editor editor = sharedpreferences.edit();
                                    editor.remove("blacklist" + registerBean.author.getObjectId());
                                    editor.commit();
                                }
                                hideBtn.setEnabled(true);
                                // The game screen is reloaded so the player moves between the
                                // pending and hidden lists.
                                activity.findViewById(R.id.refreshGameG).callOnClick();
                            } catch (ParseException e3) {
                                Log.e("ERORRRRRR", e3.toString());
                                activity.removeSpinningWheel();
                            }
                        }
                } else {
                    activity.removeSpinningWheel();
                    Log.e("AAAAAAAAAAAAA" + getClass().getSimpleName(), "Error: " + e.getMessage());
                }
            }
        }
        );
    }

    /**
     * Push to one registered player through the "test" cloud function with whomStr as moredata; a
     * toast reports success or failure when the call completes.
     */
    public void sendMessageToPlayer(RegistrationBean registerBean, String YouEditTextValueSTR, String whomStr) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("id", registerBean.userIDObject);
            params.put("message", YouEditTextValueSTR);
            params.put("moredata", whomStr);
            ParseCloud.callFunctionInBackground("test", params, new FunctionCallback<Map<String,Object>>() {

                @Override
                public void done(Map<String, Object> mapObject, ParseException e) {
                    if(e == null) {
                        Toast.makeText(activity, "ההודעה נשלחה",
                                Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Log.e("ParseCloudPush error:", e.toString());
                        Toast.makeText(activity, "שגיאה בפנייה לשרת",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e2) {
            Log.e("ERORRRRRR", e2.toString());

        }
    }

    /**
     * Push with no moredata; success is only logged, and failure shows a toast both when the call
     * fails and when setting it up throws.
     */
    public void sendMessageToPlayerNoToast(String toPlayerID, final String message) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("id", toPlayerID);
            params.put("message", message);
            ParseCloud.callFunctionInBackground("test", params, new FunctionCallback<Map<String,Object>>() {

                @Override
                public void done(Map<String, Object> mapObject, ParseException e) {
                    if(e == null) {
                        Log.e( "sendMessageToPlayerNoTo", "successfull sent: " + message);
                    }
                    else{
                        Log.e("ParseCloudPush error:", e.toString());
                        Toast.makeText(activity, "שגיאה בפנייה לשרת",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e2) {
            Log.e("ERORRRRRR", e2.toString());
            Toast.makeText(activity, "שגיאה בפנייה לשרת",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Push by raw user id; moredata is added only when whomStr is non-empty, so passing "" sends a
     * plain message as RemoveEventAndRegisteredPlayers does.
     */
    public void sendMessageToPlayerOnlyID(String theID,final String YouEditTextValueSTR, String whomStr) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("id", theID);
            params.put("message", YouEditTextValueSTR);
            if(!whomStr.equalsIgnoreCase(""))params.put("moredata", whomStr);
            ParseCloud.callFunctionInBackground("test", params, new FunctionCallback<Map<String,Object>>() {

                @Override
                public void done(Map<String, Object> mapObject, ParseException e) {
                    if(e != null) {
                        Log.e("ParseCloudPush error:", e.toString());
                        Toast.makeText(activity, "שגיאה בפנייה לשרת",
                                Toast.LENGTH_SHORT).show();
                    }

                }
            });
        } catch (Exception e2) {
            Log.e("ERORRRRRR", e2.toString());

        }
    }


    /**
     * Deletes every registration the current user has for the event; the deletes run in the
     * background and are not awaited, while the screen and myEventsAndStatus are updated as if
     * they succeed. Returns true at once, before the query finishes.
     */
    public boolean UnRegisterToEvent(final eventBean theEvent) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Registration");
        query.whereEqualTo("author", ParseUser.getCurrentUser());
        query.whereEqualTo("Event_ID", theEvent.eventObject);

        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(final List<ParseObject> resultList, ParseException e) {
                if (e == null) {

                    if (resultList.size() > 0)
                        for (ParseObject aRegistrationObject: resultList) {
                            Log.e("BBBBB 111", "Registered!");
                            // deleteInBackground is started without a callback, so a failed delete
                            // is not reported and the registration can reappear on the next load.
                            aRegistrationObject.deleteInBackground();
                            activity.findViewById(R.id.register_unregisterBtn).setBackgroundResource(R.drawable.register_to_game);
                            Toast.makeText(activity, "רישומך למשחק בוטל",
                                    Toast.LENGTH_SHORT).show();
                            // Removing the local status puts the event back in the open section on
                            // the next home list build.
                            activity.myEventsAndStatus.remove(theEvent.eventObject.getObjectId());
                            activity.findViewById(R.id.emailAllBtnG).setVisibility(View.GONE);
                            activity.findViewById(R.id.eventStatusG).setVisibility(View.GONE);
                        }
                    else
                        Toast.makeText(activity, "משחק לא נמצא",
                                Toast.LENGTH_SHORT).show();
                    Log.e("AAAAAAAAAAAAA", "Registered!");

                } else {
                    Log.e("AAAAAAAAAAAAA" + getClass().getSimpleName(), "Error: " + e.getMessage());
                }
            }
        }
        );
        return true;

    }



    /**
     * Cancels an event in order: deletes its registrations, then finds and deletes the Events row,
     * then pushes a cancellation to accepted players. Each step starts when the previous query
     * returns, not when its background deletes finish; the method returns true at once.
     */
    public boolean RemoveEventAndRegisteredPlayers(final eventBean theEvent, final String cancelReason) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Registration");
        query.whereEqualTo("Event_ID", theEvent.eventObject);

        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(final List<ParseObject> resultList, ParseException e) {
                if (e == null) {
                        // Each registration delete is started in the background and not awaited;
                        // the event lookup starts right after the loop.
                        for (ParseObject aRegistrationObject: resultList) {
                            aRegistrationObject.deleteInBackground();
                            Log.e("Removed player", "event = " + theEvent.objectID+" player = " +aRegistrationObject.getObjectId());
                        }
                    Log.e("RemoveEventAndRegistere","Removed registered players!");

                    // Remove the event
                    ParseQuery<ParseObject> query = ParseQuery.getQuery("Events");
                    // The event is found by id so the row is deleted even when
                    // theEvent.eventObject is a stale copy.
                    query.whereEqualTo("objectId", theEvent.objectID);

                    query.findInBackground(new FindCallback<ParseObject>() {
                        public void done(final List<ParseObject> resultList, ParseException e) {
                            if (e == null) {
                                for (ParseObject eventObject: resultList) {
                                    eventObject.deleteInBackground();
                                }
                                Log.e("RemoveEventAndRegistere","Event Deleted!");
                                // Notify all accepted players
                                int countAccepted = 0;

                                // Recipients come from activity.listPlayerBeanFull, the list
                                // getAllUserIDsFromList built for the game screen, so it must
                                // belong to this event; only players marked accepted are notified.
                                List<String> playerID_to_send = new ArrayList<>();
                                for(int i=0; i<activity.listPlayerBeanFull.size();i++)
                                {
                                    if(activity.listPlayerBeanFull.get(i).accepted) {
                                        countAccepted++;
                                        playerID_to_send.add(activity.listPlayerBeanFull.get(i).userIDObject);
                                    }
                                }

                                // With no accepted players no push is sent and the dialog only
                                // says the game was cancelled.
                                if(countAccepted == 0){
                                    Log.e("RemoveEventAndRegistere","no players registered, no push to send");
                                    activity.ShowDialog("המשחק בוטל", R.drawable.button_cancel1, new MainActivity.Command() {
                                        public void execute() {
                                            activity.onBackPressed();
                                        }
                                    });

                                }
                                else{
                                    // The cancellation text uses the tournament or game wording,
                                    // the game screen's event name and the host's reason, and is
                                    // sent to each accepted player with no moredata.
                                    String pushMessage = ((theEvent.is_tournament)? "בוטל הטורניר: ":"בוטל המשחק: ")+activity.currentEventOnGameScreen.name+". סיבת ביטול: "+cancelReason;
                                    for(int i=0; i<playerID_to_send.size();i++){
                                        sendMessageToPlayerOnlyID(playerID_to_send.get(i),pushMessage,"");
                                    }
                                    activity.ShowDialog("המשחק בוטל. הודעת ביטול תישלח לכל השחקנים המשתתפים", R.drawable.button_cancel1, new MainActivity.Command() {
                                        public void execute() {
                                            activity.onBackPressed();
                                        }
                                    });
                                }


                            } else {
                                Toast.makeText(activity, "בעיה בגישה אל השרת",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    );

                } else {
                    Log.e("AAAAAAAAAAAAA" + getClass().getSimpleName(), "Error: " + e.getMessage());
                    Toast.makeText(activity, "בעיה בגישה אל השרת",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
        );
        // Returns before any query completes, so true does not report whether anything was
        // deleted.
        return true;

    }

    /**
     * Accepts a friend request from author_id: when no friendship exists in either direction,
     * creates one with the caller as player1, deletes proposals between the two in both
     * directions, pushes the requester and reloads proposals and friends. starInGameScreen, when
     * given, is shown at the end.
     */
    public void acceptFriendRequest(final String author_id, final String suggesterName, final ImageView starInGameScreen) {

        // Skip if a friendship between the two users already exists
        ParseQuery<ParseObject> queryWeAreFriendsIStart = ParseQuery.getQuery("Friendships");
        queryWeAreFriendsIStart.whereEqualTo("player1", ParseUser.getCurrentUser().getObjectId());
        queryWeAreFriendsIStart.whereEqualTo("player2", author_id);

        ParseQuery<ParseObject> queryWeAreFriendsYouStart = ParseQuery.getQuery("Friendships");
        queryWeAreFriendsYouStart.whereEqualTo("player1",author_id);
        queryWeAreFriendsYouStart.whereEqualTo("player2",ParseUser.getCurrentUser().getObjectId());

        List<ParseQuery<ParseObject>> queriesBothList = new ArrayList<>();
        queriesBothList.add(queryWeAreFriendsIStart);
        queriesBothList.add(queryWeAreFriendsYouStart);
        // The two queries are combined with OR, so one request finds a friendship stored in either
        // direction.
        ParseQuery<ParseObject> queriesBoth = ParseQuery.or(queriesBothList);
        queriesBoth.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> friendshipList, ParseException e) {
                if(e == null){
                    Log.e("QWeAreFriendsUIStart",String.valueOf(friendshipList.size()));
                    // An existing friendship ends the flow: nothing is created, deleted or pushed,
                    // and the star is left as it was.
                    if(friendshipList.size()>0){
                        Log.e("QWeAreFriendsIUStart","greater than zero");
                    }
                    else{
                        // Create the friendship
                        ParseObject friendshipCreation = new ParseObject("Friendships");
                        // Friendships store bare user id strings, not pointers; getAllOfMyFriends
                        // reads the other side from player1 or player2 by these ids.
                        friendshipCreation.put("player1", ParseUser.getCurrentUser().getObjectId());
                        friendshipCreation.put("player2", author_id);

                        friendshipCreation.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    Log.e("Saved successfully","friendshipCreation Saved successfully");

                                    // Once the friendship is saved, proposals in both directions
                                    // are removed, so neither user still sees a pending or
                                    // outgoing proposal for the other.
                                    ParseQuery<ParseObject> queryReceivedProposals = ParseQuery.getQuery("Proposals");
                                    queryReceivedProposals.whereEqualTo("Suggest_to",ParseUser.getCurrentUser().getObjectId());
                                    queryReceivedProposals.whereEqualTo("author_id", author_id);
                                    ParseQuery<ParseObject> queryReceivedProposalsOpposite = ParseQuery.getQuery("Proposals");
                                    queryReceivedProposalsOpposite.whereEqualTo("author_id", ParseUser.getCurrentUser().getObjectId());
                                    queryReceivedProposalsOpposite.whereEqualTo("Suggest_to",author_id);

                                    List<ParseQuery<ParseObject>> queriesBothList = new ArrayList<>();
                                    queriesBothList.add(queryReceivedProposals);
                                    queriesBothList.add(queryReceivedProposalsOpposite);
                                    ParseQuery<ParseObject> queriesBoth = ParseQuery.or(queriesBothList);

                                    queriesBoth.findInBackground(new FindCallback<ParseObject>() {
                                        @Override
                                        public void done(List<ParseObject> proposalList, ParseException e) {
                                            if(e == null){
                                                Log.e("queryReceivedProposals",String.valueOf(proposalList.size()));
                                                if(proposalList.size()>0){
                                                    Log.e("getAllOfMyProposals","greater than zero");
                                                    // Each proposal is deleted with a blocking delete();
                                                    // a failed delete shows a toast and the loop goes on
                                                    // with the next one.
                                                    for (ParseObject aProposal: proposalList) {
                                                        try {
                                                            aProposal.delete();
                                                        } catch (ParseException e11) {
                                                            Log.e("RemoveProposal","Error in removing "+e11.toString());
                                                            Toast.makeText(activity, "שגיאה בפנייה לשרת", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                }
                                                // Send a message to the player who sent to you the request !
                                                Map<String, String> params = new HashMap<>();
                                                // The requester is told by push even when some
                                                // proposal deletes failed.
                                                params.put("id", author_id);
                                                final String YouEditTextValueSTR= "אושרה חברותך עם "+activity.currentUserNickname+". היכנס לדף החברים בכדי לשלוח הודעות ולהזמין למשחקים";
                                                params.put("message", YouEditTextValueSTR);
                                                ParseCloud.callFunctionInBackground("test", params, new FunctionCallback<Map<String,Object>>() {

                                                    @Override
                                                    public void done(Map<String, Object> mapObject, ParseException e) {
                                                        if(e != null) {
                                                            Log.e("ParseCloudPush error:", e.toString());
                                                            Toast.makeText(activity, "שגיאה בפנייה לשרת",
                                                                    Toast.LENGTH_SHORT).show();
                                                        }

                                                    }
                                                });

                                                // Reloads proposals and friends, which in turn
                                                // refreshes the friends list and groups.
                                                getAllOfMyProposalsAndFriends();
                                                if(starInGameScreen!=null)
                                                starInGameScreen.setVisibility(View.VISIBLE);
                                            }
                                            else{
                                                Log.e("queryAlreadySent","Error in saving "+e.toString());
                                                Toast.makeText(activity, "שגיאה בפנייה לשרת", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });

                                } else {
                                    Log.e("queryAlreadySent","Error in saving "+e.toString());
                                    Toast.makeText(activity, "שגיאה בפנייה לשרת", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });




                    }
                }
                else{
                    Log.e("queryReceivedProposals","Error in getting "+e.toString());
                    Toast.makeText(activity, "שגיאה בפנייה לשרת", Toast.LENGTH_SHORT).show();

                }
            }
        });


    }

    /**
     * Rebuilds allOfMyFriends in three chained queries: friendships where the caller is player1,
     * those where the caller is player2, then up to 1000 users to fill each friend's nickname,
     * age, avatar and ParseUser. The map is keyed by friend id, so a friendship stored in both
     * directions appears once.
     */
    public void getAllOfMyFriends() {
        // Cleared synchronously, so until the callbacks finish the map is empty or partly filled
        // for any other caller.
        this.activity.allOfMyFriends.clear();
        this.activity.findViewById(R.id.hideFriendsblG).setVisibility(View.GONE);
        ParseQuery<ParseObject> queryWeAreFriendsIStart = ParseQuery.getQuery("Friendships");
        queryWeAreFriendsIStart.whereEqualTo("player1", ParseUser.getCurrentUser().getObjectId());
        queryWeAreFriendsIStart.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    Log.e("queryWeAreFriendsIStart", String.valueOf(objects.size()));
                    if (objects.size() > 0) {
                        Log.e("queryWeAreFriendsIStart", "size = " + String.valueOf(objects.size()));
                        for (ParseObject object : objects) {
                            friendsBean fb = new friendsBean();
                            // In friendships the caller started, the friend is player2.
                            fb.player_id = object.getString("player2");
                            activity.allOfMyFriends.put(fb.player_id, fb);
                        }
                    }
                    ParseQuery<ParseObject> queryWeAreFriendsYouStart = ParseQuery.getQuery("Friendships");
                    queryWeAreFriendsYouStart.whereEqualTo("player2", ParseUser.getCurrentUser().getObjectId());
                    queryWeAreFriendsYouStart.findInBackground(new FindCallback<ParseObject>() {
                        public void done(List<ParseObject> objects, ParseException e) {
                            if (e == null) {
                                Log.e("queryWeAreFriendsUStart", String.valueOf(objects.size()));
                                if (objects.size() > 0) {
                                    Log.e("queryWeAreFriendsUStart", "size = " + String.valueOf(objects.size()));
                                    for (ParseObject object : objects) {
                                        friendsBean fb = new friendsBean();
                                        // In friendships the other user started, the friend is
                                        // player1.
                                        fb.player_id = object.getString("player1");
                                        activity.allOfMyFriends.put(fb.player_id, fb);
                                    }
                                }

                                // With no friends the users query is skipped and the screen
                                // switches to the empty state below.
                                if (activity.allOfMyFriends.size() > 0) {
                                    ParseQuery<ParseUser> queryUsersOfFriends = ParseUser.getQuery();
                                    queryUsersOfFriends.setLimit(1000);
                                    queryUsersOfFriends.findInBackground(new FindCallback<ParseUser>() {
                                        public void done(List<ParseUser> objects, ParseException e) {
                                            if (e == null) {
                                                Log.e("queryUsersOfFriends", "queryUsersOfFriends list  " + String.valueOf(objects.size()));
                                                for (ParseUser userObject : objects) {
                                                    // Only users already in the map are filled in; a
                                                    // friend outside the 1000 returned users keeps only
                                                    // player_id, with no nickname, avatar or ParseUser.
                                                    if (activity.allOfMyFriends.containsKey(userObject.getObjectId())) {
                                                        friendsBean aFriendsBean = activity.allOfMyFriends.get(userObject.getObjectId());
                                                        aFriendsBean.playerUserAge = userObject.getInt("age");
                                                        aFriendsBean.playerNickname = userObject.getString("Nickname");
                                                        aFriendsBean.playerUserAvatar = userObject.getInt("avatar");
                                                        aFriendsBean.theFriendsUserObject = userObject;
                                                        activity.allOfMyFriends.put(aFriendsBean.player_id, aFriendsBean);
                                                        Log.e("queryUsersOfFriends", "Friend: " + aFriendsBean.playerNickname);
                                                    }
                                                }

                                                // The adapter gets fresh copies of the beans, so
                                                // changes made through the adapter do not touch the
                                                // map entries.
                                                List<friendsBean> onlyFriends = new ArrayList<friendsBean>();
                                                for (String key : activity.allOfMyFriends.keySet()) {
                                                    friendsBean zfb = activity.allOfMyFriends.get(key);
                                                    friendsBean fb = new friendsBean();
                                                    fb.player_id = zfb.player_id;
                                                    fb.playerNickname = zfb.playerNickname;
                                                    fb.playerUserAvatar = zfb.playerUserAvatar;
                                                    fb.playerUserAge = zfb.playerUserAge;
                                                    fb.theFriendsUserObject = zfb.theFriendsUserObject;
                                                    onlyFriends.add(fb);
                                                }

                                                ((TextView) activity.findViewById(R.id.amountOfFreinds)).setText("מספר החברים שלי: " + String.valueOf(onlyFriends.size()));
                                                ((TextView) activity.findViewById(R.id.activeFreindsBarGLbl)).setText("חברים שלי  (" + String.valueOf(onlyFriends.size()) + ")");
                                                ((TextView) activity.findViewById(R.id.hideFriendsblG)).setText("הסתר");

                                                activity.zfriendsAdapter = new friendsAdapter(
                                                        activity,
                                                        R.layout.friend_list_view_layout,
                                                        onlyFriends,
                                                        R.id.my_friends_list, false);
                                                ((ListView) activity.findViewById(R.id.my_friends_list)).setAdapter(activity.zfriendsAdapter);
                                                activity.findViewById(R.id.my_friends_list).setVisibility(View.VISIBLE);
                                                // The hide label is shown only when there is at
                                                // least one friend.
                                                if (onlyFriends.size() > 0) {
                                                    activity.findViewById(R.id.hideFriendsblG).setVisibility(View.VISIBLE);
                                                } else {
                                                    activity.findViewById(R.id.hideFriendsblG).setVisibility(View.GONE);

                                                }

                                                // A non-null pickFriendsProgressDialog marks the
                                                // pick-friends flow: the dialog is dismissed and the
                                                // send-invite button shown, instead of the
                                                // invite-all, group and email buttons.
                                                if (activity.pickFriendsProgressDialog != null) {
                                                    activity.pickFriendsProgressDialog.dismiss();
                                                    activity.pickFriendsProgressDialog = null;
                                                    activity.findViewById(R.id.sendInvitePick).setVisibility(View.VISIBLE);
                                                } else {
                                                    activity.findViewById(R.id.inviteAllfriendsBtn).setVisibility(View.VISIBLE);
                                                    activity.findViewById(R.id.addToGroupBtn).setVisibility(View.VISIBLE);
                                                    activity.findViewById(R.id.emailAllFriendsBtnG).setVisibility(View.VISIBLE);
                                                }

                                            } else {
                                                Log.e("queryUsersOfFriends1", "Error in queryUsersOfFriends " + e.toString());
                                                Toast.makeText(activity, "שגיאה בפנייה לשרת", Toast.LENGTH_SHORT).show();
                                                if (activity.pickFriendsProgressDialog != null) {
                                                    activity.pickFriendsProgressDialog.dismiss();
                                                    activity.pickFriendsProgressDialog = null;
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    ((TextView) activity.findViewById(R.id.amountOfFreinds)).setText("מספר החברים שלי: " + String.valueOf(0));
                                    ((TextView) activity.findViewById(R.id.activeFreindsBarGLbl)).setText("חברים שלי  (" + String.valueOf(0) + ")");

                                    if (activity.pickFriendsProgressDialog != null) {
                                        activity.pickFriendsProgressDialog.dismiss();
                                        activity.pickFriendsProgressDialog = null;
                                        activity.findViewById(R.id.sendInvitePick).setVisibility(View.VISIBLE);
                                    }
                                    // The empty state hides every bulk-action button and the list,
                                    // and empties any existing friends adapter.
                                    activity.findViewById(R.id.inviteAllfriendsBtn).setVisibility(View.GONE);
                                    activity.findViewById(R.id.addToGroupBtn).setVisibility(View.GONE);
                                    activity.findViewById(R.id.emailAllFriendsBtnG).setVisibility(View.GONE);

                                    if (activity.zfriendsAdapter != null) {
                                        activity.zfriendsAdapter.clear();
                                        activity.zfriendsAdapter.notifyDataSetChanged();
                                    }

                                    activity.findViewById(R.id.my_friends_list).setVisibility(View.GONE);
                                }
                                // These steps run as soon as the users query is started, so the
                                // groups refresh and spinner removal can happen before the friends
                                // list is filled.
                                if(activity.myGroupsFacade != null){
                                    activity.myGroupsFacade.DisplayAllGroupsInListView();
                                }
                                // The messages layout is hidden whichever friends branch ran.
                                activity.findViewById(R.id.messagesScreenLayout).setVisibility(View.GONE);
                                activity.removeSpinningWheel();

                            } else {
                                Log.e("queryUsersOfFriends", "Error in getting " + e.toString());
                                Toast.makeText(activity, "שגיאה בפנייה לשרת", Toast.LENGTH_SHORT).show();
                                activity.removeSpinningWheel();
                                if (activity.pickFriendsProgressDialog != null) {
                                    activity.pickFriendsProgressDialog.dismiss();
                                    activity.pickFriendsProgressDialog = null;
                                }
                            }
                        }
                    });

                } else {
                    Log.e("queryUsersOfFriends2", "Error in queryUsersOfFriends " + e.toString());
                    Toast.makeText(activity, "שגיאה בפנייה לשרת", Toast.LENGTH_SHORT).show();
                    activity.removeSpinningWheel();
                    if (activity.pickFriendsProgressDialog != null) {
                        activity.pickFriendsProgressDialog.dismiss();
                        activity.pickFriendsProgressDialog = null;
                    }
                }
            }
        });
    }

    /**
     * Marks the proposals from author_id to the caller as rejected instead of deleting them, so
     * getAllOfMyProposalsAndFriends leaves them out of the pending list and a new proposal from
     * that user is still found as already sent.
     */
    public void rejectFriendRequest(String author_id, final String suggesterName, final Dialog prevDialog) {

        ParseQuery<ParseObject> queryReceivedProposals = ParseQuery.getQuery("Proposals");
        queryReceivedProposals.whereEqualTo("Suggest_to", ParseUser.getCurrentUser().getObjectId());
        queryReceivedProposals.whereEqualTo("author_id", author_id);

        queryReceivedProposals.findInBackground(new FindCallback<ParseObject>() {

            @Override
            public void done(List<ParseObject> objects, ParseException e) {

                if (e == null) {
                    Log.e("queryReceivedProposals", String.valueOf(objects.size()));
                    if (objects.size() > 0) {

                        Log.e("getAllOfMyProposals", "greater than zero");
                        for (ParseObject object : objects) {
                                // Each matching proposal is saved separately, and the dialog and
                                // reload below run once per successful save.
                                object.put("rejected", true);
                                object.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e == null) {
                                            // The entry ends up removed from
                                            // allOfMyReceivedProposals; a missing entry is
                                            // skipped.
                                            proposalBean pb = activity.allOfMyReceivedProposals.get(author_id);
                                            if(pb != null) {
                                                pb.rejected = true;
                                                activity.allOfMyReceivedProposals.put(pb.author_id,pb);
                                                activity.allOfMyReceivedProposals.remove(pb.author_id);
                                            }
                                            // The dialog's command closes prevDialog, so
                                            // prevDialog must be non-null.
                                            activity.ShowDialog("הצעת חברות מ" + suggesterName + " נדחתה.", R.drawable.button_cancel1, new MainActivity.Command() {
                                                public void execute() {
                                                    prevDialog.dismiss();
                                                }
                                            });


                                            // Reloads proposals and friends so the rejected
                                            // proposal leaves the pending list.
                                            getAllOfMyProposalsAndFriends();
                                        } else {
                                            Log.e("queryUsersOfProposals", "Error in saving " + e.toString());
                                            Toast.makeText(activity, "שגיאה בפנייה לשרת", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                        }
                    }
                } else {
                    Log.e("queryReceivedProposals", "Error in getting " + e.toString());
                    Toast.makeText(activity, "שגיאה בפנייה לשרת", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Deletes the friendship in both directions, one query after the other with blocking deletes,
     * then reloads proposals and friends and closes prevDialog; prevDialog is dismissed only when
     * the second query succeeds.
     */
    public void deleteFriendship(String author_id, final String suggesterName, final Dialog prevDialog) {
        ParseQuery<ParseObject> queryWeAreFriendsIStart = ParseQuery.getQuery("Friendships");
        queryWeAreFriendsIStart.whereEqualTo("player1", ParseUser.getCurrentUser().getObjectId());
        queryWeAreFriendsIStart.whereEqualTo("player2", author_id);

        queryWeAreFriendsIStart.findInBackground(new FindCallback<ParseObject>() {

            @Override
            public void done(List<ParseObject> objects, ParseException e) {

                if (e == null) {
                    Log.e("queryWeAreFriendsIStart", String.valueOf(objects.size()));
                    if (objects.size() > 0) {

                        Log.e("queryWeAreFriendsIStart", "size = " + String.valueOf(objects.size()));
                        for (ParseObject object : objects) {
                            try {
                                // A failed delete only shows a toast; the second direction is
                                // still checked and deleted.
                                object.delete();

                            } catch (ParseException e1) {
                                Log.e("queryWeAreFriendsIStart", "Error in saving " + e1.toString());
                                Toast.makeText(activity, "שגיאה בפנייה לשרת", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    // The second direction is queried even when the first found nothing, since a
                    // friendship is stored in one direction only.
                    ParseQuery<ParseObject> queryWeAreFriendsYouStart = ParseQuery.getQuery("Friendships");
                    queryWeAreFriendsYouStart.whereEqualTo("player1", author_id);
                    queryWeAreFriendsYouStart.whereEqualTo("player2", ParseUser.getCurrentUser().getObjectId());

                    queryWeAreFriendsYouStart.findInBackground(new FindCallback<ParseObject>() {

                        @Override
                        public void done(List<ParseObject> objects, ParseException e) {

                            if (e == null) {
                                Log.e("queryWeAreFriendsUStart", String.valueOf(objects.size()));
                                if (objects.size() > 0) {

                                    Log.e("queryWeAreFriendsUStart", "size = " + String.valueOf(objects.size()));
                                    for (ParseObject object : objects) {
                                        try {
                                            object.delete();
                                        } catch (ParseException e1) {
                                            Log.e("queryWeAreFriendsIStart", "Error in saving " + e1.toString());
                                            Toast.makeText(activity, "שגיאה בפנייה לשרת", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }

                                // Reload before closing the dialog so the friends list no longer
                                // shows the removed friend.
                                getAllOfMyProposalsAndFriends();
                                prevDialog.dismiss();

                            } else {
                                Log.e("queryWeAreFriendsUStart", "Error in getting " + e.toString());
                                Toast.makeText(activity, "שגיאה בפנייה לשרת", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    Log.e("queryWeAreFriendsUStart", "Error in getting " + e.toString());
                    Toast.makeText(activity, "שגיאה בפנייה לשרת", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Reloads friend proposals sent to and by the caller with one OR query, splits them into
     * received proposals keyed by author and outgoing ones keyed by target, fills received ones
     * with user details and, unless invitingFromGameScreen is set, lists the non-rejected received
     * ones. On success it then calls getAllOfMyFriends without waiting for the user details query.
     */
    public void getAllOfMyProposalsAndFriends()
    {
        // Both maps are cleared synchronously, so they stay empty until the query returns and stay
        // empty if it fails.
        activity.allOfMyReceivedProposals.clear();
        activity.allOfMyOutgoingProposals.clear();

        // id of who the proposal is for
        ParseQuery<ParseObject> queryReceivedProposals = ParseQuery.getQuery("Proposals");
        queryReceivedProposals.whereEqualTo("Suggest_to", ParseUser.getCurrentUser().getObjectId());

        // id of who the user asked to befriend
        ParseQuery<ParseObject> queryOutgoingProposals = ParseQuery.getQuery("Proposals");
        queryOutgoingProposals.whereEqualTo("author_id", ParseUser.getCurrentUser().getObjectId());

        List<ParseQuery<ParseObject>> queriesBothList = new ArrayList<ParseQuery<ParseObject>>();
        queriesBothList.add(queryReceivedProposals);
        queriesBothList.add(queryOutgoingProposals);

        // One OR query covers both directions; each row is later sorted by comparing its author
        // with the caller.
        ParseQuery<ParseObject> queriesBoth = ParseQuery.or(queriesBothList);

        // The hide label starts hidden and is shown again only when there are pending received
        // proposals.
        activity.findViewById(R.id.hideForCommentedFriendsblG).setVisibility(View.GONE);

        queriesBoth.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> proposalList, ParseException e) {

                if (e == null) {

                    Log.e("queriesBoth", String.valueOf(proposalList.size()));

                    if(proposalList.size() > 0)
                    {
                        Log.e("queriesBoth", "greater than zero");

                        for(ParseObject aProposal :  proposalList)
                        {
                            proposalBean pb = new proposalBean();

                            // Proposals store plain user id strings; a later proposal with the
                            // same key replaces an earlier one in its map.
                            pb.author_id  = aProposal.getString("author_id");
                            pb.theComment  = aProposal.getString("comment");
                            pb.rejected  = aProposal.getBoolean("rejected");
                            pb.Suggest_to  = aProposal.getString("Suggest_to");

                            // check if these are incoming proposals or outgoing
                            if(pb.author_id.equalsIgnoreCase(ParseUser.getCurrentUser().getObjectId()))
                                activity.allOfMyOutgoingProposals.put(pb.Suggest_to,pb);
                            else
                                activity.allOfMyReceivedProposals.put(pb.author_id, pb);
                        }

                        // Up to 1000 users are fetched and matched on the client; a proposer
                        // outside them keeps no nickname or avatar.
                        ParseQuery<ParseUser> queryAllUsers = ParseUser.getQuery();
                        queryAllUsers.setLimit(1000);

                        queryAllUsers.findInBackground(new FindCallback<ParseUser>()
                        {
                            public void done(List<ParseUser> usersList, ParseException e)
                            {
                                if (e == null)
                                {
                                    Log.e("queryUsersOfProposals", "queryUsersOfProposals list  " + String.valueOf(usersList.size()));

                                    for (ParseUser aUserObject : usersList)
                                    {
                                        // Only received proposals are filled in with age, nickname
                                        // and avatar; outgoing ones keep ids only.
                                        if (activity.allOfMyReceivedProposals.containsKey(aUserObject.getObjectId())) {

                                            proposalBean aProposalBean = activity.allOfMyReceivedProposals.get(aUserObject.getObjectId());

                                            aProposalBean.proposaluserAge = aUserObject.getInt("age");
                                            aProposalBean.proposaluserNickname = aUserObject.getString("Nickname");
                                            aProposalBean.proposaluserAvatar = aUserObject.getInt("avatar");

                                            activity.allOfMyReceivedProposals.put(aProposalBean.author_id, aProposalBean);

                                            Log.e("queryUsersOfProposals", "proposal from: " + aProposalBean.proposaluserNickname);
                                        }
                                    }

                                    // When inviting from the game screen the proposal list and its
                                    // labels are left untouched, though the maps are still
                                    // refreshed.
                                    if (!activity.invitingFromGameScreen) {

                                        List<proposalBean> onlyProposals = new ArrayList<proposalBean>();

                                        for (String key : activity.allOfMyReceivedProposals.keySet()) {
                                            // Rejected proposals stay in the map but are left out
                                            // of the pending list and its count.
                                            if (!activity.allOfMyReceivedProposals.get(key).rejected)
                                                onlyProposals.add(activity.allOfMyReceivedProposals.get(key));
                                        }

                                        ((TextView) activity.findViewById(R.id.amountOfRequestedFriends)).setText("מספר הצעות חברות ממתינות: " + String.valueOf(onlyProposals.size()));

                                        activity.zProposalAdapter = new proposalAdapter(activity, R.layout.offers_list_view_layout, onlyProposals, R.id.requests_pending_list);

                                        ((ListView) activity.findViewById(R.id.requests_pending_list)).setAdapter(activity.zProposalAdapter);

                                        activity.findViewById(R.id.requests_pending_list).setVisibility(View.VISIBLE);
                                        activity.findViewById(R.id.hideForCommentedFriendsblG).setVisibility((onlyProposals.size() > 0 ? View.VISIBLE : View.GONE));
                                    }

                                } else {
                                    Log.e("queryUsersOfProposals", "Error in saving " + e.toString());
                                    Toast.makeText(activity,"שגיאה בפנייה לשרת",Toast.LENGTH_SHORT).show();
                                }
                            }

                        });
                    }
                    else { // no data...
                        ((TextView) activity.findViewById(R.id.amountOfRequestedFriends)).setText("מספר הצעות חברות ממתינות: " + String.valueOf(0));

                        // No proposals: the count shows 0 and any existing proposal adapter is
                        // emptied before the list is hidden.
                        if(activity.zProposalAdapter != null) {
                            activity.zProposalAdapter.clear();
                            activity.zProposalAdapter.notifyDataSetChanged();
                        }

                        activity.findViewById(R.id.requests_pending_list).setVisibility(View.GONE);
                    }

                    // Runs on every successful proposal query, with or without proposals, so
                    // friends are reloaded after every proposal change.
                    getAllOfMyFriends();
                }
                else {
                    activity.removeSpinningWheel();
                    Log.e("queriesBoth", "Error in getting " + e.toString());
                    Toast.makeText(activity,"שגיאה בפנייה לשרת",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Creates a friend proposal from the caller to toPLyaerID unless one already exists in that
     * direction, whether rejected or not, then pushes the target and reloads proposals and
     * friends.
     */
    public void SendFreindshipProposal(final String toPLyaerID, final String comment, final String toPlayerName)
    {
        Log.e("SendFreindshipProposal", "SendFreindshipProposal - started");

        ParseQuery<ParseObject> queryAlreadySent = ParseQuery.getQuery("Proposals");

        //check if NOT already sent
        queryAlreadySent.whereEqualTo("author_id", ParseUser.getCurrentUser().getObjectId());
        queryAlreadySent.whereEqualTo("Suggest_to", toPLyaerID);

        queryAlreadySent.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> proposalList, ParseException e) {

                if (e == null) {

                    Log.e("queryAlreadySent", String.valueOf(proposalList.size()));

                    // Any existing proposal in this direction, rejected ones included, only
                    // produces an "already sent" dialog and nothing is saved.
                    if(proposalList.size() > 0)
                        activity.ShowDialog("הצעת חברות ל-" + toPlayerName + " כבר נשלחה בעבר",R.drawable.button_cancel1,new MainActivity.Command() {
                            @Override
                            public void execute() {
                            }
                        });
                    else // save it in DB
                    {
                        // New proposals start not rejected; rejectFriendRequest later sets the
                        // flag instead of deleting the row.
                        ParseObject friendshipProposal = new ParseObject("Proposals");

                        friendshipProposal.put("author_id",ParseUser.getCurrentUser().getObjectId());
                        friendshipProposal.put("Suggest_to",toPLyaerID);

                        // The stored comment is capped at 80 characters, so a 100-character
                        // comment keeps its first 80, while the push below is built from the full
                        // comment.
                        String theComment = comment.length() <= 80 ? comment : comment.substring(0,80);

                        friendshipProposal.put("comment",theComment);
                        friendshipProposal.put("rejected",false);

                        friendshipProposal.saveInBackground(new SaveCallback()
                        {
                            public void done(ParseException e)
                            {
                                if (e == null) {
                                    Log.e("Saved successfully","Saved successfully");

                                    // The push includes the attached comment only when it is
                                    // non-empty and is sent only after the proposal is saved.
                                    sendMessageToPlayerNoToast(toPLyaerID, "קיבלת הצעת חברות מ" + activity.currentUserNickname + ". " + ((comment.equalsIgnoreCase("")) ? "": "הודעה מצורפת: "+comment+". ") + "היכנס לתפריט החברים בכדי לאשר");

                                    activity.ShowDialog("הצעת חברות נשלחה ל-" + toPlayerName,R.drawable.star1,new MainActivity.Command() {
                                        @Override
                                        public void execute() {
                                        }
                                    });

                                    // Reloads proposals and friends so the new outgoing proposal
                                    // is in allOfMyOutgoingProposals.
                                    getAllOfMyProposalsAndFriends();
                                } else {
                                    Log.e("queryAlreadySent", "Error in saving " + e.toString());
                                    Toast.makeText(activity,"שגיאה בפנייה לשרת",Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
                else {
                    Log.e("queryAlreadySent", "Error in saving " + e.toString());
                    Toast.makeText(activity,"שגיאה בפנייה לשרת",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    }
