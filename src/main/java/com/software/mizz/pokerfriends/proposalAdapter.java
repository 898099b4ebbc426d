/*
 * Shows a list of incoming friendship proposals, one row per proposalBean, and lets the user act
 * on a tapped row. getView fills a per-row ViewHolder with the sender's nickname, age plus a
 * private note read from SharedPreferences, any attached message and the avatar, and stores the
 * author id and position in it. The shared click listener reads that holder back from the row's
 * tag to build an options dialog for accepting, rejecting or annotating the sender. Notes are
 * saved under the author id key in the same preferences file that getView reads, so a saved note
 * shows again whenever the row is redrawn.
 */
package com.software.mizz.pokerfriends;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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

import java.util.List;

public class proposalAdapter extends ArrayAdapter<proposalBean>
{
	/**
	 * Name of the preferences file holding the per-author notes; both getView and
	 * openCommentDialog open it.
	 */
	public static String MyPREFERENCES = "POKER_FRIENDS";
	
	private MainActivity activity;
	private int row;
	private List<proposalBean> proposals;
	/**
	 * Set by each getView call to the bean being bound, so its value only holds within that call.
	 */
	private proposalBean objBean;
	
	private int listID;
	
	public View.OnClickListener myClickListener=new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// The holder comes from the tag set in getView, so this listener works only on rows
			// inflated there.
			final ViewHolder holder = (ViewHolder) v.getTag();
			final String playerForNote =holder.name.getText().toString();
			final Dialog dialogUserOptions = new Dialog(activity);
			
			// One shared options layout; the lines below hide every option except those that fit a
			// pending proposal.
			dialogUserOptions.setContentView(R.layout.options_player_layout);
			
			// Hides the platform's default title view when the dialog has one.
			if(dialogUserOptions.findViewById(android.R.id.title)!=null)
				dialogUserOptions.findViewById(android.R.id.title).setVisibility(View.GONE);
			
			((TextView) dialogUserOptions.findViewById(R.id.playerNameTitleD)).setText(playerForNote);
			
			dialogUserOptions.findViewById(R.id.addInGameLayout).setVisibility(View.GONE);
			dialogUserOptions.findViewById(R.id.removeFromGameLayout).setVisibility(View.GONE);
			dialogUserOptions.findViewById(R.id.hidePlayerLayout).setVisibility(View.GONE);
			dialogUserOptions.findViewById(R.id.backWaitingLayout).setVisibility(View.GONE);
			dialogUserOptions.findViewById(R.id.sendMsgLayout).setVisibility(View.GONE);
			dialogUserOptions.findViewById(R.id.deleteProposalLayout).setVisibility(View.VISIBLE);
			dialogUserOptions.findViewById(R.id.friendshipPlayerLayout).setVisibility(View.GONE);
			dialogUserOptions.findViewById(R.id.acceptFriendshipLayout).setVisibility(View.VISIBLE);
			dialogUserOptions.findViewById(R.id.gotoFBLayout).setVisibility(View.GONE);
			dialogUserOptions.findViewById(R.id.gotoGPLayout).setVisibility(View.GONE);
			dialogUserOptions.findViewById(R.id.inviteToaGameLayout).setVisibility(View.GONE);
			dialogUserOptions.findViewById(R.id.addPlayerToGroupLayout).setVisibility(View.GONE);
			dialogUserOptions.findViewById(R.id.removePlayerfromGroupLayout).setVisibility(View.GONE);
			
			// fullTextInProposal stays "" unless getView copied a message from the bean, so the
			// message panel shows only for a non-empty attached message.
			if(!holder.fullTextInProposal.equalsIgnoreCase(""))
			{
				dialogUserOptions.findViewById(R.id.showproposalTextLayout).setVisibility(View.VISIBLE);
				((TextView)dialogUserOptions.findViewById(R.id.showproposalTextLayoutTxt)).setText("הודעה מצורפת: "+ holder.fullTextInProposal);
			}else
			{
				dialogUserOptions.findViewById(R.id.showproposalTextLayout).setVisibility(View.GONE);
			}
			
			dialogUserOptions.findViewById(R.id.commentPlayerLayout).setVisibility(View.VISIBLE);
			dialogUserOptions.findViewById(R.id.commentPlayerLayout).setOnClickListener(new View.OnClickListener()
			{	
				public void onClick(View v)
				{
					dialogUserOptions.dismiss();
					openCommentDialog(holder, playerForNote);
				}
			});
			
			dialogUserOptions.findViewById(R.id.acceptFriendshipLayout).setVisibility(View.VISIBLE);
			dialogUserOptions.findViewById(R.id.acceptFriendshipLayout).setOnClickListener(new View.OnClickListener()
			{	
				public void onClick(View v)
				{
					dialogUserOptions.dismiss();
					// The request is sent only when ShowDialog runs the Command's execute, using
					// the author id and nickname captured from the holder.
					activity.ShowDialog("חברות עם " + playerForNote + " אושרה", R.drawable.friends_accept1, new MainActivity.Command()
					{
						public void execute()
						{
							activity.dbFacade.acceptFriendRequest(holder.author_id,playerForNote,null);
						}
					});
				}
			});
			
			dialogUserOptions.findViewById(R.id.deleteProposalLayout).setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					dialogUserOptions.dismiss();
					
					final Dialog dialog = new Dialog(activity);
					dialog.setContentView(R.layout.dialog_layout);

					TextView text = (TextView) dialog.findViewById(R.id.textDialog);
					text.setText("האם אתה בטוח שברצונך לסרב להצעת חברות מ"+playerForNote+"?");

					ImageView image = (ImageView) dialog.findViewById(R.id.imageDialog);
					image.setImageResource(R.drawable.button_cancel1);

					Button dialogButtonYes =  (Button) dialog.findViewById(R.id.dialogButtonYesDialog);
					Button dialogButtonNo =  (Button) dialog.findViewById(R.id.dialogButtonNodialog);

					dialogButtonYes.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							// Disabling the button stops a second tap from sending another reject;
							// the dialog is passed to rejectFriendRequest instead of being
							// dismissed here.
							v.setEnabled(false);
							activity.dbFacade.rejectFriendRequest(holder.author_id,playerForNote,dialog);
						}
					});
					
					dialogButtonNo.setOnClickListener(new View.OnClickListener()
					{	
						public void onClick(View v)
						{
							dialog.dismiss();
						}
					});
					
					dialog.show();
					
				}
			});
			
			Button dialogUserOptionsButtonCancel = (Button) dialogUserOptions.findViewById(R.id.dialogCancelBtnD);
			dialogUserOptionsButtonCancel.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					dialogUserOptions.dismiss();
				}
			});
			
			dialogUserOptions.show();
		}
	};
	
	/**
	 * listID is a view id in the activity whose height is fixed here to fit every row.
	 */
	public proposalAdapter(MainActivity act, int row, List<proposalBean> items,int listID)
	{
		super(act, row, items);
		this.activity = act;
		this.row = row;
		proposals = items;
		
		this.listID = listID;
		
		// Size the list to fit all rows, 60dp each
		float scale = getContext().getResources().getDisplayMetrics().density;
		// Converts 60dp to pixels, rounding to nearest: density 2.0 gives 120.5, cast to 120;
		// density 1.5 gives 90.5, cast to 90.
		int pix = (int) (60 * scale + 0.5f);
        
		// The height is set once from the list size at construction, so later changes to the list
		// do not resize the view.
		act.findViewById(listID).getLayoutParams().height = proposals.size() * pix;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		final ViewHolder holder;
		// New views get the click listener and a fresh holder once; recycled views keep theirs, so
		// every holder field is rebound below on each call.
		if(view == null)
		{
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(row, null);
			
			view.setClickable(true);
			view.setOnClickListener(myClickListener);
			
			holder = new ViewHolder();
			
			view.setTag(holder);
		}else
		{
			holder = (ViewHolder) view.getTag();
		}
		// position+1 <= size is the same as position < size, guarding the get below.
		if(proposals != null && position+1 <= proposals.size())
		{
			SharedPreferences sharedpreferences = activity.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
			objBean = proposals.get(position);
			holder.name = (TextView) view.findViewById(R.id.offeruserNameA);
			holder.details = (TextView) view.findViewById(R.id.offeruserDetailsA);
			holder.avatarPic = (ImageView) view.findViewById(R.id.offeravatarImageA);
			holder.proposalMessage = (TextView) view.findViewById(R.id.offerNoteWrittenInProposal);
			
			holder.fullTextInProposal = objBean.theComment;
			
			if(holder.name != null && objBean.proposaluserNickname != null && objBean.proposaluserNickname.trim().length()>0) 
				holder.name.setText(Html.fromHtml(objBean.proposaluserNickname));
			
			if(holder.details != null)
			{
				// Notes are keyed by author id; with no saved note the remark is empty and only
				// the age shows.
				String remark = sharedpreferences.getString(objBean.author_id, "");
				holder.details.setText(Html.fromHtml("גיל: " + String.valueOf(objBean.proposaluserAge)+". "+remark));
				holder.comment = remark;
			}
			
			if(holder.proposalMessage != null)
			{
				if(!objBean.theComment.equalsIgnoreCase(""))
				{
					holder.proposalMessage.setVisibility(View.VISIBLE);
					// Only the label passes through fromHtml; the comment is appended as plain
					// text.
					holder.proposalMessage.setText(Html.fromHtml("הודעה מצורפת:")+" "+ objBean.theComment);
				}
				else
				{
					holder.proposalMessage.setVisibility(View.GONE);
				}
			}
			
			// proposaluserAvatar indexes the activity's bitmap array, so it must lie within that
			// array's bounds.
			if(holder.avatarPic != null) holder.avatarPic.setImageBitmap(activity.avatars_BITMAPs[objBean.proposaluserAvatar]);
			
			// Position and author id let the dialogs find the bean again and key the note.
			holder.position = position;
			holder.author_id = objBean.author_id;
		}
		
		return view;
	}
	
	/**
	 * Caches a row's views and the data the dialogs need, attached to the row view as its tag.
	 */
	public class ViewHolder
	{
		public TextView name;
		public TextView details;
		public ImageView avatarPic;
		public TextView proposalMessage;
		
		public int position;
		public String author_id = "";
		public String comment = "";
		
		/**
		 * The "" default matters because the click listener compares this field to "" to decide
		 * whether to show the message.
		 */
		public String fullTextInProposal = "";
	}
	
	/**
	 * Edits the private note for the holder's author, writes it to preferences and refreshes the
	 * row's details text in place.
	 */
	private void openCommentDialog(final ViewHolder holder, String playerForNote)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(activity); 
		final EditText pushedittext = new EditText(activity.getApplicationContext()); 
			
		// Prefilled with the current note so saving unchanged text keeps it.
		pushedittext.setText(holder.comment);
		pushedittext.setTextColor(Color.BLACK);
		pushedittext.setGravity(Gravity.RIGHT);
		alert.setMessage("כתוב לעצמך הערת תזכורת על שחקן "+holder.name.getText().toString());
		
		final SharedPreferences sharedpreferences = activity.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		
		alert.setView(pushedittext);
		
		alert.setPositiveButton("שמור", new DialogInterface.OnClickListener()
		{ 
			public void onClick(DialogInterface dialog, int whichButton)
			{   			                        
				Editor edit = sharedpreferences.edit();
				
				String YouEditTextValueSTR = pushedittext.getText().toString();
				holder.comment = YouEditTextValueSTR;
				// Non-empty text is stored; empty text removes the key, so getView then shows no
				// remark for this author.
				if(!YouEditTextValueSTR.equalsIgnoreCase(""))
				{
					edit.putString(holder.author_id,YouEditTextValueSTR);
					edit.commit();
	                
					// The age is looked up again through holder.position, e.g. position 2 reads
					// the third bean in proposals.
					holder.details.setText(Html.fromHtml("גיל: " + String.valueOf(proposals.get(holder.position).proposaluserAge)+". "+YouEditTextValueSTR));
					
					Toast.makeText(activity, "ההערה נשמרה בהצלחה!", Toast.LENGTH_SHORT).show();
				}else
				{
					// Any exception here is swallowed, so a failure in the clearing path shows no
					// toast and no error.
					try
					{
						holder.details.setText(Html.fromHtml("גיל: " + String.valueOf(proposals.get(holder.position).proposaluserAge)+". "+YouEditTextValueSTR));
						edit.remove(holder.author_id);
						edit.commit();
						Toast.makeText(activity, "ההערה נשמרה בהצלחה!", Toast.LENGTH_SHORT).show();
					}
					catch(Exception e){}
				}
	        }  
		}); 
		
		// The cancel button needs no action; AlertDialog buttons close the dialog on their own.
		alert.setNegativeButton("בטל", new DialogInterface.OnClickListener()
		{  
			public void onClick(DialogInterface dialog, int whichButton)
			{  
				// Canceled.   
			}  
		});
		
		alert.show();
	}
}
