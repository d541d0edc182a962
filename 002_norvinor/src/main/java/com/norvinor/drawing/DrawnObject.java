package com.norvinor.drawing;

import com.norvinor.classif.ClassLabel;
import com.norvinor.mainlib.tools.OperatorGroup;
import com.norvinor.measure.ContourCode;
import com.norvinor.measure.GridCell2;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * An object extracted from the image, traced as an 8-neighbour chain code: the external contour
 * with its measures, and the contours of its holes. Its index is the id of its class.
 */
public class DrawnObject extends Figure3 {
	private static final long serialVersionUID = -2390377815472281361L;

	/** Steps of the chain code directions 0 to 7: east first, counter-clockwise, y downwards. */
	public static final int[] DIR_X = { 1, 1, 0, -1, -1, -1, 0, 1 };
	public static final int[] DIR_Y = { 0, -1, -1, -1, 0, 1, 1, 1 };

	private ContourCode outline;
	protected Vector<ContourCode> internalContours;
	/**
	 * The transient shapes are rebuilt by readObject after loading.
	 */
	protected transient GeneralPath path;
	private transient boolean dirty;
	private int mark;
	private transient boolean marked;
	private int targetClass;
	private transient int state;
	private Double value;

	/**
	 * The constructors do not build the shape; init does it when the object is inserted.
	 */
	public DrawnObject(int index, Color color, ContourCode external, Vector<ContourCode> holes) {
		this.outline = external;
		this.internalContours = holes;
		setIndex(index);
		setPaint(color);
	}

	public DrawnObject(ClassLabel label, ContourCode external, Vector<ContourCode> holes) {
		this.outline = external;
		this.internalContours = holes;
		// A null label leaves the index and the paint at their defaults.
		if (label != null) {
			setIndex(label.getId());
			setPaint(label.getColor());
		}
	}

	/** Builds the shape from the contours; the layer calls it when the object is inserted. */
	@Override
	protected void init() {
		rebuildPath(false);
	}

	@Override
	public void refresh() {
		rebuildPath(false);
	}

	/**
	 * Rebuilds the painted shape from the external contour and the holes. The hit shape is the
	 * filled region, or its stroked outline when useForOutline is set.
	 */
	public void rebuildPath(boolean useForOutline) {
		// Even-odd filling cuts the holes out of the external contour whatever their direction.
		path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
		appendContour(path, outline);
		if (internalContours != null) {
			for (int i = 0; i < internalContours.size(); i++) {
				appendContour(path, internalContours.get(i));
			}
		}
		dirty = false;
		setBounds(path);
		setShape(useForOutline ? getStrokedShape() : path);
	}

	private static void appendContour(GeneralPath path, ContourCode cc) {
		int x = cc.getStartX(), y = cc.getStartY();
		path.moveTo(x, y);
		byte[] chain = cc.getChainCode();
		// An empty chain is a single pixel, drawn as a half-pixel segment.
		if (chain == null || chain.length == 0) {
			// a single pixel
			path.lineTo(x + 0.5f, y + 0.5f);
		} else {
			for (int i = 0; i < chain.length; i++) {
				x += DIR_X[chain[i]];
				y += DIR_Y[chain[i]];
				// a vertex only where the direction changes
				if (i == chain.length - 1 || chain[i + 1] != chain[i]) {
					path.lineTo(x, y);
				}
			}
		}
		path.closePath();
	}

	public final Shape getStrokedShape() {
		// Strokes whatever shape is current, so a shape must already be set.
		return getStroke().createStrokedShape(getShape());
	}

	@Override
	public void paint(Graphics2D g) {
		// Built lazily when marked dirty or never built.
		if (dirty || getShape() == null) {
			rebuildPath(false);
		}
		super.paint(g);
	}

	/** A dirty object rebuilds its shape from its contours when painted next. */
	public final void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/** Shows a polygon (such as the convex hull) in place of the traced shape. */
	public final void setPoints(ArrayList points) {
		// Only the shape is replaced; the contours stay, so the next rebuildPath restores the
		// traced shape.
		Polygon polygon = new Polygon();
		for (int i = 0; i < points.size(); i++) {
			Point p = (Point) points.get(i);
			polygon.addPoint(p.x, p.y);
		}
		setBounds(polygon);
		setShape(polygon);
	}

	/** Shows a modified outline: the first ring is the border, the others are holes. */
	public final void setShape(OperatorGroup group) {
		GeneralPath shape = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
		// The first ring, group.operator, is the border; the rings of the list are holes under
		// even-odd filling.
		appendRing(shape, group.operator);
		for (int i = 0; i < group.getOperatorList().size(); i++) {
			appendRing(shape, group.getOperatorList().get(i));
		}
		setBounds(shape);
		setShape((Shape) shape);
	}

	private static void appendRing(GeneralPath shape, List<GridCell2> ring) {
		for (int i = 0; i < ring.size(); i++) {
			if (i == 0) {
				shape.moveTo(ring.get(i).x, ring.get(i).y);
			} else {
				shape.lineTo(ring.get(i).x, ring.get(i).y);
			}
		}
		// An empty ring adds nothing, and no closePath is issued.
		if (ring.size() > 0) {
			shape.closePath();
		}
	}

	/** The external contour, which also carries the measures of the object. */
	public final ContourCode getOutline() {
		return outline;
	}

	public final void setOutline(ContourCode outline) {
		this.outline = outline;
	}

	public final Vector<ContourCode> getHoles() {
		return internalContours;
	}

	public final void setHoles(Vector<ContourCode> holes) {
		this.internalContours = holes;
	}

	/** Bounds of the pixels on the external contour. */
	public final Rectangle getBoundingBox() {
		// Uses the external contour only, since the holes lie inside it. The +1 counts both end
		// pixels: x from 3 to 7 gives width 5.
		int x = outline.getStartX(), y = outline.getStartY();
		int minX = x, maxX = x, minY = y, maxY = y;
		byte[] chain = outline.getChainCode();
		if (chain != null) {
			for (int i = 0; i < chain.length; i++) {
				x += DIR_X[chain[i]];
				y += DIR_Y[chain[i]];
				minX = Math.min(minX, x);
				maxX = Math.max(maxX, x);
				minY = Math.min(minY, y);
				maxY = Math.max(maxY, y);
			}
		}
		return new Rectangle(minX, minY, maxX - minX + 1, maxY - minY + 1);
	}

	public final Point2D getCenter() {
		// This is the centre of the bounding box, not the centroid of the pixels.
		Rectangle r = getBoundingBox();
		return new Point2D.Double(r.getCenterX(), r.getCenterY());
	}

	public final Point getLocation() {
		return getBoundingBox().getLocation();
	}

	/** Number of pixels of the object, holes excluded. */
	public final int getPixelArea() {
		// getMode of a contour is used as its pixel count.
		return outline.getMode();
	}

	/** Number of pixels in the holes. */
	public final int getIntegratedValue() {
		int area = 0;
		if (internalContours != null) {
			for (int i = 0; i < internalContours.size(); i++) {
				area += internalContours.get(i).getMode();
			}
		}
		return area;
	}

	/** Class given by the user for learning, 0 when none. */
	public final int getMark() {
		return mark;
	}

	public final void setMark(int mark) {
		this.mark = mark;
	}

	public final boolean isMarked() {
		return marked;
	}

	public final void setMarked(boolean marked) {
		this.marked = marked;
	}

	/** Class the object is to be moved to. */
	public final int getTargetClass() {
		return targetClass;
	}

	public final void setTargetClass(int targetClass) {
		this.targetClass = targetClass;
	}

	/** Working state of a shape operation: 0 when the object shows its own shape. */
	public final int getState() {
		return state;
	}

	public final void setState(int state) {
		this.state = state;
	}

	/** Value of a measure, used to colour and sort the objects. */
	public final Double getValue() {
		return value;
	}

	public final void setValue(Double value) {
		this.value = value;
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// The fields are restored before the shape is rebuilt from them.
		in.defaultReadObject();
		// the shapes are transient
		rebuildPath(false);
	}
}
