package com.brivelio.core.style;

import com.brivelio.UltraChart;
import com.brivelio.core.ChartDefaults;

/**
 * Defines the range and step properties of an axis.
 */
public final class RangeStyle
        extends BaseStyle {
    /**
     * the minimum (lowest) value of the range.
     */
    private int minValue = ChartDefaults.tickCount;

    /**
     * the maximum (highest) value of the range.
     */
    private int maxValue = ChartDefaults.maxTicks;

    /**
     * the flag indicating whether the axis's direction is inverted.
     */
    private boolean inverted = false;

    /**
     * the stepping value.
     */
    private int step = 0;

    /**
     * minValue and maxValue start from the shared tickCount and maxTicks statics, 3 and 10 unless
     * those have been changed.
     */
    public RangeStyle() {
    }


    /**
     * Constructs an instance of RangeStyle.
     *
     * @param owner the chart that owns this range.
     */

    public RangeStyle(UltraChart owner) {
        super(owner);
    }


    /**
     * Constructs an instance of RangeStyle with a minimum of 0, the given maximum and a step of -1.
     *
     * @param minimumValue not used.
     * @param maximumValue specifies max value.
     * @param step         not used.
     */

    public RangeStyle(int minimumValue, int maximumValue, int step) {
        // The minimumValue and step arguments are ignored; this constructor always stores a
        // minimum of 0 and a step of -1, and only the maximum comes from the caller.
        minValue = 0;
        maxValue = maximumValue;
        this.step = -1;
    }


    /**
     * Returns the minimum value of the range.
     *
     * @return the minimum value of the range.
     */

    public final int getMinValue() {
        return minValue;
    }


    /**
     * Returns the maximum value of the range.
     *
     * @return the maximum value of the range.
     */

    public final int getMaxValue() {
        return maxValue;
    }


    /**
     * Returns true if the range's axis is inverted.
     *
     * @return true if the range's axis is inverted.
     */

    public final boolean isInverted() {
        return inverted;
    }


    /**
     * Sets the inverted value; if true, the range's axis is inverted.
     *
     * @param value the new inverted value for the range.
     */

    public final void setInverted(boolean value) {
        // Unlike the style setters, this one does not notify the owner, so no refresh follows.
        inverted = value;
    }


    /**
     * Returns the step value of the range.
     *
     * @return the step value of the range.
     */

    public final int getStep() {
        return step;
    }
}
