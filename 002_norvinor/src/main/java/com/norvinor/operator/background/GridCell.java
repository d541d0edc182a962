/*
 * Holds two 512-slot count arrays and two vectors of Blob measures, split into a "first" and a
 * "second" group. The add methods ignore a blob already present, as judged by equals. The find
 * methods search newest-first for a blob whose point list contains a given integer. Those four
 * methods synchronize on the cell, but the getters return the live arrays and vectors.
 */
package com.norvinor.operator.background;

import com.norvinor.measure.Blob;

import java.util.Vector;

public final class GridCell {
    public GridCell() {
        firstCounts = new int[512];
        secondCounts = new int[512];
    }

    public final int[] getFirstCounts() {
        return firstCounts;
    }

    public final int[] getSecondCounts() {
        return secondCounts;
    }

    public final Vector<Blob> getSecondMeasures() {
        return secondMeasures;
    }

    public final Vector<Blob> getFirstMeasures() {
        return firstMeasures;
    }

    /**
     * contains compares with equals, so adding an equal blob twice leaves only one entry.
     */
    public final synchronized void addFirstMeasure(Blob m) {
        if(!firstMeasures.contains(m))
            firstMeasures.add(m);
    }

    public final synchronized void addSecondMeasure(Blob m) {
        if(!secondMeasures.contains(m))
            secondMeasures.add(m);
    }

    /**
     * The scan runs from the end, so the most recently added blob wins when several hold the
     * point. Every point must be an Integer because of the cast. The cost is the number of blobs
     * times their point counts.
     */
    public final synchronized Blob findFirstMeasure(final int point) {
        for(int i = firstMeasures.size() - 1; i >= 0; i--){
            Blob m = firstMeasures.get(i);
            for(int j = 0; j < m.getPoints().size(); j++)
                if(((Integer) m.getPoints().get(j)).intValue() == point)
                    return m;
        }

        return null;
    }

    public final synchronized Blob findSecondMeasure(final int point) {
        for(int i = secondMeasures.size() - 1; i >= 0; i--){
            Blob m = secondMeasures.get(i);
            for(int j = 0; j < m.getPoints().size(); j++)
                if(((Integer) m.getPoints().get(j)).intValue() == point)
                    return m;
        }

        return null;
    }

    private int firstCounts[];
    private int secondCounts[];
    private Vector<Blob> firstMeasures = new Vector<Blob>();
    private Vector<Blob> secondMeasures = new Vector<Blob>();
}
