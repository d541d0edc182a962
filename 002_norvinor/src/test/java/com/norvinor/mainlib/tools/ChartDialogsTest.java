/*
 * Builds the histogram, pie and scatter dialogs and a bare UltraChart from table data, paints each
 * chart into an image and checks its content by pixel colour: bar heights, slice shares, point
 * positions and hue. paint lays out a dialog and renders the chart that chart finds in it. is
 * classifies pixels by a dominant channel, and runs, count and sideHeights reduce the image to
 * column runs, pixel counts or edge heights. Dialog settings are reached through private fields
 * read by field, and the save test answers the file chooser while polling a temporary folder.
 */
package com.norvinor.mainlib.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivelio.UltraChart;
import com.norvinor.mainlib.GradientColorMap;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.table.DefaultTableModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The chart dialogs built as the program builds them, their chart painted and read back. */
public class ChartDialogsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Reads a private field of the object's own class by reflection, so fields declared in a
	 * superclass are not found.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/**
	 * Searches depth first and returns the first UltraChart found, or null when the container
	 * holds none.
	 */
	private static UltraChart chart(Container c) {
		for (Component child : c.getComponents()) {
			UltraChart found = child instanceof UltraChart ? (UltraChart) child
				: child instanceof Container ? chart((Container) child) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	private static BufferedImage paint(JDialog dialog) {
		// A fixed 600 × 500 size and validate give the chart a laid-out size before painting, so
		// the image takes the chart's own width and height.
		dialog.setSize(600, 500);
		dialog.validate();
		UltraChart chart = chart(dialog);
		BufferedImage image = new BufferedImage(chart.getWidth(), chart.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		chart.paint(g);
		g.dispose();
		return image;
	}

	/** Channel 0 red, 2 blue dominates by 60; -1: any strong colour (the bars). */
	private static boolean is(int rgb, int channel) {
		// Splits the packed RGB value into red, green and blue.
		int[] c = {(rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255};
		if (channel < 0)
			return Math.max(c[0], Math.max(c[1], c[2])) - Math.min(c[0], Math.min(c[1], c[2])) > 60;
		// Otherwise the channel must exceed both others by more than 60. Pure red passes with 255
		// − 0 = 255; a grey of 128 on all channels fails with 0.
		return c[channel] - Math.max(c[(channel + 1) % 3], c[(channel + 2) % 3]) > 60;
	}

	/** Runs of pixel columns holding the colour: {tallest column, mean x, mean y} each. */
	private static List<double[]> runs(BufferedImage image, int channel) {
		List<double[]> runs = new ArrayList<double[]>();
		double[] run = null;
		for (int x = 0; x < image.getWidth(); x++) {
			int n = 0, sumY = 0;
			for (int y = 0; y < image.getHeight(); y++)
				if (is(image.getRGB(x, y), channel)) {
					n++;
					sumY += y;
				}
			// A column without the colour ends the current run, so a one-column gap separates two
			// bars or points.
			if (n == 0) {
				run = null;
				continue;
			}
			if (run == null)
				runs.add(run = new double[4]);
			// run[0] keeps the tallest column and run[3] the pixels so far. run[1] is a running
			// mean of x weighted by each column's pixel count: columns x 10 and 11 with 2 pixels
			// each give 10, then 10 + (11 − 10) × 2 / 4 = 10.5.
			run[0] = Math.max(run[0], n);
			run[3] += n;
			run[1] += (x - run[1]) * n / run[3];
			// Each column adds its mean y with weight n, so run[2] ends as the mean y of all the
			// run's pixels.
			run[2] += ((double) sumY / n - run[2]) * n / run[3];
		}
		return runs;
	}

	private static int count(BufferedImage image, int channel) {
		int n = 0;
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				n += is(image.getRGB(x, y), channel) ? 1 : 0;
		return n;
	}

	/** The top heights of the leftmost and of the rightmost columns holding a strong colour. */
	private static int[] sideHeights(BufferedImage image) {
		int[] heights = {-1, -1};
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				if (is(image.getRGB(x, y), -1)) {
					// Each column keeps only its topmost strong pixel. The first such column fills
					// slot 0 and each later one overwrites slot 1, which ends with the rightmost.
					heights[heights[0] < 0 ? 0 : 1] = y;
					break;
				}
		return heights;
	}

	private static void assertHeights(List<double[]> bars, double... shares) {
		assertEquals(shares.length, bars.size());
		for (int i = 0; i < shares.length; i++)
			assertEquals(shares[i], bars.get(i)[0] / bars.get(shares.length - 1)[0], 0.03);
	}

	@Test
	public void valueHistogramBarsFollowTheCounts() {
		HistogramDialog dialog = new HistogramDialog("Values", new Object[] {1.0, 3.0, 1.0, 2.0, 3.0, 3.0});
		// The values hold 1.0 twice, 2.0 once and 3.0 three times, so against the last bar the
		// heights are 2/3, 1/3 and 1.
		assertHeights(runs(paint(dialog), -1), 2 / 3.0, 1 / 3.0, 1);
	}

	@Test
	public void dataViewerHistogramChartsTheChosenColumn() throws Exception {
		DefaultTableModel table = new DefaultTableModel(new Object[][] {{"a", 5.0}, {"b", 7.0}, {"c", 5.0}, {"too small", null}},
			new Object[] {"Name", "Area"});
		HistogramDialog3 dialog = new HistogramDialog3("Histogram", table);
		((JComboBox) field(dialog, "columnCombo")).setSelectedIndex(1);
		assertHeights(runs(paint(dialog), -1), 2, 1);
		assertEquals("Histogram of Area", chart(dialog).getSeriesOptions().getText());
	}

	@Test
	public void pieSlicesFollowTheSharesInTheClassColours() throws Exception {
		DefaultTableModel table = new DefaultTableModel(new Object[] {"Class", "Area", "Count"}, 0);
		// Each row carries a fourth element past the three columns: the class colour used for its
		// slice.
		table.getDataVector().add(new Vector<Object>(Arrays.asList("one", 0.25, 1.0, Color.red)));
		table.getDataVector().add(new Vector<Object>(Arrays.asList("two", 0.75, 1.0, Color.blue)));
		PieChartDialog dialog = new PieChartDialog("Pie Chart", table);
		BufferedImage image = paint(dialog);
		// Blue covers 0.75 of the total area and red 0.25, so blue pixels should outnumber red
		// ones 3 to 1, within 0.1.
		assertEquals(3.0, (double) count(image, 2) / count(image, 0), 0.1);
		// the default label type, "Item Label", labels the slices with the class names
		assertEquals("<ITEM_LABEL>", chart(dialog).getGridOptions().getText());

		((JCheckBox) field(dialog, "threeDCheckBox")).doClick();
		image = paint(dialog);
		// In 3-D, only more than twice as many blue pixels as red are required.
		assertTrue(count(image, 2) > 2 * count(image, 0));
		// the 3-D pie lies flat: its leftmost and rightmost edges are at one height
		int[] sides = sideHeights(image);
		assertEquals(sides[0], sides[1], 4);
	}

	@Test
	public void aSingleClassFillsThePie() {
		DefaultTableModel table = new DefaultTableModel(new Object[] {"Class", "Area"}, 0);
		table.getDataVector().add(new Vector<Object>(Arrays.asList("one", 0.25, Color.red)));
		// With one class the whole pie is red, well above 10000 pixels at this size.
		assertTrue(count(paint(new PieChartDialog("Pie Chart", table)), 0) > 10000);
	}

	@Test
	public void scatterPlotPlacesEachPointAndShowsTheCorrelation() throws Exception {
		DefaultTableModel table = new DefaultTableModel(new Object[][] {{1.0, 1.0}, {2.0, 3.0}, {3.0, 2.0}},
			new Object[] {"X", "Y"});
		ScatterPlotDialog dialog = new ScatterPlotDialog("Scatter Plot", table);
		((JComboBox) field(dialog, "yAxisCombo")).setSelectedIndex(1);
		// Blue runs are taken as the points; index 1 of the y combo plots the Y column against X.
		List<double[]> points = runs(paint(dialog), 2);
		assertEquals(3, points.size());
		// The x values 1, 2 and 3 are evenly spaced, so both gaps between point centres must match
		// within 2 pixels.
		double step = points.get(1)[1] - points.get(0)[1];
		assertEquals(step, points.get(2)[1] - points.get(1)[1], 2);
		// y = 1, 3, 2: the second point is highest, the first lowest, the third half way
		assertEquals(points.get(0)[2] - points.get(1)[2], 2 * (points.get(0)[2] - points.get(2)[2]), 3);
		// Screen y grows downward, so the first point, y = 1, lies more than 50 pixels below the
		// second, y = 3.
		assertTrue(points.get(0)[2] > points.get(1)[2] + 50);
		// For x 1, 2, 3 and y 1, 3, 2 both means are 2, the products of deviations sum to 1 and
		// each sum of squares is 2, so r = 1 / √(2 × 2) = 0.5.
		assertEquals("Correlation coefficient : 0.5", chart(dialog).getSeriesOptions().getText());
	}

	@Test
	public void intensityHistogramIsColouredByLevel() {
		Object[] counts = new Object[256];
		// Every one of the 256 levels has the count 10, so only the colour map varies between
		// bars.
		Arrays.fill(counts, 10);
		UltraChart chart = new UltraChart();
		// The counts go in as one table row of 256 columns, and the GradientColorMap sets each
		// bar's colour.
		chart.getTitleOptions().setData(new DefaultTableModel(new Object[][] {counts}, new Object[256]));
		chart.setData(new GradientColorMap());
		chart.setSize(600, 400);
		BufferedImage image = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
		chart.paint(image.getGraphics());
		// hue runs with the level: red bars at the low end, a blue range in the upper middle
		List<double[]> red = runs(image, 0), blue = runs(image, 2);
		// The first red run must lie left of the first blue run, and the blue run's centre must
		// fall between x 250 and 500 of the 600-pixel image.
		assertTrue(red.get(0)[1] < blue.get(0)[1]);
		assertTrue(blue.get(0)[1] > 250 && blue.get(0)[1] < 500);
	}

	@Test
	public void aSavedChartReadsBackWithTheChartsSize() throws Exception {
		final HistogramDialog dialog = new HistogramDialog("Values", new Object[] {1.0, 2.0});
		paint(dialog);
		// saveHistogram opens a modal chooser, so it is queued on the event thread while this
		// thread finds and answers the chooser.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				dialog.saveHistogram();
			}
		});
		final File file = new File(folder.getRoot(), "chart.png");
		BufferedImage saved = null;
		// Polls every 50 ms, up to 200 times, until the file can be read as an image.
		for (int i = 0; i < 200 && saved == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog) {
					Component[] in = ((JDialog) w).getContentPane().getComponents();
					final Component c = in.length > 0 ? in[0] : null;
					// A showing dialog whose first content component is a JFileChooser is taken as
					// the save chooser; its file is set and approved on the event thread.
					if (c instanceof JFileChooser)
						EventQueue.invokeAndWait(new Runnable() {
							public void run() {
								((JFileChooser) c).setSelectedFile(file);
								((JFileChooser) c).approveSelection();
							}
						});
				}
			try {
				saved = ImageIO.read(file);
			} catch (java.io.IOException stillWriting) {
			}
		}
		// The saved image must have exactly the painted chart's size.
		assertEquals(chart(dialog).getSize(), new java.awt.Dimension(saved.getWidth(), saved.getHeight()));
	}
}
