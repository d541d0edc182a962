/*
 * Wraps a JAI PlanarImage and makes a new wrapper holding a bilinearly scaled copy, leaving the
 * source wrapper unchanged.
 */
package com.norvinor.mainlib.tools;

import java.awt.RenderingHints;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.BorderExtender;
import javax.media.jai.Interpolation;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;

public final class ImageScaler
{

	private PlanarImage image;

	public ImageScaler()
	{
		image =null;
	}
	
	public ImageScaler(final PlanarImage image)
	{
		this.image =image;
		int originalWidth = image.getWidth();
		int originalHeight = image.getHeight();		
	}
	
	public final PlanarImage getImage()
	{
		return image;
	}
	
	public final ImageScaler scale(float factor)
	{		
		ImageScaler result =null;
		PlanarImage output =null;		
		
		Interpolation interpolation = Interpolation
				.getInstance(Interpolation.INTERP_BILINEAR);

		ParameterBlock pb =null; 
		pb = new ParameterBlock();
		// The scale operation takes the x and y factors, then the x and y translations, then the
		// interpolation. Using the same factor on both axes keeps the aspect ratio, so 0.5 halves
		// each side.
		pb.addSource(image);
		pb.add(factor);
		pb.add(factor);
		pb.add(0.0F);
		pb.add(0.0F);
		pb.add(interpolation);
		// A copy border extender gives the interpolation pixels to read past the image edges.
		RenderingHints hints = new RenderingHints(JAI.KEY_BORDER_EXTENDER,
				BorderExtender.createInstance(BorderExtender.BORDER_COPY));

		output = JAI.create("scale", pb, hints);
		
		result =new ImageScaler(output);
		return result;
	}
}
