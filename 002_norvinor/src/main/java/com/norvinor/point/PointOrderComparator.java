/*
 * Orders PointMarker objects ascending by getMargin and returns 0 for equal margins; any other
 * element type fails the cast with ClassCastException.
 */
package com.norvinor.point;

import com.norvinor.drawing.PointMarker;

import java.util.Comparator;

public final class PointOrderComparator implements Comparator {
    @Override
    public final int compare(Object obj1, Object obj2) {
        PointMarker p1 = (PointMarker) obj1;
        PointMarker p2 = (PointMarker) obj2;
        PointMarker pointMarker = p1;
        int order1 = p1.getMargin();
        int order2 = p2.getMargin();
        if (order1 < order2) {
            return -1;
        }
        return order1 == order2 ? 0 : 1;
    }
}
