package com.brivelio.core.style;

import com.brivelio.UltraChart;
import com.brivelio.core.ChartDefaults;

/**
 * Defines the tick mark properties of an axis.
 */
public final class TickStyle
        extends BaseStyle {
    /**
     * the size in pixels of a major tick mark.
     */
    private int majorSize = ChartDefaults.tickCount;

    /**
     * the size in pixels of a minor tick mark.
     */
    private int minorSize = ChartDefaults.maxTicks;

    /**
     * the visibility of the axis's tick marks.
     */
    private boolean visible = false;

    /**
     * the offset of the tick marks.
     */
    private int offset = 0;

    /**
     * majorSize and minorSize start from tickCount and maxTicks, 3 and 10, so by default the major
     * mark is smaller than the minor one.
     */
    public TickStyle() {
    }


    /**
     * Constructs an instance of TickStyle.
     *
     * @param owner the chart that owns this tick style.
     */

    public TickStyle(UltraChart owner) {
        super(owner);
    }


    /**
     * Returns the size of a major tick mark in pixels.
     *
     * @return the size of a major tick mark in pixels.
     */

    public final int getMajorSize() {
        return majorSize;
    }


    /**
     * Returns the size of a minor tick mark in pixels.
     *
     * @return the size of a minor tick mark in pixels.
     */

    public final int getMinorSize() {
        return minorSize;
    }


    /**
     * Returns the visibility of the tick marks.
     *
     * @return the visibility of the tick marks.
     */

    public final boolean isVisible() {
        return this.visible;
    }


    /**
     * Sets the visibility of the tick marks.
     *
     * @param visible the new visibility of the tick marks.
     */

    public final void setVisible(boolean visible) {
        // This setter does not notify the owner, so no refresh follows.
        this.visible = visible;
    }


    /**
     * Returns the offset of this set of ticks.
     *
     * @return the offset of this set of ticks.
     */

    public final int getOffset() {
        return offset;
    }
}
