/*
 * Plain data holder for one poker event stored as a Parse object, with its place, time, blinds,
 * host, tournament details and the current user's status. displayString only builds a readable
 * dump of some fields.
 */
package com.software.mizz.pokerfriends;

import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Date;

public class PokerEvent {
    public String address;
    public ParseUser author;
    public String blindim;
    public String city;
    public String comments;
    public String objectID;
    public String phone;
    public ParseObject eventObject;
    public Date whenPoker;
    public String gameType;
    public int prita = 0;
    public String myStatus = "";
    public boolean is_tournament = false;
    public String tournament_info = "";
    public String addressLatitude = "";
    public String addressLongtitude = "";
    public String aGroup = "";


    /**
     * whenPoker is dereferenced directly, so it must be set before calling. A null author prints
     * as "null" through the conditional instead of failing.
     */
    public String displayString(){
        String tmp = "";
        tmp = tmp + "objectID = "+objectID+" gameType = "+gameType+" whenPoker "+whenPoker.toString()+" city = "+city +" address "+address+" autor = "+(author == null ? null : author.getObjectId())+
                " phone = "+phone +" blindim = "+blindim +" comments = "+comments + " is_tour"+String.valueOf(is_tournament) + " tour info = "+ tournament_info+
                "prita = "+String.valueOf(prita);
        return (tmp);

    }
}
