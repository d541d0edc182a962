/*
 * Computes image moments of a drawn shape and derives orientation, eccentricity, the seven Hu
 * moments and four affine invariants from them. The moments come either from computeMoments, which
 * rasterizes the shape's region and sums over its set pixels, or from loadMoments, which reads
 * precomputed values from a list; one of them must run first, since every derived method reads the
 * shared fields. buildMask separately turns the outline and holes into a row-major boolean mask.
 */
package com.norvinor.measure;

import com.norvinor.drawing.DrawnObject;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import javax.media.jai.PlanarImage;
import javax.media.jai.ROIShape;
import javax.media.jai.iterator.RectIter;
import javax.media.jai.iterator.RectIterFactory;

public final class ShapeMoments {

   private DrawnObject source;

   private double area = 0; // m0
   private double centroidX = 0; // m10/m0
   private double centroidY = 0; // m01/m0
   private double varX = 0; // m20
   private double varY = 0; // m02
   private double covXY = 0; // m11
   private double sumX2Y = 0; // m21
   private double sumXY2 = 0; // m12
   private double sumX3 = 0; // m30
   private double sumY3 = 0; // m03

   /**
    * Normalized central moments: second-order sums are divided by area squared and third-order
    * ones by area to the 2.5, so they do not change with shape size.
    */
   private double normXX = 0;
   private double normYY = 0;
   private double normXY = 0;
   private double normX2Y = 0;
   private double normXY2 = 0;
   private double normX3 = 0;
   private double normY3 = 0;

   /**
    * Parallel lists where index i holds the x and y of one set pixel, filled by fillPixels.
    */
   private ArrayList<Integer> xs;
   private ArrayList<Integer> ys;
   /**
    * 0 limits computeMoments to second-order moments; any other value adds the third-order ones.
    */
   private int mode = 0;

   /**
    * Only stores its arguments; all moments stay zero until computeMoments or loadMoments runs.
    */
   public ShapeMoments(final DrawnObject shape, final int shapeMode) {
      source = shape;
      mode = shapeMode;
   }

   /**
    * Expects Doubles in this order: centroid x, centroid y, m11, m20, m02, m21, m12, m30, m03; any
    * other element type throws ClassCastException. Area is taken from the outline's getMode(), not
    * from the list, and a value under 2 stops after the centroids.
    */
   public final void loadMoments(final ArrayList list) {
      if (source.getOutline() == null) {
         return;
      }

      centroidX = ((Double) list.get(0)).doubleValue();
      centroidY = ((Double) list.get(1)).doubleValue();
      area = source.getOutline().getMode();
      if (source.getOutline().getMode() < 2) {
         return;
      }
      covXY = ((Double) list.get(2)).doubleValue();
      varX = ((Double) list.get(3)).doubleValue();
      varY = ((Double) list.get(4)).doubleValue();
      sumX2Y = ((Double) list.get(5)).doubleValue();
      sumXY2 = ((Double) list.get(6)).doubleValue();
      sumX3 = ((Double) list.get(7)).doubleValue();
      sumY3 = ((Double) list.get(8)).doubleValue();
      normXY = covXY / (area * area);
      normXX = varX / (area * area);
      normYY = varY / (area * area);
      // Third-order terms are divided by area to the power 2.5, so Hu moments 3 to 7 do not
      // depend on scale.
      normX2Y = sumX2Y / Math.pow(area, 2.5);
      normXY2 = sumXY2 / Math.pow(area, 2.5);
      normX3 = sumX3 / Math.pow(area, 2.5);
      normY3 = sumY3 / Math.pow(area, 2.5);
   }

   /**
    * Takes the mean pixel position as centroid and the pixel count as area, then sums central
    * moments about that centroid. Sums add to the fields' current values, which are zero on a new
    * instance. Without an outline nothing changes; with fewer than two pixels only centroid and
    * area are set.
    */
   public final void computeMoments() {
      if (source.getOutline() == null) {
         return;
      }
      // getPixelArea only sets the initial capacity; the lists grow as pixels are found.
      xs = new ArrayList<Integer>(source.getPixelArea());
      ys = new ArrayList<Integer>(source.getPixelArea());

      fillPixels();
      centroidX = ShapeMoments.mean(xs);
      centroidY = ShapeMoments.mean(ys);
      area = xs.size();
      if (xs.size() < 2) {
         return;
      }

      // Stopping here leaves the third-order fields, and the Hu entries built only from them, at
      // zero.
      if (mode == 0) {
         for (int i = 0; i < xs.size(); i++) {
            double xp = (xs.get(i)).intValue();
            double yp = (ys.get(i)).intValue();

            covXY += (xp - centroidX) * (yp - centroidY);
            varX += (xp - centroidX) * (xp - centroidX);
            varY += (yp - centroidY) * (yp - centroidY);
         }
         normXY = covXY / (area * area);
         normXX = varX / (area * area);
         normYY = varY / (area * area);
         return;
      }

      for (int i = 0; i < xs.size(); i++) {
         double xp = (xs.get(i)).intValue();
         double yp = (ys.get(i)).intValue();

         covXY += (xp - centroidX) * (yp - centroidY);
         varX += (xp - centroidX) * (xp - centroidX);
         varY += (yp - centroidY) * (yp - centroidY);
         sumX2Y += (xp - centroidX) * (xp - centroidX) * (yp - centroidY);
         sumXY2 += (xp - centroidX) * (yp - centroidY) * (yp - centroidY);
         sumX3 += (xp - centroidX) * (xp - centroidX) * (xp - centroidX);
         sumY3 += (yp - centroidY) * (yp - centroidY) * (yp - centroidY);
      }
      normXY = covXY / (area * area);
      normXX = varX / (area * area);
      normYY = varY / (area * area);
      normX2Y = sumX2Y / Math.pow(area, 2.5);
      normXY2 = sumXY2 / Math.pow(area, 2.5);
      normX3 = sumX3 / Math.pow(area, 2.5);
      normY3 = sumY3 / Math.pow(area, 2.5);
   }

   /**
    * Returns 0 for an empty list or one whose first element is not an Integer; otherwise the plain
    * average, e.g. 2, 4 and 9 give 5.0.
    */
   @SuppressWarnings("unchecked")
   private static double mean(final List pixelValue) {
      if ((pixelValue.size() < 1) || !(pixelValue.get(0) instanceof Integer)) {
         return 0;
      }
      double norm = 0;
      for (int i = 0; i < pixelValue.size(); i++) {
         norm += ((Integer) pixelValue.get(i)).doubleValue();
      }
      norm /= pixelValue.size();
      return norm;
   }

   /**
    * Half of atan2(2·m11, m20 - m02), in radians from -π/2 to π/2. Example: m11 0 with m20 above
    * m02 gives 0; with m20 below m02 atan2 yields π, so the result is π/2.
    */
   public final double orientation() {
      double orientation = 0; // radians
      orientation = Math.atan2((2 * covXY), varX - varY);
      orientation *= 0.5;
      // angle (radians)
      return orientation;
   }

   /**
    * Converts radians to degrees and folds the sign: negative angles are negated and the rest are
    * taken from 180, e.g. -30° gives 30, 45° gives 135 and 0 gives 180.
    */
   public static double angleOf(final double csysRadians) {
      double csysDegrees = Math.toDegrees(csysRadians);
      double angle = 0;
      if (csysDegrees < 0) {
         angle = -csysDegrees;
      } else {
         angle = 180.0 - csysDegrees;
      }
      return angle;
   }

   /**
    * Ratio of the larger to the smaller eigenvalue of the second-order moment matrix; their shared
    * factor of one half cancels. Example: m20 4, m02 1, m11 0 gives (5 + 3) / (5 - 3) = 4; m20
    * equal to m02 with m11 zero gives 1, and a one-pixel-wide line makes the denominator 0, so the
    * result is Infinity.
    */
   public final double eccentricity() {
      double eccentricity = 0;

      eccentricity = ((varX + varY) + Math.sqrt(((varX - varY) * (varX - varY)) + 4 * covXY * covXY))
            / ((varX + varY) - Math.sqrt(((varX - varY) * (varX - varY)) + 4 * covXY * covXY));

      return eccentricity;
   }

   /**
    * Entries 0 and 1 use only second-order fields, entries 2, 3, 4 and 6 only third-order ones,
    * and entry 5 mixes both; each reflects whatever the last compute or load filled in.
    */
   public final double[] getHuMoments() {
      double[] huMoments = new double[7];

      huMoments[0] = normXX + normYY;
      huMoments[1] = (normXX - normYY) * (normXX - normYY) + 4 * normXY * normXY;
      huMoments[2] = ((normX3 - 3.0 * normXY2) * (normX3 - 3.0 * normXY2)) + ((3.0 * normX2Y - normY3) * (3.0 * normX2Y - normY3));
      huMoments[3] = ((normX3 + normXY2) * (normX3 + normXY2)) + ((normX2Y + normY3) * (normX2Y + normY3));
      huMoments[4] = (normX3 - 3.0 * normXY2) * (normX3 + normXY2)
            * ((normX3 + normXY2) * (normX3 + normXY2) - 3.0 * (normX2Y + normY3) * (normX2Y + normY3))
            + (normY3 - 3.0 * normX2Y) * (normY3 + normX2Y)
            * ((normY3 + normX2Y) * (normY3 + normX2Y) - 3.0 * (normXY2 + normX3) * (normXY2 + normX3));
      huMoments[5] = (normXX - normYY) * ((normX3 + normXY2) * (normX3 + normXY2) - (normX2Y + normY3) * (normX2Y + normY3))
            + 4 * normXY * (normX3 + normXY2) * (normX2Y + normY3);
      huMoments[6] = ((3.0 * normX2Y - normY3) * (normX3 + normXY2))
            * ((normX3 + normXY2) * (normX3 + normXY2) - 3.0 * ((normX2Y + normY3) * (normX2Y + normY3)))
            - ((3.0 * normXY2 - normX3) * (normY3 + normX2Y))
            * ((normY3 + normX2Y) * (normY3 + normX2Y) - 3.0 * ((normXY2 + normX3) * (normXY2 + normX3)));
      return huMoments;
   }

   /**
    * Uses raw central moments, each divided by the area power that cancels scale: a second-order
    * moment grows as area squared and a third-order one as area to the 2.5, so two second-order
    * factors need area^4, four third-order ones area^10, one second plus two third area^7, and
    * three second plus two third area^11.
    */
   public final double[] getAffineInvariants() {
      double[] affine = new double[4];

      affine[0] = (varX * varY - covXY * covXY) / Math.pow(area, 4.0);
      affine[1] = (sumX3 * sumX3 * sumY3 * sumY3 - 6 * sumX3 * sumX2Y * sumXY2 * sumY3 + 4 * sumX3 * sumXY2 * sumXY2 * sumXY2
            + 4 * sumX2Y * sumX2Y * sumX2Y * sumY3 - 3 * sumX2Y * sumX2Y * sumXY2 * sumXY2)
            / Math.pow(area, 10.0);
      affine[2] = (varX * (sumX2Y * sumY3 - sumXY2 * sumXY2) - covXY * (sumX3 * sumY3 - sumX2Y * sumXY2) + varY
            * (sumX3 * sumXY2 - sumX2Y * sumX2Y))
            / Math.pow(area, 7.0);
      affine[3] = (varX * varX * varX * sumY3 * sumY3 - 6 * varX * varX * covXY * sumXY2 * sumY3 - 6 * varX * varX * varY * sumX2Y
            * sumY3 + 9 * varX * varX * varY * sumXY2 * sumXY2 + 12 * varX * covXY * covXY * sumX2Y * sumY3 + 6 * varX * covXY
            * varY * sumX3 * sumY3 - 18 * varX * covXY * varY * sumX2Y * sumXY2 - 8 * covXY * covXY * covXY * sumX3 * sumY3 - 6
            * varX * varY * varY * sumX3 * sumXY2 + 9 * varX * varY * varY * sumX2Y * sumX2Y + 12 * covXY * covXY * varY * sumX3
            * sumXY2 - 6 * covXY * varY * varY * sumX3 * sumX2Y + varY * varY * varY * sumX3 * sumX3)
            / Math.pow(area, 11.0);
      return affine;
   }

   public final double getCentroidX() {
      return centroidX;
   }

   public final double getCentroidY() {
      return centroidY;
   }

   public final double getNormYY() {
      return normYY;
   }

   public final double getNormXY() {
      return normXY;
   }

   public final double getNormXX() {
      return normXX;
   }

   /**
    * Renders the shape as a JAI ROI image and walks only its first band, recording each nonzero
    * sample's position. x and y count from 0 at the image's first column and row rather than from
    * the image's own origin.
    */
   private void fillPixels() {
      ROIShape roi = new ROIShape(source.getShape());
      PlanarImage pi = roi.getAsImage();

      RectIter roiRI = RectIterFactory.create(pi, pi.getBounds());
      int y = 0;
      int x = 0;
      int pixelVal = 0;

      roiRI.startBands();
      roiRI.startLines();
      while (!roiRI.finishedLines()) {
         roiRI.startPixels();
         x = 0;
         while (!roiRI.finishedPixels()) {
            pixelVal = roiRI.getSample();
            if (pixelVal != 0) {
               xs.add(Integer.valueOf(x));
               ys.add(Integer.valueOf(y));
            }
            x++;
            roiRI.nextPixel();
         }
         y++;
         roiRI.nextLine();
      }
   }

   /**
    * Works in a byte matrix from toMatrix(1) where 1 marks foreground, 2 marks hole cells and an
    * outer ring of cells is padding, then copies the 1 cells into a row-major mask. Returns null
    * when the shape has no outline.
    */
   public final boolean[] buildMask() {

      if (source.getOutline() == null) {
         return null;
      }

      Rectangle bounds = source.getBoundingBox();
      bounds.height += 1; // for padding
      bounds.width += 1;
      ContourCode contourCode = source.getOutline();
      byte[][] data = contourCode.toMatrix(1);
      int area = 0;

      // Fill the edge gaps
      for (int i = 0; i < data.length; i++) {
         // Because j rises and each write is seen by the next step, a 1 spreads to the end of its
         // row: 0 1 0 0 becomes 0 1 1 1. Every row is assumed as long as row 0.
         for (int j = 1; j < data[0].length; j++) {
            if (data[i][j - 1] == 1 && data[i][j] == 0) {
               data[i][j] = 1;
            }
         }
      }

      // Check for holes
      Vector<?> holes = source.getHoles();

      if (holes != null) {
         for (int i = 0; i < holes.size(); i++) {
            ContourCode hole = (ContourCode) holes.get(i);

            // Subtract the bounding box corner, then add 1 for the padding ring; e.g. start (12,
            // 7) with corner (10, 5) gives column 3, row 3.
            int x = hole.getStartX() - bounds.x + 1;
            int y = hole.getStartY() - bounds.y + 1;
            data[y][x] = 2;
            if (hole.getChainCode() != null) {
               byte[] chainCode = hole.getChainCode();

               for (int j = 0; j < chainCode.length; j++) {
                  byte chainPoint = chainCode[j];

                  // Each chain byte indexes DIR_X and DIR_Y to step to the next outline cell,
                  // which is marked 2 so the fill below stops there.
                  x += DrawnObject.DIR_X[chainPoint];
                  y += DrawnObject.DIR_Y[chainPoint];
                  data[y][x] = 2;
               }
               x = hole.getStartX() - bounds.x + 1;
               y = hole.getStartY() - bounds.y + 1;
               // Fill the spaces inside the hole

               int area1 = 2;
               // selected aliases data, so the fill writes straight into the matrix.
               byte[][] selected = data;
               // Seeds a 4-connected fill one row below the hole's start; each reachable cell not
               // yet 2, whether 0 or 1, becomes 2, and the walk stops only at cells already 2 or
               // at the matrix edge.
               Point node = new Point(x, y + 1);
               int connectedCount = 1;
               Stack<Integer[]> activePixels = new Stack<Integer[]>();
               int width = selected[0].length;
               int height = selected.length;
               selected[node.y][node.x] = 2;
               activePixels.push(new Integer[] { Integer.valueOf(node.x), Integer.valueOf(node.y) });
               while (!activePixels.empty()) {
                  Integer[] xy = activePixels.pop();
                  // North
                  Integer x1 = xy[0];
                  Integer y1 = xy[1];

                  x1 = Integer.valueOf(x1.intValue());
                  y1 = Integer.valueOf(y1.intValue() - 1);
                  if (!((x1.intValue() < 0) || (x1.intValue() >= width)) && !((y1.intValue() < 0) || (y1.intValue() >= height))) {
                     // Checking for 2 before marking and pushing keeps each cell on the stack at
                     // most once.
                     if (selected[y1.intValue()][x1.intValue()] != 2) {
                        connectedCount++;
                        selected[y1.intValue()][x1.intValue()] = 2;
                        activePixels.push(new Integer[] { Integer.valueOf(x1.intValue()), Integer.valueOf(y1.intValue()) });
                     }
                  }
                  // South
                  x1 = xy[0];
                  y1 = xy[1];
                  x1 = Integer.valueOf(x1.intValue());
                  y1 = Integer.valueOf(y1.intValue() + 1);
                  if (!((x1.intValue() < 0) || (x1.intValue() >= width)) && !((y1.intValue() < 0) || (y1.intValue() >= height))) {
                     if (selected[y1.intValue()][x1.intValue()] != 2) {
                        connectedCount++;
                        selected[y1.intValue()][x1.intValue()] = 2;
                        activePixels.push(new Integer[] { Integer.valueOf(x1.intValue()), Integer.valueOf(y1.intValue()) });
                     }
                  }
                  // East
                  x1 = xy[0];
                  y1 = xy[1];
                  x1 = Integer.valueOf(x1.intValue() + 1);
                  y1 = Integer.valueOf(y1.intValue());
                  if (!((x1.intValue() < 0) || (x1.intValue() >= width)) && !((y1.intValue() < 0) || (y1.intValue() >= height))) {
                     if (selected[y1.intValue()][x1.intValue()] != 2) {
                        connectedCount++;
                        selected[y1.intValue()][x1.intValue()] = 2;
                        activePixels.push(new Integer[] { Integer.valueOf(x1.intValue()), Integer.valueOf(y1.intValue()) });
                     }
                  }
                  // West
                  x1 = xy[0];
                  y1 = xy[1];
                  x1 = Integer.valueOf(x1.intValue() - 1);
                  y1 = Integer.valueOf(y1.intValue());
                  if (!((x1.intValue() < 0) || (x1.intValue() >= width)) && !((y1.intValue() < 0) || (y1.intValue() >= height))) {
                     if (selected[y1.intValue()][x1.intValue()] != 2) {
                        connectedCount++;
                        selected[y1.intValue()][x1.intValue()] = 2;
                        activePixels.push(new Integer[] { Integer.valueOf(x1.intValue()), Integer.valueOf(y1.intValue()) });
                     }
                  }
               }
               int full1 = connectedCount;

               // Restore the hole outline as foreground
               for (int j1 = 0; j1 < chainCode.length; j1++) {
                  byte chainPoint1 = chainCode[j1];

                  // Retraces the same outline from the start, since x and y were reset before the
                  // fill and the fill does not touch them.
                  x += DrawnObject.DIR_X[chainPoint1];
                  y += DrawnObject.DIR_Y[chainPoint1];
                  data[y][x] = 1;
               }
            }
         }
      }
      // The mask drops the padding ring, so it is two cells narrower and two shorter than the
      // matrix.
      boolean[] pixels = new boolean[(data.length - 2) * (data[0].length - 2)];
      int count = ShapeMoments.fillMask(data, 1, pixels);

      // Prints both numbers when the mask's cell count differs from the outline's getMode(), the
      // value loadMoments also takes as area; the mask is returned either way.
      if (count != contourCode.getMode()) {
         System.out.println("blob :" + contourCode.getMode() + " " + count);
      }
      return pixels;
   }

   /**
    * Copies cells equal to tag into map, skipping the outer ring and shifting indices by one; map
    * must hold (rows - 2) * (columns - 2) entries. Example: a 5 by 6 matrix gives width 4, and row
    * 2, column 3 lands at (3 - 1) + (2 - 1) * 4 = 6. Returns how many cells matched.
    */
   private static int fillMask(byte[][] matrix, int tag, boolean[] map) {
      int width = matrix[0].length - 2;
      int count = 0;

      for (int row = 1; row < matrix.length - 1; row++) {
         for (int col = 1; col < matrix[0].length - 1; col++) {
            if (matrix[row][col] == tag) {
               map[(col - 1) + (row - 1) * width] = true;
               count++;
            }
         }
      }
      return count;
   }

}
