/*
 * Holds one labelled region: its label, a pixel count, a list of Integer points seeded with the
 * constructor's pixel argument, a boolean mask and a bounding rectangle. Each setter replaces its
 * field with no checks.
 */
package com.norvinor.measure;

import java.awt.Rectangle;
import java.util.ArrayList;

public final class Blob {

   private int label = 0;
   private ArrayList<Integer> points;
   private int count = 0;
   private boolean[] mask;
   private Rectangle bounds;

   /**
    * count comes from area, not from the points list, so later addPoint calls leave getCount
    * unchanged.
    */
   public Blob(final int pixel, final int area, final boolean[] blob, final int blobLabel, final Rectangle blobRect) {
      this.count = area;mask = blob; label = blobLabel;bounds = blobRect;
      points = new ArrayList<Integer>();
      points.add(Integer.valueOf(pixel));
   }

   public final int getLabel() { return label; }

   public final void addPoint(final Integer x) {
      points.add(x);
   }

   /**
    * Returns the field itself, so a caller that adds to the list changes this blob.
    */
   public final ArrayList<Integer> getPoints() {
      return points;
   }

   public final boolean[] getMask() {
      return mask;
   }

   public final void setMask(final boolean[] blob) {
      this.mask = blob;
   }

   public final void setLabel(final int blobLabel) {
      label = blobLabel;
   }

   public final int getCount() {
      return count;
   }

   public final void setCount(final int blobCount) {
      this.count = blobCount;
   }

   public final Rectangle getBounds() {
      return bounds;
   }

   public final void setBounds(final Rectangle blobRect) {
      this.bounds = blobRect;
   }

}
