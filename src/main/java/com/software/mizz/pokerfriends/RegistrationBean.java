/*
 * Row data for one user registered to an event. avatarAdapter compares userIDObject with the
 * logged-in user's id and keys saved remarks by it. It uses userAvatar as an index into the
 * activity's avatar bitmaps.
 */
package com.software.mizz.pokerfriends;

import com.parse.ParseObject;

public class RegistrationBean {
    public String userName;
    public String userIDObject;
    public int userAvatar;
    public String ObjectID;
    public String userNickname;
    public String eventObjectID;
    public int userAge;
    public ParseObject eventID;
    public ParseObject author;
    public boolean invited;
    public boolean accepted;
    public boolean hide;
    public String userGooglePicUrl;
}
