/*
 * Binds group rows to a ListView on the activity's friends screen. A tap on a row does one of
 * three things, chosen by flags on MainActivity: it adds a pending player to the tapped group,
 * toggles that group's invite checkbox, or opens an options dialog to message, invite, rename,
 * delete or list the group's members. getView stores a ViewHolder in each row's tag and fills in
 * its bean, and the shared click listener reads that tag back, so a row must be bound before its
 * click can be handled. Most state changes go through the activity's fields and its myGroupsFacade
 * and dbFacade.
 */
package com.software.mizz.pokerfriends;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class groupAdapter extends ArrayAdapter<groupBean> {
    /**
     * The same list handed to the ArrayAdapter superclass; getView reads rows from it directly by
     * position.
     */
    private List<groupBean> groups;
    /**
     * Layout resource id inflated for each newly created row.
     */
    private int row;
    private MainActivity activity;
    /**
     * Id of the activity's list view whose height the constructor fixes.
     */
    private int listID;

    public static String MyPREFERENCES = "POKER_FRIENDS";
    /**
     * Bean of the row most recently bound by getView; it is overwritten on every call, so it only
     * describes the row being bound during that call.
     */
    private groupBean objBean;


    /**
     * Besides storing its arguments, fixes the height of the list view found under listID in the
     * activity, so the activity's view must already contain it.
     */
    public groupAdapter(MainActivity act, int row, List<groupBean> items, int listID) {
        super( act, row, items);
        this.activity = act;
        this.row = row;
        this.groups = items;
        this.listID=listID;

        // size the list so that all rows are shown without scrolling
        int height = (int) (60 * getContext().getResources().getDisplayMetrics().density + 0.5f);
        View v = act.findViewById(listID);
        ViewGroup.LayoutParams params = v.getLayoutParams();
        int total_height = 0 ;
        // Each row gets about 1 dp on top of 60 dp. For example, with density 2.0 and 3 groups
        // this is round(3*2)=6 plus 120*3=360, so 366 px.
        total_height+=(int) (groups.size() * getContext().getResources().getDisplayMetrics().density + 0.5f);
        total_height+=height*groups.size();
        // Only the LayoutParams object is changed, and the height comes from groups.size() at
        // construction, so it does not follow later changes to the list.
        params.height = total_height;
    }

    /**
     * Per-row cache kept in the row view's tag; gb is the bean the row currently shows, and it is
     * what the click and checkbox listeners act on.
     */
    public class ViewHolder {
        public TextView name, details;
        public ImageView groupPic;
        public int position;
        public groupBean gb;
        public CheckBox invite2GameChkBox;

    }

    /**
     * Reuses convertView when one is given. A freshly inflated row gets the shared click listener
     * and an empty holder once, while the view lookups, the listener and the bean are refreshed on
     * every bind.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View r = convertView;
        ViewHolder holder;

        if (r == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
            r = inflater.inflate(row, null);
            r.setClickable(true);
            r.setOnClickListener(myClickListener);
            holder = new ViewHolder();
            r.setTag(holder);
        }
        else
            holder = (ViewHolder)r.getTag();


        // Past the end of the list (for example position 3 with 3 groups), or with no list, the
        // row is returned unbound and keeps whatever it showed before.
        if (groups == null || position +1 > groups.size())
            return r;

        objBean = groups.get(position);

        holder.name = (TextView) r.findViewById(R.id.groupNameA);
        holder.details = (TextView) r.findViewById(R.id.groupDetailsA);
        holder.groupPic = (ImageView) r.findViewById(R.id.groupImageA);
        holder.invite2GameChkBox = (CheckBox) r.findViewById(R.id.selectGroupChkBox);
        // Final copy so the anonymous checkbox listener can capture the holder.
        final groupAdapter.ViewHolder holderCopy = holder;
        // The checkbox only appears while the activity is picking groups to invite from the game
        // screen.
        holder.invite2GameChkBox.setVisibility(activity.invitingFromGameScreen?View.VISIBLE:View.GONE);
        // The listener reads holderCopy.gb when the box changes, not now, so it acts on the bean
        // assigned below or on whatever bean a recycled row is later rebound to. Checking adds the
        // group name to pickGroupsToInvite; unchecking removes it.
        holder.invite2GameChkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean chk) {
                if(chk)
                    activity.pickGroupsToInvite.add(holderCopy.gb.groupName);
                else
                    activity.pickGroupsToInvite.remove(holderCopy.gb.groupName);
            }
        });


        holder.gb = objBean;


        // A null or blank name leaves the previous text in place; names pass through
        // Html.fromHtml, so markup in a name is rendered.
        if ( holder.name != null  && objBean.groupName != null && objBean.groupName.trim().length() > 0 ){
            holder.name.setText(Html.fromHtml( objBean.groupName));
        }

        if ( holder.details != null ){
            // A fixed Hebrew label followed by the group's member count.
            holder.details.setText(Html.fromHtml("מספר חברים בקבוצה : " + String.valueOf(objBean.numberOfFriendsInGroup)));
        }


        if ( holder.groupPic != null ){
            // groupPicID is used directly as a drawable resource id.
            holder.groupPic.setBackgroundResource(  objBean.groupPicID );
        }


        holder.position = position;

        return r;
    }

    /**
     * Uses GONE rather than INVISIBLE, so hidden options take up no space in the dialog.
     */
    public void setVisibilityCondition(View v, boolean conditioner){
        if (conditioner)
            v.setVisibility(View.VISIBLE);
        else
            v.setVisibility(View.GONE);
    }
    /**
     * One listener instance is shared by all rows and finds the tapped row's data through the
     * ViewHolder tag set in getView. The activity flags are tested in order, so add-player mode
     * takes precedence over invite mode.
     */
    public View.OnClickListener myClickListener = new View.OnClickListener()
    { @Override
    public void onClick(View v) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // The group is identified by the row's stored name, not by the displayed text.
        String groupName = holder.gb.groupName.trim();

        if (activity.chooseAGroupToAddPlayerMode) {
            // A false result from addUserToGroup is reported as the player already belonging to
            // the group; the ShowDialog command does nothing afterwards.
            if (activity.myGroupsFacade.addUserToGroup(groupName, activity.chooseAGroupToAddPlayerModePlayerID))
                activity.ShowDialog(activity.chooseAGroupToAddPlayerModePlayerNickName + " צורף בהצלחה לקבוצה- " + groupName, R.drawable.green_v_t1, new MainActivity.Command() {
                    @Override
                    public void execute() {

                    }
                });
            else
                activity.show_dialog_as_error(activity.chooseAGroupToAddPlayerModePlayerNickName + " כבר שייך לקבוצה- " + groupName);

            // Whatever the outcome, the mode is cleared, the normal friends screen is restored and
            // friends and proposals are fetched again.
            activity.chooseAGroupToAddPlayerMode = false;
            activity.findViewById(R.id.chooseGroupBar).setVisibility(View.GONE);
            activity.findViewById(R.id.freindsGroupTitleBarG).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.requests_pending_list).setVisibility( View.VISIBLE);
            activity.findViewById(R.id.requests_pending_list).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.friendsPendingTitleBarG).setVisibility( View.VISIBLE);
            activity.findViewById(R.id.groupsAddBtn).setVisibility( View.VISIBLE);
            activity.findViewById(R.id.underGroupsViewLayout).setVisibility(View.VISIBLE);
            activity.restoreFriendsNotmalView();
            activity.dbFacade.getAllOfMyProposalsAndFriends();
        }
        else if (activity.invitingFromGameScreen){
            // Toggling through setChecked fires the checkbox listener set in getView, so tapping
            // the row and tapping the box update pickGroupsToInvite the same way.
            holder.invite2GameChkBox.setChecked(holder.invite2GameChkBox.isChecked()?false:true);
        }



        else
        {

            final Dialog dialogGroupsOptions = new Dialog(activity);
            dialogGroupsOptions.setContentView(R.layout.groups_options_layout);
            // Hides the platform title view only when the dialog has one.
            if (dialogGroupsOptions.findViewById(android.R.id.title) != null) dialogGroupsOptions.findViewById(android.R.id.title).setVisibility(View.GONE);
            ((TextView)dialogGroupsOptions.findViewById(R.id.groupNameTitleD)).setText( groupName);
            // Invite, message and list-members are offered only for groups with at least one
            // member; rename and delete are always shown.
            setVisibilityCondition(dialogGroupsOptions.findViewById(R.id.inviteThisGroupToaGameLayout),activity.myGroupsFacade.getGroupSizeByName(groupName)>0);
            setVisibilityCondition(dialogGroupsOptions.findViewById(R.id.sendMsgToGroupLayout),activity.myGroupsFacade.getGroupSizeByName(groupName)>0);
            setVisibilityCondition(dialogGroupsOptions.findViewById(R.id.displayGroupFriendsLayout), activity.myGroupsFacade.getGroupSizeByName(groupName)>0);
            dialogGroupsOptions.findViewById(R.id.updateGroupNameLayout).setVisibility(View.VISIBLE);
            dialogGroupsOptions.findViewById(R.id.deleteThisGroupLayout).setVisibility(View.VISIBLE);



            dialogGroupsOptions.findViewById(R.id.sendMsgToGroupLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogGroupsOptions.dismiss();


                    AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                    final EditText pushedittext= new EditText(activity.getApplicationContext());
                    pushedittext.setTextColor(Color.BLACK);
                    pushedittext.setGravity(Gravity.RIGHT);
                    alert.setMessage("כתוב הודעה לכל חברי קבוצת " + groupName);
                    alert.setView(pushedittext);
                    alert.setPositiveButton("שלח", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String YouEditTextValueSTR = pushedittext.getText().toString();
                            // The text is prefixed with the sender's nickname.
                            YouEditTextValueSTR = "הודעה מחבר " + activity.currentUserNickname + ": "+ YouEditTextValueSTR;
                            // Walks the whole friends map and sends only to friends the facade
                            // reports as members of the group, so group members outside
                            // allOfMyFriends receive nothing. The toast follows the loop whatever
                            // the number of recipients.
                            for (String key : activity.allOfMyFriends.keySet()) {
                                friendsBean zfb = activity.allOfMyFriends.get(key);
                                if (activity.myGroupsFacade.checkIfPlayerExistInGroup(groupName,zfb.player_id))
                                    activity.dbFacade.sendMessageToPlayerOnlyID(zfb.player_id, YouEditTextValueSTR,  "");

                            }
                            Toast.makeText(activity,"ההודעה נשלחה לכל חברי קבוצת " + groupName,Toast.LENGTH_SHORT).show();
                        }
                    });
                    alert.setNegativeButton("בטל", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    alert.show();

                }
            });


            dialogGroupsOptions.findViewById(R.id.inviteThisGroupToaGameLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogGroupsOptions.dismiss();
                    final Dialog dialog = new Dialog(activity);
                    dialog.setContentView(R.layout.dialog_layout);
                    TextView text = (TextView) dialog.findViewById(R.id.textDialog);
                    text.setText("האם ברצונך להזמין את חברי קבוצת- " + groupName + " למשחק שאתה מארח?");
                    ImageView image = (ImageView) dialog.findViewById(R.id.imageDialog);
                    image.setImageResource(R.drawable.invite3);
                    Button dialogButtonYes = (Button) dialog.findViewById(R.id.dialogButtonYesDialog);
                    Button dialogButtonNo = (Button) dialog.findViewById(R.id.dialogButtonNodialog);

                    dialogButtonYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Inviting requires an open game hosted by the current user; otherwise
                            // only a toast is shown.
                            if (!activity.iAmHostingAtLeastOneOpenGame)
                                Toast.makeText(activity,"עליך לארח לפחות משחק אחד בכדי להזמין",Toast.LENGTH_SHORT).show();
                            else {
                                // These flags are set before onBackPressed so they are already in
                                // place when the activity handles the back navigation as a group
                                // invitation.
                                activity.IAmInvitingNow_OK = true;
                                activity.IAmInvitingNow_OK_first_onback = true;
                                activity.singleFriendsInvitation = false;
                                activity.inviteAGroupInvitation = true;
                                activity.inviteAGroupInvitationGroupName = groupName;
                                activity.onBackPressed();
                            }

                        }
                    });
                    dialogButtonNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();
                        }
                    });

                    dialog.show();

                }
            });



            dialogGroupsOptions.findViewById(R.id.deleteThisGroupLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(activity);
                    dialog.setContentView(R.layout.dialog_layout);
                    TextView text = (TextView) dialog.findViewById(R.id.textDialog);
                    text.setText("האם אתה בטוח שברצונך למחוק את הקבוצה- "  + groupName + "?");
                    ImageView image = (ImageView) dialog.findViewById(R.id.imageDialog);
                    image.setImageResource(R.drawable.button_cancel1);
                    Button dialogButtonYes = (Button) dialog.findViewById(R.id.dialogButtonYesDialog);
                    Button dialogButtonNo = (Button) dialog.findViewById(R.id.dialogButtonNodialog);

                    dialogButtonYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The removal result gates the confirmation: on false nothing is
                            // shown.
                            if (activity.myGroupsFacade.handleRemoveGroup(groupName, holder.gb))
                            {
                                activity.ShowDialog("הקבוצה- " + groupName + " נמחקה", R.drawable.button_cancel1, new MainActivity.Command() {
                                    @Override
                                    public void execute() {

                                    }
                                });
                            }

                        }
                    });
                    dialogButtonNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                    // Unlike the other options, this one dismisses the options dialog after the
                    // confirmation dialog is shown.
                    dialogGroupsOptions.dismiss();
                }
            });

            dialogGroupsOptions.findViewById(R.id.updateGroupNameLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogGroupsOptions.dismiss();
                    // The input is pre-filled with the name currently displayed, while the prompt
                    // uses groupName as captured at tap time.
                    activity.GetTextLineDialog("הקלד שם חדש לקבוצה- " + groupName,"עדכן", holder.name.getText().toString().trim(),new MainActivity.CommandOnText() {
                        @Override
                        public void execute(String tb) {
                            // Empty input cancels; whitespace-only input is passed on, because tb
                            // isn't trimmed.
                            if (tb.length()==0)
                                return;

                            // The old name is read from the row's bean at confirm time, and the
                            // row's TextView is passed so it can be updated in place.
                            activity.myGroupsFacade.handleModifyGroupName(holder.gb.groupName.trim(), tb, holder.name);
                            // The bean copies its name from the TextView after the facade has run,
                            // so it matches whatever text handleModifyGroupName leaves there.
                            holder.gb.groupName = holder.name.getText().toString();
                        }
                    });
                }
            });

            Button dialogUserOptionsButtonCancel = (Button)dialogGroupsOptions.findViewById(R.id.dialogCancelGroupOptionsBtnD);
            dialogUserOptionsButtonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogGroupsOptions.dismiss();
                }
            });


            dialogGroupsOptions.findViewById(R.id.displayGroupFriendsLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogGroupsOptions.dismiss();
                    ArrayList<String> zGroupMembers;
                    // Member ids for this group. The map needs an entry for groupName, because
                    // contains is called on the result below.
                    zGroupMembers =activity.myGroupsFacade.allMembersByGroupName.get(groupName);


                    List<friendsBean> onlyFriends = new ArrayList<friendsBean>();


                    // The first entry is a header row standing for the group itself: notAPlayer
                    // marks it, player_id is empty and playerUserAge carries the member count.
                    friendsBean fbGroupName = new friendsBean();
                    fbGroupName.player_id = "";
                    fbGroupName.playerNickname = holder.name.getText().toString().trim();
                    fbGroupName.notAPlayer = true;
                    fbGroupName.notAPlayerDetails = holder.details.getText().toString().trim();
                    fbGroupName.notAPlayerDrawable = holder.gb.groupPicID;
                    fbGroupName.playerUserAge = holder.gb.numberOfFriendsInGroup;
                    onlyFriends.add(fbGroupName);


                    for (String key : activity.allOfMyFriends.keySet()) {

                        friendsBean zfb = activity.allOfMyFriends.get(key);

                        // Copies each friend field by field (theFriendsUserObject is shared), so
                        // the new list holds separate beans from allOfMyFriends.
                        friendsBean fb = new friendsBean();

                        fb.player_id  = zfb.player_id ;
                        fb.playerNickname  = zfb.playerNickname ;
                        fb.playerUserAvatar  = zfb.playerUserAvatar ;
                        fb.playerUserAge  = zfb.playerUserAge ;
                        fb.theFriendsUserObject= zfb.theFriendsUserObject;

                        // Keeps only friends whose player_id is in the member list.
                        if (zGroupMembers.contains(fb.player_id))
                            onlyFriends.add(fb);

                    }




                    // Replaces the activity's friends adapter with one over the header plus the
                    // members, and binds it to my_friends_list.
                    activity.zfriendsAdapter = new friendsAdapter(activity, R.layout.friend_list_view_layout, onlyFriends, R.id.my_friends_list,true);
                    ((ListView) activity.findViewById(R.id.my_friends_list)).setAdapter(activity.zfriendsAdapter);

                    activity.findViewById(R.id.my_friends_list).setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.showGroupFriendsListBar).setVisibility(View.VISIBLE);
                    ((TextView)activity.findViewById(R.id.showGroupFriendsListBarTxt)).setText("מציג את חברי קבוצת- " + groupName);
                    ((ScrollView)activity.findViewById(R.id.mainScrollFriendsScreen)).scrollTo(0,0);


                    activity.findViewById(R.id.showGroupFriendsListBar).setVisibility(View.VISIBLE);
                    // Hides the other sections of the friends screen while the member list is
                    // shown.
                    activity.findViewById(R.id.requests_pending_list).setVisibility(View.GONE);
                    activity.findViewById(R.id.freindsGroupTitleBarG).setVisibility( View.GONE);
                    activity.findViewById(R.id.groups_players_list).setVisibility( View.GONE);
                    activity.findViewById(R.id.groupsAddBtn).setVisibility( View.GONE);
                    activity.findViewById(R.id.underGroupsViewLayout).setVisibility(View.GONE);
                    activity.findViewById(R.id.friendsPendingTitleBarG).setVisibility( View.GONE);
                    activity.findViewById(R.id.requests_pending_list).setVisibility( View.GONE);
                    // Records in activity fields that the member view is active and which group it
                    // shows.
                    activity.showingPlayersInGroupMode = true;
                    activity.showingPlayersInGroupModeGroupName =groupName;
                }
            });

            dialogGroupsOptions.show();
        }


    } };

}
