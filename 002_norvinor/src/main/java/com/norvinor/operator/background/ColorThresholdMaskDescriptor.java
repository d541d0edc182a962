/*
 * Defines a JAI operation that takes one three-band rendered source and two double arrays, "low"
 * and "high", and returns a RangeMaskImage built from them. create checks the parameter block and
 * returns null on any failed check instead of throwing. It takes the image layout from the
 * rendering hints, or derives one from the source with a byte color model that adds alpha. The
 * static block builds the resource strings, and it runs when the class is initialised, before any
 * constructor call reads them.
 */
package com.norvinor.operator.background;

import com.norvinor.mainlib.tools.JaiHints;

import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.ImageLayout;
import javax.media.jai.OperationDescriptor;
import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.PlanarImage;
import javax.media.jai.RasterFactory;

public final class ColorThresholdMaskDescriptor extends OperationDescriptorImpl
        implements RenderedImageFactory {

    /**
     * The resource strings that provide the general documentation
     * and specify the parameter list for this operation.
     */
    private static final String[][] resourceStrings;

    /** The parameter name list for this operation. */
    private static final String[] paramNames = {
            "low", "high"};

    /** The parameter class list for this operation. */
    private static final Class[] paramClasses = {
            double[].class, double[].class};

    /** The parameter default list for this operation. */
    private static Object[] paramDefaults = {
            OperationDescriptor.NO_PARAMETER_DEFAULT, OperationDescriptor.NO_PARAMETER_DEFAULT};

    /**
     * This one-element array holds the mode name "rendered" and goes into the supported-modes slot
     * of the superclass constructor. The source count is the separate integer argument.
     */
    private static String[] sourceNames = {
            "rendered"};

    /**
     * Constructor.
     */
    public ColorThresholdMaskDescriptor() {
        // The arguments are one source and two parameters with no defaults, so both bounds must be
        // given. The final null means no range of valid parameter values is declared.
        super(resourceStrings, sourceNames, 1, paramNames,
                paramClasses, paramDefaults, null);
    }

    public final RenderedImage create(ParameterBlock block, RenderingHints hints) {
        Object range;
        boolean supported;

        // Validate parameters and source image
        if (block.getNumParameters() >= 2) {
            supported = true;
            for (int i = 0; i < 2; i++) {
                range = block.getObjectParameter(i);
                if (range == null ||
                        !(range instanceof double[]) ||
                        ((double[]) range).length < 1) {
                    supported = false;
                    break;
                }
            }
            // The band count is checked only after both arrays pass. A four-band source, for
            // example, is rejected.
            if (supported)
                supported = block.getRenderedSource(0) != null &&
                        block.getRenderedSource(0).getSampleModel().getNumBands() == 3;
        } else
            supported = false;
        if (!supported)
            return null;
        PlanarImage source = (PlanarImage)block.getRenderedSource(0);

        // A layout supplied through the hints is used unchanged, including its color model. Only
        // when the hints give no layout is one derived here.
        ImageLayout layout = JaiHints.getImageLayout(hints);
        if(layout == null){
            // This layout copies the geometry of the source. The color model set below keeps the
            // source color space, stores bytes, adds a non-premultiplied alpha band and uses
            // bitmask transparency.
            layout = new ImageLayout(source);
            // Build a byte ColorModel with alpha in the source color space
            ColorModel cm = RasterFactory.createComponentColorModel(
                    DataBuffer.TYPE_BYTE,
                    source.getColorModel().getColorSpace(),
                    true, // Alpha
                    false, // Premultiplied
                    Transparency.BITMASK);

            layout.setColorModel(cm);
        }

        return new RangeMaskImage(source, hints, layout,
                (double[])block.getObjectParameter(0),
                (double[])block.getObjectParameter(1));
    }

    static {
        // arg0Desc and arg1Desc describe the parameters in the same order as paramNames, low first
        // and then high.
        String[][] list = {
                {"GlobalName", "ColorTresholdMask"},
                {"LocalName", "ColorTresholdMask"},
                {"Vendor", "com.norvinor"},
                {"Description", "threshold color image with transparency"},
                {"DocURL", ""},
                {"Version", "1.0"},
                {"arg0Desc", "low"},
                {"arg1Desc", "high"},

        };
        resourceStrings = list;
    }
}
