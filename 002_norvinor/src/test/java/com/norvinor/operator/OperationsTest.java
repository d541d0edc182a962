/*
 * Builds small images from rows of digits and runs the program's JAI operations on them. Some go
 * through helpers such as MorphologyOp and BinaryOp, others through JAI.create with a registered
 * operation name. Band 0 of each result is then compared with expected digits. Registration runs
 * once before every test, because JAI.create resolves operations by name. image and assertRows
 * share one scale: a digit times the scale is written, and a sample divided by the scale and
 * rounded is read back.
 */
package com.norvinor.operator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.norvinor.operator.background.LabelGrid;
import com.norvinor.operator.factory.BinaryOp;
import com.norvinor.operator.factory.BinaryOperation;
import com.norvinor.operator.factory.MorphOperation;
import com.norvinor.operator.factory.MorphologyOp;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.util.ArrayList;
import java.util.Arrays;

import javax.media.jai.Histogram;
import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.ROIShape;

import org.junit.BeforeClass;
import org.junit.Test;

/** The program's image operations, created by the names its callers use. */
public class OperationsTest {

	@BeforeClass
	public static void register() {
		// Until this runs, the program's operation names are not in JAI's registry, and the calls
		// by name below cannot find them.
		OperationRegistration.registerAll();
	}

	@Test
	public void dilateGrowsDotToKernelShape() {
		PlanarImage dot = image(BufferedImage.TYPE_BYTE_GRAY, 200, "00000", "00000", "00100", "00000", "00000");
		// A 3x3 cross with its origin at the centre, so dilating a single pixel reproduces the
		// cross around it.
		KernelJAI cross = new KernelJAI(3, 3, 1, 1, new float[] { 0, 1, 0, 1, 1, 1, 0, 1, 0 });
		PlanarImage out = MorphologyOp.applyMorphology(MorphOperation.DILATE, dot, cross, 1, null);
		assertRows(out, 200, "00000", "00100", "01110", "00100", "00000");
	}

	@Test
	public void borderKillRemovesObjectTouchingEdge() {
		PlanarImage in = image(BufferedImage.TYPE_BYTE_BINARY, 1, "000000", "110000", "110110", "000110", "000000");
		PlanarImage out = run(BinaryOperation.BORDER, in, true, true, true, true);
		// The 2x2 object in columns 0 and 1 touches the left edge and is removed; the object in
		// columns 3 and 4 touches no edge and stays.
		assertRows(out, 1, "000000", "000000", "000110", "000110", "000000");
	}

	@Test
	public void holesFillFillsRing() {
		PlanarImage in = image(BufferedImage.TYPE_BYTE_BINARY, 1, "00000", "01110", "01010", "01110", "00000");
		// The single 0 at (2,2) is enclosed by the ring, so it becomes 1; the outer zeros touch
		// the border and stay 0.
		assertRows(run(BinaryOperation.FILL, in), 1, "00000", "01110", "01110", "01110", "00000");
	}

	@Test
	public void distanceGrowsInward() {
		PlanarImage in = image(BufferedImage.TYPE_BYTE_BINARY, 1, "000000000", "011111110", "011111110", "011111110",
				"011111110", "011111110", "011111110", "011111110", "000000000");
		ParameterBlock pb = new ParameterBlock().addSource(in).add(new LabelGrid(3, 1, 1).packCellValues()).add(null);
		PlanarImage out = JAI.create(BinaryOperation.DISTANCE.getOperationName(), pb, null);
		// Row 4 crosses the object from column 1 to 7, and the distance climbs by one per pixel to
		// 4 at column 4, four pixels from the background at columns 0 and 8.
		assertArrayEquals(new int[] { 0, 1, 2, 3, 4, 3, 2, 1, 0 }, out.getData().getSamples(0, 4, 9, 1, 0, (int[]) null));
	}

	/** Without a maximum distance, each tile's largest distance is used and the centre stays a marker. */
	@Test
	public void distanceMarkersKeepTheCentreOfADistanceMap() {
		PlanarImage in = image(BufferedImage.TYPE_BYTE_BINARY, 1, "000000000", "011111110", "011111110", "011111110",
				"011111110", "011111110", "011111110", "011111110", "000000000");
		PlanarImage distances = JAI.create(BinaryOperation.DISTANCE.getOperationName(),
				new ParameterBlock().addSource(in).add(new LabelGrid(3, 1, 1).packCellValues()).add(null), null);
		// Both extra parameters are null, which the test's comment describes as running without a
		// maximum distance.
		PlanarImage out = JAI.create("DistanceMarkers", new ParameterBlock().addSource(distances).add(null).add(null), null);
		int[] markers = out.getData().getSamples(0, 0, 9, 9, 0, (int[]) null);
		// The centre (4,4) has distance 4, so its marker is 255-4=251; since the whole image also
		// sums to 251, every other pixel is 0.
		assertEquals(255 - 4, markers[4 * 9 + 4]);
		assertEquals(255 - 4, Arrays.stream(markers).sum());
	}

	@Test
	public void thresholdToBinKeepsTheBand() {
		PlanarImage in = image(BufferedImage.TYPE_BYTE_GRAY, 50, "1234");
		// With scale 50 the samples are 50, 100, 150 and 200; the band 90 to 160 keeps 100 and
		// 150, and with the bounds swapped the result is inverted.
		assertRows(BinaryOp.thresholdToBinary(in, 90, 160), 1, "0110");
		assertRows(BinaryOp.thresholdToBinary(in, 160, 90), 1, "1001");
	}

	@Test
	public void kMeansSplitsTwoGreyLevels() {
		PlanarImage in = image(BufferedImage.TYPE_BYTE_GRAY, 20, "2299", "2299");
		ParameterBlock pb = new ParameterBlock().addSource(in).add(new double[][] { { 0 }, { 255 } }).add(null);
		// The samples 40 and 180 go to the nearer starting centre, 0 or 255, and the output is
		// read back with scale 255.
		assertRows(JAI.create("KMeansCluster", pb, null), 255, "0011", "0011");
	}

	@Test
	public void simpleBinarizationTurnsOnTheUpperClass() {
		BufferedImage bands = new BufferedImage(80, 60, BufferedImage.TYPE_BYTE_GRAY);
		// Columns 0 to 39 get grey 30, columns 40 to 59 get 100, and columns 60 to 79 get 220.
		for (int y = 0; y < 60; y++)
			for (int x = 0; x < 80; x++)
				bands.getRaster().setSample(x, y, 0, x < 40 ? 30 : x < 60 ? 100 : 220);
		PlanarImage in = PlanarImage.wrapRenderedImage(bands);
		// the histogram over the area, as SegmentationOp.computeThreshold reads it
		Histogram h = (Histogram) JAI.create("histogram", new ParameterBlock().addSource(in).add(new ROIShape(in.getBounds())))
				.getProperty("histogram");
		double[][] methods = { h.getIterativeThreshold(), h.getMaxVarianceThreshold(), h.getMaxEntropyThreshold(),
				h.getMinErrorThreshold(), h.getMinFuzzinessThreshold() };
		for (double[] t : methods) {
			int[] out = BinaryOp.binarize(in, (int) t[0]).getData().getSamples(0, 0, 80, 60, 0, (int[]) null);
			// Index 39 is row 0, column 39, the last pixel of the darkest band, which every method
			// must leave at 0.
			assertEquals(0, out[39]);
			// This compares references, so the sum check applies only to the max-variance
			// threshold: 1200 = 20 columns × 60 rows means only the 220 band is set, at 1 per
			// pixel.
			if (t == methods[1])
				assertEquals(1200, Arrays.stream(out).sum());
		}
	}

	/** A threaded binary operation as BinaryOp runs it on a one-tile image, with no area. */
	private static PlanarImage run(BinaryOperation op, PlanarImage in, Object... params) {
		ParameterBlock pb = new ParameterBlock().addSource(in);
		for (Object p : params)
			pb.add(p);
		// After the operation's own parameters come a LabelGrid with an empty list of marked cells
		// and a null area.
		pb.add(new LabelGrid(2, 1, 1).markListedCells(new ArrayList<Integer>())).add(null);
		return JAI.create(op.getOperationName(), pb, null);
	}

	/** An image whose rows are given as digits, each digit times the scale. */
	private static PlanarImage image(int type, int scale, String... rows) {
		// The width is taken from the first row, so every row is expected to have the same length.
		BufferedImage im = new BufferedImage(rows[0].length(), rows.length, type);
		WritableRaster r = im.getRaster();
		for (int y = 0; y < rows.length; y++)
			for (int x = 0; x < rows[y].length(); x++)
				r.setSample(x, y, 0, (rows[y].charAt(x) - '0') * scale);
		return PlanarImage.wrapRenderedImage(im);
	}

	/** Compares band 0, divided by the scale and rounded, with the digits of the rows. */
	private static void assertRows(PlanarImage im, int scale, String... rows) {
		for (int y = 0; y < rows.length; y++)
			for (int x = 0; x < rows[y].length(); x++)
				assertEquals("(" + x + "," + y + ")", rows[y].charAt(x) - '0',
						Math.round(im.getData().getSample(x, y, 0) / (float) scale));
	}
}
