/*
 * Defines a JAI operation taking two binary sources, a mask first and a marker second, plus a List
 * and a RegionShape. It returns a ReconstructByMarkerTile image built over both sources. create
 * returns null unless both sources are present and ImageUtil.isBinary accepts their sample models.
 * It also makes sure the hints carry a tile cache and copies the output layout from the mask
 * source.
 */
package com.norvinor.operator.descriptors;

import com.norvinor.segmentation.RegionShape;
import com.sun.media.jai.util.ImageUtil;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;
import java.util.List;
import java.util.Vector;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.PlanarImage;

public final class ReconstructByMarkerDescriptor extends OperationDescriptorImpl implements RenderedImageFactory {
    private static final String[][] resourceStrings = {{"GlobalName", "ReconstructByMarker"},
            {"LocalName", "ReconstructByMarker"},
            {"Vendor", "com.norvinor.operator.morph"},
            {"Description", "Performs labelling of an image"},
            {"Version", "1.0"},
    };

    private static String[] sourceNames = { "rendered" };

    /**
     * The parameters come in order: the List first, then the RegionShape. Both default to null, so
     * either may be omitted.
     */
    private static final String[] paramNames = {"tiled Framework", "AreaBounds"};

    private static final Class[] paramClasses =
            {java.util.List.class, RegionShape.class};

    private static final Object[] paramDefaults = {null, null};

    public ReconstructByMarkerDescriptor() {
        // The integer 2 is the source count, and sourceNames fills the supported-modes slot.
        super(resourceStrings, sourceNames, 2, paramNames, paramClasses,
              paramDefaults, null);
    }

    /**
     * Creates the image reconstructing the mask source from the marker source.
     */
    public final RenderedImage create(ParameterBlock paramBlock, RenderingHints renderHints) {
        PlanarImage source;

        // First (mask) source must be not null and binary image
        source = (PlanarImage) paramBlock.getRenderedSource(0);

        boolean proceed = source != null &&
                ImageUtil.isBinary(source.getSampleModel());

        // Second (marker) source must be not null and binary image
        source = (PlanarImage) paramBlock.getRenderedSource(1);

        proceed = proceed && source != null &&
                ImageUtil.isBinary(source.getSampleModel());

        if (!proceed)
            return null;

        // Make sure a tile cache is available
        if (renderHints.get(JAI.KEY_TILE_CACHE) == null) {
            renderHints.add(new RenderingHints(
                    JAI.KEY_TILE_CACHE, JAI.getDefaultInstance().
                    getTileCache()));
        }

        // The variable held the marker after the second check, so the mask is fetched again.
        source = (PlanarImage) paramBlock.getRenderedSource(0);

        // The order matters: the tile image reads index 0 as the mask that limits which pixels can
        // be filled, and index 1 as the marker pixels that fills start from.
        Vector sources = new Vector(2);

        sources.add(source);
        sources.add(paramBlock.getRenderedSource(1));

        // The layout is copied from the mask source alone, and no layout from the hints is
        // consulted.
        return new ReconstructByMarkerTile(sources, new ImageLayout
                (source),
                renderHints, (List) paramBlock.getObjectParameter(0),
                (RegionShape)paramBlock.getObjectParameter(1));

    }
}
