package com.norvinor.measure;

/**
 * Computes the convex hull of a PointStack of ContourNodes. The pivot is
 * moved to the front, the remaining nodes are sorted by angle around it,
 * collinear duplicates are dropped and the hull is built as a stack.
 */
public final class HullBuilder {

  private PointStack points, hull;
  private ContourNode pivot;
  private int comparisons = 0;

  /**
   * Construct a new HullBuilder object with the stack of points
   * to create the hull around.
   */
  public HullBuilder(PointStack points) {
    this.points = points;
  }

  /**
   * Construct the hull.
   */
  public final void computeHull() {
    // Find anchor point (lowest GridPoint in points)
    int bottomY = points.getFirst().point.y, bottomX = points.getFirst().point.x, bottomIdx = points.indexOf(points.getFirst());
    // The scan keeps the point with the largest y, and on equal y the largest x; ties on both keep
    // the later index seen in this backward scan.
    for (int i = points.size() - 1; i >= 0; i--) {
      ContourNode p = (ContourNode) points.get(i);
      if (bottomY < p.point.y || (bottomY <= p.point.y && bottomX < p.point.x)) {
        bottomX = p.point.x;
        bottomY = p.point.y;
        bottomIdx = i;
      }
    }
    // Bring anchor point to front (this slices then expands array)
    pivot = (ContourNode) points.remove(bottomIdx);
    // The pivot must sit at index 0 because sortRange starts at 1 and compareByAngle measures
    // every angle from it.
    points.insertElementAt(pivot, 0);
    // Sort remaining points by angle to pivot
    this.sortRange(1, points.size() - 1);

    // Delete duplicates if there are any
    if (comparisons > 0) {
      for (int i = points.size() - 1; i >= 0; i--) {
        ContourNode p = null;
        // Collinear nodes were marked visited during the sort; removing them leaves one node per
        // direction from the pivot.
        if ((p = (ContourNode) points.get(i)).visited) {
          points.remove(p);
        }
      }
      // Make this array the size it should be
      points.trimToSize();
    }
    // New stack for the hull
    ContourNode p1 = points.getFirst(), p2 = (ContourNode) points.get(1);
    hull = new PointStack();
    // Add first two elements, in order
    hull.insertElementAt(p1, 0);
    hull.push(p2);

    if (points.size() > 2) {
      for (int i = 2; i < points.size(); i++) {
        p2 = (ContourNode) points.get(i);
        // hsz is the size of the hull
        int hsz = hull.size();
        ContourNode bc1 = (ContourNode) hull.get(hsz - 1), bc2;
        // There must be at least two points in hull
        if (hsz < 3) {
          bc2 = hull.getFirst();
        } else {
          bc2 = (ContourNode) hull.get(hsz - 2);
        }
        // A positive orientation of (top, second, candidate) keeps the candidate; any other result
        // pops the top and retries the same candidate.
        if (GridCell2.orientation(bc1.point, bc2.point, p2.point) > 0) {
          // p2 turns the right way from the last hull edge, add to hull
          hull.push(p2);
        } else {
          // Otherwise remove bc1 and test p2 again
          if (hull.size() > 2) {
            hull.pop();
            i--;
          }
        }
      }
    }
  }

  /**
   * Secondary sorting function.  This recursively sorts a 
   * portion of the array.
   * 
   * @param from starting index
   * @param to ending index
   */
  private void sortRange(int from, int to) {
    if (from >= to) {
      return;
    }
    // p is the pivot element, loIdx scans from the bottom, hiIdx
    // scans from the top
    ContourNode p = (ContourNode) points.get(to);
    // Partition around the last element; loIdx ends at the first slot whose element must not
    // precede the pivot element.
    int loIdx = from, hiIdx = to - 1;
    boolean up = true, down = true;
    int cmp;

    while (loIdx <= hiIdx) {
      do {
        // Sort from the bottom
        up = (loIdx <= hiIdx) && ((cmp = compareByAngle(points.get(loIdx), p)) == 1 || cmp == 0);
        if (up) {
          loIdx++;
        }
      } while (up);
      do {
        // Sort from the top
        down = (loIdx <= hiIdx) && ((cmp = compareByAngle(points.get(hiIdx), p)) == -1 || cmp == 0);
        if (down) {
          hiIdx--;
        }
      } while (down);
      if (loIdx < hiIdx) {
        swap(loIdx, hiIdx);
      }
    }
    // Puts the partition pivot between the two partitions before recursing on each side.
    swap(loIdx, to);
    sortRange(from, loIdx - 1);
    sortRange(loIdx + 1, to);

  }

  /**
   * Helper method: swaps two elements of points.
   * 
   * @param i first swap index
   * @param j second swap index
   */
  private void swap(int i, int j) {
    // List.set returns the old value at j, which then goes into slot i, so no extra get is needed.
    Object tmp = points.set(j, points.get(i));
    points.set(i, tmp);
  }

  /**
   * Compare points by angle.
   */
  private int compareByAngle(Object o1, Object o2) {
    // Use orientation system, counterclockwise = 1, collinear = 0,
    // clockwise = -1
    ContourNode p1 = (ContourNode) o1, p2 = (ContourNode) o2;
    // Counterclockwise from pivot to p1 to p2 orders p1 first, so the sort runs in
    // counterclockwise angle order.
    int orientation = GridCell2.orientation(pivot.point, p1.point, p2.point);
    if (orientation > 0) {
      return -1;
    }
    if (orientation < 0) {
      return 1;
    }
    // Collinear with the pivot: the point nearer to the pivot is
    // marked for removal.
    else {
      int dx = Math.abs(p1.point.x - pivot.point.x) - Math.abs(p2.point.x - pivot.point.x), dy = Math.abs(p1.point.y - pivot.point.y) - Math.abs(p2.point.y - pivot.point.y);
      comparisons++;
      // Distance is compared by per-axis differences, not true distance; a negative dx or dy marks
      // p1 nearer.
      if (dx < 0 || dy < 0) {
        p1.visited = true;
        return -1;
      } else if (dx > 0 || dy > 0) {
        p2.visited = true;
        return 1;
      } // Points have same orientation and are same distance from
      // origin.  Remove point further back in list.
      else {
        // Equal distance keeps the node with the larger index and marks the other.
        if (points.indexOf(p1) > points.indexOf(p2)) {
          p2.visited = true;
        } else {
          p1.visited = true;
        }
        return 0;
      }
    }
  }

  public final PointStack getHull() {
    return this.hull;
  }
}
