package com.norvinor.operator.descriptors;

import com.norvinor.segmentation.RegionShape;
import com.sun.media.jai.util.ImageUtil;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;
import java.util.List;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.PlanarImage;

/**
 * An <code>OperationDescriptorImpl</code> subclass that describes the holes filling operator.
 *
 */
public final class HolesFillDescriptor extends OperationDescriptorImpl implements RenderedImageFactory {
	/**
	 * The resource strings that describe this operation.
	 */
	private static final String[][] descriptorResources = {
		{"GlobalName",  "HolesFill"},
		{"LocalName",  "HolesFill"},
		{"Vendor",      "com.norvinor"},
		{"Description", "Fill holes of blobs"},
		{"DocURL",      ""},
		{"Version",     "1.0"}
	};

	/**
	 * The parameter names.
	 */
	private static final String[] paramNames = {
		"tiled Framework",
		"Area"
	};

	/*
	 * The parameter class types.
	 */
	private static final Class[] paramClasses = {
		java.util.List.class,
		RegionShape.class
	};

	/**
	 * The parameter default values.
	 */
	private static final Object[] paramDefaults = { null, null };

    /**
     * A single rendered source, matching the source count of 1 given to the superclass.
     */
    private static String[] sourceNames = {"rendered"};

	/**
	 * Constructs a new HolesFillDescriptor descriptor.
	 */
	public HolesFillDescriptor() {
		super(descriptorResources, sourceNames, 1, paramNames, paramClasses, paramDefaults, null);
	}

	/**
	 * Creates the holes filling image if the source is a bitonal image.
	 * @param args contains the source image and the parameters.
	 * @param hints rendering hints
	 * @return the rendered image, or <code>null</code> if the source is not valid
	 */
	
	public final RenderedImage create(ParameterBlock args, RenderingHints hints) {
		// Get the source image.
		PlanarImage src = (PlanarImage)args.getRenderedSource(0);

		// Validate the source image.
		boolean isValid = src != null &&
					      ImageUtil.isBinary(src.getSampleModel());

		// Return null if the image is not valid.
		if(!isValid) {
			// Non-binary or missing sources produce no image, so callers must handle null.
			return null;
		}
		
		// Uses the source as given, without conversion to a binary format.
		PlanarImage toProcess = (PlanarImage)args.getRenderedSource(0);

        // Retrieve TileCache from hints
        Object tmpHintEntry = hints.get(JAI.KEY_TILE_CACHE);

        // If no TileCache value was provided, use the default tile cache
        if(tmpHintEntry == null){
            // Adds to the caller's hints object; a null hints argument would throw here.
            hints.add(new RenderingHints(JAI.KEY_TILE_CACHE, JAI.getDefaultInstance().getTileCache()));
        }

		// Parameter 0 is the neighbour border list and parameter 1 the region, both possibly null.
		return new TiledBorderKillOpImage(toProcess, new ImageLayout(toProcess), hints,
						 (List) args.getObjectParameter(0), (RegionShape) args.getObjectParameter(1));
	}
}
