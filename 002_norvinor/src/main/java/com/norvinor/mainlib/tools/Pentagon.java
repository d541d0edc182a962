/*
 * A five-vertex polygon whose corners start at the origin and are placed one at a time with
 * setPoint; the bounding box is cached in Polygon's bounds field and dropped whenever a point
 * changes.
 */
package com.norvinor.mainlib.tools;

import java.awt.Polygon;
import java.awt.Rectangle;

public final class Pentagon extends Polygon {
    
    public Pentagon(int sideLength) {
        npoints = 5;
        xpoints = new int[npoints];
        ypoints = new int[npoints];
    }
    
    public final void setPoint(int x, int y, int i) {
       // Indexes outside 0 to 4 are ignored without notice.
       if(i >= 0 && i < xpoints.length) {
           xpoints[i] = x;
           ypoints[i] = y;
           if(bounds != null) {
               // invalidate clears the cached bounds, so the next getBoundingBox recomputes them.
               invalidate();
           }
       }
    }
    
   /**
    * Returns the bounding box of the polygon.
    * @return a rectangle bounding the polygon.
    */
   @Override
   public final Rectangle getBoundingBox() {
       if(bounds == null) {
           if(npoints == 0)
               return new Rectangle();
           int boundsMinX = Integer.MAX_VALUE;
           int boundsMinY = Integer.MAX_VALUE;
           int boundsMaxX = Integer.MIN_VALUE;
           int boundsMaxY = Integer.MIN_VALUE;
           for(int i = 0; i < npoints; i++) {
               int x = xpoints[i];
               boundsMinX = Math.min(boundsMinX, x);
               boundsMaxX = Math.max(boundsMaxX, x);
               int y = ypoints[i];
               boundsMinY = Math.min(boundsMinY, y);
               boundsMaxY = Math.max(boundsMaxY, y);
           }
           // For corners at (0,0), (4,2) and (1,5), with the other two at the origin, the box is x
           // 0, y 0, width 4 and height 5.
           bounds = new Rectangle(
              boundsMinX, boundsMinY, boundsMaxX - boundsMinX, boundsMaxY - boundsMinY
           );
       }
       // Returns a copy, so callers cannot change the cached box.
       return new Rectangle(bounds);
   }
}
