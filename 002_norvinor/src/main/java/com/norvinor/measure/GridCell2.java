/*
 * Integer grid point with an exact position test and a turn-direction test for three points.
 */
package com.norvinor.measure;

import java.awt.Point;

public final class GridCell2 extends Point {

   public GridCell2(final int x, final int y) {
      this.x = x;
      this.y = y;
   }

   public final boolean isAt(final int x, final int y) {
      return this.x == x && this.y == y;
   }

   public static int orientation(final GridCell2 p1, final GridCell2 p2, final GridCell2 p3) {
      double g;

      // Done in double to avoid int overflow; integer inputs make the product whole, so ±0.5
      // splits left, right and collinear, e.g. (0,0), (1,0), (0,1) gives 1.
      g = (double) (p2.x - p1.x) * (p3.y - p1.y) - (double) (p3.x - p1.x) * (p2.y - p1.y);
      if (g > 0.5) {
         return 1;
      } else if (g < -0.5) {
         return -1;
      }
      return 0;
   }
}
