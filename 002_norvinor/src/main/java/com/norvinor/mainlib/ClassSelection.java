/*
 * Serializable holder of a mutable list of image entries and an active flag. getItems returns the
 * live list, so callers change it in place.
 */
package com.norvinor.mainlib;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassSelection implements Serializable {

    private static final long serialVersionUID = 6977707397249748492L;

    private ArrayList<ImageEntry> items;
    private boolean active;

    public ClassSelection() {
        items = new ArrayList<>();
        active = false;
    }

    public final ArrayList<ImageEntry> getItems() {
        return items;
    }

    public final boolean isActive() {
        return active;
    }

    public final void setActive(boolean flag) {
        active = flag;
    }

    /**
     * Keeps only the entries that the given list contains, compared by equals. It walks backward
     * so a removal never shifts an index still to be visited.
     */
    public final void retainItems(ArrayList<ImageEntry> arraylist) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (!arraylist.contains(items.get(i))) {
                items.remove(i);
            }
        }

    }
}
