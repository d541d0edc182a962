/*
 * Runs K-means clustering on a chosen image layer and hands the clustered image back through
 * produceImage. The dialog collects an image from the combo box plus three slider settings. The
 * start button calls startClustering, which launches a ClusteringThread for any non-binary image.
 * That thread reads the sliders, runs KMeansClusterer over the view's processing area, passes the
 * result through the canvas and stores it in resultImage, the one piece of state shared by the
 * worker and produceImage. The controls stay disabled while the thread runs, so its parameters
 * cannot change during a run.
 */
package com.norvinor.segmentation;

import com.norvinor.mainlib.ImageEntry;
import com.norvinor.mainlib.tools.AppFonts;
import com.norvinor.mainlib.tools.JmvThread;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.operator.background.KMeansClusterer;
import com.norvinor.operator.factory.ImageFactoryView;
import com.norvinor.operator.factory.ImageOpDialog;
import com.sun.media.jai.util.ImageUtil;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.media.jai.PlanarImage;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This dialog provides the K-Means clustering feature.
 */
public final class ClusteringDialog extends ImageOpDialog {
   /**
    * Written by ClusteringThread after each run and returned by produceImage; it is null until a
    * run stores something.
    */
   private PlanarImage resultImage;
   private JButton startButton = new JButton("Start Clustering");
   private JSlider clusterSlider;
   private JSlider iterationSlider;
   /**
    * Iteration counts chosen by index: the iteration slider's value 0..8 indexes this array, so
    * its length must stay 9 to match both the slider range and the label loop. The default index 5
    * gives 40.
    */
   private int[] iterationValues = {2, 5, 10, 20, 30, 40, 50, 75, 100};
   private JSlider epsilonSlider;
   private Font labelFont = AppFonts.getFont10();
   private JPanel controlPanel = new JPanel();
   private GridBagLayout controlLayout = new GridBagLayout();
   private JLabel imageLabel = new JLabel();
   private JComboBox imageCombo = new JComboBox();
   /**
    * The initial titles must match the sliders' starting values (8, index 5 giving 40, and 25),
    * because the change listeners rewrite them only once a slider moves.
    */
   private TitledBorder clusterBorder = new TitledBorder("Number of clusters : 8");
   private TitledBorder iterationBorder = new TitledBorder("Max. iterations : 40");
   private TitledBorder epsilonBorder = new TitledBorder("Epsilon (Max. error) : 25");

   /**
    * Builds the controls without a parent view or layer list, so the combo box stays empty; any
    * build failure is printed and swallowed.
    */
   protected ClusteringDialog() {
      try {
         buildUi();
      } catch (final Exception ex) {
         ex.printStackTrace();
      }
   }

   public ClusteringDialog(final ImageFactoryView parentFrame) {
      super(parentFrame, false);
      // The combo box is replaced with the document's unfiltered layers before buildUi adds it to
      // the layout, so the layout holds this populated box. setSelectedIndex(0) needs at least one
      // layer or it throws.
      this.imageCombo = new JComboBox(parentFrame.getApplication().getDocumentRef().getUnfilteredLayers());
      this.imageCombo.setSelectedIndex(0);
      try {
         buildUi();
         pack();
      } catch (final Exception ex) {
      }
   }

   private void buildUi() {
      Hashtable labelTable;

      this.controlPanel.setLayout(this.controlLayout);
      // Slider 1
      this.clusterSlider = new JSlider(2, 50, 8); // Min, Max, value
      labelTable = new Hashtable();
      for (int i = 2; i <= 50; i = i + 8) {
         final JLabel l = new JLabel(i + "");
         l.setFont(this.labelFont);
         labelTable.put(new Integer(i), l);
      }
      // With a minor spacing of 1, snapping still lets the count land on every integer, not only
      // on labelled ticks.
      this.clusterSlider.setMajorTickSpacing(8);
      this.clusterSlider.setMinorTickSpacing(1);
      this.clusterSlider.setSnapToTicks(true);
      this.clusterSlider.addChangeListener(new ChangeListener() {
         @Override
         public final void stateChanged(final ChangeEvent e) {
            ClusteringDialog.this.clusterBorder
                  .setTitle("Number of clusters : "
                        + ClusteringDialog.this.clusterSlider.getValue());
            ClusteringDialog.this.clusterSlider.repaint();
         }
      });
      this.clusterSlider.setPaintTicks(true);
      this.clusterSlider.setLabelTable(labelTable);
      this.clusterSlider.setPaintLabels(true);
      this.clusterSlider.setBorder(this.clusterBorder);
      SwingUtils.setPreferredWidth(this.clusterSlider, 80);

      // Slider 2
      this.iterationSlider = new JSlider(0, 8, 5);
      labelTable = new Hashtable();
      for (int i = 0; i < 9; i++) {
         final JLabel l = new JLabel(this.iterationValues[i] + "");
         l.setFont(this.labelFont);
         labelTable.put(new Integer(i), l);
      }
      this.iterationSlider.setMajorTickSpacing(1);
      this.iterationSlider.setSnapToTicks(true);
      this.iterationSlider.addChangeListener(new ChangeListener() {
         @Override
         public final void stateChanged(final ChangeEvent e) {
            // Translates the index back into an iteration count for the title; for example, value
            // 6 shows 50.
            ClusteringDialog.this.iterationBorder
                  .setTitle("Max. iterations : "
                        + ClusteringDialog.this.iterationValues[ClusteringDialog.this.iterationSlider
                              .getValue()]);
            ClusteringDialog.this.iterationSlider.repaint();
         }
      });
      this.iterationSlider.setPaintTicks(true);
      this.iterationSlider.setLabelTable(labelTable);
      this.iterationSlider.setPaintLabels(true);
      this.iterationSlider.setBorder(this.iterationBorder);
      SwingUtils.setPreferredWidth(this.iterationSlider, 80);

      // Horizontal slider from 0 to 50. Its value is a percentage that is later divided by 100, so
      // the default 25 becomes an epsilon of 0.25.
      this.epsilonSlider = new JSlider(0, 0, 50, 25); // Orientation, min, max, value
      this.epsilonSlider.setMajorTickSpacing(10);
      this.epsilonSlider.setMinorTickSpacing(1);
      this.epsilonSlider.setPaintTicks(true);
      this.epsilonSlider.setPaintLabels(true);
      this.epsilonSlider.setBorder(this.epsilonBorder);
      SwingUtils.setPreferredWidth(this.epsilonSlider, 80);
      this.epsilonSlider.addChangeListener(new ChangeListener() {
         @Override
         public final void stateChanged(final ChangeEvent e) {
            ClusteringDialog.this.epsilonBorder
                  .setTitle("Epsilon (Max. error) : "
                        + ClusteringDialog.this.epsilonSlider.getValue());
            ClusteringDialog.this.epsilonSlider.repaint();
         }
      });
      AppFonts.applySliderFont(this.epsilonSlider);

      this.startButton.addActionListener(new ActionListener() {
         @Override
         public final void actionPerformed(final ActionEvent ev) {
            startClustering();
         }
      });
      this.imageLabel.setText("Image : ");
      this.contentPanel.add(this.controlPanel, BorderLayout.CENTER);
      // Rows: 0 holds the image label and combo, 1 the cluster slider, 2 the iteration slider, 3
      // the epsilon slider and 4 the start button. Placement follows the grid coordinates, not the
      // order of the add calls.
      this.controlPanel.add(this.imageLabel, new GridBagConstraints(0, 0, 1, 1,
            0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(15, 10, 0, 0), 0, 0));
      this.controlPanel.add(this.imageCombo,
            new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                  GridBagConstraints.WEST, GridBagConstraints.NONE,
                  new Insets(10, 2, 0, 0), 0, 0));
      this.controlPanel.add(this.startButton, new GridBagConstraints(0, 4, 2,
            1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
            new Insets(10, 20, 10, 20), 0, 0));
      this.controlPanel.add(this.epsilonSlider, new GridBagConstraints(0, 3, 2,
            1, 1.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 10), 0, 0));
      this.controlPanel.add(this.iterationSlider, new GridBagConstraints(0, 2,
            2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 10), 0, 0));
      this.controlPanel.add(this.clusterSlider, new GridBagConstraints(0, 1, 2,
            1, 1.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 10), 0, 0));
   }

   /**
    * Drops the reference to the result image before the superclass finalizer runs.
    */
   @Override
   protected final void finalize() throws Throwable {
      this.resultImage = null;
      super.finalize();
   }

   /**
    * Returns whatever the last finished run stored, or null if no run has completed.
    */
   @Override
   public final PlanarImage produceImage() {
      return this.resultImage;
   }

   /**
    * Takes the selected layer and does nothing, without any message, for an image whose sample
    * model is binary. Otherwise clustering runs on a background thread and this method returns at
    * once.
    */
   public final void startClustering() {
      final ImageEntry h = (ImageEntry) this.imageCombo.getSelectedItem();

      if (!ImageUtil.isBinary(h.getImage().getSampleModel())) {
         new ClusteringThread(h).start();
      }
   }

   @Override
   public final String getDialogTitle() {
      return "K-Means Clustering";
   }

   /**
    * K-Mean Clustering thread.
    */
   private final class ClusteringThread extends JmvThread {
      private ImageEntry sourceImage;
      private ClusteringDialog owner;

      public ClusteringThread(final ImageEntry sh) {
         super("Clustering...", true, true);
         this.owner = ClusteringDialog.this;
         this.sourceImage = sh;
      }

      /**
       * Slider values are read only after the controls are disabled, so the run uses one
       * consistent set of parameters. The clusterer's output is stored first and then replaced by
       * the canvas's processImage result, so produceImage sees the processed image. titleSuffix
       * takes the source layer's short name before the controls are re-enabled and progress is set
       * to 100.
       */
      @Override
      public final void doProcessing() {
         this.owner.startButton.setEnabled(false);
         this.owner.clusterSlider.setEnabled(false);
         this.owner.iterationSlider.setEnabled(false);
         this.owner.epsilonSlider.setEnabled(false);
         // With the defaults this means 8 clusters, iterationValues[5] = 40 iterations and 25 /
         // 100.0 = 0.25 as epsilon.
         final KMeansClusterer kmeans = new KMeansClusterer(
               this.sourceImage.getImage(), this.owner.clusterSlider
                     .getValue(), this.owner.iterationValues[this.owner.iterationSlider
                     .getValue()], this.owner.epsilonSlider.getValue() / 100.0);
         this.owner.resultImage = kmeans.cluster(this,
               this.owner.view.getAreaForProcess());
         this.owner.resultImage = this.owner.view.getApplication().getCanvas()
               .processImage(this.owner.resultImage, this,
                     null);
         this.owner.titleSuffix = this.sourceImage.getShortName();
         this.owner.startButton.setEnabled(true);
         this.owner.clusterSlider.setEnabled(true);
         this.owner.iterationSlider.setEnabled(true);
         this.owner.epsilonSlider.setEnabled(true);
         this.getStatusBar().setProgress(100);
      }
   }
}
