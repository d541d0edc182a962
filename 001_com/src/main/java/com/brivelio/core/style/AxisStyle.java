package com.brivelio.core.style;

import com.brivelio.UltraChart;
import com.brivelio.core.ChartDefaults;

import java.awt.Color;

/**
 * Defines the general properties of an axis.
 */
public final class AxisStyle extends ChartElement {
    /**
     * the index of the axis.
     */
    public int index = 0;

    /**
     * the visibility of the axis.
     */
    private boolean visible = true;

    /**
     * the number of decimals to show for labels on the axis.
     */
    private int decimals = ChartDefaults.decimalPlaces;

    /**
     * the maximum number of ticks along the axis.
     */
    private int tickCount = ChartDefaults.marginSize;

    /**
     * the FontDecoration of the start of the axis.
     */
    private FontDecoration startLine;

    /**
     * the FontDecoration of the end of the axis.
     */
    private FontDecoration endLine;

    /**
     * the angle of the label text.
     */
    private int labelAngle = 0;

    /**
     * the step offset of the axis.
     */
    private double scaleStep = ChartDefaults.tickInterval;

    /**
     * the offset distance of the axis.
     */
    private double scaleOffset = 0;

    /**
     * the value of an "unset" index.
     */
    private int unsetIndex = ChartDefaults.noIndex;

    /**
     * the color of the axis.
     */
    private Color color = ChartDefaults.baseColor;

    /**
     * the LabelStyle of this axis.
     */
    private LabelStyle labelStyle;

    /**
     * The axis built here keeps index 0 and no owner, so any label style it creates uses kind 0.
     */
    public AxisStyle() {
    }


    /**
     * Constructs an AxisStyle for the specified plot and index.
     *
     * @param owner specifies owner of axis.
     * @param index specifies axis index.
     */

    public AxisStyle(UltraChart owner, int index) {
        super(owner);
        this.index = index;
    }


    /**
     * Returns whether the axis should be visible in the chart.
     *
     * @return true if the axis should be visible in the chart.
     */

    public final boolean isVisible() {
        return (this.visible);
    }


    /**
     * Returns the amount of decimals to show on axis labels.
     *
     * @return the amount of decimals to show on axis labels.
     */

    public final int getDecimals() {
        return (this.decimals);
    }


    /**
     * Returns the maximum number of ticks to show along the axis.
     *
     * @return the maximum number of ticks to show along the axis.
     */

    public final int getTickCount() {
        return (this.tickCount);
    }


    /**
     * Returns the StartLine (start labels) of the axis.
     *
     * @return the StartLine (start labels) of the axis.
     */

    public final FontDecoration getStartLine() {
        if (startLine == null) {
            // Created on first use and then reused. Kind 0 marks the start line and kind 1 the end
            // line.
            startLine = new FontDecoration(this, 0);
        }
        // The owner is copied on every call, so the returned decoration follows this axis even
        // after setOwner or deserialization.
        startLine.owner = this.owner;

        return (startLine);
    }


    /**
     * Returns the EndLine (end labels) of the axis.
     *
     * @return the EndLine (end labels) of the axis.
     */

    public final FontDecoration getEndLine() {
        if (endLine == null) {
            endLine = new FontDecoration(this, 1);
        }
        endLine.owner = this.owner;

        return (endLine);
    }


    /**
     * Returns the label angle of axis.
     *
     * @return the label angle of axis.
     */

    public final int getAngle() {
        return (this.labelAngle);
    }


    /**
     * Returns the scale step distance of axis.
     *
     * @return the scale step distance of axis.
     */

    public final double getScaleStep() {
        return (this.scaleStep);
    }


    /**
     * Returns the scale offset distance of axis.
     *
     * @return the scale offset distance of axis.
     */

    public final double getScaleOffset() {
        return (this.scaleOffset);
    }


    /**
     * Returns the unset index of axis.
     *
     * @return the unset index of axis.
     */

    public final int getUnsetIndex() {
        return (this.unsetIndex);
    }


    /**
     * Returns the color of the axis.
     *
     * @return the color of the axis.
     */

    public final Color getColor() {
        return (this.color);
    }


    /**
     * Returns the LabelStyle associated with this axis.
     *
     * @return the LabelStyle associated with this axis.
     */

    public final LabelStyle getLabelStyle() {
        if (labelStyle == null) {
            // The axis index is passed as the label kind, so only the axis with index 1 gets
            // alignment 0 and mode 1.
            labelStyle = new LabelStyle(this, index);
        }
        // The owner is refreshed on every call, for the same reason as the decorations.
        labelStyle.owner = this.owner;

        return (labelStyle);
    }
}
