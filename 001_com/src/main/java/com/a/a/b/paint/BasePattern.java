/*
 * Turns a GradientStyle into colors, alpha and shading settings for the palette, gradient and
 * packed-int patterns, and gives them a per-cell color cache. setGridSize should run first, since
 * it sets the grid sizes that subclasses use and empties the cache. Each subclass colorAt swaps
 * indices when transposed and returns any cached color. Otherwise it derives a base RGB, shades it
 * through computeColor and stores it with cacheColor.
 */
package com.a.a.b.paint;

import com.brivelio.core.ChartDefaults;
import com.brivelio.core.style.GradientStyle;
import com.a.a.d.SortableTableModel;
import com.a.a.d.TableDataSource;

import java.awt.Color;

/** Base pattern with common 2D color-grid logic. */
public class BasePattern implements Pattern {
    transient Color startColor;
    transient Color endColor;
    /**
     * Shading mode read by computeColor: 0 leaves colors unshaded, 2 darkens, 3 darkens only odd
     * positions, and 4 takes positions from offsets; other values lighten.
     */
    private transient int mode;
    private transient boolean grayscale;
    private transient int alpha;
    /**
     * When true, subclasses pick the base color by column and shade by row; when false the two
     * roles swap.
     */
    public transient boolean flipAxes;
    transient boolean transposed;
    private transient Color outlineColor;
    transient int gridWidth;
    transient int gridHeight;
    transient int[] offsets;
    /**
     * Scales the shading strength; a style sets it to its count plus one.
     */
    private transient int scaleFactor;
    private transient Color[][] colorCache;

    public BasePattern(GradientStyle style) {
        this.startColor = ChartDefaults.goldColor;
        this.endColor = ChartDefaults.blueAlt;
        this.mode = ChartDefaults.oneCount;
        this.grayscale = false;
        this.alpha = ChartDefaults.maxAlpha;
        this.flipAxes = true;
        this.transposed = false;
        this.outlineColor = Color.black;
        this.gridWidth = 0;
        this.gridHeight = 0;
        this.scaleFactor = 2;
        if (style == null) return;
        this.startColor = style.getStartColor();
        this.endColor = style.getEndColor();
        if (this.endColor == null) {
            this.endColor = this.startColor;
        }
        this.alpha = style.getDensity();
        if (!style.isSmooth()) {
            this.outlineColor = null;
        } else {
            Color sc;
            // The stop color is rebuilt with the style's density as its alpha; a smooth style
            // without one leaves the outline null.
            if ((sc = style.getStopColor()) != null) {
                int sr = sc.getRed(), sg = sc.getGreen(), sb = sc.getBlue();
                sc = new Color(sr, sg, sb, this.alpha);
            }
            this.outlineColor = sc;
        }
        this.mode = style.getSpread();
        this.grayscale = style.isFlipped();
        // Offsets are read only for spread 4 or style mode 5, the two cases that later use them.
        if (this.mode == 4 || style.getMode() == 5) {
            this.offsets = style.getAngles();
        }
        this.flipAxes = style.isReversed();
        this.scaleFactor = 1 + style.getCount();
    }

    public final Color getOutlineColor() {
        return this.outlineColor;
    }

    public Color colorAt(int col, int row) {
        return null;
    }

    public final void setGridSize(TableDataSource dataSource) {
        this.gridWidth = dataSource == null ? 0 : dataSource.getRowCount2();
        this.gridHeight = dataSource == null ? 0 : dataSource.getColumnCount2();
        this.transposed = false;
        // The assignment records the inversion; only an inverted SortableTableModel swaps width
        // and height, and subclasses then swap col and row to match.
        if (dataSource instanceof SortableTableModel && (this.transposed = ((SortableTableModel) dataSource).isInverted())) {
            int tmp = this.gridWidth;
            this.gridWidth = this.gridHeight;
            this.gridHeight = tmp;
        }
        this.colorCache = null;
        this.colorCache = null;
    }

    public final int getAlpha() {
        return this.alpha;
    }

    /**
     * Returns the (possibly null) cached color at [col][row], replacing the cache
     * with a larger empty one when it is too small.
     */
    final Color getCachedColor(int col, int row) {
        // A request outside the cache replaces it with an empty array at least as large as the
        // grid, so earlier entries are lost; col 5 on a width-4 grid gives 6 columns.
        if (this.colorCache == null
                || this.colorCache.length <= col
                || this.colorCache[0].length <= row) {
            this.colorCache = new Color[this.gridWidth > col ? this.gridWidth : col + 1]
                                        [this.gridHeight > row ? this.gridHeight : row + 1];
        }
        return this.colorCache[col][row];
    }

    /** Stores color into cache at [col][row] and returns it. */
    final Color cacheColor(Color color, int col, int row) {
        // Depends on getCachedColor having been called with the same indices, which sizes the
        // array.
        this.colorCache[col][row] = color;
        return color;
    }

    /**
     * Applies the shading mode and grayscale option to produce the final display color.
     */
    final Color computeColor(int r, int g, int b, int pos, int total) {
        int m = this.mode;
        if (m != 0) {
            // Offsets supply the position cyclically, and their count becomes the total; a
            // negative offset darkens by its absolute value.
            if (m == 4 && this.offsets != null) {
                total = this.offsets.length;
                pos = this.offsets[pos % total];
                m = 1;
                if (pos < 0) {
                    m++;
                    pos = -pos;
                }
            }
            if (m == 2 || (m == 3 && pos % 2 == 1)) {
                // Darkens by a fraction capped at 1: scaleFactor 2, pos 2 and total 4 give 0.12,
                // so red 100 becomes 88.
                double frac = Math.min(1.0, 0.12 * this.scaleFactor * pos / total);
                int fracI = (int)(r * frac);
                r -= fracI;
                g -= (int)(g * frac);
                b -= (int)(b * frac);
            } else {
                // Lightens toward white: scaleFactor 2, pos 2 and total 4 give 0.14 * 2.0 = 0.28,
                // so red 100 becomes 143.
                double frac = Math.min(1.0, 0.14 * this.scaleFactor * pos / total * (2.5 - (double) pos / total));
                r += (int)((255 - r) * frac);
                g += (int)((255 - g) * frac);
                b += (int)((255 - b) * frac);
            }
        }
        if (this.grayscale) {
            // Green counts twice, so (200, 100, 0) becomes gray 100.
            r = g = b = (r + g + g + b) / 4;
        }
        return new Color(r, g, b, this.alpha);
    }
}
