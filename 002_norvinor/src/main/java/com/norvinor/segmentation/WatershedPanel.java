/*
 * Dialog for watershed segmentation of a chosen document layer, run on a background JmvThread
 * started by the apply button. Grey images are optionally median-filtered and turned into a Sobel
 * gradient. Binary images are used as they are, or, for the ultimate-eroded option, turned into an
 * inverted, smoothed distance image. Markers come from the visible marker drawings (one grey level
 * per class), from a second layer, or are omitted. The watershed result is recoloured by class
 * when drawn markers were used, then tiled, passed through the canvas, and stored in result for
 * produceImage. Selection changes on the source combo keep the ultimate-eroded option enabled only
 * for binary sources.
 */
package com.norvinor.segmentation;

import com.norvinor.classif.ClassLabel;
import com.norvinor.drawing.OrderedMarker;
import com.norvinor.mainlib.ImageEntry;
import com.norvinor.mainlib.ImageViewer;
import com.norvinor.mainlib.tools.BandUtils;
import com.norvinor.mainlib.tools.ByteLutCollection;
import com.norvinor.mainlib.tools.ComboBoxUtils;
import com.norvinor.mainlib.tools.JmvThread;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.operator.background.BackgroundSubtractor;
import com.norvinor.operator.factory.BinaryOperation;
import com.norvinor.operator.factory.ClassicFilterOp;
import com.norvinor.operator.factory.EdgeType;
import com.norvinor.operator.factory.FilterType;
import com.norvinor.operator.factory.GradientFilterOp;
import com.norvinor.operator.factory.ImageFactoryView;
import com.norvinor.operator.factory.ImageOpDialog;
import com.norvinor.operator.factory.LogicOp;
import com.norvinor.operator.factory.NonlinearFilteringOp;
import com.norvinor.operator.factory.PseudoColorOp;
import com.norvinor.operator.factory.RasterizeDrawingsOp;
import com.sun.media.jai.util.ImageUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.renderable.ParameterBlock;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.media.jai.JAI;
import javax.media.jai.LookupTableJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.media.jai.operator.MedianFilterDescriptor;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public final class WatershedPanel extends ImageOpDialog {

  /**
   * Latest watershed output; written by the worker thread and cleared in finalize.
   */
  private PlanarImage result = null;

  private JButton applyButton = new JButton();
  private JPanel mainPanel = new JPanel();
  private GridBagLayout mainLayout = new GridBagLayout();
  private JLabel sourceLabel = new JLabel();
  private JComboBox sourceCombo = new JComboBox();
  private JLabel connectivityLabel = new JLabel();
  private JComboBox markerCombo = new JComboBox();
  /**
   * The three marker-source choices (this one, fourRadio and ultimateErodedRadio) share
   * connectivityGroup, while radio4 and radio8 in markerGroup choose pixel connectivity.
   */
  private JRadioButton visibleMarkersRadio = new JRadioButton();
  private JRadioButton fourRadio = new JRadioButton();
  private JRadioButton ultimateErodedRadio = new JRadioButton();
  private ButtonGroup connectivityGroup = new ButtonGroup();
  private ButtonGroup markerGroup = new ButtonGroup();
  private JCheckBox mergeCheck = new JCheckBox();
  private JPanel sourcePanel = new JPanel();
  private GridBagLayout sourceLayout = new GridBagLayout();
  private JCheckBox medianCheck = new JCheckBox();
  private JPanel markersPanel = new JPanel();
  private GridBagLayout markersLayout = new GridBagLayout();
  private JPanel optionsPanel = new JPanel();
  private GridBagLayout optionsLayout = new GridBagLayout();
  private Border emptyBorder = BorderFactory.createEmptyBorder(10, 10, 0, 10);
  private JCheckBox separationCheck = new JCheckBox();
  private JRadioButton radio4 = new JRadioButton();
  private JRadioButton radio8 = new JRadioButton();

  /**
   * Builds the layout only; both combos stay empty and no owner is set.
   */
  public WatershedPanel() {
    try {
      initComponents();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public WatershedPanel(ImageFactoryView owner) {
    super(owner, false);
    // The combo is replaced before initComponents, so the layout and the item listener attach to
    // this instance; updateBinaryOption runs only when a layer exists, because it needs a selected
    // item.
    sourceCombo = new JComboBox(owner.getApplication().getDocumentRef().getUnfilteredLayers());
    if (sourceCombo.getItemCount() > 0) {
      sourceCombo.setSelectedIndex(0);
      updateBinaryOption();
    }
    // Marker candidates are the same unfiltered layers as the sources.
    ComboBoxUtils.fill(markerCombo, owner.getApplication().getDocumentRef().getUnfilteredLayers());
    try {
      initComponents();
    } catch (Exception ex) {
      //do nothing
    }
    // Any failure in initComponents is swallowed and the dialog is packed regardless.
    pack();
  }

  private void initComponents() {
    mainPanel.setLayout(mainLayout);
    applyButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent ae) {
        // A new thread runs each click; doProcessing disables the button until the run ends.
        WatershedThread wt = new WatershedThread();
        wt.start();
      }
    });
    SwingUtils.setPreferredWidth(markerCombo, 160);
    sourceLabel.setText("Image : ");
    applyButton.setText("Start Watershed");
    connectivityLabel.setText("Pixel connectivity :");
    visibleMarkersRadio.setActionCommand("eight");
    visibleMarkersRadio.setText("Visible markers");
    fourRadio.setActionCommand("four");
    fourRadio.setSelected(true);
    // This radio sits beside markerCombo and is selected by default, so markers come from another
    // layer unless the user changes it.
    fourRadio.setText("Image :");
    mergeCheck.setSelected(true);
    mergeCheck.setText("Merge the markers of the same class");
    sourcePanel.setLayout(sourceLayout);
    medianCheck.setSelected(true);
    medianCheck.setText("Median filter (preprocessing)");
    sourcePanel.setBorder(new TitledBorder("Source Image"));
    markersPanel.setLayout(markersLayout);
    optionsPanel.setLayout(optionsLayout);
    markersPanel.setBorder(new TitledBorder("Markers"));
    optionsPanel.setBorder(new TitledBorder("Options"));
    separationCheck.setSelected(true);
    separationCheck.setText("Display a line of separation");
    radio4.setText("4");
    radio8.setSelected(true);
    radio8.setText("8");
    mainPanel.setBorder(emptyBorder);
    ultimateErodedRadio.setText("Ultimate eroded points (only binary)");
    // Must stay paired with the removal in onClose.
    sourceCombo.addItemListener(stateListener);

    contentPanel.add(mainPanel, BorderLayout.CENTER);
    connectivityGroup.add(visibleMarkersRadio);
    connectivityGroup.add(fourRadio);
    connectivityGroup.add(ultimateErodedRadio);
    markerGroup.add(radio4);
    markerGroup.add(radio8);
    sourcePanel.add(sourceLabel,
        new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                              , GridBagConstraints.WEST,
                              GridBagConstraints.NONE,
                              new Insets(0, 5, 0, 0), 0, 0));
    mainPanel.add(markersPanel,
                  new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                                         , GridBagConstraints.WEST,
                                         GridBagConstraints.HORIZONTAL,
                                         new Insets(0, 0, 0, 0), 0, 0));
    mainPanel.add(optionsPanel,
                  new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                                         , GridBagConstraints.WEST,
                                         GridBagConstraints.HORIZONTAL,
                                         new Insets(0, 0, 0, 0), 0, 0));
    optionsPanel.add(radio4,
                     new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                                            , GridBagConstraints.CENTER,
                                            GridBagConstraints.NONE,
                                            new Insets(0, 0, 0, 0), 0, 0));
    optionsPanel.add(connectivityLabel,
                     new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                            , GridBagConstraints.WEST,
                                            GridBagConstraints.NONE,
                                            new Insets(0, 5, 0, 0), 0, 0));
    optionsPanel.add(separationCheck,
                     new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0
                                            , GridBagConstraints.WEST,
                                            GridBagConstraints.NONE,
                                            new Insets(0, 5, 7, 0), 0, 0));
    mainPanel.add(sourcePanel,
                  new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                         , GridBagConstraints.WEST,
                                         GridBagConstraints.HORIZONTAL,
                                         new Insets(0, 0, 0, 0), 0, 0));
    mainPanel.add(applyButton,
                  new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0
                                         , GridBagConstraints.EAST,
                                         GridBagConstraints.NONE,
                                         new Insets(10, 20, 0, 20), 0, 0));
    sourcePanel.add(medianCheck,
                    new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
                                           , GridBagConstraints.WEST,
                                           GridBagConstraints.NONE,
                                           new Insets(5, 5, 0, 5), 0, 0));
    sourcePanel.add(sourceCombo,
                    new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                                           , GridBagConstraints.WEST,
                                           GridBagConstraints.NONE,
                                           new Insets(0, 2, 0, 5), 0, 0));
    optionsPanel.add(radio8,
                     new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
                                            , GridBagConstraints.WEST,
                                            GridBagConstraints.NONE,
                                            new Insets(0, 10, 0, 5), 0, 0));
    markersPanel.add(fourRadio,
                     new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                            , GridBagConstraints.WEST,
                                            GridBagConstraints.NONE,
                                            new Insets(0, 5, 0, 0), 0, 0));
    markersPanel.add(visibleMarkersRadio,
                     new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
                                            , GridBagConstraints.WEST,
                                            GridBagConstraints.NONE,
                                            new Insets(0, 5, 0, 5), 0, 0));
    markersPanel.add(mergeCheck,
                     new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0
                                            , GridBagConstraints.WEST,
                                            GridBagConstraints.NONE,
                                            new Insets(5, 5, 5, 0), 0, 0));
    markersPanel.add(markerCombo,
                     new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                                            , GridBagConstraints.WEST,
                                            GridBagConstraints.NONE,
                                            new Insets(0, 2, 0, 5), 0, 0));
    markersPanel.add(ultimateErodedRadio,
                     new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0
                                            , GridBagConstraints.WEST,
                                            GridBagConstraints.NONE,
                                            new Insets(0, 5, 0, 5), 0, 0));
  }

  @Override
  protected final void finalize() throws Throwable {
    result = null;
    super.finalize();
  }

  @Override
  protected final void onClose() {
    // Detaches the listener so closing stops further source-change handling.
    sourceCombo.removeItemListener(stateListener);
    super.onClose();
  }

  @Override
  public final PlanarImage produceImage() {
    return this.result;
  }

  /**
   * Returns the selected source entry, used both for the binary check and by the worker thread.
   */
  public final ImageEntry buildUi() {
    return (ImageEntry) sourceCombo.getSelectedItem();
  }
  public final ImageEntry getMarkerItem() {
    return (ImageEntry) markerCombo.getSelectedItem();
  }
  @Override
  public final String getDialogTitle() {
    return "Watershed segmentation";
  }

  //updates the "ultimate eroded" option when another source image is selected
  private ItemListener stateListener = new ItemListener() {
    public final void itemStateChanged(ItemEvent ie) {
      if (ie.getStateChange() == ItemEvent.SELECTED) {
        updateBinaryOption();
      }
    }

  };

  //activates or not the "ultimate eroded" option depending on
  //whether the selected image is binary
  public final void updateBinaryOption() {
    // Needs a selected source; the constructor calls this only when the combo has items.
    PlanarImage pi = buildUi().getImage();
    if (ImageUtil.isBinary(pi.getSampleModel())) {
      ultimateErodedRadio.setEnabled(true);
    } else {
      //if no binary image is chosen and "ultimate eroded" was
      //selected, selects the image markers instead
      if (ultimateErodedRadio.isSelected()) {
        // Moving the selection before disabling means a run never starts in the eroded mode with a
        // non-binary source.
        fourRadio.setSelected(true);
      }
      ultimateErodedRadio.setEnabled(false);
    }
  }

  private final class WatershedThread extends JmvThread {

    public WatershedThread() {
      super("Watershed...", true, true);
    }

    @Override
    public final void doProcessing() {
      // Re-enabled at the end of the run or in the failure branch.
      applyButton.setEnabled(false);
      byte[][] colormap_ = null;

      //for updating the dialog title
      ImageEntry sourceEntry = buildUi();

      PlanarImage src = sourceEntry.getImage();
      // Read once so both the source preparation and the marker choice see the same setting.
      boolean useEroded = ultimateErodedRadio.isSelected();
      boolean binary;
      // Grey path: the optional 7-wide separable square median, then the Sobel gradient magnitude,
      // so the watershed floods the gradient rather than raw intensities.
      if (!ImageUtil.isBinary(src.getSampleModel())) {
        binary = false;
        if (medianCheck.isSelected()) {
          src = NonlinearFilteringOp.applyMedianFilter(src, MedianFilterDescriptor.
              MEDIAN_MASK_SQUARE_SEPARABLE, 7, null);
        }
        src = GradientFilterOp.applyGradientMagnitude(src, EdgeType.SOBEL.
                                                      getKernels(), null);
      } else {
        // A binary source without the eroded option goes to the watershed unchanged.
        binary = true;
        if (useEroded) {
          // Renders the DISTANCE operation over the view's processing area, smooths it with a
          // 5-wide Gaussian and inverts it, which turns its peaks into basins.
          BackgroundSubtractor subtractor = new BackgroundSubtractor(src,
              BinaryOperation.DISTANCE);
          ParameterBlock pb = new ParameterBlock();
          pb.addSource(src);
          PlanarImage subtracted = subtractor.render(this, pb, view.
              getAreaForProcess());

          subtracted = ClassicFilterOp.applyConvolution(subtracted,
              FilterType.GAUSSIAN5.getKernel(), null);
          src = LogicOp.invertImage(subtracted, null);
        }
      }

      if (src != null) {
        //converts 3-band images to gray
        if (src.getSampleModel().getNumBands() == 3) {
          src = BandUtils.toGray(src);
        }

        PlanarImage markers = null;
        //markers come either from the visible drawings or from another image
        if (visibleMarkersRadio.isSelected()) {
          // Starts from a grey LUT; only entries from index 2 upward are overwritten with class
          // colours.
          colormap_ = ByteLutCollection.grays();

          List drawings = RasterizeDrawingsOp.collectMarkers(view);
          //maps each ClassLabel ID to a grey value and fills the colormap
          //with the color of the class
          ArrayList classes = view.getApplication().getMarkerClasses();
          // Keyed by class id, giving the packed grey value each marker of that class is drawn
          // with.
          Hashtable lut = new Hashtable(classes.size());

          //marker values start at 2, so at most 254 classes fit up to 255
          int nbClasses = classes.size() > 254 ? 254 : classes.size();
          int index = 2;
          for (int i = 0; i < nbClasses; i++, index++) {
            ClassLabel cll = (ClassLabel) classes.get(i);
            // Example: the third class (i = 2) gets index 4 and the value 0xff040404, the same
            // byte in red, green and blue.
            lut.put(cll.getId(),
                    new Integer( (0xff000000) + (index << 16) + (index << 8) +
                                 index));
            // The same index in the colormap holds the class colour, which the lookup applies
            // after the watershed.
            colormap_[0][index] = (byte) cll.getColor().getRed();
            colormap_[1][index] = (byte) cll.getColor().getGreen();
            colormap_[2][index] = (byte) cll.getColor().getBlue();

          }

          //contains the coordinates of the markers and their color value
          int[][] index_cords = new int[drawings.size()][3];
          for (int i = 0; i < drawings.size(); i++) {
            OrderedMarker marker = (OrderedMarker) drawings.get(i);
            index_cords[i][0] = (int) marker.getStartX();
            index_cords[i][1] = (int) marker.getStartY();
            // Every marker's class must be among the mapped classes; an absent entry makes the
            // lookup return null and the unboxing throw.
            index_cords[i][2] = ( (Integer) lut.get(marker.getIndex())).
                intValue();
          }

          // "MarkerFactory" reads its source and parameters by position, so this order must match
          // the registered operation.
          ParameterBlock pb1 = new ParameterBlock();
          pb1.addSource(src);
          pb1.add(drawings);
          pb1.add(index_cords);
          pb1.add(1);
          pb1.add(false);
          pb1.add(Color.black);

          RenderedOp ro_markers = JAI.create("MarkerFactory", pb1, null);
          // The rendered markers are passed through RegionShape.applyArea together with the view's
          // selected area.
          markers = RegionShape.applyArea(view.
                                             getSelectedArea(), ro_markers);
        } else {
          if (useEroded) {
            // With eroded points there is no marker image, and the watershed receives a single
            // source.
            markers = null;
          } else {
            markers = getMarkerItem().getImage();
          }
        }
        // Colour marker images are reduced to grey like the source.
        if (markers != null && markers.getSampleModel().getNumBands() == 3) {
          markers = BandUtils.toGray(markers);
        }

        // The watershed reads sources and parameters by position: source, then markers when
        // present; then null, the 8-connectivity flag (false means 4), the binary flag, the merge
        // and separation-line options, and this thread.
        ParameterBlock pb = new ParameterBlock();
        pb.addSource(src);
        if (markers != null) {
          pb.addSource(markers);
        }
        pb.add(null);
        pb.add(radio8.isSelected());
        pb.add(binary);
        pb.add(mergeCheck.isSelected());
        pb.add(separationCheck.isSelected());
        pb.add(this);

        result = JAI.create("WatershedFromMarkersUntiled", pb, null);
        //set the right colors if markers were visible
        if (colormap_ != null) {
          // Applied only in the drawn-markers path, the only one that builds colormap_.
          result = PseudoColorOp.applyLookupTable(result, new LookupTableJAI(colormap_),
                                                   null);
        }

        // Progress stays indeterminate while the image is tiled and processed by the canvas.
        getStatusBar().setUnknownProgress(true);
        getStatusBar().setMessage("Watershed...");
        try {
          result = ImageViewer.tileImage(result, this, null);
          result = view.getApplication().getCanvas().processImage(result, this,
              null);
        } catch (Exception e) {
          // On failure, clears the result, restores the status bar, controls and button, then
          // rethrows as a new RuntimeException.
          result = null;
          getStatusBar().setUnknownProgress(false);
          view.setControlsEnabled(true);
          applyButton.setEnabled(true);
          throw new RuntimeException();
        }
      }
      getStatusBar().setUnknownProgress(false);

      // Set even when src was null, using the source chosen at the start.
      titleSuffix = sourceEntry.getShortName();
      applyButton.setEnabled(true);
      view.setControlsEnabled(true);
      // If src was null, result still holds the previous run's image (null on a first run), and
      // that image is shown.
      view.setResultImage(result);
      getStatusBar().setProgress(100);
    }
  }
}
