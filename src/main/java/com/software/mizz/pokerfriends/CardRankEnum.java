package com.software.mizz.pokerfriends;

/**
 * The thirteen card ranks from lowest to highest, so TWO = 0 ... JACK = 9 ... ACE = 12.
 */
public enum CardRankEnum {
    /**
     * Card uses ordinal() for its number and its text, so this order must stay lowest to highest.
     */
    TWO,
    THREE,
    FOUR,
    FIVE,
    SIX,
    SEVEN,
    EIGHT,
    NINE,
    TEN,
    JACK,
    QUEEN,
    KING,
    ACE
}
