/*
 * Plain data holder for an event in list form. It repeats PokerEvent's event fields and adds name,
 * picture, details, a past-event flag, and a title-row flag with its title text, type and
 * drawable.
 */
package com.software.mizz.pokerfriends;

import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Date;

public class eventBean {
    public String name;
    public int eventPic;
    public String address;
    public Date whenPoker;
    public int prita;
    public String details;
    public ParseUser author;
    public String city;
    public String phone;
    public boolean occuredInThePast;
    public String objectID;
    public String blindim;
    public boolean iAM_Title = false;
    public String title_string = "";
    public String title_type="";
    public int drawable_title_int = 0;
    public String gameType;
    public ParseObject eventObject;
    public String comments;
    public String myStatus;
    public boolean is_tournament = false;
    public String tournament_info = "";
    public String addressLatitude = "";
    public String addressLongtitude = "";
    public String aGroup = "";


}
