/*
 * Registers a JAI rendered operation that turns a binary image into an 8-bit single-band image.
 * Each sample is 0 where the source is 0 and 255 everywhere else. create checks the source and
 * builds a byte tiled image with the source's bounds and tile grid. It then reads the whole source
 * raster into one int array, maps every sample and writes the array back as a single raster.
 */
package com.norvinor.operator.descriptors;

import com.sun.media.jai.util.ImageUtil;

import java.awt.RenderingHints;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.PlanarImage;
import javax.media.jai.RasterFactory;
import javax.media.jai.TiledImage;

/**
 * Descriptor for the "formatbinary" operator: a binary image as a gray level image, 0 for the
 * background and 255 for the objects.
 */
public final class FormatBinaryDescriptor extends OperationDescriptorImpl
        implements RenderedImageFactory {

    private static final String[][] resources = {
        {"GlobalName",  "formatbinary"},
        {"LocalName",   "formatbinary"},
        {"Vendor",      "com.norvinor"},
        {"Description", "Converts a binary image to a gray level image"},
        {"DocURL",      ""},
        {"Version",     "1.0"}
    };

    public FormatBinaryDescriptor() {
        // One rendered source and no parameters; the resource table gives the names the operation
        // is registered under.
        super(resources, new String[]{"rendered"}, 1, null, null, null, null);
    }

    /** Returns null when the source is not binary. */
    public final RenderedImage create(ParameterBlock paramBlock, RenderingHints hints) {
        PlanarImage src = (PlanarImage) paramBlock.getRenderedSource(0);
        // A null source also ends here, so any caller must check the returned image for null.
        if (src == null || !ImageUtil.isBinary(src.getSampleModel()))
            return null;

        // One byte band per pixel, sized to the source's tiles so the destination shares its tile
        // grid.
        SampleModel sm = RasterFactory.createPixelInterleavedSampleModel(DataBuffer.TYPE_BYTE,
                src.getTileWidth(), src.getTileHeight(), 1);
        TiledImage dst = new TiledImage(src.getMinX(), src.getMinY(), src.getWidth(), src.getHeight(),
                src.getTileGridXOffset(), src.getTileGridYOffset(), sm, PlanarImage.createColorModel(sm));
        // getData copies the entire image into one raster, so memory use follows the full image
        // size, not one tile.
        Raster data = src.getData();
        int[] pixels = data.getPixels(data.getMinX(), data.getMinY(), data.getWidth(), data.getHeight(), (int[]) null);
        // Any nonzero bit becomes 255; for example samples 0,1,1,0 become 0,255,255,0.
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = pixels[i] != 0 ? 255 : 0;
        // The raster starts at the source's origin, so setPixels and setData use the same
        // coordinates as the source bounds.
        WritableRaster out = Raster.createWritableRaster(sm.createCompatibleSampleModel(data.getWidth(), data.getHeight()), data.getBounds().getLocation());
        out.setPixels(data.getMinX(), data.getMinY(), data.getWidth(), data.getHeight(), pixels);
        dst.setData(out);
        return dst;
    }
}
