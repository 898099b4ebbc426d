package com.software.mizz.pokerfriends;

/**
 * Simple bean with two string attributes
 */
public class messaegBean
{
    /**
     * Message text may contain HTML. The adapter matches its prefix to choose an icon and a click
     * action.
     */
    String theMessage;
    
    //reference to the object the message is about, for example the event object ID
    //that is opened when the message is clicked
    String objectData = "";
}
