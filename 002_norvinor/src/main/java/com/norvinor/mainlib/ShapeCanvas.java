/*
 * A magnifying lens drawn over an ImageViewer. It paints the image selected in the viewer panel's
 * auxiliary combo through an ImageHolder at its own viewport scale, clipped to a round or
 * rectangular outline, and can overlay the drawing layers. The constructor reads line width,
 * colors, shape, size and interpolation from the project preferences, and calls configure before
 * setSize because setSize reads the shape and handleRadius that configure sets. Dragging with the
 * first button moves the lens and re-centres its viewport on the model point under the lens
 * center. Hovering reports pixel information, and ImageHolder change notifications trigger
 * repaints.
 */
package com.norvinor.mainlib;

import com.norvinor.drawing.Canvas;
import com.norvinor.mainlib.config.ViewerPreferences;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;

import javax.media.jai.Interpolation;

public final class ShapeCanvas extends ImageCanvas {
	private ImageViewer view;
	private RectangularShape shape;
	private int handleRadius;
	private Color outlineColor, fillColor;
	private Stroke stroke;
	private boolean enabled, selected;
	
	private ZoomPanelPopup popupMenu = null;
	private ImageHolder imageHolder;
	
	public ShapeCanvas(ImageViewer view) {
		super(view.getDocument().getDrawing().getObjectModel());
		
		this.handleRadius = 2;
		this.stroke = new BasicStroke(1.0f);
		this.selected = false;
		this.view = view;
		enabled = true;
		setOpaque(false);
		
		// Setup ImageHolder
		imageHolder = new ImageHolder((ImageEntry) view.getDocument().getViewerPanel().getAuxImageCombo().getSelectedItem());
		getViewport().fitToImage(imageHolder.getImage());
		
		// Setup popup menu
		this.popupMenu = new ZoomPanelPopup(view);
		this.popupMenu.setInvoker(this);
		
		// Setup cursor
		this.setCursor(Canvas.LENS_CURSOR);
		
		// Configure to default values and shape
		ViewerPreferences prefs = view.getDocument().getProjectPreferences();
		configure(prefs.getZoomLineWidth(), prefs.getZoomLineColor(), prefs.getBackColor(), prefs.isZoomRoundShape());
		setSize(prefs.getMagWidth(), prefs.getMagHeight());
		setInterpolation(prefs.getInterpolationType());

        // Setup ImageHolder change repaint listener
		imageHolder.addListener(new ShapeRepaintListener());
				
		// Setup popup menu triggerer
		addMouseListener(new ShapePopupAdapter());
		
		// Setup drag/hover adapter
		addMouseMotionListener(new ShapeDragAdapter());
	}
	
	@Override
	protected final void finalize() throws Throwable {
		popupMenu = null;
		stroke = null;
		shape = null;
		view = null;
		outlineColor = null;
		super.finalize();
	}
	
	// Update image
	public final void setImage(ImageEntry entry, int bandCount) {
		imageHolder.setEntry(entry, bandCount);
	}
	public final void reset() { 
		imageHolder.reset(); 
	}
	
	// Property methods (paintComponent, paintModel)
	@Override
	public final synchronized void paintComponent(Graphics g) {
		// Cast to Graphics2D
		if(g instanceof Graphics2D) {
			Graphics2D g2 = (Graphics2D)g;
			
			// Save current device clip and global state for later
			Paint p = g2.getPaint();
			Stroke s = g2.getStroke();
			Shape deviceClip = g2.getClip();
			
			// Change clip to fit inside of border
			g2.clip(shape);
			
			// Clear view
			g2.setBackground(fillColor);
			g2.clearRect(0, 0, getWidth(), getHeight());
			
			// Calculate view position
			double scaledzoom = getViewport().getScale();
			// The offset is multiplied by the scale because the graphics is translated before it
			// is scaled: the image is painted in scaled units with the scale passed in, while the
			// overlay, painted after g2.scale, works in model units.
			double tx = getViewport().getOffsetX() * scaledzoom;
			double ty = getViewport().getOffsetY() * scaledzoom;
			
			// Translate graphics to view position
			g2.translate(-tx, -ty);
			
			// Paint image
			imageHolder.paint(g2, scaledzoom);
			
			// Setup scale
			g2.scale(getViewport().getScale(), getViewport().getScale());
			
			// Paint magnification view extras (such as overlay, if enabled)
			paintModel(g2);
			
			// Reset current device clip and global state
			g2.scale(1.0/scaledzoom, 1.0/scaledzoom);
			g2.translate(tx, ty);
			g2.setClip(deviceClip);
			
			// Draw border
			g2.setStroke(stroke);
			// The border is drawn after the original clip is restored, so the whole stroke shows
			// rather than only the part inside the shape.
			g2.setPaint(outlineColor);
			g2.draw(shape);
			
			// Reset paint & stroke to input state
			g2.setPaint(p);
			g2.setStroke(s);
		}
	}
	@Override
	public final void paintModel(Graphics2D g2) {
		if(enabled && view.getDocument().getDisplayPanel().isDrawingsChecked()) {
            getLayerModel().paintLayers(g2);
        }
	}
	
	// setInterpolation method
	public final void setInterpolation(int newInterpolationType) {
		// JAI's Interpolation.getInstance accepts 0 to 3 (nearest, bilinear, bicubic, bicubic 2);
		// any other value falls back to 0, nearest neighbour.
		if(newInterpolationType < 0 || newInterpolationType > 3) {
            newInterpolationType = 0;
        }
		imageHolder.setInterpolation(Interpolation.getInstance(newInterpolationType));
	}
	
	// setOverlayEnabled method
	public final void setOverlayEnabled(boolean enable) {
		enabled = enable;
	}
	
	// configure method: sets line width, colors and shape
	public final void configure(int lineWidth, Color outlineColor, Color fillColor, boolean isRound) {
		// Half the line width plus one, so a 3-pixel line gives an inset of 2 that leaves room for
		// the stroke around the shape.
		handleRadius = (lineWidth / 2) + 1;
		stroke = new BasicStroke(lineWidth);
		this.outlineColor = outlineColor;
		this.fillColor = fillColor;
		setBackground(fillColor);
		// In the constructor, setSize then replaces this frame with one inset by handleRadius.
		shape = (isRound)
					? (RectangularShape)new Ellipse2D.Double(getX(), getY(), getWidth(), getHeight())
						: (RectangularShape)new Rectangle2D.Double(getX(), getY(), getWidth(), getHeight());
	}
	
	@Override
	public final void setSize(int width, int height) {
		// The shape starts handleRadius in from the top left and the component grows by
		// handleRadius, so a 200x150 request with radius 2 gives a 202x152 component whose outline
		// spans x from 2 to 200.
		shape.setFrame(handleRadius, handleRadius, width-handleRadius, height-handleRadius);
		super.setSize(width + handleRadius, height + handleRadius);
	}
	
	public final void setSelected(boolean newselected) {selected = newselected;}
	public final boolean isSelected() {return selected;}
	public final boolean isOverlayEnabled() {return enabled;}
	/**
	 * The lens center in the parent viewer's device space is converted by the viewer, not by this
	 * lens's own viewport; at x 100 with width 101 the device center is 150.
	 */
	public final double getModelX() {return view.deviceToModelX(getX() + 0.5*(getWidth()-1));}
	public final double getModelY() {return view.deviceToModelY(getY() + 0.5*(getHeight()-1));}
	
	// ShapePopupAdapter class
	final class ShapePopupAdapter extends MouseAdapter {
		private ShapeCanvas owner;
		ShapePopupAdapter() { super(); owner = ShapeCanvas.this; }
		@Override
        public final void mousePressed(MouseEvent e) {
			// The popup trigger is checked on both press and release because platforms differ in
			// which of the two events reports it.
			if(e.isPopupTrigger()) {
				owner.popupMenu.updateItems();
				owner.popupMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
		@Override
        public final void mouseReleased(MouseEvent e) {
			if(e.isPopupTrigger()) {
				owner.popupMenu.updateItems();
				owner.popupMenu.show(e.getComponent(), e.getX(), e.getY());
			}
			
			if(e.getClickCount() == 2) {
				owner.view.getDocument().getLensPanel().setZoom(owner.view.getViewport().getScale());
			}
		}
	}
	
	final class ShapeDragAdapter extends MouseMotionAdapter {
		private ShapeCanvas owner;
		ShapeDragAdapter() { super(); owner = ShapeCanvas.this; }
		@Override
        public final void mouseDragged(MouseEvent e) {
			// p is relative to the lens, so shifting by p minus half the size puts the lens center
			// under the pointer; the viewport is then re-centred on the model point at the new
			// center, keeping the scale.
			Point p = e.getPoint();
			int modifiers = e.getModifiers();
			// Perform drag if button 1 is pressed
			if( (modifiers & InputEvent.BUTTON1_MASK) != 0) {
				// Update shape drawing position
				owner.setLocation(owner.getX()-owner.getWidth()/2+p.x, owner.getY()-owner.getHeight()/2+p.y);
				
				// Update model position
				owner.setViewCenter(owner.getModelX(), owner.getModelY(), owner.getViewport().getScale());
			}
		}
		
		@Override
        public final void mouseMoved(MouseEvent e) {
			Point p = e.getPoint();
			
			// Uses this lens's own viewport and floors to the image pixel under the pointer; the
			// image height and the up-Y preference go into the calibrated measurement.
			p.x = (int)Math.floor(owner.deviceToModelX(p.x));
			p.y = (int)Math.floor(owner.deviceToModelY(p.y));
			ImageViewer.showPixelInfo(p, owner.imageHolder, owner.view.getDocument().getCalibration().createMeasurement(false, owner.view.getDocument().getProjectPreferences().isCalUpYAxis(), owner.imageHolder.getImage().getHeight()));
		}	
	}
	
	private final class ShapeRepaintListener implements Refreshable {
		private ShapeCanvas owner;
		private ShapeRepaintListener() { super(); owner = ShapeCanvas.this; }
		public final void refresh() { owner.repaint(); }
	}
}
