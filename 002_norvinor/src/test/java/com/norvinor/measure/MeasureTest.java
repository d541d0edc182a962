/*
 * Checks measurement extractors against hand-computed numbers: a region traced from a rectangle,
 * the width and height of a box under a scaled, shifted and flipped calibration, the eight
 * rectangle measures, and a three-point polyline. Each extractor takes a boolean array saying
 * which measures to return and gives them back as a list in index order.
 */
package com.norvinor.measure;

import static org.junit.Assert.assertEquals;

import com.norvinor.drawing.DrawnObject;
import com.norvinor.drawing.NoteFigure;
import com.norvinor.drawing.PolylineShape;
import com.norvinor.mainlib.NotesPanel;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Measures of traced objects, of drawn 2D shapes and of drawn lines. */
public class MeasureTest {
	/**
	 * A scale factor of 1 keeps every value in pixels, so the area of a 20 x 30 box stays 600.
	 */
	private static final Calibration PIXELS = new Calibration(1.0, false, 0, 0, false, 0, "pix");

	/**
	 * Builds a selection array of the given size with only the listed indexes set; a repeated
	 * index just sets it again, and an index at or past size throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static boolean[] flags(int size, int... indexes) {
		boolean[] flags = new boolean[size];
		for (int i : indexes) {
			flags[i] = true;
		}
		return flags;
	}

	@Test
	public void tracedObjectGivesAreaAndPerimeter() {
		DrawnObject object = new RegionAnalyzer(new Rectangle(10, 10, 20, 30)).createObject(null);
		assertEquals(new Rectangle(10, 10, 20, 30), object.getBoundingBox());
		// Indexes 6 and 7 select area and perimeter, and the last argument is the count of set
		// flags, as in every extractFeatures and collectValues call here.
		List values = new FeatureExtractor(object, PIXELS).extractFeatures(flags(MeasureIndex.names.length, 6, 7), 2);
		assertEquals(600.0, (Double) values.get(0), 0.0);
		// the chain code runs through the centres of the border pixels: 2 * (19 + 29)
		assertEquals(96.0, (Double) values.get(1), 3.0);
	}

	@Test
	public void boxSizesIgnoreAShiftedOrFlippedOrigin() {
		// Only the 0.5 scale reaches the box sizes: the 20 x 30 box gives 10 and 15, whatever the
		// shifted origin and flip settings.
		Calibration shifted = new Calibration(0.5, false, 7, 3, true, 100, "mm");
		DrawnObject object = new RegionAnalyzer(new Rectangle(10, 10, 20, 30)).createObject(null);
		assertEquals(Arrays.asList(10.0, 15.0),
				new FeatureExtractor(object, shifted).extractFeatures(flags(MeasureIndex.names.length, 4, 5), 2));
		NoteFigure note = new NoteFigure(2f, Color.yellow);
		note.setBounds(new Rectangle(10, 10, 20, 30));
		// The note figure, measured through a different path with its own 8-entry selection, must
		// agree with the traced object on the same box.
		assertEquals(Arrays.asList(10.0, 15.0), NotesPanel.collectValues(note, flags(8, 2, 3), 2, shifted));
	}

	@Test
	public void rectangleMeasures() {
		Calibration mm = new Calibration(2.0, false, 0, 0, false, 0, "mm");
		List values = new MeasureParams(new Rectangle(10, 20, 30, 40), mm, Color.red)
				.extractFeatures(flags(MeasureParams.PARAM_NAMES.length, 0, 1, 2, 3, 4, 5, 6, 7), 8);
		// With scale 2 the 10, 20, 30, 40 rectangle gives x 20, y 40, width 60, height 80, area 60
		// * 80 = 4800 and perimeter 2 * (60 + 80) = 280.
		assertEquals(Arrays.asList(20.0, 40.0, 60.0, 80.0, 4800.0, 280.0, 50.0, 80.0), values);
	}

	@Test
	public void lineMeasures() {
		PolylineShape line = new PolylineShape(1f, Color.red, false, false);
		// Flat x, y pairs: (0,0), (30,40), (30,100), so the segments are 50 and 60 long.
		line.setPoints(new float[] { 0, 0, 30, 40, 30, 100 });
		LineMeasures measures = new LineMeasures(line, PIXELS);
		// 50 + 60 = 110, the length along the polyline.
		assertEquals(110.0, measures.getLength(), 1e-9);
		List values = measures.extractFeatures(flags(LineMeasures.columnNames.length, 2, 3, 4, 5), 4);
		// Measures 2 to 5 give 30 and 100 (the last point's x and y), 110 (the path length) and
		// about 104.4 (the straight distance from the first to the last point).
		assertEquals(30.0, (Double) values.get(0), 1e-9);
		assertEquals(100.0, (Double) values.get(1), 1e-9);
		assertEquals(110.0, (Double) values.get(2), 1e-9);
		assertEquals(Math.hypot(30, 100), (Double) values.get(3), 1e-9);
	}
}
