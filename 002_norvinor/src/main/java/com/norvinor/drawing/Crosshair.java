package com.norvinor.drawing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * A crosshair object.
 */
public final class Crosshair extends Figure implements Cloneable {
	private static final long serialVersionUID = -6023305795757471234L;

	/**
	 * Mouse event handler to move / attach crosshair object(s).
	 */
	protected final class MouseHandler extends DragHandler {
		/**
		 * The crosshair handled by this controller.
		 */
		private Crosshair owner;

		/**
		 * Handle mouse click event.
		 * Ends a drag in progress, otherwise notifies the crosshair that it is detached.
		 */
		@Override
		public final boolean onClick(MouseEvent e) {
			// A click while dragging drops the crosshair: the shape is rebuilt before the drag
			// flag is cleared and listeners are told it is attached.
			if (owner.dragging) {
				owner.updateShape();
				owner.dragging = false;
				owner.notifyAttached();
			}
			else {
				// A click with no drag in progress reports the crosshair as detached instead.
				owner.notifyDetached();
			}
			recordPosition(e);
			return true;
		}
		/**
		 * Handle mouse pressed event.
		 * Just records cursor position to indicate a drag operation.
		 */
		@Override
		public final void onPress(MouseEvent e) {
			recordPosition(e);
		}
		/**
		 * Handle mouse release event.
		 * The crosshair is moved by the cursor offset unless it is being dragged.
		 */
		@Override
		public final void onRelease(MouseEvent e) {
			int x = e.getX(), y = e.getY();
			// A release at the press position changes nothing, so the recorded start point stays
			// as it was.
			if (x - getStartX() != 0 || y - getStartY() != 0) {
				// While dragging, release does not move the crosshair; the drag only ends on the
				// next click.
				if (!owner.dragging)
					owner.move(-1, x - getStartX(), y - getStartY());
				recordPosition(e);
			}
		}
		/**
		 * Creates a crosshair event controller.
		 */
		protected MouseHandler() {
			this.owner = Crosshair.this;
		}
		/**
		 * Creates a new crosshair event controller.
		 * @param dragging Initial drag state of the crosshair.
		 */
		protected MouseHandler(boolean dragging) {
			this.owner = Crosshair.this;
			// Sets the drag state of the enclosing crosshair itself, so the flag is shared by
			// every handler of this crosshair.
			Crosshair.this.dragging = dragging;
		}
	}

	/**
	 * The cross shape.
	 */
	private static Shape [] outerTicks = {
		//Main ticks
			new Line2D.Double(-15, 0, -5, 0),
		new Line2D.Double(5, 0, 15, 0),
			new Line2D.Double(0, -15, 0, -5),
		new Line2D.Double(0, 5, 0, 15)
		//Black outline is done at the paint stage
	};

	/**
	 * The cross shape.
	 */
	public static Shape [] innerTicks = {
		//Main ticks
			new Line2D.Double(-5, 0, -2, 0),
		new Line2D.Double(2, 0, 5, 0),
		new Line2D.Double(0, -5, 0, -2),
		new Line2D.Double(0, 2, 0, 5)
	};

// Members ...............................................................................

	/**
	 * The marker's position.
	 */
	private Point2D position = new Point2D.Float(0, 0);

// Methods ...............................................................................

	@Override
	public final boolean intersects2(Rectangle r) {
		// Falls back to the exact shape only when the superclass test fails.
		if (!super.intersects2(r)) {
			return getShape().intersects(r);
		}
        return true;
	}

	/**
	 * Rebuild the shapes whenever {@link #position} is modified.
	 */
	private void updateBounds() {
		// A 33x33 box centred on the position covers the outer ticks, which reach 15 pixels out,
		// plus the 3-pixel shadow stroke: -16 to +16 inclusive.
		setShape(new Rectangle2D.Double(position.getX() - 16, position.getY() - 16, 33, 33));
		setFillShape(getShape2());
	}
	
	/**
	 * Creates a crosshair.
	 * @param	thickness (Unused) The stroke width is always 1.
	 * @param	color The line color of the crosshair.
	 */
	public Crosshair(float thickness, Color color) {
		// The thickness argument is ignored; the stroke width is always 1.
		strokeWidth = 1f;
		setPaint(color);
		createStroke();
	}

	/**
	 * A null event starts the handler in dragging mode, for a crosshair placed without a mouse
	 * press.
	 */
	@Override
	protected final MouseTool createHandler(MouseEvent e, int index) {
		//See MouseHandler documentation
		return new MouseHandler(e == null);
	}
	@Override
	protected final MouseTool createDefaultHandler() {
		return new MouseHandler();
	}
	
	@Override
	public final MouseTool startDrag(MouseTool oldTool, MouseEvent e) {
		// Only a real mouse event with a previous tool gets a handler that is not dragging.
		if (e != null && oldTool != null) {
			return createDefaultHandler();
		}
		else {
			//See MouseHandler documentation
			return createHandler(e, -1);
		}
	}

	@Override
	public final void move(int h, int dx, int dy) {
       Point p;
        //Shift a moving shape to keep all its points inside the selectable area
		if ((p = clampMove(dx, dy)) != null) {
			dx = p.x;
			dy = p.y;
            super.move(h, dx, dy);
        }
		// The position moves even when clamping returns null; in that case the deltas are used
		// unclamped and the superclass move is skipped.
		setPosition(position.getX() + dx, position.getY() + dy);
	}
	
	@Override
	protected final int resize(int h, int dx, int dy) {
		// Returns -2 so that no resize handle is ever active.
		return -2;	//Resize disabled
	}

	@Override
	public final int getHandleIndexAt(MouseEvent e) {
		// The crosshair has no handles, so no point maps to a handle index.
		return -1;
	}

	@Override
	public final Area getArea() {
		Area a = new Area(getHitBounds());
		return a; 
	}

	@Override
	public final Rectangle getHitBounds() {
		Rectangle r = getBounds2();
		if (r == null)
			return null;
		else {
			// Grows the bounds by twice the handle size on each side, plus one. For example, with
			// a handle size of 3, delta is 6, and a 33-pixel box becomes 33 + 13 = 46 wide,
			// shifted 6 pixels left.
			int delta = 2 * getHandleSize();
			r.width += (delta << 1) + 1;
			r.height += (delta << 1) + 1;
			r.x -= delta;
			r.y -= delta;
			return r;
		}
	}
	
	/**
	 * Draw this crosshair.
	 * @param g The drawing graphic context.
	 */
	@Override
	public final void paint(Graphics2D g) {
		double posx = position.getX(), posy = position.getY();
		float dash[] = {3};
		// All ticks are defined around the origin, so drawing is done in a frame translated to the
		// position. The translation is undone at the end.
		g.translate(posx, posy);
		//Draw shadow (black, large linewidth)
		g.setStroke(new BasicStroke(3));
		g.setPaint(Color.black);
		for (int i = 0; i < outerTicks.length; i++)
			g.draw(outerTicks[i]);
		g.setStroke(new BasicStroke(1));
		for (int i = 0; i < innerTicks.length; i++)
			g.draw(innerTicks[i]);
		//Dashed ticks in the crosshair's color on top of the shadow
		g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 3, dash, 0));
		g.setPaint(getPaint());
		for (int i = 0; i < outerTicks.length; i++)
			g.draw(outerTicks[i]);
		g.translate(-posx, -posy);
	}
	
	@Override
	public final void paintOverlay(Graphics2D g) {
		Rectangle r = getBounds2();
		g.setPaint(Color.darkGray);
		g.translate(r.x, r.y);
		float thickness = getHandleSize() / 2.0f;
		//Solid frame first, then a dashed frame on top of it
		int offx = (int)Math.floor(thickness), offy = offx;
		g.setStroke(new BasicStroke(thickness));
		// The frame sits outside the bounds by about half the handle size, so it does not cover
		// the crosshair.
		g.drawRect(-offx - 1, -offy - 1, r.width + getHandleSize() + 2, r.height + getHandleSize() + 2);
		g.setColor(Color.lightGray);
		g.setStroke(new BasicStroke(thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 3, new float[] { 3 }, 0));
		g.drawRect(-offx - 1, -offy - 1, r.width + getHandleSize() + 2, r.height + getHandleSize() + 2);

		g.translate(-r.x, -r.y);
	}

	@Override
	public final Figure2 copy(int x, int y) {
		Crosshair frsh;
		try { frsh = (Crosshair)super.clone(); }
		catch (CloneNotSupportedException e) {
			return null; //Crosshair cannot be duplicated
		}
		// The clone shares its position with the source until it is given a new point here;
		// setting it before updateBounds places the copy's shapes at (x, y).
		frsh.position = new Point2D.Float(x, y);
		frsh.createStroke();
		frsh.updateBounds();
		
		return frsh;
	}

	public final void setPosition(double x, double y) {
		position.setLocation(x, y);
		updateBounds();
	}

	@Override
	public final String toString() {
		// Only the integer part of x is shown.
		return String.valueOf((int)position.getX());
	}
	
	public final double getX() {
		return position.getX();
	}

	public final double getY() {
		return position.getY();
	}

	@Override
	public final boolean isActive() {
		return false;
	}
	
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        ois.defaultReadObject();

        //Rebuild transient objects
        createStroke();
    	// The stroke and shapes are rebuilt after reading because the stream alone does not
    	// restore them.
    	updateBounds();
    }
}
