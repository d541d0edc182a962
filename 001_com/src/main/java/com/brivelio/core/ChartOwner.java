package com.brivelio.core;

/**
 * Supplies the title of a chart.
 */
public interface ChartOwner {
    /**
     * Returns the chart's title.
     *
     * @return a string containing the chart's title.
     */

    String getTitle();
}
