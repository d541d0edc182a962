/*
 * Builds JAI rendering hints and image layouts: one for square tiles of 512 pixels, and one with a
 * 1-bit, two-colour layout for bilevel images. Each call returns new objects.
 */
package com.norvinor.mainlib.tools;

import java.awt.RenderingHints;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.MultiPixelPackedSampleModel;
import java.awt.image.SampleModel;

import javax.media.jai.BorderExtender;
import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;

public final class JaiHints {

   /**
    * Returns null for null hints, and also when no layout is stored under the image-layout key.
    */
   public static ImageLayout getImageLayout(RenderingHints hints)
   {
      return hints == null ? null : (ImageLayout)hints.get(JAI.KEY_IMAGE_LAYOUT);
   }

   public static RenderingHints createTileLayoutHints()
   {
      ImageLayout layout = new ImageLayout();
      layout.setTileWidth(512);
      layout.setTileHeight(512);
      return new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout);
   }

   /**
    * Pairs a 512 by 512 packed 1-bit sample model with the two-entry colour model, and turns JAI's
    * transform-on-colormap hint off.
    */
   public static RenderingHints createColormapHints()
   {
      ImageLayout layout = new ImageLayout();
      layout.setSampleModel(createDefaultSampleModel());
      layout.setColorModel(createColorModel());
      RenderingHints hints = new RenderingHints(JAI.KEY_TRANSFORM_ON_COLORMAP, Boolean.FALSE);
      hints.add(new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout));
      return hints;
   }

   /**
    * Data type 0 is byte, so eight pixels share each byte; a 512-pixel row takes 64 bytes.
    */
   public static SampleModel createSampleModel(int width, int height)
   {
      int bitsPerPixel = 1;
      return new MultiPixelPackedSampleModel(0, width, height, bitsPerPixel);
   }

   public static SampleModel createDefaultSampleModel()
   {
      return createSampleModel(512, 512);
   }

   // two-entry black and white palette
   public static ColorModel createColorModel()
   {
      // The same array serves as red, green and blue, so both entries are grey levels.
      int bits = 1;
      byte[] levels = new byte[2];
      levels[1] = -1;
      return new IndexColorModel(bits, 2, levels, levels, levels);
   }

   static
   {
      new RenderingHints(JAI.KEY_BORDER_EXTENDER, BorderExtender.createInstance(BorderExtender.BORDER_ZERO));
   }
}
