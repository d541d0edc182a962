/*
 * Registers a JAI rendered operation that inverts a binary image. create accepts only a binary
 * source and hands it to NotOpImage, with a layout copied from that source.
 */
package com.norvinor.operator.descriptors;

import com.sun.media.jai.util.ImageUtil;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.ImageLayout;
import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.PlanarImage;

/**
 * Descriptor for the "NotBinary" operator: inverts a binary image.
 */
public final class NotBinaryDescriptor extends OperationDescriptorImpl
        implements RenderedImageFactory {

    private static final String[][] resources = {
        {"GlobalName",  "NotBinary"},
        {"LocalName",   "NotBinary"},
        {"Vendor",      "com.norvinor"},
        {"Description", "Inverts a binary image"},
        {"DocURL",      ""},
        {"Version",     "1.0"}
    };

    public NotBinaryDescriptor() {
        // One rendered source and no parameters.
        super(resources, new String[]{"rendered"}, 1, null, null, null, null);
    }

    /** Returns null when the source is not binary. */
    public final RenderedImage create(ParameterBlock paramBlock, RenderingHints hints) {
        PlanarImage source = (PlanarImage) paramBlock.getRenderedSource(0);
        // A null source also yields null instead of an image, so callers must check the result.
        if (source == null || !ImageUtil.isBinary(source.getSampleModel()))
            return null;
        // The layout built from the source carries its bounds, tile grid and sample model over to
        // the result.
        return new NotOpImage(source, hints, new ImageLayout(source));
    }
}
