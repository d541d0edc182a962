/*
 * Runs binary-image operations chosen from a combo of BinaryOperation values, and provides static
 * helpers used outside the factory. process returns the input unchanged for NONE or when a
 * required source is not binary. It converts binary images to gray or three-band form, and hands
 * threaded operations to a BinaryThread. Any other operation runs directly as the JAI operation
 * the enum names. The thread calls applyOperation, passes the result through the canvas, then
 * re-enables the view's controls and publishes the result. The other helpers handle thresholding,
 * binarizing, pixel counting, format conversion and building two-source parameter blocks.
 */
package com.norvinor.operator.factory;

import com.norvinor.mainlib.tools.BandUtils;
import com.norvinor.mainlib.tools.JmvThread;
import com.norvinor.operator.background.BackgroundSubtractor;
import com.norvinor.operator.background.RegionLabeler;
import com.norvinor.segmentation.RegionShape;
import com.sun.media.jai.util.ImageUtil;

import java.awt.image.IndexColorModel;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.JAI;
import javax.media.jai.ParameterBlockJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.ROIShape;
import javax.media.jai.RenderedOp;

public final class BinaryOp extends ImageFactoryOp {
	public BinaryOp(ImageFactoryView gui) {
		super("Binary", BinaryOperation.getOptions(), 1,
				gui);
	}

	@Override
	public final String getHelpEntry() {
		return "Binary";
	}

	@Override
	public final PlanarImage process(PlanarImage image, PlanarImage image2) {
		BinaryOperation op = (BinaryOperation) getJComboBoxOpList()
				.getSelectedItem();

		// The second-source control is hidden on every call. Only the RECONSTRUCT branch below
		// shows it again.
		imageFactoryView.setSource2Visible(false);

		ParameterBlock pb = new ParameterBlock();
		if (op.equals(BinaryOperation.NONE))
			return image;

		if (op.equals(BinaryOperation.RECONSTRUCT)) {
			getImageFactoryView().setSource2Visible(true);
			// RECONSTRUCT needs a binary second source. Otherwise the first image comes back
			// unchanged.
			if (!ImageUtil.isBinary(image2.getSampleModel()))
				return image;
		}

		// Every operation below needs a binary first source. A gray or color input is returned
		// untouched rather than rejected.
		if (!ImageUtil.isBinary(image.getSampleModel()))
			return image;

		if (op.equals(BinaryOperation.GRAY_CONVERT)) {
			// convert binary image to gray levels
			image = RegionShape.applyArea(imageFactoryView.getSelectedArea(), toBinaryFormat(image));
			return image;
		}

		if (op.equals(BinaryOperation.COLOR_CONVERT)) {
			image = RegionShape.applyArea(imageFactoryView.getSelectedArea(), toThreeBands(image));
			return image;
		}
		// Threaded operations return null at once, and the caller must handle that. Controls stay
		// disabled until the thread finishes, and the result reaches the view through
		// setResultImage rather than this return value.
		if (op.isThreaded()) {
			imageFactoryView.setControlsEnabled(false);
			BinaryThread thr = new BinaryThread(op, image, image2);
			thr.start();
			return null;
		}
		// This direct path does not apply the selected area, unlike the two conversions above.
		pb.addSource(image);
		image = JAI.create(op.getOperationName(), pb, null);
		return image;
	}

	private final class BinaryThread extends JmvThread {
		private BinaryOperation operation;
		private PlanarImage source;
		private PlanarImage secondSource;

		public BinaryThread(BinaryOperation op, PlanarImage image,
				PlanarImage image2) {
			super(op.getDisplayName() + "...", true, true);
			operation = op;
			source = image;
			secondSource = image2;
		}

		@Override
		public final void doProcessing() {
			PlanarImage image;
			// getAreaForProcess may give null or an empty region. In that case applyOperation
			// falls back to the whole source bounds.
			image = applyOperation(this, operation, source, secondSource,
					imageFactoryView.getAreaForProcess());
			try {
				image = imageFactoryView.getApplication().getCanvas()
						.processImage(image, this, null);
			} catch (Exception e) {
				imageFactoryView.setControlsEnabled(true);
				throw new RuntimeException();
			}
			imageFactoryView.setControlsEnabled(true);
			imageFactoryView.setResultImage(image);
			getStatusBar().setProgress(100);
		}
	}

	// ------------------------------------------
	// Methods for use outside the factory
	// ----------------------------------------
	public static PlanarImage binarize(PlanarImage image, double thresh) {
		// Multi-band images go through BandUtils.toGray first, so "binarize" receives a single
		// band plus the threshold.
		if (image.getSampleModel().getNumBands() > 1)
			image = BandUtils.toGray(image);
		ParameterBlock pb = new ParameterBlock();
		pb.addSource(image);
		pb.add(thresh);
		image = JAI.create("binarize", pb, null);
		return image;
	}

	/**
	 * for binary image only (using the formatbinary Operator)
	 */
	public static PlanarImage toBinaryFormat(PlanarImage image) {
		// Null or non-binary images pass through unchanged.
		if (image != null && ImageUtil.isBinary(image.getSampleModel())) {
			ParameterBlock pb = new ParameterBlock();
			pb.addSource(image);
			image = JAI.create("formatbinary", pb, null);
		}
		return image;
	}

	public static PlanarImage toThreeBands(PlanarImage image) {
		// The formatted image is added three times, giving a three-band image that can be paired
		// with an RGB source. A non-binary input skips formatting but is still tripled.
		image = BinaryOp.toBinaryFormat(image);
		ParameterBlockJAI pb = new ParameterBlockJAI("bandMerge");
		pb.addSource(image);
		pb.addSource(image);
		pb.addSource(image);
		return JAI.create("bandMerge", pb);
	}

	/**
	 * for chained binary operator
	 * @param firstSource
	 * @param secondSource
	 * @return a default block with two sources. If only one source is binary,
	 *         it is converted to the format of the other
	 */
	public static ParameterBlock buildBlock(PlanarImage firstSource,
			PlanarImage secondSource) {
		// Both source image must be in gray format
		// if one is a binary image, convert it in gray level
		boolean isBinary1 = ImageUtil.isBinary(firstSource.getSampleModel());
		boolean isBinary2 = ImageUtil.isBinary(secondSource.getSampleModel());
		// Conversion happens only when exactly one source is binary. If both or neither are
		// binary, the sources are added unchanged. Example: a binary first source with a
		// three-band second source becomes three-band via toThreeBands. With a single-band gray
		// second source, it goes through toBinaryFormat.
		if ((isBinary1 && !isBinary2) || (isBinary2 && !isBinary1)) {
			PlanarImage binary;
			PlanarImage nonBinary;
			if (isBinary2) {
				binary = secondSource;
				nonBinary = firstSource;
			} else {
				binary = firstSource;
				nonBinary = secondSource;
			}
			if (nonBinary.getSampleModel().getNumBands() == 3)
				binary = toThreeBands(binary);
			else
				binary = toBinaryFormat(binary);
			// The original order is restored, so the first source stays first. This matters for
			// order-sensitive operations such as Subtract and Divide.
			if (isBinary2) {
				secondSource = binary;
				firstSource = nonBinary;
			} else {
				secondSource = nonBinary;
				firstSource = binary;
			}
		}
		ParameterBlock pb = new ParameterBlock();
		pb.addSource(firstSource);
		pb.addSource(secondSource);
		return pb;
	}

	/**
	 * Returns true only for a RenderedOp whose operation name is "formatbinary", compared ignoring
	 * case.
	 */
	public static boolean isFormatBinary(PlanarImage image) {
		if (image instanceof RenderedOp
				&& ((RenderedOp) image).getOperationName().equalsIgnoreCase(
						"formatbinary")) {
			return true;
		}
		return false;
	}

	/**
	 * @param lowerT
	 *            0 - 255
	 * @param upperT
	 *            0 - 255
	 */
	public static PlanarImage thresholdToBinary(PlanarImage image, int lowerT,
			int upperT) {
		if (image != null) {
			// are binary images in right values ??
			if (ImageUtil.isBinary(image.getSampleModel())
					&& (image.getColorModel() instanceof IndexColorModel)
					&& ((IndexColorModel) image.getColorModel()).getMapSize() == 2) {
				// lowerT greater than upperT marks an inverse threshold. A binary image with a
				// two-entry color map goes through "NotBinary" when lowerT is 0 (not inverse) or
				// 255 (inverse). Example: 0..128 gives NotBinary, 10..200 returns the image as is.
				boolean inverseThreshold = lowerT > upperT;
				if ((lowerT == 0 && !inverseThreshold)
						|| (lowerT == 255 && inverseThreshold)) {
					ParameterBlock pb = new ParameterBlock();
					pb.addSource(image);
					return JAI.create("NotBinary", pb);
				} else {
					return image;
				}
			}
			// Other images are thresholded by "ThresholdToBin" with both bounds. A null image
			// yields null below.
			ParameterBlock pb = new ParameterBlock();
			pb.addSource(image);
			pb.add(lowerT);
			pb.add(upperT);
			return JAI.create("ThresholdToBin", pb);
		}
		return null;
	}

	/** Return foreground/object ratio [0-1] of a binary or almost binary image */
	public static double binaryRatio(PlanarImage image, ROIShape roiShape,
			JmvThread thread) {
		if (image != null) {
			// countPixels disposes the image, so the caller must not reuse it after this call.
			long[] pixCount = countPixels(image, roiShape, thread);
			// Foreground divided by the total. Example: 300 background and 100 foreground give
			// 0.25. If both counts are 0 the result is NaN. A null image returns -1 instead.
			return ((double) pixCount[1] / (pixCount[0] + pixCount[1]));
		}
		return -1;
	}

	/**
	 * Count number of pixels of background and foreground. Returns a long array
	 * of 2 elt : background, foreground. The source image is disposed.
	 * 
	 * @param image
	 *            binary or almost binary image to count
	 * @param roiShape
	 *            region to count
	 * @param thread
	 *            thread running the count
	 */
	public static long[] countPixels(PlanarImage image, ROIShape roiShape,
			JmvThread thread) {
		if (image != null) {
			ParameterBlock pb = new ParameterBlock();
			pb.addSource(image);
			pb.add(roiShape);
			pb.add(thread);
			RenderedOp rop = JAI.create("countpixels", pb);
			// The two counts are read from the operation's "countpixels" property before the
			// source is disposed on the next line.
			long[] result = (long[]) rop.getProperty("countpixels");
			image.dispose();
			return result;
		}
		return null;
	}

	/** One operation for a source image and maybe for a second source */
	public static PlanarImage applyOperation(JmvThread thread,
			BinaryOperation binaryOperation, PlanarImage source1,
			PlanarImage source2, RegionShape selectedArea) {
		// Missing operation, thread or first source gives null without any work.
		if (binaryOperation == null || thread == null || source1 == null)
			return null;
		// A null region, or one narrower or shorter than one pixel, is replaced by a region
		// covering source1's full bounds.
		if (selectedArea == null || selectedArea.width < 1
				|| selectedArea.height < 1) {
			selectedArea = new RegionShape("", source1.getBounds(), 0);
		}
		ParameterBlock pb = new ParameterBlock();
		pb.addSource(source1);

		// DISTANCE goes through BackgroundSubtractor.render with the region. The labeler branches
		// below use RegionLabeler.
		if (binaryOperation.equals(BinaryOperation.DISTANCE)) {
			BackgroundSubtractor subtraction = new BackgroundSubtractor(source1,
					BinaryOperation.DISTANCE);
			return subtraction.render(thread, pb, selectedArea);
		}
		if (binaryOperation.equals(BinaryOperation.BORDER)) {
			// BORDER passes four Boolean true parameters to the masked labeler.
			pb.add(Boolean.valueOf(true));
			pb.add(Boolean.valueOf(true));
			pb.add(Boolean.valueOf(true));
			pb.add(Boolean.valueOf(true));
			RegionLabeler regionLabeler = new RegionLabeler(source1,
					BinaryOperation.BORDER);
			return regionLabeler.processMasked(thread, pb, selectedArea);
		}
		if (binaryOperation.equals(BinaryOperation.FILL)) {
			RegionLabeler regionLabeler = new RegionLabeler(source1,
					BinaryOperation.FILL);
			return regionLabeler.processMasked(thread, pb, selectedArea);
		}
		if (binaryOperation.equals(BinaryOperation.RECONSTRUCT)) {
			// Only RECONSTRUCT adds the second source, and it calls process rather than
			// processMasked.
			pb.addSource(source2);
			RegionLabeler regionLabeler = new RegionLabeler(source1,
					BinaryOperation.RECONSTRUCT);
			return regionLabeler.process(thread, pb, selectedArea);
		}
		// Simple operations
		return JAI
				.create(binaryOperation.getOperationName(), pb, null);
	}
}
