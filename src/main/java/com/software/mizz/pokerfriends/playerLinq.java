/*
 * Node of a doubly linked chain that wraps one Player; both links stay null until set.
 */
package com.software.mizz.pokerfriends;

public class playerLinq {


    public playerLinq nextPlayerLinq = null;
    public playerLinq prevPlayerLinq = null;
    public Player player;
    public playerLinq(Player player)
    {
        this.player = player;
    }
}
