/*
 * Plain data holder for one entry in a friends list: the friend's id, nickname, age, avatar and
 * Parse user. It also has a flag with a drawable and details for entries that are not players.
 */
package com.software.mizz.pokerfriends;

import com.parse.ParseUser;

public class friendsBean {
    public int playerUserAge;
    public int playerUserAvatar;
    public String player_id = "";
    public String playerNickname = "";
    public int notAPlayerDrawable;
    public ParseUser theFriendsUserObject = null;
    public boolean notAPlayer = false;
    public String notAPlayerDetails = "";
}
