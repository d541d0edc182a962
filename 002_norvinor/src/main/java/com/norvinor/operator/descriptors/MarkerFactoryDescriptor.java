package com.norvinor.operator.descriptors;

import com.norvinor.drawing.OrderedMarker;
import com.norvinor.mainlib.ColorImages;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;
import java.util.List;

import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.PlanarImage;
import javax.media.jai.TiledImage;

/**
 * Descriptor and factory of the MarkerFactory JAI operation.
 */
public final class MarkerFactoryDescriptor extends OperationDescriptorImpl
		implements RenderedImageFactory {

	/**
	 * The resource strings that provide the general documentation and
	 * specify the parameter list for the MarkerFactory operation.
	 */
	private static final String[][] resources = {
		{ "GlobalName", "MarkerFactory"},
		{ "LocalName", "MarkerFactory" },
		{ "Vendor", "com.mycompany" },
		{ "Description", "create an image from freehand markers" },
		{ "DocURL", ""	},
		{ "Version", "1.0" }
	};

	/**
	 * Index order matters: create reads the marker list at 0, the correction array at 1, output
	 * type at 2, draw flag at 3 and background at 4.
	 */
	private static final String[] paramNames = {
		"MarkerList", "MarkerCorrectionList", "OutputType", "DrawImage", "BackgroundColor"
	};

	private static String[] sourceNames = {"rendered"};
	
	private static final Class<?>[] paramClasses;
	
	static {
		paramClasses = new Class<?>[paramNames.length];
		paramClasses[0] = List.class;
		// Declared as Object, yet create casts it to int[][], so any other type fails with a
		// ClassCastException there.
		paramClasses[1] = Object.class;
		paramClasses[2] = Integer.class;
		paramClasses[3] = Boolean.class;
		paramClasses[4] = Color.class;
	}

	/**
	 * Constructor.
	 */
	public MarkerFactoryDescriptor() {
		// No defaults are given, so every parameter must be supplied in the block.
		super(resources, sourceNames, 1, paramNames, paramClasses, null, null);
	}

	/**
	 * Creates the output image and paints the markers onto it. Returns null
	 * if a list is missing, the lists differ in length or the source is missing.
	 */
	@Override
	public RenderedImage create(ParameterBlock pb, RenderingHints hints) {
		List list = (List) pb.getObjectParameter(0);
		int[][] correctionList = (int[][]) pb.getObjectParameter(1);
		
		// Each marker needs one correction row; differing lengths or a missing list yield null
		// rather than a partial image.
		if (list != null && correctionList != null
				&& list.size() == correctionList.length)
		{
			PlanarImage src = (PlanarImage) pb.getRenderedSource(0);
			if (src == null)
				return null;
			list = (List) pb.getObjectParameter(0);
			correctionList = (int[][]) pb.getObjectParameter(1);
			// Unboxing throws a NullPointerException if the draw flag is missing.
			boolean drawImage = ((Boolean) pb.getObjectParameter(3)).booleanValue();
			Color bgColor = (Color) pb.getObjectParameter(4);
			TiledImage image = ColorImages.createOutputImage(src, 
					pb.getIntParameter(2), drawImage, bgColor);
			
			Graphics2D g = image.createGraphics();

			
			//paint each marker at its corrected position in its correction color
			for (int i = 0; i < list.size(); i++) {
				OrderedMarker marker = (OrderedMarker) list.get(i);
				
				// The correction row holds target x, target y and an RGB value; the offset moves
				// the marker origin onto the target, e.g. origin 10 and target 25 gives tx 15.
				int tx = correctionList[i][0] - (int) marker.getStartX();
				int ty = correctionList[i][1] - (int) marker.getStartY();
				
				g.translate(tx, ty);
				Paint originalPaint = marker.getPaint();
				// The marker's own paint is swapped for the correction colour only while painting
				// and restored afterwards, so the caller's markers keep their colour.
				marker.setPaint(new Color(correctionList[i][2]));
				marker.paint(g);
				marker.setPaint(originalPaint);
				// Undoing the translation keeps each marker's offset from adding onto the next
				// one.
				g.translate(-tx, -ty);
			}
			g.dispose();
			return image;
		}
		return null;
	}
}
