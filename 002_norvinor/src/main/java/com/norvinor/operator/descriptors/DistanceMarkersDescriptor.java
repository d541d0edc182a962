package com.norvinor.operator.descriptors;

import com.norvinor.segmentation.RegionShape;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;
import java.util.List;

import javax.media.jai.ImageLayout;
import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.PlanarImage;

/**
 * Descriptor and factory of the DistanceMarkers JAI operation.
 */
public final class DistanceMarkersDescriptor extends
		OperationDescriptorImpl implements RenderedImageFactory {
	
	/**
	 * The global name is the key under which the operation is registered and looked up; renaming
	 * it breaks every caller that creates the operation by name.
	 */
	private final static String[][] resources = {
		{ "GlobalName", "DistanceMarkers" },
		{ "LocalName", "DistanceMarkers" },
		{ "Vendor", "com.example.operator.morph" },
		{ "Description", "Computes the distance transform of a binary image." },
		{ "Version", "1.0" }
	};

	private static String[] sourceNames = { "rendered" };

	private static final String[] paramNames = {
		"tileFramework", "Area", "MaxEDM"
	};

	/**
	 * Order must match paramNames: the list, the area and the maximum distance are read by index
	 * 0, 1 and 2 in create.
	 */
	private static final Class[] paramClasses = { 
		List.class, RegionShape.class, Integer.class
	};
	
	private static final Object[] paramDefaults = { 
		null, 
		null,
		Integer.valueOf(0)
	};
	
	public DistanceMarkersDescriptor() {
		// One source is required; the null list of valid parameter values leaves every parameter
		// unconstrained.
		super(resources, sourceNames, 1, paramNames, paramClasses, paramDefaults, null);
	}
	
	/**
	 *
	 * @param pb
	 * holds the source image, the tile framework list, the area
	 * and the maximum distance
	 * @return A created DistanceMarkersOperation, or null if the source
	 * is missing or has more than one band
	 */
	@Override
	public RenderedImage create(ParameterBlock pb, RenderingHints hints) {
		RenderedImage source = null;
		//source 0 is a single-band PlanarImage
		source = (PlanarImage) pb.getRenderedSource(0);
		// Only single-band sources are accepted; a missing or multi-band source makes the factory
		// return null instead of throwing.
		boolean isValidImage = (source != null && (source.getSampleModel()
				.getNumBands() == 1)) ? true : false;
		if (!isValidImage)
			return null;
		
		source = pb.getRenderedSource(0);
		// The destination takes the layout of the source, so tile grid and bounds match it.
		return new DistanceMarkersOperation(
				source, 
				new ImageLayout(source),
				hints,
				(List) pb.getObjectParameter(0),
				(RegionShape) pb.getObjectParameter(1),
				pb.getIntParameter(2)
				);
	} 
	
}
