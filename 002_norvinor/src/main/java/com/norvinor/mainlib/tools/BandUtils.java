package com.norvinor.mainlib.tools;

import com.norvinor.mainlib.ImageSourceCombos;

import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.JAI;
import javax.media.jai.LookupTableJAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

/**
 * Color band extraction (RGB and IHS channels)
 */
public final class BandUtils {

    /**
     * Indices match the which argument of extractChannel and extractColorized, 0..6.
     */
    public static final String[] BAND_NAMES =
        {"Real gray", "Red", "Green", "Blue", "Intensity", "Hue", "Saturation"};

    /**
     * Weighted RGB to gray conversion
     * @param img
     * @return
     */
    public static RenderedOp toGray(PlanarImage img) {
        // Rec. 601 luma weights. The fourth coefficient is the constant term of bandcombine, so a
        // 3-band RGB source yields one gray band.
        double[][] matrix = {{0.299d, 0.587d, 0.114d, 0.0d}};

        ParameterBlock pb = new ParameterBlock();
        pb.addSource(img);
        pb.add(matrix);

        return JAI.create("bandcombine", pb, null);
    }

    /**
     *  Extract red from RGB colorspace
     * @param img
     * @return
     */
    private static RenderedOp extractRed(PlanarImage img) {
        // The row picks only band 0. This takes red only if the source orders its bands R,G,B.
        double[][] mat = {{1.0d, 0.0d, 0.0d, 0.0d}};
        ParameterBlock pb1 = new ParameterBlock();
        pb1.addSource(img);
        pb1.add(mat);

        return JAI.create("bandcombine", pb1, null);
    }

    /**
     *  Extract RGB green channel
     * @param img
     * @return
     */
    private static RenderedOp extractGreen(PlanarImage img) {
        double[][] mat = {{0.0d, 1.0d, 0.0d, 0.0d}};

        ParameterBlock pb1 = new ParameterBlock();
        pb1.addSource(img);
        pb1.add(mat);

        return JAI.create("bandcombine", pb1, null);
    }

    /**
     *  Extract RGB blue channel
     * @param img
     * @return
     */
    private static RenderedOp extractBlue(PlanarImage img) {
        double[][] mat = {{0.0d, 0.0d, 1.0d, 0.0d}};
        ParameterBlock pb1 = new ParameterBlock();
        pb1.addSource(img);
        pb1.add(mat);

        return JAI.create("bandcombine", pb1, null);
    }

    /**
     *  Extract hue channel from IHS colormodel
     */
    private static RenderedOp selectSecondBand(PlanarImage img) {
        // In the IHS result, band 0 is intensity, band 1 hue and band 2 saturation. The three
        // select methods depend on this order.
        PlanarImage ihs = ImageSourceCombos.toIHS(img);
        ParameterBlockJAI pb = new ParameterBlockJAI("bandSelect");
        pb.addSource(ihs);
        // extract hue
        int[] chans =
        {
            1
        };
        pb.setParameter("bandIndices", chans);
        RenderedOp extracted = JAI.create("bandSelect", pb);

        return extracted;
    }

    /**
     *  Extract intensity channel from IHS color space
     */
    private static RenderedOp selectFirstBand(PlanarImage img) {
        PlanarImage ihs = ImageSourceCombos.toIHS(img);
        ParameterBlockJAI pb = new ParameterBlockJAI("bandSelect");
        pb.addSource(ihs);
        // extract intensity
        int[] chans = new int[1];
        pb.setParameter("bandIndices", chans);
        RenderedOp extracted = JAI.create("bandSelect", pb);

        return extracted;
    }

    /**
     *  Extract saturation channel from IHS color space
     */
    private static RenderedOp selectThirdBand(PlanarImage img) {
        PlanarImage ihs = ImageSourceCombos.toIHS(img);
        ParameterBlockJAI pb = new ParameterBlockJAI("bandSelect");
        pb.addSource(ihs);
        // extract saturation
        int[] chans =
        {
            2
        };
        pb.setParameter("bandIndices", chans);
        RenderedOp extracted = JAI.create("bandSelect", pb);

        return extracted;
    }

    /**
     * Test if image has at least 3 channels (True RGB)
     * @param img
     * @return
     */
    public static boolean hasColorBands(PlanarImage img) {
        // Sources with fewer than 3 bands count as not color and are passed through unchanged by
        // the extractors.
        if (img.getSampleModel().getNumBands() < 3) {
            return false;
        }

        return true;
    }

    /**
     *   Extract a specific channel
     * @param img
     * @param which index in BAND_NAMES
     * @return
     */
    public static RenderedOp extractChannel(final PlanarImage img, final int which) {
        if (!hasColorBands(img)) {
            // The cast succeeds only if the caller passed a RenderedOp. Any other PlanarImage with
            // fewer than 3 bands throws ClassCastException.
            return (RenderedOp) img;
        }

        switch (which) {
            case 0 :                
                return BandUtils.toGray(img);

            case 1 ://RED
                return extractRed(img);

            case 2 ://GREEN
                return extractGreen(img);

            case 3 ://BLUE
                return extractBlue(img);

            case 4 ://IHS
                return selectFirstBand(img);

            case 5 ://IHS
                return selectSecondBand(img);

            case 6 ://IHS
                return selectThirdBand(img);

            // An out-of-range index falls back to gray here, while extractColorized returns the
            // source unchanged.
            default :
                return BandUtils.toGray(img);
        }
    }

    /**
     *   Extract a specific channel, apply LUT when required
     * @param img
     * @param which index in BAND_NAMES
     * @return
     */
    public static RenderedOp extractColorized(final PlanarImage img, final int which) {
        if (!hasColorBands(img)) {
            return (RenderedOp) img;
        }

        switch (which) {
            case 0 :
                return BandUtils.toGray(img);

            case 1 :
                return applyLookup(extractRed(img), ByteLutCollection.red);

            case 2 :
                return applyLookup(extractGreen(img), ByteLutCollection.green);

            case 3 :
                return applyLookup(extractBlue(img), ByteLutCollection.blue);

            case 4 :
                return selectFirstBand(img);

            // Only the red, green, blue and hue extractions get a colorizing lookup. Gray,
            // intensity and saturation stay gray.
            case 5 ://apply ihs lut
                return applyLookup(selectSecondBand(img), ByteLutCollection.ihs);

            case 6 :
                return selectThirdBand(img);

            default :
                return (RenderedOp) img;
        }
    }

    /**
     * Apply a lookup table on demand
     * @param srcImg
     * @param tables LUT rows
     * @return
     */
    private static RenderedOp applyLookup(RenderedOp srcImg, byte[][] tables) {
        // There is one row per band. A single row is applied to the one band the extractors
        // produce.
        LookupTableJAI lut = new LookupTableJAI(tables);

        ParameterBlock pb = new ParameterBlock();
        pb.addSource(srcImg);
        pb.add(lut);

        return JAI.create("lookup", pb, null);
    }
}
