/*
 * Blends linearly from the start color to the end color along one grid axis and shades the result
 * along the other.
 */
package com.a.a.b.paint;

import com.brivelio.core.style.GradientStyle;

import java.awt.Color;

/** Pattern that blends between start and end colors linearly. */
public final class GradientPattern extends BasePattern {

    public GradientPattern(GradientStyle style) {
        super(style);
    }

    public final Color colorAt(int col, int row) {
        if (col < 0) col = 0;
        if (row < 0) row = 0;
        if (this.transposed) { int tmp = col; col = row; row = tmp; }
        Color cached;
        if ((cached = this.getCachedColor(col, row)) != null) {
            return cached;
        }
        int r = this.startColor.getRed(), g = this.startColor.getGreen(), b = this.startColor.getBlue();
        int dataIdx = col, sIdx = row;
        int dataRange = this.gridWidth, sRange = this.gridHeight;
        if (!this.flipAxes) {
            dataIdx = row;
            dataRange = this.gridHeight;
            sIdx = col;
            sRange = this.gridWidth;
        }
        // With a range of one or less every cell keeps the start color. Otherwise the blend uses
        // integer math: red from 0 to 255 over 5 cells gives 2 * 255 / 4 = 127 at index 2.
        if (--dataRange > 0) {
            r += dataIdx * (this.endColor.getRed() - r) / dataRange;
            g += dataIdx * (this.endColor.getGreen() - g) / dataRange;
            b += dataIdx * (this.endColor.getBlue() - b) / dataRange;
            // Clamping keeps channels in range when an index lies past the grid and the blend
            // overshoots.
            if (r < 0) r = 0;
            if (r > 255) r = 255;
            if (g < 0) g = 0;
            if (g > 255) g = 255;
            if (b < 0) b = 0;
            if (b > 255) b = 255;
        }
        int maxSIdx = sRange > 1 ? sRange - 1 : 1;
        return this.cacheColor(this.computeColor(r, g, b, sIdx, maxSIdx), col, row);
    }
}
