package com.software.mizz.pokerfriends;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps Parse reads and writes for registrations, events, friendships and push messages. Every
 * network call runs in the background and reports back through callbacks that touch views on the
 * activity, so the activity field must be set before any method here is called.
 */
public class DBFacade {
    private MainActivity activity;
    public static String MyPREFERENCES = "POKER_FRIENDS";


    public void UpdateRegistrationHide(RegistrationBean registerBean, final Button acceptBtn, final Button messageBtn, final Button hideBtn, final Boolean alwaysHide) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Registration");
        Log.e("BBBBB 111223", registerBean.author.getObjectId());
        query.whereEqualTo("author", registerBean.author);
        query.whereEqualTo("Event_ID", registerBean.eventID);

        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(final List<ParseObject> resultList, ParseException e) {
                if (e == null) {
                    if (resultList.size() == 0) {
                        // An empty result means the registration is gone on the server. The
                        // spinner is cleared and the game screen refreshed so the stale row
                        // disappears.
                        activity.show_dialog_as_error("השחקן הסיר את השתתפותו במשחק");
                        activity.removeSpinningWheel();
                        activity.findViewById(R.id.refreshGameG).callOnClick();
                    } else
                        for (ParseObject aRegistrationObject: resultList) {
                            Log.e("BBBBB 111", "Found !!!");
                            // The stored flag is flipped relative to the bean's value, not the
                            // server's. If the bean is stale, the toggle can end up writing the
                            // same value the server already holds.
                            aRegistrationObject.put("hide", !registerBean.hide);
                            SharedPreferences sharedpreferences = activity.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                            try {
                                // This is a blocking save inside a find callback. The bean and the
                                // buttons change only after it succeeds; on failure the bean keeps
                                // its old value and the UI is left as it was.
                                aRegistrationObject.save();

                                // The bean is toggled only after the save succeeds, so the local
                                // state follows what was stored.
                                registerBean.hide = !registerBean.hide;
                                if (registerBean.hide) {
                                    acceptBtn.setBackgroundResource(R.drawable.sand_watch2);
                                    acceptBtn.setVisibility(View.GONE);
                                    messageBtn.setVisibility(View.GONE);
                                    hideBtn.setBackgroundResource(R.drawable.moon1);
                                    Toast.makeText(activity.getApplicationContext(),
                                            " השחקן " + registerBean.userNickname + " יועבר לרשימת המוסתרים ", Toast.LENGTH_SHORT).show();
                                    // The blacklist key is written only when hiding with
                                    // alwaysHide set. Un-hiding always removes it, so restoring a
                                    // player also clears the permanent hide.
                                    if (alwaysHide) {
                                        SharedPreferences.Editor editor = sharedpreferences.edit();
                                        // The key is "blacklist" plus the author's object id, so
                                        // there is one entry per author across all events.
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
                                    SharedPreferences.Editor editor = sharedpreferences.edit();
                                    editor.remove("blacklist" + registerBean.author.getObjectId());
                                    editor.commit();
                                }
                                // The hide button is re-enabled only on success; on a save error
                                // it keeps whatever enabled state the caller gave it.
                                hideBtn.setEnabled(true);
                                // The refresh click rebuilds the game screen, so the buttons
                                // changed above only matter until that reload.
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

    public void sendMessageToPlayer(RegistrationBean registerBean, String YouEditTextValueSTR, String whomStr) {
        try {
            Map<String, String> params = new HashMap<>();
            // The recipient comes from the bean's userIDObject, and moredata is always sent here,
            // even when empty.
            params.put("id", registerBean.userIDObject);
            params.put("message", YouEditTextValueSTR);
            params.put("moredata", whomStr);
            // All messaging goes through the same cloud function "test" with keys id, message and
            // optional moredata.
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
     * Like sendMessageToPlayer, but success is only logged; only failures reach the user as a
     * toast.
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

    public void sendMessageToPlayerOnlyID(String theID,final String YouEditTextValueSTR, String whomStr) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("id", theID);
            params.put("message", YouEditTextValueSTR);
            // Skips moredata when it is empty, so the cloud function receives no key at all rather
            // than an empty value.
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
     * Deletes the current user's registrations for the event. The returned true only means the
     * query was started, not that anything was removed.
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
                            // The delete is fire-and-forget. The UI and myEventsAndStatus are
                            // updated at once, whether or not the delete later succeeds.
                            aRegistrationObject.deleteInBackground();
                            ((Button)( activity.findViewById(R.id.register_unregisterBtn))).setBackgroundResource(R.drawable.register_to_game);
                            Toast.makeText(activity, "רישומך למשחק בוטל",
                                    Toast.LENGTH_SHORT).show();
                            // The event's entry in myEventsAndStatus is dropped so local status
                            // agrees with the removed registration.
                            activity.myEventsAndStatus.remove(theEvent.eventObject.getObjectId());
                            activity.findViewById(R.id.emailAllBtnG).setVisibility(View.GONE);
                            ((TextView)activity.findViewById(R.id.eventStatusG)).setVisibility(View.GONE);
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
     * Removes every registration for the event, then the event itself, then notifies accepted
     * players. The steps are chained so the event is looked up only after the registration query
     * returns. The returned true does not reflect the outcome.
     */
    public boolean RemoveEventAndRegisteredPlayers(final eventBean theEvent, final String cancelReason) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Registration");
        query.whereEqualTo("Event_ID", theEvent.eventObject);

        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(final List<ParseObject> resultList, ParseException e) {
                if (e == null) {
                        for (ParseObject aRegistrationObject: resultList) {
                            // Each registration delete is started without waiting, so the event
                            // delete below can run before these finish.
                            aRegistrationObject.deleteInBackground();
                            Log.e("Removed player", "event = " + theEvent.objectID+" player = " +aRegistrationObject.getObjectId());
                        }
                    Log.e("RemoveEventAndRegistere","Removed registered players!");

                    // Remove the event
                    ParseQuery<ParseObject> query = ParseQuery.getQuery("Events");
                    // The event is matched by objectId, so at most one row is expected, but the
                    // loop deletes whatever matches.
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

                                // Recipients come from the activity's in-memory player list, not
                                // from the deleted registrations. The list must hold this event's
                                // players when the method is called.
                                List<String> playerID_to_send = new ArrayList<>();
                                for(int i=0; i<activity.listPlayerBeanFull.size();i++)
                                {
                                    if(activity.listPlayerBeanFull.get(i).accepted) {
                                        countAccepted++;
                                        playerID_to_send.add(activity.listPlayerBeanFull.get(i).userIDObject);
                                    }
                                }

                                // With no accepted players, nothing is pushed and only the cancel
                                // dialog is shown.
                                if(countAccepted == 0){
                                    Log.e("RemoveEventAndRegistere","no players registered, no push to send");
                                    activity.ShowDialog("המשחק בוטל", R.drawable.button_cancel1, new MainActivity.Command() {
                                        public void execute() {
                                            activity.onBackPressed();
                                        }
                                    });

                                }
                                else{
                                    // The prefix depends on is_tournament. The name comes from
                                    // currentEventOnGameScreen, which is assumed to be this event.
                                    // Example: cancelling a tournament with reason "rain" gives
                                    // the tournament prefix, then the name, then the reason after
                                    // the cancel-reason label.
                                    String pushMessage = ((theEvent.is_tournament)? "בוטל הטורניר: ":"בוטל המשחק: ")+activity.currentEventOnGameScreen.name+". סיבת ביטול: "+cancelReason;
                                    for(int i=0; i<playerID_to_send.size();i++){
                                        // An empty moredata string is passed so
                                        // sendMessageToPlayerOnlyID leaves that key out.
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
        return true;

    }

    /**
     * Creates a friendship with author_id unless one already exists in either direction. It then
     * deletes pending proposals between the two users both ways, pushes a confirmation to the
     * requester and reloads the lists. Each step starts only after the previous one succeeds.
     */
    public void acceptFriendRequest(final String author_id, final String suggesterName, final ImageView starInGameScreen) {

        // Skip if a friendship between the two users already exists
        ParseQuery<ParseObject> queryWeAreFriendsIStart = ParseQuery.getQuery("Friendships");
        // Friendships rows store plain object-id strings in player1 and player2, not user
        // pointers, so both orderings must be queried.
        queryWeAreFriendsIStart.whereEqualTo("player1", ParseUser.getCurrentUser().getObjectId());
        queryWeAreFriendsIStart.whereEqualTo("player2", author_id);

        ParseQuery<ParseObject> queryWeAreFriendsYouStart = ParseQuery.getQuery("Friendships");
        queryWeAreFriendsYouStart.whereEqualTo("player1",author_id);
        queryWeAreFriendsYouStart.whereEqualTo("player2",ParseUser.getCurrentUser().getObjectId());

        List<ParseQuery<ParseObject>> queriesBothList = new ArrayList<>();
        queriesBothList.add(queryWeAreFriendsIStart);
        queriesBothList.add(queryWeAreFriendsYouStart);
        // The OR of the two orderings finds an existing pair whichever user started it.
        ParseQuery<ParseObject> queriesBoth = ParseQuery.or(queriesBothList);
        queriesBoth.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> proposalList, ParseException e) {
                if(e == null){
                    Log.e("QWeAreFriendsUIStart",String.valueOf(proposalList.size()));
                    // An existing friendship stops everything: no proposals are deleted, no push
                    // is sent, nothing is reloaded, and the star is not shown.
                    if(proposalList.size()>0){
                        Log.e("QWeAreFriendsIUStart","greater than zero");
                    }
                    else{
                        // Create the friendship
                        ParseObject friendshipCreation = new ParseObject("Friendships");
                        // A new row always puts the accepting user in player1 and the requester in
                        // player2.
                        friendshipCreation.put("player1", ParseUser.getCurrentUser().getObjectId());
                        friendshipCreation.put("player2", author_id);

                        friendshipCreation.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    Log.e("Saved successfully","friendshipCreation Saved successfully");

                                    ParseQuery<ParseObject> queryReceivedProposals = ParseQuery.getQuery("Proposals");
                                    queryReceivedProposals.whereEqualTo("Suggest_to",ParseUser.getCurrentUser().getObjectId());
                                    queryReceivedProposals.whereEqualTo("author_id", author_id);
                                    ParseQuery<ParseObject> queryReceivedProposalsOpposite = ParseQuery.getQuery("Proposals");
                                    queryReceivedProposalsOpposite.whereEqualTo("author_id", ParseUser.getCurrentUser().getObjectId());
                                    queryReceivedProposalsOpposite.whereEqualTo("Suggest_to",author_id);

                                    List<ParseQuery<ParseObject>> queriesBothList = new ArrayList<>();
                                    queriesBothList.add(queryReceivedProposals);
                                    queriesBothList.add(queryReceivedProposalsOpposite);
                                    // Proposals are cleared in both directions so a crossed
                                    // request from the other side does not linger.
                                    ParseQuery<ParseObject> queriesBoth = ParseQuery.or(queriesBothList);

                                    queriesBoth.findInBackground(new FindCallback<ParseObject>() {
                                        @Override
                                        public void done(List<ParseObject> proposalList, ParseException e) {
                                            if(e == null){
                                                Log.e("queryReceivedProposals",String.valueOf(proposalList.size()));
                                                if(proposalList.size()>0){
                                                    Log.e("getAllOfMyProposals","greater than zero");
                                                    for (ParseObject aProposal: proposalList) {
                                                        try {
                                                            // Each proposal is deleted with a blocking call. If
                                                            // one fails, a toast is shown and the loop goes on
                                                            // with the rest.
                                                            aProposal.delete();
                                                        } catch (ParseException e11) {
                                                            Log.e("RemoveProposal","Error in removing "+e11.toString());
                                                            Toast.makeText(activity, "שגיאה בפנייה לשרת", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                }
                                                // Send a message to the player who sent to you the request !
                                                Map<String, String> params = new HashMap<>();
                                                params.put("id", author_id);
                                                // The confirmation names the current user through
                                                // currentUserNickname, which must be set before
                                                // accepting.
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

                                                // The lists are reloaded without waiting for the
                                                // push result, so a push failure still leaves the
                                                // friendship and the refreshed lists in place.
                                                getAllOfMyProposalsAndFriends();
                                                // starInGameScreen may be null when accepting from
                                                // outside the game screen.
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
}
