package com.norvinor.measure;

import com.norvinor.drawing.Figure;
import com.norvinor.mainlib.tools.GeometryUtils;

import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.List;

/**
 * Measures of a drawn line, polyline or freehand line, selected by a flag array indexed like
 * columnNames.
 */
public final class LineMeasures {
	public final static String[] columnNames = { "Start X", "Start Y", "End X", "End Y", "Length",
			"Straight length", "Angle" };

	/** Position measures index */
	public final static int[] firstIndexes = { 0, 1, 2, 3 };

	/** Length measures index */
	public final static int[] secondIndexes = { 4, 5, 6 };

	private Calibration cal;
	private double startX, startY, endX, endY;
	private double length;

	public LineMeasures(Figure line, Calibration cal) {
		this.cal = cal;
		double[] c = new double[6];
		double firstX = 0, firstY = 0;
		boolean started = false;
		// Flatness 0.1 turns curves into straight segments, so the length sums chords lying within
		// 0.1 pixel of the curve.
		for (PathIterator it = line.getShape2().getPathIterator(null, 0.1); !it.isDone(); it.next()) {
			int type = it.currentSegment(c);
			// SEG_CLOSE carries no point, so the subpath's first point stands in and the closing
			// edge adds to the length.
			if (type == PathIterator.SEG_CLOSE) {
				c[0] = firstX;
				c[1] = firstY;
			}
			// A later MOVETO adds no length, so gaps between subpaths are not counted. The start
			// stays the very first point.
			if (!started || type == PathIterator.SEG_MOVETO) {
				if (!started) {
					startX = c[0];
					startY = c[1];
					started = true;
				}
				firstX = c[0];
				firstY = c[1];
			} else {
				length += Math.hypot(c[0] - endX, c[1] - endY);
			}
			endX = c[0];
			endY = c[1];
		}
	}

	/** Length of the line along its path, in pixels. */
	public final double getLength() {
		return length;
	}

	/** The selected measures in index order; the capacity should equal the number of true flags. */
	public final ArrayList extractFeatures(boolean[] what, int capacity) {
		double pixSize = cal.getSpacing();
		ArrayList<Double> features = new ArrayList<Double>(capacity);
		if (what[0]) {
			features.add(cal.scaleX(startX));
		}
		if (what[1]) {
			features.add(cal.scaleY(startY));
		}
		if (what[2]) {
			features.add(cal.scaleX(endX));
		}
		if (what[3]) {
			features.add(cal.scaleY(endY));
		}
		if (what[4]) {
			features.add(pixSize * length);
		}
		if (what[5]) {
			features.add(pixSize * GeometryUtils.distance(startX, startY, endX, endY));
		}
		if (what[6]) {
			features.add(GeometryUtils.angleDegrees(startX, startY, endX, endY));
		}
		return features;
	}

	/** The selected measures formatted for display. */
	public final ArrayList<String> getValues(boolean[] what, int capacity) {
		return MeasureParams.format(extractFeatures(what, capacity));
	}

	public static String[] getColumnNames(boolean[] flags) {
		return getNames(flags).toArray(new String[0]);
	}

	public static List<String> getNames(boolean[] flags) {
		return MeasureParams.selectNames(columnNames, flags);
	}
}
