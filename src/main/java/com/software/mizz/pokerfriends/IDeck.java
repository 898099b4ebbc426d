/*
 * Source of cards whose pop hands out the next card.
 */
package com.software.mizz.pokerfriends;

public interface IDeck {
    public Card pop();
}
