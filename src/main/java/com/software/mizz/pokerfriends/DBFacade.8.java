package com.software.mizz.pokerfriends;

import android.app.Dialog;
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
import com.parse.SaveCallback;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles Parse queries for friendships and friend proposals and updates the main screen
 * from their results.
 */
public class DBFacade {

    private MainActivity activity;

    /**
     * Rebuilds activity.allOfMyFriends from scratch and then redraws the friends section. The map
     * is cleared synchronously, but it is only refilled once the nested callbacks finish, so
     * anything that reads it in between sees an empty map.
     */
    public void getAllOfMyFriends() {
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
                            fb.player_id = object.getString("player2");
                            activity.allOfMyFriends.put(fb.player_id, fb);
                        }
                    }
                    // This runs only after the first query succeeds, so both directions of a
                    // friendship are read in turn. Keys are player ids, so a friend found in both
                    // directions gives a single entry. The value found later replaces the earlier
                    // one.
                    ParseQuery<ParseObject> queryWeAreFriendsIStart = ParseQuery.getQuery("Friendships");
                    queryWeAreFriendsIStart.whereEqualTo("player2", ParseUser.getCurrentUser().getObjectId());
                    queryWeAreFriendsIStart.findInBackground(new FindCallback<ParseObject>() {
                        public void done(List<ParseObject> objects, ParseException e) {
                            if (e == null) {
                                Log.e("queryWeAreFriendsUStart", String.valueOf(objects.size()));
                                if (objects.size() > 0) {
                                    Log.e("queryWeAreFriendsUStart", "size = " + String.valueOf(objects.size()));
                                    for (ParseObject object : objects) {
                                        friendsBean fb = new friendsBean();
                                        fb.player_id = object.getString("player1");
                                        activity.allOfMyFriends.put(fb.player_id, fb);
                                    }
                                }

                                if (activity.allOfMyFriends.size() > 0) {
                                    // Loads up to 1000 users and matches them against the friend
                                    // ids on the client. A friend who falls outside the returned
                                    // users keeps a bean with only player_id set, and is still
                                    // listed and counted.
                                    ParseQuery<ParseUser> queryUsersOfProposals = ParseUser.getQuery();
                                    queryUsersOfProposals.setLimit(1000);
                                    queryUsersOfProposals.findInBackground(new FindCallback<ParseUser>() {
                                        public void done(List<ParseUser> objects, ParseException e) {
                                            if (e == null) {
                                                Log.e("queryUsersOfFriends", "queryUsersOfFriends list  " + String.valueOf(objects.size()));
                                                for (ParseUser userObject : objects) {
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

                                                // The adapter gets fresh beans rather than the beans
                                                // held in the map. Because of this, clearing or
                                                // changing the adapter's list later does not touch
                                                // allOfMyFriends.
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

                                                // A new adapter is created on every reload and
                                                // replaces any earlier one on the ListView. The
                                                // empty-friends branch below reuses the old adapter
                                                // only to clear it.
                                                activity.zfriendsAdapter = new friendsAdapter(
                                                        activity,
                                                        R.layout.friend_list_view_layout,
                                                        onlyFriends,
                                                        R.id.my_friends_list, false);
                                                ((ListView) activity.findViewById(R.id.my_friends_list)).setAdapter(activity.zfriendsAdapter);
                                                activity.findViewById(R.id.my_friends_list).setVisibility(View.VISIBLE);
                                                if (onlyFriends.size() > 0) {
                                                    activity.findViewById(R.id.hideFriendsblG).setVisibility(View.VISIBLE);
                                                } else {
                                                    activity.findViewById(R.id.hideFriendsblG).setVisibility(View.GONE);

                                                }

                                                // A non-null progress dialog means the
                                                // friend-picking flow started this load. In that
                                                // case only the pick/send button is shown. Otherwise
                                                // the three bulk-action buttons are shown.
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
                                                // Errors from this third query only dismiss the pick
                                                // dialog. The group refresh, hiding the messages
                                                // layout and removeSpinningWheel run before this
                                                // callback fires, because they sit after the async
                                                // call.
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

                                    // With no friends, the bulk-action buttons are hidden whether
                                    // or not a pick dialog was open. Only the pick flow gets its
                                    // send button shown again.
                                    if (activity.pickFriendsProgressDialog != null) {
                                        activity.pickFriendsProgressDialog.dismiss();
                                        activity.pickFriendsProgressDialog = null;
                                        activity.findViewById(R.id.sendInvitePick).setVisibility(View.VISIBLE);
                                    }
                                    activity.findViewById(R.id.inviteAllfriendsBtn).setVisibility(View.GONE);
                                    activity.findViewById(R.id.addToGroupBtn).setVisibility(View.GONE);
                                    activity.findViewById(R.id.emailAllFriendsBtnG).setVisibility(View.GONE);

                                    if (activity.zfriendsAdapter != null) {
                                        activity.zfriendsAdapter.clear();
                                        activity.zfriendsAdapter.notifyDataSetChanged();
                                    }

                                    activity.findViewById(R.id.my_friends_list).setVisibility(View.GONE);
                                }
                                // This runs both when friends were found and when there were none.
                                // When friends exist it runs before the user details arrive, so
                                // the groups and the spinner are handled without waiting for the
                                // friends list to be drawn.
                                if(activity.myGroupsFacade != null){
                                    activity.myGroupsFacade.DisplayAllGroupsInListView();
                                }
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
     * Marks every Proposals row sent by author_id to the current user as rejected, then removes
     * the local entry and reloads proposals and friends. When no rows match, nothing is saved and
     * no dialog is shown.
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
                                object.put("rejected", true);
                                object.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e == null) {
                                            // Runs once per matched proposal, so with several
                                            // matching rows the lookup, the dialog and the reload
                                            // repeat for each successful save. After the first
                                            // pass the entry has already been removed, so pb is
                                            // null and only the dialog and the reload happen
                                            // again.
                                            proposalBean pb = activity.allOfMyReceivedProposals.get(author_id);
                                            if(pb != null) {
                                                pb.rejected = true;
                                                // The put followed at once by remove leaves the map
                                                // without this author's entry. The rejected flag
                                                // only reaches copies of pb held elsewhere, since
                                                // the map no longer holds it.
                                                activity.allOfMyReceivedProposals.put(pb.author_id,pb);
                                                activity.allOfMyReceivedProposals.remove(pb.author_id);
                                            }
                                            activity.ShowDialog("הצעת חברות מ" + suggesterName + " נדחתה.", R.drawable.button_cancel1, new MainActivity.Command() {
                                                public void execute() {
                                                    prevDialog.dismiss();
                                                }
                                            });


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
     * Removes the friendship between the current user and author_id in both stored directions,
     * then reloads and closes prevDialog.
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
                                // This is a synchronous delete inside a background callback. Each
                                // failure is caught per object, so the loop still tries the
                                // remaining rows, and the method carries on to the second query
                                // whatever happens here.
                                object.delete();

                            } catch (com.parse.ParseException e1) {
                                Log.e("queryWeAreFriendsIStart", "Error in saving " + e1.toString());
                                Toast.makeText(activity, "שגיאה בפנייה לשרת", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    // Friendships are stored with a direction, so the current user can sit in
                    // either player slot. This second query removes the row in which the other
                    // player started the friendship. Both queries run even if the first one found
                    // nothing.
                    ParseQuery<ParseObject> queryWeAreFriendsIStart = ParseQuery.getQuery("Friendships");
                    queryWeAreFriendsIStart.whereEqualTo("player1", author_id);
                    queryWeAreFriendsIStart.whereEqualTo("player2", ParseUser.getCurrentUser().getObjectId());

                    queryWeAreFriendsIStart.findInBackground(new FindCallback<ParseObject>() {

                        @Override
                        public void done(List<ParseObject> objects, ParseException e) {

                            if (e == null) {
                                Log.e("queryWeAreFriendsUStart", String.valueOf(objects.size()));
                                if (objects.size() > 0) {

                                    Log.e("queryWeAreFriendsUStart", "size = " + String.valueOf(objects.size()));
                                    for (ParseObject object : objects) {
                                        try {
                                            object.delete();
                                        } catch (com.parse.ParseException e1) {
                                            Log.e("queryWeAreFriendsIStart", "Error in saving " + e1.toString());
                                            Toast.makeText(activity, "שגיאה בפנייה לשרת", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }

                                // The reload and dismiss only happen once the second query
                                // succeeds. An error in either query leaves prevDialog open and
                                // the lists untouched.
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





}
