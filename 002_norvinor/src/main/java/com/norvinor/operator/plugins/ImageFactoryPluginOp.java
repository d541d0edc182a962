package com.norvinor.operator.plugins;

import com.norvinor.operator.factory.ImageFactoryView;
import com.norvinor.segmentation.RegionShape;

import java.util.HashMap;

import javax.media.jai.PlanarImage;
import javax.media.jai.ROIShape;

public abstract class ImageFactoryPluginOp {

  private ImageFactoryView imageFactoryView;
  /**
   * The current project's image map, taken when the view is set; it is null before that.
   */
  protected HashMap<String, PlanarImage> sourceImages;

  protected void finalize() throws Throwable {
      imageFactoryView = null;
      super.finalize();
  }

  /**
   * Returns the ImageFactoryView control of the application.
   */
  final ImageFactoryView getImageFactoryView() {
      return imageFactoryView;
  }

  /**
   * Sets an ImageFactoryView control to this op.
   */
  void setImageFactoryView(ImageFactoryView imageFactoryView){
    this.imageFactoryView = imageFactoryView;
    // Every accessor below reads through the view, so none of them may be used before this has
    // been called.
    sourceImages = imageFactoryView.getApplication().getDocumentRef().getLayerNameMap();
  }

  /**
   * Called by the application to know the name of the plugin.
   */
  public abstract String getPluginName();

  /**
   * Called by the application to describe the plugin.
   */
  public abstract String getPluginDescription();

  /**
   * Returns the source image list.
   */
  public HashMap<String, PlanarImage> getSourceImageList(){
    return sourceImages;
  }

  /**
   * Returns the ROIS segmented in the ImageFactory.
   */
  public ROIShape getROIShapeFromSelectedArea(){
    return imageFactoryView.getAreaForProcess().toRoi();
  }

  /**
   * Returns the selected area.
   */
  public RegionShape getSelectedArea(){
    return imageFactoryView.getAreaForProcess();
  }

  /**
   * Returns the calibration ratio for the application.
   */
  public double getCalibrationRatio(){
    return imageFactoryView.getApplication().getCalibration().getRatio();
  }

  /**
   * Returns the calibration ratio in meter for the application.
   */
  public double getCalibrationRatioInMeter(){
    return imageFactoryView.getApplication().getCalibration().getScale();
  }

  /**
   * Permit to preview the final image.
   * Returns true if it runs with success.
   */
  public boolean displayResultPreview(PlanarImage imageDestination){
    // Any exception, or a null result from showResult, counts as failure and yields false.
    PlanarImage viewDocument = null;
    try {
      viewDocument = imageFactoryView.getApplication().getCanvas().
                     processImage(imageDestination, null, getPluginName());
    }
    catch (Exception e) {
      viewDocument = null;
    }
    if (viewDocument == null) {
      return false;
    }
    return true;
  }

  /**
   * Called when the plugin is activated.
   */
  public abstract void initialize();

}
