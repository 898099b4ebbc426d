/*
 * Hand categories, declared from the weakest, a high card, to the strongest, a royal flush.
 */
package com.software.mizz.pokerfriends;

public enum RankingEnum {
    HIGH_CARD,
    ONE_PAIR,
    TWO_PAIR,
    THREE_OF_A_KIND,
    STRAIGHT,
    FLUSH,
    FULL_HOUSE,
    FOUR_OF_A_KIND,
    STRAIGHT_FLUSH,
    ROYAL_FLUSH
}
