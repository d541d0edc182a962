package com.norvinor.drawing;

import com.norvinor.classif.ClassLabel;
import com.norvinor.mainlib.ImageViewer;
import com.norvinor.mainlib.MeasureType;
import com.norvinor.mainlib.PointCountPanel;
import com.norvinor.mainlib.ProjectFrame;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.image.DataBuffer;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.SampleModel;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.media.jai.PlanarImage;
import javax.media.jai.TiledImage;

/**
 * The drawing model of a project: its layers of figures, the active layer that receives new
 * figures, the selection, the figure armed for drawing and the tools. The image viewer and the
 * zoom and lens views paint it.
 */
public final class Canvas {
	public static final Cursor defaultCursor = Cursor.getDefaultCursor();
	public static final Cursor moveCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
	public static final Cursor panCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
	public static final Cursor LENS_CURSOR = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
	public static final Cursor ZOOM_VIEW_CURSOR = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);

	/** Clicks select, drag and draw the armed figure. */
	public static final int DEFAULT_MODE = 0;
	/** An armed figure waits to be drawn. */
	public static final int DRAW_MODE = 1;
	/** Clicks pick image pixels: no figure is drawn and no rubber band started. */
	public static final int WAND_MODE = 2;
	/** A press drags the whole selection. */
	public static final int GROUP_MODE = 3;
	/** Tool index of the pixel picker, which has no drawing tool. */
	public static final int PICKER = 7;

	/** Antialiasing values set on the graphics while painting. */
	public final Object antialiasOn = RenderingHints.VALUE_ANTIALIAS_ON;
	public final Object antialiasOff = RenderingHints.VALUE_ANTIALIAS_OFF;

	private ImageViewer viewer;
	private ArrayList<Layer> layers = new ArrayList<Layer>();
	private Layer activeLayer;
	private ArrayList<Figure2> selected = new ArrayList<Figure2>();
	private Figure2 template;
	private ArrayList<DrawingTool> tools = new ArrayList<DrawingTool>();
	private int mode = DEFAULT_MODE;
	private boolean antialiasing = true;
	private float opacity = 1.0f;
	private ArrayList<Object> layerListeners = new ArrayList<Object>();
	private PropertyChangeSupport selectionSupport = new PropertyChangeSupport(this);

	public Canvas(ImageViewer viewer) {
		this.viewer = viewer;
	}

	public final ImageViewer getViewer() {
		return viewer;
	}

	public final ProjectFrame getFrame() {
		return (viewer == null) ? null : viewer.getDocument();
	}

	// ---------------------------------------------------------------- views

	/** Views showing the layers register here while they display this model. */
	public final void addLayerListener(Object listener) {
		layerListeners.add(listener);
	}

	public final void removeLayerListener(Object listener) {
		layerListeners.remove(listener);
	}

	/** Paints the visible layers, back to front, in model coordinates. */
	public final void paintLayers(Graphics2D g) {
		// Paints on a copy so that the hint and composite never leak into the caller's graphics;
		// it is disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialiasing ? antialiasOn : antialiasOff);
		// At full opacity the caller's composite is kept unchanged.
		if (opacity < 1.0f) {
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
		}
		// The list order is the paint order, so later layers cover earlier ones; setLayers keeps
		// it sorted.
		for (int i = 0; i < layers.size(); i++) {
			if (layers.get(i).isVisible()) {
				layers.get(i).paint(g2);
			}
		}
		g2.dispose();
	}

	public final void setAntialiasing(boolean antialiasing) {
		this.antialiasing = antialiasing;
		repaint();
	}

	/** Opacity of the drawings over the image, 0 to 1. */
	public final void setOpacity(float opacity) {
		this.opacity = opacity;
		repaint();
	}

	public final void repaint() {
		// Nothing is repainted while there is no viewer or it is not showing.
		if (viewer != null && viewer.isShowing()) {
			viewer.repaint();
		}
	}

	/** Repaints the part of the viewer that shows a model rectangle. */
	public final void repaint(Rectangle r) {
		if (viewer == null || !viewer.isShowing()) {
			return;
		}
		// A null rectangle, or a viewer without a viewport, repaints everything.
		if (r == null || viewer.getViewport() == null) {
			viewer.repaint();
			return;
		}
		// The origin is floored, the size is ceiled and a 1-pixel margin is added, so edges and
		// strokes are covered. If x 10 maps to 25.4 and width 3 to 7.5, the repaint spans x 24 to
		// 34.
		int x = (int) Math.floor(viewer.modelToDeviceX(r.x));
		int y = (int) Math.floor(viewer.modelToDeviceY(r.y));
		int w = (int) Math.ceil(viewer.modelToDeviceLength(r.width));
		int h = (int) Math.ceil(viewer.modelToDeviceLength(r.height));
		viewer.repaint(x - 1, y - 1, w + 2, h + 2);
	}

	// ---------------------------------------------------------------- layers

	/** The layers in paint order. */
	public final Layer[] getLayers() {
		// Returns a copy: changing the array does not change the model.
		return layers.toArray(new Layer[layers.size()]);
	}

	/**
	 * Replaces the layers (after loading a project, or around saving it). Layers that are not yet
	 * part of this model are attached to it.
	 */
	public final void setLayers(List list) {
		// The active layer is remembered by code because the layer objects are replaced; when
		// there is none, the drag layer becomes active if the new list has one.
		int activeCode = (activeLayer == null) ? MeasureType.TEMPDRAGLAYER.getCode() : activeLayer.getLayerIndex();
		layers = new ArrayList<Layer>();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				Layer layer = (Layer) list.get(i);
				// Layers from another canvas, or from none, are attached to this one.
				if (layer.getDrawing() != this) {
					layer.setDrawing(this);
				}
				layers.add(layer);
			}
		}
		// Relies on the natural order of Layer to fix the paint order.
		Collections.sort(layers);
		// Null when the new list has no layer with the old code.
		activeLayer = getLayer(activeCode);
		repaint();
	}

	/** The layer of a MeasureType code, or null. */
	public final Layer getLayer(int code) {
		// When two layers share a code, the first one wins.
		for (int i = 0; i < layers.size(); i++) {
			if (layers.get(i).getLayerIndex() == code) {
				return layers.get(i);
			}
		}
		return null;
	}

	/** The layer new figures go to. */
	public final Layer getActiveLayer() {
		return activeLayer;
	}

	public final void setActiveLayer(int code) {
		// An unknown code leaves no active layer. pickFigure then falls back to the drag layer,
		// and getFiguresIn searches all shown layers.
		activeLayer = getLayer(code);
	}

	public final DragLayer getDragLayer() {
		// Each typed getter casts, so the layer holding a code must be of that type; each returns
		// null when the code is absent.
		return (DragLayer) getLayer(MeasureType.TEMPDRAGLAYER.getCode());
	}

	public final ObjectExtractLayer getObjectLayer() {
		return (ObjectExtractLayer) getLayer(MeasureType.OBJECTEXTRACT.getCode());
	}

	public final ClassificationLayer getOverlay() { return (ClassificationLayer) getLayer(MeasureType.TEMPCLASSIFLAYER.getCode()); }

	public final PointList getPointLayer() {
		return (PointList) getLayer(MeasureType.POINTCOUNT.getCode());
	}

	public final AbstractOverlayLayer getNoteLayer() {
		return (AbstractOverlayLayer) getLayer(MeasureType.NOTE.getCode());
	}

	public final AbstractOverlayLayer getMeasure1dLayer() {
		return (AbstractOverlayLayer) getLayer(MeasureType.MEASURE1D.getCode());
	}

	public final AbstractOverlayLayer getMeasure2dLayer() {
		return (AbstractOverlayLayer) getLayer(MeasureType.MEASURE2D.getCode());
	}

	public final ImageLayer getImageFactoryLayer() {
		return (ImageLayer) getLayer(MeasureType.IMAGEFACTORY.getCode());
	}

	public final ItemGroup getProfileLayer() {
		return (ItemGroup) getLayer(MeasureType.VPROFILE.getCode());
	}

	// ---------------------------------------------------------------- selection

	/** The selected figures and objects, in the order they were selected. */
	public final List getSelected() {
		// This is the live list; changing it directly skips the flags and the listeners.
		return selected;
	}

	/** The selected figures that can be dragged. */
	public final List getFigures() {
		ArrayList figures = new ArrayList();
		for (int i = 0; i < selected.size(); i++) {
			if (selected.get(i) instanceof Figure) {
				figures.add(selected.get(i));
			}
		}
		return figures;
	}

	/** Replaces the selection; null clears it. */
	public final void setSelection(List list) {
		// Copied first, so the caller may pass getSelected() itself, which is cleared below.
		List figures = (list == null) ? new ArrayList() : new ArrayList(list);
		for (int i = 0; i < selected.size(); i++) {
			selected.get(i).setSelected(false);
		}
		selected.clear();
		for (int i = 0; i < figures.size(); i++) {
			Figure2 figure = (Figure2) figures.get(i);
			// Nulls and duplicates are dropped.
			if (figure != null && !selected.contains(figure)) {
				figure.setSelected(true);
				selected.add(figure);
			}
		}
		// Fired even when the selection is unchanged.
		fireSelectionChanged();
		repaint();
	}

	/** Selects one figure only; null clears the selection. */
	public final void select(Figure2 figure) {
		setSelection((figure == null) ? null : Collections.singletonList(figure));
	}

	/** All the figures of the active layer. */
	public final List getAllFigures() {
		return (activeLayer == null) ? new ArrayList() : new ArrayList(activeLayer.getChildren());
	}

	/** The selectable figures of the active layer (of all shown layers without one) in a rectangle. */
	public final List getFiguresIn(Rectangle r) {
		if (activeLayer != null) {
			// With an active layer, only that layer is searched, even when it is hidden.
			return activeLayer.findSelectable(r);
		}
		ArrayList figures = new ArrayList();
		for (int i = 0; i < layers.size(); i++) {
			if (layers.get(i).isVisible()) {
				figures.addAll(layers.get(i).findSelectable(r));
			}
		}
		return figures;
	}

	/** The front-most figure at a point: the drag layer is searched before the active layer. */
	public final Figure2 findFigureAt(Point p) {
		// The drag layer is checked first, so its figures win over those of the active layer.
		Layer dragLayer = getDragLayer();
		Figure2 figure = null;
		if (dragLayer != null && dragLayer.isVisible()) {
			figure = dragLayer.findAt(p);
		}
		// Skips a second search when the drag layer is the active one.
		if (figure == null && activeLayer != null && activeLayer != dragLayer && activeLayer.isVisible()) {
			figure = activeLayer.findAt(p);
		}
		return figure;
	}

	public final void deleteSelected() {
		// Works on a copy so the loop does not depend on selected while figures are removed.
		ArrayList<Figure2> figures = new ArrayList<Figure2>(selected);
		for (int i = 0; i < figures.size(); i++) {
			Layer layer = figures.get(i).getLayer();
			if (layer != null) {
				layer.removeElement(figures.get(i));
			}
			figures.get(i).setSelected(false);
		}
		selected.clear();
		fireSelectionChanged();
		repaint();
	}

	/** Moves the selected figures; extracted objects stay in place. */
	public final void moveSelection(int dx, int dy) {
		for (int i = 0; i < selected.size(); i++) {
			if (selected.get(i) instanceof Figure) {
				((Figure) selected.get(i)).move(-1, dx, dy);
			}
		}
		repaint();
	}

	public final boolean isGroupMode() {
		return mode == GROUP_MODE;
	}

	/** Tells the listeners (property "selectedGraphic") that the selection changed. */
	public final void fireSelectionChanged() {
		selectionSupport.firePropertyChange(new PropertyChangeEvent(this, "selectedGraphic", null, null));
	}

	public final void addSelectionChangeListener(PropertyChangeListener listener) {
		selectionSupport.addPropertyChangeListener(listener);
	}

	/** Ends the edit of a figure: the selection listeners show its final state. */
	public final void finishEdit() {
		fireSelectionChanged();
		repaint();
	}

	// ---------------------------------------------------------------- drawing

	/** Arms a figure: the next press on the image draws a copy of it. Null disarms. */
	public final void putObject(Figure2 figure) {
		template = figure;
	}

	/** The armed figure, or null. */
	public final Figure2 getActiveFigure() {
		return template;
	}

	/**
	 * Starts a figure at a press: a copy of the armed figure, put in the active layer (in the drag
	 * layer when the active layer holds no drawings), or else the rubber band that selects the
	 * figures inside it. An armed point marker puts a point of the class chosen in the point
	 * counting panel at the press. Other armed figures that are not drawn by dragging, and the
	 * picking mode, start nothing.
	 */
	public final Figure pickFigure(MouseEvent e) {
		if (template instanceof PointMarker) {
			// Requires the current view to be a PointCountPanel and a point-count layer to exist.
			// Points are numbered from 1: the count plus one.
			ClassLabel label = ((PointCountPanel) getFrame().getCurrentView()).getSelectedClass();
			if (label != null) {
				getPointLayer().addPoint(new PointMarker(label.getColor(), e.getPoint(), label.getId(),
						getPointLayer().countObjects() + 1), e.getPoint());
				getFrame().refreshPointCounting();
			}
			return null;
		}
		if (template instanceof Figure) {
			// The copy is placed at the press point; the template itself is never added.
			Figure figure = (Figure) ((Figure) template).copy(e.getX(), e.getY());
			Layer layer = activeLayer;
			// Ordered markers go to an image layer. Everything else needs an overlay layer and
			// falls back to the drag layer, also when there is no active layer.
			if (layer instanceof ImageLayer && figure instanceof OrderedMarker) {
				((ImageLayer) layer).add(figure);
			} else {
				if (!(layer instanceof AbstractOverlayLayer)) {
					layer = getDragLayer();
				}
				((AbstractOverlayLayer) layer).add(figure);
			}
			return figure;
		}
		// Armed templates that are not Figures, and wand mode, start nothing.
		if (template != null || mode == WAND_MODE) {
			return null;
		}
		RectangleTool band = new RectangleTool();
		// The rubber band starts 1 by 1 at the press and grows while dragging.
		band.setRect(new Rectangle(e.getX(), e.getY(), 1, 1));
		// The band goes to the selections layer, or to the drag layer when there is none.
		Layer layer = getLayer(GraphicLayer.SELECTIONS);
		((AbstractOverlayLayer) (layer == null ? getDragLayer() : layer)).add(band);
		return band;
	}

	/** Shows over which figures a finished event (a move or a release) lies. */
	public final void mapEvent(MouseEvent e, ImageViewer view) {
		Figure2 figure = findFigureAt(e.getPoint());
		view.setCursor((figure != null && figure.isVisible()) ? moveCursor : defaultCursor);
	}

	public final void setMode(int mode) {
		this.mode = mode;
		// Wand mode disarms the template, so clicks only pick pixels.
		if (mode == WAND_MODE) {
			template = null;
		}
	}

	// ---------------------------------------------------------------- tools

	/** Replaces the tools; null removes them all. */
	public final void setTools(List list) {
		// The caller's list is copied, so later changes to it do not affect the tools.
		tools = new ArrayList<DrawingTool>();
		if (list != null) {
			tools.addAll(list);
		}
	}

	public final void addTool(DrawingTool tool) {
		tools.add(tool);
	}

	/** Makes the tool of an index current; an index without a tool (the picker) just disarms. */
	public final void setTool(int index) {
		// Disarms first, so an index without a tool leaves nothing armed. Every tool with the
		// index is activated; the last putObject wins.
		template = null;
		for (int i = 0; i < tools.size(); i++) {
			if (tools.get(i).getIndex() == index) {
				tools.get(i).activate();
			}
		}
	}

	// ---------------------------------------------------------------- rasters

	/** A mask of the shape: 255 inside, 0 outside, over the bounds of the shape. */
	public static PlanarImage toImage(Shape shape) {
		Rectangle r = shape.getBounds();
		// Sizes are kept at least 1, so an empty shape still yields a 1 by 1 mask. The mask sits
		// at the bounds of the shape, so image coordinates equal model coordinates.
		TiledImage image = createMask(r.x, r.y, Math.max(1, r.width), Math.max(1, r.height));
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fill(shape);
		g.dispose();
		return image;
	}

	/** A mask of the figures inside a rectangle, with the corner of the rectangle at 0, 0. */
	public static PlanarImage renderFigures(Rectangle r, List figures) {
		// The origin is moved so the rectangle corner lands on 0, 0. With r at 100, 50, a point at
		// 103, 52 goes to pixel 3, 2; parts outside r are cut off.
		TiledImage image = createMask(0, 0, Math.max(1, r.width), Math.max(1, r.height));
		Graphics2D g = image.createGraphics();
		g.translate(-r.x, -r.y);
		g.setColor(Color.white);
		for (int i = 0; i < figures.size(); i++) {
			g.fill(((Figure2) figures.get(i)).getShape());
		}
		g.dispose();
		return image;
	}

	private static TiledImage createMask(int x, int y, int width, int height) {
		// One byte band with pixel stride 1 and line stride width: an 8-bit grey mask in which
		// white fills become 255. The tile grid starts at x, y, so one tile covers the image.
		SampleModel model = new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, width, height, 1, width,
				new int[] { 0 });
		return new TiledImage(x, y, width, height, x, y, model, PlanarImage.createColorModel(model));
	}
}
