package com.norvinor.measure;

import com.norvinor.mainlib.tools.NumberFormats;
import com.norvinor.mainlib.tools.SwingUtils;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.List;

/**
 * Measures of a drawn 2D shape. Values are computed from the outline flattened into polygons, and
 * selected by a flag array indexed like PARAM_NAMES.
 */
public final class MeasureParams {
	public final static String[] PARAM_NAMES = { "Box X min", "Box Y min", "Box X width", "Box Y height", "Area",
			"Perimeter", "Barycenter x", "Barycenter y", "Equivalent circular diameter", "Compactness", "Color" };

	/** Position measures index */
	public final static int[] POSITION_PARAMS = { 0, 1, 2, 3, 6, 7 };

	/** Basic shape measures index */
	public final static int[] BASIC_PARAMS = { 4, 5, 8, 9, 10 };

	private Shape shape;
	private Calibration cal;
	private Color color;

	public MeasureParams(Shape shape, Calibration cal, Color color) {
		this.shape = shape;
		this.cal = cal;
		this.color = color;
	}

	/**
	 * The selected measures in index order: Doubles, and the colour as a hexadecimal string. The
	 * capacity should equal the number of true flags.
	 */
	public final List extractFeatures(boolean[] what, int capacity) {
		// Lengths scale by the pixel size, and the area by its square.
		double pixSize = cal.getSpacing();
		Rectangle bounds = shape.getBounds();
		// signed area and first moments of the region, from the outline of its Area
		double area = 0, mx = 0, my = 0;
		// Flattened segments fill only c[0] and c[1]; the array is six long because currentSegment
		// may write up to six values.
		double[] c = new double[6];
		double startX = 0, startY = 0, lastX = 0, lastY = 0;
		// Area rebuilds the outline without self-intersections, and flatness 0.1 turns curves into
		// chords. The shoelace sums are signed, so their sign follows the outline's direction.
		for (PathIterator it = new Area(shape).getPathIterator(null, 0.1); !it.isDone(); it.next()) {
			int type = it.currentSegment(c);
			if (type == PathIterator.SEG_MOVETO) {
				startX = lastX = c[0];
				startY = lastY = c[1];
				continue;
			}
			// SEG_CLOSE carries no coordinates. Without the edge back to the start, each contour's
			// area and moments would be wrong.
			if (type == PathIterator.SEG_CLOSE) {
				c[0] = startX;
				c[1] = startY;
			}
			// Worked example: the unit square (0,0),(1,0),(1,1),(0,1) gives crosses 0, 1, 1, 0, so
			// the sum is 2 and the area is 1.
			double cross = lastX * c[1] - c[0] * lastY;
			area += cross;
			// These are centroid moments. Dividing them by 6 times the signed area cancels the
			// direction, so the barycenter comes out right either way.
			mx += (lastX + c[0]) * cross;
			my += (lastY + c[1]) * cross;
			lastX = c[0];
			lastY = c[1];
		}
		area /= 2;
		// The area measure uses the absolute value. The barycenter below keeps the signed one.
		double pixArea = Math.abs(area);
		// The perimeter follows the shape's own path, not the Area outline.
		double perimeter = perimeter(shape);

		// Capacity only presizes the list; a wrong value changes nothing in the result.
		ArrayList features = new ArrayList(capacity);
		if (what[0]) {
			features.add(cal.scaleX(bounds.getX()));
		}
		if (what[1]) {
			features.add(cal.scaleY(bounds.getY()));
		}
		if (what[2]) {
			features.add(pixSize * bounds.getWidth());
		}
		if (what[3]) {
			features.add(pixSize * bounds.getHeight());
		}
		if (what[4]) {
			features.add(pixSize * pixSize * pixArea);
		}
		if (what[5]) {
			features.add(pixSize * perimeter);
		}
		if (what[6]) {
			// A zero area, from a line or a point, falls back to the box centre rather than
			// dividing by zero.
			features.add(cal.scaleX(area == 0 ? bounds.getCenterX() : mx / (6 * area)));
		}
		if (what[7]) {
			features.add(cal.scaleY(area == 0 ? bounds.getCenterY() : my / (6 * area)));
		}
		if (what[8]) {
			// This is the diameter of the disc with the same area. For example, an area of pi
			// gives 2.
			features.add(pixSize * Math.sqrt(pixArea * 4 / Math.PI));
		}
		if (what[9]) {
			// 1 for a disc
			features.add(4 * Math.PI * pixArea / (perimeter * perimeter));
		}
		// The flag array needs at least ten entries; the colour flag may be absent. A null colour
		// gives an empty string.
		if (what.length > 10 && what[10]) {
			features.add(color == null ? "" : SwingUtils.colorToHex(color));
		}
		return features;
	}

	/** The selected measures formatted for display. */
	public final List getValues(boolean[] what, int nChannels) {
		return format(extractFeatures(what, nChannels));
	}

	/** Measures formatted for display: numbers as decimals, the colour as it is. */
	static ArrayList<String> format(List features) {
		ArrayList<String> values = new ArrayList<String>(features.size());
		for (int i = 0; i < features.size(); i++) {
			Object value = features.get(i);
			// Doubles get a decimal format. Anything else, which is the colour string, is used as
			// it is.
			values.add(value instanceof Double ? NumberFormats.formatDecimal((Double) value) : value.toString());
		}
		return values;
	}

	/** Length of the outline. */
	static double perimeter(Shape shape) {
		double length = 0;
		double[] c = new double[6];
		double startX = 0, startY = 0, lastX = 0, lastY = 0;
		// Each subpath's closing edge counts. Curves count as chords at flatness 0.1.
		for (PathIterator it = shape.getPathIterator(null, 0.1); !it.isDone(); it.next()) {
			int type = it.currentSegment(c);
			if (type == PathIterator.SEG_MOVETO) {
				startX = lastX = c[0];
				startY = lastY = c[1];
				continue;
			}
			if (type == PathIterator.SEG_CLOSE) {
				c[0] = startX;
				c[1] = startY;
			}
			length += Math.hypot(c[0] - lastX, c[1] - lastY);
			lastX = c[0];
			lastY = c[1];
		}
		return length;
	}

	public static String[] getColumnNames(boolean[] flags) {
		return getParameterNames(flags).toArray(new String[0]);
	}

	public static List<String> getParameterNames(boolean[] flags) {
		return selectNames(PARAM_NAMES, flags);
	}

	/** The names whose flag is set, in index order. */
	static List<String> selectNames(String[] names, boolean[] flags) {
		ArrayList<String> selected = new ArrayList<String>();
		// Flags past the end of the names are ignored, and so are names past the end of the flags.
		for (int i = 0; i < flags.length && i < names.length; i++) {
			if (flags[i]) {
				selected.add(names[i]);
			}
		}
		return selected;
	}
}
