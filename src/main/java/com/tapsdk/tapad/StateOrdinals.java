/*
 * Converts a 1-based state number to its 0-based label index, so state 2 gives 1.
 */
package com.tapsdk.tapad;

/**
 * Place of a state in its list: download states and the banner button's states are numbered
 * from 1, the labels they pick are listed from 0.
 */
public final class StateOrdinals {
    public static int ordinal(int state) {
        return state - 1;
    }
}
