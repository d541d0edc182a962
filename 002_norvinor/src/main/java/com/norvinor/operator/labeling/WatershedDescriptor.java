/*
 * Describes a single-source JAI operation and also acts as its rendered factory. Create checks
 * that the source has one band, converts it and an optional second source to binary form, builds
 * an 8-bit gray layout, and hands the binary images and the block's parameters to a
 * RegionLabelingImage.
 */
package com.norvinor.operator.labeling;

import com.norvinor.segmentation.RegionShape;

import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;
import java.util.Vector;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.PlanarImage;
import javax.media.jai.TiledImage;

public final class WatershedDescriptor extends OperationDescriptorImpl implements RenderedImageFactory
{
	/**
	 * GlobalName is the name the operation is registered and invoked under.
	 */
	private static String[][] resources = { { "GlobalName", "WatershedFromMarkersUntiled" },
			{ "LocalName", "WatershedFromMarkersUntiled" }, { "Vendor", "com.norvinor.operator.watershed" },
			{ "Description", "Computes watershed transform controlled by markers" }, { "Version", "1.0" } };

	private static String[] sourceNames = { "rendered" };

	

    /**
     * Names, types and defaults are matched by index; slot 5 carries the progress object that
     * create removes from the block.
     */
    private static final String[] paramNames = {
		"Area",
		"Connectivity8", "Binary", "mergedMarkers", "SeparationLine", "Pogress bar"
		};

   		private static final Class[] paramTypes = {
		RegionShape.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class, java.lang.Object.class
		};
    
   		/**
   		 * Connectivity 8, merged markers and separation line default on, and binary defaults off.
   		 */
   		private static final Object[] paramDefaults = { null, true, false, true, true, null };

	

	public WatershedDescriptor()
	{
		// The name array fills the supported-modes slot, so only rendered mode is offered, with
		// one source and no table of valid parameter values.
		super(resources, sourceNames, 1, paramNames, paramTypes, paramDefaults, null);
	}

	

	public final RenderedImage create(ParameterBlock block, RenderingHints hints)
	{
		

		

		PlanarImage image = (PlanarImage) block.getRenderedSource(0);
		// Any other source makes create return null, and no image is built.
		boolean is1Band = image != null && image.getSampleModel().getNumBands() == 1;

		if (!is1Band)
		{
			return null;
		}

		// Adds JAI's default tile cache when the hints carry none, so the result image receives
		// one.
		if (hints.get(JAI.KEY_TILE_CACHE) == null)
		{
			hints.add(new RenderingHints(JAI.KEY_TILE_CACHE, JAI.getDefaultInstance().getTileCache()));
		}

		RenderedImage im = block.getRenderedSource(0);

		

		

		ColorSpace greySpace = ColorSpace.getInstance(ColorSpace.CS_GRAY);

		ColorModel imageColorModel = new ComponentColorModel(greySpace, new int[] { 8 }, false, false, Transparency.OPAQUE,
				DataBuffer.TYPE_BYTE);

		ImageLayout layout = new ImageLayout();

		layout.setColorModel(imageColorModel);

		// The sample model takes the source's width and height.
		layout.setSampleModel(imageColorModel.createCompatibleSampleModel(im.getWidth(), im.getHeight()));

		TiledImage binaryRenderedImage;
		int num = block.getNumSources();

		// The last two arguments are the tile width and height, so the binary copy is held as one
		// tile covering the whole image.
		binaryRenderedImage = new TiledImage(com.norvinor.operator.factory.BinaryOp.toBinaryFormat((PlanarImage) im), im.getWidth(), im
				.getHeight());

		Vector arguments = new Vector(num);
		arguments.add(binaryRenderedImage);

		if (num > 1)
		{
			arguments.add(com.norvinor.operator.factory.BinaryOp.toBinaryFormat(((PlanarImage) block
					.getRenderedSource(1))));
		}

		// take the progress bar out of the parameter block before passing the parameters on

		Object progressBar = block.getObjectParameter(5);
		block.set(null, 5);

		// Parameters 0 to 4 are read by position, so their order must match paramNames; the
		// progress object captured before slot 5 was cleared goes last.
		return new RegionLabelingImage(arguments, layout, hints, (RegionShape)block.getObjectParameter(0), (Boolean)block.getObjectParameter(1), (Boolean) block.getObjectParameter(2),
				(Boolean)block.getObjectParameter(3), (Boolean)block.getObjectParameter(4), progressBar);
	}
}
