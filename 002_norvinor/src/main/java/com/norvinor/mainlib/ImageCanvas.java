/*
 * A Swing component that paints the layers of a drawing Canvas through a ViewState2 viewport,
 * where a model coordinate maps to device pixels as (model - offset) * scale. The constructor
 * registers a RepaintListener on the viewport, so each viewport change repaints the component, and
 * a ViewRenderer on the layer model. detach and setLayerModel undo or move these registrations.
 * The zoom helpers turn a desired model center into a top-left offset and pass offset and scale to
 * the viewport in one setViewport call. paintComponent delegates to paintModel, which subclasses
 * override.
 */
package com.norvinor.mainlib;

import com.norvinor.drawing.Canvas;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

public class ImageCanvas extends JComponent {
	private Canvas layerModel;
	private ViewRenderer layerListener;
	private ViewState2 viewport;
	private RepaintListener repaintListener;
	
	// Constructor
	public ImageCanvas(Canvas layerModel) {
		this(layerModel, new ViewState2());
	}
	
	private ImageCanvas(Canvas layerModel, ViewState2 viewport) {
		super();
		setOpaque(false);
		
		// Setup viewport repainter and set viewport
		repaintListener = new RepaintListener();
		this.viewport = viewport;
		if (this.viewport != null) this.viewport.addListener(repaintListener);
		
		// Setup canvas model observer and set canvas model
		layerListener = new ViewRenderer();
		this.layerModel = layerModel;
		if (this.layerModel != null) this.layerModel.addLayerListener(layerListener);
	}
	
	/**
	 * Unregisters both listeners and drops the references so the viewport and layer model no
	 * longer hold this component; a second call does nothing because each branch checks for null
	 * first.
	 */
	public void detach() {
		if (viewport != null) {
			viewport.removeListener(repaintListener);
			viewport = null;
		}
		if (layerModel != null) {
			layerModel.removeLayerListener(layerListener);
			layerModel = null;
		}
	}
	
	public final ViewState2 getViewport() {
		return viewport;
	}
	
	// Property methods (getLayerModel, setLayerModel)
	public final Canvas getLayerModel() {
		return layerModel;
	}
	
	public final void setLayerModel(Canvas model) {
		Canvas oldModel;
		// Models are compared by identity, so passing the current model does nothing and fires no
		// event; otherwise the layer listener moves from the old model to the new one before the
		// property change is fired.
		if((oldModel = layerModel) != model) {
			if(oldModel != null) {
                oldModel.removeLayerListener(layerListener);
            }
			layerModel = model;
			if(layerModel != null) {
                layerModel.addLayerListener(layerListener);
            }
			firePropertyChange("layerModel", oldModel, model);
		}
	}
    
	public final void setScaleKeepCenter(double newScale) {
		double x = viewport.getOffsetX();
		double y = viewport.getOffsetY();
		double oldScale = viewport.getScale();
		
		// Model point at the component's center: with offset 10, width 201 and scale 2 this is 10
		// + 200*0.5/2 = 60, so zooming keeps that point in the middle.
		double cx = x + (getWidth()-1)*0.5/oldScale;
		double cy = y + (getHeight()-1)*0.5/oldScale;
	
		setViewCenter(cx, cy, newScale);
	}

	public final void setViewCenter(double cx, double cy, double newScale) {
		final double scale = clampScale(newScale);
		final double w = getWidth()-1;
		final double h = getHeight()-1;
		// Subtracts half the visible model extent from the center: center 60, width 201 and scale
		// 4 give an offset of 60 - 200*0.5/4 = 35.
		final double x = cx - w*0.5/scale;
		final double y = cy - h*0.5/scale;
		this.viewport.setViewport(x, y, scale);
	}
	
	public final void zoomToFit() {
		final double w = getWidth()-1;
		final double h = getHeight()-1;
		final Rectangle2D bounds = viewport.getBounds();
		// The smaller ratio makes the bounds fit both ways; a 201x101 component with 400x100
		// bounds gives min(200/400, 100/100) = 0.5.
		final double scale = Math.min(w/bounds.getWidth(), h/bounds.getHeight());
		setViewCenter(bounds.getX() + 0.5*bounds.getWidth(),
					bounds.getY() + 0.5*bounds.getHeight(),
					clampScale(scale));
	}
	
	// Coordinate translation methods
	public final double deviceToModelX(double d) {return viewport.getOffsetX() + deviceToModelLength(d);}
	/**
	 * Device to model is offset + d/scale on both axes, so with offset 10 and scale 2 the device
	 * value 40 maps to 30; the Length methods apply only the scale, for sizes.
	 */
	public final double deviceToModelY(double d) {return viewport.getOffsetY() + deviceToModelLength(d);}
	public final double deviceToModelLength(double d) {return d/viewport.getScale();}

	public final double modelToDeviceX(double d) {return modelToDeviceLength(d - viewport.getOffsetX());}
	public final double modelToDeviceY(double d) {return modelToDeviceLength(d - viewport.getOffsetY());}
	public final double modelToDeviceLength(double d) {return d*viewport.getScale();}
	
	// paintComponent method
	@Override
	protected void paintComponent(Graphics g) {
		if(isOpaque()) {
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		
		if(g instanceof Graphics2D) {
			Graphics2D g2 = (Graphics2D)g;
			paintModel(g2);
		}
	}
	
	// paintModel method
	public void paintModel(Graphics2D g2) {
		// Works on a copy of the graphics so the scale and translate applied here do not leak into
		// the caller's context. Scaling first and translating second places a model point p at (p
		// - offset) * scale.
		Graphics2D mg = (Graphics2D)g2.create();
		mg.scale(viewport.getScale(), viewport.getScale());
		mg.translate(-viewport.getOffsetX(), -viewport.getOffsetY());
		layerModel.paintLayers(mg);
		
		mg.dispose();
	}
	
	// Clamps a scale to the viewport's limits
	private final double clampScale(double scale) {return ViewState2.clamp(scale, viewport.getMinScale(), viewport.getMaxScale());}
	
	// Field layerModel observer class
	private final class ViewRenderer extends Placeholder {
		
	}
	
	// Viewport repaint listener
	private final class RepaintListener implements Task {
		private ImageCanvas owner;
		
		private RepaintListener() {
			super();
			owner = ImageCanvas.this;
		}
		
		// Task implementation
		@Override
        public final void execute() {
			owner.repaint();
		}
	}
}
