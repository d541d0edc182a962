package com.brivelio.core.style;

import com.brivelio.UltraChart;
import com.brivelio.core.ChartDefaults;

import java.awt.Color;

/**
 * Defines the properties of the grid lines of a chart.
 */
public final class GridStyle extends ChartElement {
    /**
     * the color of the chart's grid lines.
     */
    private Color color = ChartDefaults.titleColor;

    /**
     * the width of the chart's grid lines.
     */
    private int lineWidth = ChartDefaults.titleRows;

    /**
     * the dash mode style of the grid lines.
     */
    private int dashMode = 0;

    /**
     * With no owner, changes to this grid style notify no one.
     */
    public GridStyle() {
    }


    /**
     * Constructs a GridStyle for the given chart.
     *
     * @param owner the chart that owns this grid style.
     */

    public GridStyle(UltraChart owner) {
        super(owner);
    }


    /**
     * Returns the color of the grid lines.
     *
     * @return the color of the grid lines.
     */

    public final Color getColor() {
        return (this.color);
    }


    /**
     * Returns the width of the grid lines.
     *
     * @return the width of the grid lines.
     */

    public final int getLineWidth() {
        return (this.lineWidth);
    }
}
