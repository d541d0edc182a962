/*
 * A Vector of GridCell2 points that answers whether a given x, y is one of them. The first
 * containsPoint call computes the bounding rectangle and a copy sorted by y, then x. Both are kept
 * and reused, so points added later are not seen by later calls.
 */
package com.norvinor.operator.background;

import com.norvinor.measure.GridCell2;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Vector;

public final class SortedPointList extends Vector<GridCell2>
{

    public SortedPointList()
    {
        bounds = null;
        sortedPoints = null;
    }

    public SortedPointList(Collection<? extends GridCell2> collection)
    {
        super(collection);
        bounds = null;
        sortedPoints = null;
    }

    public final boolean containsPoint(int x, int y)
    {
        if(sortedPoints == null)
        {
            if(bounds == null)
            {
                int minX = 0x7fffffff;
                int maxX = 0x80000000;
                int minY = 0x7fffffff;
                int maxY = 0x80000000;
                for(int index = 0; index < size(); index++)
                {
                    GridCell2 point;
                    if((point = (GridCell2)get(index)).x < minX)
                        minX = point.x;
                    if(point.x > maxX)
                        maxX = point.x;
                    if(point.y < minY)
                        minY = point.y;
                    if(point.y > maxY)
                        maxY = point.y;
                }
                // Width and height are inclusive counts, so x values from 2 to 6 give width 5.
                bounds = new Rectangle(minX, minY, (maxX - minX) + 1, (maxY - minY) + 1);
            }
            Rectangle rectangle = bounds;
            sortedPoints = new ArrayList<GridCell2>(this);
            Collections.sort(sortedPoints, (a, b) -> a.y != b.y ? a.y - b.y : a.x - b.x);
        }
        // Points outside the bounds are rejected early; the upper tests let one extra column and
        // row through, which the search then rejects.
        if(x < bounds.x || y < bounds.y || x > bounds.x + bounds.width || y > bounds.y + bounds.height)
            return false;
        // binary search over the points sorted by row, then column
        int low = 0;
        // The loop narrows low and high until they cross, comparing every candidate cell
        // including the first and last sorted cells.
        int high = elementCount - 1;
        do
        {
            if(low > high)
                break;
            // Computing low + (high - low) / 2 avoids the int overflow that low + high could
            // cause.
            int middle = low + (high - low) / 2;
            GridCell2 point = (GridCell2)sortedPoints.get(middle);
            // Example: sorted (3,1),(1,2),(4,2), searching for (4,2): middle 1 has the same y and
            // a smaller x, so low becomes 2, where the match is found.
            if(y < point.y)
                high = middle - 1;
            else
            if(y > point.y)
                low = middle + 1;
            else
            if(x < point.x)
                high = middle - 1;
            else
            if(x > point.x)
                low = middle + 1;
            else
                return true;
        } while(true);
        return false;
    }

    private Rectangle bounds;
    private ArrayList<GridCell2> sortedPoints;
}
