package com.norvinor.measure;

import com.norvinor.operator.background.Contour;

import java.awt.Rectangle;
import java.util.ArrayList;

/*
 * Centroid and second-order moments of the pixels inside a contour.
 */
public final class MomentStatistics {

  /* First and second moments for all points */
  private double centroidX = 0.0;
  private double centroidY = 0.0;
  private Contour image;
  private ArrayList<Integer> xs;
  private ArrayList<Integer> ys;
  private double varianceX = 0.0;
  private double varianceY = 0.0;
  private double covariance = 0.0;

  /**
   * A null contour leaves all moments at zero and the pixel lists null.
   */
  public MomentStatistics(Contour h) {
    image = h;
    computeMoments();
  }

  /**
   * Collects the inside pixels and computes the centroid and the
   * second-order central moments.
   */
  private void computeMoments() {
    if (image == null) {
      return;
    }

    xs = new ArrayList<Integer> ();
    ys = new ArrayList<Integer> ();

    Rectangle bounds = image.getBounds();

    // Both loops include the far edge, bounds.x + width and bounds.y + height, so one extra column
    // and row are tested.
    for (int y = bounds.y; y <= bounds.y + bounds.height; y++) {
      for (int x = bounds.x; x <= bounds.x + bounds.width; x++) {
        if (image.isInsideEvenOdd(x,y)) {
          xs.add(x);
          ys.add(y);
        }
      }
    }

    centroidX = mean(xs);
    centroidY = mean(ys);

    // With fewer than two pixels the variances and covariance stay 0.
    if (xs.size() < 2) {
      return;
    }

    // These are sums, not divided by the count, so their scale grows with the pixel count; the
    // ratios below are unaffected.
    for (int i = 0; i < xs.size(); i++) {
      double x = xs.get(i).doubleValue();
      double y = ys.get(i).doubleValue();
      covariance += (x - centroidX) * (y - centroidY);
      varianceX += (x - centroidX) * (x - centroidX);
      varianceY += (y - centroidY) * (y - centroidY);
    }
  }

  private static double mean(ArrayList<Integer> vals) {
    if (vals.size() < 1) {
      return 0;
    }
    // Uses an int accumulator, which can overflow for very large regions with large coordinates.
    int mean = 0;
    for (int i = 0; i < vals.size(); i++) {
      mean += vals.get(i).intValue();
    }
    return ( (double) mean / vals.size());
  }

  /*
   * Angle of the principal axis in radians.
   */
  private double orientation() {
    // Principal axis angle from atan2 so all quadrants resolve, for example a diagonal with equal
    // variances gives pi/4.
    return 0.5 * Math.atan2(2.0 * covariance, (varianceX - varianceY));
  }

  /*
   * Relative difference between the area of the fitted ellipse and the
   * pixel count, plus 0.5.
   */
  public final double getArea() {
    // Fails with a null pointer when the contour was null, because xs is then never created.
    double num = this.xs.size();
    double[] dims = FeatureExtractor.boundingDimensions(this.image, orientation());
    return( ( (Math.PI * dims[0] * dims[1] / 4) - num) / num + 0.5);
  }

  public final double getMajorAxis() {
    double[] dims = FeatureExtractor.boundingDimensions(this.image, orientation());
    return(dims[0]);
  }

  /*
   * Ratio of the larger to the smaller eigenvalue of the second-moment
   * matrix.
   */
  public final double getAspectRatio() {
    // The numerator and denominator are the larger and smaller eigenvalues, each times two. A
    // straight line makes the denominator 0, giving infinity.
    double cond = varianceX + varianceY +
        Math.sqrt( (varianceX - varianceY) * (varianceX - varianceY) +
                  4.0 * covariance * covariance);
    cond /= varianceX + varianceY -
        Math.sqrt( (varianceX - varianceY) * (varianceX - varianceY) +
                  4.0 * covariance * covariance);
    return (cond);
  }

  @Override
  protected final void finalize() {
    image = null;
    xs = null;
    ys = null;
  }

}
