/*
 * Points to a GridNode by its index in a Contour and carries a float distance. compareTo orders
 * entries by that distance, smallest first. equals instead matches the index and the same Contour
 * object (compared with ==), and ignores distance.
 */
package com.norvinor.operator.background;

/**
 * An entry referring to a node of a list by index, ordered by its cost.
 *
 */
public final class QueueEntry implements Comparable {

    final Contour contour;
    final int index;
    final float distance;
	
    public QueueEntry(Contour contour, int index, float distance) {
        this.contour = contour;
        this.index = index;
        this.distance = distance;
    }

    public final GridNode getNode() {
        return contour.get(index);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof QueueEntry) {
            QueueEntry n = (QueueEntry) obj;
            return (index == n.index && contour == n.contour);
        } else {
            return super.equals(obj);
        }
    }

    public final int compareTo(Object obj) {
        QueueEntry e = (QueueEntry) obj;
        
        // Equal distances give 0 even for different nodes: 2.5 against 2.5 returns 0, while 1.0
        // against 2.5 returns -1.
        if (distance < e.distance) 
            return -1;
        else if (distance == e.distance) 
            return 0;
        else 
            return 1;
    }
}
