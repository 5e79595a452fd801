package com.tapsdk.tapad;

import java.math.BigDecimal;

/**
 * Writes a price for a notice URL's macro: a plain number without exponent or trailing zeros;
 * text that is not a number is passed on as it is.
 */
public final class PriceFormatter {
    /**
     * Examples: "1.500" gives "1.5", " 2E+3 " gives "2000", "abc" is returned as is, and null
     * becomes ""; the trim applies only to parsing, so text that is not a number comes back
     * untrimmed.
     */
    public static String format(String price) {
        if (price == null) {
            return "";
        }
        try {
            return new BigDecimal(price.trim()).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return price;
        }
    }
}
