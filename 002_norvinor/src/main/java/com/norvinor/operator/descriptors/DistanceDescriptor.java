package com.norvinor.operator.descriptors;

import com.norvinor.operator.factory.BinaryOp;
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
 * An <code>OperationDescriptorImpl</code> subclass that describes the Distance operator.
 *
 *
 */
public final class DistanceDescriptor extends OperationDescriptorImpl implements RenderedImageFactory {
	/**
	 * The resource strings that describe this operation.
	 */
	private static final String[][] descriptorResources = {
		{"GlobalName",  "Distance"},
		{"LocalName",  "Distance"},
		{"Vendor",      "com.norvinor.operator.morph"},
		{"Description", "Computes the distance transform of a binary image."},
		{"Version",     "1.0"}
	};

	/**
	 * A single rendered source, matching the source count of 1 given to the superclass.
	 */
	private static String[] sourceNames = {"rendered"};
	
	/**
	 * The parameter names.
	 */
	private static final String[] paramNames = {
		"tileFramework",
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
	private static final Object[] paramDefaults = { null, null};
	
	/**
	 * Constructs a new DistanceDescriptor descriptor.
	 */
	public DistanceDescriptor() {
		super(descriptorResources, sourceNames, 1, paramNames, paramClasses, paramDefaults, null);
	}

	/**
	 * Creates the distance image if the source is a bitonal image.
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
		
		// The binary source is converted to a byte-per-pixel form, as TiledDistanceOpImage only
		// handles byte data.
		PlanarImage toProcess = BinaryOp.toBinaryFormat(PlanarImage.wrapRenderedImage(src));

        // Retrieve TileCache from hints
        Object tmpHintEntry = hints.get(JAI.KEY_TILE_CACHE);

        // If no TileCache value was provided, use the default tile cache
        if(tmpHintEntry == null){
            // Adds to the caller's hints object; a null hints argument would throw here.
            hints.add(new RenderingHints(JAI.KEY_TILE_CACHE, JAI.getDefaultInstance().getTileCache()));
        }

		// Parameter 0 is the neighbour border list and parameter 1 the region, both possibly null.
		return new TiledDistanceOpImage(toProcess, new ImageLayout(toProcess), hints,
						 (List) args.getObjectParameter(0), (RegionShape) args.getObjectParameter(1)
						 );
	}
}
