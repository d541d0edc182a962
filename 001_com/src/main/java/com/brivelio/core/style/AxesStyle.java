package com.brivelio.core.style;

import com.brivelio.UltraChart;
import com.brivelio.core.ChartDefaults;

import java.awt.Color;

/**
 * defines the style properties of the axes of a chart.
 */
public final class AxesStyle extends BaseStyle {
    /**
     * the style of the x axis.
     */
    private AxisStyle xAxis;

    /**
     * the style of the y axis.
     */
    private AxisStyle yAxis;

    /**
     * the style of the z axis.
     */
    private AxisStyle zAxis;

    /**
     * the background color of the axes.
     */
    private Color backgroundColor;

    /**
     * the formatting string for the value of the axes.
     */
    private String valueFormat;

    public AxesStyle() {
        // Owner-less axes built here keep index 0 until the getters below restore the index.
        xAxis = new AxisStyle();
        yAxis = new AxisStyle();
        zAxis = new AxisStyle();

        this.backgroundColor = ChartDefaults.creamColor;
        this.valueFormat     = ChartDefaults.dataValueTemplate;
    }


    /**
     * Constructs an AxesStyle for the specified chart.
     *
     * @param owner specifies owner of axes.
     */

    public AxesStyle(UltraChart owner) {
        super(owner);
        xAxis                = new AxisStyle(owner, 0);
        yAxis                = new AxisStyle(owner, 1);
        zAxis                = new AxisStyle(owner, 2);
        this.backgroundColor = ChartDefaults.creamColor;
        this.valueFormat     = ChartDefaults.dataValueTemplate;
    }


    /**
     * Returns the x axis properties.
     *
     * @return the x axis properties.
     */

    public final AxisStyle getXAxis() {
        if (xAxis == null) {
            xAxis = new AxisStyle(owner, 0);
        }
        // The owner and index are reapplied on every access, so each axis reports 0, 1 or 2
        // whatever it was built with.
        xAxis.owner = this.owner;
        xAxis.index = 0;

        return (xAxis);
    }


    /**
     * Returns the y axis properties.
     *
     * @return the y axis properties.
     */

    public final AxisStyle getYAxis() {
        if (yAxis == null) {
            yAxis = new AxisStyle(owner, 1);
        }
        yAxis.owner = this.owner;
        yAxis.index = 1;

        return (yAxis);
    }


    /**
     * Returns the z axis properties.
     *
     * @return the z axis properties.
     */

    public final AxisStyle getZAxis() {
        if (zAxis == null) {
            zAxis = new AxisStyle(owner, 2);
        }
        zAxis.owner = this.owner;
        zAxis.index = 2;

        return (zAxis);
    }


    /**
     * Returns the background color of the axes.
     *
     * @return the background color of the axes.
     */

    public final Color getBackgroundColor() {
        return (this.backgroundColor);
    }


    /**
     * Returns the value axis labels template string.
     *
     * @return the value axis labels template string.
     */

    public final String getValueFormat() {
        return (this.valueFormat);
    }
}
