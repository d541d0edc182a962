package com.norvinor.operator.background;

/**
 * An entry referring to a node of a list by index, ordered by its cost.
 *
 */
public final class QueueEntry implements Comparable {

    final Contour list;
    final int index;
    final float cost;
	
    public QueueEntry(Contour list, int index, float cost) {
        this.list = list;
        this.index = index;
        this.cost = cost;
    }

    public final GridNode getNode() {
        return list.get(index);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof QueueEntry) {
            QueueEntry n = (QueueEntry) obj;
            return (index == n.index && list == n.list);
        } else {
            return super.equals(obj);
        }
    }

    /**
     * Throws ClassCastException for anything that is not a QueueEntry. A NaN cost compares as
     * greater than everything.
     */
    public final int compareTo(Object obj) {
        QueueEntry e = (QueueEntry) obj;
        
        if (cost < e.cost) 
            return -1;
        else if (cost == e.cost) 
            return 0;
        else 
            return 1;
    }
}
