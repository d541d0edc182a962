package com.norvinor.mainlib;

import java.io.Serializable;

/**
 * Serialized state of all the instances of ViewPort.
 */
public class SavedState
        implements Serializable
{
    private static final long serialVersionUID = 4685838031613785765L;
    private int index;
    private boolean enabled;
    /**
     * Holds whatever array getViewStates returned. ViewState must be serializable for this object
     * to be saved.
     */
    private ViewState[] items;

    /**
     * Capture the state of all the instances of ViewPort along with the state of MultiViewPanel.
     * 
     * @param panel
     */
    public SavedState(final MultiViewPanel panel) {
        // The field named index holds the view size, and the field named enabled holds the
        // vertical flag.
        this.index = panel.getViewSize();
        this.enabled = panel.isVertical();
        this.items = panel.getViewStates();
    }

    /**
     * @return Returns the index.
     */
    public final int getIndex() {
        return index;
    }

    /**
     * @return Returns the enabled.
     */
    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * @return Returns the items.
     */
    public final ViewState[] getItems() {
        // Returns the stored array itself, so changes made through it affect this state.
        return items;
    }
}
