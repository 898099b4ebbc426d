package com.software.mizz.pokerfriends;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Facade over the Parse backend for the profile and event screens; every method reads and writes
 * fields and views of the shared MainActivity.
 */
public class DBFacade
{
    private MainActivity activity;

    /**
     * Saves nickname, age and avatar onto the current Parse user, blocking on the network, then
     * switches to the events page. isFirstCreation skips the nickname-taken check and picks the
     * success message.
     */
    public void saveMyProfile(boolean isFirstCreation, String facebookname)
    {
        final boolean __isFirstCreation = isFirstCreation;
        final String faceBookName = facebookname;
        Log.e("saveMyProfile","saveMyProfile - started");
        Log.e("facebookNamefacebookNam", "last123: "+facebookname);
        // The update button stays disabled until a path re-enables it: taken nickname, success, or
        // ParseException.
        activity.findViewById(R.id.welcomeUpdateProileBtn).setEnabled(false);
        final ParseQuery<ParseUser> queryOccupied = ParseUser.getQuery();
        queryOccupied.setLimit(1000);
        queryOccupied.whereEqualTo("Nickname",activity.nickNameWelcomeTxt.getText().toString()) ;

        try
        {
            List<ParseUser> userList = null;

            // On first creation the nickname is not checked, so a new profile can take a nickname
            // another user already has.
            if(!isFirstCreation)
            {
                userList = queryOccupied.find();
                Log.e("saveMyProfile",String.valueOf(userList.size()));

                // Any match other than the current user counts as taken. The query runs on the raw
                // field text, before the empty-name fallback and the 17-character cut below, so
                // the name that gets saved is not what was checked.
                for(ParseUser aUserObject : userList)
                {
                    if(aUserObject.getObjectId().equalsIgnoreCase(ParseUser.getCurrentUser().getObjectId()))
                        continue;
                   else
                    {
                        activity.show_dialog_as_error("שם משתמש תפוס!");
                        activity.findViewById(R.id.welcomeUpdateProileBtn).setEnabled(true);
                        activity.removeSpinningWheel();
                        return;
                    }
                }
            }

            final ParseQuery<ParseUser> query = ParseUser.getQuery();
            query.setLimit(1000);
            query.whereEqualTo("objectId",ParseUser.getCurrentUser().getObjectId());
            // Matching on objectId returns at most the current user, so this loop saves once or
            // not at all. If the list is empty, nothing is saved and the screen does not change.
            userList = query.find();
            Log.e("saveMyProfile","Find completed");

            for(ParseUser aUserObject : userList)
            {
                // Age falls back to 25 when parsing fails, and also when the value is outside
                // 18..90. For example, "17" or "abc" is stored as 25.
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

                // Empty nickname falls back to the Facebook name, then to a fixed default.
                if(nicknameFinal == null || nicknameFinal.equalsIgnoreCase("")) {
                    if (faceBookName != null && !faceBookName.equalsIgnoreCase(""))
                        nicknameFinal = faceBookName;
                    else
                        nicknameFinal = "מיסתורי";
                }

                // Nicknames are capped at 17 characters; a 20-character name keeps its first 17.
                if(nicknameFinal.length() > 17)
                    nicknameFinal = nicknameFinal.substring(0,17);

                Log.e("facebookNamefacebookNam", "last4567: "+nicknameFinal);

                // The fields are written back so the screen shows the cleaned values that were
                // saved.
                activity.nickNameWelcomeTxt.setText(nicknameFinal);
                activity.ageWelcomeTxt.setText(String.valueOf(ageIntVal));

                activity.currentUserNickname = nicknameFinal;
                activity.currentUserAge = ageIntVal;

                aUserObject.put("Nickname",nicknameFinal);
                // A negative avatar index is clamped to 0 before saving and before the bitmap
                // lookup below.
                if(activity.currentUserAvatar < 0)
                    activity.currentUserAvatar = 0;

                aUserObject.put("avatar", activity.currentUserAvatar);
                // The photo URL is only written when non-empty, so a stored URL is never cleared
                // here.
                if(activity.googlePersonPhotoURL != null && !activity.googlePersonPhotoURL.equalsIgnoreCase(""))
                    aUserObject.put("googlepicurl", activity.googlePersonPhotoURL);

                // Blocking save; on failure it throws ParseException and the catch below restores
                // the button.
                aUserObject.save();

                Toast.makeText(activity, __isFirstCreation ? "פרופיל השחקן שלך נוצר בהצלחה!" : "פרופיל השחקן שלך עודכן בהצלחה!", Toast.LENGTH_SHORT).show();

                if(__isFirstCreation)
                {
                    ImageButton imageBtnProfile = (ImageButton)activity.findViewById(R.id.profileImageBtn);
                    imageBtnProfile.setImageBitmap(activity.avatars_BITMAPs[activity.currentUserAvatar]);
                }
                else
                    activity.currentUserNickname = activity.nickNameWelcomeTxt.getText().toString().trim();
                try {
                    // Re-reads the age just written back, which is always a valid number in
                    // 18..90.
                    activity.currentUserAge = Integer.parseInt(activity.ageWelcomeTxt.getText().toString());
                }
                catch (Exception e) {}

                {
                    activity.findViewById(R.id.eventsPageLayout).setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.loginScreenLayout).setVisibility(View.GONE);
                    activity.findViewById(R.id.welcomeUpdateProfileLayout).setVisibility(View.GONE);
                    activity.findViewById(R.id.welcomeFaceBookLogin).setVisibility(View.GONE);
                    activity.findViewById(R.id.googlebuttonLayout).setVisibility(View.GONE);
                    activity.findViewById(R.id.welcomeUpdateProileBtn).setEnabled(true);

                    // Hiding the keyboard is best effort; any failure is ignored so the screen
                    // switch still completes.
                    try
                    {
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
            e.printStackTrace();
            e.printStackTrace();
            Log.e("saveMyProfile", "Error in saving " + e.toString());
            Toast.makeText(activity, "השמירה נכשלה", Toast.LENGTH_SHORT).show();
            activity.findViewById(R.id.welcomeUpdateProileBtn).setEnabled(true);
            activity.removeSpinningWheel();
        }
    }

    /**
     * Loads the current user's age, nickname and avatar asynchronously, then fills the profile
     * fields and avatar views.
     */
    public void getLoggedUserDetails()
    {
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
                        activity.currentUserAge = aUser.getInt("age");
                        activity.currentUserNickname = aUser.getString("Nickname");
                        activity.currentUserAvatar = aUser.getInt("avatar");
                        ((EditText)activity.findViewById(R.id.welcomeuserAgeEdit)).setText(String.valueOf(activity.currentUserAge));
                        ((EditText)activity.findViewById(R.id.welcomeuserNicknameEdit)).setText(String.valueOf(activity.currentUserNickname));

                        // The chosen avatar is shown fully opaque and all others dimmed to 0.3.
                        for(int i = 0 ; i < activity.avatars_R_ID.length ; i++)
                        {
                            if(i == activity.currentUserAvatar)
                                ((ImageView)activity.findViewById(activity.avatars_R_ID[i])).setAlpha(1.0f);
                            else
                                ((ImageView)activity.findViewById(activity.avatars_R_ID[i])).setAlpha(0.3f);
                        }

                        // Bitmaps are built on demand before indexing by the stored avatar value.
                        if(activity.avatars_BITMAPs == null)
                            activity.initiateVatarBitmaps();

                        ((ImageButton)activity.findViewById(R.id.profileImageBtn)).setImageBitmap(activity.avatars_BITMAPs[activity.currentUserAvatar]);
                        ((ImageButton)activity.findViewById(R.id.profileImageBtn)).setVisibility(View.VISIBLE);
                        ((ImageButton)activity.findViewById(R.id.profileImageBtn3Dots)).setVisibility(View.VISIBLE);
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
     * Asynchronous search of Events by game type, city substring and date window, then shows the
     * results list. An empty city adds no city filter.
     */
    public void searchEvents(final MainActivity mainActivity, String forGameType, Date inDate, Date beforeDate, String inCity, final ProgressDialog pd)
    {
        final List<PokerEvent> pokerEvents = new ArrayList<PokerEvent>();
        final ParseQuery<ParseObject> query = ParseQuery.getQuery("Events");
        // This Hebrew label stands for all game types, so no game type filter is added.
        if(!forGameType.equalsIgnoreCase("כל הסוגים"))
            query.whereEqualTo("Game_type", forGameType);

        if(!inCity.equalsIgnoreCase(""))
            query.whereContains("City", inCity);

        // No start date means today at 00:00 GMT: local year, month and day placed in a GMT
        // calendar. Month is taken 1-based and set back 0-based.
        if(inDate == null) { // Default is now
            Calendar now = Calendar.getInstance();
            int year   = now.get(Calendar.YEAR);
            int month  = now.get(Calendar.MONTH) + 1; // Note: zero based!
            int day    = now.get(Calendar.DAY_OF_MONTH);
            Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
            cal.set(year, month - 1, day, 0, 0, 0);
            inDate = cal.getTime();
        }

        // The tournament filter reads the checkbox directly, not a parameter.
        if(((CheckBox)activity.findViewById(R.id.tourChkBoxSearch)).isChecked())
            query.whereEqualTo("is_tournament", true); // Only tourneys...

        // Both bounds are exclusive: When > inDate and, if given, When < beforeDate.
        query.whereGreaterThan("When",inDate);
        final ArrayList<eventBean> eventFullList = new ArrayList<eventBean>();
        // Previous results are cleared now, before the query finishes, and refilled in the
        // callback.
        activity.lastEventsListQueryResults.clear();
        final String myUserID = ParseUser.getCurrentUser().getObjectId();
        query.whereGreaterThan("When",inDate);
        if(beforeDate != null)
            query.whereLessThan("When",beforeDate);
        final DBFacade facade = this;

        query.findInBackground(new FindCallback<ParseObject>()
        {
            public void done(List<ParseObject> eventsList, ParseException e)
            {
                if (e == null)
                {
                    // If finalizeTimeOut reports true, the results are dropped and nothing in the
                    // UI changes.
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
                        // Every event must have an author; a null author here throws.
                        boolean amITheAuthor = pokerEvent.author.getObjectId().equalsIgnoreCase(myUserID);

                        // Events the user created are recorded as "creator" in myEventsAndStatus.
                        // Other events take any status already stored there, otherwise it stays as
                        // PokerEvent's default.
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
                        // The time is shown in GMT, e.g. "Mar 05, 2016  20:30". kk is hours 1-24,
                        // so midnight shows as 24.
                        SimpleDateFormat destFormat = new SimpleDateFormat("MMM dd, yyyy  kk:mm");
                        destFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                        String destString = destFormat.format(pokerEvent.whenPoker);
                        Log.e("READDDDDDDDDDD3",destString);
                        pokerEvents.add(pokerEvent);
                        eventBean eb = new eventBean();
                        // The title is game type, then the prefix "ב", then the city with the
                        // country suffix and any commas removed.
                        eb.name = String.format("%s %s%s", pokerEvent.gameType, "ב", pokerEvent.city.replace(", ישראל", "").replace(",", ""));
                        eb.details = destString;

                        // Any game type not listed gets the Omaha icon.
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
                        activity.lastEventsListQueryResults.add(eb);
                        Log.e("READDDDDDDDDDD", pokerEvent.displayString());
                    }

                    // A new adapter replaces the list contents each search and gets this facade
                    // for later calls.
                    mainActivity.zEventAdapter = new eventAdapter(mainActivity, R.layout.event_list_view_layout, eventFullList);
                    mainActivity.zEventAdapter.dbFacade = facade;
                    ((ListView) mainActivity.findViewById(R.id.event_list)).setAdapter(mainActivity.zEventAdapter);

                    ((RelativeLayout) mainActivity.findViewById(R.id.newSearchPageLayout)).setVisibility(View.GONE);
                    ((RelativeLayout) mainActivity.findViewById(R.id.createPageLayoutNew)).setVisibility(View.GONE);
                    ((RelativeLayout) mainActivity.findViewById(R.id.eventsPageLayout)).setVisibility(View.VISIBLE);
                    Log.e("AAAAAAAAAAAAA", String.valueOf(pokerEvents.size()));
                    mainActivity.findViewById(R.id.menuButtons2).setVisibility(View.VISIBLE);
                    // Screen state and back behaviour are set so Back from results goes through
                    // the events red-bar handling.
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


                    if(pd != null)
                        pd.dismiss();
                }
                else
                {
                    Log.e("AAAAAA" + getClass().getSimpleName(), "Error: " + e.getMessage());
                    // On a query error, finalizeTimeOut is still called, so timeout bookkeeping
                    // ends the same way as on success.
                    finalizeTimeOut(pd);
                    if(pd != null)
                        pd.dismiss();
                    Toast.makeText(activity, "בעיה בגישה לשרת", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
