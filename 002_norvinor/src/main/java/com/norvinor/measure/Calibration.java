/*
 * Maps pixel coordinates to output coordinates: each axis gets its offset added, y can first be
 * mirrored as maxIndex - y, and the scale methods then multiply by distance unless pixel units
 * were chosen.
 */
package com.norvinor.measure;

public final class Calibration {

   private double spacing;
   private double scale;
   private boolean flipped;
   private int offsetX;
   private int offsetY;
   private int maxIndex;
   private String unit;

   /**
    * scale stays 1.0 when usePixels is true, while spacing keeps distance either way.
    */
   public Calibration(final double distance, final boolean usePixels, final int x, final int y, final boolean flip,
         final int points, final String units) {
      this.offsetY = y;
      this.offsetX = x;
      this.flipped = flip;
      scale = 1.0;
      if (!usePixels) {
         scale = distance;
      }
      spacing = distance;
      maxIndex = points - 1;
      unit = units;
   }

   public final double getSpacing() {
      return spacing;
   }

   public final String getUnit() {
      return unit;
   }

   public final double calibrateX(final double x) {
      return x + offsetX;
   }

   public final double calibrateY(final double y) {
      double valY = y;

      if (flipped) {
         valY = maxIndex - y;
      }
      return valY + offsetY;
   }

   public final double scaleX(final double x) {
      return scale * (x + offsetX);
   }

   /**
    * Example: points 100, flipped, offsetY 5, scale 0.5 and y 10 give (99 - 10 + 5) * 0.5 = 47.
    */
   public final double scaleY(final double y) {
      double valY = y;

      if (flipped) {
         valY = maxIndex - y;
      }
      return scale * (valY + offsetY);
   }

}
