/*
 * Lists users registered to an event, one row each, and sizes the host ListView to fit every row.
 * getView fills a row from a RegistrationBean. It shows a star for existing friends and appends a
 * remark saved in SharedPreferences under the user's object id. Tapping a row that is not the
 * current user opens an options dialog chosen by friendship state. The dialog offers a message,
 * friendship proposal, accepting a received proposal, or a private remark. Row data reaches the
 * click handlers through a ViewHolder stored as the view's tag.
 */
package com.software.mizz.pokerfriends;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseUser;

import java.util.List;

public class avatarAdapter extends ArrayAdapter<RegistrationBean> {


    /**
     * Same list handed to the ArrayAdapter superclass. Click handlers index into it with
     * holder.position to read the age.
     */
    private List<RegistrationBean> players;
    private int row;
    private MainActivity activity;
    private int listID;
    /**
     * Scratch reference to the bean of the row currently being bound. getView overwrites it on
     * every call.
     */
    private RegistrationBean objBean;

    /**
     * listID is the resource id of the ListView this adapter fills. Its height is fixed here from
     * the item count, which suits a list placed inside a scrolling parent.
     */
    public avatarAdapter(MainActivity act, int row, List<RegistrationBean> items, int listID) {
        super(act, row, items);
        this.activity = act;
        this.row = row;
        this.players = items;
        this.listID = listID;

        float scaleValue = this.getContext().getResources().getDisplayMetrics().density;
        // The 61dp row height is converted to pixels with rounding. For example, density 2.0 gives
        // 122.5, truncated to 122, so 5 rows make the list 610px tall.
        float rowHeight = (int)((61*scaleValue+0.5f)); // Converting 61dp to pixel
        act.findViewById(listID).getLayoutParams().height = (int) (players.size() * rowHeight);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ViewHolder holder;
        // A new view is inflated only when there is none to recycle, and the click listener and
        // holder are attached only then.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(row, null);

            // Rows for the logged-in user get no click listener, so nobody opens options on
            // themselves.
            if (!players.get(position).userIDObject.equalsIgnoreCase(ParseUser.getCurrentUser().getObjectId())){
                view.setClickable(true);
                view.setOnClickListener(myClickListener);

            }
            holder = new ViewHolder();
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }
        // Guard for a position beyond the list; the view comes back without data bound.
        if ((players == null || (position + 1) > players.size())) {
            return view;
        }

        objBean = players.get(position);
        holder.name = (TextView) view.findViewById(R.id.userNameA);
        holder.details = (TextView) view.findViewById(R.id.userDetailsA);
        holder.avatarPic = (ImageView) view.findViewById(R.id.avatarImageA);
        holder.friendStarYellow = (ImageView) view.findViewById(R.id.avatarStarYellow);

        holder.userIDObject = objBean.userIDObject;

        // Remarks are stored privately on the device in the MyPREFERENCES file, keyed by each
        // user's object id.
        SharedPreferences sharedpreferences = activity.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        // The nickname is rendered as HTML and set only when it is non-blank; otherwise the view
        // keeps whatever text it already had.
        if(holder.name!=null  && null != objBean.userNickname && objBean.userNickname.trim().length() > 0){
            holder.name.setText(Html.fromHtml(objBean.userNickname));
        }
        if(holder.details!=null){
            // age plus the locally saved remark about this player
            String remark = sharedpreferences.getString(objBean.userIDObject, "");
            holder.details.setText(Html.fromHtml("גיל: "+String.valueOf(objBean.userAge)+". "+remark));
            // Cached so the remark dialog opens pre-filled with the current text.
            holder.comment = remark;

        }
        if(holder.avatarPic!=null){
                // userAvatar is an index into the activity's bitmap array and must be in range.
                holder.avatarPic.setImageBitmap(activity.avatars_BITMAPs[objBean.userAvatar]);
        }
        // The star is set both ways, so a recycled row never keeps a stale star.
        if (activity.allOfMyFriends.containsKey(objBean.userIDObject)){
            holder.friendStarYellow.setVisibility(View.VISIBLE);
        }else{
            holder.friendStarYellow.setVisibility(View.GONE);
        }
        // Saved so dialog callbacks can find the bean again through players.get(position).
        holder.position = position;

        return view;
    }

    /**
     * The edit box starts with the row's cached remark. On save, non-empty text is written to
     * preferences and shown in the details line. Empty text clears the line's remark and deletes
     * the stored key, so a blank note means no note. Cancel changes nothing.
     */
    private void openCommentDialog(final ViewHolder holder, String playerForNote) {
        AlertDialog.Builder alert;

        alert = new AlertDialog.Builder(activity);
        final EditText pushedittext = new EditText(activity.getApplicationContext());
        pushedittext.setText(holder.comment);
        pushedittext.setTextColor(Color.BLACK);
        pushedittext.setGravity(Gravity.RIGHT);
        alert.setMessage("כתוב לעצמך הערת תזכורת על שחקן "+holder.name.getText().toString());
        final SharedPreferences sharedpreferences = activity.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        alert.setView(pushedittext);

        alert.setPositiveButton("שמור", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                SharedPreferences.Editor editor = sharedpreferences.edit();

                String YouEditTextValueSTR = pushedittext.getText().toString();
                holder.comment = YouEditTextValueSTR;
                // Age is re-read from the list because the holder keeps only text views, not the
                // bean.
                int userAge = players.get(holder.position).userAge;
                if (!YouEditTextValueSTR.equalsIgnoreCase("")){
                    editor.putString(holder.userIDObject, YouEditTextValueSTR);
                    // commit writes synchronously, so the remark is on disk before the toast
                    // appears.
                    editor.commit();
                    holder.details.setText(Html.fromHtml("גיל: "+String.valueOf(userAge)+". "+YouEditTextValueSTR));
                    Toast.makeText(activity,"ההערה נשמרה בהצלחה!",Toast.LENGTH_SHORT).show();
                }else{
                    try{
                        holder.details.setText(Html.fromHtml("גיל: "+String.valueOf(userAge)+". "+YouEditTextValueSTR));
                        editor.remove(holder.userIDObject);
                        editor.commit();
                        Toast.makeText(activity,"ההערה נשמרה בהצלחה!",Toast.LENGTH_SHORT).show();
                    }
                    catch (Exception e){

                    }
                }

            }
        });

        alert.setNegativeButton("בטל", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.show();

    }

    /**
     * Per-row cache set as the view's tag. The click listener reads it back to learn which user,
     * name, remark and position the tapped row has.
     */
    public class ViewHolder {
        public TextView name;
        public TextView details;
        public ImageView avatarPic;
        public int position;
        public String userIDObject = "";
        public ImageView friendStarYellow;
        public String comment="";
    }
    /**
     * Preference file name shared by getView and openCommentDialog, so remarks written in one are
     * read by the other.
     */
    public static String MyPREFERENCES = "POKER_FRIENDS" ;

    /**
     * Classifies the tapped user as a friend, as the sender of a received proposal that is not
     * rejected, or as neither. It builds the options dialog to match. A friend gets messaging. A
     * pending received proposal gets an accept option. Neither gets a proposal option. Every user
     * gets the remark option.
     */
    public View.OnClickListener myClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            final ViewHolder holder = (ViewHolder) v.getTag();
            final String playerForNote = holder.name.getText().toString();
            boolean weAreAlreadyFriends = false;
            boolean youProposed = false;
            if (activity.allOfMyFriends.containsKey(holder.userIDObject)){
                weAreAlreadyFriends = true;
            }else if (activity.allOfMyReceivedProposals.containsKey(holder.userIDObject)){
                proposalBean pb = activity.allOfMyReceivedProposals.get(holder.userIDObject);
                if (!pb.rejected){
                    youProposed = true;
                }
            }
            final Dialog dialogUserOptions;
            dialogUserOptions = new Dialog(activity);
            dialogUserOptions.setContentView(R.layout.options_player_layout);
            // Hides the platform title bar, if the dialog has one, so only the custom name title
            // shows.
            if (dialogUserOptions.findViewById(android.R.id.title)!=null){
                dialogUserOptions.findViewById(android.R.id.title).setVisibility(View.GONE);
            }
            ((TextView) dialogUserOptions.findViewById(R.id.playerNameTitleD)).setText(playerForNote);
            // The layout is shared with other screens, so every option is hidden first and only
            // the ones allowed here are shown below.
            dialogUserOptions.findViewById(R.id.addInGameLayout).setVisibility(View.GONE);
            dialogUserOptions.findViewById(R.id.removeFromGameLayout).setVisibility(View.GONE);
            dialogUserOptions.findViewById(R.id.hidePlayerLayout).setVisibility(View.GONE);
            dialogUserOptions.findViewById(R.id.backWaitingLayout).setVisibility(View.GONE);
            dialogUserOptions.findViewById(R.id.acceptFriendshipLayout).setVisibility(View.GONE);
            dialogUserOptions.findViewById(R.id.deleteProposalLayout).setVisibility(View.GONE);
            dialogUserOptions.findViewById(R.id.inviteToaGameLayout).setVisibility(View.GONE);
            dialogUserOptions.findViewById(R.id.addPlayerToGroupLayout).setVisibility(View.GONE);
            dialogUserOptions.findViewById(R.id.removePlayerfromGroupLayout).setVisibility(View.GONE);
            dialogUserOptions.findViewById(R.id.showproposalTextLayout).setVisibility(View.GONE);
            if (weAreAlreadyFriends){
                dialogUserOptions.findViewById(R.id.sendMsgLayout).setVisibility(View.VISIBLE);
                dialogUserOptions.findViewById(R.id.sendMsgLayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogUserOptions.dismiss();
                        AlertDialog.Builder alert;
                        alert = new AlertDialog.Builder(activity);
                        final EditText pushedittext = new EditText(activity.getApplicationContext());
                        pushedittext.setTextColor(Color.BLACK);
                        pushedittext.setGravity(Gravity.RIGHT);
                        alert.setMessage("שלח הודעה ל-"+holder.name.getText().toString());
                        alert.setView(pushedittext);
                        alert.setPositiveButton("שלח", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String YouEditTextValueSTR = pushedittext.getText().toString();
                                // The sender's nickname is put in front of the typed text before
                                // it goes to dbFacade.
                                YouEditTextValueSTR = "הודעה מחבר "+activity.currentUserNickname+": "+YouEditTextValueSTR;
                                activity.dbFacade.sendMessageToPlayerNoToast(holder.userIDObject,YouEditTextValueSTR);
                            }
                        });
                        alert.setNegativeButton("בטל", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton){
                            }
                        });
                        alert.show();
                    }
                });
            }else{
                dialogUserOptions.findViewById(R.id.sendMsgLayout).setVisibility(View.GONE);
            }

            // The remark option is shown whatever the friendship state, because remarks are stored
            // only on this device.
            dialogUserOptions.findViewById(R.id.gotoFBLayout).setVisibility(View.GONE);
            dialogUserOptions.findViewById(R.id.gotoGPLayout).setVisibility(View.GONE);
            dialogUserOptions.findViewById(R.id.commentPlayerLayout).setVisibility(View.VISIBLE);
            dialogUserOptions.findViewById(R.id.commentPlayerLayout).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialogUserOptions.dismiss();
                    openCommentDialog(holder,playerForNote);

                }
            });
            Button dialogUserOptionsButtonCancel = (Button) dialogUserOptions.findViewById(R.id.dialogCancelBtnD);
            dialogUserOptionsButtonCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialogUserOptions.dismiss();

                }
            });
            // A friendship proposal is offered only when there is no friendship and no pending
            // received proposal.
            if (!weAreAlreadyFriends && !youProposed){
                dialogUserOptions.findViewById(R.id.friendshipPlayerLayout).setVisibility(View.VISIBLE);
                dialogUserOptions.findViewById(R.id.friendshipPlayerLayout).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialogUserOptions.dismiss();
                        // An outgoing proposal already on record shows a notice instead of sending
                        // a second one.
                        if (activity.allOfMyOutgoingProposals.containsKey(holder.userIDObject)){
                            activity.ShowDialog("הצעת חברות ל-"+holder.name.getText().toString()+" כבר נשלחה בעבר",R.drawable.button_cancel1,null);
                        }else{
                            AlertDialog.Builder alert;

                            alert = new AlertDialog.Builder(activity);
                            final EditText proporslMessage= new EditText(activity.getApplicationContext());
                            proporslMessage.setTextColor(Color.BLACK);
                            proporslMessage.setGravity(Gravity.RIGHT);
                            alert.setMessage("באפשרותך לצרף הודעה להצעת החברות ל-"+holder.name.getText().toString()+" :");
                            alert.setView(proporslMessage);
                            alert.setPositiveButton("הצע חברות", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    String YouEditTextValueSTR = proporslMessage.getText().toString();
                                    // The optional typed message and the displayed name go to
                                    // dbFacade together with the target's object id.
                                    activity.dbFacade.SendFreindshipProposal(holder.userIDObject,YouEditTextValueSTR,holder.name.getText().toString());
                                }
                            });
                            alert.setNegativeButton("אל תציע", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton){
                                }
                            });
                            alert.show();
                        }
                    }
                });
            } else{
                dialogUserOptions.findViewById(R.id.friendshipPlayerLayout).setVisibility(View.GONE);
            }

            // Accepting is offered only for a pending received proposal from someone not yet a
            // friend. The row's star view is handed to dbFacade along with the id and name.
            if (youProposed && !weAreAlreadyFriends){
                dialogUserOptions.findViewById(R.id.acceptFriendshipLayout).setVisibility(View.VISIBLE);
                dialogUserOptions.findViewById(R.id.acceptFriendshipLayout).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialogUserOptions.dismiss();
                        activity.dbFacade.acceptFriendRequest(holder.userIDObject,playerForNote, holder.friendStarYellow);
                        final Dialog dialogdoubleFriendhsip = new Dialog(activity);
                        dialogdoubleFriendhsip.setContentView(R.layout.dialog_layout);

                        TextView textdialogPending = (TextView) dialogdoubleFriendhsip.findViewById(R.id.textDialog);
                        textdialogPending.setText("חברות עם "+playerForNote+" אושרה");
                        ImageView imagedialogPending = (ImageView) dialogdoubleFriendhsip.findViewById(R.id.imageDialog);
                        imagedialogPending.setImageResource(R.drawable.friends_accept1);
                        final Button dialogPendingdialogButtonYes = (Button) dialogdoubleFriendhsip.findViewById(R.id.dialogButtonYesDialog);
                        dialogPendingdialogButtonYes.setText("סגור");
                        dialogdoubleFriendhsip.findViewById(R.id.dialogButtonNodialog).setVisibility(View.GONE);
                        dialogPendingdialogButtonYes.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Before dismissing, the close handler sets the yes button's label
                                // back and shows the no button again, undoing the one-button setup
                                // made above.
                                dialogPendingdialogButtonYes.setText("כן");
                                dialogdoubleFriendhsip.findViewById(R.id.dialogButtonNodialog).setVisibility(View.VISIBLE);
                                dialogdoubleFriendhsip.dismiss();
                            }
                        });
                        dialogdoubleFriendhsip.show();
                    }
                });
            }
            // Shown only after every option's visibility and handler is set.
            dialogUserOptions.show();



        }
    };

}
