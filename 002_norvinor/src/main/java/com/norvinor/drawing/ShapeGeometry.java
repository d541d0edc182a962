package com.norvinor.drawing;

import com.norvinor.measure.GridCell2;

import java.util.ArrayList;

/**
 * Integer raster helpers for lines, polylines, rectangles and ellipses on a pixel grid.
 */
public final class ShapeGeometry {
   
   /**
    * Bresenham line from (x0,y0) to (x1,y1), both ends included. Errors are kept doubled to stay
    * in integers. Example: (0,0) to (3,1) gives (0,0),(1,0),(2,1),(3,1). Equal end points return
    * just the start cell.
    */
   public static ArrayList<GridCell2> bresenhamLine(int x0, int y0, int x1, int y1) {
      
      ArrayList<GridCell2> points = new ArrayList<GridCell2>();
      int dx = (x1 - x0);
      int dy = (y1 - y0);
      int sx = 1, sy = 1;

      if (dx < 0) {

         dx = -dx;
         sx = -1;
      }

      if (dy < 0) {

         dy = -dy;
         sy = -1;
      }

      int dys = dy << 1; // dy x 2
      int dx2 = dx << 1;

      points.add(new GridCell2(x0, y0));

      // Steps along whichever axis changes more, so successive cells are always 8-connected with
      // no gaps.
      if (dx2 > dys) { // slope < 1
         
         // xdiff > ydiff : for each move along x-axis, need to decide when to
         // move along y-axis

         int err = dys - (dx2 >> 1); // first value of error term

         while (x0 != x1) {

            if (err >= 0) {
               
               y0 = y0 + sy;
               err = err - dx2; // updated error term for decision variable
            }
            x0 = x0 + sx;
            err = err + dys;

            points.add(new GridCell2(x0, y0));
         }
      
      } else { // slope >= 1
         
         // xdiff <= ydiff : for each move along y-axis, need to decide when
         // to move along x-axis

         int err = dx2 - (dys >> 1); // first value of error term

         while (y0 != y1) {

            if (err >= 0) {
               
               x0 = x0 + sx;
               err = err - dys;
            }
            y0 = y0 + sy;
            err = err + dx2;

            points.add(new GridCell2(x0, y0));
         }
      }

      points.trimToSize();

      return points;
   }

   /**
    * Expands a flat x,y array into 8-connected grid cells. Arrays of length 2 or less, or null,
    * yield an empty list. An odd length would read past the end at i+1. Coordinates are truncated
    * to int.
    */
   public static ArrayList<GridCell2> polylineToPoints(float[] polyline) {

      ArrayList<GridCell2> polylinePoints = new ArrayList<GridCell2>();

      if (polyline == null || polyline.length <= 2) {

         polylinePoints.trimToSize();

         return polylinePoints;
      }

      GridCell2 current = new GridCell2((int) polyline[0], (int) polyline[1]);

      for (int i = 2; i < polyline.length; i += 2) {

         // handle pseudo-connected vertices
         if (Math.abs(polyline[i] - polyline[i - 2]) > 1
               || Math.abs(polyline[i + 1] - polyline[i - 1]) > 1) {

            // create connected vertices
            ArrayList<GridCell2> line = bresenhamLine(
                  current.x, current.y,
                  (int) polyline[i], (int) polyline[i + 1]);

            polylinePoints.addAll(line);

            // The line's last cell is taken back off the list and becomes current, so it is not
            // added twice when the next segment starts from it.
            current = polylinePoints.remove(polylinePoints.size() - 1);

         } else {

            // The final vertex is added after the loop ends, once current holds it.
            polylinePoints.add(current);

            current = new GridCell2((int) polyline[i], (int) polyline[i + 1]);
         }
      }

      polylinePoints.add(current);

      polylinePoints.trimToSize();

      return polylinePoints;
   }

   /**
    * Freeman 8-direction codes between successive cells, 0 = +x, counting counterclockwise with y
    * growing downward (2 = up, 6 = down). Fewer than two cells makes the array size negative and
    * throws.
    */
   public static byte[] chainCodes(float[] polyline) {

      ArrayList<GridCell2> polyPoints = polylineToPoints(polyline);

      byte[] codes = new byte[polyPoints.size() - 1];

      for (int i = 0; i < codes.length; i++) {

         GridCell2 point1 = polyPoints.get(i);
         GridCell2 point2 = polyPoints.get(i + 1);

         int xDiff = point2.x - point1.x;
         int yDiff = point2.y - point1.y;

         byte code;

         if (xDiff == 1) {

            if (yDiff == 1) {

               code = 7;
            
            } else if (yDiff == -1) {

               code = 1;

            } else {

               code = 0;
            }

         } else if (xDiff == -1) {

            if (yDiff == 1) {

               code = 5;

            } else if (yDiff == -1) {

               code = 3;

            } else {

               code = 4;
            }

         } else if (yDiff == 1) {

            code = 6;

         } else {

            code = 2;
         }

         codes[i] = code;
      }

      return codes;
   }

   @SuppressWarnings("empty-statement")
   public static ArrayList<GridCell2> rectangleOutline(int upperLeftCornerX, int upperLeftCornerY,
         int rectWidth, int rectHeight) {

      ArrayList<GridCell2> rectBorder;

      rectBorder = new ArrayList<GridCell2>((rectWidth + rectHeight - 2) << 1);

      for (int y = upperLeftCornerY; y < upperLeftCornerY + rectHeight; y++) {

         rectBorder.add(new GridCell2(upperLeftCornerX, y));
      }
      
      for (int x = upperLeftCornerX + 1; x < upperLeftCornerX + rectWidth;
            rectBorder.add(new GridCell2(x++, upperLeftCornerY + rectHeight - 1)));
      
      for (int y = upperLeftCornerY + rectHeight - 2; y >= upperLeftCornerY;
            rectBorder.add(new GridCell2(upperLeftCornerX + rectWidth - 1, y--)));
      
      for (int x = upperLeftCornerX + rectWidth - 2; x >= upperLeftCornerX + 1;
            rectBorder.add(new GridCell2(x--, upperLeftCornerY)));

      return rectBorder;
   }

   /**
    * Computes ellipse outline using mid-point ellipse algorithm
    *
    **/
   public static ArrayList<GridCell2> ellipsePoints(int centerX, int centerY, int rx, int ry) {
          
      // compute four quadrants
      ArrayList<GridCell2>[] quadrants1 = ellipseQuadrants(centerX, centerY, rx, ry, false);
      
      // compute again and swap rx & ry
      ArrayList<GridCell2>[] quadrants2 = ellipseQuadrants(centerX, centerY, ry, rx, true);
      
      // compute ellipse outline using points from both sets
      for (int k = 0; k < quadrants1.length; k++) {
         
         // determine which set of points to use for outline and which
         // one for gap-filling
         ArrayList<GridCell2> qOutline;
         ArrayList<GridCell2> qGapFill;

         if (k % 2 == 0) {
            
            // use points computed using rx for quadrants
            // 0 & 2, and ry for 1 and 3
            qOutline = quadrants1[k];
            qGapFill = quadrants2[k];
         
         } else {
            
            // reverse
            qOutline = quadrants2[k];
            qGapFill = quadrants1[k];
         }

         // append the gap-fill points in reverse order,
         // skipping a duplicate end point
         GridCell2 lastOutPoint = qOutline.get(qOutline.size() - 1);
         GridCell2 lastInPoint = qGapFill.get(qGapFill.size() - 1);

         // The two passes may meet at the same cell; it is added only once.
         if (!lastOutPoint.equals(lastInPoint)) {

            qOutline.add(lastInPoint);
         }

         // Walks the other pass backwards, skipping its first cell (on an axis) and its last cell,
         // already handled above.
         for (int p = qGapFill.size() - 2; p > 0; p--) {

            qOutline.add(qGapFill.get(p));
         }
      }
      
      // now append quadrants together
      quadrants1[0].addAll(quadrants2[1]);
      quadrants1[0].addAll(quadrants1[2]);
      quadrants1[0].addAll(quadrants2[3]);

      // points at the start that share the first y are moved to the end
      // of the list, so the outline begins where y first increases

      // find the first increasing y
      int outerBegY = ((GridCell2) quadrants1[0].get(0)).y;
      int f = 1;

      // Stops at the end of the list; the break guards against indexing past it when no later y is
      // greater.
      while (((GridCell2) quadrants1[0].get(f)).y <= outerBegY) {

         f++;

         if (f >= quadrants1[0].size()) {

            break;
         }
      }

      // The leading run of f cells shares the minimum y: the first f-1 are appended in order, then
      // removed from the front.
      if (f > 1) {

         // first, add f-1 points back to end of list
         for (int q = 0; q < f - 1; q++) {

            quadrants1[0].add(quadrants1[0].get(q));
         }

         // then, remove them from beginning with reverse order
         for (int q = f - 2; q >= 0; q--) {

            quadrants1[0].remove(q);
         }
      }
      
      quadrants1[0].trimToSize();

      return quadrants1[0];
   }

   @SuppressWarnings("unchecked")
   private static ArrayList<GridCell2>[] ellipseQuadrants(int centerX, int centerY, int rx, int ry, boolean swap) {

      int x, y; // ellipse points
      int dp; // decision parameter
      int rx2 = rx * rx, ry2 = ry * ry;

      ArrayList<GridCell2>[] listOfQuadrants = new ArrayList[4];

      for (int q = 0; q < listOfQuadrants.length; q++) {
         listOfQuadrants[q] = new ArrayList<GridCell2>();
      }

      x = 0;
      y = ry;
      // Initial decision value ry^2 - rx^2*ry + rx^2/4, in integers.
      dp = (ry2) - (rx2 * ry) + (rx2 / 4);

      // Region 1
      while (ry2 * x <= rx2 * y) {
         
         if (swap) {
            
            // add all four symmetric points
            listOfQuadrants[0].add(new GridCell2(centerX - y, centerY - x));  // upper-L
            listOfQuadrants[1].add(new GridCell2(centerX - y, centerY + x));  // lower-L
            listOfQuadrants[2].add(new GridCell2(centerX + y, centerY + x));  // lower-R
            listOfQuadrants[3].add(new GridCell2(centerX + y, centerY - x));  // upper-R
         
         } else {
            
            // add all four symmetric points
            listOfQuadrants[0].add(new GridCell2(centerX - x, centerY - y));  // upper-L
            listOfQuadrants[1].add(new GridCell2(centerX - x, centerY + y));  // lower-L
            listOfQuadrants[2].add(new GridCell2(centerX + x, centerY + y));  // lower-R
            listOfQuadrants[3].add(new GridCell2(centerX + x, centerY - y));  // upper-R
         }

         if (dp < 0) {
            
            dp = dp + ry2 * (2 * (x++) + 3);
         
         } else {
            
            dp = dp + ry2 * 2 * (x++) - rx2 * 2 * (--y) + ry2 * 3;
         }
      }

      return listOfQuadrants;
   }
   
   /**
    * Rotates the polyline so that it starts at its lowest vertex and
    * reverses the vertex order if needed.
    * @param polyline x/y pairs of the vertices
    */
   public static float[] rotateToLowestPoint(float[] polyline) {
      
      // Needs at least three vertices; shorter or null input is returned as is.
      if (polyline == null || polyline.length < 6) return polyline;
      
      // find the lowest vertex of the polyline
      float lastY = Float.MAX_VALUE;
      // Float.MIN_VALUE is the smallest positive float, not the most negative, so on a y tie only
      // vertices with x above it can win.
      float lastX = Float.MIN_VALUE;
      
      int lowestVertexIndex = 0;
      
      for (int i = 1; i < polyline.length; i += 2) {

         if (polyline[i] < lastY || (polyline[i] == lastY && polyline[i-1] < lastX)) {
            
            lastY = polyline[i];
            lastX = polyline[i-1];
            
            lowestVertexIndex = i-1;
         }
      }
      
      float[] rotatedPolyline = new float[polyline.length]; 
      
      for (int pos = lowestVertexIndex; pos < polyline.length; pos++) {
         
         rotatedPolyline[pos-lowestVertexIndex] = polyline[pos];
      }
      
      for (int pos = 0; pos < lowestVertexIndex; pos++) {
         
         rotatedPolyline[pos + polyline.length - lowestVertexIndex] = polyline[pos];
      }
      
      // if the last vertex lies left of the second vertex
      // then reverse order
      
      if (rotatedPolyline[polyline.length - 2] < rotatedPolyline[2]) {
         
         float[] reversedPolyline = new float[polyline.length];
         
         reversedPolyline[0] = rotatedPolyline[0];
         reversedPolyline[1] = rotatedPolyline[1];
         
         for (int reverseIndex = polyline.length - 1, i = 3; i < polyline.length; i += 2) {
            
            reversedPolyline[i] = rotatedPolyline[reverseIndex--];
            reversedPolyline[i-1] = rotatedPolyline[reverseIndex--];
         }
         
         rotatedPolyline = reversedPolyline;
      }
                  
      // return polyline
      return rotatedPolyline;
   }
}
