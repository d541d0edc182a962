package com.brivelio.core.style;

import java.awt.Insets;

/**
 * Defines the padding settings for a chart or chart item.
 */
public final class PaddingStyle
        extends NestedStyle {
    /**
     * the padding dimensions, using java.awt.Insets.
     */
    Insets insets;

    /**
     * Starts with all-zero insets and no parent.
     */
    public PaddingStyle() {
        insets = new Insets(0, 0, 0, 0);
    }


    /**
     * Constructs a PaddingStyle with the given ChartElement and desired padding dimensions.
     *
     * @param parent specifies parent of this style.
     * @param ins    the padding dimensions requested for this PaddingStyle.
     */

    PaddingStyle(ChartElement parent, Insets ins) {
        super(parent);
        // Cloning keeps later edits to the caller's Insets, such as the shared ChartDefaults
        // instance, from reaching this padding. A null ins throws here.
        this.insets = (Insets) ins.clone();
    }


    /**
     * Returns the top value of the padding.
     *
     * @return the top value of the padding.
     */

    public final int getTop() {
        return insets.top;
    }


    /**
     * Returns the left value of the padding.
     *
     * @return the left value of the padding.
     */

    public final int getLeft() {
        return insets.left;
    }


    /**
     * Returns the right value of the padding.
     *
     * @return the right value of the padding.
     */

    public final int getRight() {
        return insets.right;
    }


    /**
     * Returns the bottom value of the padding.
     *
     * @return the bottom value of the padding.
     */

    public final int getBottom() {
        return insets.bottom;
    }
}
