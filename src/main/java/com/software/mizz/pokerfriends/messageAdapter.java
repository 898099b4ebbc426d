/*
 * Binds message beans to list rows: getView inflates or reuses a row, keeps a ViewHolder as its
 * tag, shows the text as HTML, copies the bean's objectData and picks an icon by the message's
 * text prefix. One click listener shared by all rows reads the holder from the clicked view and,
 * by prefix, either opens the friends screen or marks an event to open and goes back. Both the
 * icon choice and the click routing match fixed Hebrew prefixes, so changing the message wording
 * means changing both places.
 */
package com.software.mizz.pokerfriends;

import android.app.Dialog;
import android.content.Context;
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

/**
 * Adapter class, handles the data and views
 */
public class messageAdapter extends ArrayAdapter<messaegBean> {

 /**
  * Dismissed by the click listener before it moves to another screen.
  */
 public  Dialog messageDialog;
 private List<messaegBean> messages;
 private int row;
 private Context context;
 private MainActivity activity;
 
 public messageAdapter(Context context, int row, List<messaegBean> items,Dialog messageDialog,MainActivity activity) 
 {
     super(context, row, items);
     this.row = row;
     this.messages = items;
     this.context= context;
     this.messageDialog = messageDialog;
     this.activity = activity;
 }

 
 /**
  * Filled in getView and read by the click listener through the view's tag.
  */
 public class ViewHolder
 {
 	public TextView zMessage;
 	public ImageView zIcon;
 	public int position;
 	public String moreData ="";
 	
 }
 
 
 /**
  * A single listener instance is shared by every row.
  */
 public View.OnClickListener myClickListener=new View.OnClickListener() 
 {
  @Override
  public void onClick(View v)
   {
	  ViewHolder holder=(ViewHolder) v.getTag();
	// Friendship messages dismiss the dialog, show the friends layout over the events page and
	// reload friends and proposals.
	if (holder.zMessage.getText().toString().startsWith("קיבלת הצעת חברות") ||
		holder.zMessage.getText().toString().startsWith("אושרה חברותך עם") ||
			 holder.zMessage.getText().toString().startsWith("הודעה מחבר"))
	   {
		 messageDialog.dismiss();
	     ((TextView) activity.findViewById(R.id.amountOfFreinds)).setTextColor(Color.GREEN);
	     activity.findViewById(R.id.freindsScreenLayout).setVisibility(View.VISIBLE);
	     activity.findViewById(R.id.eventsPageLayout).setVisibility(View.GONE);
	     activity.dbFacade.getAllOfMyProposalsAndFriends();
	   }
	   else if (holder.zMessage.getText().toString().startsWith("אושרה הישתתפותך") ||
			    holder.zMessage.getText().toString().startsWith("הוזמנת להשתתף") ||
			    holder.zMessage.getText().toString().startsWith("הודעה ממנהל משחק"))
	   {
		//open event from notification...
		if (holder.moreData.equalsIgnoreCase(""))
			return;
		
	     messageDialog.dismiss();
	     // Both flags and the object ID are set on the activity before onBackPressed is called.
	     activity.openEventAfteCreating = true;
	     activity.openEventAfteClickMsgOrPush = true;
	     activity.openEventAfteCreatingObjectID = holder.moreData;
	     //clear the events list before going back to open the event
	     if (activity.zEventAdapter != null)
	    	 activity.zEventAdapter.clear();
	     Log.e("openEventFromMessage", activity.openEventAfteCreatingObjectID);
	     activity.onBackPressed();
	   }
    
   }
 };
 
 

 
 @Override
 public View getView(int position, View convertView, ViewGroup parent) {
     ViewHolder holder;
     View view=convertView;
     
     // The listener and holder are attached only on first inflation; recycled views keep theirs.
     if(view==null)
     {
         LayoutInflater layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         view=layoutInflater.inflate(row, null);
         view.setClickable(true);
         view.setOnClickListener(myClickListener);
         holder=new ViewHolder();
         view.setTag(holder);
     }
     else{
      holder=(ViewHolder) view.getTag();
     }
     
     // Positions past the end of the list leave the view unbound.
     if(messages!=null && (position+1) <= messages.size()) 
     {
     	final messaegBean objBean = messages.get(position);
     	holder.zMessage = (TextView) view.findViewById(R.id.messageTxt);
         holder.zIcon = (ImageView)view.findViewById(R.id.messageTypeIcon);

         // Text is set only when non-blank, so a recycled row otherwise keeps its previous text.
         if (holder.zMessage != null && objBean.theMessage != null && objBean.theMessage.trim().length() > 0)
         {
             holder.zMessage.setText(Html.fromHtml(objBean.theMessage));
         }
         
         // Refreshed on each bind, so a click on a recycled row uses that row's current object ID.
         holder.moreData = objBean.objectData;
         
         Log.e("objBean.theMessage", objBean.theMessage);
         Log.e("objBean.theMessage", String.valueOf(objBean.theMessage.startsWith("אושרה חברותך עם")));
         Log.e("objBean.theMessage", String.valueOf(objBean.theMessage.startsWith("אושרה")));
         Log.e("objBean.theMessage", String.valueOf(objBean.theMessage.startsWith("הצעת חברות")));
         Log.e("objBean.theMessage", String.valueOf(objBean.theMessage.startsWith("בוטלה")));
         Log.e("objBean.theMessage", String.valueOf(objBean.theMessage.startsWith("בוטל המשחק")));
         Log.e("objBean.theMessage", String.valueOf(objBean.theMessage.startsWith("הוזמנת להשתתף במשחק ")));
         Log.e("objBean.theMessage", String.valueOf(objBean.theMessage.startsWith("הוזמנת להשתתף בטורניר")));
         Log.e("objBean.theMessage", String.valueOf(objBean.theMessage.startsWith("השחקן ")));
         
         if (holder.zIcon != null)
         {
        	 // Order matters: the longer approval prefix is tested before its shorter form, or
        	 // friendship approvals would get the general approval icon.
        	 if (objBean.theMessage.startsWith("בוטלה"))
        	 {
        		 holder.zIcon.setBackgroundResource(R.drawable.button_cancel1);
        	 }
        	 else if (objBean.theMessage.startsWith("קיבלת הצעת חברות"))
             {
        		 holder.zIcon.setBackgroundResource(R.drawable.star1);
             }
        	 else if (objBean.theMessage.startsWith("אושרה חברותך עם"))
             {
        		 holder.zIcon.setBackgroundResource(R.drawable.friends_accept1);	
             }
             else if (objBean.theMessage.startsWith("אושרה"))
            {
            	holder.zIcon.setBackgroundResource(R.drawable.green_v_t1);
            }
        	else if (objBean.theMessage.startsWith("הוזמנת להשתתף"))
             {
            	holder.zIcon.setBackgroundResource(R.drawable.invite3);
             }
        	else if (objBean.theMessage.startsWith("בוטל המשחק"))
            {
           	 	holder.zIcon.setBackgroundResource(R.drawable.button_cancel1);
            }
        	else if (objBean.theMessage.startsWith("השחקן "))
            {
           	 holder.zIcon.setBackgroundResource(R.drawable.register_btn);
            }
             else
        		holder.zIcon.setBackgroundResource(R.drawable.message1); //can be a message
         }
         
         // Recorded for the row each time it is bound.
         holder.position = position;
         
     }

     return view;
 }

}
