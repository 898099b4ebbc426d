/*
 * Holds one permission-name string in a nested permission class.
 */
package com.software.mizz.pokerfriends;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.parse.starter.permission.C2D_MESSAGE";
    }
}
