/*
 * Descriptor and factory for an operation whose create wraps the source in a MinVarianceOpImage,
 * passing the source's own layout, a border extender, the rendering hints and the square size
 * parameter.
 */
package com.norvinor.operator.background;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.BorderExtender;
import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.OperationDescriptorImpl;

/**
 * Descriptor for the "Kuwahara" operator: the minimum variance filter of MinVarianceOpImage over
 * a square of the given size.
 */
public final class KuwaharaDescriptor extends OperationDescriptorImpl implements RenderedImageFactory {
    private static final String[][] resourceStrings = {{"GlobalName", "Kuwahara"},
            {"LocalName", "Kuwahara"},
            {"Vendor", "com.norvinor"},
            {"Description", "Kuwahara minimum variance filter"},
            {"DocURL", ""},
            {"Version", "1.0"},
            {"arg0Desc", "size"}
    };

    private static final String[] paramNames = {"size"};

    private static final Class[] paramClasses = {Integer.class};

    /**
     * A size of 3 is used when the caller gives none.
     */
    private static final Object[] paramDefaults = {Integer.valueOf(3)};

    public KuwaharaDescriptor() {
        super(resourceStrings, new String[]{"rendered"}, 1, paramNames, paramClasses, paramDefaults, null);
    }

    public final RenderedImage create(ParameterBlock paramBlock, RenderingHints hints) {
        RenderedImage source = paramBlock.getRenderedSource(0);
        if (source == null)
            return null;
        // A border extender supplied in the hints takes precedence; otherwise BORDER_COPY repeats
        // the nearest edge pixels outward.
        BorderExtender extender = (BorderExtender) hints.get(JAI.KEY_BORDER_EXTENDER);
        if (extender == null)
            extender = BorderExtender.createInstance(BorderExtender.BORDER_COPY);
        // The output layout copies the source's bounds, tiling and models, so the filtered image
        // lines up pixel for pixel with the source.
        return new MinVarianceOpImage(source, extender, hints, new ImageLayout(source), paramBlock.getIntParameter(0));
    }
}
