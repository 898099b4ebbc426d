/*
 * Binds friendsBean items to rows of a friends list in MainActivity and turns taps on those rows
 * into per-friend actions. getView inflates or reuses a row, keeps a ViewHolder as its tag and
 * fills it from the item plus a private remark saved in SharedPreferences under the player id.
 * myClickListener reads that tag back to learn which friend was tapped, then chooses an action
 * from flags held by the activity: group mode, inviting from the game screen, the add-to-group
 * button and the choose-group bar. The constructor and the remove-from-group path size the list
 * view by hand from the row count, and addToGroup swaps activity.zfriendsAdapter for a one-item
 * adapter.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * The item list is kept in the public friends field as well as in the base adapter, so code
 * outside getView can read the row count through activity.zfriendsAdapter.friends.
 */
public class friendsAdapter extends ArrayAdapter<friendsBean> {

	/**
	 * Layout resource inflated for each row; it is the same id that is passed to the base adapter.
	 */
	private int row;
	/**
	 * View id of the list this adapter feeds; its height is set directly from the number of items.
	 */
	private int listID;
	public List<friendsBean> friends;
	/**
	 * Scratch slot for the item being bound in getView; it holds no state between calls.
	 */
	private friendsBean objBean;
	private MainActivity activity;
	/**
	 * When true, the row at position 0 gets a rounded background with its own margins, and each
	 * row counts 5 dp more when the constructor works out the list height.
	 */
	private boolean firstItemIsRounded = false;

	/*
	 * the onclick listener lets me know the id of person who is behind the
	 * listView item currently being clicked and act accordingly
	 */
	public View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Every row shares this one listener, so the tapped friend is known only through the
			// ViewHolder that getView stored as the view's tag.
			ViewHolder holder = ((ViewHolder) v.getTag());
			final String playerForNote = holder.name.getText().toString();

			// Info rows (notAPlayer) react to no tap at all.
			if (holder.fb.notAPlayer) {
			} else {
				// Branch order matters: group mode is checked first, then invite-from-game mode,
				// then the add-to-group button flag, and the full options dialog opens only when
				// all three are false and the choose-group bar is hidden.
				if (!activity.showingPlayersInGroupMode) {
					if (!activity.invitingFromGameScreen) {
						if (!activity.clickedOnAddToGroupBtn) {
							// addToGroup makes chooseGroupBar visible, so while a group is being
							// picked a tap on the single remaining row opens no dialog.
							if (activity.findViewById(R.id.chooseGroupBar).getVisibility() == View.GONE) {
								// One layout serves every player-options dialog, so each option
								// that does not apply to a plain friend must be hidden one by one
								// before show().
								final Dialog dialogUserOptions = new Dialog(activity);
								dialogUserOptions.setContentView(R.layout.options_player_layout);
								// Some themes draw no title view, hence the null check before
								// hiding it.
								if (dialogUserOptions.findViewById(android.R.id.title) != null) {
									dialogUserOptions.findViewById(android.R.id.title).setVisibility(View.GONE);
								}
								//
								TextView ttit = ((TextView) dialogUserOptions.findViewById(R.id.playerNameTitleD));
								ttit.setText(playerForNote);
								//
								dialogUserOptions.findViewById(R.id.addInGameLayout).setVisibility(View.GONE);
								dialogUserOptions.findViewById(R.id.showproposalTextLayout).setVisibility(View.GONE);
								dialogUserOptions.findViewById(R.id.removeFromGameLayout).setVisibility(View.GONE);
								dialogUserOptions.findViewById(R.id.hidePlayerLayout).setVisibility(View.GONE);
								dialogUserOptions.findViewById(R.id.backWaitingLayout).setVisibility(View.GONE);
								dialogUserOptions.findViewById(R.id.friendshipPlayerLayout).setVisibility(View.GONE);
								dialogUserOptions.findViewById(R.id.gotoFBLayout).setVisibility(View.GONE);
								dialogUserOptions.findViewById(R.id.gotoGPLayout).setVisibility(View.GONE);
								dialogUserOptions.findViewById(R.id.acceptFriendshipLayout).setVisibility(View.GONE);
								//
								dialogUserOptions.findViewById(R.id.inviteToaGameLayout).setVisibility(View.VISIBLE);
								dialogUserOptions.findViewById(R.id.addPlayerToGroupLayout).setVisibility(View.VISIBLE);
								dialogUserOptions.findViewById(R.id.removePlayerfromGroupLayout).setVisibility(View.GONE);
								//
								dialogUserOptions.findViewById(R.id.sendMsgLayout).setVisibility(View.VISIBLE);
								//
								dialogUserOptions.findViewById(R.id.deleteProposalLayout).setVisibility(View.VISIBLE);
								// The delete-proposal row is reused here as the cancel-friendship
								// action, so only its label changes.
								TextView delTxtObj = ((TextView) dialogUserOptions.findViewById(R.id.deleteProposalTxt));
								delTxtObj.setText("בטל חברות");
								dialogUserOptions.findViewById(R.id.commentPlayerLayout).setVisibility(View.VISIBLE);
								dialogUserOptions.findViewById(R.id.commentPlayerLayout).setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialogUserOptions.dismiss();
										// Dismissing first keeps the options dialog from staying
										// behind the comment dialog.
										openCommentDialog(holder, playerForNote);
									}
								});

								View ttitDeleteProposal = dialogUserOptions.findViewById(R.id.deleteProposalLayout);
								ttitDeleteProposal.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										dialogUserOptions.dismiss();
										// Second, confirm-only dialog built from dialog_layout,
										// with yes and no buttons.
										final Dialog dialog = new Dialog(
												activity);
										dialog.setContentView(R.layout.dialog_layout);
										TextView text = (TextView) dialog
												.findViewById(R.id.textDialog);
										text.setText("האם אתה בטוח שברצונך לבטל את החברות עם "+playerForNote+"?");
										ImageView image = (ImageView) dialog
												.findViewById(R.id.imageDialog);
										image.setImageResource(R.drawable.button_cancel1);

										Button dialogButtonYes = (Button) dialog
												.findViewById(R.id.dialogButtonYesDialog);
										Button dialogButtonNo = (Button) dialog
												.findViewById(R.id.dialogButtonNodialog);

										dialogButtonYes
												.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(
															View v) 
													{
														v.setEnabled(false); // avoiding 
																				// double
																				// clicks
														activity.dbFacade.deleteFriendship(holder.player_id, playerForNote,dialog);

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

								View inviteToaGameBtn = dialogUserOptions.findViewById(R.id.inviteToaGameLayout);
								inviteToaGameBtn.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialogUserOptions.dismiss();
										// Inviting requires at least one open game hosted by the
										// current user; otherwise only an error dialog is shown.
										if (activity.iAmHostingAtLeastOneOpenGame == false) {
											activity.show_dialog_as_error("עליך לארח לפחות משחק אחד בכדי להזמין");
										} else {
											// These flags and the invitee fields are all set
											// before onBackPressed runs, so they are already in
											// place when the activity handles the back press.
											activity.singleFriendsInvitation = true;
											activity.inviteAGroupInvitation = false;
											 activity.IAmInvitingNow_OK = true;
											 activity.IAmInvitingNow_OK_first_onback = true;
											//
											activity.invitinee = holder.fb.theFriendsUserObject;
											activity.invitineeName = holder.name.getText().toString();
											//
											activity.onBackPressed();
										}

									}
								});

								Button dialogUserOptionsButtonCancel = ((Button) dialogUserOptions.findViewById(R.id.dialogCancelBtnD));
								dialogUserOptionsButtonCancel.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialogUserOptions.dismiss();
									}
								});

								dialogUserOptions.findViewById(R.id.sendMsgLayout).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialogUserOptions.dismiss();

										final AlertDialog.Builder alert = new AlertDialog.Builder(activity);

										// The input box is created in code with black text aligned
										// to the right, because it has no layout of its own.
										final EditText pushedittext = new EditText(activity.getApplicationContext());
										pushedittext.setTextColor(Color.BLACK);
										pushedittext.setGravity(Gravity.RIGHT);

										alert.setMessage("כתוב הודעה ל-"+holder.name.getText().toString().trim());
										alert.setView(pushedittext);

										alert.setPositiveButton("שלח", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
										String YouEditTextValueSTR =pushedittext.getText().toString();
										 // The sent text is the typed message with the current
										 // user's nickname added in front of it.
										 YouEditTextValueSTR ="הודעה מחבר "+activity.currentUserNickname+": "+YouEditTextValueSTR;
										 // The message goes to the bean's player_id with an empty
										 // third argument; the toast below is shown as soon as
										 // this call returns.
										 activity.dbFacade.sendMessageToPlayerOnlyID(holder.fb.player_id, YouEditTextValueSTR,"");
										 //
										 Toast.makeText(activity, "ההודעה נשלחה", Toast.LENGTH_SHORT).show();
										  }
										  });

										alert.setNegativeButton("בטל", new DialogInterface.OnClickListener() {
										  public void onClick(DialogInterface dialog, int whichButton) {
										  }
										});

										alert.show();

									}
								});

								dialogUserOptions.findViewById(R.id.addPlayerToGroupLayout).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialogUserOptions.dismiss();
										// Goes through the same addToGroup path that the
										// add-to-group button branch uses below.
										addToGroup(holder);
									}

								});

								dialogUserOptions.show();
							}

						} else {
							// put back the friends list on
							activity.clickedOnAddToGroupBtn = false;
							activity.findViewById(R.id.showPickFriendsLayout).setVisibility(View.GONE);
							activity.findViewById(R.id.freindsGroupTitleBarG).setVisibility(View.VISIBLE);
							activity.findViewById(R.id.groups_players_list).setVisibility(View.VISIBLE);
							addToGroup(holder);

						}

					} else {
						// click on a player to invite, so select it's CheckBox
						holder.invite2GameChkBox.setChecked(!holder.invite2GameChkBox.isChecked());

					}
				} else {
					//group player options dialog
					final Dialog dialogUserOptions = new Dialog(activity);
					dialogUserOptions.setContentView(R.layout.options_player_layout);
					if (dialogUserOptions.findViewById(android.R.id.title) != null) {
						dialogUserOptions.findViewById(android.R.id.title).setVisibility(View.GONE);
					}
					//
					TextView ttit = ((TextView) dialogUserOptions.findViewById(R.id.playerNameTitleD));
					ttit.setText(playerForNote);
					//
					dialogUserOptions.findViewById(R.id.addInGameLayout).setVisibility(View.GONE);
					dialogUserOptions.findViewById(R.id.showproposalTextLayout).setVisibility(View.GONE);
					dialogUserOptions.findViewById(R.id.removeFromGameLayout).setVisibility(View.GONE);
					dialogUserOptions.findViewById(R.id.hidePlayerLayout).setVisibility(View.GONE);
					dialogUserOptions.findViewById(R.id.backWaitingLayout).setVisibility(View.GONE);
					dialogUserOptions.findViewById(R.id.friendshipPlayerLayout).setVisibility(View.GONE);
					dialogUserOptions.findViewById(R.id.gotoFBLayout).setVisibility(View.GONE);
					dialogUserOptions.findViewById(R.id.gotoGPLayout).setVisibility(View.GONE);
					dialogUserOptions.findViewById(R.id.acceptFriendshipLayout).setVisibility(View.GONE);
					//
					dialogUserOptions.findViewById(R.id.inviteToaGameLayout).setVisibility(View.GONE);
					dialogUserOptions.findViewById(R.id.addPlayerToGroupLayout).setVisibility(View.GONE);
					//
					dialogUserOptions.findViewById(R.id.sendMsgLayout).setVisibility(View.GONE);
					//
					dialogUserOptions.findViewById(R.id.deleteProposalLayout).setVisibility(View.GONE);

					TextView delTxtObj = ((TextView) dialogUserOptions.findViewById(R.id.deleteProposalTxt));
					delTxtObj.setText("בטל חברות");
					//
					dialogUserOptions.findViewById(R.id.commentPlayerLayout).setVisibility(View.GONE);
					//
					dialogUserOptions.findViewById(R.id.removePlayerfromGroupLayout).setVisibility(View.VISIBLE);
					//
					dialogUserOptions.findViewById(R.id.removePlayerfromGroupLayout).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialogUserOptions.dismiss();
									final Dialog dialog = new Dialog(
											activity);
									dialog.setContentView(R.layout.dialog_layout);
									TextView text = (TextView) dialog
											.findViewById(R.id.textDialog);
									text.setText("האם אתה בטוח שברצונך להוציא את "+playerForNote+" מהקבוצה?");
									ImageView image = (ImageView) dialog
											.findViewById(R.id.imageDialog);
									image.setImageResource(R.drawable.button_cancel1);

									Button dialogButtonYes = (Button) dialog
											.findViewById(R.id.dialogButtonYesDialog);
									Button dialogButtonNo = (Button) dialog
											.findViewById(R.id.dialogButtonNodialog);

									dialogButtonYes
											.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(
														View v) 
												{
													dialog.dismiss();
													// The list is changed only when removeUserFromGroup
													// returns true for the group currently shown and
													// this row's player id.
													if (activity.myGroupsFacade.removeUserFromGroup(activity.showingPlayersInGroupModeGroupName, holder.player_id)) {
														activity.zfriendsAdapter.remove(holder.fb);
														// Row 0 of a group list is read as its header row:
														// playerUserAge holds the member count, which is
														// lowered by one and written back into
														// notAPlayerDetails.
														friendsBean fb  = activity.zfriendsAdapter.getItem(0);
														fb.playerUserAge -= 1;
														fb.notAPlayerDetails = "מספר חברים בקבוצה : "+String.valueOf(fb.playerUserAge);
														activity.zfriendsAdapter.notifyDataSetChanged();
														//
														// fix the height of the list manually
														float scale = getContext()
																.getResources()
																.getDisplayMetrics().density;
														// Converts 60 dp to whole pixels, rounded to
														// nearest. At density 2.0, 60*2+0.5 = 120.5, which
														// becomes 120.
														float rowHeight = (int) ((60 * scale) + 0.5f);
														//
														activity.findViewById(listID).getLayoutParams().height = (activity.zfriendsAdapter.friends.size()*30)+ (int) (activity.zfriendsAdapter.friends.size()*rowHeight);
														//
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
					//
					Button dialogUserOptionsButtonCancel = ((Button) dialogUserOptions.findViewById(R.id.dialogCancelBtnD));
					dialogUserOptionsButtonCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogUserOptions.dismiss();
						}
					});
					dialogUserOptions.show();

				}
			}
		}
	};

	/**
	 * Name of the private preferences file where remarks are stored by player id; getView reads it
	 * and openCommentDialog writes it.
	 */
	public static String MyPREFERENCES = "POKER_FRIENDS";

	public friendsAdapter(MainActivity act, int Row, List<friendsBean> items,
			int listID, boolean firstItemIsRounded) {
		// The caller must have a view with id listID already in the activity's layout, since its
		// layout params are changed below.
		super(act, Row, items);
		/*********** Take passed values **********/
		activity = act;
		row = Row;
		friends = items;
		this.listID = listID;
		this.firstItemIsRounded = firstItemIsRounded;

		// fix the height of the entire list. in case of list adapter of just
		// one item, give it a little more height
		float scale = getContext().getResources().getDisplayMetrics().density;
		// Row height in dp: 71, or 76 with a rounded first item, plus 8 when there is exactly one
		// item. Example: rounded and one item gives 84 dp, which at density 2.0 is (int)(168.5) =
		// 168 px, so the list is 168 px tall.
		int pixels = firstItemIsRounded ? 71 + 5 : 71;
		pixels = pixels + (items.size() == 1 ? 8 : 0);
		float rowHeight = (int) ((pixels * scale) + 0.5f);

		// An empty list gives a height of 0.
		act.findViewById(listID).getLayoutParams().height = (int) (friends
				.size() * rowHeight);

	}

	/**
	 * Rows are recycled: a new view gets the shared click listener and a fresh ViewHolder only
	 * when convertView is null, and every call rebinds the holder's widgets and item.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		ViewHolder holder;

		if (view == null) {
			// inflate the row layout
			final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(row, null);
			view.setClickable(true);
			view.setOnClickListener(myClickListener);
			holder = new ViewHolder();
			view.setTag(holder);
		} else {
			holder = ((ViewHolder) view.getTag());
		}

		// Only position 0 is given the rounded background and margins (0, 15, 25, 15); nothing
		// here changes the background of any other row.
		if ((firstItemIsRounded) && (position == 0)) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 15, 25, 15);
			// dynamically set margin
			View ite = view.findViewById(R.id.friendzLayerall);
			ite.setLayoutParams(params);
			view.setBackgroundResource(R.drawable.rounded_item);
		}

		if (friends != null) {
			// Same as position < friends.size(); outside that range the row is returned without
			// binding.
			if ((position + 1) <= friends.size()) {
				SharedPreferences sharedpreferences = activity.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

				/**** Get each Model object from Arraylist ********/
				objBean = friends.get(position);

				holder.name = (TextView) view.findViewById(R.id.friendzuserNameA);
				holder.details = (TextView) view.findViewById(R.id.friendzuserDetailsA);
				holder.avatarPic = (ImageView) view.findViewById(R.id.friendzImageA);

				// check box stuff if needed
				holder.invite2GameChkBox = (CheckBox) view.findViewById(R.id.selectFriendChkBox);
				// The checkbox shows only while inviting from the game screen.
				holder.invite2GameChkBox.setVisibility((activity.invitingFromGameScreen) ? View.VISIBLE : View.GONE);
				// Final copy of the holder so the listener can read it; it reads boundHolder.fb
				// when the box is checked, so it uses whatever item the row holds at that moment.
				final ViewHolder boundHolder = holder;
				holder.invite2GameChkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {	
						if (isChecked) {
							// pickUsersToInvite is keyed by the friend's user object and maps it
							// to the nickname.
							activity.pickUsersToInvite.put(boundHolder.fb.theFriendsUserObject, boundHolder.fb.playerNickname);
						} else {
							activity.pickUsersToInvite.remove(boundHolder.fb.theFriendsUserObject);
						}

					}
				});


				// The tap handler reads the item from here, so fb has to be refreshed on every
				// bind of a reused row.
				holder.fb = objBean;
				if (!(holder.name == null)) {
					// A null or blank nickname leaves the name text as it was, which on a reused
					// row can still show the previous item's name.
					if (!((objBean.playerNickname == null) || (objBean.playerNickname.trim().length() <= 0))) {
						holder.name.setText(Html.fromHtml(objBean.playerNickname));
					}
				}

				if (!objBean.notAPlayer) {

					// Set the details
					if (!(holder.details == null)) {
						// Remark saved by openCommentDialog under this player id; when none is
						// stored the empty default just leaves the text after the age blank.
						String remark = sharedpreferences.getString(objBean.player_id, "");
						holder.details.setText(Html.fromHtml("גיל: " + String.valueOf(objBean.playerUserAge) + ". "+remark));		
						// Kept in the holder so the comment dialog opens with the saved remark
						// already filled in.
						holder.comment = remark;
					}

					if (!(holder.avatarPic == null)) {
						// playerUserAvatar is used straight as an index into
						// activity.avatars_BITMAPs, so it must fall within that array.
						holder.avatarPic.setImageBitmap(activity.avatars_BITMAPs[objBean.playerUserAvatar]);

					}

				} else {

					// not a real player, just an info row

					if (!(holder.details == null)) {
						holder.details.setText(Html.fromHtml(objBean.notAPlayerDetails));
					}

					if (!(holder.avatarPic == null)) {
						// Info rows supply their own drawable resource id and a details string, in
						// place of the age and avatar.
						holder.avatarPic.setBackgroundResource(objBean.notAPlayerDrawable);
						view.findViewById(R.id.bottomPlaceHolder).setVisibility(View.VISIBLE);
					}

					// hide the yellow star next to the user icon
					view.findViewById(R.id.avatarStarYellowForFriend).setVisibility(View.GONE);
				}

				// position and player_id are set last; player_id is the key used for remarks,
				// friendship deletion and group removal.
				holder.position = position;
				holder.player_id = objBean.player_id;
			}
		}

		return view;
	}



	/**
	 * Lets the user edit a private note about a player. The note is stored only in local
	 * SharedPreferences under holder.player_id and shown after the age in the row's details.
	 */
	private void openCommentDialog(final ViewHolder holder, final String playerForNote) {

		// open a comment dialog
		final AlertDialog.Builder alert = new AlertDialog.Builder(activity);


		final EditText pushedittext = new EditText(activity.getApplicationContext());
		// Starts from holder.comment, which getView loaded from the same preferences key.
		pushedittext.setText((holder.comment));
		pushedittext.setTextColor(Color.BLACK);
		pushedittext.setGravity(Gravity.RIGHT);


		alert.setMessage("כתוב לעצמך הערת תזכורת על שחקן "+holder.name.getText().toString());
		final SharedPreferences sharedpreferences = activity.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		alert.setView(pushedittext);

		alert.setPositiveButton("שמור", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			// saving a note
			SharedPreferences.Editor editor = sharedpreferences.edit();

			String YouEditTextValueSTR =pushedittext.getText().toString(); 
			 // The holder's copy is updated before the write, so reopening the dialog from this
			 // row shows the new text.
			 holder.comment = YouEditTextValueSTR;
			//
				 if (!(YouEditTextValueSTR.equalsIgnoreCase(""))) {
					 editor.putString(holder.player_id, YouEditTextValueSTR);
					 editor.commit(); 
					 // The details line is rebuilt right away, so the row shows the change without
					 // waiting for a rebind.
					 holder.details.setText(Html.fromHtml("גיל: " + String.valueOf(holder.fb.playerUserAge) + ". "+YouEditTextValueSTR));		
					 Toast.makeText(activity, "ההערה נשמרה בהצלחה!", Toast.LENGTH_SHORT).show();
				 } else {
					 // Any exception raised while clearing the note is caught and ignored, and no
					 // toast is shown in that case.
					 try {
						 holder.details.setText(Html.fromHtml("גיל: " + String.valueOf(holder.fb.playerUserAge) + ". "+YouEditTextValueSTR));		
						 editor.remove(holder.player_id); 
						 editor.commit(); 
						 Toast.makeText(activity, "ההערה נשמרה בהצלחה!", Toast.LENGTH_SHORT).show();
					 } catch (Exception err ) {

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
	  * Starts choose-a-group mode for one friend: the friends list is cut down to that single row
	  * and the activity records which player is waiting to be added to a group.
	  */
	 public void addToGroup(final ViewHolder holder) {

			// Without at least one existing group the mode is not entered; only an error dialog is
			// shown.
			if (activity.myGroupsFacade.getAllGroupsNames().size() == 0) {
				activity.show_dialog_as_error("עליך ליצור לפחות קבוצה אחת בכדי להוסיף שחקן לקבוצה");
			} else {
				List<friendsBean> singleSelectFreind = new ArrayList<friendsBean>();
				singleSelectFreind.add(holder.fb);
				//
				activity.zfriendsAdapter = new friendsAdapter(activity,
						R.layout.friend_list_view_layout, singleSelectFreind,
						R.id.my_friends_list, false);
				//
				ListView listView = (ListView) activity.findViewById(R.id.my_friends_list);
				listView.setAdapter(activity.zfriendsAdapter);
				// hide the double freinds title
				activity.findViewById(R.id.chooseGroupBar).setVisibility(View.VISIBLE);
				activity.findViewById(R.id.freindsGroupTitleBarG).setVisibility(View.GONE);
				// and the pending requests
				activity.findViewById(R.id.requests_pending_list).setVisibility(View.GONE);
				activity.findViewById(R.id.friendsPendingTitleBarG).setVisibility(View.GONE);
				activity.findViewById(R.id.requests_pending_list).setVisibility(View.GONE);
				// button add group
				activity.findViewById(R.id.groupsAddBtn).setVisibility(View.GONE);
				activity.findViewById(R.id.underGroupsViewLayout).setVisibility(View.GONE);
				//
				TextView ttit = ((TextView) activity.findViewById(R.id.chooseGroupBarTxt));
				ttit.setText("בחר לאיזה קבוצה להוסיף את "+holder.name.getText().toString().trim());
				//
				activity.chooseAGroupToAddPlayerMode = true;

				activity.chooseAGroupToAddPlayerModePlayerID = holder.player_id;
				activity.chooseAGroupToAddPlayerModePlayerNickName = holder.name.getText().toString().trim();
			}
	 }

	/**
	 * Per-row cache of widgets and bound data; getView stores it as the row view's tag.
	 */
	public class ViewHolder {
		public friendsBean fb;
		public TextView name;
		public TextView details;
		public ImageView avatarPic;
		public int position;
		/**
		 * Starts empty and is set to the bound item's player_id at the end of each bind.
		 */
		public String player_id = "";
		public CheckBox invite2GameChkBox;
		/**
		 * Latest remark for the row: loaded in getView and replaced when the comment dialog saves.
		 */
		public String comment = "";
	}

}
