/*
 * Turns an array of values into a polyline with one point per value: x is the scaled value, y is
 * the index. The values are optionally smoothed by a moving average and normalized when flipped.
 * buildPath then rotates that path about the corner of bounds2 to get the painted shape, rotates
 * the doubled bounds into the hit area labelArea, and squeezes and reorients a copy into
 * rotatedOutline. The path and derived shapes are transient and are rebuilt with a multiplier of
 * 100 after deserialization.
 */
package com.norvinor.drawing;

import com.norvinor.mainlib.tools.ShapeMoments;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Rotated label drawn as a path built from a list of values.
 */
public final class RotatedLabel extends Figure3 {
	private static final long serialVersionUID = 4825664089870207845L;
	private boolean flipped;
	private int smoothing = 0;
	private double angle = 0;
	private String text;
	private Rectangle bounds2;
	private boolean visible;
	private boolean selected = false;
	private double[] values;
	private transient GeneralPath path;
	private transient Shape rotatedOutline;
	private transient Shape labelArea;

	public RotatedLabel(String text, double[] values, Rectangle bounds,
			Color color, double angle) {
		this.text = text;
		this.values = values;
		bounds2 = bounds;
		this.angle = angle;
		flipped = false;
		visible = true;
		setPaint(color);
	}

	/** Returns the label text. */
	@Override
	public final String toString() {
		return text;
	}

	public final void buildPath(int multi) {
		double[] vals;

		path = new GeneralPath();
		path.reset();
		
		// smooth datapoints if necessary
		if (smoothing > 0) {
			vals = ShapeMoments.movingAverage(values, smoothing);
		} else {
			vals = values;
		}

		// normalize image if necessary
		if (flipped) {
			vals = ShapeMoments.normalize(vals);
		}

		// values must hold at least one entry. Example: values {0.1, 0.3}, multi 100 and bounds2.x
		// 20 give points (30,0) and (50,1).
		path.moveTo((float) (vals[0] * multi + bounds2.getX()), 0f);

		for (int i = 1; i < vals.length; i++) {
			path.lineTo((float) (vals[i] * multi + bounds2.getX()), i);
		}
		
		Shape p;
		if (angle != 0) {
			// Angles beyond 45 degrees in either direction take the vertical branch below.
			boolean bool = Math.abs(angle) > Math.PI / 4;
			
			// rotate mouse hit area
			AffineTransform at = AffineTransform.getRotateInstance(angle,
					bounds2.x, bounds2.y);			
			labelArea = at.createTransformedShape(expandedBounds());
			
			// rotate text
			at.translate(0, getBaseline());
			p = at.createTransformedShape(path);
			
			// get squeeze ratio
			double sin = bool ? Math.sin(Math.abs(angle)) : Math.cos(Math
					.abs(angle));
			
			// squeeze the outline by that ratio
			at.setToTranslation(-bounds2.x, 0);
			// Example: angle PI/3 is past 45 degrees, so the ratio is sin(PI/3), about 0.866; at
			// PI/6 it would be cos(PI/6), the same value.
			at.scale(1, sin);
			rotatedOutline = at.createTransformedShape(path);

			if (bool) { // rotated > 45 degrees, turn 90 degrees anticlockwise
				// The rotation centre is (multi - 1) / 2 on both axes, 49.5 for multi 100.
				double multiplier = (multi - 1) / 2.;
				
				// rotate that line to the horizontal
				at.setToRotation(-Math.PI/2, multiplier, multiplier);
				rotatedOutline = at.createTransformedShape(rotatedOutline);

				// horizontal offset of the rotated outline, mirrored for positive angles
				double ypos = bounds2.x - Math.cos(Math.PI / 2 - Math.abs(angle)) * bounds2.height;
				// ypos is bounds2.x minus sin(|angle|) times the height. After mirroring, the
				// outline's new left edge is subtracted from it.
				if (angle > 0) {
					at.setToScale(-1, 1);
					rotatedOutline = at.createTransformedShape(rotatedOutline);
					ypos -= rotatedOutline.getBounds2D().getX();
				}
				// move that line onto its baseline
				at.setToTranslation(ypos, 0);
			} else { 
				// <= 45 degrees
				
				// move that line below its baseline
				at.setToTranslation(0, bounds2.y - Math.cos(Math.abs(angle)) * bounds2.height);
			}
			rotatedOutline = at.createTransformedShape(rotatedOutline);
		} else {
			// With no rotation, the hit area is the doubled bounds itself and rotatedOutline is
			// the path shifted by -bounds2.x horizontally and by the baseline vertically.
			AffineTransform at = AffineTransform.getTranslateInstance(
					-bounds2.x, getBaseline());
			// mouse hit area
			rotatedOutline = at.createTransformedShape(path);
			labelArea = expandedBounds();
			
			// actual path, move along its baseline...
			at.setToTranslation(0, getBaseline());
			p = at.createTransformedShape(path);
		}
		
		// The shape is set first because setBounds reads it back through getShape3.
		setShape(p);
		setBounds(getShape3());
	}

	@Override
	public final void paint(Graphics2D g2) {
		if (visible) {
			if (selected) {
				// A selected label draws its dashed margin before the figure itself, so the figure
				// lies on top.
				paintOverlay(g2);
			}
			super.paint(g2);
		}
	}

	@Override
	public final void refresh() { }
	
	protected final void createDefaultHandler() {
		buildPath(100);
	}

	@Override
	public final void paintOverlay(Graphics2D g2) {
		Color oldCol = g2.getColor();
		Stroke oldStroke = g2.getStroke();
		
		// draw dashed margin around label
		g2.setPaint(getPaint());
		float[] dash1 = { 3f };
		// The layer must be an ItemGroup, whose stroke width sets the width of the dashed line.
		Stroke s = new BasicStroke(((ItemGroup) getLayer()).getStrokeWidth(),
				BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 3f, dash1, 0f);
		g2.setStroke(s);
		g2.draw(labelArea);
		
		g2.setColor(oldCol);
		g2.setStroke(oldStroke);
	}

	@Override
	public final Rectangle getHitBounds() {
		Shape bounds = getShape3();
		if (bounds == null)
			return null;
		// Selected labels use the larger labelArea bounds; either way 5 pixels are added on each
		// side.
		Rectangle rect = selected ? labelArea.getBounds() : bounds
				.getBounds();
		rect.width += 10;
		rect.height += 10;
		rect.x -= 5;
		rect.y -= 5;
		return rect;
	}

	public final Color getMargin() {
		Color c = (Color) getPaint();
		if (c == null)
			c = Color.black;
		return c;
	}

	public final GeneralPath getPath(int multi) {
		if (path == null)
			buildPath(multi);
		return path;
	}

	public final boolean isFlipped() {
		return flipped;
	}

	public final int getSmoothing() {
		return smoothing;
	}

	public final double getAngle() {
		return angle;
	}

	/** Returns baseline of text item. */
	private float getBaseline() {
		// Example: bounds2 y 50 and height 20 give baseline 30.
		return bounds2.y - bounds2.height;
	}

	public final boolean isVisible2() {
		return visible;
	}

	public final boolean isSelected() {
		return selected;
	}

	public final void setText2(String text) {
		this.text = text;
	}

	public final void setSelected2(boolean b) {
		flipped = b;
	}

	public final void setSmoothing(int i) {
		smoothing = i;
	}

	public final void setVisible(boolean b) {
		visible = b;
	}

	public final Shape getRotatedOutline() {
		return rotatedOutline;
	}

	public final void setSelected3(boolean b) {
		selected = b;
	}

	public final double[] getValues() {
		return values;
	}

	public static Rectangle lowerRightQuarter(Rectangle r) {
		// Works on a copy. Example: (-10,-10,40,40) gives (10,10,20,20), undoing expandedBounds.
		r = new Rectangle(r);
		r.width /= 2;
		r.height /= 2;

		r.x += r.width;
		r.y += r.height;

		return r;
	}

	private Rectangle expandedBounds() {
		// Doubles the size and shifts up and left by one size, so bounds2 becomes the lower-right
		// quarter: (10,10,20,20) gives (-10,-10,40,40).
		Rectangle rect = new Rectangle(bounds2);
		rect.x -= rect.width;
		rect.y -= rect.height;
		rect.width <<= 1;
		rect.height <<= 1;

		return rect;
	}
	
    private void readObject(ObjectInputStream ois)
    throws IOException, ClassNotFoundException {
        ois.defaultReadObject();
        // Clearing path forces a fresh build; 100 matches createDefaultHandler.
        path = null;
        buildPath(100);
    }
}
