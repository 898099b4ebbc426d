/*
 * Three betting choices: check, fold or raise.
 */
package com.software.mizz.pokerfriends;

public enum BET {
    CHECK,
    FOLD,
    RAISE
}
