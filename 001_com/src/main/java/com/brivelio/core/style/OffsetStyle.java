package com.brivelio.core.style;

import com.brivelio.UltraChart;
import com.brivelio.core.ChartDefaults;

/**
 * Defines the various offset properties of an axis.
 */
public final class OffsetStyle
        extends BaseStyle {
    /**
     * the offset distance between each item.
     */
    private int stepOffset = ChartDefaults.minusOne;

    /**
     * the starting point offset distance.
     */
    private int startOffset = 0;

    /**
     * the ending point offset distance.
     */
    private int endOffset = ChartDefaults.oneIndexB;

    /**
     * the left offset distance.
     */
    private int leftOffset = ChartDefaults.twoIndex;

    /**
     * the right offset distance.
     */
    private int rightOffset = ChartDefaults.oneIndexC;

    /**
     * The defaults come from shared statics: a step offset of -1, start 0, end 1, left 2 and right
     * 1, unless those statics have been changed.
     */
    public OffsetStyle() {
    }


    /**
     * Constructs an instance of OffsetStyle.
     *
     * @param owner the chart that owns this offset style.
     */

    public OffsetStyle(UltraChart owner) {
        super(owner);
    }


    /**
     * Returns the offset distance between each item on the axis.
     *
     * @return the offset distance between each item on the axis.
     */

    public final int getStepOffset() {
        // The default of -1 comes from ChartDefaults.minusOne.
        return stepOffset;
    }


    /**
     * Returns the offset distance before the first item on the axis.
     *
     * @return the offset distance before the first item on the axis.
     */

    public final int getStartOffset() {
        return startOffset;
    }


    /**
     * Returns the offset distance after the last item on the axis.
     *
     * @return the offset distance after the last item on the axis.
     */

    public final int getEndOffset() {
        return endOffset;
    }


    /**
     * Returns the offset distance for the left side of the axis.
     *
     * @return the offset distance for the left side of the axis.
     */

    public final int getLeftOffset() {
        return leftOffset;
    }


    /**
     * Returns the offset distance for the right side of the axis.
     *
     * @return the offset distance for the right side of the axis.
     */

    public final int getRightOffset() {
        return rightOffset;
    }
}
