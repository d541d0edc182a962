/*
 * A non-modal image-operation dialog that hosts a ThresholdPanel2 and produces the thresholded
 * image. produceImage applies a colour threshold to the panel's source image using its lows and
 * highs, then restricts the result to the view's selected area. The selected channel's name
 * becomes the title suffix. Closing the dialog cleans up the panel before the parent closes.
 */
package com.norvinor.segmentation;

import com.norvinor.operator.factory.ImageFactoryView;
import com.norvinor.operator.factory.ImageOpDialog;

import java.awt.BorderLayout;

import javax.media.jai.PlanarImage;
import javax.swing.BorderFactory;

/**
 * Dialog hosting the ThresholdPanel, which lets the user select the
 * threshold parameters, and producing the thresholded image.
 */

public final class ThresholdDialog
  extends ImageOpDialog {
  private ThresholdPanel2 thresholdPanel;

  protected ThresholdDialog() {
    try {
      buildUi();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Creates the panel from the source view's application, adds it, and calls onHide before pack so
   * the panel's state is prepared before sizing.
   */
  public ThresholdDialog(ImageFactoryView src) {
    super(src, false);
    try {
      thresholdPanel = new ThresholdPanel2(src.getApplication());
      buildUi();
      thresholdPanel.onHide();
    }
    catch (Exception e) {
    }
    pack();
  }

  private void buildUi() {
    contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
    contentPanel.add(thresholdPanel, BorderLayout.CENTER);
  }

  @Override
  protected void finalize() throws Throwable {
    thresholdPanel=null;
    super.finalize();
  }

  @Override
  public void onClose() {
    // The panel is cleaned up before the parent close logic runs.
    thresholdPanel.cleanup();
    super.onClose();
  }

  @Override
  public PlanarImage produceImage() {
    titleSuffix=thresholdPanel.getSelectedChannel().getName();
    PlanarImage image = RegionShape.applyArea(view.getSelectedArea(),SegmentationPanel.applyColorThreshold(
      thresholdPanel.getSourceImage(), thresholdPanel.getLows(), thresholdPanel.getHighs(),false));
    return image;
  }

  @Override
  public String getDialogTitle() {
    return "Threshold";
  }
}
