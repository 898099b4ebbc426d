/*
 * Keeps an in-memory map from group name to member IDs and mirrors it in the "GROUPS"
 * SharedPreferences file, where each key is a group name holding a string set. The constructor
 * loads the file. Every mutating method (create, remove, rename, add or remove a user) checks the
 * trimmed name against the current groups, changes the map, rewrites the whole file through
 * SaveToDisk, and returns true only when something changed. The handle* methods wrap these calls
 * with updates to MainActivity: its group adapter, list height, count label and dialogs.
 * DisplayAllGroupsInListView reloads from disk and builds the adapter that handleGroupsAddBtn and
 * handleRemoveGroup later change in place.
 */
package com.software.mizz.pokerfriends;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class groupsFacade {
	MainActivity activity;
	/**
	 * Keys are trimmed group names and values are member IDs. Members are persisted as sets, so
	 * after a reload their order follows HashSet iteration and duplicates are gone.
	 */
	HashMap<String,ArrayList<String>> allMembersByGroupName = new HashMap<String,ArrayList<String>>();
	/**
	 * Name of the preferences file; every key in it is treated as a group.
	 */
	static public String MyPREFERENCES = "GROUPS" ;
	
	public groupsFacade(MainActivity activity)
	{
		this.activity = activity;
		ReadFromDisk();
	}
	
	@SuppressWarnings("unchecked")
	public void ReadFromDisk()
	{
		Log.e("ReadFromDisk ","ReadFromDisk");
		SharedPreferences sharedpreferences = activity.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		// The map is replaced rather than merged, so groups no longer on disk do not linger in
		// memory.
		allMembersByGroupName.clear();
		Map<String, ?> allEntries = sharedpreferences.getAll();
		for (Map.Entry<String, ?> entry : allEntries.entrySet()) { // running on the sections in the prefs file
		    // Each key is read back as a string set; the generic entry value is not used.
		    Set<String> currentGroup = sharedpreferences.getStringSet(entry.getKey(), null);
		    // Copied into an ArrayList so members can be added and removed in memory.
		    allMembersByGroupName.put(entry.getKey(),  new ArrayList<String>(currentGroup));
		}
	}
	
	public void SaveToDisk()
	{
		Log.e("SaveToDisk ","SaveToDisk");
		SharedPreferences sharedpreferences = activity.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedpreferences.edit(); 
		// The file is cleared and committed before the rewrite, so keys of removed or renamed
		// groups are gone; without this a deleted group would come back on the next ReadFromDisk.
		edit.clear();
		edit.commit();
		ArrayList<String> allGroups = new ArrayList<String>();
		for (String key: allMembersByGroupName.keySet())
		{
			Log.e("SaveToDisk", "value = "+key);
			allGroups.add(key);
			
			ArrayList<String> currentGroup = allMembersByGroupName.get(key);
			// putStringSet needs a Set, so the member list is converted here.
			Set<String> currentGroupSet = new HashSet<String>(currentGroup);
			edit.putStringSet(key, currentGroupSet);
		}
		// commit writes synchronously, so the file is updated before a mutating method returns
		// true.
		edit.commit();
	}
	
	public void DisplayAllGroups()
	{
		Log.e("DisplayAllGroups ","allMembersByGroupName");
		for (String key: allMembersByGroupName.keySet())
		{
			Log.e("DisplayAllGroups", "value = "+key);
		}
	}
	
	/**
	 * Order follows HashMap iteration and is not stable; callers use the list for contains checks
	 * and counts.
	 */
	public ArrayList<String> getAllGroupsNames()
	{
		ArrayList<String> allGroups = new ArrayList<String>();
		for (String key: allMembersByGroupName.keySet())
		{
		  allGroups.add(key);
		}
		return allGroups;
	}
	
	public int getGroupSizeByName(String groupName)
	{
		int size = 0;
		ArrayList<String> groupNames = getAllGroupsNames();
		// The name is trimmed, so " Friday " matches "Friday"; an unknown group gives 0.
		if (groupNames.contains(groupName.trim()) ==  false)
			return size;
		
		size = allMembersByGroupName.get(groupName.trim()).size();
		return size;
	}
	
	public boolean createNewGroup(String groupName)
	{
		boolean SavedToDisk = false;
		ArrayList<String> groupNames = getAllGroupsNames();
		// An existing name leaves map and disk untouched and returns false.
		if (groupNames.contains(groupName.trim()))
		{
			
		}
		else
		{
			// The new group is stored under the trimmed name with no members and written at once.
			allMembersByGroupName.put(groupName.trim(), new ArrayList<String>());
			SaveToDisk();
			SavedToDisk = true;
		}
		return SavedToDisk;
	}
	
	public boolean checkIfGroupNameExist(String groupName)
	{
		boolean isGroupNameExist = false;
		ArrayList<String> groupNames = getAllGroupsNames();
		isGroupNameExist = groupNames.contains(groupName.trim());
		return isGroupNameExist;
	}
	
	public boolean checkIfPlayerExistInGroup(String groupName, String playerName)
	{
		boolean isPlayerExistInGroup = false;
		ArrayList<String> groupNames = getAllGroupsNames();
		if (groupNames.contains(groupName.trim()) ==  false)
			return isPlayerExistInGroup;
		
		ArrayList<String> zGroup = allMembersByGroupName.get(groupName.trim());
		isPlayerExistInGroup = zGroup.contains(playerName.trim());
		return isPlayerExistInGroup;
	}
	
	public boolean removeGroup(String groupName)
	{
		boolean SavedToDisk = false;
		ArrayList<String> groupNames = getAllGroupsNames();
		if (groupNames.contains(groupName.trim()) ==  false)
			return SavedToDisk;
		
		allMembersByGroupName.remove(groupName.trim());
		SaveToDisk();
		SavedToDisk = true;
		return SavedToDisk;
	}
	
	@SuppressWarnings("unused")
	public ArrayList<String> GetGroupValuesIntoNewArray(String groupName)
	{
		// Returns null for an unknown group, otherwise a fresh copy of the members that can change
		// without touching the map.
		ArrayList<String> newGroup=null;
		ArrayList<String> groupNames = getAllGroupsNames();
		if (groupNames.contains(groupName.trim()) ==  false)
			return newGroup;
		
		newGroup = new ArrayList<String>();
		ArrayList<String> zGroup = allMembersByGroupName.get(groupName.trim());
		for (String aValue: zGroup)
		{
			newGroup.add(aValue);
		}
		return newGroup;
	}
	
	public boolean renameGroup(String groupNametoModify, String newGroupName)
	{
		boolean SavedToDisk = false;
		
		ArrayList<String> groupNames = getAllGroupsNames();
		if (groupNames.contains(groupNametoModify.trim()) ==  false)
			return SavedToDisk;
		
		// Rejecting an existing target keeps the put below from replacing another group's members.
		if (groupNames.contains(newGroupName.trim())) //dont override existing groups!!
			return SavedToDisk;
			
		// The members are copied before the old key is removed; they are then stored under the new
		// trimmed name.
		ArrayList<String> modifiedGroupValues = GetGroupValuesIntoNewArray(groupNametoModify.trim());
		allMembersByGroupName.remove(groupNametoModify.trim());
		allMembersByGroupName.put(newGroupName.trim(), modifiedGroupValues);
		
		SaveToDisk();
		SavedToDisk = true;
		return SavedToDisk;
	}
	
	public boolean addUserToGroup(String groupName,String playerID)
	{
		boolean SavedToDisk = false;
		Log.e("groupName",groupName);
		Log.e("playerID",playerID);
		
		ArrayList<String> groupNames = getAllGroupsNames();
		if (groupNames.contains(groupName.trim()) ==  false)
			return SavedToDisk;
		
		ArrayList<String> zGroup = allMembersByGroupName.get(groupName.trim());
		// A player already in the group is not added twice, and false is returned.
		if (zGroup.contains(playerID.trim()) ==  true)
			return SavedToDisk;
		
		// The list held in the map is changed directly; the put that follows stores the same
		// reference again.
		zGroup.add(playerID.trim());
		allMembersByGroupName.put(groupName.trim(), zGroup);
		SaveToDisk();
		SavedToDisk = true;
		return SavedToDisk;
	}
	
	public boolean removeUserFromGroup(String groupName,String playerID)
	{
		boolean SavedToDisk = false;
		
		ArrayList<String> groupNames = getAllGroupsNames();
		if (groupNames.contains(groupName.trim()) ==  false)
			return SavedToDisk;
		
		ArrayList<String> zGroup = allMembersByGroupName.get(groupName.trim());
		if (zGroup.contains(playerID.trim()) ==  false)
			return SavedToDisk;
		
		// remove(Object) drops the first member equal to the trimmed ID.
		zGroup.remove(playerID.trim());
		allMembersByGroupName.put(groupName.trim(),zGroup);
		SaveToDisk();
		SavedToDisk = true;
		return SavedToDisk;
	}
	
	public void displayGroupMembers(String groupName)
	{
		ArrayList<String> groupNames = getAllGroupsNames();
		if (groupNames.contains(groupName.trim()) ==  false)
			return;
		
		Log.e("displayGroupMembers", "group name = "+groupName);
		ArrayList<String> zGroup = allMembersByGroupName.get(groupName.trim());
		for (String aPLayer: zGroup)
		{
			Log.e("displayGroupMembers", " value = "+aPLayer);
		}
	}
	
	public void displayAllMembersFromAllGroups()
	{
		ArrayList<String> groupNames = getAllGroupsNames();
		if (groupNames.size() < 1)
			return;
		
		Log.e("dispAllMemFromAllGroups", "groups amount = "+String.valueOf(groupNames.size()));
		for (String key: groupNames)
		{
			Log.e("dispAllMemFromAllGroups", "groups name = "+key);
			displayGroupMembers(key);
		}
	}
	
	public void handleGroupsAddBtn(){
		MainActivity.CommandOnText command2 = new MainActivity.CommandOnText() {
			@Override
		    public void execute(String theText)
			{ 
		       	   // Only empty text is ignored; text of only spaces reaches createNewGroup, which
		       	   // trims it.
		       	   if (theText.length() == 0)
		       		   return;
		       	   
		       	   if (createNewGroup(theText) == false)
		       	   {
		       		activity.show_dialog_as_error("הקבוצה "+theText.trim()+" כבר קיימת");
		       	   }
		       	   else 
		       	   {
		       		groupBean gb = new groupBean();
		       		gb.groupName = theText;
		       		int indexOfPic = 0;
		       		// The new row gets the icon after the last row's icon, found by searching
		       		// groups_icon_drawable, with modulo wrap. With 4 icons and the last row at
		       		// index 3, the index becomes 4 and 4 % 4 = 0. If the icon is not found, the
		       		// loop ends at 4, giving 5 % 4 = 1. With no rows, index 0 is used.
		       		if (activity.zGroupAdapter.getCount() > 0) //if we have something pre-added?
		       		{
		       			int picID = activity.zGroupAdapter.getItem(activity.zGroupAdapter.getCount() - 1).groupPicID;
		       			while (indexOfPic < activity.groups_icon_drawable.length)
		       			{
		       				if (picID == activity.groups_icon_drawable[indexOfPic])
		       				{
		       					break;
		       				}
		       				indexOfPic++;
		       			}
		       			indexOfPic++;
		       		}
		       		gb.groupPicID = activity.groups_icon_drawable[indexOfPic % activity.groups_icon_drawable.length];
		       		gb.numberOfFriendsInGroup = 0; //its new!
		       		activity.zGroupAdapter.add(gb);
		       		activity.zGroupAdapter.notifyDataSetChanged();
		       		activity.findViewById(R.id.groups_players_list).setVisibility(View.VISIBLE); //display player groups
		       		final float scale = activity.getResources().getDisplayMetrics().density;
		       		// Rows are 60dp, converted to pixels with rounding: at density 2.0, 120.5
		       		// truncates to 120, so 3 groups give a height of 360.
		       		float pixels = (int) (60 * scale + 0.5f);
		       		activity.findViewById(R.id.groups_players_list).getLayoutParams().height = (int)(getAllGroupsNames().size() * pixels);
		       		activity.ShowDialog("הקבוצה " + theText+" נוצרה בהצלחה!", R.drawable.green_v_t1, new MainActivity.Command() {
							@Override
							public void execute() 
							{
								
							}
					}
					);
		       		((TextView) activity.findViewById(R.id.amountOfcommentedFriendsHidden)).setText("מספר קבוצות חברים: "+ String.valueOf(getAllGroupsNames().size()));
		       		activity.dbFacade.getAllOfMyProposalsAndFriends();
		       	   }
			     
		        }
			};
			// command2 runs only when the dialog returns text.
			activity.GetTextLineDialog("הקלד שם קבוצה חדשה להוספה:","הוסף","",command2);
	}
	
	public boolean handleModifyGroupName(String groupName2Modify,String newGroupName, TextView nameTV)
	{
		boolean isModified = false;
		// This pre-check shows an error dialog for a taken name; renameGroup checks again and
		// trims both names.
		if (getAllGroupsNames().contains(newGroupName.trim()) == true)
   		{
   			activity.show_dialog_as_error("הקבוצה "+newGroupName+" כבר קיימת!");
   		}
   		else
   		{
   			if (renameGroup(groupName2Modify , newGroupName))
   			{
   				nameTV.setText(newGroupName);
   				activity.ShowDialog("שם הקבוצה עודכן ל- "+ newGroupName, R.drawable.green_v_t1, null);
   										      		
   			}
   			// isModified becomes true whenever the new name was free, without regard to
   			// renameGroup's result.
   			isModified = true;
   		}
		return isModified;
	}
	
	public boolean handleRemoveGroup(String groupName2Remove, groupBean gb)
	{
		boolean isRemoved = false;
		// The UI changes only when the group existed and was removed; gb must be the adapter's own
		// bean for remove to find it.
		if (removeGroup(groupName2Remove.trim()) == true)
   		{
			activity.zGroupAdapter.remove(gb);
    		activity.zGroupAdapter.notifyDataSetChanged();
    		activity.findViewById(R.id.groups_players_list).setVisibility(View.VISIBLE); 
    		final float scale = activity.getResources().getDisplayMetrics().density;
    		float pixels = (int) (60 * scale + 0.5f);
    		activity.findViewById(R.id.groups_players_list).getLayoutParams().height = (int)(getAllGroupsNames().size() * pixels);
    		((TextView) activity.findViewById(R.id.amountOfcommentedFriendsHidden)).setText("מספר קבוצות חברים: "+ String.valueOf(getAllGroupsNames().size()));
    		isRemoved = true;
   		}
		return isRemoved;
	}
	
	public void DisplayAllGroupsInListView()
	{
		// The list is built from what is on disk, not from unsaved memory.
		ReadFromDisk();
		ArrayList<String> groupNames = getAllGroupsNames();
    	List<groupBean> groupsFriends = new ArrayList<groupBean>();
    	int picIndex = 0;
    	for (String groupName : groupNames)
    	{
    			groupBean gb = new groupBean();
    			gb.groupName = groupName;
    			// Icons are handed out in rotation; the index resets once picIndex+1 passes the
    			// length, so with 3 icons the order is 0, 1, 2, 0.
    			gb.groupPicID = activity.groups_icon_drawable[picIndex];
    			picIndex++;
    			if (picIndex+1 > activity.groups_icon_drawable.length)
    				picIndex = 0;
    			ArrayList<String> friendsFromGroup = allMembersByGroupName.get(groupName);
    			int size = 0;
    			// Only member IDs found in activity.allOfMyFriends are counted, so the shown count
    			// can be lower than the stored group size.
    			for (String aFriendObjectID: friendsFromGroup)
    			{
    				if (activity.allOfMyFriends.containsKey(aFriendObjectID))
    				{
        				size ++;
    				}
    			}
    			gb.numberOfFriendsInGroup =  size;
    			groupsFriends.add(gb);
    	}
    	 ((TextView) activity.findViewById(R.id.amountOfcommentedFriendsHidden)).setText("מספר קבוצות חברים: "+ String.valueOf(groupNames.size()));
    	 // The new adapter replaces activity.zGroupAdapter, which the add and remove handlers then
    	 // change in place.
    	 activity.zGroupAdapter = new groupAdapter(activity, R.layout.groups_list_layout, groupsFriends,R.id.groups_players_list);
    	 ((ListView)activity.findViewById(R.id.groups_players_list)).setAdapter(activity.zGroupAdapter);
    	 activity.findViewById(R.id.groups_players_list).setVisibility(View.VISIBLE);
    	 
    	 // The title bar is hidden only when inviting from the game screen with no groups.
    	 if (activity.invitingFromGameScreen && groupNames.size() == 0)
    	 {
    		 activity.findViewById(R.id.freindsGroupTitleBarG).setVisibility(View.GONE);
    	 }
    	 else
    		 activity.findViewById(R.id.freindsGroupTitleBarG).setVisibility(View.VISIBLE);
	}
}
