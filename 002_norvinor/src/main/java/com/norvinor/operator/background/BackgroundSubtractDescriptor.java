/*
 * Registers a JAI operation named BackgroundSubstract for rendered mode, taking two rendered
 * sources and one Integer parameter, Offset, which defaults to 0. The create method checks both
 * sources and returns a DifferenceImage over them, laid out like the first source and given the
 * offset.
 */
package com.norvinor.operator.background;

import com.sun.media.jai.util.ImageUtil;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;
import java.util.Vector;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.PlanarImage;

public final class BackgroundSubtractDescriptor extends OperationDescriptorImpl implements RenderedImageFactory
{
	private static final String[][] descriptorInfo = {
		{"GlobalName", "BackgroundSubstract"},
		{"LocalName", "BackgroundSubstract"},
		{"Vendor", "com.norvinor"},
		{"Description", "Substract background"},
		{"DocURL", ""},
		{"Version", "1.0"}
	};

	private static String[] sourceNames = { "rendered" };
	private static Object[] defaultValues = { Integer.valueOf(0) };

	private static final String[] paramNames =
	{
		"Offset"
	};

	private static final Class[] paramClasses =
	{
		java.lang.Integer.class
	};


	public BackgroundSubtractDescriptor()
	{
		// The arguments are the resources, the supported modes ("rendered" only), two sources, the
		// parameter names, classes and defaults, and null for no restricted set of valid parameter
		// values.
		super( descriptorInfo, sourceNames, 2, paramNames, paramClasses,
				defaultValues, null );
	}

	public RenderedImage create( ParameterBlock block, RenderingHints hints )
	{
		ParameterBlock PB = block;
		PlanarImage src1 = (PlanarImage) block.getRenderedSource(0);
		PlanarImage src2 = (PlanarImage) PB.getRenderedSource(1);

		// Both sources must be non-binary with the same number of bands
		if( (
			src1 != null && !ImageUtil.isBinary(src1.getSampleModel()) &&
			src2 != null && !ImageUtil.isBinary(src2.getSampleModel()) &&
			src1.getSampleModel().getNumBands() == src2.getSampleModel().getNumBands()
		) == false)
		{
			// Returning null tells JAI this factory cannot render these sources, for example a
			// binary source, or a 3-band source paired with a 1-band one.
			return null;
		}
		// When the caller's hints name no tile cache, the default JAI instance's cache is added to
		// that same hints object, so the new image caches its tiles there.
		if (hints.get(JAI.KEY_TILE_CACHE) == null)
		{
			RenderingHints tmpHints = new RenderingHints(
				JAI.KEY_TILE_CACHE, JAI.getDefaultInstance().getTileCache());
			hints.add(tmpHints);
		}
		PlanarImage source1 = (PlanarImage)block.getRenderedSource(0);
		Vector<PlanarImage> sources = new Vector<PlanarImage>( 2 );
		sources.add( source1 );
		sources.add( (PlanarImage)block.getRenderedSource(1) );
		// The ImageLayout is built from the first source, so the output takes that source's bounds
		// and tiling.
		return new DifferenceImage( sources, new ImageLayout( source1 ), hints, block.getIntParameter(0) );
	}
}
