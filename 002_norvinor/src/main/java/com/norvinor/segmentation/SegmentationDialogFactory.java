package com.norvinor.segmentation;

import com.norvinor.mainlib.ClassificationTabs;

import javax.swing.JDialog;
import javax.swing.JList;

/**
 * Factory to produce segmentation dialogs.
 */
public final class SegmentationDialogFactory {

  /**
   * The index of each entry must match a case in createDialog; reordering this array changes which
   * dialog opens.
   */
  public final static String[] segmentationMethods = new String[] {
    "Color or gray intensity threshold"
  , "Convert 2 dimensions drawings"
  , "Magic Wand"
  , "Object Separation"
  };
  
//------------------------------------------------------------------------------

  /**
   * Creates the dialog associated to the user selection.
   * @param list the list that contains the choices of segmentation methods.
   */
  public static JDialog createDialog(JList list, ClassificationTabs project) {

    // With no selection the index is -1, which matches no case, so null is returned.
    final int selectionIndex = list.getSelectedIndex();
    
    switch (selectionIndex) {

      case 0 :
        // The selected text is passed as the dialog title.
        return new ObjectThresholdDialog(list.getSelectedValue().toString(), project);

      case 1 :
        return new ConvertToObjectsDialog(list.getSelectedValue().toString(), project);

      case 2 :
        return new WandSegmentationDialog(list.getSelectedValue().toString(), project);
        
      case 3 :
        return new GrainExtractionDialog(list.getSelectedValue().toString(), project);
    }

    return null;
  }
}
