/*
 * Handles Parse push notifications by writing their text into the POKER_FRIENDS shared
 * preferences. Each push carries a JSON payload in the "com.parse.Data" extra, in which "alert" is
 * required and "moredata" is optional. onPushReceive files each message under a running counter.
 * onPushOpen saves the opened message as the one to show, then either launches MainActivity or
 * signals the running instance.
 */
package com.software.mizz.pokerfriends;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseReceiver extends ParsePushBroadcastReceiver {

	public String MyPREFERENCES = "POKER_FRIENDS";
	public String COUNTER = "countMsg";

	@Override
	public void onPushOpen(Context context, Intent intent) {
		Log.e("Push", "Clicked");
		try {
			JSONObject json = new JSONObject(intent.getExtras().getString("com.parse.Data"));
			Log.e("JSONObject", "Push received: " + json);

			SharedPreferences sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		    SharedPreferences.Editor edit=sharedpreferences.edit();
	      	// A missing "alert" throws JSONException, which skips the commit so nothing is stored;
	      	// a missing "moredata" only leaves it empty.
	      	String message = json.getString("alert");
	      	String moredata = "";
	      	try {
	      		moredata = json.getString("moredata");
	      	} catch (Exception e) {
	      	}
			
	      	// Messages starting with this fixed prefix are not saved as the message to open,
	      	// though the commit still runs.
	      	if (!message.startsWith("הודעה ממנהל משחק")) {
	      		edit.putString("openAppMessage", message);
	      		edit.putString("openAppMessageData", moredata);
	      	}
	      	edit.commit();
	  	} catch (JSONException e) {
	  		Log.e("JSONObject", "Push message json exception: " + e.getMessage());                	
	  	}
		// This runs even when parsing failed. Starting an activity from a receiver context needs
		// FLAG_ACTIVITY_NEW_TASK, and the push extras are copied to the new intent.
		if(!MainActivity.isActive())
		{
		    Intent i = new Intent(context, MainActivity.class);
		    i.putExtras(intent.getExtras());
		    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    context.startActivity(i);
		}
		else MainActivity.blinkiMessages();
	}
	@Override
	protected void onPushReceive(Context context, Intent intent) {
		// The base receiver handles the push before the null check below.
		super.onPushReceive(context, intent);
		if ( intent==null ) return;
		try {
			JSONObject json = new JSONObject(intent.getExtras().getString("com.parse.Data"));
			Log.e("JSONObject", "Push received: " + json);
	
			SharedPreferences sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
			// The counter is raised before anything is stored. With 0 saved, the message goes
			// under key "1", its moredata under "1_1", and COUNTER becomes 1. If "alert" is
			// missing, nothing is committed, the counter included.
			int counter = sharedpreferences.getInt(COUNTER, 0);
			counter++;
			SharedPreferences.Editor edit=sharedpreferences.edit();
	      	String message = json.getString("alert");
	      	String moredata = "";
	      	try {
	      		moredata = json.getString("moredata");
	      	} catch (Exception e) {	      		
	      	}
			
	      	edit.putInt(COUNTER, counter);
	      	edit.putString(String.valueOf(counter), message);
	      	edit.putString(String.valueOf(counter) + "_" + String.valueOf(counter), moredata);
	      	edit.commit();
	  	} catch (JSONException e) {
	  		Log.e("JSONObject", "Push message json exception: " + e.getMessage());                	
	  	}
	}
}
