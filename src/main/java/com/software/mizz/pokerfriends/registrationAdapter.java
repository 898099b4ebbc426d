/*
 * Binds each registered player of the game shown on the main activity to a list row, and opens a
 * per-player options dialog when a row is tapped. getView fills a ViewHolder with the player's
 * name, age plus a private remark kept in shared preferences, friend star, profile picture and
 * accept, hide and message buttons. The accept, hide and picture views act only when
 * activity.sentFromMenu is true: the options dialog sets that flag and then calls callOnClick on
 * the matching view, and each handler clears it first. A direct tap on those views falls through
 * to the row's click and so back to the options dialog. Server changes go through
 * activity.dbFacade, which is handed the row buttons so it can update them.
 */
package com.software.mizz.pokerfriends;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.widget.ProfilePictureView;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * Adapter over the RegistrationBean list of the game currently shown; it also sizes the hosting
 * list view so every row fits without scrolling.
 */
public class registrationAdapter extends ArrayAdapter<RegistrationBean> {
	public DBFacade dbFacade;
    /**
     * Name of the private shared-preferences file that maps a player's userIDObject to the remark
     * the user wrote about them; read in getView and written by the comment dialog.
     */
    public static String MyPREFERENCES = "POKER_FRIENDS" ;

	private MainActivity activity;
	/**
	 * The same list handed to the ArrayAdapter super constructor; getView reads beans from it by
	 * position.
	 */
	private List<RegistrationBean> players;
	/**
	 * Layout resource id inflated for each new row.
	 */
	private int row;

	/**
	 * View id, in the activity, of the list whose height the constructor sets.
	 */
	private int listID;
	public registrationAdapter(MainActivity act, int row, List<RegistrationBean> items, int listID) {
		super(act, row, items);
		this.activity = act;
		this.row = row;
		this.players = items;
		this.listID = listID;		
		
		// Converts a fixed row height of 101 dp to pixels, rounding by adding 0.5 before
		// truncating; with density 2.0 that is 202.5, cast to 202, so 3 players give a list height
		// of 606 pixels. The list is sized once here, so later changes to the player count do not
		// resize it.
		float scale = this.getContext().getResources().getDisplayMetrics().density;
		float pixels = (int) (101 * scale + 0.5f);
		act.findViewById(listID).getLayoutParams().height = (int) (players.size()*pixels);
	}

	/**
	 * Builds or reuses a row, then rebinds every widget and listener from the bean at this
	 * position, because a recycled row still carries the previous player's state and listeners.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		// A new row gets the shared row click listener, which opens the options dialog, and an
		// empty ViewHolder stored as its tag; myClickListener reads that tag back.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(row, null);

			view.setClickable(true);
			view.setOnClickListener(myClickListener);

 			holder = new ViewHolder();
			view.setTag(holder);

		}else{
			holder = (ViewHolder) view.getTag();
		}

		// A position past the end of the list, or a null list, returns the row without binding any
		// data.
		if ((players == null) || ((position + 1) > players.size())) {
			return view;
		}
        // Final copy so the inner listeners can forward a plain tap to the row's own click
        // listener.
        final View thisView = view;

		final RegistrationBean objBean = players.get(position);

		// The holder's view references are looked up again on every bind, not only when the row is
		// inflated.
		holder.name = (TextView) view.findViewById(R.id.userName);
		holder.details = (TextView) view.findViewById(R.id.userDetails);
		holder.imageFB = (ProfilePictureView) view.findViewById(R.id.imageFB);
		holder.imageGP = (ImageView) view.findViewById(R.id.imageGP);
		holder.playerAcceptBtn = (Button) view.findViewById(R.id.playerAcceptBtn);
		holder.playerSendMsgBtn = (Button) view.findViewById(R.id.playerSendMsgBtn);
		holder.playerHideBtn = (Button) view.findViewById(R.id.playerHideBtn);
        holder.friendYellowStar = (ImageView) view.findViewById(R.id.avatarStarYellowPlayer);

        // A player found among the activity's friends gets the yellow star; the star is also
        // handed later to acceptFriendRequest so it can be changed after a friendship is accepted.
        boolean weAreAlreadyFriends = false;
        if (activity.allOfMyFriends.containsKey(objBean.userIDObject))
            weAreAlreadyFriends = true;

        // Opened here so the stored remark for this player can be appended to the age line below.
        SharedPreferences sharedpreferences = activity.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        if (weAreAlreadyFriends)
            holder.friendYellowStar.setVisibility(View.VISIBLE);
        else
            holder.friendYellowStar.setVisibility(View.GONE);



		holder.rb = objBean;
		if (objBean.hide)
		    holder.playerHideBtn.setBackgroundResource(R.drawable.moon1);
		else
		    holder.playerHideBtn.setBackgroundResource(R.drawable.queue1);

		// Accepted players show the green icon and the message button, with the hide button gone;
		// others show the hourglass icon and the hide button instead. The hide check that follows
		// then removes the accept button for hidden players, so a hidden player shows only the
		// moon button.
		if (objBean.accepted){
			holder.playerAcceptBtn.setBackgroundResource(R.drawable.green_v);
			holder.playerSendMsgBtn.setVisibility(View.VISIBLE);
			holder.playerHideBtn.setVisibility(View.GONE);
		}else{
			holder.playerAcceptBtn.setBackgroundResource(R.drawable.sand_watch2);
			holder.playerSendMsgBtn.setVisibility(View.GONE);
			holder.playerHideBtn.setVisibility(View.VISIBLE);
		}
        if (objBean.hide){
            holder.playerHideBtn.setBackgroundResource(R.drawable.moon1);
            holder.playerAcceptBtn.setVisibility(View.GONE);
        }else{
            holder.playerHideBtn.setBackgroundResource(R.drawable.queue1);
            holder.playerAcceptBtn.setVisibility(View.VISIBLE);
        }



		
		if (holder.name != null && objBean.userNickname != null
				&& objBean.userNickname.trim().length() > 0) {	
			holder.name.setText(Html.fromHtml(objBean.userNickname));
		}
		
		
		// The age line is first set without the remark and then rebuilt with it; an absent remark
		// reads as an empty string, so the line ends with a period and a space. Age and remark are
		// cached in the holder so the comment dialog can rebuild the line later.
		if (holder.details != null && String.valueOf(objBean.userAge) != null
				&& String.valueOf(objBean.userAge).trim().length() > 0) {

            holder.details.setText(Html.fromHtml("גיל: " + String.valueOf(objBean.userAge)));

            String remark=sharedpreferences.getString(objBean.userIDObject,"");

            holder.details.setText(Html.fromHtml("גיל: " + String.valueOf(objBean.userAge)+". "+remark));

            holder.age = String.valueOf(objBean.userAge);
            holder.comment = remark;

        }
		
		// A userName starting with "G" is treated as a Google account and uses the plain image
		// view; any other userName is passed to the Facebook profile picture view as a profile id.
		if (objBean != null && objBean.userName.startsWith("G")){
			holder.imageGP.setVisibility(View.VISIBLE);
			
			// A non-empty picture URL is downloaded in the background into this row's image view;
			// without one the activity's default Google bitmap is shown.
			if (objBean.userGooglePicUrl != null && !objBean.userGooglePicUrl.equalsIgnoreCase(""))
            {
				Log.e("userGooglePicUrl", "show me the money"+objBean.userGooglePicUrl);
				
				new LoadProfileImage(holder.imageGP).execute(objBean.userGooglePicUrl);				
			}else {
                holder.imageGP.setImageBitmap(activity.google_def_BMP);
            }
            holder.imageFB.setVisibility(View.GONE);
		}else {
			// An OutOfMemoryError while setting the Facebook picture is caught and reported with a
			// toast, so the row still binds.
			try {
                holder.imageGP.setVisibility(View.GONE);
                holder.imageFB.setProfileId(objBean.userName);
            }

            catch (OutOfMemoryError E)
            {
                Toast.makeText(activity,"out of memomry",Toast.LENGTH_SHORT).show();
            }

		}

			
		// The userName travels on the view's tag so the click handler can build the profile
		// address from it.
		holder.imageFB.setTag(objBean.userName);
		holder.imageFB.setOnClickListener(new OnClickListener() {	
			

			@Override
			public void onClick(final View v) {
                // Only a request from the options dialog opens the profile; the flag is cleared
                // first so a later direct tap is not treated as a menu request. A direct tap is
                // passed on to the row, which opens the options dialog.
                if (activity.sentFromMenu)
                {
                    activity.sentFromMenu = false;

                    String userID = (String) v.getTag();

                    String facebookUrl = "https://www.facebook.com/"+userID;
                    try {
                        // The installed Facebook app's version code is compared with a threshold
                        // to choose between the facewebmodal link and the older page link; if the
                        // app is not installed, the profile is opened as a web address instead.
                        int versionCode = activity.getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
                        if (versionCode >= 3002850) { //newer versions of fb app
                            Uri uri = Uri.parse("fb://facewebmodal/f?href=" + facebookUrl);
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        } else { //older versions of fb app
                            Uri uri = Uri.parse("fb://page/" + userID);
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl)));
                    }


                }
                else {
                    thisView.callOnClick();
                }

			}
		});	
			
		// Same routing as the Facebook picture: act only when sent from the menu, otherwise
		// forward the tap to the row.
		holder.imageGP.setTag(objBean.userName);
		holder.imageGP.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
                if (activity.sentFromMenu)
                {
                    activity.sentFromMenu = false;
                    String userID = (String) v.getTag();

                    try {
                        // substring(1) drops the leading "G" from the userName to get the Google
                        // profile id; any failure to parse or start the activity shows a toast
                        // instead.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/"+userID.substring(1)+"/posts"));
                        activity.startActivity(browserIntent);
                    } catch (Exception e) {
                        Toast.makeText(activity,"דף פרופיל לא נמצא",Toast.LENGTH_SHORT).show();
                    }


                }
                else {
                    thisView.callOnClick();
                }


            }
		});





		// The bean rides on the button's tag and is read back in the handler; the accept listener
		// is attached only when the shown event is not in the past.
		holder.playerAcceptBtn.setTag(objBean);
		if (!activity.currentEventOnGameScreen.occuredInThePast)
		{
            final ViewHolder holder1 = holder;
            holder.playerAcceptBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {

                    // Asks for confirmation before toggling participation: the question and icon
                    // follow objBean.accepted, so the same button adds a waiting player or removes
                    // an accepted one.
                    if (activity.sentFromMenu)
                    {
                        activity.sentFromMenu = false;
                        Log.e("playerAcceptBtn", "playerAcceptBtn = " + String.valueOf(objBean.accepted));
                        final RegistrationBean rb = (RegistrationBean) v.getTag();

                        final Button zAcceptBtn = (Button) v.findViewById(R.id.playerAcceptBtn);

                        // custom dialog
                        final Dialog dialog = new Dialog(activity);
                        dialog.setContentView(R.layout.dialog_layout);

                        // set the custom dialog components - text, image and button
                        TextView text = (TextView) dialog.findViewById(R.id.textDialog);
                        if (objBean.accepted)
                        {
                            text.setText("האם להסיר את ההשתתפות של " + rb.userNickname+" מהמשחק?");
                            ((ImageView) dialog.findViewById(R.id.imageDialog)).setImageResource(R.drawable.button_cancel1);
                        }
                        else
                        {
                            text.setText("האם לצרף את " + rb.userNickname + " למשחק?");
                            ((ImageView) dialog.findViewById(R.id.imageDialog)).setImageResource(R.drawable.green_v_t1);
                        }



                        Button dialogButtonYes = (Button) dialog.findViewById(R.id.dialogButtonYesDialog);
                        // if button is clicked, close the custom dialog
                        dialogButtonYes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View vy) {

                                dialog.dismiss();

                                // The button stays disabled and a spinner is shown while the
                                // update runs; UpdateRegistrationAccept receives the accept,
                                // message and hide buttons so it can set their states for the new
                                // result.
                                zAcceptBtn.setEnabled(false);


                                activity.showSpinningwheel();

                                activity.dbFacade.UpdateRegistrationAccept(rb,zAcceptBtn,holder1.playerSendMsgBtn,holder1.playerHideBtn);
                            }
                        });

                        Button dialogButtonNo = (Button) dialog.findViewById(R.id.dialogButtonNodialog);
                        // if button is clicked, close the custom dialog
                        dialogButtonNo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View vy) {
                                dialog.dismiss();

                            }
                        });

                        dialog.show();

                    }
                    else {
                        thisView.callOnClick();
                    }


                }

            });
        }



        // Hide handling, also attached only for events not in the past; the button is disabled as
        // soon as a menu request arrives so it cannot be triggered twice.
        holder.playerHideBtn.setTag(objBean);
        if (!activity.currentEventOnGameScreen.occuredInThePast)
        {
            final ViewHolder holder1 = holder;
            holder.playerHideBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    if (activity.sentFromMenu)
                    {
                        activity.sentFromMenu = false;
                        v.findViewById(R.id.playerHideBtn).setEnabled(false);

                        final RegistrationBean rb = (RegistrationBean) v.getTag();
                        final Button hideButton = (Button) v.findViewById(R.id.playerHideBtn);

                        // Hiding a visible player asks whether to hide always: Yes passes true and
                        // No passes false to UpdateRegistrationHide. A player already hidden is
                        // sent straight back to waiting with false and no question.
                        if (!rb.hide) {
                            final Dialog dialogAlways = new Dialog(activity);
                            dialogAlways.setContentView(R.layout.dialog_layout);

                            ((TextView) dialogAlways.findViewById(R.id.textDialog)).setText("האם ברצונך להסתיר שחקן זה תמיד?");
                            ((ImageView) dialogAlways.findViewById(R.id.imageDialog)).setImageResource(R.drawable.moon_t1);


                            Button dialogButtonYes = (Button) dialogAlways.findViewById(R.id.dialogButtonYesDialog);
                            // hide always
                            dialogButtonYes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View vy) {

                                    dialogAlways.dismiss();


                                    activity.showSpinningwheel();
                                    activity.dbFacade.UpdateRegistrationHide(rb, holder1.playerAcceptBtn, holder1.playerSendMsgBtn, hideButton, true);
                                }
                            });

                            Button dialogButtonNo = (Button) dialogAlways.findViewById(R.id.dialogButtonNodialog);
                            // hide for this game only
                            dialogButtonNo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View vy) {
                                    dialogAlways.dismiss();

                                    activity.showSpinningwheel();
                                    activity.dbFacade.UpdateRegistrationHide(rb, holder1.playerAcceptBtn, holder1.playerSendMsgBtn, hideButton, false);
                                }
                            });


                            // Closing the question with back or an outside touch hides nothing,
                            // so the button is enabled again.
                            dialogAlways.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    hideButton.setEnabled(true);
                                }
                            });
                            dialogAlways.show();

                        } else {
                            activity.showSpinningwheel();
                            activity.dbFacade.UpdateRegistrationHide(rb, holder1.playerAcceptBtn, holder1.playerSendMsgBtn, hideButton, false);
                        }
                    }
                    else {
                        thisView.callOnClick();
                    }



                }
            });
        }
		
		// Sending a message is not gated by sentFromMenu; the menu item calls this directly.
		holder.playerSendMsgBtn.setTag(objBean);		
		holder.playerSendMsgBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {

				final RegistrationBean rb = (RegistrationBean) v.getTag();
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                final EditText pushedittext = new EditText(activity.getApplicationContext());
                pushedittext.setTextColor(Color.BLACK);
                pushedittext.setGravity(Gravity.RIGHT);
                alert.setMessage("שלח הודעה ל-" +rb.userNickname);
                alert.setView(pushedittext);
                alert.setPositiveButton("שלח", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The typed text is prefixed with a tournament-manager or game-manager
                        // label and the event name, then sent together with the event's objectID.
                        String YouEditTextValueSTR = pushedittext.getText().toString();
                        YouEditTextValueSTR = (activity.currentEventOnGameScreen.is_tournament?"הודעה ממנהל טורניר":"הודעה ממנהל משחק")+" "+activity.currentEventOnGameScreen.name+": "+YouEditTextValueSTR;
                        activity.dbFacade.sendMessageToPlayer(rb, YouEditTextValueSTR, activity.currentEventOnGameScreen.objectID);
                    }});
                alert.setNegativeButton("בטל", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                alert.show();

			}
		});
        // The message button stays visible only if the accepted-state logic above showed it and
        // the event is not in the past.
        setVisitbilityOfLayer(holder.playerSendMsgBtn,(holder.playerSendMsgBtn.getVisibility() == View.VISIBLE && !activity.currentEventOnGameScreen.occuredInThePast));


		// Stored so the row's holder records which list position it currently shows.
		holder.position = position;

		return view;
	}
	
	/**
	 * Downloads one image from the first URL and decodes it off the main thread, then sets it on
	 * the given image view. Any exception leaves the result null, which clears the image when
	 * posted.
	 */
	private class LoadProfileImage extends AsyncTask<String, Void, Bitmap> {
	    ImageView bmImage;

	    public LoadProfileImage(ImageView bmImage) {
	        this.bmImage = bmImage;
	    }
	    
	    protected Bitmap doInBackground(String... urls) {
	        String urldisplay = urls[0];
	        Bitmap mIcon11 = null;
	        try {
	            InputStream in = new URL(urldisplay).openStream();
	            
	            mIcon11 = BitmapFactory.decodeStream(in);
	        } catch (Exception e) {
	            Log.e("LoadProfileImage", e.getMessage());
	            e.printStackTrace();
	        }
	        return mIcon11;
	    }

	    protected void onPostExecute(Bitmap result) {
	        bmImage.setImageBitmap(result);
	    }
	}

	/**
	 * Per-row cache of widgets and state; the row click listener uses it to know which player and
	 * buttons the options dialog acts on.
	 */
	public class ViewHolder {
		public TextView name;
		public TextView details;
		public ProfilePictureView imageFB;
		public ImageView imageGP;
		public Button playerAcceptBtn;
		public Button playerHideBtn;
		public Button playerSendMsgBtn;
        public ImageView friendYellowStar;
        /**
         * The bean bound to this row, read by the options dialog for the player's id, name and
         * accepted or hidden state.
         */
        public RegistrationBean rb;
        public int position;
		/**
		 * The remark and age cached by getView so the comment dialog can prefill the editor and
		 * rebuild the details line.
		 */
		public String comment = "";
        public String age = "";
	}
	
	/**
	 * Shows the view when the flag is true and removes it from layout (GONE) otherwise.
	 */
	private void setVisitbilityOfLayer(View llt , boolean trueOrFalse){
		llt.setVisibility((trueOrFalse ? View.VISIBLE:View.GONE));
	}
	
	/**
	 * Row click handler shared by all rows: builds the per-player options dialog from the
	 * ViewHolder stored on the row's tag.
	 */
	public View.OnClickListener myClickListener = new View.OnClickListener() {
        public void onClick(final View btnView) {

            	ViewHolder holder = ((ViewHolder) btnView.getTag());
                final Dialog dialogUserOptions = new Dialog(activity);
                dialogUserOptions.setContentView(R.layout.options_player_layout);
                // The default dialog title view is hidden when the dialog has one, leaving only
                // the layout's own name title.
                if (dialogUserOptions.findViewById(android.R.id.title) != null)
                    dialogUserOptions.findViewById(android.R.id.title).setVisibility(View.GONE);
                ((TextView) dialogUserOptions.findViewById(R.id.playerNameTitleD)).setText(holder.rb.userNickname);

                boolean weAreAlreadyFriends = false;
                boolean youProposed = false;
                // Friendship state decides the friendship menu items. A received proposal from
                // this player sets youProposed unless it was rejected.
                if (activity.allOfMyFriends.containsKey(holder.rb.userIDObject))
                    weAreAlreadyFriends = true;
                else
                {
                    // A received proposal counts only when it is not marked rejected, so a
                    // rejected proposal lets the user propose friendship again.
                    if (activity.allOfMyReceivedProposals.containsKey(holder.rb.userIDObject))
                    {
                        proposalBean pb = activity.allOfMyReceivedProposals.get(holder.rb.userIDObject);
                        if (!pb.rejected)
                            youProposed = true;
                    }
                }


                // These items start hidden; only the accept-friendship item is shown again below,
                // when a pending proposal exists.
                dialogUserOptions.findViewById(R.id.acceptFriendshipLayout).setVisibility(View.GONE);
                dialogUserOptions.findViewById(R.id.showproposalTextLayout).setVisibility(View.GONE);
                dialogUserOptions.findViewById(R.id.deleteProposalLayout).setVisibility(View.GONE);
                dialogUserOptions.findViewById(R.id.inviteToaGameLayout).setVisibility(View.GONE);
                dialogUserOptions.findViewById(R.id.addPlayerToGroupLayout).setVisibility(View.GONE);
                dialogUserOptions.findViewById(R.id.removePlayerfromGroupLayout).setVisibility(View.GONE);


                // Only the profile link matching the account type is offered, using the same "G"
                // prefix rule as getView.
                if (holder.rb.userName.startsWith("G")){
                    dialogUserOptions.findViewById(R.id.gotoFBLayout).setVisibility(View.GONE);

                    dialogUserOptions.findViewById(R.id.gotoGPLayout).setVisibility(View.VISIBLE);
                }
                else
                {
                    dialogUserOptions.findViewById(R.id.gotoFBLayout).setVisibility(View.VISIBLE);

                    dialogUserOptions.findViewById(R.id.gotoGPLayout).setVisibility(View.GONE);
                }

                // Add is offered only for a waiting player who is neither accepted nor hidden;
                // both add and remove set sentFromMenu and then tap the row's accept button, which
                // shows the matching confirmation.
                setVisitbilityOfLayer(dialogUserOptions.findViewById(R.id.addInGameLayout),(!holder.rb.accepted && !holder.rb.hide && !activity.currentEventOnGameScreen.occuredInThePast));
                dialogUserOptions.findViewById(R.id.addInGameLayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogUserOptions.dismiss();
                        activity.sentFromMenu = true;
                        holder.playerAcceptBtn.callOnClick();
                    }
                });

                setVisitbilityOfLayer(dialogUserOptions.findViewById(R.id.removeFromGameLayout),(holder.rb.accepted && !activity.currentEventOnGameScreen.occuredInThePast));
                dialogUserOptions.findViewById(R.id.removeFromGameLayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogUserOptions.dismiss();
                        activity.sentFromMenu = true;
                        holder.playerAcceptBtn.callOnClick();
                    }
                });



                // Hide is offered only to a waiting, visible player; back-to-waiting only to a
                // hidden one. Both tap the row's hide button, which asks the question for a
                // visible player and unhides a hidden one directly.
                setVisitbilityOfLayer(dialogUserOptions.findViewById(R.id.hidePlayerLayout),(!holder.rb.hide && !holder.rb.accepted && !activity.currentEventOnGameScreen.occuredInThePast));
                dialogUserOptions.findViewById(R.id.hidePlayerLayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                                dialogUserOptions.dismiss();

                                activity.sentFromMenu = true;

                                holder.playerHideBtn.callOnClick();
                            }
                        });

                setVisitbilityOfLayer(dialogUserOptions.findViewById(R.id.backWaitingLayout),(holder.rb.hide && !activity.currentEventOnGameScreen.occuredInThePast));
                dialogUserOptions.findViewById(R.id.backWaitingLayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogUserOptions.dismiss();
                        activity.sentFromMenu = true;

                        holder.playerHideBtn.callOnClick();
                    }
                });

                // The message item skips sentFromMenu because the message button's handler does
                // not check it.
                setVisitbilityOfLayer(dialogUserOptions.findViewById(R.id.sendMsgLayout),(holder.rb.accepted && !activity.currentEventOnGameScreen.occuredInThePast));

                dialogUserOptions.findViewById(R.id.sendMsgLayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogUserOptions.dismiss();
                        holder.playerSendMsgBtn.callOnClick();
                    }
                });


                // Setting the flag before callOnClick makes the picture handler open the profile
                // instead of reopening this dialog.
                dialogUserOptions.findViewById(R.id.gotoFBLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogUserOptions.dismiss();
                    activity.sentFromMenu = true;
                    holder.imageFB.callOnClick();

                }
            });

                dialogUserOptions.findViewById(R.id.gotoGPLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        dialogUserOptions.dismiss();
                        activity.sentFromMenu = true;
                        holder.imageGP.callOnClick();
                    }
            });




                // The comment item is always shown and carries the holder on its tag; the handler
                // reads it back from the clicked view.
                setVisitbilityOfLayer(dialogUserOptions.findViewById(R.id.commentPlayerLayout),true);
                dialogUserOptions.findViewById(R.id.commentPlayerLayout).setTag(holder);
                dialogUserOptions.findViewById(R.id.commentPlayerLayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialogUserOptions.dismiss();
                        final ViewHolder holder = (ViewHolder) v.getTag();

                        AlertDialog.Builder alert = new AlertDialog.Builder(activity);


                        final EditText pushedittext = new EditText(activity.getApplicationContext());
                        pushedittext.setText(holder.comment);
                        pushedittext.setTextColor(Color.BLACK);
                        pushedittext.setGravity(Gravity.RIGHT);
                        alert.setMessage("כתוב לעצמך הערת תזכורת על שחקן " + holder.name.getText().toString());

                        final SharedPreferences sharedpreferences = activity.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

                        alert.setView(pushedittext);
                        alert.setPositiveButton("שמור", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // A non-empty remark is stored under the player's userIDObject; an
                                // empty one removes the key. Either way commit writes at once and
                                // the age line is rebuilt from the cached age, so the row updates
                                // without a rebind.
                                SharedPreferences.Editor editor = sharedpreferences.edit();
                                String YouEditTextValueSTR = pushedittext.getText().toString();
                                holder.comment = YouEditTextValueSTR;

                                if (!YouEditTextValueSTR.equalsIgnoreCase(""))
                                {
                                    editor.putString(holder.rb.userIDObject, YouEditTextValueSTR);
                                    editor.commit();
                                    holder.details.setText(Html.fromHtml("גיל: " + holder.age+". "+YouEditTextValueSTR));
                                    Toast.makeText(activity, "ההערה נשמרה בהצלחה!", Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    try {
                                        holder.details.setText(Html.fromHtml("גיל: " + holder.age+". "+YouEditTextValueSTR));
                                        editor.remove(holder.rb.userIDObject);
                                        editor.commit();
                                        Toast.makeText(activity, "ההערה נשמרה בהצלחה!", Toast.LENGTH_SHORT).show();
                                    } catch (Exception ed) {
                                    }
                                }
                            }
                        });
                        alert.setNegativeButton("בטל", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });

                        alert.show();


                    }
                });


                // Proposing friendship is offered only when not friends and no live proposal came
                // from this player; if an outgoing proposal already exists, a notice is shown
                // instead of the message prompt.
                if (!weAreAlreadyFriends && !youProposed)
                {
                    dialogUserOptions.findViewById(R.id.friendshipPlayerLayout).setVisibility(View.VISIBLE);
            dialogUserOptions.findViewById(R.id.friendshipPlayerLayout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogUserOptions.dismiss();
                            AlertDialog.Builder alert = null;
                            if (activity.allOfMyOutgoingProposals.containsKey(holder.rb.userIDObject))
                                activity.ShowDialog("הצעת חברות ל-"+holder.name.getText().toString()+" כבר נשלחה בעבר",R.drawable.button_cancel1, new MainActivity.Command() {
                                    @Override
                                    public void execute() {
                                    }
                                });
                            else
                            {
                                alert = new AlertDialog.Builder(activity);
                                final EditText proporslMessage = new EditText(activity.getApplicationContext());
                                proporslMessage.setTextColor(Color.BLACK);
                                proporslMessage.setGravity(Gravity.RIGHT);
                                alert.setMessage("באפשרותך לצרף הודעה להצעת החברות ל-"+holder.name.getText().toString()+" :");
                                alert.setView(proporslMessage);
                                alert.setPositiveButton("הצע חברות", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        String YouEditTextValueSTR = proporslMessage.getText().toString();
                                        // The optional typed message and the displayed name go to
                                        // SendFreindshipProposal with the player's id.
                                        activity.dbFacade.SendFreindshipProposal(holder.rb.userIDObject, YouEditTextValueSTR, holder.name.getText().toString());
                                    }});
                                alert.setNegativeButton("אל תציע", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }});
                                alert.show();

                            }
                        }
                    });
                }
                else
                    dialogUserOptions.findViewById(R.id.friendshipPlayerLayout).setVisibility(View.GONE);


                // A live received proposal offers acceptance; the Command passed to ShowDialog
                // calls acceptFriendRequest with the friend star so it can be updated.
                if (youProposed && !weAreAlreadyFriends)
                {
                    dialogUserOptions.findViewById(R.id.acceptFriendshipLayout).setVisibility(View.VISIBLE);
                    dialogUserOptions.findViewById(R.id.acceptFriendshipLayout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogUserOptions.dismiss();
                            activity.ShowDialog("חברות עם "+holder.name.getText().toString()+" אושרה",R.drawable.friends_accept1, new MainActivity.Command() {
                                @Override
                                public void execute() {
                                    activity.dbFacade.acceptFriendRequest(holder.rb.userIDObject,holder.name.getText().toString(),holder.friendYellowStar);
                                }
                            });
                        }
                    });
                }

                // Cancel only closes the options dialog; no flag was set, so nothing else changes.
                Button dialogUserOptionsButtonCancel = (Button) dialogUserOptions.findViewById(R.id.dialogCancelBtnD);
                dialogUserOptionsButtonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogUserOptions.dismiss();
                    }
                });

                dialogUserOptions.show();
            }

	};



}
