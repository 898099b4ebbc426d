package com.software.mizz.pokerfriends;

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
 * Loads and sends friendship proposals through the Parse backend and writes the results straight
 * into MainActivity's fields and views; every method here needs the activity field to be set
 * first.
 */
public class DBFacade {

    private MainActivity activity;

    public void getAllOfMyProposalsAndFriends()
    {
        // Both maps are emptied before the query runs, so until the callback fills them again they
        // stay empty rather than showing stale entries.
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

        // One OR query fetches both directions in a single request; each row is sorted into
        // received or outgoing in the callback by comparing its author_id with the current user.
        ParseQuery<ParseObject> queriesBoth = ParseQuery.or(queriesBothList);

        // The header stays hidden while loading and is shown again only if at least one
        // non-rejected received proposal exists.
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

                            // Rows are read with getString, so an author_id missing from a row
                            // gives null and the equalsIgnoreCase call below throws.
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

                        // Every user is fetched, up to 1000, instead of only the proposal authors;
                        // an author beyond that limit keeps the bean's default age, nickname and
                        // avatar.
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
                                        // Only received proposals get author details; outgoing
                                        // beans are not touched here.
                                        if (activity.allOfMyReceivedProposals.containsKey(aUserObject.getObjectId())) {

                                            proposalBean aProposalBean = activity.allOfMyReceivedProposals.get(aUserObject.getObjectId());

                                            aProposalBean.proposaluserAge = aUserObject.getInt("age");
                                            aProposalBean.proposaluserNickname = aUserObject.getString("Nickname");
                                            aProposalBean.proposaluserAvatar = aUserObject.getInt("avatar");

                                            // This put replaces the entry with the same object
                                            // under the same key, so the map is unchanged.
                                            activity.allOfMyReceivedProposals.put(aProposalBean.author_id, aProposalBean);

                                            Log.e("queryUsersOfProposals", "proposal from: " + aProposalBean.proposaluserNickname);
                                        }
                                    }

                                    // When inviting from the game screen, the maps are still
                                    // filled but the pending-requests list and counter are left as
                                    // they are.
                                    if (!activity.invitingFromGameScreen) {

                                        List<proposalBean> onlyProposals = new ArrayList<proposalBean>();

                                        for (String key : activity.allOfMyReceivedProposals.keySet()) {
                                            // Rejected proposals stay in the map, so they still
                                            // block duplicates by author, but they are left out of
                                            // the pending count and list.
                                            if (!activity.allOfMyReceivedProposals.get(key).rejected)
                                                onlyProposals.add(activity.allOfMyReceivedProposals.get(key));
                                        }

                                        ((TextView) activity.findViewById(R.id.amountOfRequestedFriends)).setText("מספר הצעות חברות ממתינות: " + String.valueOf(onlyProposals.size()));

                                        // A new adapter is created on every refresh; the
                                        // empty-result branch below clears whatever adapter is
                                        // current.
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

                        // The adapter is null until the first non-empty result has been shown.
                        if(activity.zProposalAdapter != null) {
                            activity.zProposalAdapter.clear();
                            activity.zProposalAdapter.notifyDataSetChanged();
                        }

                        activity.findViewById(R.id.requests_pending_list).setVisibility(View.GONE);
                    }

                    // Friends are loaded only after the proposal query succeeds and without
                    // waiting for the user query; on error the spinner is removed here instead.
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

    public void SendFreindshipProposal(final String toPLyaerID, final String comment, final String toPlayerName)
    {
        Log.e("SendFreindshipProposal", "SendFreindshipProposal - started");

        ParseQuery<ParseObject> queryAlreadySent = ParseQuery.getQuery("Proposals");

        //check if NOT already sent
        queryAlreadySent.whereEqualTo("author_id", ParseUser.getCurrentUser().getObjectId());
        // Only proposals this user sent to this player are checked, so a proposal already received
        // from that player does not block sending one back.
        queryAlreadySent.whereEqualTo("Suggest_to", toPLyaerID);

        queryAlreadySent.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> proposalList, ParseException e) {

                if (e == null) {

                    Log.e("queryAlreadySent", String.valueOf(proposalList.size()));

                    if(proposalList.size() > 0)
                        activity.ShowDialog("הצעת חברות ל-" + toPlayerName + " כבר נשלחה בעבר",R.drawable.button_cancel1,new MainActivity.Command() {
                            @Override
                            public void execute() {
                            }
                        });
                    else // save it in DB
                    {
                        ParseObject friendshipProposal = new ParseObject("Proposals");

                        friendshipProposal.put("author_id",ParseUser.getCurrentUser().getObjectId());
                        friendshipProposal.put("Suggest_to",toPLyaerID);

                        // The stored comment is cut to its first 80 characters, e.g. a
                        // 100-character comment keeps characters 0 to 79.
                        String theComment = comment.length() <= 80 ? comment : comment.substring(0,80);

                        friendshipProposal.put("comment",theComment);
                        friendshipProposal.put("rejected",false);

                        friendshipProposal.saveInBackground(new SaveCallback()
                        {
                            public void done(ParseException e)
                            {
                                if (e == null) {
                                    Log.e("Saved successfully","Saved successfully");

                                    // The message to the player uses the full uncut comment, not
                                    // the 80-character stored one; an empty comment leaves out the
                                    // attached-message part.
                                    sendMessageToPlayerNoToast(toPLyaerID, "קיבלת הצעת חברות מ" + activity.currentUserNickname + ". " + ((comment.equalsIgnoreCase("")) ? "": "הודעה מצורפת: "+comment+". ") + "היכנס לתפריט החברים בכדי לאשר");

                                    activity.ShowDialog("הצעת חברות נשלחה ל-" + toPlayerName,R.drawable.star1,new MainActivity.Command() {
                                        @Override
                                        public void execute() {
                                        }
                                    });

                                    // A successful send reloads all proposals and friends so the
                                    // outgoing map includes the new row.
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
