/*
 * Builds a synthetic background image from per-band polynomial coefficients: create evaluates each
 * band's polynomial at every pixel position of the source and writes the rounded, clamped result
 * as a byte. The source supplies only the bounds, the tile layout and the band count, and its
 * pixel values are never read.
 */
package com.norvinor.operator.background;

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
 * Descriptor for the "BackgroundConstruct" operator: an image the size of the source whose band b
 * is the polynomial c[b][0] + c[b][1] x + c[b][2] y + c[b][3] xy + c[b][4] x^2 + c[b][5] y^2 of the
 * pixel position, clamped to 0..255.
 */
public final class BackgroundConstructDescriptor extends OperationDescriptorImpl implements RenderedImageFactory {
    private static final String[][] resourceStrings = {{"GlobalName", "BackgroundConstruct"},
            {"LocalName", "BackgroundConstruct"},
            {"Vendor", "com.norvinor"},
            {"Description", "Builds a background image from polynomial coefficients"},
            {"DocURL", ""},
            {"Version", "1.0"},
            {"arg0Desc", "coefficients"}
    };

    private static final String[] paramNames = {"coefficients"};

    private static final Class[] paramClasses = {float[][].class};

    private static final Object[] paramDefaults = {null};

    public BackgroundConstructDescriptor() {
        // Declares one rendered source and the single coefficients parameter, with no valid-value
        // ranges.
        super(resourceStrings, new String[]{"rendered"}, 1, paramNames, paramClasses, paramDefaults, null);
    }

    /** One band for each band of the source, at most one for each row of coefficients. */
    public final RenderedImage create(ParameterBlock paramBlock, RenderingHints hints) {
        PlanarImage src = (PlanarImage) paramBlock.getRenderedSource(0);
        // Each row must hold at least six coefficients, with the terms in the order given in the
        // class comment.
        float[][] c = (float[][]) paramBlock.getObjectParameter(0);
        if (src == null || c == null)
            return null;

        // For example, three rows of coefficients over a one-band source give a one-band result.
        int bands = Math.min(c.length, src.getSampleModel().getNumBands());
        SampleModel sm = RasterFactory.createPixelInterleavedSampleModel(DataBuffer.TYPE_BYTE,
                src.getTileWidth(), src.getTileHeight(), bands);
        TiledImage dst = new TiledImage(src.getMinX(), src.getMinY(), src.getWidth(), src.getHeight(),
                src.getTileGridXOffset(), src.getTileGridYOffset(), sm, PlanarImage.createColorModel(sm));
        // The raster spans the whole image and starts at the source origin, so setSample takes the
        // same absolute coordinates as the loops, and the loops feed those same coordinates into
        // the polynomial.
        WritableRaster raster = Raster.createWritableRaster(
                sm.createCompatibleSampleModel(src.getWidth(), src.getHeight()), src.getBounds().getLocation());
        for (int y = src.getMinY(); y < src.getMinY() + src.getHeight(); y++) {
            for (int x = src.getMinX(); x < src.getMinX() + src.getWidth(); x++) {
                for (int b = 0; b < bands; b++) {
                    double v = c[b][0] + c[b][1] * x + c[b][2] * y + c[b][3] * x * y + c[b][4] * x * x + c[b][5] * y * y;
                    // For example, the row {10, 0.5, 0, 0, 0, 0} at x = 100 gives 60. A value of
                    // 300 is stored as 255, and -4.6 rounds to -5 and is stored as 0.
                    raster.setSample(x, y, b, (int) Math.max(0, Math.min(255, Math.round(v))));
                }
            }
        }
        dst.setData(raster);
        return dst;
    }
}
