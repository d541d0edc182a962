/*
 * Registers a one-source operation whose only parameter is a KernelJAI, and create picks between
 * two paths. A binary source goes to JAI's Dilate with index-color-model replacement turned off.
 * Any other source gets a DilateGrayImage laid out like the source. Before choosing, create reads
 * a border extender and a tile cache from the hints and fills in defaults, so the hints it
 * receives must be non-null and are changed in place.
 */
package com.norvinor.operator.morphology;

import com.sun.media.jai.util.ImageUtil;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.BorderExtender;
import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.OperationDescriptorImpl;

/**
*@ClassName: DilateGrayDescriptor
*@PackageName: com.norvinor.operator.morphology
*@description：  灰度膨胀算子描述
*/
public final class DilateGrayDescriptor extends OperationDescriptorImpl implements RenderedImageFactory {
 
	private static String[][] resourceStrings = { { "GlobalName", "DilateGray" }, { "LocalName", "DilateGray" } };

	private static String[] sourceNames = { "rendered" };

	private static final String[] paramNames = { "kernel" };

	private static final Class[] paramClasses = { KernelJAI.class }; 

	public DilateGrayDescriptor() {
		super(resourceStrings, sourceNames, 1, paramNames, paramClasses, null, null);
	}
 
	public final RenderedImage create(ParameterBlock pb, RenderingHints hints) { 
		// get the structure element from KernelJAI
		KernelJAI kernel = (KernelJAI) pb.getObjectParameter(0);
		RenderedImage src = pb.getRenderedSource(0);

		BorderExtender extender = (BorderExtender) hints
				.get(JAI.KEY_BORDER_EXTENDER);
		// The copy extender used when the hint is absent feeds only the DilateGrayImage path
		// below.
		if (extender == null) {
			// With no extender hint, a copy border extender is used.
			extender = BorderExtender.createInstance(BorderExtender.BORDER_COPY);
		}

		// 没有指定TileCache时使用默认的TileCache
		if (hints.get(JAI.KEY_TILE_CACHE) == null) {
			// Adding to hints changes the caller's RenderingHints object, and the added cache
			// reaches both the binary Dilate call and the gray image.
			hints.add(new RenderingHints(JAI.KEY_TILE_CACHE, JAI
					.getDefaultInstance().getTileCache()));
		}

		if (ImageUtil.isBinary(src.getSampleModel())) {

			hints.add(new RenderingHints(
					JAI.KEY_REPLACE_INDEX_COLOR_MODEL, Boolean.FALSE));
			ParameterBlock pb2 = new ParameterBlock();
			pb2.addSource(src);
			pb2.add(kernel);
			return JAI.create("Dilate", pb2, hints);
		}
		return new DilateGrayImage(src, extender, hints, new ImageLayout(src), kernel);
	}

}
