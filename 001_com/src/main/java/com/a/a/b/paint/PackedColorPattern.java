/*
 * Works like the palette pattern but reads colors as packed ints, taking the low three bytes as
 * red, green and blue; 0x102030 gives 16, 32 and 48.
 */
package com.a.a.b.paint;

import com.brivelio.core.style.GradientStyle;

import java.awt.Color;

/** Pattern backed by a packed int[] color array. */
public final class PackedColorPattern extends BasePattern {
    private transient int[] packedColors;

    public PackedColorPattern(GradientStyle style) {
        super(style);
        this.packedColors = style.getColors();
    }

    public final Color colorAt(int col, int row) {
        if (col < 0) col = 0;
        if (row < 0) row = 0;
        // Negative indices clamp to 0 before the swap, and the cache is keyed by the swapped
        // indices.
        if (this.transposed) { int tmp = col; col = row; row = tmp; }
        Color cached;
        if ((cached = this.getCachedColor(col, row)) != null) return cached;
        int dataIdx = col, sIdx = row;
        int gLen = this.gridHeight;
        if (!this.flipAxes) { dataIdx = row; gLen = this.gridWidth; sIdx = col; }
        int packed = this.packedColors[dataIdx % this.packedColors.length];
        int r = packed >> 16 & 0xFF, g = packed >> 8 & 0xFF, b = packed & 0xFF;
        int maxSIdx = gLen > 1 ? gLen - 1 : 1;
        return this.cacheColor(this.computeColor(r, g, b, sIdx, maxSIdx), col, row);
    }
}
