/*
 * Holds a user's id and name as public fields with no behaviour.
 */
package com.software.mizz.pokerfriends;

public class playerBean
{
    public String userID;
    public String userName;
}
