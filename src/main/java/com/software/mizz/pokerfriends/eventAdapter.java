/*
 * Adapts a list of poker events into list rows for MainActivity. Each row is drawn either as a
 * category title or as a single event. getView binds each row into a ViewHolder stored as the
 * view's tag. The shared myClickListener later reads that tag back and branches on it. Clicking a
 * title filters the activity's lastEventsListQueryResults by status and swaps the result into the
 * activity's zEventAdapter. Clicking an event either sends an invitation through dbFacade or fills
 * the game page with the event's details. Both paths read and write many public fields of
 * MainActivity, such as after_clicl_title_event, showStarOnAccepted, showStarOnInvite and
 * openEventAfteCreating. getView must bind a row before a click on it can be handled.
 */
package com.software.mizz.pokerfriends;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Renders eventBean items in one row layout and keeps a reference to the activity, whose shared
 * flags and views both getView and the click listener use.
 */
public class eventAdapter extends ArrayAdapter<eventBean> {
    /**
     * Host activity, used for inflating rows, for screen-wide findViewById calls and for its
     * public state flags.
     */
    private MainActivity activity;
    /**
     * Layout resource id, inflated for every new row and also passed to the ArrayAdapter
     * constructor.
     */
    private int row;
    /**
     * The same list given to the superclass; ArrayAdapter keeps this reference, so clear and
     * addAll on the adapter change what getView reads here.
     */
    private List<eventBean> events;
    /**
     * Bean of the row currently being bound; getView overwrites it on every call, so it only means
     * something inside that call.
     */
    private eventBean objBean;
    /**
     * Name of the private SharedPreferences file where the click listener records which accepted
     * and invited games were last seen.
     */
    public static String MyPREFERENCES = "POKER_FRIENDS"; 
    /**
     * Not assigned by the constructor; the invitation branch of the click listener calls it, so it
     * must be set before that branch runs.
     */
    public DBFacade dbFacade;
    /**
     * Animation of the "open" title's card icon; one field serves all rows, so stop() acts on
     * whichever animation getView started last.
     */
    public AnimationDrawable frameAnimation = null;


    /**
     * Passes the row layout and list to ArrayAdapter and keeps both for the custom getView.
     */
    public eventAdapter(MainActivity act, int row, List<eventBean> items) {
        super(act, row, items);
        activity = act;
        this.row = row;
        events = items;
    }

    /**
     * Compares a day, a 1-based month and a year with the device's current date; the caller must
     * add 1 to Calendar.MONTH first, so March arrives as 3.
     */
    public boolean checkIfTheDateIsToday(int dayCR, int monthCR, int yearCR) {
        Calendar todayDate = Calendar.getInstance();
        int t_yearCR = todayDate.get(Calendar.YEAR);
        int t_monthCR = (todayDate.get(Calendar.MONTH) + 1);//in android months start from 0 therefore add 1
        int t_dayCR = todayDate.get(Calendar.DAY_OF_MONTH);
        return (yearCR == t_yearCR && monthCR == t_monthCR && dayCR == t_dayCR);
    }

    /**
     * True when the year equals the device's current year; getView uses this to decide whether to
     * drop the year from the date text.
     */
    public boolean checkIfTheDateIsThisYear(int yearCR) {
        Calendar todayDate = Calendar.getInstance();
        int t_yearCR = todayDate.get(Calendar.YEAR);
        return yearCR == t_yearCR;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the ListView supplies one; a holder exists only on rows
        // this adapter inflated.
        View view = convertView;
        ViewHolder holder;
        // The click listener and tag are attached only when a row is first inflated; a recycled
        // row keeps both from its first binding.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the root's layout params from the XML are not applied.
            view = inflater.inflate(row, null);
          
            view.setClickable(true);
            view.setOnClickListener(myClickListener);

            //ADAPTOR's holder
            holder = new ViewHolder();
            // myClickListener later reads this tag to learn whether the clicked row is a title and
            // which position it showed.
            view.setTag(holder);
        }
        else{
            // A recycled row's holder still carries the previous binding's fields; everything
            // below reassigns them.
            holder = (ViewHolder) view.getTag();
        }

        // Binds only when the position lies inside the list; otherwise the view is returned as it
        // was.
        if (events != null && position + 1 <= events.size()) {
            objBean = events.get(position);
            Log.e("openEventAfteCreatingID",String.valueOf(position));
              Log.e("openEventAfteCreatingID","my new = "+activity.openEventAfteCreatingObjectID);
              Log.e("openEventAfteCreatingID","this = "+objBean.objectID);
            Log.e("openEventAfteCreatingID",String.valueOf(activity.openEventAfteCreating));


            // The holder's view references are looked up again on every bind, not only when the
            // row is inflated.
            holder.name = (TextView) view.findViewById(R.id.eventName);
            holder.details = (TextView) view.findViewById(R.id.eventDetails);
            holder.eventPic = (ImageView) view.findViewById(R.id.eventImage);
            holder.starPic = (ImageView) view.findViewById(R.id.yellowStar);
            holder.greenVPic = (ImageView) view.findViewById(R.id.greenV);
            holder.sandWatchPic = (ImageView) view.findViewById(R.id.redSandWatch);
            holder.invitedPic = (ImageView) view.findViewById(R.id.invitedIcon);
            holder.starForNew = (ImageView) view.findViewById(R.id.newIcon);
            holder.cardIcon = (ImageView) view.findViewById(R.id.cardIcon);

            // Reset to hidden first, because a recycled row may still show icons from its earlier
            // item.
            holder.starForNew.setVisibility(View.GONE);
            holder.cardIcon.setVisibility(View.GONE);

            // Recorded on the holder; the click handling does not read it.
            holder.event_id = objBean.objectID;
            holder.backBtn = (Button) view.findViewById(R.id.eventTitleBackBtn);
            // Hidden by default; only a title row shown while a single category is listed makes it
            // visible again below.
            holder.backBtn.setVisibility(View.GONE);

            // Title rows have no event name; the details text carries the title string and the
            // image comes from a drawable id on the bean.
            if(objBean.iAM_Title) {
                holder.name.setText("");
                holder.details.setText(objBean.title_string);
                holder.eventPic.setImageResource(objBean.drawable_title_int);
                holder.starPic.setVisibility(View.GONE);
                holder.sandWatchPic.setVisibility(View.GONE);
                holder.greenVPic.setVisibility(View.GONE);
                holder.invitedPic.setVisibility(View.GONE);

                // The "open" title shows an animated card icon. The cast assumes open_games_anim
                // is an animation-list, and the animation restarts on every bind.
                if(objBean.title_type.equalsIgnoreCase("open")) {
                    final ImageView newArrivalsImg = holder.cardIcon;

                    holder.cardIcon.setVisibility(View.VISIBLE);
                    newArrivalsImg.setBackgroundResource(R.drawable.open_games_anim);
                    frameAnimation =
                                    (AnimationDrawable) newArrivalsImg.getBackground();

                    frameAnimation.start();

                }

                // The "new" star appears on the accepted and invited titles only while the
                // activity's flags say unseen games exist; the click listener clears those flags.
                if(objBean.title_type.equalsIgnoreCase("accepted") && activity.showStarOnAccepted){
                    holder.starForNew.setVisibility(View.VISIBLE);
                }

                if(objBean.title_type.equalsIgnoreCase("invited") && activity.showStarOnInvite){
                    holder.starForNew.setVisibility(View.VISIBLE);
                }
                

                
                // These two holder fields are what myClickListener branches on for title rows.
                holder.iAMTITLE = true;
                holder.holder_type_title = objBean.title_type;
                Log.e("after_clicl_title_event",String.valueOf(activity.after_clicl_title_event));

                // While a single category is listed, its title row becomes a header with a back
                // button. The button restores activity.onlyTitles and shows the floating add
                // button again.
                if(activity.after_clicl_title_event){
                    holder.backBtn.setVisibility(View.VISIBLE);
                    holder.backBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            activity.after_clicl_title_event = false;
                            // The back button works on the activity's adapter, not on this
                            // instance, and clear() empties the shared list before addAll refills
                            // it.
                            activity.zEventAdapter.clear();
                            activity.zEventAdapter.addAll(activity.onlyTitles);
                            activity.zEventAdapter.notifyDataSetChanged();
                            activity.findViewById(R.id.floatingAdd).setVisibility(View.VISIBLE);
                            

                        }
                    });
                    
                    // In this mode the header shows no animation or star, so the animation started
                    // above for an "open" title is stopped and its icon hidden.
                    if(frameAnimation != null){
                        frameAnimation.stop();
                    }
                    holder.starForNew.setVisibility(View.GONE);
                    holder.cardIcon.setVisibility(View.GONE);
                }

                // The "today" badge belongs to event rows only.
                view.findViewById(R.id.eventIsTodayDetails).setVisibility(View.GONE);

            }
            else{
                // The name is written only when it is non-blank. Tournaments get a Hebrew prefix,
                // and Html.fromHtml lets names carry markup.
                if (holder.name != null && objBean.name != null && objBean.name.trim().length() > 0) {
                    holder.name.setText(Html.fromHtml((objBean.is_tournament?"טורניר ":"") + objBean.name));
                }

                // The time zone is switched to GMT after setTime, so day, month and weekday are
                // computed in GMT. The HH:mm formatter below also uses GMT, so date and hour
                // agree.
                Calendar cal = Calendar.getInstance();
                cal.setTime(objBean.whenPoker);
                cal.setTimeZone(TimeZone.getTimeZone("GMT"));
                // DAY_OF_WEEK runs from 1 (Sunday) to 7, so index day_of_week - 1 into
                // days_of_week_hebrew gives 0 for Sunday. The month is shifted to 1-based here and
                // back to 0-based when indexing month_hebrew.
                int wdayCR = cal.get(Calendar.DAY_OF_MONTH);
                int wmonthCR = cal.get(Calendar.MONTH) + 1;//in android months start from 0 therefore add 1
                int day_of_week = cal.get(Calendar.DAY_OF_WEEK);
                SimpleDateFormat destFormat = new SimpleDateFormat("HH:mm");
                destFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                String dateResult = destFormat.format(objBean.whenPoker);
                // Year, month and day come from the GMT calendar and are checked against the
                // device's current calendar fields.
                boolean checkIfItsToday = checkIfTheDateIsToday(wdayCR, wmonthCR, cal.get(Calendar.YEAR));
                boolean checkIfThisYear = checkIfTheDateIsThisYear(cal.get(Calendar.YEAR));
                view.findViewById(R.id.eventIsTodayDetails).setVisibility((checkIfItsToday ? View.VISIBLE
                        : View.GONE));
                // Today's events show only "בשעה" and the time. Other events show the weekday, day
                // and month name, plus "יום " when the event is in this year or the year when it
                // is not. Example: a Tuesday the 5th of month 3 this year at 20:30 GMT gives "יום
                // " + days[2] + ", 5 ב" + month_hebrew[2] + " בשעה 20:30".
                String theDate = "";
                if (checkIfItsToday == false)
                    theDate = (checkIfThisYear ? "יום " : "") + activity.days_of_week_hebrew[(day_of_week - 1)] + ", "
                            + wdayCR + " ב" + activity.month_hebrew[(wmonthCR - 1)]
                            + (checkIfThisYear ? "" : " " + String.valueOf(cal.get(Calendar.YEAR))) + " בשעה "
                            + dateResult;
                else
                    theDate = "בשעה " + dateResult;

                // The click listener later checks whether this text starts with "בשעה" to add a
                // "today" word on the game page.
                if (holder.details != null) {
                    holder.details.setText(Html.fromHtml(theDate));
                }

                // All status icons are cleared first, so at most one of them is turned back on
                // below.
                holder.starPic.setVisibility(View.GONE);
                holder.sandWatchPic.setVisibility(View.GONE);
                holder.greenVPic.setVisibility(View.GONE);
                holder.invitedPic.setVisibility(View.GONE);

                // Marks the row as an event, so a click opens the game page instead of filtering.
                holder.iAMTITLE = false;

                // Status icons show only in the full list; inside a filtered category every row
                // shares the same status, so they are left hidden.
                if(!activity.after_clicl_title_event){
                    if ("creator".equals(objBean.myStatus)) {
                        holder.starPic.setVisibility(View.VISIBLE);
                    } else if ("invited".equals(objBean.myStatus)) {
                        holder.invitedPic.setVisibility(View.VISIBLE);
                    }
                    else if ("pending".equals(objBean.myStatus)) {
                        holder.sandWatchPic.setVisibility(View.VISIBLE);
                    } else if ("accepted".equals(objBean.myStatus)) {
                        holder.greenVPic.setVisibility(View.VISIBLE);
                    }
                }

                // eventPic holds a drawable resource id that selects one of the activity's
                // preloaded bitmaps; any other value leaves the ImageView as it was.
                switch (objBean.eventPic) {
                    case R.drawable.five1s:
                        holder.eventPic.setImageBitmap(activity.five_cards_bmp);
                        break;
                    case R.drawable.icon_holdems:
                        holder.eventPic.setImageBitmap(activity.texas_holdem_bmp);
                        break;
                    case R.drawable.omaha1s:
                        holder.eventPic.setImageBitmap(activity.omaha_bmp);
                        break;
                    case R.drawable.pineapples:
                        holder.eventPic.setImageBitmap(activity.pineapple_bmp);
                        break;
                }

                // The click listener uses this position with getItem to find the clicked event.
                holder.position = position;
                
                Log.e("openEventAfteCreatingE",String.valueOf(objBean.objectID.equalsIgnoreCase(activity.openEventAfteCreatingObjectID)));
                Log.e("openEventAfteCreatingO",String.valueOf(activity.openEventAfteCreating));
                // After an event is created, the activity sets openEventAfteCreating and the new
                // object id. The first bind of the matching row clears both open flags, so later
                // rebinds do not open it again. It then hides the messages screen, asks for a full
                // back and clicks the row programmatically.
                if(activity.openEventAfteCreating && objBean.objectID.equalsIgnoreCase(activity.openEventAfteCreatingObjectID)){
                    activity.openEventAfteCreating = false;
                    activity.openEventAfteClickMsgOrPush = false;
                    activity.findViewById(R.id.messagesScreenLayout).setVisibility(View.GONE);
                    activity.shouldDoFullBack = true;
                    // callOnClick runs myClickListener right away, during this getView, with this
                    // freshly bound holder as the tag.
                    view.callOnClick();

               
                }
                
            }

        }

        // Returned even when the position was out of range; in that case the row was not bound.
        return view;
    }





    /**
     * One listener instance is shared by every row. It has three routes: a title row that shows a
     * back button acts as back, any other title filters the list, and an event row opens the game
     * page or sends an invitation.
     */
    public View.OnClickListener myClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            //ADAPTOR's holder
            ViewHolder holder = (ViewHolder) v.getTag();

            //check if its title
            if(holder.iAMTITLE && holder.backBtn.getVisibility() == View.VISIBLE){
                // A header row in a filtered list behaves exactly like its back button.
                holder.backBtn.callOnClick();
            }
            
            else if(holder.iAMTITLE){
               // Read only by the accepted and invited cases below, to store that the new-game
               // star was seen.
               SharedPreferences sharedpreferences = activity.getSharedPreferences(MyPREFERENCES,
                                                      Context.MODE_PRIVATE);
                // The list starts with the category's title bean, so the filtered view keeps a
                // header. Matching events follow in the same order as lastEventsListQueryResults.
                List<eventBean> resultList = new ArrayList<eventBean>();
                // Each category compares myStatus with the title type, ignoring case; a null
                // myStatus on any event would throw here.
                if(holder.holder_type_title.equalsIgnoreCase("creator")) {
                    resultList.add(activity.titleHost);
                    for (int i = 0; i < activity.lastEventsListQueryResults.size(); i++) {
                        eventBean anEvent = activity.lastEventsListQueryResults.get(i);
                        if (anEvent.myStatus.equalsIgnoreCase("creator"))
                            resultList.add(anEvent);
                    }
                }
                else if(holder.holder_type_title.equalsIgnoreCase("accepted")) {
                    resultList.add(activity.titleAccept);
                    for (int i=0; i<activity.lastEventsListQueryResults.size(); i++) {
                        eventBean anEvent = activity.lastEventsListQueryResults.get(i);
                        if(anEvent.myStatus.equalsIgnoreCase("accepted"))
                            resultList.add(anEvent);
                    }
                    // When the star was showing, the value stored under "saveAcceptedNew" (default
                    // -1) is copied to "lastAcceptedGame". The star is then hidden and the
                    // activity flag cleared, so later binds do not show it again.
                    if(holder.starForNew.getVisibility() == View.VISIBLE){
                        long lastGameSaved = sharedpreferences.getLong("saveAcceptedNew",-1);
                        SharedPreferences.Editor edit = sharedpreferences.edit();
                        edit.putLong("lastAcceptedGame",lastGameSaved);
                        // commit() writes synchronously before the list is replaced, unlike
                        // apply().
                        edit.commit();         
                        holder.starForNew.setVisibility(View.GONE);
                        activity.showStarOnAccepted = false;
                    }    


                }
                else if(holder.holder_type_title.equalsIgnoreCase("invited")) {
                    resultList.add(activity.titleinvited);
                    for (int i=0; i<activity.lastEventsListQueryResults.size(); i++) {
                        eventBean anEvent = activity.lastEventsListQueryResults.get(i);
                        if(anEvent.myStatus.equalsIgnoreCase("invited"))
                            resultList.add(anEvent);
                    }
                    // Same bookkeeping as for accepted games, using the invited keys and
                    // showStarOnInvite.
                    if(holder.starForNew.getVisibility() == View.VISIBLE){
                        long lastGameSaved = sharedpreferences.getLong("saveInvitedNew",-1);
                        SharedPreferences.Editor edit = sharedpreferences.edit();
                        edit.putLong("lastInvitedToGame",lastGameSaved);
                        edit.commit();         
                        holder.starForNew.setVisibility(View.GONE);
                        activity.showStarOnInvite = false;
                    }    

                }
                else if(holder.holder_type_title.equalsIgnoreCase("pending")) {
                    resultList.add(activity.titlePending);
                    for (int i=0; i<activity.lastEventsListQueryResults.size(); i++) {
                        eventBean anEvent = activity.lastEventsListQueryResults.get(i);
                        if(anEvent.myStatus.equalsIgnoreCase("pending"))
                            resultList.add(anEvent);
                    }
                }
                else if(holder.holder_type_title.equalsIgnoreCase("open")) {
                    // Open games are events whose myStatus is the empty string, meaning the user
                    // has no role in them.
                    resultList.add(activity.titleOpen);
                    for (int i=0; i<activity.lastEventsListQueryResults.size(); i++) {
                        eventBean anEvent = activity.lastEventsListQueryResults.get(i);
                        if(anEvent.myStatus.equalsIgnoreCase(""))
                            resultList.add(anEvent);
                    }
                }

                
                
                // A size of 1 means only the header was added and no event matched; the user gets
                // a toast and the current list stays as it is.
                if(resultList.size() == 1){
                   Toast.makeText(activity, "לא נמצאו משחקים", Toast.LENGTH_SHORT).show();
                }
                else{
                    // Enters single-category mode. The flag set here makes getView show the back
                    // button on the header and hide the status icons.
                    activity.findViewById(R.id.floatingAdd).setVisibility(View.GONE);
                    activity.after_clicl_title_event = true;
                    // Replaces the activity adapter's contents in place; notifyDataSetChanged
                    // makes the ListView rebind every row through getView.
                    activity.zEventAdapter.clear();
                    activity.zEventAdapter.addAll(resultList);
                    activity.zEventAdapter.notifyDataSetChanged();
                
                }
                
            }
            else{              

                // Hides the event list; the game page or invitation flow takes over the screen.
                ListView lv = (ListView) activity.findViewById(R.id.event_list);
                lv.setVisibility(View.GONE);

                // The event is fetched from the adapter now attached to the list, using the
                // position saved when the row was last bound.
                eventAdapter ea = (eventAdapter) lv.getAdapter();
                final eventBean thisEvent = ea.getItem(holder.position);
                // Kept on the activity so the click can be replayed or referred to later.
                activity.rememberLastEventClick = v;

                activity.showSpinningwheel();

                // In inviting mode a row click picks the game to invite into. A group invitation
                // is tried first, then a single friend, and otherwise all friends are invited.
                if (activity.IAmInvitingNow_OK) {
                    Log.e("singleFriendsInvitation",String.valueOf(activity.singleFriendsInvitation));
                    Log.e("inviteAGroupInvitation",String.valueOf(activity.inviteAGroupInvitation));
                    if(activity.inviteAGroupInvitation){
                        dbFacade.InviteAGroupToEvent(thisEvent, activity.inviteAGroupInvitationGroupName, false);
                    }
                    else if(activity.singleFriendsInvitation){
                        dbFacade.InviteToEvent(thisEvent, activity.invitinee, false);
                    }
                    else{
                        dbFacade.InviteAllFriendsToEvent(thisEvent);
                    }

                } else {
                    // Records whether the search-result bar was showing before it is hidden, so
                    // the previous screen can be restored.
                    activity.wasRedLineVisibleBefore = (activity.findViewById(R.id.searchResultBar).getVisibility() == View.VISIBLE);
                    activity.findViewById(R.id.adView).setVisibility(View.GONE);
                    activity.findViewById(R.id.searchResultBar).setVisibility(View.GONE);
                    activity.findViewById(R.id.menuButtons2).setVisibility(View.GONE);
                    activity.findViewById(R.id.menuButtons).setVisibility(View.GONE);
                    activity.findViewById(R.id.eventBackBtn).setVisibility(View.VISIBLE);
                    // The title and when lines use the row's own texts rather than the bean. The
                    // when line adds "היום " when the details begin with "בשעה", which getView
                    // writes only for today's events.
                    activity.findViewById(R.id.gamePageLayout).setVisibility(View.VISIBLE);
                    ((TextView) activity.findViewById(R.id.gameTitleG)).setText(holder.name.getText().toString());
                    ((TextView) activity.findViewById(R.id.gameTypeG)).setText((thisEvent.is_tournament?"טורניר "+thisEvent.gameType:"סוג משחק: " + thisEvent.gameType));
                    ((TextView) activity.findViewById(R.id.cityNameG)).setText("עיר: " + thisEvent.city.replace(", ישראל", "").replace(",", ""));
                    ((TextView) activity.findViewById(R.id.whenG)).setText("מתי: " + (holder.details.getText().toString().trim().startsWith("בשעה") ? "היום " : "") + holder.details.getText().toString());

                    // The message-to-host button is hidden here and shown again only in the
                    // accepted case.
                    activity.findViewById(R.id.msgotoHostUpper).setVisibility(View.GONE);

                    // An event counts as past when it starts before midnight GMT on the device's
                    // local date. Example: an event yesterday at 23:00 GMT is past, but one
                    // earlier today is not.
                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH) + 1;
                    int day = calendar.get(Calendar.DAY_OF_MONTH);

                    Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
                    // Calendar months are 0-based, so the month computed as 1-based above is
                    // shifted back.
                    cal.set(year, (month - 1), day, 0, 0, 0);
                    Date inDate = cal.getTime();
                    // The flag is only ever set to true here, so an event already marked past
                    // stays marked.
                    if (thisEvent.whenPoker.getTime() < inDate.getTime())
                        thisEvent.occuredInThePast = true;

                    setVisibilityCondition(activity.findViewById(R.id.gameOccurdInPastLayout), thisEvent.occuredInThePast);

                    // Empty defaults make the labels below show a blank value instead of "null"
                    // when a field is missing.
                    String blindim = "";
                    String address = "";
                    String comments = "";
                    String phoneNo = "";
                    String tournamentInfo = "";

                    if (thisEvent.blindim != null) blindim = thisEvent.blindim;
                    // Converted to text; a result of "0" or an empty string hides the prita line
                    // for cash games below.
                    String prita = String.valueOf(thisEvent.prita);
                    
                    // The group name is only logged.
                    String aGroup = thisEvent.aGroup;
                   
                    if(aGroup != null && !aGroup.equalsIgnoreCase("")){
                        Log.e("eventAdapter123",  "Closed group "+aGroup );
                    }
                    if (thisEvent.address != null) address = thisEvent.address;
                    if (thisEvent.comments != null) comments = thisEvent.comments;
                    if (thisEvent.phone != null) phoneNo = thisEvent.phone;
                    if (thisEvent.tournament_info != null) tournamentInfo = thisEvent.tournament_info;

                    // Both lines are made visible first and then hidden by the rules below, so no
                    // state is carried over from the previous event.
                    activity.findViewById(R.id.blindsG).setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.pritaG).setVisibility(View.VISIBLE);
                    
                    ((TextView) activity.findViewById(R.id.blindsG)).setText((!thisEvent.is_tournament?"בליינדים: " + blindim:"פרטי הטורניר: " + tournamentInfo));
                    ((TextView) activity.findViewById(R.id.pritaG)).setText((thisEvent.is_tournament ? "" : "פריטה: " + prita));

                    // Cash games hide empty blinds and an empty or zero prita; tournaments always
                    // hide prita and reuse the blinds line for tournament info, hiding it when
                    // that is empty.
                    if (!thisEvent.is_tournament) {
                        if (blindim == null || blindim.equalsIgnoreCase("")) {
                            activity.findViewById(R.id.blindsG).setVisibility(View.GONE);
                        }
                        if (prita == null || prita.equalsIgnoreCase("0") || prita.equalsIgnoreCase(""))
                            activity.findViewById(R.id.pritaG).setVisibility(View.GONE);
                    }
                    else{
                        activity.findViewById(R.id.pritaG).setVisibility(View.GONE);
                         if (tournamentInfo == null || tournamentInfo.equalsIgnoreCase("")) {
                            activity.findViewById(R.id.blindsG).setVisibility(View.GONE);
                        }
                    }


                    ((TextView) activity.findViewById(R.id.fullAddressG)).setText("כתובת: " + address);
                    ((TextView) activity.findViewById(R.id.commentsG)).setText("הערות: " + comments);
                    ((TextView) activity.findViewById(R.id.phoneNumberG)).setText("טלפון: " + phoneNo);
                    // Stored so that other game-page handlers in the activity act on this event.
                    activity.currentEventOnGameScreen = thisEvent;
                    // Star rating from dbFacade: the first star always shows, and star n shows
                    // when the rating is at least n, so a rating of 3 shows three stars and a
                    // rating of 0 still shows one.
                    int stars = activity.dbFacade.getEventHostStars(thisEvent.author);
                    activity.findViewById(R.id.stars1).setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.stars2).setVisibility(View.GONE);
                    activity.findViewById(R.id.stars3).setVisibility(View.GONE);
                    activity.findViewById(R.id.stars4).setVisibility(View.GONE);
                    activity.findViewById(R.id.stars5).setVisibility(View.GONE);
                    if (stars >= 2)
                        activity.findViewById(R.id.stars2).setVisibility(View.VISIBLE);
                    if (stars >= 3)
                        activity.findViewById(R.id.stars3).setVisibility(View.VISIBLE);
                    if (stars >= 4)
                        activity.findViewById(R.id.stars4).setVisibility(View.VISIBLE);
                    if (stars >= 5)
                        activity.findViewById(R.id.stars5).setVisibility(View.VISIBLE);
                    // Cleared here; only the accepted and invited cases tag it again, with the
                    // host's object id.
                    activity.findViewById(R.id.emailAllBtnG).setTag(null);

                    // Paging arrows for the player lists start hidden; the indexes reset at the
                    // end of the click keep paging at the first page.
                    activity.findViewById(R.id.playersParticipentsImgleftButtonG).setVisibility(View.GONE);
                    activity.findViewById(R.id.playersParticipentsImgrightButtonG).setVisibility(View.GONE);
                    activity.findViewById(R.id.playersParticipentsPendingImgleftButtonG).setVisibility(View.GONE);
                    activity.findViewById(R.id.playersParticipentsPendingImgrightButtonG).setVisibility(View.GONE);
                    activity.findViewById(R.id.playersHiddenImgleftButtonG).setVisibility(View.GONE);
                    activity.findViewById(R.id.playersHiddenImgrightButtonG).setVisibility(View.GONE);

                    activity.findViewById(R.id.updateIconG).setVisibility(View.GONE);

                    activity.findViewById(R.id.gameScreenCallBtn).setVisibility(View.GONE);

                    activity.findViewById(R.id.invite_top).setVisibility(View.GONE);

                    // Chooses the page icon by matching the Hebrew game type text; any other type,
                    // Omaha included, gets the Omaha icon.
                    if (thisEvent.gameType.equalsIgnoreCase("טקסס הולדם"))
                        ((ImageView) activity.findViewById(R.id.gameIconG)).setImageResource(R.drawable.icon_holdem);
                    else if (thisEvent.gameType.equalsIgnoreCase("פוקר 5 קלפים"))
                        ((ImageView) activity.findViewById(R.id.gameIconG)).setImageResource(R.drawable.five1);
                    else if (thisEvent.gameType.equalsIgnoreCase("פיינאפל"))
                        ((ImageView) activity.findViewById(R.id.gameIconG)).setImageResource(R.drawable.pineapple);
                    else
                        ((ImageView) activity.findViewById(R.id.gameIconG)).setImageResource(R.drawable.omaha1);


                    Log.e("myEventsAndStatus11", thisEvent.name);

                    final Button register_unregisterBtn = (Button) activity.findViewById(R.id.register_unregisterBtn);

                    // Sharing is offered only for games that are not yet past.
                    setVisibilityCondition(activity.findViewById(R.id.gameScreenWhatsapp), !thisEvent.occuredInThePast);

                    // Widths below are given in dp and multiplied by the density, so 40 becomes 80
                    // pixels at density 2.0.
                    float scale = activity.getResources().getDisplayMetrics().density;

                    ((TextView) activity.findViewById(R.id.numberOfParOrInv)).setText("מספר שחקנים משתתפים: ");
                    ((TextView) activity.findViewById(R.id.headersLblG)).setText("שחקנים משתתפים");

                    // Without a status entry the user has no role in the game. Address, phone,
                    // comments and player lists stay hidden, and only the register button shows,
                    // for future games.
                    if (!activity.myEventsAndStatus.containsKey(thisEvent.objectID)) {
                        Log.e("myEventsAndStatus11", "no key");
                        activity.findViewById(R.id.player_accepted_list).setVisibility(View.GONE);

                        activity.findViewById(R.id.invitefriends2GameBtn).setVisibility(View.GONE);
                        register_unregisterBtn.setBackgroundResource(R.drawable.register_to_game);
                        register_unregisterBtn.getLayoutParams().width = (int) (40 * scale);


                        activity.findViewById(R.id.fullAddressG).setVisibility(View.GONE);
                        activity.findViewById(R.id.gameScreenWazeBtn).setVisibility(View.GONE);
                        activity.findViewById(R.id.phoneNumberG).setVisibility(View.GONE);
                        activity.findViewById(R.id.commentsG).setVisibility(View.GONE);
                        // The label's tag follows its state: -1 with empty text when there is
                        // nothing to toggle, 0 with "הצג" while details are hidden, and 1 with
                        // "הסתר" while they are shown.
                        activity.hideForParticipentsLblG.setText("");

                        activity.hideForParticipentsLblG.setTag(-1);

                        activity.findViewById(R.id.forParticipentsBarG).setVisibility(View.GONE);
                        activity.findViewById(R.id.playersTitleBarG).setVisibility(View.GONE);
                        activity.findViewById(R.id.refreshGameG).setVisibility(View.GONE);

                        activity.findViewById(R.id.emailAllBtnG).setVisibility(View.GONE);
                        setVisibilityCondition(register_unregisterBtn, !thisEvent.occuredInThePast);
                        activity.findViewById(R.id.playersPendingTitleBarG).setVisibility(View.GONE);
                        activity.findViewById(R.id.playersHiddenTitleBarG).setVisibility(View.GONE);
                        // The last argument is true only in the creator case; every other path
                        // loads the players with false.
                        activity.dbFacade.getAllPlayersRegisterToEvent(activity, thisEvent, false);
                        activity.findViewById(R.id.eventStatusG).setVisibility(View.GONE);
                    } else {
                        // Each case sets the register button's image and width, decides which
                        // private details, bars and buttons show, sets the status line, and
                        // finally loads the players.
                        String status = activity.myEventsAndStatus.get(thisEvent.objectID);
                        switch (status) {
                            // The host sees the full page: cancel button, invite and refresh for
                            // future games, the pending and hidden player bars, and a message-all
                            // button.
                            case "creator":
                                Log.e("myEventsAndStatus11", "creator");
                                register_unregisterBtn.setBackgroundResource(R.drawable.gamecancel1);
                                activity.findViewById(R.id.player_accepted_list).setVisibility(View.VISIBLE);
                                activity.findViewById(R.id.blindsG).setVisibility(View.VISIBLE);
                                activity.findViewById(R.id.pritaG).setVisibility(View.VISIBLE);
                                register_unregisterBtn.getLayoutParams().width = (int) (40 * scale);
                                activity.findViewById(R.id.emailAllBtnG).getLayoutParams().width = (int) (60 * scale);
                                activity.findViewById(R.id.emailAllBtnG).setBackgroundResource(R.drawable.msgallplayers);
                                activity.findViewById(R.id.gameScreenWazeBtn).setVisibility(View.GONE);

                                setVisibilityCondition(register_unregisterBtn, !thisEvent.occuredInThePast);
                                setVisibilityCondition(activity.findViewById(R.id.invitefriends2GameBtn), !thisEvent.occuredInThePast);

                                // When the host filled in no address, comments or phone, the
                                // detail lines start collapsed with the "הצג" toggle.
                                if (address.equalsIgnoreCase("") && comments.equalsIgnoreCase("") && phoneNo.equalsIgnoreCase("")) {
                                    activity.findViewById(R.id.fullAddressG).setVisibility(View.GONE);
                                    activity.findViewById(R.id.phoneNumberG).setVisibility(View.GONE);
                                    activity.findViewById(R.id.commentsG).setVisibility(View.GONE);
                                    activity.hideForParticipentsLblG.setText("הצג");

                                    activity.hideForParticipentsLblG.setTag(0);
                                } else {
                                    activity.findViewById(R.id.fullAddressG).setVisibility(View.VISIBLE);
                                    activity.findViewById(R.id.phoneNumberG).setVisibility(View.VISIBLE);
                                    activity.findViewById(R.id.commentsG).setVisibility(View.VISIBLE);
                                    activity.hideForParticipentsLblG.setText("הסתר");
                                    activity.hideForParticipentsLblG.setTag(1);
                                }
                                activity.findViewById(R.id.forParticipentsBarG).setVisibility(View.VISIBLE);
                                activity.findViewById(R.id.playersTitleBarG).setVisibility(View.VISIBLE);
                                setVisibilityCondition(activity.findViewById(R.id.refreshGameG), !thisEvent.occuredInThePast);

                                // Set visible and then narrowed to future games only, so past
                                // games never keep the button.
                                activity.findViewById(R.id.emailAllBtnG).setVisibility(View.VISIBLE);
                                setVisibilityCondition(activity.findViewById(R.id.emailAllBtnG), !thisEvent.occuredInThePast);
                                activity.findViewById(R.id.playersPendingTitleBarG).setVisibility(View.VISIBLE);
                                activity.findViewById(R.id.playersHiddenTitleBarG).setVisibility(View.VISIBLE);
                                setVisibilityCondition(activity.findViewById(R.id.updateIconG), !thisEvent.occuredInThePast);
                                activity.findViewById(R.id.eventStatusG).setVisibility(View.GONE);
                                activity.dbFacade.getAllPlayersRegisterToEvent(activity, thisEvent, true);

                                break;
                            // A pending request hides every private detail and shows a red status
                            // line; the button shown is the cancel-request image.
                            case "pending":
                                Log.e("myEventsAndStatus11", "pending");
                                register_unregisterBtn.setBackgroundResource(R.drawable.cancel_reg);
                                register_unregisterBtn.getLayoutParams().width = (int) (40 * scale);
                                setVisibilityCondition(register_unregisterBtn, !thisEvent.occuredInThePast);
                                activity.findViewById(R.id.fullAddressG).setVisibility(View.GONE);
                                activity.findViewById(R.id.gameScreenWazeBtn).setVisibility(View.GONE);
                                activity.findViewById(R.id.invitefriends2GameBtn).setVisibility(View.GONE);
                                activity.findViewById(R.id.phoneNumberG).setVisibility(View.GONE);
                                activity.findViewById(R.id.commentsG).setVisibility(View.GONE);
                                activity.hideForParticipentsLblG.setText("");

                                 activity.hideForParticipentsLblG.setTag(-1);

                                activity.findViewById(R.id.forParticipentsBarG).setVisibility(View.GONE);
                                activity.findViewById(R.id.playersTitleBarG).setVisibility(View.GONE);
                                activity.findViewById(R.id.player_accepted_list).setVisibility(View.GONE);
                                activity.findViewById(R.id.refreshGameG).setVisibility(View.GONE);

                                activity.findViewById(R.id.emailAllBtnG).setVisibility(View.GONE);
                                activity.findViewById(R.id.playersPendingTitleBarG).setVisibility(View.GONE);
                                activity.findViewById(R.id.playersHiddenTitleBarG).setVisibility(View.GONE);

                                activity.findViewById(R.id.eventStatusG).setVisibility(View.VISIBLE);
                                ((TextView) activity.findViewById(R.id.eventStatusG)).setTextColor(Color.RED);
                                ((TextView) activity.findViewById(R.id.eventStatusG)).setText("סטטוס: ממתין לאישור המארח");

                                activity.dbFacade.getAllPlayersRegisterToEvent(activity, thisEvent, false);

                                break;
                            // Accepted players see the host's details and can message the host;
                            // both tags carry the host's object id for those handlers.
                            case "accepted":
                                Log.e("myEventsAndStatus11", "accepted");
                                register_unregisterBtn.setBackgroundResource(R.drawable.cancel_part);
                                activity.findViewById(R.id.msgotoHostUpper).setVisibility(View.VISIBLE);
                                activity.findViewById(R.id.msgotoHostUpper).setTag(thisEvent.author.getObjectId());
                                // The call button needs a phone number that
                                // activity.validPhoneNumber accepts.
                                activity.findViewById(R.id.gameScreenCallBtn).setVisibility((activity.validPhoneNumber(thisEvent.phone)) ? View.VISIBLE : View.GONE);
                                register_unregisterBtn.getLayoutParams().width = (int) (50 * scale);
                                activity.findViewById(R.id.invitefriends2GameBtn).setVisibility(View.GONE);
                                setVisibilityCondition(register_unregisterBtn, !thisEvent.occuredInThePast);
                                activity.findViewById(R.id.emailAllBtnG).setBackgroundResource(R.drawable.msgtohost);
                                activity.findViewById(R.id.emailAllBtnG).getLayoutParams().width = (int) (43 * scale);
                                activity.findViewById(R.id.player_accepted_list).setVisibility(View.VISIBLE);
                                activity.findViewById(R.id.fullAddressG).setVisibility(View.VISIBLE);
                                // The navigation button needs both a latitude and a longitude that
                                // are non-null and non-empty.
                                if (thisEvent.addressLatitude != null && !thisEvent.addressLatitude.equalsIgnoreCase("") &&
                                        thisEvent.addressLongtitude != null && !thisEvent.addressLongtitude.equalsIgnoreCase("")) {
                                    activity.findViewById(R.id.gameScreenWazeBtn).setVisibility(View.VISIBLE);
                                } else {
                                    activity.findViewById(R.id.gameScreenWazeBtn).setVisibility(View.GONE);
                                }
                                activity.findViewById(R.id.phoneNumberG).setVisibility(View.VISIBLE);
                                activity.findViewById(R.id.commentsG).setVisibility(View.VISIBLE);
                                activity.hideForParticipentsLblG.setText("הסתר");

                                activity.hideForParticipentsLblG.setTag(1);

                                activity.findViewById(R.id.forParticipentsBarG).setVisibility(View.VISIBLE);
                                activity.findViewById(R.id.playersTitleBarG).setVisibility(View.VISIBLE);
                                activity.findViewById(R.id.refreshGameG).setVisibility(View.GONE);

                                activity.findViewById(R.id.emailAllBtnG).setVisibility(View.VISIBLE);
                                setVisibilityCondition(activity.findViewById(R.id.emailAllBtnG), !thisEvent.occuredInThePast);
                                activity.findViewById(R.id.emailAllBtnG).setTag(thisEvent.author.getObjectId());

                                activity.findViewById(R.id.playersPendingTitleBarG).setVisibility(View.GONE);
                                activity.findViewById(R.id.playersHiddenTitleBarG).setVisibility(View.GONE);

                                activity.findViewById(R.id.eventStatusG).setVisibility(View.VISIBLE);
                                ((TextView) activity.findViewById(R.id.eventStatusG)).setTextColor(Color.GREEN);
                                ((TextView) activity.findViewById(R.id.eventStatusG)).setText("השתתפותך במשחק אושרה");

                                activity.dbFacade.getAllPlayersRegisterToEvent(activity, thisEvent, false);

                                break;
                            // Invited users answer through invite_top instead of the register
                            // button, which stays hidden; they still see details, the call button
                            // and message-to-host.
                            case "invited":
                                Log.e("myEventsAndStatus11", "invited");
                                register_unregisterBtn.setBackgroundResource(R.drawable.approveinvite);
                                activity.findViewById(R.id.invitefriends2GameBtn).setVisibility(View.GONE);
                                register_unregisterBtn.getLayoutParams().width = (int) (40 * scale);
                                register_unregisterBtn.setVisibility(View.GONE);

                                setVisibilityCondition(activity.findViewById(R.id.invite_top), !thisEvent.occuredInThePast);
                                activity.findViewById(R.id.gameScreenCallBtn).setVisibility((activity.validPhoneNumber(thisEvent.phone)) ? View.VISIBLE : View.GONE);
                                activity.findViewById(R.id.fullAddressG).setVisibility(View.VISIBLE);

                                activity.findViewById(R.id.gameScreenWazeBtn).setVisibility(View.GONE);

                                activity.findViewById(R.id.phoneNumberG).setVisibility(View.VISIBLE);
                                activity.findViewById(R.id.commentsG).setVisibility(View.VISIBLE);
                                activity.findViewById(R.id.player_accepted_list).setVisibility(View.VISIBLE);
                                activity.hideForParticipentsLblG.setText("הסתר");

                                activity.hideForParticipentsLblG.setTag(1);

                                activity.findViewById(R.id.forParticipentsBarG).setVisibility(View.VISIBLE);
                                activity.findViewById(R.id.playersTitleBarG).setVisibility(View.VISIBLE);
                                activity.findViewById(R.id.refreshGameG).setVisibility(View.GONE);
                                activity.findViewById(R.id.emailAllBtnG).setBackgroundResource(R.drawable.msgtohost);
                                activity.findViewById(R.id.emailAllBtnG).getLayoutParams().width = (int) (43 * scale);

                                setVisibilityCondition(activity.findViewById(R.id.emailAllBtnG), !thisEvent.occuredInThePast);
                                activity.findViewById(R.id.emailAllBtnG).setTag(thisEvent.author.getObjectId());

                                activity.findViewById(R.id.playersPendingTitleBarG).setVisibility(View.GONE);
                                activity.findViewById(R.id.playersHiddenTitleBarG).setVisibility(View.GONE);

                                activity.findViewById(R.id.eventStatusG).setVisibility(View.VISIBLE);
                                ((TextView) activity.findViewById(R.id.eventStatusG)).setTextColor(Color.GREEN);
                                ((TextView) activity.findViewById(R.id.eventStatusG)).setText("הוזמנת למשחק זה. לאישור הקלק על כפתור אשר הזמנה");

                                activity.dbFacade.getAllPlayersRegisterToEvent(activity, thisEvent, false);

                                break;
                            // Any other stored status is handled like having no status, without
                            // touching the button image or width.
                            default:
                                Log.e("myEventsAndStatus11", "default");
                                activity.findViewById(R.id.player_accepted_list).setVisibility(View.GONE);
                                activity.findViewById(R.id.fullAddressG).setVisibility(View.GONE);
                                activity.findViewById(R.id.gameScreenWazeBtn).setVisibility(View.GONE);
                                activity.findViewById(R.id.phoneNumberG).setVisibility(View.GONE);
                                setVisibilityCondition(register_unregisterBtn, !thisEvent.occuredInThePast);
                                activity.findViewById(R.id.commentsG).setVisibility(View.GONE);
                                activity.hideForParticipentsLblG.setText("");

                                activity.hideForParticipentsLblG.setTag(-1);

                                activity.findViewById(R.id.forParticipentsBarG).setVisibility(View.GONE);
                                activity.findViewById(R.id.playersTitleBarG).setVisibility(View.GONE);
                                activity.findViewById(R.id.refreshGameG).setVisibility(View.GONE);
                                activity.findViewById(R.id.gameScreenWazeBtn).setVisibility(View.GONE);

                                activity.findViewById(R.id.emailAllBtnG).setVisibility(View.GONE);
                                activity.findViewById(R.id.playersPendingTitleBarG).setVisibility(View.GONE);
                                activity.findViewById(R.id.playersHiddenTitleBarG).setVisibility(View.GONE);
                                activity.findViewById(R.id.eventStatusG).setVisibility(View.GONE);
                                activity.dbFacade.getAllPlayersRegisterToEvent(activity, thisEvent, false);
                                break;
                        }
                    }


                    // For every stored status except invited, the register button ends up visible
                    // only for future games. Invited is skipped so the button stays hidden as that
                    // case set it, and with no stored status this check does nothing.
                    if (activity.myEventsAndStatus.get(thisEvent.objectID) != null &&
                            !activity.myEventsAndStatus.get(thisEvent.objectID).equalsIgnoreCase("invited")) {
                        setVisibilityCondition(register_unregisterBtn, !thisEvent.occuredInThePast);
                    }

                    // Player-list paging restarts from the first entry for each opened game.
                    activity.gameScreenCurrentIndexPendingtPlayers = 0;
                    activity.gameScreenCurrentIndexParticipentPlayers = 0;
                    activity.gameScreenCurrentIndexHiddenPlayers = 0;
                    
                }
            }
        }
    };

    
    /**
     * Shows the view when the condition is true and hides it, without keeping its space, when
     * false.
     */
    public void setVisibilityCondition(View v, boolean conditioner) {
        if (conditioner)
            v.setVisibility(View.VISIBLE);
        else
            v.setVisibility(View.GONE);

    }



    //ADAPTOR's holder
    public class ViewHolder {

        public TextView name;
        public TextView details;
        public ImageView eventPic;
        public ImageView starPic;
        public ImageView starForNew;
        public ImageView cardIcon;
        public ImageView greenVPic;
        public ImageView sandWatchPic;
        public ImageView invitedPic;
        /**
         * Position in the adapter at the last bind, used by the click listener with getItem.
         */
        public int position;
        /**
         * True for category title rows; decides whether a click filters the list or opens an
         * event.
         */
        public boolean iAMTITLE = false;
        /**
         * Title type such as "creator", "accepted", "invited", "pending" or "open", compared
         * ignoring case when filtering.
         */
        public String holder_type_title = "";
        public String event_id = "";
        /**
         * Visible only on the header of a single-category list; a click on the header row is
         * forwarded to it.
         */
        public Button backBtn;
    }
}
