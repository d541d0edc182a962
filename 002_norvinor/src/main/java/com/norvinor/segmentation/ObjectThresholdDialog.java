/*
 * Hosts one SegmentationPanel in an ObjectTreeDialog tree and runs its threshold-based object
 * extraction from the process button. Closing saves the panel settings, and cancelling asks the
 * application to dispose of the dialog.
 */
package com.norvinor.segmentation;

import com.norvinor.mainlib.ClassificationTabs;
import com.norvinor.mainlib.MainWindow;

import java.awt.Dimension;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Dialog that extracts objects by thresholding.
 */
public final class ObjectThresholdDialog extends ObjectTreeDialog {
   private ClassificationTabs application;
   private SegmentationPanel objectMaker;

   public ObjectThresholdDialog(final String title, final ClassificationTabs appl) {
      super(MainWindow.getInstance(), title, false, "Process", "Make objects", "Close", "", new Dimension(
            400, 295));

      this.application = appl;

      this.root.add(new DefaultMutableTreeNode(this.objectMaker = new SegmentationPanel(this.application)));

      this.populateTree();
      this.pack();
   }

   @Override
   public final void onCancel() {
      this.application.disposeDialog();
   }

   @Override
   public final void onOk() {
      // The first tree row is selected again only when startExtraction reports success.
      if (this.objectMaker.startExtraction()) {
         this.selectFirstRow();
      }
   }

   @Override
   public final void dispose() {
      // Panel settings are saved before the window is released.
      this.saveAllPanels();
      super.dispose();
   }

   @Override
   public final String getHelpTopic() {
      return "Object_Extraction_threshold";
   }
}
