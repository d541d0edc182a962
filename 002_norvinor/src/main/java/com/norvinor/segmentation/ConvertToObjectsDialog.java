/*
 * Turns 2D drawings from the measurement layer into region objects of a chosen class. The dialog's
 * tree holds two panels: one chooses which drawings to convert and the other chooses the target
 * class. onOk checks that a class is chosen and that at least one drawing exists before it starts
 * ConvertToObjectsThread. That thread builds a region for each qualifying drawing, records its
 * length and area, inserts it into the object layer and removes the drawing. At the end it hands
 * all new regions to the descriptor panel if that panel has entries.
 */
package com.norvinor.segmentation;

import com.norvinor.classif.ClassLabel;
import com.norvinor.drawing.Canvas;
import com.norvinor.drawing.Figure2;
import com.norvinor.drawing.ObjectExtractLayer;
import com.norvinor.drawing.DrawnObject;
import com.norvinor.mainlib.ClassificationTabs;
import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.tools.JmvThread;
import com.norvinor.measure.RegionAnalyzer;
import com.norvinor.measure.RoiMeasure;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This dialog allows to convert any of the 2D drawings into regions
 * for object management.
 */
public final class ConvertToObjectsDialog extends ObjectTreeDialog {
   private ClassificationTabs application;
   private DrawingSelectionPanel classPanel;
   private ClassAssignPanel sourcePanel;

   public ConvertToObjectsDialog(final String title, final ClassificationTabs appl) {
      super(MainWindow.getInstance(), title, false, "Process", "Convert to objects", "Close", "", new Dimension(
            270, 140));

      this.application = appl;

      this.root.add(new DefaultMutableTreeNode(this.classPanel = new DrawingSelectionPanel()));
      this.root.add(new DefaultMutableTreeNode(this.sourcePanel = new ClassAssignPanel(this.application,
            false)));

      this.populateTree();
      this.pack();
   }

   @Override
   public final void onCancel() {
      this.application.disposeDialog();
   }

   @Override
   public final void dispose() {
      // Saves the panel settings before the superclass dispose releases the window.
      this.saveAllPanels();
      super.dispose();
   }

   @Override
   public final void onOk() {
      // With no class chosen the user gets an error and nothing runs; with an empty measurement
      // layer the method returns without a message.
      final ClassLabel class1 = this.sourcePanel.getSelectedClass(true);
      if (class1 == null) {
         JOptionPane.showMessageDialog(this, "No class is assigned !", "Color Segmentation",
               JOptionPane.ERROR_MESSAGE);
         return;
      }
      final ProjectFrame frame = this.application.getDocument();
      if (frame.getDrawing().getObjectModel().getMeasure2dLayer().getChildren().size() > 0) {
         new ConvertToObjectsThread(class1).start();
      }
   }

   @Override
   public final String getHelpTopic() {
      return "Object_Extraction_convert2D";
   }

   /**
    * Background thread that converts the drawings into regions.
    */
   private final class ConvertToObjectsThread extends JmvThread {
      private ClassLabel targetClass;
      private ConvertToObjectsDialog owner;

      public ConvertToObjectsThread(final ClassLabel c) {
         super("Please wait... converting 2D drawings...", true, false);
         this.owner = ConvertToObjectsDialog.this;
         this.targetClass = c;
      }

      /*
       * (non-Javadoc)
       * @see com.norvinor.mainlib.tools.JmvThread#doProcessing()
       */
      @Override
      public final void doProcessing() {
         final ProjectFrame frame = this.owner.application.getDocument();
         final Canvas canvas = frame.getDrawing().getObjectModel();
         final ObjectExtractLayer layer = canvas.getObjectLayer();
         final java.util.List drawings = canvas.getMeasure2dLayer().getChildren();

         if (drawings == null || drawings.size() < 1) {
            return;
         }
         final int total = drawings.size();
         int counter = 0;
         Rectangle size;
         DrawnObject region;

         final ArrayList regions = new ArrayList();
         Figure2 actual;

         // Walking from the last index down means that removing the current drawing, should it
         // shrink this list, leaves the indices still to visit valid. The counter advances for
         // every drawing, skipped ones included, and progress is counter * 100 / total taken
         // before the increment, so with 4 processed drawings the reports are 0, 25, 50 and 75.
         for (int i = drawings.size() - 1; i >= 0; i--, counter++) {
            actual = (Figure2) drawings.get(i);
            // Hidden drawings are converted only when the selection panel asks for all drawings.
            if (this.owner.classPanel.isAllDrawings() || actual.isVisible()) {
               size = actual.getBounds2();
               // Drawings one pixel or less wide or high are skipped and stay in the measurement
               // layer.
               if (size.width > 1 && size.height > 1) {
                  final RegionAnalyzer ra = new RegionAnalyzer(actual.getShape());
                  region = ra.createObject(this.targetClass); // Build region from
                  // drawing
                  if (region != null) {
                     region.rebuildPath(false);
                     final RoiMeasure rm = new RoiMeasure(region);
                     // The length sample is added to the outline before the area sample.
                     region.getOutline().getSamples()
                           .add(Double.valueOf(rm.getLength()));
                     region.getOutline().getSamples()
                           .add(Double.valueOf(rm.getArea()));
                     layer.initObject(region);
                     layer.insertObject(region);
                     regions.add(region);
                  }
                  canvas.getMeasure2dLayer().removeElement(actual);
                  this.getStatusBar().setProgress(counter * 100 / total);
               }
            }
         }
         // Descriptor computation runs once for the whole batch of new regions, and only when the
         // descriptor panel has entries.
         if (layer.getDescriptorPanel().hasAnyEntries()) {
            layer.getDescriptorPanel().startProcessing(regions, frame);
         }

         canvas.repaint();
      }
   }
}
