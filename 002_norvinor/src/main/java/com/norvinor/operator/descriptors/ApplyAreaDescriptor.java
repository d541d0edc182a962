package com.norvinor.operator.descriptors;

import com.norvinor.mainlib.ColorImages;
import com.norvinor.mainlib.tools.JaiHints;
import com.norvinor.segmentation.RegionShape;
import com.sun.media.jai.util.ImageUtil;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.PlanarImage;
import javax.media.jai.TiledImage;

/**
 * Descriptor and factory of the ApplyArea JAI operation.
 */
public final class ApplyAreaDescriptor extends OperationDescriptorImpl
		implements RenderedImageFactory {
	
	private final static String[][] resources = { 
		{ "GlobalName", "ApplyArea" },
		{ "LocalName", "ApplyArea" }, 
		{ "Vendor", "com.mycompany" },
		{ "Description", "Apply an area to the image, the outside pixels are black" },
		{ "DocURL", "" },
		{ "Version", "1.0" } 
	};
	
	/**
	 * The area is the only parameter and is read at index 0 in create.
	 */
	private static final String[] paramNames = { 
		"Area",
	};
	
	private static String[] sourceNames = { "rendered" };
	
	private static final Class[] paramClasses = { 
		RegionShape.class
	};
	
	public ApplyAreaDescriptor() {
		super(resources, sourceNames, 1, paramNames, paramClasses, null, null);
	}
	
	/**
	 * Copies the source inside the area onto a black image; returns null
	 * if the source is missing.
	 */
	public RenderedImage create(ParameterBlock pb, RenderingHints hints) {
		RenderedImage src = (PlanarImage) pb.getRenderedSource(0);
		if (src == null)
			return null;
		RegionShape area = (RegionShape) pb.getObjectParameter(0);
		//construct a destination image of 3/1 samples (as source)
		TiledImage dst;
		// Binary sources get a default sample model and colour model from JaiHints rather than
		// copying the binary layout.
		if (ImageUtil.isBinary(src.getSampleModel())) {
			dst = new TiledImage(src.getMinX(), src.getMinY(),
					src.getWidth(), src.getHeight(),
					src.getTileGridXOffset(), src.getTileGridYOffset(),
					JaiHints.createDefaultSampleModel(),
					JaiHints.createColorModel()
			);
		} else {
			// The black fill has one zero per band: three for a three-band source, otherwise one.
			Byte[] bgColor;
			if (src.getSampleModel().getNumBands() == 3)
				bgColor = new Byte[] {(byte) 0, (byte) 0, (byte) 0};
			else
				bgColor = new Byte[] {(byte) 0};
			// The filled image gives the sample and colour models; the destination takes the
			// source's minX, minY and tile grid offsets, and its zeroed data is the black fill.
			TiledImage filled = ColorImages.createFilledImage(bgColor, src.getWidth(), src.getHeight());
			dst = new TiledImage(src.getMinX(), src.getMinY(),
					src.getWidth(), src.getHeight(),
					src.getTileGridXOffset(), src.getTileGridYOffset(),
					filled.getSampleModel(), filled.getColorModel());
		}
		
		//copy the source inside the roi of the area, the outside keeps
		//the background color
		dst.set(src, area.toRoi());
		return dst;
	}
}
