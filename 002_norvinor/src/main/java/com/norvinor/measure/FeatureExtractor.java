/*
 * Computes calibrated measurements of a DrawnObject for a chosen subset of indices into
 * MeasureIndex.names. extractFeatures tests the selection flags in ascending index order and
 * appends a Double for each handled flag, so list positions follow the order of the true entries.
 * When the outline has no stored samples, values are derived from the shape itself through
 * RoiMeasure and ShapeMoments.computeMoments. Otherwise length, area and moments are read from the
 * stored sample list. The static helpers estimate perimeter from a chain code, measure rotated
 * extents, and store a width-per-angle profile on the outline.
 */
package com.norvinor.measure;

import com.norvinor.drawing.DrawnObject;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;

public final class FeatureExtractor {

  public FeatureExtractor(DrawnObject sro, Calibration cal) {
    this.sro = sro;
    this.cal = cal;
  }

  private DrawnObject sro; // shape to analyze
  private Calibration cal;
  /**
   * Replaced on every extractFeatures call and read only within that call.
   */
  private ShapeMoments sh;

  /**
   * Handles one index. A negative index gives 0.0, and an index at or past the names length goes
   * to the outline's getSample. Any other index runs extractFeatures with only that flag set and
   * capacity 1, then returns the single element.
   */
  public final Double getFeature(int feature) {
    boolean[] what = new boolean[MeasureIndex.names.length];
    if (feature < 0) {
      return new Double(0.0);
    }
    else if (feature >= what.length) {
      return this.sro.getOutline().getSample(feature);
    }
    else {
      what[feature] = true;
      ArrayList features = extractFeatures(what,1);
      return ( (Double) features.get(0));
    }
  }

  /*
   * Feature extraction based on input array of desired features.
   * The ArrayList capacity should equal the number of true elements
   * in the 'what'.
   */
  public final ArrayList<Double> extractFeatures(boolean[] what,
                                        int capacity) {

    // A null sample list selects the computed path. The else branch instead reads length from
    // index 9 and area from index 10 of the stored list and loads the moments from it.
    if (this.sro.getOutline().getSamples() == null) {
      // computed from the shape's pixels

      int INVARIANT = MeasureIndex.anyInvariantSelected(what);
      // Spacing converts pixels to calibrated units: lengths are multiplied by it once and areas
      // by its square. For example, spacing 0.5 and 40 pixels give an area of 10.0. Capacity only
      // presizes the list.
      double pixSize = this.cal.getSpacing();
      ArrayList<Double> features = new ArrayList<Double> (capacity);

      if (what[0]) {
        features.add(cal.scaleX(this.sro.getOutline().getStartX()));
      }
      if (what[1]) {
        features.add(cal.scaleY(this.sro.getOutline().getStartY()));
      }
      if (what[2]) {
        features.add(cal.scaleX(this.sro.getBoundingBox().getX()));
      }
      if (what[3]) {
        features.add(cal.scaleY(this.sro.getBoundingBox().getY()));
      }
      if (what[4]) {
        features.add(pixSize * this.sro.getBoundingBox().getWidth());
      }
      if (what[5]) {
        features.add(pixSize * this.sro.getBoundingBox().getHeight());
      }
      if (what[6]) {
        features.add(pixSize*pixSize*(double) this.sro.getPixelArea());
      }

      double parimeter = 0;
      // The perimeter is also computed when 32 or 38 is selected, because those features divide by
      // it; otherwise it stays 0.
      if (what[7] || what[32] || what[38]) {
        parimeter = pixSize * parity(this.sro.getOutline().getChainCode());
        if (what[7]) {
          features.add(parimeter);
        }
      }

      RoiMeasure ra = null;
      Double rl = null;
      Double ra2 = null;

      // RoiMeasure is built only when its length or area is needed, either directly or by the
      // ratio features 37 and 38, which reuse rl and ra2 further down.
      if (what[8] || what[9] || what[37] || what[38]) {
        ra = new RoiMeasure(this.sro);
        if (what[8] || what[37]) {
          rl = pixSize * pixSize * ra.getLength();
          if (what[8]) {
            features.add(rl);
          }
        }
        if (what[9] || what[38]) {
          ra2 = pixSize * ra.getArea();
          if (what[9]) {
            features.add(ra2);
          }
        }
      }

      if (what[10]) {
        // A null hole list is reported as zero holes.
        if (this.sro.getHoles() != null) {
          features.add(new Double( (double) this.sro.getHoles().size()));
        }
        else {
          features.add(Double.valueOf(0.0));
        }
      }

      if (what[11]) {
        features.add(pixSize * pixSize * (double) this.sro.getIntegratedValue());
      }

      // shape moments
      sh = new ShapeMoments(this.sro, INVARIANT);
      // Moments are computed on this path whether or not any moment feature is selected.
      // INVARIANT, passed to the constructor, also gates the invariant block below.
      sh.computeMoments();

      if (what[12]) {
        // Adds the bounding-box origin to the moment centroid before calibrating. For example, a
        // centroid of 3.0 in a box at x 10 is scaled from 13.0.
        features.add(cal.scaleX(sh.getCentroidX() + (double) this.sro.getBoundingBox().x));
      }
      if (what[13]) {
        features.add(cal.scaleY(sh.getCentroidY() + (double) this.sro.getBoundingBox().y));
      }
      if (what[14]) {
        features.add(Double.valueOf(ShapeMoments.angleOf(sh.orientation())));
      }

      double[] dims = null;
      // The rotated extents feed the length and width features and the ratios 34 to 36. dims[0] is
      // the larger extent and dims[1] the smaller.
      if (what[15] || what[16] || what[34] || what[35] || what[36]) {
        dims = boundingDimensions(this.sro.getShape(), sh.orientation());
        if (what[15]) {
          features.add(Double.valueOf(pixSize * dims[0]));
        }
        if (what[16]) {
          features.add(Double.valueOf(pixSize * dims[1]));
        }
      }
      if (what[17]) {
        features.add(Double.valueOf(sh.eccentricity()));
      }

      if (what[18]) {
        features.add(Double.valueOf(sh.getNormXY()));
      }
      if (what[19]) {
        features.add(Double.valueOf(sh.getNormXX()));
      }
      if (what[20]) {
        features.add(Double.valueOf(sh.getNormYY()));
      }

      // Indices 21 to 27 take the seven Hu moments and 28 to 31 the first four affine invariants.
      // They are appended only when INVARIANT is 1.
      if (INVARIANT == 1) { // extract invariants
        double[] normInvar = sh.getHuMoments();
        double[] affInvar = sh.getAffineInvariants();
        if (what[21]) {
          features.add(Double.valueOf(normInvar[0]));
        }
        if (what[22]) {
          features.add(Double.valueOf(normInvar[1]));
        }
        if (what[23]) {
          features.add(Double.valueOf(normInvar[2]));
        }
        if (what[24]) {
          features.add(Double.valueOf(normInvar[3]));
        }
        if (what[25]) {
          features.add(Double.valueOf(normInvar[4]));
        }
        if (what[26]) {
          features.add(Double.valueOf(normInvar[5]));
        }
        if (what[27]) {
          features.add(Double.valueOf(normInvar[6]));
        }
        if (what[28]) {
          features.add(Double.valueOf(affInvar[0]));
        }
        if (what[29]) {
          features.add(Double.valueOf(affInvar[1]));
        }
        if (what[30]) {
          features.add(Double.valueOf(affInvar[2]));
        }
        if (what[31]) {
          features.add(Double.valueOf(affInvar[3]));
        }
      }

      if (what[32]) {
        // Circularity is 4πA/P² with A and P both calibrated, so a disc of area πr² and perimeter
        // 2πr gives 1. A zero perimeter gives Infinity or NaN.
        features.add(Double.valueOf(pixSize * 4 * Math.PI * pixSize *
                                    (double) this.sro.getPixelArea()
                                    / (parimeter * parimeter)));
      }
      if (what[33]) {
        // Equivalent circular diameter, sqrt(4A/π); a calibrated area of π gives 2.
        features.add(Double.valueOf(Math.sqrt(pixSize * pixSize *
            (double) this.sro.getPixelArea() * 4 / Math.PI)));
      }
      if (what[34]) {
        // Smaller extent over larger, so the result is at most 1 for positive extents. Spacing
        // cancels, so dims stays unscaled here and in the next two ratios.
        features.add(Double.valueOf(dims[1] / dims[0]));
      }
      if (what[35]) {
        double area = (double) this.sro.getPixelArea();
        // Relative excess of the ellipse with axes dims[0] and dims[1] over the pixel count. Axes
        // 10 and 4 with 20 pixels give (31.42 - 20) / 20 ≈ 0.57.
        features.add(Double.valueOf( (Math.PI * dims[0] * dims[1] / 4 - area) /
                                    area));
      }
      if (what[36]) {
        double area = (double) this.sro.getPixelArea();
        // Same excess measured for the rotated bounding rectangle; 10 by 4 with 20 pixels gives
        // (40 - 20) / 20 = 1.0.
        features.add(Double.valueOf( (dims[0] * dims[1] - area) / area));
      }

      if (what[37]) {
        // rl is set here, because selecting 37 also satisfies the guard that computes it above.
        features.add(Double.valueOf(pixSize * pixSize *
                                    (double) this.sro.getPixelArea() / rl.doubleValue()));
      }

      if (what[38]) {
        // Selecting 38 triggers both the RoiMeasure area and the perimeter steps, so ra2 and
        // parimeter are both available.
        features.add(Double.valueOf(ra2.doubleValue() / parimeter));
      }
      return (features);
    }
    else {
      // computed from the stored contour data
      int INVARIANT = MeasureIndex.anyInvariantSelected(what);
      double pixSize = this.cal.getSpacing();

      // Stored sample list. Index 9 supplies the length, index 10 the area, and loadMoments reads
      // the moment values from the same list.
      ArrayList aa = this.sro.getOutline().getSamples();

      ArrayList<Double> features = new ArrayList<Double> (capacity);

      if (what[0]) {
        features.add(cal.scaleX(this.sro.getOutline().getStartX()));
      }
      if (what[1]) {
        features.add(cal.scaleY(this.sro.getOutline().getStartY()));
      }
      if (what[2]) {
        features.add(cal.scaleX(this.sro.getBoundingBox().getX()));
      }
      if (what[3]) {
        features.add(cal.scaleY(this.sro.getBoundingBox().getY()));
      }
      if (what[4]) {
        features.add(pixSize * this.sro.getBoundingBox().getWidth());
      }
      if (what[5]) {
        features.add(pixSize * this.sro.getBoundingBox().getHeight());
      }
      if (what[6]) {
        features.add(pixSize * pixSize * (double) this.sro.getPixelArea());
      }

      double p = 0;
      if (what[7] || what[32] || what[38]) {
        p = pixSize * parity(this.sro.getOutline().getChainCode());
        if (what[7]) {
          features.add(p);
        }
      }

      Double rl = null;
      Double ra2 = null;

      if (what[8] || what[9] || what[37] || what[38]) {
        if (what[8] || what[37]) {
          // Same scaling as the computed path, applied to the stored length instead of a
          // RoiMeasure result.
          rl = pixSize * pixSize * ( (Double) aa.get(9)).doubleValue();
          if (what[8]) {
            features.add(rl);
          }
        }
        if (what[9] || what[38]) {
          ra2 = pixSize * ( (Double) aa.get(10)).doubleValue();
          if (what[9]) {
            features.add(ra2);
          }
        }
      }

      if (what[10]) {
        if (this.sro.getHoles() != null) {
          features.add(new Double( (double) this.sro.getHoles().size()));
        }
        else {
          features.add(Double.valueOf(0.0));
        }
      }

      if (what[11]) {
        features.add(pixSize * pixSize * (double) this.sro.getIntegratedValue());
      }

      // shape moments
      sh = new ShapeMoments(this.sro, INVARIANT);
      // Loading the moments replaces the pixel pass. From here on, every step matches the computed
      // path, reading the same ShapeMoments accessors.
      sh.loadMoments((ArrayList) aa);

      if (what[12]) {
        features.add(cal.scaleX(sh.getCentroidX() + (double) this.sro.getBoundingBox().x));
      }
      if (what[13]) {
        features.add(cal.scaleY(sh.getCentroidY() + (double) this.sro.getBoundingBox().y));
      }
      if (what[14]) {
        features.add(Double.valueOf(ShapeMoments.angleOf(sh.orientation())));
      }

      double[] dims = null;
      if (what[15] || what[16] || what[34] || what[35] || what[36]) {
        dims = boundingDimensions(this.sro.getShape(), sh.orientation());
        if (what[15]) {
          features.add(Double.valueOf(pixSize * dims[0]));
        }
        if (what[16]) {
          features.add(Double.valueOf(pixSize * dims[1]));
        }
      }
      if (what[17]) {
        features.add(Double.valueOf(sh.eccentricity()));
      }

      if (what[18]) {
        features.add(Double.valueOf(sh.getNormXY()));
      }
      if (what[19]) {
        features.add(Double.valueOf(sh.getNormXX()));
      }
      if (what[20]) {
        features.add(Double.valueOf(sh.getNormYY()));
      }

      if (INVARIANT == 1) { // extract invariants
        double[] normInvar = sh.getHuMoments();
        double[] affInvar = sh.getAffineInvariants();
        if (what[21]) {
          features.add(Double.valueOf(normInvar[0]));
        }
        if (what[22]) {
          features.add(Double.valueOf(normInvar[1]));
        }
        if (what[23]) {
          features.add(Double.valueOf(normInvar[2]));
        }
        if (what[24]) {
          features.add(Double.valueOf(normInvar[3]));
        }
        if (what[25]) {
          features.add(Double.valueOf(normInvar[4]));
        }
        if (what[26]) {
          features.add(Double.valueOf(normInvar[5]));
        }
        if (what[27]) {
          features.add(Double.valueOf(normInvar[6]));
        }
        if (what[28]) {
          features.add(Double.valueOf(affInvar[0]));
        }
        if (what[29]) {
          features.add(Double.valueOf(affInvar[1]));
        }
        if (what[30]) {
          features.add(Double.valueOf(affInvar[2]));
        }
        if (what[31]) {
          features.add(Double.valueOf(affInvar[3]));
        }

      }

      if (what[32]) {
        features.add(Double.valueOf(pixSize * 4 * Math.PI * pixSize *
                                    (double) this.sro.getPixelArea() / (p * p)));
      }
      if (what[33]) {
        features.add(Double.valueOf(Math.sqrt(pixSize * pixSize *
            (double) this.sro.getPixelArea() * 4 / Math.PI)));
      }
      if (what[34]) {
        features.add(Double.valueOf(dims[1] / dims[0]));
      }
      if (what[35]) {
        double area = (double) this.sro.getPixelArea();
        features.add(Double.valueOf( (Math.PI * dims[0] * dims[1] / 4 - area) /
                                    area));
      }
      if (what[36]) {
        double area = (double) this.sro.getPixelArea();
        features.add(Double.valueOf( (dims[0] * dims[1] - area) / area));
      }

      if (what[37]) {
        features.add(Double.valueOf(pixSize * pixSize *
                                    (double) this.sro.getPixelArea() / rl.doubleValue()));
      }

      if (what[38]) {
        // ra2 and p are both set, because selecting 38 satisfies the perimeter guard and the area
        // guard above.
        features.add(Double.valueOf(ra2.doubleValue() / p));
      }
      return (features);
    }
  }

  /* used to estimate perimeter from chain-code */
  public static double parity(byte[] a) {
    int ones = 0;
    int corners = 0;
    int twos = 0;
    if (a.length == 0) {
      return (2.0);
    } // minimum perimeter is 2
    // The first code is counted outside the loop because it has no predecessor for the corner
    // test. The last code is never compared back to the first.
    if ( (a[0] % 2) != 0) {
      ones++;
    }
    else {
      twos++;
    }
    for (int i = 1; i < a.length; i++) {
      if ( (a[i] % 2) != 0) {
        ones++;
      }
      else {
        twos++;
      }
      if (a[i] != a[i - 1]) {
        corners++;
      }
    }
    // Odd codes weigh 1.406, even codes 0.980, and each change between neighbours subtracts 0.091.
    // For example, {0,0,1,2} gives ones 1, twos 3 and corners 2, so 1.406 + 2.940 - 0.182 = 4.164.
    return (1.406 * ones + .980 * twos - .091 * corners);
  }

  /**
   * Computes the bounding box of the shape h rotated by -theta.
   * The dimension array contains length, width.
   */
  public static double[] boundingDimensions(java.awt.Shape h, double theta) {
    double[] a = new double[2];
    // A null shape yields {0.0, 0.0}.
    if (h == null) {
      return (a);
    }
    if ( (h.getBounds().width == 1) && (h.getBounds().height == 1)) {
      a[0] = 1.0;
      a[1] = 1.0;
    }
    else {
      // Rotating by -theta carries a direction at angle theta onto the x axis, so the axis-aligned
      // bounds of the result follow that direction. A shape with 1 by 1 bounds skips this and
      // reports 1 by 1.
      final AffineTransform rotater = AffineTransform.getRotateInstance( -theta);
      Shape s = rotater.createTransformedShape(h);
      a[0] = s.getBounds2D().getHeight();
      a[1] = s.getBounds2D().getWidth();
      // After this swap a[0] is never smaller than a[1], regardless of which rotated side was
      // longer.
      if (a[1] > a[0]) { // swap values if opposite ordered
        double swap = a[1];
        a[1] = a[0];
        a[0] = swap;
      }
    }
    return (a);
  }

  /**
   *  Measures the shape's width at each rotation from 0 to 180 degrees and
   *  stores the widths followed by their minimum and maximum.
   *  @param deg the rotation step in degrees
   */
  public static void computeFeretDiameters(DrawnObject sro, int deg) {
    // A null shape returns before anything is stored on the outline.
    if (sro.getShape() == null) {
      return;
    }
    ArrayList ferets = new ArrayList();
    double min = Double.MAX_VALUE;
    double max = Double.MIN_VALUE;
    // deg must be positive for the loop to finish. With deg 30 it measures at 0, 30, ..., 150,
    // which gives six widths and an eight-element list once min and max are appended.
    for (int theta = 0; theta < 180; theta += deg) {
      Rectangle r = sro.getShape().getBounds();
      if ( (r.width == 1) && (r.height == 1)) {
        ferets.add(Double.valueOf(1.0));
        if (1d < min) {
          min = 1d;
        }
        if (1d > max) {
          max = 1d;
        }
      }
      else {
        AffineTransform txX = AffineTransform.getRotateInstance(Math.
            toRadians(theta));
        Shape ss = txX.createTransformedShape( sro.getShape());
        // The width of the rotated shape's axis-aligned bounds is its extent along x at this
        // angle.
        double dist = ss.getBounds2D().getWidth();

        ferets.add(Double.valueOf(dist));
        if (dist < min) {
          min = dist;
        }
        if (dist > max) {
          max = dist;
        }

      }

    } // for theta
      ferets.add(Double.valueOf(min));
      ferets.add(Double.valueOf(max));
      ferets.trimToSize();
      // Hands the widths, followed by their minimum and maximum, to the outline through setProfile
      // with 0 as the second argument.
      sro.getOutline().setProfile(ferets, 0);
  }

}
