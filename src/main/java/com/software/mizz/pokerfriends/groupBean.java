/*
 * Plain data holder for one group row: name, picture resource, member count.
 */
package com.software.mizz.pokerfriends;

public class groupBean {

    public String groupName;



    public int groupPicID;
    public int numberOfFriendsInGroup;

    public groupBean() {

    }

}
