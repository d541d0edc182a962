/*
 * Registers a one-source operation taking a single KernelJAI, and create chooses how to erode. A
 * binary source is handed to JAI's Erode in a fresh parameter block, with index-color-model
 * replacement switched off. Any other source becomes an ErodeGrayImage with the source's layout.
 * Both paths first fill in a border extender and a tile cache, reading them from the hints, which
 * must therefore be non-null and are modified.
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
*@ClassName: ErodeGrayDescriptor
*@PackageName: com.norvinor.operator.morphology
*@description： 灰度腐蚀算子描述
*/
public final class ErodeGrayDescriptor extends OperationDescriptorImpl implements RenderedImageFactory {
 
	private static String[][] resourceStrings = { { "GlobalName", "ErodeGray" },
			{ "LocalName", "ErodeGray" } };

	private static String[] sourceNames = { "rendered" };

	private static final String[] paramNames = { "kernel" };

	// 参数类型
	private static final Class[] paramClasses = { KernelJAI.class }; 

	/**
	 * Constructor.
	 */
	public ErodeGrayDescriptor() {
		super(resourceStrings, sourceNames, 1, paramNames, paramClasses, null, null);
	}

	/** Create a rendered operation. */
	public final RenderedImage create(ParameterBlock pb, RenderingHints hints) { 
		KernelJAI kernel = (KernelJAI) pb.getObjectParameter(0);
		RenderedImage src = pb.getRenderedSource(0);

		// 取得边界扩展类型
		BorderExtender extender = (BorderExtender) hints
				.get(JAI.KEY_BORDER_EXTENDER);
		// Falls back to a copy border extender when no extender hint is given; hints must be
		// non-null.
		if (extender == null) { 
			// This default extender is used only by the ErodeGrayImage path; the binary call
			// receives the hints instead.
			extender = BorderExtender.createInstance(BorderExtender.BORDER_COPY);
		}

		// 没有指定TileCache时使用默认的TileCache
		if (hints.get(JAI.KEY_TILE_CACHE) == null) {
			// The cache is added to the caller's own hints object, so it remains there after
			// create returns.
			hints.add(new RenderingHints(JAI.KEY_TILE_CACHE, JAI
					.getDefaultInstance().getTileCache()));
		}
		// 如果图像为二值图像,则使用二值运算算子 
		if (ImageUtil.isBinary(src.getSampleModel())) {// 二值腐蚀
			// 设置RenderingHints中的ReplaceIndexColorModel键值为false.
			hints.add(new RenderingHints(
					JAI.KEY_REPLACE_INDEX_COLOR_MODEL, Boolean.FALSE));

			// 设置参数并调用二值腐蚀算子
			ParameterBlock pb2 = new ParameterBlock();
			// The new block carries only the source and kernel, giving Erode the KernelJAI as its
			// sole parameter.
			pb2.addSource(src);
			pb2.add(kernel);
			return JAI.create("Erode", pb2, hints);
		}
		// 创建灰度形态腐蚀操作的渲染对象 
		return new ErodeGrayImage(src, extender, hints, new ImageLayout(src), kernel);
	}

}
