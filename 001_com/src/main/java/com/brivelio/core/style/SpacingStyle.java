package com.brivelio.core.style;

import com.brivelio.UltraChart;
import com.brivelio.core.ChartDefaults;

/**
 * Defines the spacing properties of an axis.
 */
public final class SpacingStyle
        extends BaseStyle {
    /**
     * the minimum pixel spacing between each data pointer.
     */
    private int minSpacing = ChartDefaults.threeCountB;

    /**
     * the maximum pixel spacing between each data pointer.
     */
    private int maxSpacing = ChartDefaults.oneCountD;

    /**
     * With the default statics, minSpacing (3) starts above maxSpacing (1); nothing here orders
     * the pair.
     */
    public SpacingStyle() {
    }


    /**
     * Constructs an instance of SpacingStyle.
     *
     * @param owner the chart that owns this spacing style.
     */

    public SpacingStyle(UltraChart owner) {
        super(owner);
    }


    /**
     * Returns the maximum pixel spacing between each value on the axis.
     *
     * @return the maximum pixel spacing between each value on the axis.
     */

    public final int getMaxSpacing() {
        return maxSpacing;
    }


    /**
     * Returns the minimum pixel spacing between each value on the axis.
     *
     * @return the minimum pixel spacing between each value on the axis.
     */

    public final int getMinSpacing() {
        return minSpacing;
    }
}
