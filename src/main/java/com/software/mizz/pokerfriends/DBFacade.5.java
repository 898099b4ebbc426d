package com.software.mizz.pokerfriends;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FindCallback;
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
import java.util.List;
import java.util.TimeZone;

/*
 * Facade over the Parse backend for poker events, registrations and invitations.
 */
public class  DBFacade {

    private MainActivity activity;
    public static String MyPREFERENCES = "POKER_FRIENDS" ;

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
        // Calendar months are zero-based, so the +1 above is undone here; the local date is
        // rebuilt as midnight in GMT, not local midnight.
        cal.set(year, month - 1, day, 0, 0, 0);
        Date inDate = cal.getTime();


        final List<PokerEvent> pokerEvents = new ArrayList<>();

        //Query Parse DB
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Events");
        // Only events strictly before today's midnight GMT match, so a game later today is not
        // history. Example: run at 15:00 on day D, inDate is D 00:00:00 GMT and a game at D 20:00
        // GMT is excluded.
        query.whereLessThan("When", inDate);
        final DBFacade ZDBFacade = this;
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> scoreList, ParseException e) {
                if (e == null) {
                    // A true result means the dialog's timeout already handled this request, so
                    // the late results are dropped without touching the screen.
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

                        // The cast and the getObjectId call below assume every event has an author
                        // that is a user; a missing author throws inside this callback.
                        pokerEvent.author = (ParseUser) aPokerEvent.getParseObject("author");// must have, column type = ParseUser!

                        // Being the author always wins over any registration status, and it is
                        // written back to the status map so later screens see "creator".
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
                            // This adjusted calendar is never read; the displayed date comes from
                            // whenPoker directly.
                            cal.add(Calendar.DATE, -1);

                            Log.e("READDDDDDDDDDD1", String.valueOf(pokerEvent.whenPoker.getDay()));
                            Log.e("READDDDDDDDDDD1", pokerEvent.whenPoker.toString());

                            // The date is formatted in GMT to match how When is stored; kk gives
                            // hours 1 to 24, so midnight shows as 24:00.
                            SimpleDateFormat destFormat = new SimpleDateFormat("MMM dd, yyyy  kk:mm");
                            destFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                            String dateResult = destFormat.format(pokerEvent.whenPoker);


                            Log.e("READDDDDDDDDDD3", dateResult);

                            pokerEvents.add(pokerEvent);// row added to list

                            eventBean eb = new eventBean();
                            // The name is game type, the prefix letter, then city with the country
                            // suffix and commas removed; a null gameType or city throws here.
                            eb.name = String.format("%s %s%s",pokerEvent.gameType,"\u05d1",
                                       pokerEvent.city.replace(", ישראל","").replace(",",""));
                            eb.details = dateResult;
                            // Icon choice compares against the exact Hebrew game type strings
                            // saved with the event; any other type, including Omaha, gets the
                            // Omaha icon.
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

                            // Each accepted row goes into both the activity's cached results and
                            // the list the new adapter shows, so the two stay the same.
                            activity.lastEventsListQueryResults.add(eb);
                            eventFullList.add(eb);
                            Log.e("READDDDDDDDDDD", pokerEvent.displayString());
                        }
                    }
                    // A new adapter replaces the old one on every run; the list is only shown
                    // after all rows are built.
                    activity.zEventAdapter = new eventAdapter(activity, R.layout.event_list_view_layout, eventFullList);
                    activity.zEventAdapter.dbFacade = ZDBFacade;
                    ListView listView_events = (ListView) activity.findViewById(R.id.event_list);
                    listView_events.setAdapter(activity.zEventAdapter);
                    Log.e("AAAAAAAAAAAAA", String.valueOf(pokerEvents.size()));
                    ((TextView) activity.findViewById(R.id.searchResultsBarText)).setText("היסטוריית משחקים");
                    activity.onBackPressedBahavior = "eventsScreenRedBar";
                    activity.findViewById(R.id.searchResultBar).setVisibility(View.VISIBLE);
                    if (pd != null)
                        pd.dismiss();
                } else {
                    Log.e("AAAAAA" + getClass().getSimpleName(), "Error: " + e.getMessage());
                    Toast.makeText(activity, "שגיאה בפנייה לשרת", Toast.LENGTH_SHORT).show();
                    // A failed load clears this flag so no event page opens after it.
                    activity.openEventAfteCreating = false;
                    finalizeTimeOut(pd);
                    if (pd!=null)
                        pd.dismiss();
                }
            }
        });
    }




    public void getAllEventTodayAndBeyondAndMyStatuses(final MainActivity zActivity,
                                                       final ListView zListView, final ProgressDialog pd)
    {
       // Loads my registration statuses (invited, accepted, pending), then the events from today on

        final ArrayList<eventBean> eventFullList =  new ArrayList<>();
        if (zActivity.zPlayerAdapter!= null)
        {
            zActivity.zPlayerAdapter.clear();
            zActivity.zPlayerAdapter.notifyDataSetChanged();
        }

        // The status map is rebuilt from the server, so statuses written locally earlier are
        // dropped until this query finishes.
        zActivity.myEventsAndStatus.clear();

        //Query Parse DB
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Registration");
        query.whereEqualTo("author",ParseUser.getCurrentUser());

        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> scoreList, ParseException e) {
                if (e == null) {
                    if (finalizeTimeOut(pd)) return;

                    SharedPreferences sharedpreferences = activity.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                    long lastAcceptedSaved = sharedpreferences.getLong("lastAcceptedGame",-1);
                    long lastInvitedSaved  = sharedpreferences.getLong("lastInvitedToGame",-1);

                    for (ParseObject aRegistrationObject : scoreList) {

                        boolean accepted = aRegistrationObject.getBoolean("accepted");
                        boolean invited =  aRegistrationObject.getBoolean("invited");
                        ParseObject eventID = aRegistrationObject.getParseObject("Event_ID");

                        // Invited beats accepted: a row with both flags set shows as "invited". A
                        // row with neither is "pending".
                        String myStatus = accepted ? "accepted" :  "pending";
                        if(invited) {
                              myStatus = "invited";

                              // Check if new, have to have star
                              long dateOfLastInvite = aRegistrationObject.getCreatedAt().getTime();
                              // A star shows only for invitations created after the last saved
                              // time. Reads use lastInvitedToGame but writes use saveInvitedNew,
                              // so the saved mark is not what is read next time.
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
                            // Accepted rows use updatedAt, since accepting changes an existing row
                            // rather than making one.
                            long dateOfLastAccept = aRegistrationObject.getUpdatedAt().getTime();
                            // Same read and write key mismatch as above: reads use
                            // lastAcceptedGame, writes use saveAcceptedNew.
                            if (dateOfLastAccept>lastAcceptedSaved)
                            {
                                lastAcceptedSaved =dateOfLastAccept;
                                SharedPreferences.Editor editor = sharedpreferences.edit();
                                editor.putLong("saveAcceptedNew",lastAcceptedSaved);
                                editor.commit();
                                activity.showStarOnAccepted = true;
                            }
                        }




                        // Event_ID must be set on every registration; a null pointer here stops
                        // the whole load.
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



    public boolean RegisterToEvent(final eventBean theEvent )
    {
        // Add a new entry in Registration DB for this event + user
        ParseObject  Registration = new ParseObject("Registration");
        // A new registration starts not accepted, not hidden and not invited, which the status
        // logic reads as "pending".
        Registration.put("Event_ID",theEvent.eventObject);
        Registration.put("author",ParseUser.getCurrentUser());
        Registration.put("accepted",false);
        Registration.put("hide",false);
        Registration.put("invited",false);

        Registration.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e)
            {
                if(e==null){

                    // update the local status and the screen
                    ((Button)activity.findViewById(R.id.register_unregisterBtn)).setBackgroundResource(
                            R.drawable.cancel_reg);
                    Toast.makeText(activity,"בקשתך למשחק נקלטה",Toast.LENGTH_SHORT).show();
                    // The local status is set only after the save succeeds, so the screen never
                    // shows "pending" for a failed save.
                    activity.myEventsAndStatus.put(theEvent.eventObject.getObjectId(),"pending"); // local machine
                    ((TextView)activity.findViewById(R.id.eventStatusG)).setTextColor(Color.RED);
                    ((TextView)activity.findViewById(R.id.eventStatusG)).setText("סטטוס: ממתין לאישור המארח");
                    ((TextView)activity.findViewById(R.id.eventStatusG)).setVisibility(View.VISIBLE);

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
        // Always returns true at once; the outcome of the save is known only in the callback.
        return true;
    }



    public void InviteAGroupToEvent(eventBean theEvent, String groupName, boolean silent) {

        // The flag is cleared before the loop, so it is off even if no one is invited.
        activity.inviteAGroupInvitation = false;
            for (String key :activity.allOfMyFriends.keySet()) {
                friendsBean zfb = activity.allOfMyFriends.get(key);
                if (activity.myGroupsFacade.checkIfPlayerExistInGroup(groupName, zfb.player_id))
                {
                    Log.e("InviteAllFriendsToEvent", zfb.playerNickname);
                    Log.e("InviteAllFriendsToEvent", zfb.player_id);
                    // Must get the ParseUser Object to create record in registration DB
                    ParseQuery<ParseUser> queryAllUsers = ParseUser.getQuery();
                    queryAllUsers.setLimit(1000);
                    try {
                        queryAllUsers.whereEqualTo("objectId", zfb.player_id);
                        // find() blocks the calling thread for each friend in the group.
                        List<ParseUser> usersList = queryAllUsers.find();

                        // objectId is unique, so at most one user comes back. If none is found or
                        // the query fails, the user object cached by an earlier lookup, or null,
                        // is used.
                        if (usersList.size()>0) // 1 ONLY BUT...
                            zfb.theFriendsUserObject = usersList.get(0);
                    } catch (Exception e4) {
                        Toast.makeText(activity, "תקלה בפנייה לשרת", Toast.LENGTH_SHORT).show();
                        Log.e(getClass().getSimpleName(), "User update error: " + e4);
                        Log.e("Saved successfully", "User update error: " + e4);
                    }

                   // Each invite is silent so one dialog can cover the whole group; with silent
                   // set, the caller shows nothing at all.
                   InviteToEvent(theEvent, zfb.theFriendsUserObject, true);  // true: silent
                }
            }

        if (!silent) {
            activity.ShowDialog("הזמנות למשחק נשלחו לכל חברי קבוצת " + groupName,R.drawable.invite3, new MainActivity.Command() {
                @Override
                public void execute() {

                    // Closing the dialog resets every invite mode flag before going back, so the
                    // next screen does not stay in invite mode.
                    activity.IAmInvitingNow_OK = false;
                    activity.IAmInvitingNow_OK_first_onback = false;
                    activity.singleFriendsInvitation = false;
                    activity.inviteAGroupInvitation = false;
                    activity.onBackPressed();
                }
            });
        }

    }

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
                // One blocking lookup per friend, so time grows with the number of friends.
                List<ParseUser> usersList  = queryAllUsers.find();

                if (usersList.size()>0) // 1 ONLY BUT...
                    zfb.theFriendsUserObject = usersList.get(0);

                } catch (Exception e4) {
                Toast.makeText(activity, "תקלה בפנייה לשרת", Toast.LENGTH_SHORT).show();
                Log.e(getClass().getSimpleName(), "User update error: " + e4);
                Log.e("Saved successfully", "User update error: " + e4);
            }


            // A failed lookup still calls InviteToEvent, using any user object left from an
            // earlier run.
            InviteToEvent(theEvent,zfb.theFriendsUserObject,true);  // true: silent
        }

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




}
