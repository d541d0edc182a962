/*
 * Defines a JAI operation with one source and no parameters that converts a three-band sRGB image
 * to the IHS color space. It hands the work to JAI's built-in "ColorConvert" operation, using a
 * byte color model without alpha. create returns null when the source is missing, does not have
 * three bands, is not sRGB, or has a sample model incompatible with that IHS model.
 */
package com.norvinor.operator.background;

import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.IHSColorSpace;
import javax.media.jai.JAI;
import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.PlanarImage;

public final class ConvertRgbToIhsDescriptor extends OperationDescriptorImpl implements RenderedImageFactory {
    private static final String[][] resourceStrings = {{"GlobalName", "ConvertRGB2HLS"},
            {"LocalName", "ConvertRGB2HLS"},
            {"Vendor", "com.mycompany"},
            {"Description", "Convert to IHS image in RGB space"},
            {"DocURL", ""},
            {"Version", "1.0"}
    };

    private static final String[] sourceNames = { "rendered" };

    public ConvertRgbToIhsDescriptor() {
        // The three null arrays mean the operation has no parameters. sourceNames fills the
        // supported-modes slot, and 1 is the number of sources.
        super(resourceStrings, sourceNames, 1, null, null, null, null);
    }

    /**
     * Converts an sRGB source image to the IHS color space.
     */
    public final RenderedImage create(ParameterBlock paramBlock, RenderingHints renderHints) {
        boolean proceed = false;
        RenderedImage source;

        // Check that the source image is a suitable rgb image.
        if ((source = (PlanarImage)paramBlock.getRenderedSource(0)) != null) {
            // Both conditions must hold: the source needs exactly three bands and an sRGB color
            // space.
            proceed = source.getSampleModel().getNumBands() == 3 && source.getColorModel().getColorSpace().isCS_sRGB();
        }

        if (!proceed)
            return null;

        RenderedImage image = (PlanarImage)paramBlock.getRenderedSource(0);

        // Target color model in the IHS color space.
        ComponentColorModel ihsColorModel =
                new ComponentColorModel(
                        IHSColorSpace.getInstance(),
                        false, // has alpha
                        false, // alpha is premultiplied
                        Transparency.OPAQUE,
                        DataBuffer.TYPE_BYTE);

        // For example, a three-band source stored as unsigned shorts fails this check, because the
        // model's transfer type is byte. create then returns null.
        if (!ihsColorModel.isCompatibleSampleModel(image.getSampleModel())) {
            return null;
        } else {
            ParameterBlock pb = new ParameterBlock();
            pb.addSource(image);
            pb.add(ihsColorModel);

            // The rendering hints passed to create are not forwarded, so the conversion runs with
            // JAI's default settings.
            RenderedImage returnedImage = JAI.create("ColorConvert", pb);
            return returnedImage;
        }
    }
}
