/*
 * Keeps an ordered list of Figure2 children for one canvas layer and repaints the canvas regions
 * those children occupy. Children are bound to a shared PropertyChangeHandler, which turns bounds
 * and other property events into targeted repaints; removeElement and detach undo that binding.
 * Subclasses supply painting and hit-testing, and layers sort by their order value through
 * compareTo. The canvas reference is transient, so after deserialization repaints are skipped
 * until setDrawing restores it.
 */
package com.norvinor.drawing;

import com.norvinor.drawing.report.ReportWriter;
import com.norvinor.mainlib.MeasureType;
import com.norvinor.mainlib.NotesPanel;
import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.config.ViewerPreferences;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A Layer manages a collection of Figure objects.
 */
public abstract class Layer implements Serializable, Comparable {
	private static final long serialVersionUID = -6113490831569841167L;

	protected ArrayList<Figure2> children;

	/**
	 * One handler instance is shared by every child and is unhooked in removeElement and detach.
	 */
	protected PropertyChangeListener listener;

	protected ViewerPreferences config;

	private boolean hidden;

	private int order;

	private int layerIndex;

	protected transient Canvas drawing;

	/**
	 * Handles changes of figure properties.
	 */
	final class PropertyChangeHandler implements PropertyChangeListener,
			Serializable {
		private static final long serialVersionUID = -9094820911680205527L;

		private Layer layer;

		public final void propertyChange(PropertyChangeEvent e) {
			Object source = e.getSource();
			String property = e.getPropertyName();

			// A bounds change repaints the union of the old and new rectangles, so the area a
			// figure left is cleared too. With no old bounds only the new area is repainted, and
			// with no new bounds nothing is.
			if ("bounds".equals(property)) {
				Rectangle oldBounds = (Rectangle) e.getOldValue();
				Rectangle newBounds = (Rectangle) e.getNewValue();
				if (oldBounds == null) {
					if (newBounds != null)
						layer.repaintRegion(newBounds);
				} else if (newBounds != null) {
					layer.repaintRegion(oldBounds.union(newBounds));
				}
			} else if ("updatePane".equals(property)) {
				Object obj = e.getSource();
				ProjectFrame frame = layer.getDrawing().getFrame();
				// Only a NoteFigure in note mode reacts. The current view is cast to NotesPanel,
				// and a failed cast leaves panel null, so nothing is shown. Other updatePane
				// events cause no repaint.
				if ((obj instanceof NoteFigure)
						&& frame.isMode(MeasureType.NOTE)) {
					NoteFigure f = (NoteFigure) obj;
					NotesPanel panel = null;
					try {
						panel = (NotesPanel) frame.getCurrentView();
					} catch (Exception ex) {
					}
					if (panel != null) {
						panel.showNoteProperties(f);
					}
					return;
				}
			} else if (source instanceof Figure) {
				layer.repaintRegion(((Figure) source).getBoundsWithLabel());
			} else {
				layer.repaintRegion(((Figure2) source).getHitBounds());
			}
		}

		private PropertyChangeHandler() {
			layer = Layer.this;
		}
	}

	/**
	 * Constructs a Layer for a given canvas.
	 */
	public Layer(Canvas drawing, int layerIndex) {
		this.layerIndex = layerIndex;
		this.drawing = drawing;
		children = new ArrayList<Figure2>();
		listener = new PropertyChangeHandler();
		if (this.drawing != null)
			this.config = this.drawing.getFrame().getProjectPreferences();
	}

	/**
	 * Brings the FigureElement to the front.
	 */
	public void bringToFront(Figure2 figure) {
		// Removing first keeps the figure listed once. The last entry is the one painted last and
		// found first by subclasses that walk the list backward, like ImageLayer.
		children.remove(figure);
		children.add(figure);
		repaintRegion(figure.getHitBounds());
	}

	/**
	 * Sends the FigureElement to the back of the figures.
	 */
	public void sendToBack(Figure2 figure) {
		children.remove(figure);
		children.add(0, figure);
		repaintRegion(figure.getHitBounds());
	}

	public final void setDrawing(Canvas drawing) {
		this.drawing = drawing;
		if (this.drawing != null)
			this.config = this.drawing.getFrame().getProjectPreferences();
	}

	public final Canvas getDrawing() {
		return drawing;
	}

	public final void setHidden(boolean hidden) {
		// The stored flag matches the argument, so setHidden(true) hides the layer.
		this.hidden = hidden;
	}

	public final boolean isVisible() {
		return hidden ? false : true;
	}

	public final void setOrder(int order) {
		this.order = order;
	}

	public void removeElement(Figure2 figure) {
		children.remove(figure);
		figure.removeListener(listener);
		if (figure instanceof Figure) {
			repaintRegion(((Figure) figure).getBoundsWithLabel());
		} else {
			repaintRegion(figure.getHitBounds());
		}
		figure.setLayer((Layer) null);

		if (figure.isVisible()) {
			drawing.getSelected().remove(figure);
		}
	}

	/**
	 * Detaches an object from its container.
	 */
	public void detach(Figure2 figure) {
		children.remove(figure);
		figure.removeListener(listener);
		figure.setLayer((Layer) null);

		if (figure.isVisible()) {
			drawing.getSelected().remove(figure);
		}
	}

	public List getChildren() {
		return children;
	}

	/**
	 * Finds the Elements that intersect with a rectangle.
	 */
	public abstract List findIntersecting(Rectangle bounds);

	/**
	 * Finds the selectable Elements that intersect with a rectangle.
	 */
	public abstract List findSelectable(Rectangle bounds);

	/**
	 * Finds the FigureElement containing the given point.
	 */
	public abstract Figure2 findAt(Point p);

	/**
	 * Draws the layer.
	 */
	public abstract void paint(Graphics2D g2);

	public abstract void accept(ReportWriter v);

	public int compareTo(Object arg0) {
		// Sorts ascending by order: a layer with order 2 compared to one with order 5 gives -1,
		// and equal orders give 0.
		int otherOrder = ((Layer) arg0).order;
		return (order < otherOrder) ? -1 : ((order == otherOrder) ? 0 : 1);
	}

	final public void repaintRegion(Rectangle r) {
		Canvas drawing = this.drawing;
		if (drawing != null) {
			drawing.repaint(r);
		}
	}

	public final int getLayerIndex() {
		return layerIndex;
	}

	public void removeAll() {
		if (children != null) {
			// Walking backward keeps unvisited indices valid as detach shrinks the list. The
			// canvas is repainted once afterward, since detach itself repaints nothing.
			for (int i = children.size() - 1; i >= 0; i--) {
				detach(children.get(i));
			}
		}
		drawing.repaint();
	}

	public final ViewerPreferences getConfig() {
		return config;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		java.util.ArrayList dragObjects = null;

		// Children of DragLayer and ColorLayer are left out of the serialized form. The list is
		// emptied for defaultWriteObject and then replaced by a copy holding the same figures.
		if ((this instanceof DragLayer) || (this instanceof ColorLayer)) {
			dragObjects = new java.util.ArrayList(children);
			children.clear();
		}

		out.defaultWriteObject();

		if (dragObjects != null) {
			children = dragObjects;
		}
	}
}
