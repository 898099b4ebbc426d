/*
 * One table operation: its kind, amount, seat number (-1 when unset), a completed flag and text
 * used after its animation.
 */
package com.software.mizz.pokerfriends;

public class OneOperationData {
    public  BetOperationEnum operation;
    public int amount = 0;
    public int playerNumber = -1;
    public boolean completed = false;
    public String afterAnimationDisplay = "";
}
