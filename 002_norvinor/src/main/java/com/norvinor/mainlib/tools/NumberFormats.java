/*
 * Turns doubles into text through one shared DecimalFormat per style, using its default half-even
 * rounding and the default locale's separators. The styles are: grouped with up to 2, 4 or 8
 * decimals, grouped whole numbers, ungrouped with up to 2 decimals, and scientific with up to 4
 * mantissa decimals.
 */
package com.norvinor.mainlib.tools;

import java.text.DecimalFormat;

public final class NumberFormats {
    private static DecimalFormat decimalFormat = new DecimalFormat("#,##0.##");
    private static DecimalFormat preciseFormat = new DecimalFormat("#,##0.####");
    private static DecimalFormat fullPrecisionFormat = new DecimalFormat("#,##0.########");
    /**
     * For example, 1234.5 becomes "1,234", because half-even rounding goes to the even neighbor.
     */
    private static DecimalFormat integerFormat = new DecimalFormat("#,###");
    private static DecimalFormat plainFormat = new DecimalFormat("###0.##");
    /**
     * For example, 12345 becomes "1.2345E4", and 0.001 becomes "1E-3".
     */
    private static DecimalFormat scientificFormat = new DecimalFormat("0.####E0");

    public static String formatDecimal(double input) {
        return decimalFormat.format(input);
    }

    public static String formatPlain(double input) {
        plainFormat.setGroupingUsed(false);
        return plainFormat.format(input);
    }

    public static String formatInteger(double input) {
        return integerFormat.format(input);
    }

    public static String formatPrecise(double input) {
        return preciseFormat.format(input);
    }

    public static String formatFull(double input) {
        return fullPrecisionFormat.format(input);
    }

    public static String formatScientific(double input) {
        return scientificFormat.format(input);
    }
}
