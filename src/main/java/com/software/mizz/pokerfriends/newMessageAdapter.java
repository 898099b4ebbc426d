/*
 * Binds a list of message beans to rows, giving each row an icon and a title chosen by how the
 * message text begins, and opens a dialog when a row is tapped. The constructor sizes the host
 * list container to fit every message. getView fills a ViewHolder stored as the row's tag, and the
 * shared click listener reads that holder back to choose one of three dialog kinds. Each bind also
 * copies the activity's stored message counter into its last-seen key, so showing the list marks
 * messages as seen. Dialog buttons act on MainActivity: one opens the friends screen, another
 * records an event to open and then goes back.
 */
package com.software.mizz.pokerfriends;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class newMessageAdapter extends ArrayAdapter<messaegBean> {
    /**
     * Bean of the row being bound; each getView call overwrites it, so it only ever holds the
     * message bound last.
     */
    private messaegBean objBean;
    /**
     * Layout resource id inflated for new rows; getView declares a local View with the same name,
     * which is why it must use this.row.
     */
    private int row;
    private List<messaegBean> messages;
    public Dialog messageDialog;
    private Context context;
    private MainActivity activity;

    public newMessageAdapter(Context context, int row, List<messaegBean> items,MainActivity activity)
    {
        super(context, row, items);
        this.row = row;
        this.messages = items;

        this.context = context;
        this.activity = activity;

        // Converts 74 dp to pixels, rounding to the nearest pixel: with a density of 2.0 this is
        // (int)(148 + 0.5) = 148.
        float scale = getContext().getResources().getDisplayMetrics().density;
        int dpAsPixels = (int) (74 * scale + 0.5f);

        // Makes the list container tall enough to show every row at once, using the item count at
        // construction; for example, 3 messages at 148 px give a height of 444 px.
        activity.findViewById(R.id.my_messages_new).getLayoutParams().height = items.size() * dpAsPixels;

    }


    /**
     * Per-row state kept in the row's tag; the click listener reads zMessage, moreData and
     * drawable_icon from it, so binding must set them before any tap.
     */
    public class ViewHolder
    {
        public String moreData = "";
        public int position;
        public TextView zMessage;
        public TextView zTitle;
        public ImageView zIcon;
        public int drawable_icon = 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row;
        ViewHolder holder;
        row = convertView;

        // Only freshly inflated rows get the click listener and a new holder; recycled rows keep
        // both, which is why the listener finds its holder through the view's tag.
        if (row == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(this.row, null);

            row.setClickable(true);
            row.setOnClickListener(myClickListener);

            holder = new ViewHolder();
            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) row.getTag();
        }

        // Both guards return the row without binding it, so a recycled row keeps whatever it
        // showed before; this happens when there is no list or the position lies past its end.
        if (messages == null)
        {
            return row;
        }

        if ((position + 1) > messages.size())
        {
            return row;
        }

        objBean = messages.get(position);

        // Views are looked up on every bind rather than once at inflation; if the layout lacks an
        // id, findViewById returns null.
        holder.zMessage = (TextView) row.findViewById(R.id.newMessagesImageADetailsA);
        holder.zTitle = (TextView) row.findViewById(R.id.newMessagesNameA);
        holder.zIcon = (ImageView) row.findViewById(R.id.newMessagesImageA);

        // Missing text leaves the previous text in a recycled row untouched.
        if ((holder.zMessage != null) && (objBean.theMessage != null))
        {
            holder.zMessage.setText(Html.fromHtml(objBean.theMessage));
        }

        // Object id carried by the message; if it is an empty string, the game branch of the click
        // dialog offers only a close button.
        holder.moreData = objBean.objectData;


        Log.e("objBean.theMessage",objBean.theMessage);
        Log.e("objBean.theMessage",String.valueOf(objBean.theMessage.startsWith("אושרה חברותך עם")));
        Log.e("objBean.theMessage",String.valueOf(objBean.theMessage.startsWith("אושרה")));
        Log.e("objBean.theMessage",String.valueOf(objBean.theMessage.startsWith("הצעת חברות")));
        Log.e("objBean.theMessage",String.valueOf(objBean.theMessage.startsWith("בוטלה")));
        Log.e("objBean.theMessage",String.valueOf(objBean.theMessage.startsWith("בוטל המשחק")));
        Log.e("objBean.theMessage",String.valueOf(objBean.theMessage.startsWith("הוזמנת להשתתף במשחק ")));
        Log.e("objBean.theMessage",String.valueOf(objBean.theMessage.startsWith("הוזמנת להשתתף בטורניר")));
        // The first matching prefix wins, so the order matters: the three-word prefix must be
        // tested before the one-word prefix it begins with, and the prefix-plus-contains test must
        // come before the bare prefix test below it. For example, a message starting with the
        // three-word prefix gets the friends-accept icon and never reaches the single-word branch.
        if ((holder.zIcon != null))
        {
            if(objBean.theMessage.startsWith("בוטלה"))
            {
                holder.zIcon.setBackgroundResource(R.drawable.button_cancel1);
                holder.drawable_icon = R.drawable.button_cancel1;
                holder.zTitle.setText("ביטול השתתפות במשחק");
            }

            else if(objBean.theMessage.startsWith("קיבלת הצעת חברות"))
            {
                holder.zIcon.setBackgroundResource(R.drawable.star1);
                holder.drawable_icon = R.drawable.star1;
                holder.zTitle.setText("הצעת חברות");
            }
            else if(objBean.theMessage.startsWith("אושרה חברותך עם"))
            {
                holder.zIcon.setBackgroundResource(R.drawable.friends_accept1);
                holder.drawable_icon = R.drawable.friends_accept1;
                holder.zTitle.setText("אישור הצעת חברות");
            }

            else if(objBean.theMessage.startsWith("אושרה"))
            {
                holder.zIcon.setBackgroundResource(R.drawable.green_v_t1);
                holder.drawable_icon = R.drawable.green_v_t1;
                holder.zTitle.setText("אישור השתתפות במשחק");
            }
            else if(objBean.theMessage.startsWith("הוזמנת להשתתף"))
            {
                holder.zIcon.setBackgroundResource(R.drawable.invite3);
                holder.drawable_icon = R.drawable.invite3;
                holder.zTitle.setText("הזמנה למשחק");
            }
            else if(objBean.theMessage.startsWith("בוטל המשחק"))
            {
                holder.zIcon.setBackgroundResource(R.drawable.button_cancel1);
                holder.drawable_icon = R.drawable.button_cancel1;
                holder.zTitle.setText("משחק בוטל");
            }
            else if(objBean.theMessage.startsWith("השחקן ")&&
                    objBean.theMessage.contains("אישר את הזמנתך למשחק "))
            {
                holder.zIcon.setBackgroundResource(R.drawable.green_v_t1);
                holder.drawable_icon = R.drawable.green_v_t1;
                holder.zTitle.setText("הזמנה אושרה");
            }
            else if(objBean.theMessage.startsWith("השחקן "))
            {
                holder.zIcon.setBackgroundResource(R.drawable.register_btn);
                holder.drawable_icon = R.drawable.register_btn;
                holder.zTitle.setText("שחקן חדש נרשם");
            }
            else
            {
                holder.zIcon.setBackgroundResource(R.drawable.message1);
                holder.drawable_icon = R.drawable.message1;
                holder.zTitle.setText("הודעה");
            }


        }


        holder.position = position;


        // Every bind copies the current counter into the last-seen key, so scrolling rewrites the
        // same value again and again; commit writes synchronously on the calling thread.
        SharedPreferences sharedpreferences = activity.getSharedPreferences(MainActivity.MyPREFERENCES, Context.MODE_PRIVATE);

        // Defaults to 0 when the counter has never been stored.
        int lastSeenCounter = sharedpreferences.getInt(activity.COUNTER, 0);

        SharedPreferences.Editor editor = sharedpreferences.edit();

        editor.putInt(activity.COUNTER_LAST_SEEN, lastSeenCounter);

        editor.commit();

        return row;
    }

    /**
     * A single instance is shared by all rows. It branches on the displayed text, which after
     * Html.fromHtml has no markup, so the prefixes are matched against rendered text rather than
     * the raw message.
     */
    public View.OnClickListener myClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            ViewHolder holder = (ViewHolder) v.getTag();


            // Friend-related prefixes get a button that opens the friends screen.
            if(holder.zMessage.getText().toString().startsWith("קיבלת הצעת חברות")||
                    holder.zMessage.getText().toString().startsWith("אושרה חברותך עם")||
                    holder.zMessage.getText().toString().startsWith("הודעה מחבר"))
            {

                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

                dialog.setIcon(holder.drawable_icon);
                dialog.setMessage(holder.zMessage.getText().toString());



                dialog.setPositiveButton("פתח חלון חברים", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();

                        ((TextView) activity.findViewById(R.id.amountOfFreinds)).setTextColor(Color.GREEN);

                        // Shows the friends screen and hides the events page, then shows the
                        // activity's spinner and asks dbFacade to load proposals and friends.
                        activity.findViewById(R.id.freindsScreenLayout).setVisibility(View.VISIBLE);
                        activity.findViewById(R.id.eventsPageLayout).setVisibility(View.GONE);

                        activity.showSpinningwheel();
                        activity.dbFacade.getAllOfMyProposalsAndFriends();

                    }
                });

                dialog.setNegativeButton("סגור", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                dialog.create().show();

            }
            else if(holder.zMessage.getText().toString().startsWith("אושרה הישתתפותך")
                    ||holder.zMessage.getText().toString().startsWith("הוזמנת להשתתף")||
                    holder.zMessage.getText().toString().startsWith("הודעה ממנהל משחק")||
                    holder.zMessage.getText().toString().startsWith("השחקן ")||
                    (holder.zMessage.getText().toString().startsWith("הודעה מ") && holder.zMessage.getText().toString().contains("בשולחן")))

            {

                // Reached for game-related prefixes, including text that starts with the sender
                // prefix and also contains the table word; only a non-empty object id adds the
                // button that opens the event.
                if (!holder.moreData.equalsIgnoreCase("") )
                {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

                    dialog.setIcon(holder.drawable_icon);
                    dialog.setMessage(holder.zMessage.getText().toString());

                    dialog.setPositiveButton("קח אותי למשחק", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {


                            dialog.dismiss();

                            // These activity fields record which event to open. Clearing the event
                            // adapter first empties its current list, and onBackPressed then runs
                            // the activity's back handling with the fields already set.
                            activity.openEventAfteCreating = true;
                            activity.openEventAfteClickMsgOrPush = true;
                            activity.openEventAfteCreatingObjectID = holder.moreData;
                            if(activity.zEventAdapter!=null)
                            {
                                activity.zEventAdapter.clear();
                            }
                            Log.e("openEventFromMessage", activity.openEventAfteCreatingObjectID);
                            activity.onBackPressed();
                        }
                    });

                    dialog.setNegativeButton("סגור", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

                    dialog.create().show();
                }
                else
                {
                    // Without an object id there is no event to open, so the dialog only shows the
                    // text and a close button.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

                    dialog.setIcon(holder.drawable_icon);
                    dialog.setMessage(holder.zMessage.getText().toString());

                    dialog.setNegativeButton("סגור", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

                    dialog.create().show();
                }


            }
            else
            {
                // any other message only gets a close button
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

                dialog.setIcon(holder.drawable_icon);
                dialog.setMessage(holder.zMessage.getText().toString());

                dialog.setNegativeButton("סגור", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                dialog.create().show();
            }

        }
    };

}
