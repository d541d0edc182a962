package com.brivelio.core.style;

import com.brivelio.UltraChart;

import java.io.Serializable;

/**
 * An abstract class representing an element or part of a chart; changes are reported to the owner chart through notifyChange.
 */
public abstract class ChartElement implements Serializable {
    /**
     * this variable holds the owner of this ChartElement.
     */
    transient UltraChart owner;

    /**
     * this variable is true if the value of this ChartElement has changed.
     */
    transient boolean changed;

    /**
     * while this variable is true, change notifications to the owner are suppressed.
     */
    private transient boolean suspended;

    /**
     * Only the no-owner constructor resets the flags explicitly. The owner constructor relies on
     * the boolean fields defaulting to false.
     */
    public ChartElement() {
        changed = false;
        suspended = false;
    }


    /**
     * Constructs an instance of ChartElement with the given chart as its owner.
     *
     * @param owner specifies owner chart object.
     */

    public ChartElement(UltraChart owner) {
        // The owner is transient, so a deserialized element has none until setOwner is called, and
        // until then it notifies nothing.
        this.owner = owner;
    }


    /**
     * Sets the owner of this ChartElement to the given chart.
     *
     * @param owner the given chart to set as the owner.
     */

    public final void setOwner(UltraChart owner) {
        this.owner = owner;
    }


    /**
     * Returns true if the value of this ChartElement has changed.
     *
     * @return true if the value of this ChartElement has changed.
     */

    public final boolean isChanged() {
        return (changed);
    }


    /**
     * If changed is true, the value of this ChartElement was changed.
     *
     * @param changed the new changed value of this ChartElement.
     */

    public final void setChanged(boolean changed) {
        this.changed = changed;
    }


    /**
     * While state is true, change notifications to the owner are suppressed.
     *
     * @param state the new suspended state of this ChartElement.
     */

    public final void setSuspended(boolean state) {
        suspended = state;
    }


    /**
     * Tells the owner chart to refresh, unless notifications are suspended or there is no owner.
     *
     * @param resetFlag  whether the owner's state is reset before the refresh.
     * @param updateFlag not used.
     */

    protected final void notifyChange(boolean resetFlag, boolean updateFlag) {
        // A suspended element or one without an owner drops the change; nothing is queued for
        // later.
        if (!suspended && (owner != null)) {
            if (resetFlag) {
                // The reset runs before the refresh so the refresh works from the reset state.
                owner.resetState();
            }

            owner.refresh(1);
        }
    }
}
