package com.software.mizz.pokerfriends;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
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

public class DBFacade {

    public static String MyPREFERENCES = "POKER_FRIENDS";
    private MainActivity activity;


    /**
     * Rebuilds the event list in three stages. It resets the activity's per-query state, then
     * optionally fetches one event synchronously, then runs the general query in the background.
     * Every exit path must dismiss pd when it is non-null.
     */
    private void getOnlyTheEventsNow(MainActivity zActivity, ListView zListView, ProgressDialog pd) {
        final ArrayList<eventBean> eventFullList = new ArrayList<>();
        activity.lastEventsListQueryResults.clear();
        activity.myHostedFutureGames.clear();
        activity.iAmHostingAtLeastOneOpenGame = false;
        activity.myCreatedGames = 0;
        final String myUserID = ParseUser.getCurrentUser().getObjectId();

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH); // It's 0-based, so add 1.
        month = month + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // The local calendar date is re-stamped as 00:00:00 GMT. Milliseconds are not cleared by
        // set(), so inDate keeps the current millisecond part. For example, a device date of the
        // 5th gives 00:00:00.xxx GMT on the 5th.
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        // The month was incremented above, so month - 1 restores the 0-based value that Calendar
        // expects.
        cal.set(year, month - 1, day, 0,0,0);
        Date inDate=cal.getTime();


        final List<PokerEvent> pokerEvents = new ArrayList<PokerEvent>();

        ParseQuery<ParseObject> queryopenEventAfteCreating = ParseQuery.getQuery("Events");
        activity.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // This path blocks the calling thread on a synchronous find(). It runs only while the
        // activity is flagged to open a just-created event.
        if(activity.openEventAfteCreating){
            queryopenEventAfteCreating.whereEqualTo("objectId", activity.openEventAfteCreatingObjectID);

            try {
                List<ParseObject> resultList = queryopenEventAfteCreating.find();
                // A true result ends the whole method, so the background query below is never
                // started.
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

                        pokerEvent.whenPoker = aPokerEvent.getDate("When");;
                        pokerEvent.blindim = aPokerEvent.getString("Blindim");
                        pokerEvent.prita = aPokerEvent.getInt("prita");
                        pokerEvent.aGroup = aPokerEvent.getString("group");
                        pokerEvent.phone = aPokerEvent.getString("Phone");
                        pokerEvent.comments = aPokerEvent.getString("Comments");
                        pokerEvent.is_tournament = aPokerEvent.getBoolean("is_tournament");
                        pokerEvent.tournament_info = aPokerEvent.getString("tournament_info");
                        pokerEvent.author = (ParseUser) aPokerEvent.getParseObject("author");
                        // Requires every event to have an author. The ID comparison ignores case.
                        if (pokerEvent.author.getObjectId().equalsIgnoreCase(myUserID)){
                            pokerEvent.myStatus = "creator";
                            // myHostedFutureGames is keyed by GMT day text such as "Mar 05,
                            // 2024"-style output. A second hosted game on the same day overwrites
                            // the first one's ID.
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
                        // kk prints hours 1 to 24, so an event at 00:30 GMT shows as "24:30".
                        SimpleDateFormat destFormat = new SimpleDateFormat("MMM dd, yyyy  kk:mm"); destFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                        String dateResult = destFormat.format(pokerEvent.whenPoker);

                        pokerEvents.add(pokerEvent);

                        eventBean eb = new eventBean();
                        // gameType and city must be non-null here and in the icon choice below.
                        // The country suffix and any remaining commas are stripped from the city.
                        eb.name = String.format("%s %s%s", pokerEvent.gameType, "\u05d1", pokerEvent.city.replace(", ישראל", "").replace(",", ""));
                        eb.details =dateResult;
                        // Three exact game names (case-insensitive) pick their own icon. Any other
                        // value falls back to the omaha icon.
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

                    // On success this path returns early with an unsorted list, and the general
                    // query is skipped.
                    zActivity.zEventAdapter = new eventAdapter(zActivity, R.layout.event_list_view_layout, eventFullList);
                    zActivity.zEventAdapter.dbFacade = this;
                    zListView.setAdapter(zActivity.zEventAdapter);
                    if (pd != null)
                        pd.dismiss();
                    return;
                } else {
                    // The requested event was not found. Both open flags are cleared and execution
                    // falls through to the general query.
                    if (pd != null)
                        pd.dismiss();
                    activity.show_dialog_as_error("משחק לא קיים");
                    activity.openEventAfteClickMsgOrPush=false;
                    activity.openEventAfteCreating=false;
                }
            } catch (ParseException e2) {
                // User update error
                Toast.makeText(activity,"תקלה בפנייה לשרת", Toast.LENGTH_SHORT).show();
                Log.e(getClass().getSimpleName(), "User update error: " + e2);
                // After a server error, execution also falls through to the general query unless
                // the timeout check had already returned.
                finalizeTimeOut(pd);
                if (pd != null)
                    pd.dismiss();

            }



        }

        ParseQuery<ParseObject> query1 = ParseQuery.getQuery("Events");



        // Strictly later than GMT midnight of today's date, so games later today are still listed,
        // but a game at exactly midnight (with zero milliseconds) can be left out.
        query1.whereGreaterThan("When", inDate);

        // Kept in a local because inside the anonymous callback, this refers to the callback
        // rather than the facade.
        DBFacade facade = this;
        // done() runs later. The activity fields reset at the top of the method are updated again
        // from here.
        query1.findInBackground( new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> resultList, ParseException e) {
                if (e == null) {
                    SimpleDateFormat destFormatFormyHostedFutureGames = new SimpleDateFormat("MMM dd, yyyy");
                    destFormatFormyHostedFutureGames.setTimeZone(TimeZone.getTimeZone("GMT"));

                    Log.e("doubledouble", "resultList = " + String.valueOf(resultList.size()));
                    // Clears entries added by the single-event path, so after this callback the
                    // list holds only this query's results.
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

                        pokerEvent.whenPoker = aPokerEvent.getDate("When");;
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
                            // Counts only the hosted games returned by this query, since the
                            // counter was zeroed at the start of the method.
                            activity.myCreatedGames++;
                            String dateResult = destFormatFormyHostedFutureGames.format(pokerEvent.whenPoker);
                            activity.myHostedFutureGames.put(dateResult, pokerEvent.objectID);
                            zActivity.myEventsAndStatus.put(aPokerEvent.getObjectId(), "creator");
                            activity.iAmHostingAtLeastOneOpenGame= true;
                        }
                        else
                        {
                            // Non-authored events take the status cached in myEventsAndStatus. If
                            // no entry exists, myStatus keeps PokerEvent's default.
                            if (zActivity.myEventsAndStatus.containsKey(pokerEvent.objectID)) {
                                pokerEvent.myStatus = zActivity.myEventsAndStatus.get(pokerEvent.objectID);
                            }
                        }
                        Log.e("pokerEvent.myStatus", pokerEvent.myStatus);
                        Log.e("NULLLL", pokerEvent.author==null?"NULL":"NOTNULL");


                        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
                        cal.setTime(pokerEvent.whenPoker);
                        cal.add(Calendar.DATE, -1);
                        SimpleDateFormat destFormat = new SimpleDateFormat("MMM dd, yyyy  kk:mm"); destFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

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






                    // Only the general query's list is sorted before display.
                    ArrayList <eventBean> eventSortedList = sortMyListHomei(eventFullList);

                    zActivity.zEventAdapter = new eventAdapter(zActivity, R.layout.event_list_view_layout, eventSortedList);
                    zActivity.zEventAdapter.dbFacade = facade;
                    zListView.setAdapter(zActivity.zEventAdapter);
                    // Set only after the adapter holds the new list. It stays unset if the query
                    // fails.
                    activity.finishedCountCreated = true;
                    Log.e("AAAAAAAAAAAAA", String.valueOf(pokerEvents.size()));
                    if (pd != null)
                        pd.dismiss();

                    // The one-shot flag is consumed here, so the hosting screen appears once.
                    // Otherwise the menu buttons are restored.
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
                    // The open-after-creating flag is cleared on failure so a later refresh does
                    // not retry that event.
                    activity.openEventAfteCreating = false;
                    Toast.makeText(activity,"שגיאה בפנייה לשרת",Toast.LENGTH_SHORT).show();

                    if (pd != null)
                    pd.dismiss();
                }
            }
        });
    }




    /**
     * Returns the host's "stars" value from the _User class, blocking on a synchronous find(). The
     * result is 1 if the query throws. If the field is absent, getInt gives 0. The host is
     * expected to exist, because the first result is read without a size check.
     */
    public  int getEventHostStars(ParseUser hostUser)
    {
        int stars=1;
        ParseQuery<ParseObject> query = ParseQuery.getQuery("_User");
        Log.e("getEventHostStars", "getEventHostStars " +hostUser.getObjectId().toString());
        query.whereEqualTo("objectId", hostUser.getObjectId().toString());
        try {
            List<ParseObject> objects = query.find();
            ParseObject messageS =objects.get(0);
             stars=messageS.getInt("stars");
            Log.e("getEventHostStars", String.valueOf(stars));


        } catch (ParseException e) {
            e.printStackTrace();
            Log.e("get stars error" + getClass().getSimpleName(), "Error: " + e.getMessage());
        }
        return stars;
    }

}
