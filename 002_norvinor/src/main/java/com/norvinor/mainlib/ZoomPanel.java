/*
 * One labelled view pane inside a MultiViewPanel, showing an ImageEntry through an ImageHolder
 * with its own viewport, centred on the model point at the center of the owner's main ImageViewer.
 * applyZoom sets its scale. When zoom is locked it copies the main viewer's scale; otherwise it
 * maps zoomLevel, kept between -100 and 100, onto a logarithmic scale. The wheel, double clicks,
 * resizing and the setters all reach applyZoom, and changes to zoom, lock, overlay or image are
 * reported back through owner.showViewSettings. Painting draws, in order, the image, the optional
 * drawing overlay, handles that depend on the mode, a label box and a 3-pixel border.
 */
package com.norvinor.mainlib;

import com.norvinor.drawing.Canvas;
import com.norvinor.mainlib.config.ViewerPreferences;
import com.norvinor.point.PointSampler;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.media.jai.Interpolation;

public final class ZoomPanel extends ImageCanvas {
	/**
	 * White box behind the label number, drawn in device space in the top-left corner just inside
	 * the border.
	 */
	private static final Rectangle indicatorRect = new Rectangle(2, 2, 12, 16);
	
	private MultiViewPanel owner;
	private boolean overlayVisible, zoomLocked;
	private int zoomLevel, labelValue;
	private Color backgroundColor;
	private ImageHolder imageHolder;
	
	private ZoomPanelPopup popupMenu = null;
	
	/** Creates a view showing the first image of the owner's image list */
	public ZoomPanel(MultiViewPanel owner, int labelValue) {
		super(owner.getOwner().getDrawing().getObjectModel());
		
		// Setup initial values
		overlayVisible = false;
        zoomLocked = false;
        zoomLevel = 0;
		
		this.owner = owner;
		this.labelValue = labelValue;
		
		// Setup image holder
		imageHolder = new ImageHolder((ImageEntry)owner.getImageCombo().getItemAt(0));
		getViewport().fitToImage(imageHolder.getImage());
		
		// Setup popup menu
		this.popupMenu = new ZoomPanelPopup(this);
		this.popupMenu.setInvoker(this);
		
		// Setup cursor
		this.setCursor(Canvas.ZOOM_VIEW_CURSOR);
		
		// Setup color of background
		ViewerPreferences prefs = owner.getOwner().getProjectPreferences();
		this.backgroundColor = prefs.getBackColor();
		
		// Setup interpolation
		setInterpolation(prefs.getInterpolation());
        
		// Setup ImageHolder change repaint listener
		imageHolder.addListener(new RepaintOnChange());
		
		// Setup popup menu triggerer
		addMouseListener(new PopupMouseAdapter());
		
		// Setup viewport hover listener
		addMouseMotionListener(new HoverMouseAdapter());
		
		// Setup mouse event zoom listener
		addMouseWheelListener(new ZoomWheelListener());
		
		// Setup resize listener
		addResizeListener();
	}
	
	/** Creates a view with the given image and view settings */
	public ZoomPanel(MultiViewPanel owner, int labelValue, ImageEntry newEntry, boolean overlayVisible, boolean zoomLocked, int zoomLevel) {
		super(owner.getOwner().getDrawing().getObjectModel());
		
		this.owner = owner;
		this.labelValue = labelValue;
		
		this.overlayVisible = overlayVisible;
		this.zoomLocked = zoomLocked;
		this.zoomLevel = zoomLevel;
		
		// Unlike the first constructor, the image and all view settings come from the caller, so a
		// pane can be recreated in the same state.
		imageHolder = new ImageHolder(newEntry);
		getViewport().fitToImage(imageHolder.getImage());
		
		// Setup popup menu
		this.popupMenu = new ZoomPanelPopup(this);
		this.popupMenu.setInvoker(this);
		
		// Setup cursor
		this.setCursor(Canvas.ZOOM_VIEW_CURSOR);
		
		// Setup color of background
		ViewerPreferences prefs = owner.getOwner().getProjectPreferences();
		this.backgroundColor = prefs.getBackColor();
		
		// Setup interpolation
		setInterpolation(prefs.getInterpolation());
		
		// Setup ImageHolder change repaint listener
		imageHolder.addListener(new RepaintOnChange());
		
		// Setup popup menu triggerer
		addMouseListener(new PopupMouseAdapter());
		
		// Setup viewport hover listener
		addMouseMotionListener(new HoverMouseAdapter());
		
		// Setup mouse event zoom listener
		addMouseWheelListener(new ZoomWheelListener());
		
		// Setup resize listener
		addResizeListener();
	}
	
	@Override
	protected final void finalize() throws Throwable {
		popupMenu = null;
		owner = null;
		super.finalize();
	}
	
	// Private helper method - addResizeListener
	private void addResizeListener() {
		// Setup ZoomPanel resize listener
		addComponentListener(new ComponentAdapter() {
			// Re-applying zoom on resize keeps the pane centred on the main viewer, since the
			// offset depends on the pane's width and height.
			@Override
			public final void componentResized(ComponentEvent e) {applyZoom();}
			@Override
            public final void componentHidden(ComponentEvent e) {}
		});
	}
	
	// Property methods (setImage, paintComponent, paintModel)
	public final void setImage(ImageEntry newEntry) {
		imageHolder.setEntry(newEntry);
		owner.showViewSettings(this);
	}
	@Override
	public final synchronized void paintComponent(Graphics g) {		
		// Cast to Graphics2D
		if(g instanceof Graphics2D) {
			Graphics2D g2 = (Graphics2D)g;
			
			// Save current device clip and global state for later
			Paint p = g2.getPaint();
			Stroke s = g2.getStroke();
			// Only the clip's bounding rectangle is saved and later restored; painting is clipped
			// 2 pixels in from each edge, inside the border drawn last.
			Rectangle deviceClip = g2.getClipBounds();
			
			// Change clip to fit inside of border
			g2.setClip(2, 2, getWidth()-4, getHeight()-4);
			
			// Clear view
			g2.setBackground(backgroundColor);
			g2.clearRect(0, 0, getWidth(), getHeight());
			
			// Calculate view position
			double s0 = getViewport().getScale();
			// Offset times scale gives the translation in scaled units. The image is painted
			// before g2.scale with the scale passed in, the overlay after it in model units, and
			// the scale is undone before the handles, so they use scaled units with the
			// translation still in place.
			double tx = getViewport().getOffsetX()*s0;
			double ty = getViewport().getOffsetY()*s0;
			
			// Translate graphics to view position
			g2.translate(-tx, -ty);
			
			// Paint image
			imageHolder.paint(g2, s0);
			
			// Setup scale
			g2.scale(getViewport().getScale(), getViewport().getScale());
			
			// Paint magnification view extras (such as overlay, if enabled)
			paintModel(g2);
			
			// Undo scale
			g2.scale(1.0/s0, 1.0/s0);			
			
			// Paint handles depending on the viewer's mode
			ImageViewer canvas;
			int mode = (canvas = owner.getOwner().getCanvas()).getMode();
			// Mode 1 puts handles at the pane center, written in translated space by adding back
			// the scaled offset. Mode 2 puts them at the centre of the sampler's current pixel, so
			// point (10, 4) at scale 2 gives (21, 9). Other modes draw no handles.
			if(mode > 0 && mode <= 2) {
				if(mode == 1) {
					double cx = s0*getViewport().getOffsetX() + 0.5*(getWidth()-1);
					double cy = s0*getViewport().getOffsetY() + 0.5*(getHeight()-1);
					
					// Paint handles around the view center
					canvas.paintHandles(g2, cx, cy);
				} else if(mode == 2) {
					PointSampler sampler = owner.getOwner().getGrid();
					if(sampler != null) {
						Point p2 = sampler.getPoint();
						if(p2 != null) {
							canvas.paintHandles(g2, s0*(p2.x + 0.5), s0*(p2.y + 0.5));
						}
					}
				}
			}
			g2.translate(tx, ty);
			g2.setClip(deviceClip);
			
			// Paint label indicator
			g2.setPaint(Color.white);
			g2.fill(indicatorRect);
			g2.setPaint(Color.black);
			// Drawn after the translation and clip are restored, so the label sits in device space
			// over the white box.
			g2.drawString(""+labelValue, 4, 14);

            // Draw border
            final int h = getHeight();
            final int w = getWidth();
            // Four 3-pixel strips filled in the current black paint form the left, top, bottom and
            // right borders.
            g2.fillRect(0, 0, 3, h);
            g2.fillRect(3, 0, w, 3);
            g2.fillRect(3, h-3, w, 3);
            g2.fillRect(w-3, 0, 3, h);

            // Reset current device clip and global state
			g2.setPaint(p);
			g2.setStroke(s);
		}
	}
	@Override
	public final void paintModel(Graphics2D g2) {
		if( overlayVisible && owner.getOwner().getDisplayPanel().isDrawingsChecked()) {
			getLayerModel().paintLayers(g2);
		}
	}
	
	// Property methods (setInterpolation, setOverlayVisible,
	//					setBackgroundColor)
	public final void setInterpolation(int newInterpolationType) {
		if(newInterpolationType < 0 || newInterpolationType > 3) {
            newInterpolationType = 0;
        }
		imageHolder.setInterpolation(Interpolation.getInstance(newInterpolationType));
	}
	public final void setOverlayVisible(boolean newOverlayVisible) {
		overlayVisible = newOverlayVisible;
		repaint();
		owner.showViewSettings(this);
	}
	public final void setBackgroundColor(Color newBackgroundColor) {
		backgroundColor = newBackgroundColor;
	}
	
	// Property methods (setZoomLocked)
	public final void setZoomLocked(boolean newZoomLocked) {
		zoomLocked = newZoomLocked;
		applyZoom();
		owner.showViewSettings(this);
	}
	public final boolean isZoomLocked() {return zoomLocked;}
	public final boolean isOverlayVisible() {return overlayVisible;}
	public final MultiViewPanel getOwner() {return owner;}
	public final ImageEntry getImage() {return imageHolder.getEntry();}
	public final void resetImage() { imageHolder.reset(); }
	public final int getZoomLevel() {return zoomLevel;}
	public final int getLabelValue() {return labelValue;}
	public final double getScale() {return getViewport().getScale();}
	
	// applyZoom method (based on zoomLevel)
	public final void applyZoom() {
		final double newScale;
		if(zoomLocked) {
			ImageViewer viewer = owner.getOwner().getCanvas();
			ViewState2 viewerView = viewer.getViewport();
			newScale = viewerView.getScale();
		} else {
			ViewState2 fixedView = getViewport();
			// The scale is maxScale^(zoomLevel/100): with a maximum of 16, level 50 gives
			// exp(0.5*ln 16) = 4, level 0 gives 1 and level -100 gives 1/16. The result is then
			// passed through LensControlPanel.clampZoom with the viewport's minimum and maximum.
			double ln = Math.log(fixedView.getMaxScale());
			double contribution = (zoomLevel/100.0)*ln;
			double zoom = Math.exp(contribution);
			newScale = LensControlPanel.clampZoom(zoom, fixedView.getMinScale(), fixedView.getMaxScale());
		}
		// The target is the main viewer's device center converted to model coordinates, so each
		// pane follows whatever the main viewer is centred on.
		final double cx = (owner.getOwner().getCanvas().getWidth()-1.0)/2.0;
		final double tx = owner.getOwner().getCanvas().deviceToModelX(cx);
		final double cy = (owner.getOwner().getCanvas().getHeight()-1.0)/2.0;
		final double ty = owner.getOwner().getCanvas().deviceToModelY(cy);
		setViewCenter(tx, ty, newScale);
	}
	
	// Public helper methods
	public final Rectangle modelToDeviceRect(Rectangle r) {
		Rectangle adjustedRect = new Rectangle();
		// Floors each value and widens the rectangle by one device pixel on every side: x and y
		// drop by 1, and width and height grow by 2.
		adjustedRect.x = ((int)Math.floor(modelToDeviceX(r.x))) - 1;
		adjustedRect.y = ((int)Math.floor(modelToDeviceY(r.y))) - 1;
		adjustedRect.width = ((int)Math.floor(modelToDeviceLength(r.width))) + 2;
		adjustedRect.height = ((int)Math.floor(modelToDeviceLength(r.height))) + 2;
		return adjustedRect;
	}
	public final void setZoomFromScale(double scale) {
		setZoomLevel(LensControlPanel.logScale(scale, getViewport().getMaxScale()));
	}
	public final void setZoomLevel(int newZoomLevel) {
		// Ignored while zoom is locked, since the scale then follows the main viewer; otherwise
		// the level is clamped, so 130 becomes 100.
		if(!zoomLocked) {
			zoomLevel = (newZoomLevel < -100) ? -100 : ((newZoomLevel > 100) ? 100 : newZoomLevel);
			applyZoom();
			owner.showViewSettings(this);
		}
	}
	
	// PopupMouseAdapter class
	final class PopupMouseAdapter extends MouseAdapter {
		private ZoomPanel owner;
		PopupMouseAdapter() {
            super();
            owner = ZoomPanel.this;
        }
		@Override
        public final void mousePressed(MouseEvent e) {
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
				// Turns the main viewer's current scale back into a zoom level, so a double click
				// matches this pane to the main view unless zoom is locked.
				owner.setZoomFromScale(owner.owner.getOwner().getCanvas().getViewport().getScale());
			}
		}
	}
	
	// ZoomWheelListener class
	private final class ZoomWheelListener implements MouseWheelListener {
		private ZoomPanel owner;
		private ZoomWheelListener() {
            super();
            owner = ZoomPanel.this;
        }
		public final void mouseWheelMoved(MouseWheelEvent e) {
			int i = owner.zoomLevel;
			// Each wheel event moves the level by rotation times scroll amount, so one notch with
			// a scroll amount of 3 adds 3; setZoomLevel then clamps the result or ignores it when
			// locked.
			i += e.getWheelRotation()*e.getScrollAmount();
			owner.setZoomLevel(i);
		}
	}
	
	// HoverMouseAdapter class
	final class HoverMouseAdapter extends MouseMotionAdapter {
		private ZoomPanel owner;
		HoverMouseAdapter() {
            super();
            owner = ZoomPanel.this;
        }
		@Override
        public final void mouseDragged(MouseEvent e) {
			// no implementation needed
		}
		@Override
        public final void mouseMoved(MouseEvent e) {
			// Reports pixel info only when pixel tracking is on in the main window options; the
			// pointer is floored to the model pixel beneath it.
			if(MainWindow.getInstance().getOptions().isPixelTracking()) {
				Point p = e.getPoint();
				p.x = (int)Math.floor(owner.deviceToModelX(p.x));
				p.y = (int)Math.floor(owner.deviceToModelY(p.y));
				ImageViewer.showPixelInfo(p, owner.imageHolder, owner.owner.getOwner().getCalibration().createMeasurement(false, owner.owner.getOwner().getProjectPreferences().isCalUpYAxis(), owner.imageHolder.getImage().getHeight()));
			}
		}
	}
	
	// RepaintOnChange class
	private final class RepaintOnChange implements Refreshable {
		private ZoomPanel owner;
		private RepaintOnChange() { super(); owner = ZoomPanel.this; }
		public final void refresh() { owner.repaint(); }
	}
}
