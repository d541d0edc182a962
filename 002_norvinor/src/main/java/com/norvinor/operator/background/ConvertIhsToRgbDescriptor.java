package com.norvinor.operator.background;

import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.IHSColorSpace;
import javax.media.jai.JAI;
import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.PlanarImage;
import javax.media.jai.TiledImage;

/**
 * Operation factory that reads the three bands of an image as intensity, hue and saturation and
 * turns them into an sRGB image through JAI's ColorConvert operation; the reverse of
 * ConvertRgbToIhsDescriptor.
 */
public final class ConvertIhsToRgbDescriptor extends OperationDescriptorImpl implements RenderedImageFactory {
    /**
     * This GlobalName is the name ColorSpaceOp passes to JAI.create.
     */
    private static final String[][] resourceStrings = {{"GlobalName", "ConvertHLS2RGB"},
            {"LocalName", "ConvertHLS2RGB"},
            {"Vendor", "com.norvinor"},
            {"Description", "Convert an IHS image to RGB"},
            {"DocURL", ""},
            {"Version", "1.0"}
    };

    public ConvertIhsToRgbDescriptor() {
        super(resourceStrings, new String[]{"rendered"}, 1, null, null, null, null);
    }

    /** Returns null unless the source has three byte bands. */
    public final RenderedImage create(ParameterBlock paramBlock, RenderingHints renderHints) {
        PlanarImage source = (PlanarImage) paramBlock.getRenderedSource(0);
        ComponentColorModel ihsColorModel = new ComponentColorModel(IHSColorSpace.getInstance(),
                false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
        // Only a model-compatible source is accepted; any other source returns null.
        if (source == null || !ihsColorModel.isCompatibleSampleModel(source.getSampleModel()))
            return null;

        // the same samples, read in the IHS colour space
        TiledImage ihs = new TiledImage(source.getMinX(), source.getMinY(), source.getWidth(), source.getHeight(),
                source.getTileGridXOffset(), source.getTileGridYOffset(), source.getSampleModel(), ihsColorModel);
        // Only the colour model changes. The sample values are copied as they are.
        ihs.setData(source.getData());

        ParameterBlock pb = new ParameterBlock();
        pb.addSource(ihs);
        // The target is opaque byte sRGB. ColorConvert maps the samples from the IHS space into
        // it.
        pb.add(new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB),
                false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE));
        return JAI.create("ColorConvert", pb);
    }
}
