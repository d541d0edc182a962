/*
 * Assembles a project settings array from a document and checks whether its objects can be
 * serialized. isSerializable writes an object to a shared ObjectOutputStream that discards every
 * byte. saveProject copies the image project and fills the settings slots by ParamKey index. With
 * the unserializable flag set, each part is checked and non-serializable grids and segments are
 * replaced by copies, and the result is stored without a final check. Without the flag, the whole
 * array must serialize before it is stored in the document.
 */
package com.norvinor.mainlib.tools;

import com.norvinor.drawing.Canvas;
import com.norvinor.mainlib.ImageProject;
import com.norvinor.mainlib.NorviNorApp;
import com.norvinor.mainlib.ParamKey;
import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.SavedState;
import com.norvinor.segmentation.Segment;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ProjectSaver
{
	/**
	 * The stream's sink drops every byte, so writing to it only exercises serialization. If its
	 * construction throws, the field stays null.
	 */
	private static ObjectOutputStream nullStream;

	static
	{
		try {
			nullStream = new ObjectOutputStream(new OutputStream(){
				public final void write(int b) {};	});
		}
		catch (IOException x) { }
	}


	/**
	 * Objects that are not Serializable are rejected without writing. Any exception while writing
	 * the graph, such as a nested non-serializable member, yields false.
	 */
	public static boolean isSerializable(Object o)
	{
		if (!(o instanceof Serializable))
			return false;

		boolean result = false;
		try {
			nullStream.writeObject(o);
			result = true;
		}
		catch (IOException x) { }
		catch (Exception x) { }
		finally
		{
			try {
				// Reset clears the stream's handle table, so each check writes the full graph
				// again instead of back-references from earlier calls.
				nullStream.reset();
				nullStream.flush();
			}
			catch (IOException x2) { }
		}
		return result;
	}


	private ProjectSaver() { }


// *****|  P U B L I C  |***** P U B L I C  |***** P U B L I C  |***** //


	public static boolean saveProject(ProjectFrame document, boolean unserializable)
	{
		// In the unserializable mode, success stays true and the document is always updated;
		// otherwise it is updated only when the full array serializes.
		boolean success = true;
		Canvas canvas = document.getDrawing().getObjectModel();
		ArrayList layers = new ArrayList();
		ImageProject imageProject = document.getDocumentRef().copyProject();
		Object[] project = imageProject.getSettings();
		project[ParamKey.IMAGE_LIST.getIndex()] = imageProject;

		try
		{
			layers.addAll(Arrays.asList(canvas.getLayers()));
			// The canvas's layer list is cleared while the layers are checked and restored right
			// after; the catch restores it too if any step throws.
			canvas.setLayers((List) null);
			project[ParamKey.VERSION.getIndex()] = NorviNorApp.VERSION;
			// In the unserializable mode, the layers slot holds false when the layer list fails
			// the check.
			project[ParamKey.LAYERS.getIndex()] = (unserializable?isSerializable(layers):true) ? layers : false;
			project[ParamKey.CALIBRATION.getIndex()] = document.getCalibration();
			canvas.setLayers(layers);

			project[ParamKey.POINT_COUNTING_CLASSES_LIST.getIndex()] = document.getPointClasses();

			// A grid that fails the check is replaced by its copy; a missing grid is stored as
			// false.
			if (document.getGrid()!=null)
				project[ParamKey.GRID.getIndex()] = unserializable? isSerializable(document.getGrid())
					? document.getGrid() : document.getGrid().copy()
					: document.getGrid();
			else
				project[ParamKey.GRID.getIndex()] = false;

			project[ParamKey.OBJECT_EXTRACTION_CLASSES_LIST.getIndex()] = document.getSecondaryMarkers();
			project[ParamKey.MARKER_CLASSES_LIST.getIndex()] = document.getMarkerClasses();
			project[ParamKey.GDESCRIPTION_LIST.getIndex()] = document.getGDescriptions();

			if (unserializable)
			{
				ArrayList matrix = new ArrayList(document.getSegments().size());
				for (int i=0; i<document.getSegments().size(); i++)
				{
					Segment m = (Segment) document.getSegments().get(i);
					matrix.add(isSerializable(m) ? m : m.copy());
				}
				project[ParamKey.MATRIX_LIST.getIndex()] = matrix;
			}
			else
				project[ParamKey.MATRIX_LIST.getIndex()] = document.getSegments();

			project[ParamKey.ZONE_LIST.getIndex()] = document.getRegionList();

			// The profile slot is always stored as false.
			project[ParamKey.PROFILE_LIST.getIndex()] = false;

			project[ParamKey.SLIDE_SHOW.getIndex()] = document.getSlideShow();

			project[ParamKey.MULTIVIEW.getIndex()] = new SavedState(document.getMultiViewPanel());
		}
		catch (Exception x)
		{
			canvas.setLayers(layers);
		}


		if (unserializable)
			document.setDocument(imageProject);
		else
			success = isSerializable(project);

		if (success)
			document.setDocument(imageProject);

		return success;
	}
}
