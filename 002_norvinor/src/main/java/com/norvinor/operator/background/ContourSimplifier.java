package com.norvinor.operator.background;

import com.norvinor.measure.GridCell2;

import java.util.List;
import java.util.Vector;

/**
 * Picks contour anchors by farthest-point splitting. A point becomes an anchor when its distance
 * from the segment between neighbouring anchors exceeds tolerance.
 */
public final class ContourSimplifier {
    private int tolerance;
    private Vector<IndexEntry> anchors;
    private List<GridCell2> points;
    private int farthestIndex;
    private boolean changed;

    /**
     * Position of an anchor in points, ordered by index. visited marks that the segment from this
     * anchor to the next needs no further split.
     */
    public final class IndexEntry implements Comparable{
        public final int index;
        boolean visited;

        IndexEntry(int index){
            this.index = index;
            visited = false;
        }

        @Override
        public final int compareTo(Object o) {
            IndexEntry i = (IndexEntry)o;
            return index < i.index? -1 : (index == i.index? 0 : 1);
        }
    }

    public ContourSimplifier(List<GridCell2> points, int tolerance){

        this.points = points;

        this.tolerance = tolerance;

        changed = true;
        // At least one point is needed, since the last anchor index is pointsCount - 1.
        int pointsCount = points.size();

        // Add the first and the last points as anchors
        anchors = new Vector<IndexEntry>();
        IndexEntry entry1 = new IndexEntry(0);
        IndexEntry entry2 = new IndexEntry(pointsCount - 1);
        anchors.addElement(entry1);
        anchors.addElement(entry2);

        // Add the point farthest from the segment joining the first and
        // the last points as anchor.
        findFarthestDistance(0, entry2.index);
        insertAnchor(farthestIndex);

        // Check the first part of the contour
        if(changed){
            findFarthestDistance(0, anchors.get(1).index);
            // farthestIndex is 0 only when the interval had no interior point, because the search
            // starts at startIndex + 1.
            if(farthestIndex != 0){
                // Add the point in the set
                insertAnchor(farthestIndex);
            }
        }

        // Check the last part of the contour
        if(changed){
            int index = anchors.size() - 1;
            findFarthestDistance(anchors.get(index-1).index,
                    anchors.get(index).index);
            // If you find a point which satisfies the condition
            // add it to the set
            if(farthestIndex != 0)
                insertAnchor(farthestIndex);
        }

    }

    /**
     * Repeats passes until one adds no anchor or every point is an anchor. A new anchor lands at i
     * + 1, so the same pass next examines the right-hand segment. The left segment is rechecked
     * next pass, since entry1 stays unvisited.
     */
    public final Vector<IndexEntry> simplify(){
        // Simplification routine: for each couple of anchors, calculate the
        // distance from the segment that connects the anchors for each
        // point in the interval
        while(changed){
            boolean finished = true;
            // For each couple of anchors
            for(int i = 0; i < anchors.size()-1; i++){
                IndexEntry entry1 = (IndexEntry)anchors.elementAt(i);
                int startIndex = entry1.index;
                int endIndex = anchors.elementAt(i+1).index;
                // Get the farthest point from the segment connecting anchor[i]
                // with anchor[i+1]
                if(!entry1.visited && findFarthestDistance(startIndex, endIndex) > tolerance){

                    // If it satisfies the given condition (distance > threshold)
                    // add it in the set
                    insertAnchor(farthestIndex);

                    // New anchors were added, so iterate again
                    finished = false;
                }
                else
                    entry1.visited = true;
            }

            // No more anchors to add
            if(finished)
                break;
        }

        // At the end, drop the last anchor if it is close to the segment
        // joining the preceding anchor and the start point
        if(anchors.size() >= 4){
            // The contour is treated as closed. The last anchor is dropped when it lies within
            // tolerance of the segment from the previous anchor back to point 0.
            int index = anchors.size() -1;
            if(perpendicularDistance(points.get(anchors.elementAt(index-1).index),
                    points.get(0), points.get(anchors.elementAt(index).index)) < tolerance)
                anchors.remove(index);
        }

        return anchors;
    }

    /**
     * Returns the largest distance strictly between the two indices and sets farthestIndex. With
     * <=, ties go to the later point, and any interior point qualifies even at distance 0.
     */
    private double findFarthestDistance(int startIndex, int endIndex){
        double tmp, distance = 0;

        farthestIndex = 0;

        for(int i = startIndex+1; i < endIndex; i++){
            //calculate distance from the line for each point
            tmp = perpendicularDistance(points.get(startIndex),
                    points.get(endIndex), points.get(i));
            // fathest = max(distance)
            if(distance <= tmp){
                distance = tmp;
                farthestIndex = i;
            }
        }

        return distance;
    }

    private void insertAnchor(int i){
        int index = 0;

        // Needs some anchor with index >= i. This holds here because i always lies before an
        // existing end anchor.
        while(anchors.elementAt(index).index < i)
            index++;

        //insert in proper position (sorted by ascending index)
        anchors.insertElementAt(new IndexEntry(i), index);

        // Once every point is an anchor, nothing is left to split.
        if(anchors.size() == points.size())
            changed = false;
    }

    /**
     * Cross product over segment length. For example, start (0,0), end (4,0) and point (2,3) give
     * |3*4 - 0*2| / 4 = 3. Equal start and end divide by zero and give NaN or infinity.
     */
    private static double perpendicularDistance(final GridCell2 start, final GridCell2 end, final GridCell2 point) {
        return Math.abs(
                (
                (point.y - start.y)*(end.x - start.x) -
                (end.y - start.y)*(point.x - start.x)
                )
                /
                Math.sqrt((end.x - start.x)*(end.x - start.x) +
                (end.y - start.y)*(end.y - start.y))
        );
    }
}
