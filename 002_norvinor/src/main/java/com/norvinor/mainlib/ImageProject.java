package com.norvinor.mainlib;

import com.norvinor.mainlib.tools.JaiHints;
import com.norvinor.mainlib.tools.JmvThread;
import com.norvinor.mainlib.tools.ProjectSaver;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.operator.factory.BinaryOp;
import com.norvinor.operator.factory.BinaryOperation;
import com.norvinor.point.PointSampler;
import com.norvinor.segmentation.RegionShape;
import com.norvinor.segmentation.Segment;
import com.sun.media.jai.util.ImageUtil;

import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.swing.JOptionPane;

/**
 * Holds the main image, the layers and the settings of an image project.
 */
public final class ImageProject implements java.io.Serializable {

  //file version
  private static final long serialVersionUID = 2701168175953934847L;

  // width and height of the main image
  private int width, height;

  // the absolute path to the source image for this project
  private String filePath;

  // layers to be saved
  private ImageEntry mainLayer;
  private transient ImageEntry currentLayer;
  private ArrayList<ImageEntry> layers = new ArrayList<ImageEntry>();
  private ArrayList<ImageEntry> operationLayers = new ArrayList<ImageEntry>();

  // the parameter settings for each operations
  private transient Object[] settings = new Object[ParamKey.values().length];

  // cached renderings mapped to the operation images they replace
  private transient Hashtable imageSubstitutions = new Hashtable();

  /**
   * Creates an empty project.
   */
  public ImageProject() {
  }

  /**
   * Creates a project for the specified main image.
   */
  public ImageProject(PlanarImage mainImage) {
    this.setMainImage(mainImage);
  }

  /**
   * Returns the standalone layers (without the main and operation layers).
   */
  public final ArrayList<ImageEntry> getLayers() {
    return layers;
  }

  /**
   * Returns the main layer.
   */
  public final ImageEntry getMainLayer() {
    return mainLayer;
  }

  /**
   * Returns the settings used in this project.
   */
  public final Object[] getSettings() {
    return settings;
  }

  /**
   * Returns the current layer.
   */
  public final ImageEntry getCurrentLayer() {
    return currentLayer;
  }

  /**
   * The image width.
   */
  public final int getWidth() {
    return width;
  }

  /**
   * The image height.
   */
  public final int getHeight() {
    return height;
  }

  /**
   * The image file path.
   */
  public final String getFilePath() {
    return filePath;
  }

  /**
   * The project file this project was saved to, or null while it has none (the path of a new
   * project is the one of its image, which is not to be written over).
   */
  public final String getCurrentFile() {
    return (filePath != null && filePath.endsWith(".jmv")) ? filePath : null;
  }

  /**
   * The image file name.
   */
  public final String getFileName() {
    if (filePath != null) {
      File imageFile = new File(filePath);
      return imageFile.getName();
    } else {
      return "";
    }
  }

  /**
   * The image Bounds.
   */
  public final Rectangle getBounds() {
    return new Rectangle(0, 0, width, height);
  }

  /**
   * Adds a layer.
   *
   * @return the number of active layers plus one
   */
  public final synchronized int addLayer(ImageEntry img) {
    layers.add(img);
    // Returns 1 + the number of non-dirty standalone layers, counted after the add. Example: two
    // clean layers already present plus a new clean one gives 4.
    return this.countActiveLayers() + 1;
  }

  /**
   * Adds an operation layer.
   */
  public final void addOperationLayer(ImageEntry img) {
    operationLayers.add(img);
  }

  /**
   * Replaces the current image of the main layer if it exists, or creates a new
   * main layer if not.
   *
   * @param img
   */
  public final void setMainImage(PlanarImage img)
  {
    if (mainLayer == null) {
      // The first image creates the main layer. Later images replace the image inside that same
      // holder, so references to the holder stay valid.
      mainLayer = new ImageEntry(img, "main image", false);
    } else {
      mainLayer.replaceImage(img);
    }
    // Width and height always follow the main image. getBounds and warp rendering hints depend on
    // them.
    width = img.getWidth();
    height = img.getHeight();

    this.setCurrentImage(img);
  }

  /**
   * Replaces the current image of the current layer if it exists, or creates a
   * new current layer if not.
   *
   * @param img
   */
  public final void setCurrentImage(PlanarImage img)
  {
    if (currentLayer == null) {
      currentLayer = new ImageEntry(img, "current operation", false);
    } else {
      currentLayer.setImage(img);
    }
  }

  /**
   * Dispose of this project by setting all images and reference to null.
   */
  public final void dispose() {

    // Operation layers are released first, before the images they may draw from. Calling this
    // twice fails, because the lists are null after the first call.
    for (int i = operationLayers.size() - 1; i >= 0; --i) {
      operationLayers.get(i).release();
    }
    ImageSourceCombos.closeFileStream(mainLayer.getImage());
    mainLayer.release();
    for (int i = layers.size() - 1; i >= 0; --i) {
      ImageSourceCombos.closeFileStream(layers.get(i).getImage());
      layers.get(i).release();
    }
    // currentLayer is transient. On a deserialized project it stays null until an image is set, so
    // it is only released when present.
    if (currentLayer != null) {
      currentLayer.release();
    }
    operationLayers = null;
    mainLayer = null;
    currentLayer = null;
    layers = null;
    imageSubstitutions = null;
    settings = null;
  }

  /**
   * Returns true if this layer is tracked as an operation layer.
   */
  public final boolean containsOperation(ImageEntry holder) {
    for (int i = operationLayers.size() - 1; i >= 0; --i) {
      if (operationLayers.get(i).equals(holder)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Removes an image from the layer set.
   */
  public final void removeLayer(ImageEntry holder) {

    // Only the main layer is refused. A holder found in neither list is ignored.
    if (holder.equals(mainLayer)) {
      JOptionPane.showMessageDialog(MainWindow.getInstance(),
              "The main image cannot be removed !", "Remove Image",
              JOptionPane.ERROR_MESSAGE);
      return;
    }
    ImageEntry h;

    for (int i = layers.size() - 1; i >= 0; --i) {
      if (layers.get(i).equals(holder)) {
        h = layers.remove(i);
        // A standalone layer is always treated as a possible source. Dependent operation layers
        // are removed before its image stream is closed and the holder is released.
        removeDependentLayers(h);
        clearDependentReferences(h);
        ImageSourceCombos.closeFileStream(h.getImage());
        h.release();
        return;
      }
    }

    for (int i = operationLayers.size() - 1; i >= 0; --i) {
      if (operationLayers.get(i).equals(holder)) {

        h = operationLayers.remove(i);

        // Warp images, and persistent or modified layers, may be sources of other layers or of the
        // grid and segments. Their references are cleared first, then dependent operation layers
        // are dropped.
        boolean rectImg = RectifyDialog.isWarpImage(h.getImage());
        if (rectImg || h.isPersistent() || h.isModified()) {

          // clear the reference from all dependent layers and the settings
          clearDependentReferences(h);
          removeDependentLayers(h);
        }

        if (h.isPersistent()) {
          final PlanarImage img = h.getImage();
          // The loop index is never used. At most one containsKey/remove pair ever takes effect,
          // because of the break.
          for (int d = imageSubstitutions.size() - 1; d >= 0; d--) {
            if (imageSubstitutions.containsKey(img)) {
              imageSubstitutions.remove(img);
              break;
            }
          }
        }

        if (rectImg) {
          ImageSourceCombos.closeFileStream(h.getImage());
        }
        h.release();
        return;
      }
    }
  }

  /**
   * Removes the layer holding the specified image.
   */
  public final void removeImage(PlanarImage img) {
    ImageEntry[] all = getAllLayers();
    for (int i = 0; i < all.length; i++) {
      if (all[i].getImage() == img) {
        removeLayer(all[i]);
        return;
      }
    }
  }

  /**
   * Stores a copy of the settings for this project.
   */
  public final void setSettings(Object[] settings) {
    if (settings == null) {
      return;
    }
    // settings is null after dispose, so it is allocated again here.
    if (this.settings == null) {
      this.settings = new Object[ParamKey.values().length];
    }
    // Copies at most ParamKey.values().length entries. Extra entries raise an index exception, which
    // is swallowed, so longer arrays are cut off quietly.
    for (int i = 0; i < settings.length; i++) {
      try {
        this.settings[i] = settings[i];
      } catch (Exception ex) {
      }
    }
  }

  /**
   * Indicates the absolute path to the source image for this project.
   */
  public final void setFilePath(String path) {
    this.filePath = path;
  }

  /**
   * Updates the state (disabled or not) of layers.
   */
  public final void updateEnabledStates() {
    ImageEntry layer;
    for (int i = 0; i < layers.size(); i++) {
      layer = layers.get(i);
      layer.setDirty(!ImageSourceCombos.canBeRebuilt(layer.getImage()));
    }
    for (int i = 0; i < operationLayers.size(); i++) {
      layer = operationLayers.get(i);
      layer.setDirty(!ImageSourceCombos.canBeRebuilt(layer.getImage()));
    }
  }

  /**
   * This method will recursively change the source of an operation by replacing
   * its sources from the ones specified in the parameters.
   *
   * @param operation The operation to replace in
   * @param originalSource The source to replace
   * @param source The replacement image
   * @return true if changes were made
   */
  private boolean replaceSourceInOperation(RenderedOp operation,
          PlanarImage originalSource, PlanarImage source) {

    Vector operationSources = operation.getSources();
    boolean replaced = false, found = false;

    for (int i = 0; i < operationSources.size(); i++) {
      // Matching uses equals on the direct sources. A match is replaced in place, and its own
      // sources are not searched.
      if (originalSource.equals(operationSources.get(i))) {
        operationSources.setElementAt(source, i);
        replaced = true;
        found = true;
      } else if (operationSources.get(i) instanceof RenderedOp) {
        // Each nested source is always searched, and a match in any of them is kept in found.
        found = replaceSourceInOperation((RenderedOp) operationSources.get(i),
                originalSource, source) || found;
      }
    }
    if (replaced) {
      // The vector is handed back to the operation so JAI records the new sources. This only
      // happens when a direct source of this operation changed.
      operation.setSources(operationSources);
    }
    return found;
  }

  /**
   * Replaces originalSource with source in all substituted operation images.
   *
   * @return TRUE if originalSource has been found and changed
   */
  public final synchronized boolean replaceImage(PlanarImage originalSource, PlanarImage source) {

    Enumeration base = imageSubstitutions.elements();
    boolean changed = false;

    while (base.hasMoreElements()) {
      PlanarImage img = (PlanarImage) base.nextElement();
      if (img instanceof RenderedOp) {
        changed = replaceSourceInOperation((RenderedOp) img, originalSource,
                source) || changed;
      }
    }

    return changed;
  }

  /**
   * Recomputes all operation layers that depends on the specified image.
   */
  public final synchronized void recomputeDependentLayers(PlanarImage img) {

    // see which holders must be recomputed
    ArrayList<ImageEntry> recom = new ArrayList<ImageEntry>();
    ImageEntry h;
    for (int i = 0; i < operationLayers.size(); i++) {
      h = operationLayers.get(i);
      if (h.getImage() instanceof RenderedOp && !h.isDirty() && h.isModified()
              && replaceSourceInOperation((RenderedOp) h.getImage(), img, img)) {
        recom.add(h);
      }
    }
    // Recomputing runs on a separate JmvThread, so this call returns before the layers are
    // rebuilt.
    if (recom.size() > 0) {
      // recompute ordered layers
      RecomputeTask task = new RecomputeTask(recom);
      task.start();
    }
  }

  /**
   * Replaces an image in each layer image that depends on it, recursively.
   *
   * @param originalSource
   * @param source
   */
  public final synchronized void replaceImageInLayers(PlanarImage originalSource, PlanarImage source) {

    // change all source references
    for (int i = 0; i < operationLayers.size(); i++) {
      if (operationLayers.get(i).getImage() instanceof RenderedOp) {
        replaceSourceInOperation((RenderedOp) operationLayers.get(i).getImage(),
                originalSource, source);
      }
    }
    replaceInGridAndMatrices(originalSource, source);
  }

  /**
   * Replaces the image of each operation layer whose image is originalSource.
   *
   * @param originalSource
   * @param source
   */
  public final synchronized void replaceLayerImage(PlanarImage originalSource, PlanarImage source) {
    ImageEntry layer;
    for (int i = 0; i < operationLayers.size(); i++) {
      layer = operationLayers.get(i);
      if (layer.getImage() instanceof RenderedOp && originalSource.equals(layer.getImage())) {
        layer.replaceImage(source);
      }
    }
  }

  /**
   * Replaces the image in the operation layers and all source referencing it.
   *
   * @param originalSource
   * @param source
   */
  private synchronized void replaceInOperationLayers(PlanarImage originalSource, PlanarImage source) {

    // change all source references
    boolean replaced = false;
    RenderedOp op;
    Vector operationSources;

    for (int i = 0; i < operationLayers.size(); i++) {
      if (operationLayers.get(i).getImage() instanceof RenderedOp) {

        op = (RenderedOp) operationLayers.get(i).getImage();

        operationSources = op.getSources();
        replaced = false;

        for (int j = 0; j < operationSources.size(); j++) {
          if (originalSource.equals(operationSources.get(j))) {
            operationSources.setElementAt(source, j);
            replaced = true;
          }
        }
        if (replaced) {
          op.setSources(operationSources);
        }
        // Only the direct sources are rewritten here. A layer whose whole image is originalSource
        // is also swapped to source.
        if (originalSource.equals(op)) {
          operationLayers.get(i).replaceImage(source);
        }
      }
    }
  }

  /**
   * Replace the image (grid pane's image) once it's rendered.
   *
   * @param originalSource
   * @param source
   */
  private synchronized void replaceInGridAndMatrices(PlanarImage originalSource, PlanarImage source) {

    // the grid
    PointSampler sampler = (PointSampler) ParamKey.get(settings,
            ParamKey.GRID.getIndex(), PointSampler.class);

    // Only a region whose image is an operation is retargeted. A region holding a plain image is
    // left as it is.
    if (sampler != null && sampler.getRegion() != null && sampler.getRegion().getImage() instanceof RenderedOp) {
      if (originalSource.equals(sampler.getRegion().getImage())) {
        sampler.getRegion().setImage(source);
      }
    }

    // the segments
    ArrayList theList = (ArrayList) ParamKey.get(settings,
            ParamKey.MATRIX_LIST.getIndex(), ArrayList.class);

    if (theList != null) {
      for (int i = 0; i < theList.size(); i++) {
        Segment matrix = null;
        try {
          matrix = (Segment) theList.get(i);
        } catch (Exception ex) {
        }
        // If an entry is not a Segment, the cast fails and matrix stays null, so the dereference
        // on this line throws.
        if (matrix.getImage() instanceof RenderedOp && originalSource.equals(matrix.getImage())) {
          matrix.setImage(source);
        }
      }
    }
  }

  /**
   * Indicates the specified layer has changed (& will be disabled).
   *
   * Make sure the dependent layer is flushed to force a recomputation.
   */
  private void disableLayer(ImageEntry forLayer) {
    // A changed layer is marked dirty. Every operation layer built from it is disabled too, and
    // the grid and segments drop their reference to its image.
    forLayer.setDirty(true);
    disableDependentLayers(forLayer);
    clearDependentReferences(forLayer);
  }

  /**
   * Returns true if the specified image depends on the image of the specified
   * layer. All sources of all operations are recursively checked.
   *
   * @param pointerLayer
   * @param img
   */
  private boolean dependsOn(ImageEntry pointerLayer, PlanarImage img) {

    if (img == null) {
      return false;
    }

    // Walks the source graph depth-first with no visited set. This relies on JAI source chains
    // having no cycles.
    Vector imageSources = img.getSources();

    for (int i = 0; i < imageSources.size(); i++) {
      if (imageSources.get(i) instanceof PlanarImage) {
        // A layer whose image is null matches no source.
        if (imageSources.get(i).equals(pointerLayer.getImage())) {
          return true;
        } else if (dependsOn(pointerLayer, (PlanarImage) imageSources.get(i))) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Mark all operations that depends of a specified image as disabled.
   *
   * @param forLayer
   */
  private synchronized void disableDependentLayers(ImageEntry forLayer) {

    for (int i = 0; i < operationLayers.size(); ++i) {
      if (operationLayers.get(i).getImage() instanceof RenderedOp && dependsOn(forLayer, (RenderedOp) operationLayers.get(i).getImage())) {
        operationLayers.get(i).setDirty(true);
      }
    }
  }

  /**
   * Removes all operations that depends of a specified image from the ImageSet.
   *
   * @param forLayer
   */
  private synchronized void removeDependentLayers(ImageEntry forLayer) {

    // Iterates backwards so removing an entry does not shift the indices still to be visited.
    // Removed holders are not released here.
    for (int i = operationLayers.size() - 1; i >= 0; --i) {
      if (operationLayers.get(i).getImage() instanceof RenderedOp && dependsOn(forLayer, (RenderedOp) operationLayers.get(i).getImage())) {
        operationLayers.remove(i);
      }
    }
  }

  /**
   * Clears the references to the image of the specified layer from the grid
   * and the segments.
   */
  private void clearDependentReferences(ImageEntry forLayer) {
    // the grid
    PointSampler sampler = (PointSampler) ParamKey.get(settings,
            ParamKey.GRID.getIndex(), PointSampler.class);
    if (sampler != null && sampler.getRegion() != null && sampler.getRegion().getImage() instanceof RenderedOp) {
      if (sampler.getRegion().getImage().equals(forLayer.getImage())) {
        sampler.getRegion().setImage((PlanarImage) null);
      }
    }
    // the segments
    ArrayList theList = (ArrayList) ParamKey.get(settings,
            ParamKey.MATRIX_LIST.getIndex(), ArrayList.class);
    if (theList != null) {
      for (int i = 0; i < theList.size(); i++) {
        Segment matrix = null;
        try {
          matrix = (Segment) theList.get(i);
        } catch (Exception ex) {
        }
        if (matrix.getImage() instanceof RenderedOp && matrix.getImage().equals(forLayer.getImage())) {
          matrix.setImage((PlanarImage) null);
        }
      }
    }
  }

  /**
   * Turns the specified operation, or the fileload operation at the bottom of
   * its first sources, into a LoadImage operation.
   *
   * @param op
   */
  private static RenderedOp ensureLoadImageOp(RenderedOp op) {

    // Already converted: repeated calls return the same op without touching it.
    if (op.getOperationName().equalsIgnoreCase("LoadImage")) {
      return op;
    }
    try {
      PlanarImage opBase;
      if (!op.getOperationName().equalsIgnoreCase("fileload")) {
        opBase = op;
        RenderedOp loadOp = op;
        // Follows only the first source down to the leaf operation. If that leaf is not a
        // fileload, the op is returned unchanged.
        while (opBase.getNumSources() > 0) {
          opBase = opBase.getSourceImage(0);
          // If a leaf source is not a RenderedOp, this cast throws. The catch below then returns
          // op unchanged.
          loadOp = (RenderedOp) opBase;
        }
        if (!loadOp.getOperationName().equalsIgnoreCase("fileload")) {
          return op;
        }
        op = loadOp;
      }
      // on the fly LoadImage operation
      File fileSource = new File(
              op.getParameterBlock().getParameters().get(0).toString());
      // The operation is changed in place. Every layer that shares this RenderedOp sees the new
      // LoadImage name and file-parameter block.
      op.setOperationName("LoadImage");
      ParameterBlock pb = new ParameterBlock();
      pb.add(fileSource);
      op.setParameterBlock(pb);
      return op;
    } catch (Exception ex) {
      return op;
    }
  }

  /**
   * Renders the specified layer by executing the corresponding RenderedOp.
   *
   * @param layer
   */
  private PlanarImage renderLayer(ImageEntry layer, boolean mainImageOrDependent) throws Exception {

    RenderedOp op = (RenderedOp) layer.getImage();

    if (mainImageOrDependent) {
      // force re-initialisation using the absolute file path if needed

      RenderedOp opLoad = ensureLoadImageOp(op);
      op = opLoad;
      // Throws a NullPointerException when filePath is null. getParent may also be null for a bare
      // file name.
      String dPath = new File(filePath).getParent();

      if (!ImageSourceCombos.canBeRebuilt(opLoad)) {
        File sourceFile = ImageSourceCombos.findSourceFile(opLoad);
        boolean found = false;
        if (sourceFile != null) {
          // As a fallback, looks for a file with the same name in the project file's folder.
          // Example: a source once at another path, with the same name, is found next to the
          // project file.
          File testAt = new File(dPath, sourceFile.getName());
          if (testAt.exists() && testAt.canRead()) {
            ImageSourceCombos.setSourceFile(opLoad, testAt);
            found = ImageSourceCombos.canBeRebuilt(opLoad);
          }
        }
        if (!found) {
          throw new Exception("Source image cannot be read");
        }
      }
    }

    // default rendering hints
    RenderingHints hints = JaiHints.createTileLayoutHints();

    final String operationName = op.getOperationName();
    if (operationName.equalsIgnoreCase("warp")) {
      // Warp output is rendered with hints sized to the project's width and height instead of the
      // default tile layout.
      hints = RectifyDialog.createRenderingHints(op, width, height);
    }

    // A fresh operation is built from the name and parameter block, so the layer's RenderedOp
    // object itself is not rendered.
    PlanarImage img = JAI.create(operationName, op.getParameterBlock(), hints);

    return img;
  }

  /**
   * Recomputes a layer from its operation, or uses its current image if it is
   * not an operation.
   */
  private PlanarImage renderOrReuseLayer(ImageEntry layer, boolean mainImageOrDependent) {
    
    if(layer == null) {
      return null;
    }
    
    PlanarImage img = null;

    if (layer.getImage() instanceof RenderedOp) {
      final RenderedOp op = (RenderedOp) layer.getImage();
      try {
        img = renderLayer(layer, mainImageOrDependent);
        // JAI rendering is deferred. Asking for the sample model forces setup now, so a bad source
        // fails inside this try block.
        img.getSampleModel();  // to make sure it has not failed
      } catch (Exception ex) {
        // not reloadable
        disableLayer(layer);
        // On failure the old operation is returned, and the layer is disabled with its dependents.
        return op;
      }
      // the image is now loaded
      layer.setDirty(false);
      // replace current image in all layers that depends on it
      replaceInGridAndMatrices(layer.getImage(), img);
      replaceInOperationLayers(layer.getImage(), img);
    } else {
      img = layer.getImage();
      // A non-operation layer cannot be rebuilt. It keeps its image but is flagged dirty.
      layer.setDirty(true);
    }

    return img;
  }

  /**
   * Returns true if the main image layer could be reloaded.
   */
  public final boolean reloadMainSource() {

    PlanarImage img = null;
    PlanarImage currImage = mainLayer.getImage();

    try {
      img = renderLayer(mainLayer, true);
    } catch (Exception ex) {
      // If the main source cannot be rendered, the user is asked for the image path. The project
      // continues with whatever the main layer holds afterwards, and the dirty check below decides
      // whether to go on.
      ImagePathDialog dlg = new ImagePathDialog(this, null, false);
      SwingUtils.showWindow(dlg);
      img = mainLayer.getImage();
    }

    ImageEntry layer;

    if (img != null && !mainLayer.isDirty()) {
      // References to the old main image are replaced before the main layer gets its new image, so
      // dependent operations point at the new rendering.
      replaceImageInLayers(currImage, img);
      setMainImage(img);

      // recompute standalone operations layers 
      for (int i = 0; i < layers.size(); i++) {
        layer = layers.get(i);
        img = renderOrReuseLayer(layer, true);
        layer.replaceImage(img);
        // A null result disables the layer and its dependents after the holder's image is set to
        // null.
        if (img == null) {
          disableLayer(layer);
        }
      }

      // recompute other operations layers (also recompute operations layers that depends on other operation layers)
      for (int i = 0; i < operationLayers.size(); i++) {
        layer = operationLayers.get(i);
        if (layer.getImage() instanceof RenderedOp) {
          // Operation layers are processed in list order. A layer that depends on an earlier one
          // is rendered after that earlier one has been repointed.
          renderOrReuseLayer(layer, false);
        } else if (layer.getImage() == null) {
          layer.setDirty(true);
        }
      }
    } else {
      return false;
    }
    return true;
  }

  /**
   * Returns a list with all enabled operation layers.
   */
  public final ArrayList<ImageEntry> getEnabledLayers() {

    ImageEntry layer;
    ArrayList<ImageEntry> outList = new ArrayList<ImageEntry>();

    for (int i = 0; i < operationLayers.size(); i++) {
      layer = operationLayers.get(i);
      if (layer.getImage() != null && layer.isPersistent() && !layer.isDirty()) {
        outList.add(layer);
      }
    }
    return outList;
  }

  /**
   * Returns a list with all visible layers.
   */
  public final ArrayList<ImageEntry> getVisibleLayers() {

    ImageEntry layer;
    ArrayList<ImageEntry> outList = new ArrayList<ImageEntry>();

    for (int i = 0; i < operationLayers.size(); i++) {
      layer = operationLayers.get(i);
      if (layer.getImage() != null && layer.isModified() && !layer.isDirty()) {
        outList.add(layer);
      }
    }
    return outList;
  }

  /**
   * Caches the rendering of the RenderedOp of the specified holder.
   *
   * @param holder
   * @return PlanarImage If an error occurred, NULL is returned and the original
   * layer image is unchanged.
   */
  public final PlanarImage cacheRendering(ImageEntry holder) {
    PlanarImage rendering = null;
    try {
      // Only operation layers can be cached. A holder with a plain image throws a
      // ClassCastException, which is not caught here.
      rendering = ImageEntry.copyThroughTempFile(((RenderedOp) holder.getImage()).getRendering());
      if (rendering != null) {
        // Maps the cached copy to the operation it replaces, so restoreCachedImages and
        // reverseCachedImages can swap in either direction.
        imageSubstitutions.put(rendering, holder.getImage());
      }
    } catch (java.lang.OutOfMemoryError outerr) {
      // Only OutOfMemoryError is handled, and null is returned. Other failures propagate to the
      // caller.
      MainWindow.handleOutOfMemory();
    }
    return rendering;
  }

  /**
   * Restores cached images in each dependent layer
   */
  private void restoreCachedImages() {

    PlanarImage cache, original;

    Enumeration enum1 = imageSubstitutions.keys();

    while (enum1.hasMoreElements()) {
      cache = (PlanarImage) enum1.nextElement();
      original = (PlanarImage) imageSubstitutions.get(cache);
      // change in the layer where the image has been cached
      replaceLayerImage(cache, original);
      // change all references
      replaceImageInLayers(cache, original);
    }
  }

  /**
   * Reverses cached images in each dependent layer
   */
  public final void reverseCachedImages() {

    PlanarImage cache, original;

    Enumeration enum1 = imageSubstitutions.keys();

    while (enum1.hasMoreElements()) {
      cache = (PlanarImage) enum1.nextElement();
      original = (PlanarImage) imageSubstitutions.get(cache);
      // change in the layer where the cached image was used
      replaceLayerImage(original, cache);
      // change all references
      replaceImageInLayers(original, cache);
    }
  }

  /**
   * Returns a list of all layers of this project.
   */
  public final ImageEntry[] getAllLayers() {
    ArrayList<ImageEntry> tmp = new ArrayList<ImageEntry>();
    tmp.add(mainLayer);
    for (int i = 0; i < layers.size(); i++) {
      tmp.add(layers.get(i));
    }
    for (int i = 0; i < operationLayers.size(); i++) {
      tmp.add(operationLayers.get(i));
    }

    return tmp.toArray(new ImageEntry[tmp.size()]);
  }

  private int countActiveLayers() {

    int count = 0;

    for (int i = 0; i < layers.size(); i++) {
      if (!layers.get(i).isDirty()) {
        count++;
      }
    }
    return count;
  }

  /**
   * Returns the number of available or active layers.
   */
  public final int countAllActiveLayers() {

    // The 1 counts the main layer, which is always treated as active.
    int count = 1 + countActiveLayers();

    for (int i = 0; i < operationLayers.size(); i++) {
      if (!operationLayers.get(i).isDirty()) {
        count++;
      }
    }
    return count;
  }

  /**
   * Returns a list of all non-binary layers of this project.
   */
  public final ImageEntry[] getNonBinaryLayers() {

    ArrayList<ImageEntry> tmp = new ArrayList<ImageEntry>();

    // Throws if the main image is null. Dirty standalone and operation layers are skipped before
    // their sample model is read.
    if (!ImageUtil.isBinary(mainLayer.getImage().getSampleModel())) {
      tmp.add(mainLayer);
    }
    ImageEntry h;
    for (int i = 0; i < layers.size(); i++) {
      h = layers.get(i);
      if (!h.isDirty() && !ImageUtil.isBinary(h.getImage().getSampleModel())) {
        tmp.add(layers.get(i));
      }
    }
    for (int i = 0; i < operationLayers.size(); i++) {
      h = operationLayers.get(i);
      if (!h.isDirty() && !ImageUtil.isBinary(h.getImage().getSampleModel())) {
        tmp.add(operationLayers.get(i));
      }
    }
    return tmp.toArray(new ImageEntry[tmp.size()]);
  }

  /**
   * Returns a list of all available (non filtered) layers.
   */
  public final ImageEntry[] getUnfilteredLayers() {

    ArrayList<ImageEntry> tmp = new ArrayList<ImageEntry>();
    tmp.add(mainLayer);

    for (int i = 0; i < layers.size(); i++) {
      if (!layers.get(i).isDirty()) {
        tmp.add(layers.get(i));
      }
    }
    for (int i = 0; i < operationLayers.size(); i++) {
      if (!operationLayers.get(i).isDirty()) {
        tmp.add(operationLayers.get(i));
      }
    }
    return tmp.toArray(new ImageEntry[tmp.size()]);
  }

  /**
   * Returns a map indexed by layer names and containing a reference to each
   * available image.
   *
   * The current layer is excluded from this map.
   */
  public final HashMap<String, PlanarImage> getLayerNameMap() {

    HashMap<String, PlanarImage> tmp = new HashMap<String, PlanarImage>();
    // Layers are keyed by name, so a later layer with the same name replaces an earlier entry.
    // Operation layers win over standalone ones.
    tmp.put(mainLayer.getName(), mainLayer.getImage());

    for (int i = 0; i < layers.size(); i++) {
      if (!layers.get(i).isDirty()) {
        tmp.put(layers.get(i).getName(), layers.get(i).getImage());
      }
    }
    for (int i = 0; i < operationLayers.size(); i++) {
      if (!operationLayers.get(i).isDirty()) {
        tmp.put(operationLayers.get(i).getName(), operationLayers.get(i).getImage());
      }
    }

    return tmp;
  }

  /**
   * Returns a list of all layers of this project including the current one.
   */
  public final ImageEntry[] getLayersWithCurrent() {

    ArrayList<ImageEntry> tmp = new ArrayList<ImageEntry>();
    // currentLayer comes first and may be null on a deserialized project before an image is set.
    tmp.add(currentLayer);
    tmp.add(mainLayer);
    for (int i = 0; i < layers.size(); i++) {
      if (!layers.get(i).isDirty()) {
        tmp.add(layers.get(i));
      }
    }
    for (int i = 0; i < operationLayers.size(); i++) {
      if (!operationLayers.get(i).isDirty()) {
        tmp.add(operationLayers.get(i));
      }
    }
    return tmp.toArray(new ImageEntry[tmp.size()]);
  }

  /**
   * Rebuilds the transient state after deserialization: the substitution table starts empty and
   * every settings slot is null, so saved settings must be reapplied through setSettings.
   * currentLayer stays null until setMainImage or setCurrentImage runs.
   */
  private void readObject(java.io.ObjectInputStream s)
          throws java.io.IOException, ClassNotFoundException {

    s.defaultReadObject();

    imageSubstitutions = new Hashtable();
    settings = new Object[ParamKey.values().length];
  }

  /**
   * Returns a copy of this ImageProject to be serialized.
   */
  public final ImageProject copyProject() {
    ImageProject cp = new ImageProject();

    cp.width = width;
    cp.height = height;
    cp.filePath = filePath;
    // The table is shallow-cloned: the keys and values are the same image objects as in this
    // project.
    cp.imageSubstitutions = (Hashtable) imageSubstitutions.clone();
    cp.currentLayer = currentLayer;
    ArrayList<String> nonSerializable = new ArrayList<String>();

    // The copy shares the holder objects and their images with this project rather than
    // duplicating them, so later changes to a holder show in both.
    cp.mainLayer = mainLayer;

    if (!ProjectSaver.isSerializable(mainLayer)) {
      nonSerializable.add(mainLayer.getName());
    }
    for (int i = 0; i < layers.size(); i++) {
      if (ProjectSaver.isSerializable(layers.get(i))) {
        // Goes through addLayer, so the copy's layers list holds only serializable holders. The
        // return value, an active-layer count, is ignored here.
        cp.addLayer(layers.get(i));
      } else {
        nonSerializable.add(layers.get(i).getName());
      }
    }

    // Runs before the operation layers are copied, so each layer whose image was swapped for a
    // cached rendering holds its original operation again. The copy then shares these same holder
    // objects, so this also changes the live project.
    restoreCachedImages();
    ImageEntry h;

    for (int i = 0; i < operationLayers.size(); i++) {
      h = operationLayers.get(i);
      if (ProjectSaver.isSerializable(h)) {
        cp.addOperationLayer(h);
      } else {
        nonSerializable.add(h.getName());
      }
    }

    if (nonSerializable.size() > 0) {
      String message = "The image reference";

      if (nonSerializable.size() > 1) {
        message += "s";
      }
      message += ": " + nonSerializable.get(0);
      for (int i = 1; i < nonSerializable.size(); i++) {
        message += ", " + nonSerializable.get(i);
      }
      message += "\ncannot be written in the project file";
      JOptionPane.showMessageDialog(MainWindow.getInstance(), message,
              "Saving Project", JOptionPane.ERROR_MESSAGE);
    }
    return cp;
  }

  final class SaveTempImagesTask extends JmvThread {

    private ImageProject owner;
    private List<ImageEntry> layers;

    public SaveTempImagesTask(List<ImageEntry> layers) {
      super("Please wait... saving tempory image files", true, false);
      // Keeps the enclosing project so the settings and layer replacement refer to it.
      owner = ImageProject.this;
      this.layers = layers;
    }

    @Override
    public final void doProcessing() {

      PlanarImage cachedImg;

      getStatusBar().setUnknownProgress(true);

      for (int i = 0; i < layers.size(); i++) {

        ImageEntry h = layers.get(i);

        cachedImg = owner.cacheRendering(h);

        if (cachedImg != null) {
          PlanarImage originalImg = h.getImage();
          // replace the operation image by its cached rendering
          owner.replaceLayerImage(originalImg, cachedImg);
          owner.replaceImageInLayers(originalImg, cachedImg);
        }
      }

      PointSampler sampler = (PointSampler) ParamKey.get(owner.settings, ParamKey.GRID.getIndex(),
              PointSampler.class);

      if (sampler != null && sampler.getRegion() != null) {
        // Runs after all replacements, so the grid's raster is rebuilt from the final region
        // image.
        sampler.initRaster();
      }

      getStatusBar().setUnknownProgress(false);
      getStatusBar().setProgress(100);

    }
  }

  final class RecomputeTask extends JmvThread {

    private ImageProject owner;
    private List<ImageEntry> layers;

    /**
     * Creates a task recomputing the specified layers.
     */
    public RecomputeTask(List<ImageEntry> layers) {
      super("Please wait...", true, false);
      owner = ImageProject.this;
      this.layers = layers;
    }

    @Override
    public final void doProcessing() {

      PlanarImage dest;
      ImageEntry h;
      for (int i = 0; i < layers.size(); i++) {
        h = layers.get(i);

        getStatusBar().setMessage(
                "Please wait... recomputing " + h.getName());
        // dest is reset for each layer, so a layer that is not an operation is skipped without
        // reusing an earlier result.
        dest = null;

        if (h != null && h.getImage() instanceof RenderedOp) {

          RenderedOp op = (RenderedOp) h.getImage();

          RegionShape region = null;
          Vector parms = op.getParameters();
          // If several parameters are RegionShape objects, the last one is used.
          for (int j = 0; j < parms.size(); j++) {
            if (parms.get(j) instanceof RegionShape) {
              region = (RegionShape) parms.get(j);
            }
          }

          PlanarImage img0 = op.getSourceImage(0);
          PlanarImage img1 = op.getNumSources() > 1 ? op.getSourceImage(1) : null;

          // Every queued layer is assumed to be a binary operation: the first source is required
          // and the second may be null.
          BinaryOperation operation = BinaryOperation.fromName(op.getOperationName());

          dest = BinaryOp.applyOperation(this, operation, img0, img1, region);
        }

        if (dest != null) {
          PlanarImage originalImg = h.getImage();
          owner.replaceLayerImage(originalImg, dest);
          owner.replaceImageInLayers(originalImg, dest);
        }
      }

      PointSampler sampler = (PointSampler) ParamKey.get(owner.settings, ParamKey.GRID.getIndex(),
              PointSampler.class);

      if (sampler != null && sampler.getRegion() != null) {
        sampler.initRaster();
      }

      getStatusBar().setProgress(100);

    }
  }
}
