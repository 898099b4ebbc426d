/*
 * Kinds of table operation carried in OneOperationData and passed to MainActivity.DrawTheMove.
 */
package com.software.mizz.pokerfriends;

public enum BetOperationEnum {
    PLACE_SMALL_BLIND,
    PLACE_BIG_BLIND,
    CHECK,
    RAISE,
    FOLD,
    ALL_INN,
    PLACE_MONEY_ON_TABLE,
    GET_MONEY_FROM_TABLE_TO_PLAYER,
    UPDATE_PLAYER_MONEY,
    CLEAR_LAST_BET,
    CASH_FROM_TABLE_TO_PLAYER
}
