package com.norvinor.drawing;

import com.norvinor.mainlib.ImageViewer;
import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.tools.WindowPositioner;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.ArrayList;

import javax.swing.JDialog;

/**
 * This is the base class for all figures in a drawing.
 * Each figure has a shape, which is also used for intersection tests.
 */
public abstract class Figure implements Figure2, Serializable {
	
	/** The generated serial version UID. */
	private static final long serialVersionUID = 5339681452462831604L;
	
	/** The figure's stroke width. */
	protected float strokeWidth;
	
	/** The layer that holds this figure. */
	private Layer layer;
	
	/** The paint for filling figure. */
	private Paint paint;
	
	/** If true, then this figure is filled when painted. */
	private boolean active;
	
	/** If true, then this figure is selected. */
	private transient boolean selected;
	
	/** When true , this figure is being dragged. */
	protected transient boolean dragging;
	
	/** The figure's stroke. */
	protected transient Stroke stroke;
	
	/** The shape of the figure. */
	private transient Shape shape;
	
	/** The filler shape of the figure. */
	private transient Shape fillShape;
	
	/** The intersection shape of the figure. */
	private transient Shape intersectShape;
	
	/** The figure's text. */
	private transient String label;
	
	/** Label bounds */
	private transient Rectangle labelBounds;
	
	/** The property change support for Swing listeners. */
	protected PropertyChangeSupport changeSupport;
	
	/** The list of all listeners which observe changes made to the figure. */
	private ArrayList<ElementListener> listeners;
	
	 /**
	 * This is the default drag handler for the most figures.
	 */
	protected class DragHandler implements MouseTool, Serializable {
		
		/** The starting X/Y position of the Handler. */
		private int startX, startY;
		
		/** The current drag handle. */
		private int handle;
		
		/** The this pointer of the outer class instanse. */
		private Figure owner;
		
		/**
		 * Records the position of the given mouse event.
		 * 
		 * @param evt Current mouse event.
		 */
		public void onPress (MouseEvent evt) {
			recordPosition(evt);
		}
		
		/**
		 * Moves or resizes the figure by the distance since the last
		 * recorded position.
		 * 
		 * @param evt Current mouse event.
		 */
		public void onRelease (MouseEvent evt) {
			int newX = evt.getX();
			int newY = evt.getY();
			
			// A release at the recorded position changes nothing, so neither move nor resize runs
			// and the start stays as it was.
			if ((newX - startX) == 0 && (newY - startY) == 0) {
				return;
			}
			
			switch (handle) {
			// Handle -1 is the default handler's body drag; every other index goes to the subclass
			// resize.
			case -1:
				owner.move(handle, newX - startX, newY - startY);
				break;
			default:
				boolean ppp = owner.dragging;
				int resize = owner.resize(handle, newX - startX, newY - startY);
				
				// Handle mirroring situations (1 = left/right flip, 2 = top/bottom flip)
				if ((resize & 1) == 1) {
					switch (handle) {
						case 7: handle = 5; break;
						case 4: handle = 0; break;
						case 3: handle = 1; break;
						case 5: handle = 7; break;
						case 0: handle = 4; break;
						case 1: handle = 3; break;
					}
				}
				
				// Bit 2 is a top/bottom flip; handles 0 and 4 sit in the middle row and stay. When
				// both bits are set, the two swaps apply in turn, so 3 becomes 1 and then 7, the
				// opposite corner.
				if ((resize & 2) == 2) {
					switch (handle) {
						case 7: handle = 1; break;
						case 6: handle = 2; break;
						case 5: handle = 3; break;
						case 3: handle = 5; break;
						case 2: handle = 6; break;
						case 1: handle = 7; break;
					}
				}
				break;
			}
			
			// The next release measures only from here, so each release applies just the distance
			// moved since the previous event.
			recordPosition(evt);
		}
		
		/**
		 * Ends a pending drag and records the position.
		 * 
		 * @param evt Current mouse event.
		 * @return Always true
		 */
		public boolean onClick (MouseEvent evt) {
			// A handler made without a mouse event starts in dragging state; the first click ends
			// that drag and copies the outline into the fill shape.
			if (owner.dragging) {
				owner.updateShape();
				owner.dragging = false;
			}
			recordPosition(evt);
			return true;
		}
		
		/**
		 * Gets the current handle index.
		 * 
		 * @return The current drag handle
		 */
		protected final int getHandle() {
			return handle;
		}
		
		/**
		 * Gets the X coordinate where this handler starts.
		 * 
		 * @return The X coordinate of the start position
		 */
		protected final int getStartX() {
			return startX;
		}
		
		/**
		 * Gets the Y coordinate where this handler starts.
		 * 
		 * @return The Y coordinate of the start position
		 */
		protected final int getStartY() {
			return startY;
		}
		
		/**
		 * Records the current mouse event into the data members.
		 * 
		 * @param mcmEvent Recorded mouse event.
		 */
		protected final void recordPosition (MouseEvent mcmEvent) {
			this.startX = mcmEvent.getX();
			this.startY = mcmEvent.getY();
		}
		
		/** Constructs new default handler. */
		protected DragHandler () {
			// Handle -1 makes onRelease move the whole figure instead of resizing it.
			this(false, -1);
		}
		
		/**
		 * Constructs a handler for the given handle.
		 * 
		 * @param block Initial dragging state of the figure
		 * @param figHandle The figure's handle index
		 * @see #onClick
		 */
		protected DragHandler (boolean block, int figHandle) {
			// The constructor writes the owner's dragging flag, so creating a handler can start or
			// end a drag on the figure.
			owner = Figure.this;
			owner.dragging = block;
			handle = figHandle;
		}
	}
	
	/**
	 * Assigns a layer to the figure.
	 * The layer determines, which configuration to use.
	 * If this method is called when the drawing needs a repaint,
	 * then this has to be initiated by the caller.
	 * 
	 * @param newLayer The new layer
	 */
	public void setLayer (Layer newLayer) {
		layer = newLayer;
	}
	
	/**
	 * Gets the assigned layer of the figure.
	 * 
	 * @return The assigned layer
	 */
	public final Layer getLayer() {
		return layer;
	}
	
	/**
	 * Sets the selection flag of the figure.
	 * 
	 * @param bSelected When true, then flag is set
	 */
	public final void setSelected (boolean bSelected) {
		if (selected != bSelected) {
			selected = bSelected;
			
			// The old value is the inverse of the new one, since this only runs when the flag
			// really changes.
			fireFlagChange ("selected", !bSelected, selected);
		}
	}
	
	/**
	 * Checks if the selection flag is set.
	 * 
	 * @return True, if flag is set
	 */
	public final boolean isVisible () {
		return selected;
	}
	
	/**
	 * Sets the shape, used to fill the shape of the figure.
	 * @param newShape The new shape
	 */
	public final void setFillShape (Shape newShape) {
		final Shape oldShape = fillShape;
		fillShape = newShape;
		fireChange ("shape", oldShape, fillShape);
	}
	
	/**
	 * Gets the shape, used to fill the shape of the figure.
	 * @return Shape, used to fill the shape of the figure
	 */
	public final Shape getShape () {
		return fillShape;
	}
	
	/**
	 * Sets the outline shape of the figure.
	 * @param newShape New shape of the figure.
	 */
	public void setShape (Shape newShape) {
		// The old bounds are read before the shape is replaced, so listeners get both the area to
		// clear and the new area.
		final Rectangle oldBounds = getBoundsWithLabel();
		final Shape oldShape = shape;
		shape = newShape;
		fireChange ("bounds", oldBounds, getBoundsWithLabel());
		fireChange ("shape", oldShape, shape);
	}
	
	/**
	 * Gets the outline shape of the figure.
	 * 
	 * @return The outline shape of the figure
	 */
	public final Shape getShape2 () {
		return shape;
	}
	
	/**
	 * Sets an intersection shape for this figure.
	 * 
	 * @param newShape The new intersection shape
	 */
	public final void setIntersectShape (Shape newShape) {
		final Shape oldShape = intersectShape;
		intersectShape = newShape;
		fireChange ("intersectShape", oldShape, intersectShape);
	}
	
	/**
	 * Gets the active size of an edit handle.
	 * 
	 * @return The size of an edit handle, 0 without layer or configuration
	 */
	public final int getHandleSize() {
		// Without a layer or configuration the size is 0, and paintOverlay then draws no handles.
		if (this.layer == null) {
			return 0;
		}
		
		if (this.layer.getConfig() == null) {
			return 0;
		}
		
		return this.layer.getConfig().getStoredHandleSize();
	}
	
	/**
	 * Sets the fill color of the figure.
	 * 
	 * @param newPaint The new fill color
	 */
	public final void setPaint (Paint newPaint) {
		final Paint oldPaint = paint;
		this.paint = newPaint;
		
		fireChange ("paint", oldPaint, this.paint);
	}
	
	/**
	 * Gets the paint of the figure.
	 * @return Paint of the figure
	 */
	public final Paint getPaint() {
		return paint;
	}
	
	/**
	 * Sets the active flag of this figure.
	 * 
	 * @param bActive Flag to set
	 */
	public final void setActive (boolean bActive) {
		if (active != bActive) {
			active = bActive;
			// Fired under the name "selected" rather than "active", so listeners on "selected"
			// also see fill changes.
			fireFlagChange ("selected", !bActive, bActive);
		}
	}
	
	/**
	 * Determines if figure is active.
	 * 
	 * @return True, if figure is active
	 */
	public boolean isActive() {
		return active;
	}
	
	/**
	 * Transfers the outline shape of the figure to the fillShape.
	 * Called when a drag is over.
	 */
	protected void updateShape() {
		setFillShape (this.shape);
	}
	
	/**
	 * Asks the layer, if any, to repaint the bounds of this figure
	 * including its label.
	 */
	public void notifyBoundsChanged () {
		Layer layer;
		if ((layer = this.layer) != null) {
			layer.repaintRegion (getBoundsWithLabel());
		}
	}
	
	/**
	 * Creates the stroke used for rendering from the stroke width.
	 */
	protected void createStroke () {
		stroke = new BasicStroke (strokeWidth,
								  BasicStroke.CAP_BUTT,
								  BasicStroke.JOIN_ROUND);
	}

	/**
	 * Gets the stroke width of the figure.
	 * 
	 * @return The figure's stroke width
	 */
	public final float getStrokeWidth() {
		return strokeWidth;
	}
	
	/**
	 * This method is used to render the figure. When the figure is active,
	 * the fillShape is filled with the paint. Then the outline is drawn.
	 * 
	 * @param g2d Graphics object
	 */
	public void paint(Graphics2D g2d) {
		// The paint is set before the fill and the outline, so the outline is drawn in the same
		// paint as the fill.
		g2d.setPaint(this.paint);
		g2d.setStroke(this.getStroke());
		
		if (this.isActive()) {
			g2d.setPaint(paint);
			g2d.fill(this.getShape());
		}
		
		// The outline is drawn even when the figure is not active; a null shape is not guarded
		// here.
		g2d.draw(this.shape);
	}
	
	/**
	 * Gets the stroke of the figure.
	 * @return Figure's stroke
	 */
	protected final Stroke getStroke() {
		return stroke;
	}
	
	/**
	 * Paints the eight edit handles of the figure around its hit bounds.
	 * Nothing is painted when the handle size is 0.
	 * 
	 * @param g2d Graphics object
	 */
	public void paintOverlay(Graphics2D g2d) {
		Rectangle bounds = this.getHitBounds();
		final int wh = this.getHandleSize();
		// The right and bottom handles are placed wh + 1 in from the edge, because getHitBounds
		// adds one extra pixel to the width and height.
		final int wh1 = wh + 1;
		
		// A zero handle size means no layer or configuration, so there is nothing to draw.
		if (wh == 0) {
			return;
		}
		
		final int iHalfWidth = bounds.width / 2;
		final int iHalfHeight = bounds.height / 2;
		final int iHalfWH = wh / 2;
		
		Rectangle hSouthWest = null, hWest = null, hNorthWest = null, 
			hSouth = null, hNorth = null, hSouthEast = null, hEast = null, 
			hNorthEast = null;
		
		// Draw the handles relative to the hit bounds.
		g2d.translate( bounds.x, bounds.y );
		
		hNorthWest = new Rectangle (0, 
									0, 
									wh, 
									wh );
		hNorth = new Rectangle (iHalfWidth - iHalfWH, 
								0, 
								wh, 
								wh);
		hNorthEast = new Rectangle (bounds.width - wh1, 
									0, 
									wh, 
									wh);
		hWest = new Rectangle (0, 
							   iHalfHeight - iHalfWH, 
							   wh, 
							   wh);
		hEast = new Rectangle (bounds.width - wh1, 
							   iHalfHeight - iHalfWH, 
							   wh, 
							   wh);
		hSouthWest = new Rectangle (0, 
									bounds.height - wh1, 
									wh, 
									wh);
		hSouth = new Rectangle (iHalfWidth - iHalfWH, 
								bounds.height - wh1, 
								wh, 
								wh);
		hSouthEast = new Rectangle (bounds.width - wh1, 
									bounds.height - wh1, 
									wh, 
									wh);
		
		g2d.setPaint (Color.black);
		g2d.fill (hNorthWest);
		g2d.fill (hNorth);
		g2d.fill (hNorthEast);
		g2d.fill (hWest);
		g2d.fill (hEast);
		g2d.fill (hSouthWest);
		g2d.fill (hSouth);
		g2d.fill (hSouthEast);
		
		g2d.setPaint (Color.white);
		// A one-pixel white border keeps the black handles visible on dark content.
		g2d.setStroke (new BasicStroke (1.0f));
		g2d.draw (hNorthWest);
		g2d.draw (hNorth);
		g2d.draw (hNorthEast);
		g2d.draw (hWest);
		g2d.draw (hEast);
		g2d.draw (hSouthWest);
		g2d.draw (hSouth);
		g2d.draw (hSouthEast);
		
		// Reset the translation.
		g2d.translate( -bounds.x, -bounds.y );
	}
	
	 /**
	 * Sets the stroke width, recreates the stroke and updates the fill shape.
	 * 
	 * @param nuStroke Figures stroke
	 */
	public final void setStrokeWidth (float nuStroke) {
		strokeWidth = nuStroke;
		createStroke();
		// Changing the width refreshes the fill shape, so a fill does not keep the shape from
		// before the change.
		updateShape();
	}
	
	/**
	 * Opens the properties dialog next to the figure.
	 */
	public void refresh () {
		JDialog figureDialog = new DrawingPropertiesDialog (this);
		
		// Needs a layer attached to a drawing with a frame; otherwise this throws before the
		// dialog is shown.
		ImageViewer canvas = layer.
			getDrawing().getFrame().getCanvas();
		// Position dialog on the figure
		Point pos = canvas.getLocationOnScreen();
		// Dialogs are placed at the figure's top-left corner, converted to screen coordinates
		// through the canvas.
		Point ipos = canvas.toImagePoint (new Point( getBounds2().x, 
													 getBounds2().y ) );
		ipos.x += pos.x;
		ipos.y += pos.y;
		
		WindowPositioner.setLocationClamped (figureDialog, ipos);
		figureDialog.setVisible(true);
	}
	
	/**
	 * Checks for intersection of the outline shape with the given rectangle.
	 * 
	 * @param rect Intersection test rectangle
	 * @return True, if shape intersects with rectangle
	 */
	public boolean intersects2 (Rectangle rect) {
		return getArea().intersects (rect);
	}
	
	/**
	 * Gets the bounds for the selection handles.
	 * 
	 * @return The bounds for the selection handles
	 */
	public Rectangle getHitBounds() {
		Shape s;
		
		if ((s = this.shape) == null ) {
			return null;
		}
		
		Rectangle rect = s.getBounds();
		int iStroke = getHandleSize();
		// The border is the larger of the handle size and the rounded-up stroke width. Example:
		// handle 6, stroke 2.5 gives 6, so the width grows by 7 and x moves left by 3.
		int ceilStroke = (int) Math.ceil (strokeWidth);
		
		if (ceilStroke > iStroke ) {
			iStroke = ceilStroke;
		}
		
		rect.width += iStroke + 1;
		rect.height += iStroke + 1;
		iStroke /= 2;
		rect.x -= iStroke;
		rect.y -= iStroke;
		return rect;
	}
	
	/**
	 * Gets the hit bounds and adds the space for the label.
	 * 
	 * @return Hit bounds with label
	 */
	public final Rectangle getBoundsWithLabel () {
		final Rectangle rect = getHitBounds();
		
		// The label is anchored at the centre of the outline with its bottom edge on that centre
		// line, and the hit bounds are enlarged to include it.
		if (labelBounds != null && rect != null) {
			final Rectangle rBounds = getBounds2();
			labelBounds.x = rBounds.x + rBounds.width / 2;
			labelBounds.y = 
				rBounds.y + rBounds.height / 2 - labelBounds.height;
			rect.add (labelBounds);
		}
		
		return rect;
	}
	
	 /**
	 * Gets the outline bounds of the shape.
	 * 
	 * @return Outline bounds of the shape
	 */
	public final Rectangle getBounds2() {
		Shape s;
		
		if ((s = this.shape) == null) {
			return null;
		}
		
		Rectangle bounds = s.getBounds();
		
		// Degenerate shapes are given at least 1x1, so a zero-size figure still has area for
		// placing dialogs and labels.
		if (bounds.width < 1) {
			bounds.width = 1;
		}
		
		if (bounds.height < 1) {
			bounds.height = 1;
		}
		
		return bounds;
	}
	
	/**
	 * Creates the mouse tool for a drag on this figure.
	 * 
	 * Without an event, a handler for handle 1 is created that starts in
	 * dragging state. With a current tool, or when no edit handle lies
	 * under the mouse, the default handler is returned. Otherwise a handler
	 * for the edit handle under the mouse is created.
	 * 
	 * @param mcmEvt Current MouseEvent
	 * @param tool current MouseTool
	 * @return Current MouseTool
	 */
	public MouseTool startDrag( MouseTool tool, MouseEvent mcmEvt ) {
		// Without an event, handle 1 (top left) is used, so the handler created in dragging state
		// resizes from that corner.
		int iHandle = 1;
		
		// Check if there is an edit handle under the mouses position
		if (mcmEvt != null && 
			(tool != null || 
			 (iHandle = getHandleIndexAt (mcmEvt)) == -1)) {
			return createDefaultHandler();
		}
		
		return createHandler (mcmEvt, iHandle);
	}
	
	/**
	 * Creates the default handler for this figure.
	 * 
	 * @return The default handler for the figure
	 */
	protected MouseTool createDefaultHandler() {
		return new DragHandler();
	}
	
	/**
	 * Creates the specified handler for the figure in question.
	 * By default, an handler with the given index is created, which
	 * starts in dragging state when the event is null.
	 * 
	 * @param mcmEvt Current mouse event, may be null
	 * @param handle Index of the handler
	 * @return The handler for the figure
	 */
	protected MouseTool createHandler (MouseEvent mcmEvt , int handle) {
		return new DragHandler(mcmEvt == null, handle);
	}
	 
	/**
	 * Gets the exact outline shape as an area.
	 * 
	 * @return The exact outline shape
	 */
	public Area getArea() {
		return new Area (this.shape);
	}

	/**
	 * Figure's handles values:
	 * <pre>
	 * +---+---+---+
	 * | 1 | 2 | 3 |
	 * +---+---+---+
	 * | 0 |   | 4 |
	 * +---+---+---+
	 * | 7 | 6 | 5 |
	 * +---+---+---+
	 * </pre>
	 * Gets the index of the handle that is at the given position.
	 * If none of the handlers is located at the position, then -1
	 * is returned.
	 * 
	 * @param mcmPoint Current point's coordinates.
	 * @return Index of the handler.
	 */
	public int getHandleIndex (Point mcmPoint) {
		// Handles are tested against the hit bounds, the same rectangle paintOverlay draws in; a
		// figure with no shape has null bounds here and this throws.
		Rectangle rect = this.getHitBounds();
		
		int xDiff = mcmPoint.x - rect.x;
		int yDiff = mcmPoint.y - rect.y;
		int iSize = getHandleSize(), iHalf = (iSize / 2);
		int horiz = -1;
		
		if (xDiff >= 0) {
			// Handle on the left side (horizontal)
			if (xDiff < iSize) {
				horiz = 1;
			}
			// Handle for the middle (horizontal)
			else if ((xDiff >= (rect.width / 2 - iHalf)) && 
					 (xDiff < (rect.width / 2 + iHalf))) {
				horiz = 2;
			}
			// Handle on the right side (horizontal)
			else if ((xDiff >= (rect.width - iSize)) && 
					 (xDiff < rect.width)) {
				horiz = 3;
			} 
		}
		
		// The middle row is checked before the top row, so on a very small figure where the rows
		// overlap, the middle wins. The centre cell (horiz 2 in the middle row) is not a handle.
		if (horiz != -1 && yDiff >= 0) {
			if ((yDiff >= (rect.height / 2 - iHalf)) && 
				(yDiff < (rect.height / 2 + iHalf))) {
				if (horiz == 2) {
					return -1;
				}
				return (horiz == 1 ? 0 : 4);
			}
			else if ((yDiff >= (rect.height - iSize)) && 
					 (yDiff < rect.height)) {
				return (horiz == 1 ?
						7 : 
						( horiz == 2 ? 
						  6 : 5 ) );
			}
			if (yDiff < iSize) {
				return horiz;   // top row: 1, 2 or 3
			}
		}
		
		return -1;
	}
	
	/**
	 * Gets the index of the handle at the position of the mouse event.
	 * 
	 * @param mcmEvent Current mouse event
	 * @return Index of the handle
	 */
	public int getHandleIndexAt (MouseEvent mcmEvent) {
		return this.getHandleIndex(mcmEvent.getPoint());
	}
	
	/**
	 * Clones this figure.
	 * @return Clone of this figure
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		Figure newFigure;
		
		try {
			newFigure = (Figure) super.clone();
		} catch( CloneNotSupportedException cnse ) {
			return null;
		}
		
		// Lose the members that must be restored later
		newFigure.changeSupport = null;
		newFigure.listeners = (listeners == null) ? null : new ArrayList<ElementListener>(listeners);
		newFigure.selected = false;
		newFigure.active = this.active;
		
		return newFigure;
	}
	
	/**
	 * Changes the shape by dragging the given handle.
	 * 
	 * @param handle Drag handle index
	 * @param mcmDX Horizontal offset of the drag handle
	 * @param mcmDY Vertical offset of the drag handle
	 * @return Flip flags
	 */
	protected abstract int resize (int handle, int mcmDX, int mcmDY);
	
	/**
	 * Creates a copy of this figure at the given position.
	 * 
	 * @param x Copy X coordinate
	 * @param y Copy Y coordinate
	 * @return The copy
	 */
	public abstract Figure2 copy (int x, int y);
	
	/** 
	 * Scrolls the canvas by the given offsets.
	 * 
	 * @param handle Handle index
	 * @param mcmDX Horizontal offset
	 * @param mcmDY Vertical offset
	 */
	public void move (int handle, int mcmDX, int mcmDY) {
		// The base move only scrolls the view; subclasses move the figure themselves and call this
		// for automatic scrolling.
		layer.getDrawing().getFrame().getCanvas().scrollBy (mcmDX, mcmDY);
	}
	
	/** 
	 * When automove is enabled and a drag by the given offsets would leave
	 * the visible area, returns a fixed step of 5 pixels per direction.
	 * 
	 * @param mcmDX Horizontal offset of the drag handle
	 * @param mcmDY Vertical offset of the drag handle
	 * @return The clamped step, or null
	 */
	public final Point clampMove (int mcmDX, int mcmDY) {
		ProjectFrame frame = layer.
			getDrawing().getFrame();
			 
		// Needs a layer with a drawing; without automove nothing is clamped.
		if (!frame.getProjectPreferences().isAutomove()) {
			return null;
		}
		ImageViewer canvas = layer.
			getDrawing().getFrame().getCanvas();
		Rectangle bounds = getHitBounds();
		
		// The 5-pixel margin triggers clamping just before the hit bounds would cross the visible
		// edge in the direction of the drag.
		if ((mcmDX < 0 && bounds.x + mcmDX - 5 < canvas.getViewX() ) ||
			(mcmDX > 0 && bounds.x + bounds.width + mcmDX + 5 > 
			 canvas.getViewX() + canvas.deviceToModelLength( canvas.getWidth() ) ) || 
			(mcmDY < 0 && bounds.y + mcmDY - 5 < canvas.getViewY() ) ||
			(mcmDY > 0 && bounds.y + bounds.height + mcmDY + 5 > 
			 canvas.getViewY() + canvas.deviceToModelLength( canvas.getHeight() ) ) ) {
			// Each nonzero offset is reduced to its sign and then scaled to 5. Example: (-23, 0)
			// becomes (-5, 0).
			if( mcmDX != 0 )
				mcmDX /= Math.abs( mcmDX );
			if( mcmDY != 0 )
				mcmDY /= Math.abs( mcmDY );
			return new Point( mcmDX * 5 , mcmDY * 5 );
		}
		
		return null;
	}
	
	/**
	 * Generic processing for the bounds.
	 * 
	 * @param rect Rectangle
	 * @param handle Handle index
	 * @param x Horizontal offset of the drag handle
	 * @param y Vertical offset of the drag handle
	 * @return Flip flags (1 = left/right, 2 = top/bottom)
	 */
	protected static int resizeRect (Rectangle rect, int handle, int x, int y) {
		// Change the coordinates depending on the index
		switch (handle) {
		case 0:
			rect.x += x;
			rect.width -= x;
			break;
		case 1:
			rect.x += x;
			rect.y += y;
			rect.width -= x;
			rect.height -= y;
			break;
		case 2:
			rect.y += y;
			rect.height -= y;
			break;
		case 3:
			rect.width += x;
			rect.y += y;
			rect.height -= y;
			break;
		case 4:
			rect.width += x;
			break;
		case 5:
			rect.width += x;
			rect.height += y;
			break;
		case 6:
			rect.height += y;
			break;
		case 7:
			rect.x += x;
			rect.height += y;
			rect.width -= x;
			break;
		}
		
		int result = 0;
		
		// Normalize negative width and height
		if (rect.width < 0) {
			rect.x += rect.width;
			rect.width = -rect.width;
			result = 1;
		}
		if (rect.height < 0) {
			rect.y += rect.height;
			rect.height = -rect.height;
			result |= 2;
		}
		
		return result;
	}
	 
	// SWING bindings
	
	/**
	 * Notifies change listeners about change of the object.
	 * 
	 * @param propname Property name
	 * @param oldvalue Old value
	 * @param newvalue New value
	 */
	private void fireChange (String propname, Object oldvalue, Object newvalue) {
		// Events are only sent once the figure sits in a layer with a configuration, so changes
		// made while building a figure stay silent.
		if (changeSupport != null && this.layer != null && this.layer.getConfig() != null) {
			changeSupport.firePropertyChange (propname, oldvalue, newvalue);
		}
	}
	
	/**
	 * Notifies change listeners about the change of the value.
	 * 
	 * @param propname Property name
	 * @param oldvalue Old value
	 * @param newvalue New value
	 */
	private void fireFlagChange( String propname, boolean oldvalue, boolean newvalue ) {
		if (changeSupport != null && this.layer != null && this.layer.getConfig() != null) {
			changeSupport.firePropertyChange (propname, 
												new Boolean (oldvalue), 
												new Boolean (newvalue));
		}
	}
	
	/**
	 * Notifies all element listeners that this figure was added.
	 */
	protected final void notifyAttached() {
		if( listeners != null ) {
			for( int i = 0; i < listeners.size();++i )  {
				((ElementListener)listeners.get(i)).onAdded( this );
			}
		}
	}
	
	/**
	 * Notifies all element listeners that this figure was removed.
	 */
	protected final void notifyDetached() {
		if( listeners != null ) {
			for( int i = 0; i < listeners.size();++i )  {
				((ElementListener)listeners.get(i)).onRemoved( this );
			}
		}
	}
	
	/**
	 * Notifies all element listeners that this figure has changed.
	 */
	public final void notifyChanged() {
		if( listeners != null ) {
			for( int i = 0; i < listeners.size();++i )  {
				((ElementListener)listeners.get(i)).
					onChanged (this );
			}
		}
	}
	
	/**
	 * Add swing listener for change observations.
	 * 
	 * @param changelistener PropertyChangeListener
	 */
	public final void addListener( PropertyChangeListener changelistener ) {
		if (changeSupport == null) {
			changeSupport = new PropertyChangeSupport (this);
		}
		changeSupport.addPropertyChangeListener (changelistener);
	}
	
	/**
	 * Removes listener from the property change management unit.
	 *
	 * @param changelistener PropertyChangeListener
	 */
	public final void removeListener( PropertyChangeListener changelistener ) {
		if( changeSupport != null )
			changeSupport.removePropertyChangeListener (changelistener);
	}
	
	/**
	 * Adds ElementListener for change observation.
	 * 
	 * @param evtListener Element listener
	 */
	public final void addListener( ElementListener evtListener ) {
		if (listeners == null) {
			listeners = new ArrayList<ElementListener>(1);
		}
		listeners.add (evtListener);
	}
	
	/**
	 * Removes the element listener.
	 * 
	 * @param evtListener ElementListener
	 */
	public final void removeListener( ElementListener evtListener ) {
		if (listeners != null )
			listeners.remove (evtListener);
	}
	
	/**
	 * Checks if the shape is in dragging state.
	 * 
	 * @return true, if the shape is in dragging state
	 */
	public final boolean isDragging() {
		return dragging;
	}

	/**
	 * Gets the label text of the figure.
	 * 
	 * @return The label text
	 */
	public final String getText() {
		return label;
	}
	
	/**
	 * Sets the text of the figure.
	 * 
	 * @param mcmLabel Label to set.
	 */
	public final void setText (String mcmLabel) {
		label = mcmLabel;
	}
	
	/**
	 * Sets the bounds of the label to new rectangle.
	 * 
	 * @param lrect Bounds to set
	 */
	public final void setLabelBounds(Rectangle lrect) {
		this.labelBounds = lrect;
	}
}
