/*
 * Draws one channel's 256-bin histogram as vertical lines tinted from a color table, with two
 * arrow markers at the low and high thresholds. Marker positions are pixels, and subtracting
 * leftMargin gives a threshold between 0 and 255. Nothing but the background is painted until
 * setHistogram supplies bins and colors. Dragging an arrow moves it and repaints, and each repaint
 * reports the thresholds to the owner's label. Releasing the mouse asks the owner's listener to
 * apply the threshold, and updateThreshold can place the markers from one of several JAI threshold
 * methods.
 */
package com.norvinor.segmentation;

import com.norvinor.drawing.Canvas;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.media.jai.Histogram;
import javax.swing.JPanel;

/** This class draws an histogram panel on a JPanel
 * and allows the user to define its thresholds.
 */

public final class ThresholdPanel extends JPanel {

	private int[] bins;
	private Histogram histogram;
	private static int arrowHeight = 15;
	private static int arrowWidth = 10;
	/**
	 * leftMargin is 10 and topMargin 20 pixels, which leaves room for a whole arrow at bin 0 and
	 * above the tallest bar.
	 */
	private final int leftMargin = arrowWidth/2 + 5;
	private final int topMargin = arrowHeight + 5;
	private Shape arrowShape;
	/**
	 * Marker positions are in panel pixels, and dragging clamps them to leftMargin through
	 * leftMargin+255.
	 */
	private int lowX = leftMargin; // pixels
	private int highX = leftMargin + 255;
	private byte[][] colorTable;
	private HistogramThresholdPanel owner;
	private boolean splitRange;
	private float zoom = 1f;
	private int channel;
	private BasicStroke thinStroke = new BasicStroke(1.0f);
	private BasicStroke dashedStroke = new BasicStroke(1.0f,BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,3f,new float[]{3f},0.0f);
	private Color lastColor = Color.black;
	private Color markerColor = Color.black;
	/**
	 * Holds the last paint's pixels-per-count factor, which drawThresholds reads to size the
	 * dashed marker lines.
	 */
	private float scale;

	/** Creates a new ThresholdPanel object */
	public ThresholdPanel(HistogramThresholdPanel owner) {

		super();
		this.owner = owner;

		try {

			// The arrow's tip is at (0, arrowHeight) and its top edge runs from -5 to 10, and it
			// is translated to each marker's x before drawing.
			Polygon polygon = new Polygon();
			polygon.addPoint(0,arrowHeight);
			polygon.addPoint(-arrowWidth/2, 0);
			polygon.addPoint(arrowWidth, 0);

			arrowShape = polygon;

			// The preferred width is 256 bins plus the arrow width and margins, 275 pixels.
			this.setPreferredSize(new Dimension(255+arrowWidth+10,70));
			this.setBackground(new Color(235,236,210));

			ThresholdMouseListener t = new ThresholdMouseListener();
			this.addMouseListener(t);
			this.addMouseMotionListener(t);

		} catch (Exception ex){
			ex.printStackTrace();
		}
	}

	// ------------------------------------------------------------- PAINTING
	
	@Override
	protected final void paintComponent(Graphics g) {
		
		super.paintComponent(g);

		if(!(g instanceof Graphics2D) || bins==null || colorTable==null) {
			return;
		}

		// rendering configuration

		Graphics2D g2 = (Graphics2D)g;
		Color saveColor = g2.getColor();
		Stroke saveStroke = g2.getStroke();
		
		// drawing of histogram

		int i,x,y,max=0;

		for (i=0; i<bins.length; i++) {
			max = Math.max(max, bins[i]);
		}

		g2.setStroke(thinStroke);

		int height = getHeight();
		// With height 70, topMargin 20, zoom 1 and a tallest bin of 500, scale is 0.1, so a bin of
		// 300 draws 30 pixels high; taller bars are cut off at topMargin.
		float scale = ((getHeight()-topMargin) * zoom)/max;
		
		// The loop expects 256 bins and 256 entries in each color table row.
		for (i=0; i<256; i++) {

			y = height - (int)(scale*bins[i]);
			if (y < topMargin)
				y = topMargin;

			if (colorTable != null) {
				// Masking with 0xff turns signed bytes into color values from 0 to 255.
				lastColor = new Color(colorTable[0][i]&0xff,colorTable[1][i]&0xff,colorTable[2][i]&0xff);
				g2.setColor(lastColor);
			}

			x = i + leftMargin;
			g2.drawLine(x,y,x,height);
		}
		
		// Stored before drawThresholds runs, because that method reads the field, not this local.
		this.scale = scale;

		// drawing of slided thresholds

		drawThresholds(g2);

		// back to default rendering configuration

		g2.setColor(saveColor);
		g2.setStroke(saveStroke);
	}

	// -------------------------------------------------------------

	private void drawThresholds(Graphics2D g2) {

		// color of the selected range, given by the listener

		Color c = owner.getListener().getColor();

		g2.setColor(c);

		// drawing the selected thresholds

		if (splitRange && lowX != highX) {
			g2.fillRect(leftMargin,0,lowX-leftMargin,3);
			g2.fillRect(highX,0,leftMargin+255-highX,3);
		} else {			
			g2.fillRect(lowX,0,highX-lowX,3);
		}

		// drawing the editable markers (here, arrows)

		for (int i=0; i<2; i++) {

			int x = lowX;

			if (i != 0) {
				x = highX;
			}

			g2.translate(x,0.0d);

			g2.setStroke(thinStroke);

			// Each arrow is filled with the table color of the bin it points at.
			markerColor = new Color(colorTable[0][x-leftMargin]&0xff,colorTable[1][x-leftMargin]&0xff,colorTable[2][x-leftMargin]&0xff);
			g2.setColor(markerColor);

			g2.fill(arrowShape);
			g2.setColor(Color.black);
			g2.draw(arrowShape);

			// The dashed line runs down to 5 pixels above that bin's bar, and never starts above
			// the arrow's tip.
			int max = getHeight()-(int)(scale*bins[x-leftMargin]) - 5;

			if (max < arrowHeight+1) {
				max = arrowHeight+1;
			}

			g2.setStroke(dashedStroke);
			g2.setColor(c);
			g2.drawLine(0,arrowHeight+1,0,max);
			g2.translate(-x,0.0d);
		}
		
		// Because this runs on every repaint, the owner's value label follows the markers while
		// they are dragged.
		owner.updateValueLabel(getLowThreshold(),getHighThreshold());
	}

	// ------------------------------------------------------------- PUBLIC METHODS

	public final void setHistogram(Histogram histogram, int channel, byte[][] color) {
		this.histogram = histogram;
		this.bins = histogram.getBins(channel);
		this.channel = channel;
		this.colorTable = color;
	}

	public final int getLowThreshold() {
		return lowX-leftMargin;
	}

	public final int getHighThreshold() {
		return highX-leftMargin;
	}

	/**
	 * Each step scales the zoom by 1.4, so zooming in twice and then out once leaves 1.4.
	 */
	public final void adjustZoom(boolean in) {
		if (in) {
			zoom *= 1.4f;
		} else {
			zoom *= 1f/1.4f;
		}

		repaint();
	}

	public final void setSplitRange(boolean b) {

		splitRange = b;

		repaint();
	}

	public final void updateThreshold() {

		if(bins==null) return;

		int t,t2 = 0;

		// retrieve threshold as calculated by JAI

		switch (owner.getListener().getMethodIndex()) {

			// Method indices 0 to 4 choose the JAI Histogram threshold, and any other index uses
			// the iterative one.
			case 0:
			t = (int)histogram.getIterativeThreshold()[channel];
			break;
			case 1:
			t = (int)histogram.getMaxVarianceThreshold()[channel];
			break;
			case 2:
			t = (int)histogram.getMaxEntropyThreshold()[channel];
			break;
			case 3:
			t = (int)histogram.getMinErrorThreshold()[channel];
			break;
			case 4:
			t = (int)histogram.getMinFuzzinessThreshold()[channel];
			break;

			default:
			t = (int)histogram.getIterativeThreshold()[channel];
		}

		// set new positions

		highX = t + leftMargin;
		// The range becomes 0 through the computed value: a threshold of 120 puts highX at 130 and
		// lowX at 10.
		lowX = t2 + leftMargin;

		repaint();
	}

	/**
	 * min and max are bin values, not pixels.
	 */
	public final void setThresholds(int min, int max, boolean split) {

		splitRange = split;
		highX = max + leftMargin;
		lowX = min + leftMargin;

		repaint();
	}

	// ------------------------------------------------------------- MOUSE INNER CLASS

	private final class ThresholdMouseListener implements MouseListener, MouseMotionListener {

		// 0: none, 1: low arrow, 2: high arrow
		private int dragTarget;
		private boolean dragging;
		private ThresholdPanel panel;

		// constructor

		public ThresholdMouseListener() {
			panel = ThresholdPanel.this;
			dragTarget = 0;
		}

		// -------------------------------------------------------------

		public final void mousePressed(MouseEvent e) {
			dragTarget = hitTest(e.getX(),e.getY());
		}

		private int hitTest(int x, int y) {

			// check if the mouse is over the arrows

			int ret = 0;

			// A hit needs the pointer in the arrow band at the top and within 5 pixels of a
			// marker; the low arrow is tested first, so it wins when the two overlap.
			if (y <= arrowHeight) {

				if (x >= panel.lowX-arrowWidth/2 && x <= panel.lowX+arrowWidth/2) {
					ret = 1;
				} else if (x >= panel.highX-arrowWidth/2 && x <= panel.highX+arrowWidth/2) {
					ret = 2;
				}
			}

			return ret;
		}

		public final void mouseReleased(MouseEvent e) {

			dragging = false;
			panel.setCursor(Canvas.defaultCursor);
			// The threshold is applied on every release, even when no arrow was dragged.
			panel.owner.getListener().applyThreshold();

		}

		public final void mouseClicked(MouseEvent e){}

		public final void mouseEntered(MouseEvent e) {
			// Entering or leaving the panel clears the target, so a drag must begin with a press
			// on an arrow.
			dragTarget = 0;
		}

		public final void mouseExited(MouseEvent e) {
			dragTarget = 0;
			panel.setCursor(Canvas.defaultCursor);
		}

		public final void mouseDragged(MouseEvent e) {

			dragging = true;

			int x = e.getX();

			// keep in panel bounds

			if (x < panel.leftMargin) {
				x = panel.leftMargin;
			} else if (x > panel.leftMargin + 255) {
				x = panel.leftMargin + 255;
			}

			// Dragging the low arrow past the high one pushes the high one along, and the reverse
			// also holds, so low never exceeds high: low dragged to 200 with high at 150 leaves
			// both at 200.
			if (dragTarget == 1) {
				if (panel.highX < x) {
					panel.highX = x;
				}
				panel.lowX = x;
			} else if (dragTarget == 2) {
				if (panel.lowX > x) {
					panel.lowX = x;
				}
				panel.highX = x;
			}

			panel.repaint(); // refresh thresholds and values

		}

		public final void mouseMoved(MouseEvent e) {

			// While the dragging flag is still set, plain moves keep moving the selected arrow.
			if (dragging) {
				mouseDragged(e);
			}

			int t = hitTest(e.getX(),e.getY());

			// The move cursor shows over either arrow, as a hint that it can be dragged.
			if (t>0) {
				panel.setCursor(Canvas.moveCursor);
			} else {
				panel.setCursor(Canvas.defaultCursor);
			}
		}

 	} // end of inner class

	// -------------------------------------------------------------
}
