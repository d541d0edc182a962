/*
 * Shows an enlarged view of a small rectangle of a source image. It also passes that rectangle's
 * pixel values, read from a separate sample image, to a MaskConsumer. setRegion is the entry
 * point: it builds an iterator over the source, repaints, and when asked reads the sample pixels
 * and calls onMask. Each paint rewinds the stored iterator and draws every pixel as a 7×7 square.
 */
package com.norvinor.segmentation;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;

import javax.media.jai.PlanarImage;
import javax.media.jai.iterator.RectIter;
import javax.media.jai.iterator.RectIterFactory;
import javax.swing.JPanel;

/**
 * Panel that plots the pixels of a region of the source image.
 */
public final class PixelPreviewPanel extends JPanel {

  private PlanarImage sourceImage;
  private PlanarImage sampleImage;
  private Rectangle region;
  private MaskConsumer target;
  private int pixelSize = 3;
  /**
   * Iterator over the current region of sourceImage; built by setRegion and rewound at the start
   * of every paint, so repeated repaints read from the top again.
   */
  private RectIter regionIter;
  /**
   * Band count of sourceImage, updated only when setRegion manages to build its iterator.
   */
  private int bandCount;

//------------------------------------------------------------------------------

  /**
   * Constructor.
   * @param target the object notified with the pixel values of the region.
   */
  public PixelPreviewPanel(MaskConsumer target) {

    super();

    this.region = null;
    this.target = target;

    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  protected void finalize() throws Throwable{

    this.target = null;
    this.sourceImage = null;
    this.sampleImage = null;
    super.finalize();
  }

//------------------------------------------------------------------------------

  /**
   * Paints the pixels of the current region.
   */
  protected void paintComponent(Graphics g) {

    super.paintComponent(g);

    // Nothing is drawn until a region has been set.
    if (g instanceof Graphics2D && region != null) {

      Graphics2D g2 = (Graphics2D)g;
      // The colour and stroke are restored after painting so later painting with g is unaffected.
      Color c = g2.getColor();
      Stroke s = g2.getStroke();

      paintRegion(g2);

      g2.setColor(c);
      g2.setStroke(s);
    }
  }

//------------------------------------------------------------------------------

  /**
   * Plots the pixels of the region, each one as a 7x7 square.
   */
  private void paintRegion(Graphics2D g2) {

    if (regionIter != null) {

      // At least three entries, and one per band for images with more than 3 bands.
      final int[] pix = new int[Math.max(3, bandCount)];
      regionIter.startBands();
      regionIter.startLines();
      int lineNumber = 0;

      while (!regionIter.finishedLines()) {

        regionIter.startPixels();
        int pixelNumber = 0;

        while (!regionIter.finishedPixels()) {

          regionIter.getPixel(pix);

          // One band is drawn as grey, otherwise the first three bands as RGB; Color rejects
          // values outside 0..255, so 8-bit samples are expected.
          if (bandCount == 1) {

            g2.setColor(new Color(pix[0],pix[0],pix[0]));
          }
          else {

            g2.setColor(new Color(pix[0],pix[1],pix[2]));
          }

          final int pixelSize = 7;
          g2.fillRect(pixelNumber*pixelSize, lineNumber*pixelSize, pixelSize, pixelSize);
          regionIter.nextPixel();
          pixelNumber++;
        }

        regionIter.nextLine();
        lineNumber++;
      }
    }
  }

//------------------------------------------------------------------------------

  /**
   * Read the pixel values of the sample image in the region by using an iterator.
   * @return the array of values [y*width+x][band], or null when the region cannot be read.
   */
  private int[][] readRegionPixels() {

    RectIter iter;

    try {

      // Values come from sampleImage, which may differ from the image being painted.
      iter = RectIterFactory.create(this.sampleImage, region);
    }
    catch (Exception e) {

      iter = null;
    }

    int[][] pixelValues = null;
    if (iter != null ) {

      pixelValues = new int[region.width*region.height][this.sampleImage.getSampleModel().getNumBands()];
      final int[] pix = new int[Math.max(3, this.sampleImage.getSampleModel().getNumBands())];
      iter.startBands();
      iter.startLines();
      int lineNumber = 0;

      while (!iter.finishedLines()) {

        iter.startPixels();
        int pixelNumber = 0;

        while (!iter.finishedPixels()) {

          iter.getPixel(pix);
          for (int i=0; i<this.sampleImage.getSampleModel().getNumBands(); i++) {

            pixelValues[lineNumber*region.width+pixelNumber][i] = pix[i];
          }

          iter.nextPixel();
          pixelNumber++;
        }

        iter.nextLine();
        lineNumber++;
      }
    }

    return pixelValues;
  }

//------------------------------------------------------------------------------

  /**
   * Returns the pixel size.
   */
  public int getPixelSize() {

    return pixelSize;
  }

//------------------------------------------------------------------------------

  /**
   * Set the pixel size.
   */
  public void setPixelSize(int pixelSize) {

    this.pixelSize = pixelSize;
  }

//------------------------------------------------------------------------------

  private void jbInit() throws Exception {

    // 63 = 9 × 7, so a 9×9 region fills the preferred size exactly.
    this.setPreferredSize(new Dimension(63, 63));
  }

//------------------------------------------------------------------------------

  public void setSourceImage(PlanarImage image) {

    this.sourceImage = image;
  }

//------------------------------------------------------------------------------

  public void setSampleImage(PlanarImage image) {

    this.sampleImage = image;
  }

//------------------------------------------------------------------------------

  public void setRegion(Rectangle region, boolean enableOperator) {

    this.region = region;

    try {

      this.regionIter = RectIterFactory.create(sourceImage, region);
      this.bandCount = sourceImage.getSampleModel().getNumBands();
    }
    catch (Exception e) {

      // Any failure leaves regionIter null, so nothing is painted, and bandCount keeps its
      // previous value.
      this.regionIter = null;
    }

    this.repaint();

    if (enableOperator && region != null) {

      // sampleImage must be set before this call; the array passed to onMask is null when the
      // region could not be read.
      target.onMask(this.readRegionPixels(), region);
    }
  }

//------------------------------------------------------------------------------
}
