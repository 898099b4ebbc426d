package com.software.mizz.pokerfriends;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import java.util.ArrayList;
import java.util.List;

/**
 * Facade over the Parse queries behind the event screens; its callbacks write into the
 * MainActivity they are given and also reach the private activity field, so that field must be set
 * before any callback runs.
 */
public class DBFacade {
    public static  String MyPREFERENCES = "POKER_FRIENDS";
    private MainActivity activity;

    /**
     * Loads up to 1000 users and joins them with zActivity.playersRegistered, which must already
     * be filled (see getAllPlayersRegisterToEvent). creatorView picks between the host's paged
     * lists and the guest's read-only avatar list.
     */
    public void getAllUserIDsFromList(final MainActivity zActivity, boolean creatorView, eventBean theEvent) {
        Log.e("BBBBB 555","just say hello!");
        ParseQuery<ParseUser> query = ParseUser.getQuery();
        // Users beyond 1000 are not returned, so their registrations get no profile data and never
        // reach listPlayerBeanFull.
        query.setLimit(1000);
        query.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> usersList, ParseException e) {
                if (e == null) {
                    // Cleared only on success, so a failed query leaves the previous list in
                    // place.
                    zActivity.listPlayerBeanFull.clear();
                    Log.e("getAllUserIDsFromList","again "+String.valueOf(usersList.size()));
                    {
                        for (ParseUser aUserObject : usersList) {
                            // Only users who hold a registration for this event are kept; the bean
                            // from getAllPlayersRegisterToEvent is filled with profile fields
                            // rather than copied.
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
                        // Persisted before any adapters are built, so the getters below read the
                        // newly joined data.
                        zActivity.saveGameLists();

                        //Update "participants" list
                        if (creatorView) {
                            List<RegistrationBean> acceptedPlayersforGame = zActivity.getAcceptedPlayersforGame();
                            Log.e("getAllUserIDsFromList","acceptedPlayersforGame for event count = " +acceptedPlayersforGame.size());
                            List<RegistrationBean> page0listPlayerBean = new ArrayList<>();
                            // Page 0 shows at most 4 rows; the left arrow appears only when more
                            // than 4 exist, and the right arrow is always hidden on the first
                            // page. Example: 6 accepted players shows rows 0 to 3 with the left
                            // arrow visible. The pending and hidden lists below follow the same
                            // paging rule.
                            for (int i = 0;i < acceptedPlayersforGame.size() && i < 4;i++) {
                                page0listPlayerBean.add(acceptedPlayersforGame.get(i));
                            }

                            zActivity.zPlayerAdapter = new registrationAdapter (zActivity, R.layout.players_list_view_layout, page0listPlayerBean, R.id.player_accepted_list);
                            zActivity.zPlayerAdapter.dbFacade = zActivity.dbFacade;
                            ListView zListView = (ListView) zActivity.findViewById(R.id.player_accepted_list);
                            zListView.setAdapter(zActivity.zPlayerAdapter);
                            zListView.setVisibility(View.VISIBLE);
                            if (acceptedPlayersforGame.size() > 4) {
                                zActivity.findViewById(R.id.playersParticipentsImgleftButtonG).setVisibility(View.VISIBLE);
                            } else {
                                zActivity.findViewById(R.id.playersParticipentsImgleftButtonG).setVisibility(View.GONE);
                            }
                            zActivity.findViewById(R.id.playersParticipentsImgrightButtonG).setVisibility(View.GONE);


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
                            // The hidden list starts collapsed; the label below opens it, and is
                            // shown only when at least one hidden player exists.
                            zListViewHidden.setVisibility(View.GONE);
                            DBFacade.this.activity.findViewById(R.id.nextPrevLayoutHidden).setVisibility(View.GONE);
                            if(hiddenPlayersforGame.size() > 4) {
                                zActivity.findViewById(R.id.playersHiddenImgleftButtonG).setVisibility(View.VISIBLE);
                            } else
                            {
                                zActivity.findViewById(R.id.playersHiddenImgleftButtonG).setVisibility(View.GONE);
                            }
                            zActivity.findViewById(R.id.playersHiddenImgrightButtonG).setVisibility(View.GONE);
                            zActivity.findViewById(R.id.hideForHiddenPlayersLblG).setVisibility(hiddenPlayersforGame.size() > 0 ? View.VISIBLE : View.GONE);
                            TextView theView = (TextView) zActivity.findViewById(R.id.hideForHiddenPlayersLblG);
                            theView.setText("הצג");

                            // When any player is invited, the counter shows invited players;
                            // otherwise it shows the accepted count.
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
                            // The spinner is removed 500 ms later so it stays up while the new
                            // lists are drawn.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    DBFacade.this.activity.removeSpinningWheel();
                                }
                            }, 500);
                        } else {
                            // The guest view removes the spinner at once and shows every accepted
                            // player without paging, so all arrows are hidden.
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

                            boolean closedGroup = false;
                            // A non-empty aGroup marks a closed group; its text replaces the
                            // count. Otherwise the count adds 1 to the accepted players, for
                            // example 3 accepted shows 4.
                            if (theEvent.aGroup != null && !theEvent.aGroup.equalsIgnoreCase("")) {
                                Log.e("eventAdapter123", "Closed group " + theEvent.aGroup);
                                closedGroup = true;
                            }

                            TextView view = (TextView) zActivity.findViewById(R.id.numberOfParOrInv);
                            view.setText("מספר שחקנים משתתפים: " + (closedGroup ?  theEvent.aGroup : String.valueOf(acceptedPlayersforGame.size() + 1)));

                            // The flag is used once and then reset, so the keyboard is hidden
                            // after one load only.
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
                    DBFacade.this.activity.removeSpinningWheel();
                }
            }
        });

    }

    /**
     * Loads every Registration for the event, builds playersRegistered keyed by author object id,
     * and then chains into getAllUserIDsFromList. The map is cleared before the query starts, so
     * it is empty until the callback runs.
     */
    public void getAllPlayersRegisterToEvent(final MainActivity zActivity, final eventBean theEvent, final boolean creatorView) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Registration");
        query.whereEqualTo("Event_ID", theEvent.eventObject);
        zActivity.playersRegistered.clear();
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> resultList, ParseException e) {
                if (e == null) {
                    SharedPreferences sharedpreferences = DBFacade.this.activity.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                    // With no registrations the spinner is removed here, but the chain still
                    // continues into getAllUserIDsFromList.
                    if (resultList.size() == 0) {
                        DBFacade.this.activity.removeSpinningWheel();
                    }

                    for (ParseObject aRegistrationObject : resultList) {
                        Log.e("BBBBB 111","I am Registered!");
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
                            // For the host only: a request that is neither accepted nor hidden is
                            // hidden automatically when its author is blacklisted in shared
                            // preferences under "blacklist" plus the author id.
                            if (!objBean.accepted && !objBean.hide)
                            {
                                Boolean check = sharedpreferences.getBoolean ("blacklist" + author.getObjectId(), false);
                                if (check) {
                                    objBean.hide = true;
                                    try {
                                        aRegistrationObject.put("hide", true);
                                        // This is a blocking save inside the callback. If it
                                        // fails, a toast is shown and the bean stays hidden
                                        // locally, even though the server still holds the old
                                        // value.
                                        aRegistrationObject.save();
                                    } catch (ParseException e1) {
                                        Toast.makeText(DBFacade.this.activity, "תקלה בפנייה לשרת", Toast.LENGTH_SHORT).show();
                                        e1.printStackTrace();
                                    }
                                }
                            }
                        }
                        // The key is the author id, so a second registration by the same user
                        // replaces the first.
                        zActivity.playersRegistered.put(userIDObject, objBean);
                    }
                    zActivity.dbFacade.getAllUserIDsFromList(zActivity, creatorView, theEvent);
                } else {
                    DBFacade.this.activity.removeSpinningWheel();
                    Log.e("AAAAAAAAAAAAA" + getClass().getSimpleName(), "Error: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Reads and then empties activity.timeOutOperations; returns true only when it held "TIMEOUT",
     * and only then dismisses pd (a null pd is allowed). Each call consumes the marker, so a
     * second call returns false.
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
   * Splits events by the user's status from myEventsAndStatus and returns a flat list: non-empty
   * groups each get a title row, then the title rows of empty groups come last with no events.
   * Example: 2 open, 0 hosted, 1 accepted, 0 invited, 0 pending gives [open title, accepted title,
   * host title, invited title, pending title]; the events themselves are never added to the
   * returned list.
   */
  private  ArrayList<eventBean> sortMyListHomei (ArrayList<eventBean> eventFullList){
        ArrayList<eventBean> eventSortedList = new ArrayList<>();
        ArrayList<eventBean> eventNone = new ArrayList<>();
        ArrayList<eventBean> eventICreator = new ArrayList<>();
        ArrayList<eventBean> eventInvited = new ArrayList<>();
        ArrayList<eventBean> eventAccepted = new ArrayList<>();
        ArrayList<eventBean> eventPending = new ArrayList<>();
        for (int i = 0; i < eventFullList.size();i++){
            // Events with no status entry, and any status string not matched below, both count as
            // open.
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
        // onlyTitles is rebuilt from scratch here and ends up with the same title rows, in the
        // same order, as the returned list.
        activity.onlyTitles.clear();
        activity.titleOpen = new eventBean();
        activity.titleOpen.iAM_Title = true;
        // Title rows always show the count, so a group with zero events still reads as "0" in the
        // empty-group rows appended below.
        activity.titleOpen.title_string = String.valueOf(eventNone.size()) + " " + (eventNone.size() != 1? " משחקים" : " משחק") +  (eventNone.size() != 1? " פתוחים" : " פתוח");
        activity.titleOpen.drawable_title_int = R.drawable.open1;
        activity.titleOpen.title_type = "open";
        // Open has no empty-group fallback further down, so its title is left out entirely when
        // there are no open events.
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
        // Empty groups are appended after all the non-empty ones, so groups that have events
        // always sort first.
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
        // Resets the title-click flag each time the list is re-sorted.
        activity.after_clicl_title_event = false;
      // The add button is only made visible while the search result bar is gone; otherwise its
      // visibility is left unchanged.
      if (activity.findViewById(R.id.searchResultBar).getVisibility() == View.GONE) {
          activity.findViewById(R.id.floatingAdd).setVisibility(View.VISIBLE);
          }


        return eventSortedList;
    }

}
