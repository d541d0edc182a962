package com.a.a.b.text;

import com.brivelio.core.ChartDefaults;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

/**
 * Utility class for measuring rendered text dimensions using Java2D APIs.
 */
public final class TextMeasure {

    /**
     * Measures the bounding box of the given text string rendered at {@code font}.
     *
     * @param text the text to measure
     * @param font the font to measure at
     * @return the string bounds as a Rectangle2D
     */
    public static Rectangle2D getTextBounds(String text, Font font) {
        // The render context uses the font's own transform, with anti-aliasing and fractional
        // metrics both off, so the bounds match plain integer rendering.
        FontRenderContext frc = new FontRenderContext(font.getTransform(), false, false);
        return font.getStringBounds(text, frc);
    }

    /**
     * Measures the bounding dimensions of a possibly multi-line text string.
     * A character with a value &lt; 32 ends a line; a CR LF pair counts as a single
     * break. The range measured for the last line includes the final character unless
     * it is a control character. The width returned is the maximum line width; height is the sum
     * of all line heights.
     *
     * @param text the text to measure
     * @param font the font to measure at (nullable — falls back to a default label font)
     * @return a Dimension with width = max line width, height = total height of all lines
     */
    public static Dimension getTextDimension(String text, Font font) {
        if (font == null) {
            font = ChartDefaults.labelFont;
        }
        FontRenderContext frc = new FontRenderContext(font.getTransform(), false, false);
        Dimension result = new Dimension();
        int len = text.length();
        int lineStart = 0;
        for (int i = 0; i < len; i++) {
            char ch = text.charAt(i);
            // A control character or the last index closes a line. For "ab" the last line measures
            // "ab", because the range includes a final non-control character.
            if (ch < 32 || i == len - 1) {
                Rectangle2D lineBounds = font.getStringBounds(text, lineStart, ch < 32 ? i : i + 1, frc);
                // Each line height is truncated to int before it is added, so the fractional parts
                // are lost across many lines.
                result.height += (int) lineBounds.getHeight();
                int lineWidth = (int) lineBounds.getWidth();
                if (result.width < lineWidth) {
                    result.width = lineWidth;
                }
                // Skipping one extra character treats control pairs such as CR LF as a single
                // break. The character right after a lone control character is kept.
                if (ch == '\r' && i + 1 < len && text.charAt(i + 1) == '\n') {
                    i++;
                }
                lineStart = i + 1;
            }
        }
        return result;
    }
}
