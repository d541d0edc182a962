/*
 * Stores a closed polygon as an ordered list of GridNode points and exposes it as a
 * java.awt.Shape. updateBounds computes the bounds and the count of tagged nodes together, and
 * getBounds calls it only while no bounds exist yet, so later edits need an explicit updateBounds.
 * Point and contour containment use an even-odd ray test over the edges, with the last node joined
 * back to the first, while rectangle tests feed the same edges to sun.awt.geom.Crossings. The
 * wrapping index helpers let traversal start anywhere on the ring, and rotate changes which node
 * comes first without changing the shape.
 */
package com.norvinor.operator.background;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import sun.awt.geom.Crossings;

public final class Contour extends Vector<GridNode>
    implements Shape
{
    /**
     * Produces one SEG_MOVETO, then a SEG_LINETO per remaining node, then a SEG_CLOSE at index
     * elementCount before isDone turns true, so n nodes give n + 1 segments.
     */
    final class ContourPathIterator
        implements PathIterator
    {

        public final int getWindingRule()
        {
            // 0 is PathIterator.WIND_EVEN_ODD, the same rule isInsideEvenOdd applies.
            return 0;
        }

        public final boolean isDone()
        {
            if(index > contour.elementCount)
                return true;
            else
                return false;
        }

        public final void next()
        {
            index++;
        }

        public final int currentSegment(float coords[])
        {
            if(index >= contour.elementCount)
                return 4;
            GridNode node = (GridNode)contour.elementData[index];
            coords[0] = node.col;
            coords[1] = node.row;
            if(transform != null)
                transform.transform(coords, 0, coords, 0, 1);
            if(index == 0)
                return 0;
            else
                return 1;
        }

        public final int currentSegment(double coords[])
        {
            if(index >= contour.elementCount)
                return 4;
            GridNode node = (GridNode)contour.elementData[index];
            coords[0] = node.col;
            coords[1] = node.row;
            if(transform != null)
                transform.transform(coords, 0, coords, 0, 1);
            if(index == 0)
                return 0;
            else
                return 1;
        }

        private AffineTransform transform;
        private int index;
        private Contour contour;

        public ContourPathIterator(Contour owner, AffineTransform pathTransform)
        {
            contour = Contour.this;
            transform = pathTransform;
            // Starting at 1 on an empty contour makes isDone true at once, so no segment is
            // produced.
            if(Contour.this.elementCount == 0)
                index = 1;
        }
    }


    public Contour()
    {
        validCount = 0;
    }

    public Contour(int capacity)
    {
        super(capacity);
        validCount = 0;
    }

    public final void updateBounds()
    {
        int tagged = 0;
        int minX = 0x7fffffff;
        // Starting from the int extremes lets the first node set all four limits.
        int maxX = 0x80000000;
        int minY = 0x7fffffff;
        int maxY = 0x80000000;
        for(int n = 0; n < size(); n++)
        {
            GridNode node;
            if((node = (GridNode)get(n)).col < minX)
                minX = node.col;
            if(node.col > maxX)
                maxX = node.col;
            if(node.row < minY)
                minY = node.row;
            if(node.row > maxY)
                maxY = node.row;
            if(node.getTag() != null)
                tagged++;
        }

        // Width and height add one because node coordinates are inclusive: columns 3 to 7 give
        // width 5.
        bounds = new Rectangle(minX, minY, (maxX - minX) + 1, (maxY - minY) + 1);
        validCount = tagged;
    }

    public final void rotate(int shift)
    {
        // Example: nodes a b c d with shift 1 become b c d a; a shift of zero or less, or of at
        // least the size, leaves the order unchanged.
        if(shift <= 0 || shift >= elementCount)
            return;
        // Bumping modCount makes open Vector iterators fail fast after the reorder.
        modCount++;
        Object oldData[] = elementData;
        elementData = new Object[elementCount];
        int tail = elementCount - shift;
        System.arraycopy(oldData, shift, elementData, 0, tail);
        System.arraycopy(oldData, 0, elementData, tail, shift);
    }

    public final int previousIndex(int i)
    {
        // Java's remainder keeps the dividend's sign, so i = 0 with 5 nodes gives -1, corrected to
        // 4; an empty contour makes the division throw.
        if((i = (i - 1) % elementCount) < 0)
            i += elementCount;
        return i;
    }

    public final int nextIndex(int i)
    {
        if((i = (i + 1) % elementCount) < 0)
            i += elementCount;
        return i;
    }

    private GridNode elementBefore(int i)
    {
        if((i = (i - 1) % elementCount) < 0)
            i += elementCount;
        return (GridNode)elementData[i];
    }

    public final GridNode elementAfter(int i)
    {
        if((i = (i + 1) % elementCount) < 0)
            i += elementCount;
        return (GridNode)elementData[i];
    }

    /**
     * Returns the node before i, or the one two back when that node is already visited; only one
     * visited node is skipped.
     */
    public final GridNode previousAccepted(int i)
    {
        GridNode node;
        if((node = elementBefore(i)) != null && node.isVisited())
            node = elementBefore(i - 1);
        return node;
    }

    /**
     * When the node at i is visited the start moves forward one, then the node after it is taken,
     * skipping at most one more visited node.
     */
    public final GridNode nearestAccepted(int i)
    {
        GridNode node;
        if((node = (GridNode)get(i)) != null && node.isVisited())
            i = nextIndex(i);
        GridNode next;
        if((next = elementAfter(i)) != null && next.isVisited())
            next = elementAfter(i + 1);
        return next;
    }

    /**
     * Returns the node at i itself when it is null or not visited, otherwise the node after it
     * without checking that one.
     */
    public final GridNode nextAccepted(int i)
    {
        GridNode node;
        return (((node = (GridNode)get(i)) == null || !node.isVisited()) ? node : elementAfter(i));
    }

    public final float totalWeight()
    {
        float total = 0.0F;
        for(int i = 0; i < size(); i++)
            total += ((GridNode)get(i)).getWeight();

        return total;
    }

    public final int getValidCount()
    {
        return validCount;
    }

    /**
     * Bounds are computed once and kept; add and remove do not clear them.
     */
    public final Rectangle getBounds()
    {
        if(bounds == null)
            updateBounds();
        return bounds;
    }

    public final Rectangle2D getBounds2D()
    {
        return getBounds();
    }

    /**
     * The other contour counts as inside when its first node, moved one row down, lies in this
     * contour's bounds and inside it, or when any of its other nodes tests inside; if that shifted
     * first point is outside the bounds, the rest are not checked.
     */
    public final boolean containsContour(Contour contour)
    {
        GridNode node = (GridNode)contour.firstElement();
        if(elementCount > 2)
        {
            if(getBounds().contains(node.col, node.row + 1))
            {
                if(isInsideEvenOdd(node.col, node.row + 1))
                    return true;
                for(int i = 1; i < contour.size(); i++)
                {
                    node = (GridNode)contour.get(i);
                    if(isInsideEvenOdd(node.col, node.row))
                        return true;
                }

            }
            return false;
        } else
        {
            return false;
        }
    }

    /**
     * Casts a ray from (x, y) toward increasing x and counts crossed edges; each edge covers the
     * half-open y range from its lower to its upper end, so a vertex shared by two edges counts
     * once.
     */
    public final boolean isInsideEvenOdd(double x, double y)
    {
        int crossings = 0;
        GridNode last;
        int prevX = (last = (GridNode)elementData[elementCount - 1]).col;
        int prevY = last.row;
        for(int n = 0; n < elementCount; n++)
        {
            GridNode current;
            int curX = (current = (GridNode)elementData[n]).col;
            int curY = current.row;
            edge:
            {
                // horizontal edges never cross the ray
                if(curY == prevY)
                    break edge;
                int minX;
                // A point at or to the right of both ends of the edge cannot have its ray cross
                // it.
                if(curX < prevX)
                {
                    if(x >= prevX)
                        break edge;
                    minX = curX;
                } else
                {
                    if(x >= curX)
                        break edge;
                    minX = prevX;
                }
                double dx;
                double dy;
                if(curY < prevY)
                {
                    if(y < curY || y >= prevY)
                        break edge;
                    // A point left of both ends crosses for certain once y is in range, so the
                    // division is skipped.
                    if(x < minX)
                    {
                        crossings++;
                        break edge;
                    }
                    dx = x - (double)curX;
                    dy = y - (double)curY;
                } else
                {
                    if(y < prevY || y >= curY)
                        break edge;
                    if(x < minX)
                    {
                        crossings++;
                        break edge;
                    }
                    dx = x - (double)prevX;
                    dy = y - (double)prevY;
                }
                // Otherwise the ray crosses when x lies left of the edge's x at height y, found
                // from the reference end plus dy times the edge's x change per unit y.
                if(dx < (dy / (double)(prevY - curY)) * (double)(prevX - curX))
                    crossings++;
            }
            prevX = curX;
            prevY = curY;
        }

        // An odd count means inside: for the square (0,0),(10,0),(10,10),(0,10) and point (5,5),
        // only the edge at x = 10 is crossed, giving 1.
        if((crossings & 1) != 0)
            return true;
        else
            return false;
    }

    public final boolean contains(double x, double y)
    {
        // Fewer than three nodes enclose no area; the bounds test rejects distant points before
        // the edges are walked.
        if(elementCount > 2)
        {
            if(getBounds().contains(x, y))
                return isInsideEvenOdd(x, y);
            else
                return false;
        } else
        {
            return false;
        }
    }

    public final boolean contains(Point2D point)
    {
        return contains(point.getX(), point.getY());
    }

    public final boolean intersects(double x, double y, double w, double h)
    {
        Crossings crossings;
        if(elementCount > 0)
        {
            // computeCrossings returns null as soon as accumulateLine reports true for an edge;
            // intersects counts that as a hit, as it does any recorded crossing.
            if(getBounds().intersects(x, y, w, h))
                return (crossings = computeCrossings(x, y, x + w, y + h)) == null || !crossings.isEmpty();
            else
                return false;
        } else
        {
            return false;
        }
    }

    public final boolean intersects(Rectangle2D rect)
    {
        return intersects(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
    }

    public final boolean contains(double x, double y, double w, double h)
    {
        Crossings crossings;
        if(elementCount > 0)
        {
            // Containment needs a full walk without that early stop, plus crossings covering the
            // whole span from y to y + h.
            if(getBounds().intersects(x, y, w, h))
                return (crossings = computeCrossings(x, y, x + w, y + h)) != null && crossings.covers(y, y + h);
            else
                return false;
        } else
        {
            return false;
        }
    }

    private Crossings computeCrossings(double x1, double y1, double x2, double y2)
    {
        Crossings.EvenOdd evenodd;
        GridNode last;
        // Starting from the last node closes the ring, so the first edge runs from the last node
        // to the first.
        int prevX = (last = (GridNode)elementData[elementCount - 1]).col;
        int prevY = last.row;
        evenodd = new Crossings.EvenOdd(x1, y1, x2, y2);
        for(int n = 0; n < elementCount; n++)
        {
            GridNode current = (GridNode)elementData[n];
            int curX = current.col;
            int curY = current.row;
            if(evenodd.accumulateLine(prevX, prevY, curX, curY))
                return null;
            prevX = curX;
            prevY = curY;
        }

        return evenodd;
    }

    public final boolean contains(Rectangle2D rect)
    {
        return contains(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
    }

    public final PathIterator getPathIterator(AffineTransform transform)
    {
        return new ContourPathIterator(this, transform);
    }

    public final PathIterator getPathIterator(AffineTransform transform, double flatness)
    {
        // Flatness is ignored because every segment is already a straight line.
        return getPathIterator(transform);
    }

    /**
     * Count of nodes with a non-null tag as of the last updateBounds; zero until then.
     */
    private int validCount;
    private Rectangle bounds;
}
