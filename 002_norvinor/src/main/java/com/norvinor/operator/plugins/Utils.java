package com.norvinor.operator.plugins;

import com.norvinor.mainlib.ColorImages;
import com.norvinor.mainlib.tools.JmvThread;
import com.norvinor.mainlib.tools.BandUtils;
import com.norvinor.operator.factory.BinaryOp;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import javax.media.jai.PlanarImage;
import javax.media.jai.ROIShape;

/**
 * Classe utilitária para usar no NorviNor Plugin API. Inclui escrita de arquivos tiff e png, cálculos de pixels 
 em uma binária, binarização e threshold.
 * 
 * @see JmvThread
 */
public class Utils {
  /**
   * Write the image in PNG format.
   */
  public static void write_PNG(File file, PlanarImage image){
      write(file, image, "png");
  }

  /**
   * Write the image in TIFF format.
   */
  public static void write_TIFF(File file, PlanarImage image){
      write(file, image, "tiff");
  }

  /**
   * Write the image in tiled TIFF format.
   */
  public static void write_Tiled_TIFF(File file, PlanarImage image){
      ColorImages.saveImage(file, image, false);
  }

  private static void write(File file, PlanarImage image, String format){
      try {
          ImageIO.write(image, format, file);
      } catch (IOException e) {
          e.printStackTrace();
      }
  }

  /**
   * Returns the pixel counts of a binary image.
   * @see BinaryOp
   */
  public static long[] getPixelsNumberInBinaryImage(PlanarImage image, ROIShape roi, JmvThread processThread) {
      return BinaryOp.countPixels(image, roi, processThread);
  }


  /**
   * Binarize method using a Threshold based on the upper and lower parameter.
   * 
   * @see BinaryOp
   */
  public static PlanarImage binarize(PlanarImage image, int lowerThreshold, int upperThreshold){
    // Multi-band images are turned to gray first so the threshold works on a single band.
    if(image.getSampleModel().getNumBands() > 1){
      image = BandUtils.toGray(image);
    }
    return BinaryOp.thresholdToBinary(image, lowerThreshold, upperThreshold);
  }

}
