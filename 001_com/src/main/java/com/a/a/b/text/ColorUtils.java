package com.a.a.b.text;

import java.awt.Color;
import java.awt.Font;

/**
 * Color and attribute comparison utilities.
 */
public final class ColorUtils {

    /**
     * Brightens or darkens a color based on a tone value stored in a bitmask.
     * A tone value of 5 means no adjustment. Values below 5 lighten by 17%
     * per step; values above 5 darken by 8% per step.
     *
     * @param base the base color
     * @param toneIndex index of the 4-bit nibble in {@code bits} that holds the tone
     * @param bits packed tone values
     * @return modified color, or null if toneIndex is an unrecognized negative
     */
    public static Color adjustColor(Color base, int toneIndex, int bits) {
        if (toneIndex < 0) {
            // A tone index of -1 means the color is left unchanged. Any other negative index gives
            // null.
            return (toneIndex == -1) ? base : null;
        }
        // Each tone takes four bits, so index 2 reads bits 8 to 11. Subtracting 5 makes 5 the
        // neutral value, so a nibble of 3 lightens by 2 steps and a nibble of 7 darkens by 2
        // steps.
        int step = extractBits(bits, toneIndex << 2, 15) - 5;
        // A bitmask of 0 or -1 is treated as having no tone at all, so the color is returned
        // unchanged whatever the nibble holds.
        if (step != 0 && bits != 0 && bits != -1) {
            if (step < 0) {
                // Lightening is not clamped. Seven or more steps give a fraction of at least 1.19,
                // which overshoots 255, and the result then wraps through & 0xFF.
                return shiftTowards(base, -step * 0.17, 255);
            }
            return shiftTowards(base, step * 0.08, 0);
        }
        return base;
    }

    /**
     * Shifts each channel of a color towards a target value (0 for darken,
     * 255 for lighten) by a given fraction.
     */
    private static Color shiftTowards(Color c, double fraction, int target) {
        int r = c.getRed();
        int g = c.getGreen();
        int b = c.getBlue();
        // The cast truncates toward zero. With r=100, a fraction of 0.17 and a target of 255, the
        // new value is 100 + (int)26.35 = 126.
        int nr = r + (int) (fraction * (target - r));
        int ng = g + (int) (fraction * (target - g));
        int nb = b + (int) (fraction * (target - b));
        return new Color(nr & 0xFF, ng & 0xFF, nb & 0xFF, c.getAlpha());
    }

    /**
     * Linear interpolation between two colors at position {@code t} in [0.0, 1.0].
     * Clamps each channel to [0, 255].
     *
     * @param a start color
     * @param b end color
     * @param t interpolation factor
     * @return interpolated color, or null if either color is null
     */
    public static Color interpolate(Color a, Color b, double t) {
        if (a == null || b == null) {
            return null;
        }
        int ar = a.getRed();
        int ag = a.getGreen();
        int ab = a.getBlue();
        // A value of t outside [0,1] extrapolates past the two colors. The clamps below keep every
        // channel within 0 to 255.
        int r = ar + (int) (t * (b.getRed() - ar));
        int g = ag + (int) (t * (b.getGreen() - ag));
        int bl = ab + (int) (t * (b.getBlue() - ab));
        if (r < 0) r = 0;   if (r > 255) r = 255;
        if (g < 0) g = 0;   if (g > 255) g = 255;
        if (bl < 0) bl = 0; if (bl > 255) bl = 255;
        return new Color(r, g, bl, a.getAlpha());
    }

    /**
     * Returns the midpoint color between two colors (each channel averaged).
     *
     * @param a first color
     * @param b second color
     * @return midpoint color, or null if either is null
     */
    public static Color average(Color a, Color b) {
        if (a == null || b == null) {
            return null;
        }
        int r = (a.getRed()   + b.getRed())   / 2;
        int g = (a.getGreen() + b.getGreen()) / 2;
        int bl = (a.getBlue() + b.getBlue())  / 2;
        // The alpha is taken only from a, and b's alpha is ignored. The integer division rounds
        // down, so 1 and 2 average to 1.
        return new Color(r, g, bl, a.getAlpha());
    }

    /**
     * Generic equality test.
     * Two {@link Font} instances are equal when bold, italic, size and the
     * case-insensitive name match; for other types, delegates to
     * {@link Object#equals(Object)}, with two nulls counting as equal.
     *
     * @param a object a
     * @param b object b
     * @return true if the objects are considered equal
     */
    public static boolean isEqual(Object a, Object b) {
        if (a instanceof Font && b instanceof Font) {
            // Fonts are compared on style bits, integer size and lowercased name only. Family,
            // fractional size and transform are not compared.
            return ((Font) a).isBold() == ((Font) b).isBold()
                    && ((Font) a).isItalic() == ((Font) b).isItalic()
                    && ((Font) a).getSize() == ((Font) b).getSize()
                    && ((Font) a).getName().toLowerCase()
                        .equals(((Font) b).getName().toLowerCase());
        }
        return (a == null) ? b == null : a.equals(b);
    }

    // -------------------------------------------------------------------------
    // Bit-manipulation helpers
    // -------------------------------------------------------------------------

    /**
     * Returns true if any of the specified bit positions in {@code value}
     * are set.
     *
     * @param value the integer to test
     * @param mask bit positions to check
     * @return true if any masked bit is set
     */
    public static boolean hasBits(int value, int mask) {
        return (value & mask) != 0;
    }

    /**
     * Extracts a sub-range of bits from {@code value} starting at bit position
     * {@code shift}, masked to {@code mask} width. When {@code mask} is below 7,
     * the lowest three bits are taken modulo {@code mask + 1}.
     *
     * @param value source integer
     * @param shift number of bits to right-shift before masking
     * @param mask maximum width of extracted field (exclusive upper bound when &lt; 7)
     * @return extracted bit field value
     */
    public static int extractBits(int value, int shift, int mask) {
        if (mask < 7) {
            // Below 7, only three bits are read and then reduced. With mask 4 and a field of 6,
            // the result is 6 % 5 = 1, so it is never a width mask.
            return ((value >> shift) & 7) % (mask + 1);
        }
        // At 7 and above, mask is applied as a plain AND mask, so it should be a value of the form
        // 2^n-1.
        return (value >> shift) & mask;
    }

    /**
     * Returns {@code bits} if {@code condition} is true, otherwise 0.
     *
     * @param condition guard
     * @param bits mask to return on true
     * @return {@code bits} or 0
     */
    public static int maskIfTrue(boolean condition, int bits) {
        return condition ? bits : 0;
    }

    /**
     * Returns true if any of the specified long bit positions in {@code value}
     * are set.
     *
     * @param value the long to test
     * @param mask bit positions to check
     * @return true if any masked bit is set
     */
    public static boolean hasLongBits(long value, long mask) {
        return (value & mask) != 0L;
    }

    /**
     * Long-version of {@link #extractBits(int, int, int)}.
     *
     * @param value source long
     * @param shift number of bits to right-shift before masking
     * @param mask maximum width of extracted field
     * @return extracted bit field as int
     */
    public static int extractLongBits(long value, int shift, int mask) {
        long result;
        if (mask < 7) {
            // The mask is widened to long before the AND. The final cast keeps only the low 32
            // bits.
            result = ((value >> shift) & 7L) % (mask + 1);
        } else {
            result = (value >> shift) & mask;
        }
        return (int) result;
    }
}
