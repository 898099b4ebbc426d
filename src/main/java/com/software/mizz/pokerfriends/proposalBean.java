/*
 * Holds one friendship proposal's sender, attached message and display data for the adapter.
 */
package com.software.mizz.pokerfriends;

public class proposalBean
{
	public String author_id = "";
	public String theComment = "";
	public String proposaluserNickname = "";
	
	public int proposaluserAge;
	public int proposaluserAvatar;
	
	public String Suggest_to = "";
	
	public boolean rejected = false;
}
