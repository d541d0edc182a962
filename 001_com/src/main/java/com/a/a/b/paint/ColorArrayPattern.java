/*
 * Colors cells from the style's palette: one index picks a palette entry, cycling modulo its
 * length, and the other sets the shading position. A null or empty palette makes every cell white.
 */
package com.a.a.b.paint;

import com.brivelio.core.style.GradientStyle;

import java.awt.Color;

/** Pattern backed by an explicit palette array with optional offsets. */
public final class ColorArrayPattern extends BasePattern {
    private transient Color[] colors;
    private transient boolean wrapOffsets;

    public ColorArrayPattern(GradientStyle style) {
        super(style);
        this.wrapOffsets = false;
        this.colors = style.getPalette();
        if (this.colors != null && this.colors.length == 0) {
            this.colors = null;
        }
        this.wrapOffsets = style.getMode() == 5;
    }

    public final Color colorAt(int col, int row) {
        if (this.colors == null) return Color.white;
        if (col < 0) col = 0;
        if (row < 0) row = 0;
        if (this.transposed) { int tmp = col; col = row; row = tmp; }
        Color cached;
        if ((cached = this.getCachedColor(col, row)) != null) return cached;
        int dataIdx = col;
        int gLen = this.gridHeight;
        int sIdx = row;
        if (!this.flipAxes) {
            dataIdx = row;
            gLen = this.gridWidth;
            sIdx = col;
        }
        if (this.wrapOffsets && this.offsets != null) {
            // Adding the offset count keeps indices non-negative for offsets down to minus that
            // count; offsets {0, -1} map index 1 to 2 - 1 = 1.
            dataIdx = this.offsets.length + this.offsets[dataIdx % this.offsets.length];
        }
        Color c = this.colors[dataIdx % this.colors.length];
        // A grid of one or zero cells along the shading axis still divides by 1.
        int maxIdx = gLen > 1 ? gLen - 1 : 1;
        return this.cacheColor(this.computeColor(c.getRed(), c.getGreen(), c.getBlue(), sIdx, maxIdx), col, row);
    }
}
