/*
 * Maps ad type codes 1 to 3 to their names. Any other code executes throw null, which raises a
 * NullPointerException.
 */
package com.tapsdk.tapad;

public final class AdTypeNames {
    public static String toAdTypeName(int an) {
        switch(an) {
            case 1:
                return "DEFAULT";
            case 2:
                return "SKIPPABLE";
            case 3:
                return "END";
            default:
                throw null;
        }
    }
}
