/*
 * Minimal holder linking a Parse author object to an event object with an acceptance flag.
 */
package com.software.mizz.pokerfriends;

import com.parse.ParseObject;

public class RegistrationObject {
    public ParseObject author;
    public boolean accepted;
    public ParseObject event_ID;

    public String ObjectID;
}
