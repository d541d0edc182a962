package com.brivelio.core.style;

/**
 * An abstract class representing a nested style or child property of an element or part of a chart.
 */
public abstract class NestedStyle extends ChartElement {
    /**
     * this variable holds the parent of this NestedStyle.
     */
    ChartElement parent;

    /**
     * Constructs an empty NestedStyle.
     */

    public NestedStyle() {
    }


    /**
     * Constructs a NestedStyle with the given parent.
     *
     * @param parent hold the ChartElement of the NestedStyle.
     */

    NestedStyle(ChartElement parent) {
        this.parent = parent;
    }


    /**
     * This method lets the parent ChartElement know that this nested style has changed.
     */
    final void fireChanged() {
        // A style with no parent changes silently.
        if (parent != null) {
            // Passes true for both flags, so the owner is reset as well as refreshed.
            parent.notifyChange(true, true);
        }
    }
}
