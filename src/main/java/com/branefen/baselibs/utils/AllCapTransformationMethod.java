/*
 * Maps each a–z character to its A–Z counterpart for display only. getOriginal and getReplacement
 * are paired by index, so the two arrays must keep the same length and order.
 */
package com.branefen.baselibs.utils;

import android.text.method.ReplacementTransformationMethod;

/**
 * Shows the letters typed into a field in upper case (the text itself stays as typed).
 */
public class AllCapTransformationMethod extends ReplacementTransformationMethod {
    /**
     * Covers ASCII letters only; accented and other lower-case letters are shown unchanged.
     */
    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    public static AllCapTransformationMethod newInstance() {
        return new AllCapTransformationMethod();
    }

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return UPPER;
    }
}
