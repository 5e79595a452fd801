/*
 * Mutable holder for one String, null until assigned.
 */
package com.tapsdk.tapad;

public final class TextHolder {
    public String text;
}
