/*
 * Links a project frame to a drawing Canvas: it wraps the frame's canvas, registers the drawing
 * tools, hands the canvas to the tool bar and can give a new project its stack of layers. Saving
 * writes a gzip-compressed Java object stream holding a header object and the document's settings
 * array. It then points the frame at the saved image project and saves the application
 * configuration under the same path. The file chooser is set up for single project files.
 */
package com.norvinor.drawing;

import com.norvinor.mainlib.ColorImages;
import com.norvinor.mainlib.FileChooserUtil;
import com.norvinor.mainlib.ImageProject;
import com.norvinor.mainlib.NorviNorApp;
import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.MeasureType;
import com.norvinor.mainlib.ParamKey;
import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.config.AppConfig;
import com.norvinor.mainlib.tools.FileIOBase;
import com.norvinor.mainlib.tools.ProgressDialog;
import com.norvinor.mainlib.tools.SwingUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import javax.swing.JFileChooser;

public final class ProjectFileHandler extends FileIOBase {
	
	private ProjectFrame appFrame = null;
   private Canvas objectModel = null;

   // register the drawing tools with the canvas
   protected final synchronized void initTools() {

      // Tool indexes run from 0 to 6 and then jump to 9 and 10; indexes 7 and 8 are not assigned
      // here.
      objectModel.setTools((List) null);

      SelectionTool selectionTool = new SelectionTool(objectModel);
      selectionTool.setIndex(0);
      objectModel.addTool(selectionTool);

      PanTool panTool = new PanTool(objectModel);
      panTool.setIndex(1);
      objectModel.addTool(panTool);

      // The three MeasureTool instances differ only in the measure type code, matching the codes
      // of the three typed GraphicLayers built in reset.
      MeasureTool measure2DTool = new MeasureTool(objectModel, MeasureType.MEASURE2D.getCode());
      measure2DTool.setIndex(2);
      objectModel.addTool(measure2DTool);

      MeasureTool measure1DTool = new MeasureTool(objectModel, MeasureType.MEASURE1D.getCode());
      measure1DTool.setIndex(3);
      objectModel.addTool(measure1DTool);

      MeasureTool noteTool = new MeasureTool(objectModel, MeasureType.NOTE.getCode());
      noteTool.setIndex(4);
      objectModel.addTool(noteTool);

      AreaTool areaTool = new AreaTool(objectModel);
      areaTool.setIndex(5);
      objectModel.addTool(areaTool);

      LineTool lineTool = new LineTool(objectModel);
      lineTool.setIndex(6);
      objectModel.addTool(lineTool);

      RectangleDrawTool rectangleTool = new RectangleDrawTool(objectModel);
      rectangleTool.setIndex(9);
      objectModel.addTool(rectangleTool);

      EllipseTool ellipseTool = new EllipseTool(objectModel);
      ellipseTool.setIndex(10);
      objectModel.addTool(ellipseTool);
   }

	public ProjectFileHandler(ProjectFrame appFrame) {
		
      super(appFrame);

      this.appFrame = appFrame;

		this.setCurrentFile(appFrame.getDocumentRef().getCurrentFile());
      
      // The Canvas has to exist before initTools runs and before the tool bar receives it, since
      // both use this field.
      objectModel = new Canvas(appFrame.getCanvas());
      objectModel.putObject((Figure2) null);
      initTools();
      
      appFrame.getToolBar().setCanvas(objectModel);
	}

   /**
    * Gives a new project its layers, from back to front.
    */
   public final void reset() {
      ArrayList<Layer> layers = new ArrayList<Layer>();
      layers.add(new ObjectExtractLayer(objectModel));
      PointList points = new PointList(objectModel);
      points.initTiles(objectModel.getViewer().getImage());
      layers.add(points);
      layers.add(new GraphicLayer(objectModel, MeasureType.MEASURE2D.getCode()));
      layers.add(new GraphicLayer(objectModel, MeasureType.MEASURE1D.getCode()));
      layers.add(new GraphicLayer(objectModel, MeasureType.NOTE.getCode()));
      layers.add(new ItemGroup(objectModel));
      layers.add(new ImageLayer(objectModel));
      layers.add(new GraphicLayer(objectModel));
      layers.add(new DragLayer(objectModel));
      layers.add(new ClassificationLayer(objectModel));
      // the image layer and the selections layer keep the orders older projects give them
      int[] orders = { 0, 1, 2, 3, 4, 5, 6, 9, 10 };
      for (int i = 0; i < orders.length; i++) {
         layers.get(i).setOrder(orders[i]);
      }
      objectModel.setLayers(layers);
   }

   @Override
   protected final synchronized void onLoaded() {
   }

   public final void addObject(Figure2 obj) {
      
      objectModel.putObject(obj);
   }

   @Override
   protected final synchronized boolean writeContent(OutputStream ostr) {

      MainWindow.getInstance().setBusy(true);

		boolean result = true;
      
      // The progress range is fixed at 0 to 100 and only the message is set. The dialog and the
      // busy flag are released in the finally block whatever happens.
      ProgressDialog progress = new ProgressDialog(0, 100);
      
      // show progress dialog      
      SwingUtils.showDialog(progress);
      progress.setMessage("  Please wait ... saving project  ");

		try {

			// Creating the ObjectOutputStream already writes its stream header, so a failure there
			// is caught by the outer IOException handler.
			GZIPOutputStream gostr = new GZIPOutputStream(ostr);
			ObjectOutputStream oostr = new ObjectOutputStream(gostr);

			try {

				// Get stream information and store it ...
            
            Object[] initValues = appFrame.getDocumentRef().getSettings();
            
            ImageProject image = (ImageProject) initValues[ParamKey.IMAGE_LIST.getIndex()];
            // The path is set on the same ImageProject object held in the settings array before
            // that array is written, so the saved copy carries the path it was saved to.
            image.setFilePath(getFilePath());
            
            oostr.writeObject(NorviNorApp.FILE_HEADER);
				oostr.writeObject(initValues);
            
            image.reverseCachedImages();
            
            appFrame.setDocument(image);
				appFrame.setTitle(image.getFileName());

            // ------------------ save configuration file -----------------------

            AppConfig.save(getFilePath());

			} catch (Exception e) {

				// Any failure while writing, updating the frame or saving the configuration yields
				// false, but the gzip data is still finished below.
				result = false;
			}

			// finish completes the gzip data without closing the stream passed in, which stays
			// open for the caller.
			gostr.finish();
			oostr.flush();

		} catch (IOException ioe) {

			result = false;

		} finally {
         
         progress.dispose();
         MainWindow.getInstance().setBusy(false);
      }

		return result;
	}
   
   @Override
   protected final synchronized boolean readContent(InputStream istr) {
      
      return true;
   }

   @Override
   protected final JFileChooser configureChooser(JFileChooser chooser) {
		
		JFileChooser myChooser = super.configureChooser(chooser);
      
      myChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      myChooser.setMultiSelectionEnabled(false);

		// The project setup receives true in open mode and false in save mode. Saving also
		// preselects a file named from the frame title with the .jmv extension.
		boolean save = (myChooser.getDialogType() == JFileChooser.SAVE_DIALOG);

		// Set open / save status
      
      FileChooserUtil.configureProjectChooser(myChooser, !save);

		if (save) {
         
         String fileName = ColorImages.withExtension(appFrame.getTitle(), ".jmv");
         
         File selectedFile = new File(fileName);
			myChooser.setSelectedFile(selectedFile);
		}
		
		return myChooser;
	}
   
   public final Canvas getObjectModel() {
      
      return objectModel;
   }
}
