/*
 * Stages of one hand, from before the deal to after the winner.
 */
package com.software.mizz.pokerfriends;

public enum GameStepEnum {
    BEFORE_DEAL,
    BEFORE_FLOP,
    BEFORE_FOURTH,
    BEFORE_FIFTH,
    BEFORE_WINNER,
    AFTER_WINNER,
}
