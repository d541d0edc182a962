/*
 * Registers a JAI rendered operation with two integer parameters, low and high, which default to 0
 * and 255. create builds the result as a ColorThresholdImage over the source, passing each bound
 * as a one-element array.
 */
package com.norvinor.operator.descriptors;

import com.norvinor.mainlib.tools.JaiHints;
import com.norvinor.operator.background.ColorThresholdImage;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.OperationDescriptorImpl;

/**
 * Descriptor for the "ThresholdToBin" operator: the binary image of the grey levels from low to
 * high; a low level above the high one keeps the levels outside the gap.
 */
public final class ThresholdToBinDescriptor extends OperationDescriptorImpl
        implements RenderedImageFactory {

    private static final String[][] resources = {
        {"GlobalName",  "ThresholdToBin"},
        {"LocalName",   "ThresholdToBin"},
        {"Vendor",      "com.norvinor"},
        {"Description", "Thresholds a gray level image to a binary image"},
        {"DocURL",      ""},
        {"Version",     "1.0"},
        {"arg0Desc",    "low"},
        {"arg1Desc",    "high"}
    };

    private static final String[] paramNames = {"low", "high"};

    private static final Class[] paramClasses = {Integer.class, Integer.class};

    /**
     * With the defaults 0 and 255 and no parameter set, the range spans every level of an 8-bit
     * image.
     */
    private static final Object[] paramDefaults = {Integer.valueOf(0), Integer.valueOf(255)};

    public ThresholdToBinDescriptor() {
        super(resources, new String[]{"rendered"}, 1, paramNames, paramClasses, paramDefaults, null);
    }

    public final RenderedImage create(ParameterBlock paramBlock, RenderingHints hints) {
        RenderedImage source = paramBlock.getRenderedSource(0);
        // Without a source no image is built and null comes back.
        if (source == null)
            return null;
        // The caller's hints are dropped and replaced by the colormap hints, so hints passed in
        // through JAI.create have no effect on this image.
        hints = JaiHints.createColormapHints();
        // Each bound is read as an int and widened into a single-element double array, low first
        // and high second.
        return new ColorThresholdImage(source, hints, JaiHints.getImageLayout(hints),
                new double[] {paramBlock.getIntParameter(0)}, new double[] {paramBlock.getIntParameter(1)});
    }
}
