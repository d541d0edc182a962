/*
 * Extracts drawn objects from an image, tile by tile, into the project's object layer and hands
 * out sequential object ids. extractObjects replaces the cell grid, passes this factory to a
 * RegionTracer and traces every tile that touches the region. It then drains the grid's
 * measurements to build the final regions. If memory runs out or the thread stops, every region
 * traced so far is detached from the layer. Oversized objects are kept only if the user does not
 * confirm their removal.
 */
package com.norvinor.operator.background;

import com.norvinor.classif.ClassLabel;
import com.norvinor.drawing.DrawnObject;
import com.norvinor.drawing.ObjectExtractLayer;
import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.tools.JmvThread;
import com.norvinor.mainlib.tools.JmvThreadProgress;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.measure.Blob;
import com.norvinor.segmentation.RegionShape;

import java.util.ArrayList;

import javax.media.jai.PlanarImage;
import javax.swing.JOptionPane;

public final class ObjectFactory {
	private ProjectFrame project;
	/**
	 * Replaced at the start of each extraction, and null before the first one.
	 */
	private CellGrid objects; // object layout
	/**
	 * Starts at 1 and is reset only by the constructor, so ids keep rising across extractions.
	 */
	private int nextId;

	public ObjectFactory(ProjectFrame project) {
		this.project = project;
		nextId = 1;
	}

	public final void addClassification(ClassLabel clazz) {
		// Removes the layer's existing objects of the given class; nothing is added here.
		project.getDrawing().getObjectModel().getObjectLayer().removeObjectsOfClass(clazz);
	}

	public final void extractObjects(PlanarImage img, int previewWidth,
			int previewHeight, boolean[] prevBands, boolean subconf,
			ClassLabel classification, JmvThread thread, RegionShape region) {
		final int nx = img.getNumXTiles();
		final int ny = img.getNumYTiles();
		final int tileXOffset = img.getMinTileX();
		final int tileYOffset = img.getMinTileY();
		JmvThreadProgress pb = thread.getStatusBar();
		objects = new CellGrid(img.getNumXTiles(), img.getNumYTiles());
		RegionTracer tracer = new RegionTracer(this, img, previewWidth,
				previewHeight, prevBands, region, subconf, classification);
		ObjectExtractLayer layer = project.getDrawing().getObjectModel().getObjectLayer();
		int tx = 0, ty = 0, doneTiles = 0;
		int totalTiles = SwingUtils.countIntersectingTiles(img, region);

		pb.setMessage("Creating objects...");
		for (; ty < ny; ty++) {

			for (tx = 0; tx < nx; tx++) {

				if (region.intersects(img
						.getTileRect(tx + tileXOffset, ty + tileYOffset))) {
					try {
						// The tracer gets absolute tile coordinates, while the layer tile is
						// looked up with zero-based indices.
						tracer.traceTile(tx + tileXOffset, ty + tileYOffset,
								layer.getTile(tx, ty));
					} catch (OutOfMemoryError  roe) {
						// This local list shadows the objects field.
						ArrayList<DrawnObject> objects = tracer.getRegions();

						for (int i = 0; i < objects.size(); i++) {
							layer.detach(objects.get(i));
						}

						MainWindow.showOutOfMemoryError();
						return;
					}

					// Progress is computed before the increment and scaled to 90, so tracing
					// reports up to (n-1)*90/n. Building the regions covers the rest.
					pb.setProgress(doneTiles * 90 / totalTiles);
					doneTiles++;
				}
				// The stop check runs for every tile index, including tiles outside the region.
				// Any regions already traced are detached.
				if (thread.checkStoppedThread()) {
					ArrayList<DrawnObject> objects = tracer.getRegions();

					for (int i = 0; i < objects.size(); i++) {
						layer.detach(objects.get(i));
					}
					return;
				}
			}
		}
		ArrayList<Blob> bigObjects = objects.drainMeasurements();

		try {
			// The objects returned here are left out of the layer unless the user keeps them.
			ArrayList<DrawnObject> errObjects = tracer.buildRegions(bigObjects);

			if (errObjects.size() > 0) {
				// One object gives "one large object", and three give "3 large objects".
				String itxt = errObjects.size() == 1 ? "one large object" : errObjects.size()
						+ " large objects";
				int code = JOptionPane.showConfirmDialog(project,
						"The extraction contains " + itxt + ", which can cause very slow rendering !\n"
								+ "Do you want to remove " + (errObjects.size()==1 ? "it ?" : "them ?"),
						"Object Factory", JOptionPane.YES_NO_OPTION);
				// Any answer other than Yes, including closing the dialog, keeps the objects.
				if (code != JOptionPane.YES_OPTION) {
					// The objects are also added to the tracer's list, so the descriptor
					// processing below includes them.
					tracer.getRegions().addAll(errObjects);
					layer.getObjects().addAll(errObjects);
				}
			}
		} catch (OutOfMemoryError oome) {
			ArrayList<DrawnObject> figures = tracer.getRegions();

			for (int i = 0; i < figures.size(); i++) {
				layer.detach(figures.get(i));
			}

			MainWindow.showOutOfMemoryError();
			return;
		}
		pb.setProgress(100);

		// Descriptor processing runs only when the panel has entries, and it runs over every
		// region kept.
		if (layer.getDescriptorPanel().hasAnyEntries()) {
			layer.getDescriptorPanel().startProcessing(tracer.getRegions(), project);
		}
	}

	public final ProjectFrame getProject() {
		return this.project;
	}

	public final CellGrid getObjects() {
		return this.objects;
	}

	/**
	 * Post-increment: the first call returns 1, and the next returns 2.
	 */
	public final int nextId() {
		return nextId++;
	}
}
