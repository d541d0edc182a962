/*
 * Hosts a single ColorSegmentationPanel in an ObjectTreeDialog tree and runs its grain separation
 * when the process button is pressed. Closing saves the panel settings, and cancelling asks the
 * application to dispose of the dialog.
 */
package com.norvinor.segmentation;

import com.norvinor.mainlib.ClassificationTabs;
import com.norvinor.mainlib.MainWindow;

import java.awt.Dimension;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Dialog that separates objects into grains.
 */
public final class GrainExtractionDialog extends ObjectTreeDialog {
   private ClassificationTabs application;
   private ColorSegmentationPanel grainMaker;

   public GrainExtractionDialog(final String title, final ClassificationTabs appl) {
      super(
            MainWindow.getInstance(),
            title,
            false,
            "Process",
            "Make grains",
            "Close",
            "",
            new Dimension(400, 295));

      this.application = appl;

      this.root.add(new DefaultMutableTreeNode(this.grainMaker = new ColorSegmentationPanel(
            this.application)));

      this.populateTree();
      this.pack();
   }

   @Override
   public final void onCancel() {
      this.application.disposeDialog();
   }

   @Override
   public final void onOk() {
      // The first tree row is selected again only when startSeparation reports success.
      if (this.grainMaker.startSeparation()) {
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
      return "Object_Extraction_separation";
   }
}
