/*
 * The four card suits.
 */
package com.software.mizz.pokerfriends;

public enum CardSuitEnum {
    CLUBS,
    DIAMONDS,
    HEARTS,
    SPADES
}
