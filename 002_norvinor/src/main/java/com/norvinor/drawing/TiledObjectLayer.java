/*
 * Keeps figures in two stores: the inherited children list, and a grid of per-tile lists that
 * matches the tiling of the viewer's image. initTiles must run before figures are placed in tiles,
 * and every paint, query, count and removal walks both stores. Painting and area queries skip
 * tiles whose bounds miss the clip or query rectangle. Most of them also skip figures whose class
 * index is unchecked in the ImageViewPanel. accept turns the figures into report rows grouped by
 * class index.
 */
package com.norvinor.drawing;

import com.norvinor.classif.ClassLabel;
import com.norvinor.classif.ClassStyle;
import com.norvinor.drawing.report.ReportWriter;
import com.norvinor.mainlib.ImageViewPanel;
import com.norvinor.mainlib.MeasureType;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.media.jai.PlanarImage;

public class TiledObjectLayer extends Layer {

	private static final long serialVersionUID = -1796099240767758708L;
	protected boolean fillEnabled = false;
	protected float strokeWidth = 1.0f;
	/**
	 * Transient, so it is null after deserialization until getStroke or createStroke rebuilds it.
	 */
	protected transient Stroke stroke;
	/**
	 * Indexed [row][column], and null until initTiles runs.
	 */
	protected ArrayList[][] tiles;
	private int tileWidth, tileHeight;

	public TiledObjectLayer(Canvas canvas, int layerIndex) {
		super(canvas, layerIndex);
	}

	@Override
	public final void removeElement(Figure2 f) {

		// Children are tried first, then the tiles. The search stops at the first tile that held
		// the figure, so a figure is expected to sit in only one store.
		if (children.remove(f) == false) {
			if (tiles != null) {
				search: for (int y = 0; y < tiles.length; y++) {
					for (int x = 0; x < tiles[0].length; x++) {
						if (tiles[y][x].remove(f)) {
							break search;
						}
					}
				}
			}
		}
		f.removeListener(listener);
		repaintRegion(f.getHitBounds());
		f.setLayer(null);
		if (f.isVisible()) {
			getDrawing().getSelected().remove(f);
		}
	}

	@Override
	public final void detach(Figure2 f) {
		// Same removal as removeElement, but without repainting the figure's region.
		if (children.remove(f) == false) {
			if (tiles != null) {
				search: for (int y = 0; y < tiles.length; y++) {
					for (int x = 0; x < tiles[0].length; x++) {
						if (tiles[y][x].remove(f)) {
							break search;
						}
					}
				}
			}
		}
		f.removeListener(listener);
		f.setLayer(null);
		if (f.isVisible()) {
			getDrawing().getSelected().remove(f);
		}
	}

	/**
	 * Reordering is ignored here, so drawing order stays the insertion order within each store.
	 */
	@Override
	public final void bringToFront(Figure2 d) {
	}

	@Override
	public final void sendToBack(Figure2 d) {
	}

	protected final void initTiles(PlanarImage image) {
		tileWidth = image.getTileWidth();
		tileHeight = image.getTileHeight();
		// The grid size comes from the image's tile counts. For example, a 1000x600 image with
		// 256-pixel tiles gives 3 rows of 4 columns.
		tiles = new ArrayList[image.getNumYTiles()][image.getNumXTiles()];
		for (int y = 0; y < image.getNumYTiles(); y++) {
			for (int x = 0; x < image.getNumXTiles(); x++) {
				tiles[y][x] = new ArrayList();
			}
		}
	}

	@Override
	public void paint(final Graphics2D g) {
		// A null clip means everything is painted.
		Rectangle clip = g.getClipBounds();
		final ImageViewPanel imageView = this.drawing.getFrame().getDisplayPanel();

		Figure3 d;
		// Children are painted before tiled figures, so tiled figures end up on top.
		for (int i = 0; i < children.size(); i++) {
			d = (Figure3) children.get(i);
			if ((clip == null || clip.intersects(d.getHitBounds()))) {
				if (imageView.isItemChecked(this.getLayerIndex(), d.getIndex()))
					d.paint(g);
			}
		}

		if (tiles != null) {
			for (int y = 0; y < tiles.length; y++) {
				for (int x = 0; x < tiles[0].length; x++) {
					// Tiles outside the clip are skipped whole; figures inside a kept tile are
					// still tested one by one.
					if (clip == null || clip.intersects(getTileBounds(x, y))) {
						for (int i = 0; i < tiles[y][x].size(); i++) {
							d = (Figure3) tiles[y][x].get(i);
							if (imageView.isItemChecked(this.getLayerIndex(), d.getIndex())
									&& (clip == null || clip.intersects(d.getHitBounds()))) {
								d.paint(g);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Accept method for the writing of the report entries.
	 */
	@Override
	public void accept(ReportWriter writer) {
		final ImageViewPanel imageView = this.drawing.getFrame().getDisplayPanel();

		List children2 = this.getChildren();
		// getChildren returns a fresh copy, so sorting it leaves the layer's stores unchanged; the
		// elements must be mutually comparable.
		Collections.sort(children2);

		int lastIndex = -1;

		boolean usequalifier = false;
		int lastColor = 0;
		int colorChanges = 0;

		final boolean factoryElements = (this.getLayerIndex() == MeasureType.IMAGEFACTORY.getCode());

		List itemDescriptions = null;
		if (this.getLayerIndex() == MeasureType.POINTCOUNT.getCode()) {
			itemDescriptions = this.getDrawing().getFrame().getPointClasses();
		} else if (factoryElements) {
			itemDescriptions = this.getDrawing().getFrame().getMarkerClasses();
		} else {
			itemDescriptions = this.getDrawing().getFrame().getSecondaryMarkers();
		}

		// Maps class id to its label so row headers can be looked up by figure index.
		final Hashtable descripTable = new Hashtable(itemDescriptions.size());
		for (int i = 0; i < itemDescriptions.size(); i++) {
			final ClassLabel description = (ClassLabel) itemDescriptions.get(i);
			descripTable.put(description.getId(), description);
		}

		// decide whether entries of the same class have to be listed one by one
		for (int i = 0; i < children2.size(); i++) {
			final ClassStyle f = (ClassStyle) children2.get(i);

			if (imageView.isItemChecked(this.getLayerIndex(), f.getIndex())) {
				if (f.getIndex() == lastIndex) {
					final ClassStyle f2 = (ClassStyle) children2.get(i - 1);
					if (f.getPaint().equals(f2.getPaint())) {
						colorChanges++;
					} else {
						lastColor++;
					}
				} else {
					colorChanges = 0;
					lastColor = 0;
				}

				if (colorChanges >= 3) // we should do split by class...
				{
					usequalifier = true;
					break;
				} else if (lastColor >= 2) {
					break;
				}

				lastIndex = f.getIndex();
			}
		}

		lastIndex = -1;

		for (int i = 0; i < children2.size(); i++) {
			final ClassStyle f = (ClassStyle) children2.get(i);
			if (imageView.isItemChecked(this.getLayerIndex(), f.getIndex())) {
				// A header row is written at the start of each index run. A missing or failing
				// label lookup leaves the name empty.
				if (f.getIndex() != lastIndex) {
					writer.newRow();
					String desc = "";
					try {
						final ClassLabel description = (ClassLabel) descripTable.get(f.getIndex());
						desc = description.getName();
					} catch (final Exception exc) {
					}
					// The paint must be a Color or the cast throws. The same color is used as fill
					// only when fill is enabled.
					final Color stroke = (Color) f.getPaint();
					Color fill = null;
					if (fillEnabled) {
						fill = stroke;
					}
					writer.writeEntry(desc, stroke, fill, getStroke());
				}
				// When usequalifier is set, every entry gets its own line. Factory markers are
				// written as "marker" with fill when inactive and stroke when active, followed by
				// their text. Other figures write their shape.
				if (usequalifier) {
					if (factoryElements) {
						final OrderedMarker marker = (OrderedMarker) f;

						final Color fill = marker.isActive() ? null : (Color) marker.getPaint();
						final Color stroke = marker.isActive() ? (Color) marker.getPaint() : null;

						writer.writeEntry("marker", stroke, fill, marker.getStroke());
						final String txt = marker.getText();
						writer.addText(txt, false);
						writer.newRow();
					} else {
						writer.writeShape(((Figure2) f).getShape(), false);
					}
				} else {
					final Color stroke = (Color) f.getPaint();
					Color fill = null;
					if (fillEnabled) {
						fill = stroke;
					}
					writer.writeEntry(((Figure2) f).getShape(), stroke, fill);
				}
				lastIndex = f.getIndex();
			}
		}
		// Called once more after the last entry, so the final block is also followed by newRow().
		writer.newRow();
	}

	public final boolean isFillEnabled() {
		return fillEnabled;
	}

	public final void setFillEnabled(boolean fillEnabled) {
		this.fillEnabled = fillEnabled;
		getDrawing().repaint();
	}

	public final void setStrokeWidth(float width) {
		strokeWidth = width;
		createStroke();
	}

	/**
	 * Created lazily on first use. setStrokeWidth instead rebuilds it at once through
	 * createStroke.
	 */
	public Stroke getStroke() {
		if (stroke == null) {
			stroke = new BasicStroke(strokeWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);
		}
		return stroke;
	}

	public final float getStrokeWidth() {
		return strokeWidth;
	}

	protected void createStroke() {
		stroke = new BasicStroke(strokeWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);
	}

	public final ArrayList getTile(int x, int y) {
		return tiles[y][x];
	}

	/**
	 * Returns a new list holding the children first, then each tile row by row. Changes to it do
	 * not reach the layer, unlike getObjects, which returns the children list itself and none of
	 * the tiled figures.
	 */
	@Override
	public final List getChildren() {
		final List list = new ArrayList(children);
		if (tiles != null) {
			for (int y = 0; y < tiles.length; y++) {
				for (int x = 0; x < tiles[0].length; x++) {
					list.addAll(tiles[y][x]);
				}
			}
			return list;
		}
		return list;
	}

	public final int countObjects() {
		int n = children.size();
		if (tiles != null) {
			for (int y = 0; y < tiles.length; y++) {
				for (int x = 0; x < tiles[0].length; x++) {
					n += tiles[y][x].size();
				}
			}
			return n;
		}
		return n;
	}

	public final List getObjects() {
		return children;
	}

	@Override
	public final void removeAll() {
		// The selection is cleared first. Both loops remove from the end so the indices still to
		// be visited stay valid.
		drawing.setSelection((List) null);
		Figure2 d;
		if (children != null) {
			for (int i = children.size() - 1; i >= 0; i--) {
				d = (Figure2) children.remove(i);
				d.removeListener(listener);
				d.setLayer(null);
			}
		}

		if (tiles != null) {
			for (int y = 0; y < tiles.length; y++) {
				for (int x = 0; x < tiles[0].length; x++) {
					for (int i = tiles[y][x].size() - 1; i >= 0; i--) {
						d = (Figure2) tiles[y][x].remove(i);
						d.removeListener(listener);
						d.setLayer(null);
					}
				}
			}
		}
		drawing.repaint();
	}

	public final void removeObjectsOfClass(ClassLabel classDescriptor) {

		// Only object-extract and point-count layers are affected; for any other layer this does
		// nothing.
		if ((this.getLayerIndex() == MeasureType.OBJECTEXTRACT.getCode())
				|| (this.getLayerIndex() == MeasureType.POINTCOUNT.getCode())) {
			drawing.setSelection((List) null);

			final int classId = classDescriptor.getId();
			Figure3 drawnObj;
			if (children != null) {
				for (int i = children.size() - 1; i >= 0; i--) {
					drawnObj = (Figure3) children.get(i);
					// A figure is matched when its index equals the label's id; it is detached
					// from the listener and the layer just as in removeAll.
					if (drawnObj.getIndex() == classId) {
						// remove the object
						children.remove(i);
						drawnObj.removeListener(listener);
						drawnObj.setLayer(null);
					}
				}
			}

			if (tiles != null) {
				for (int y = 0; y < tiles.length; y++) {
					for (int x = 0; x < tiles[0].length; x++) {
						for (int i = tiles[y][x].size() - 1; i >= 0; i--) {
							drawnObj = (Figure3) tiles[y][x].get(i);
							if (drawnObj.getIndex() == classId) {
								// remove the object
								tiles[y][x].remove(i);
								drawnObj.removeListener(listener);
								drawnObj.setLayer(null);
							}
						}
					}
				}
			}
			drawing.repaint();
		}
	}

	public final ArrayList[][] getTiles() {
		return tiles;
	}

	public final Rectangle getTileBounds(int x, int y) {
		// For example, with 256x256 tiles, tile (2,1) spans x 512 to 767 and y 256 to 511.
		return new Rectangle(x * tileWidth, y * tileHeight, tileWidth, tileHeight);
	}

	/**
	 * This is a linear scan over all tiles. Rectangle.contains excludes the right and bottom
	 * edges, so a point on a shared edge belongs to the next tile.
	 */
	public final ArrayList getTileAt(Point p) {
		if (tiles != null) {
			for (int y = 0; y < tiles.length; y++) {
				for (int x = 0; x < tiles[0].length; x++) {
					if (getTileBounds(x, y).contains(p)) {
						return tiles[y][x];
					}
				}
			}
			return null;
		}
		return null;
	}

	@Override
	public List findIntersecting(Rectangle bounds) {
		final ImageViewPanel imageView = this.drawing.getFrame().getDisplayPanel();
		final ArrayList hits = new ArrayList();
		for (int i = children.size() - 1; i >= 0; i--) {
			final Figure3 f = (Figure3) children.get(i);
			if (imageView.isItemChecked(this.getLayerIndex(), f.getIndex()) &&
					f.getBounds2().intersects(bounds) && f.intersects2(bounds)) {
				hits.add(f);
			}
		}

		Figure3 d;
		if (tiles != null) {
			for (int y = 0; y < tiles.length; y++) {
				for (int x = 0; x < tiles[0].length; x++) {
					if (bounds.intersects(getTileBounds(x, y))) {
						for (int i = 0; i < tiles[y][x].size(); i++) {
							d = (Figure3) tiles[y][x].get(i);
							if (imageView.isItemChecked(this.getLayerIndex(), d.getIndex()) &&
									d.getBounds2().intersects(bounds)
									&& d.intersects2(bounds)) {
								hits.add(d);
							}
						}
					}
				}
			}
			return hits;
		}
		return hits;
	}

	@Override
	public List findSelectable(Rectangle bounds) {
		final ImageViewPanel imageView = this.drawing.getFrame().getDisplayPanel();

		final ArrayList hits = new ArrayList();
		for (int i = children.size() - 1; i >= 0; i--) {
			final Figure3 f = (Figure3) children.get(i);
			if (imageView.isItemChecked(this.getLayerIndex(), f.getIndex()) &&
					f.getHitBounds().intersects(bounds)) {
				hits.add(f);
			}
		}

		Figure3 d;
		if (tiles != null) {
			for (int y = 0; y < tiles.length; y++) {
				for (int x = 0; x < tiles[0].length; x++) {
					if (bounds.intersects(getTileBounds(x, y))) {
						for (int i = 0; i < tiles[y][x].size(); i++) {
							d = (Figure3) tiles[y][x].get(i);
							if (imageView.isItemChecked(this.getLayerIndex(), d.getIndex()) &&
									d.getHitBounds().intersects(bounds)) {
								hits.add(d);
							}
						}
					}
				}
			}
			return hits;
		}
		return hits;
	}

	@Override
	public Figure2 findAt(Point p) {
		if (tiles != null) {
			for (int y = 0; y < tiles.length; y++) {
				for (int x = 0; x < tiles[0].length; x++) {
					if (getTileBounds(x, y).contains(p)) {
						for (int i = 0; i < tiles[y][x].size(); i++) {
							final Figure3 f = (Figure3) tiles[y][x].get(i);
							if (f.getBounds2().contains(p) && f.getArea().contains(p)) {
								return f;
							}
						}
					}
				}
			}
		}

		Figure2 f;
		for (int i = children.size() - 1; i >= 0; i--) {
			f = (Figure2) children.get(i);
			if (f.getBounds2().contains(p) && f.getArea().contains(p)) {
				return f;
			}
		}
		return null;
	}
}
