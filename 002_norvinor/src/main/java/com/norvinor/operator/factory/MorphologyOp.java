/*
 * Applies grey-level mathematical morphology to an image using a structuring element picked from a
 * combo box, and builds the Swing controls for that choice. The constructor wires the element
 * combo, the iteration spinner and the New/Delete buttons to listeners, two of which come from the
 * factory view. process reads the selected operation and element, mounts the controls into the
 * view's parameters panel and then calls applyMorphology. applyMorphology chains JAI erode and
 * dilate operations through one shared ParameterBlock, using applyIterations for repeated passes,
 * and clips the result to the selected region.
 */
package com.norvinor.operator.factory;

import com.norvinor.mainlib.tools.WindowPositioner;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.mainlib.tools.MatrixCanvas;
import com.norvinor.mainlib.config.AppConfig;
import com.norvinor.segmentation.RegionShape;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.renderable.ParameterBlock;
import java.util.ArrayList;

import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.PlanarImage;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;

/**
 * @description
 * <p>
 * Operador de morfologia matemática com elementos estruturantes.
 */

public final class MorphologyOp extends ImageFactoryOp{
    /**
     * Built-in structuring elements; each weight array holds width times height entries, e.g. 3 x
     * 1 = 3 here and 7 x 7 = 49 for Disk 2.
     */
    private static Kernel horizontalLine = new Kernel("Horizontal line", true, 3, 1, 1, 0,
                                                      new float[] { 1, 1, 1 }, 1);
    private static Kernel verticalLine = new Kernel("Vertical line", true, 1, 3, 0, 1,
                                                    new float[] { 1, 1, 1 }, 1);
    private static Kernel cross = new Kernel("Cross", true, 3, 3, 1, 1,
                                             new float[] { 0, 1, 0, 1, 1, 1, 0, 1, 0 }, 1);
    private static Kernel square = new Kernel("Square", true, 3, 3, 1, 1,
                                              new float[] { 1, 1, 1, 1, 1, 1, 1, 1, 1 }, 1);
    private static Kernel ring = new Kernel("Ring", true, 3, 3, 1, 1,
                                            new float[] { 1, 1, 1, 1, 0, 1, 1, 1, 1 }, 1);
 /**
  * The 5x5 disk zeroes each corner cell so its footprint is rounded rather than square; Disk 2
  * does the same on a 7x7 grid with three zeros per corner.
  */
 private static Kernel disk = new Kernel("Disk", true, 5, 5, 2, 2,
                                         new float[] { 0, 1, 1, 1, 0,
                                                       1, 1, 1, 1, 1,
                                                       1, 1, 1, 1, 1,
                                                       1, 1, 1, 1, 1,
                                                       0, 1, 1, 1, 0 }, 1);
 private static Kernel disk2 = new Kernel("Disk 2", true, 7, 7, 3, 3,
                                          new float[] { 0, 0, 1, 1, 1, 0, 0,
                                                        0, 1, 1, 1, 1, 1, 0,
                                                        1, 1, 1, 1, 1, 1, 1,
                                                        1, 1, 1, 1, 1, 1, 1,
                                                        1, 1, 1, 1, 1, 1, 1,
                                                        0, 1, 1, 1, 1, 1, 0,
                                                        0, 0, 1, 1, 1, 0, 0 }, 1);

  /**
   * The order here is the order in the combo, so Square is the first entry and the one a new combo
   * starts out selecting.
   */
  private static Kernel[] elements = {square, disk, disk2, cross, ring, horizontalLine, verticalLine};
  /**
   * Rebuilt from the selected element on every process call.
   */
  private MatrixCanvas kernelPreview;
  private JPanel buttonPanel = new JPanel();
  private JButton newButton = new JButton();
  private FlowLayout buttonLayout = new FlowLayout();
  private JButton deleteButton = new JButton();
  private JPanel controlPanel = new JPanel();
  private JLabel structureLabel = new JLabel();
  private JComboBox elementCombo = new JComboBox(elements);
  private JSpinner iterationSpinner = new JSpinner();
  private JLabel iterationLabel = new JLabel();
  private GridBagLayout gridLayout = new GridBagLayout();
  /**
   * Fixed 5-pixel gap placed on the west side of the parameters panel.
   */
  private Component westStrut = Box.createHorizontalStrut(5);

  /**
   * Morphology operations.
   */
  public MorphologyOp(ImageFactoryView imageFactoryView) {
      super("Morphology", MorphOperation.getOperations(), 1, imageFactoryView);

      // Exceptions from any step below are only printed, so construction still completes with
      // whatever controls were set up before the failure.
      try  {
          // Adds further entries after the built-in elements the combo already holds.
          ClassicFilterOp.populateFilterCombo(this.elementCombo, true);

          // Final local so the anonymous button listeners below can reach this instance's fields.
          final MorphologyOp morph = this;

          this.buttonPanel.setLayout(this.buttonLayout);
          SwingUtils.setPreferredWidth(this.elementCombo, 130);

          // The combo and the spinner both report changes to listeners owned by the factory view.
          this.elementCombo.addItemListener(this.imageFactoryView.getItemListener());

          this.buttonLayout.setAlignment(FlowLayout.RIGHT);
          this.buttonLayout.setHgap(15);
          this.buttonLayout.setVgap(7);

          this.newButton.setText("New Element");
          this.newButton.addActionListener(new java.awt.event.ActionListener() {
              public void actionPerformed(ActionEvent e) {
                  NewFilterDialog newkernel = new NewFilterDialog(morph, morph.elementCombo);
                  // Places the new-element dialog at the New button's position on screen before
                  // showing it.
                  WindowPositioner.setLocationClamped(newkernel, morph.newButton.getLocationOnScreen());
                  newkernel.setVisible(true);
              }
          });

          this.deleteButton.setText("Delete");
          this.deleteButton.addActionListener(new java.awt.event.ActionListener() {
              public void actionPerformed(ActionEvent e) {
                  morph.deleteElement();
              }
          });

          this.controlPanel.setLayout(this.gridLayout);

          this.structureLabel.setText("Structuring element:");

          SwingUtils.setSpinnerRange(this.iterationSpinner, 1, 1, 50, 1);
           this.iterationSpinner.addChangeListener(this.imageFactoryView.getSliderListener());

          this.iterationLabel.setText("Iteration : ");

          this.buttonPanel.add(this.deleteButton);
          this.buttonPanel.add(this.newButton);

          // Row 1 holds the iteration label in column 0 and the spinner spanning columns 1-2; row
          // 2 holds the element label across columns 0-1 and the combo in column 2, whose weightx
          // of 1.0 gives it any spare width.
          this.controlPanel.add(this.iterationSpinner, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0
                                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
          this.controlPanel.add(this.elementCombo, new GridBagConstraints(2, 2, 1, 1, 1.0, 0.0
                                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 10, 5), 0, 0));
          this.controlPanel.add(this.iterationLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
          this.controlPanel.add(this.structureLabel, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0
                                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 10, 0), 0, 0));
      }
      catch(Exception e)     {
          e.printStackTrace();
      }
  }

  /**
   * Gets the help entry for this operator.
   */
  public String getHelpEntry() {
    return "Morphology";
  }

  /**
   * Applies the selected morphologic operation.
   */
  public PlanarImage process(PlanarImage source1, PlanarImage source2)     {
      // The cast assumes the operation list holds only MorphOperation values.
      MorphOperation operation = (MorphOperation) this.getJComboBoxOpList().getSelectedItem();
      // NONE returns the input unchanged and skips mounting the controls.
      if (operation.equals(MorphOperation.NONE))     {
          return source1;
      }

      Kernel kenel = (Kernel) this.elementCombo.getSelectedItem();
      this.kernelPreview = new MatrixCanvas(kenel);

      // The controls are added to the view's parameters panel on each call, under the region names
      // North, West, Center and South.
      this.imageFactoryView.getParametersPanel().add(this.controlPanel, "North");
      this.imageFactoryView.getParametersPanel().add(this.westStrut, "West");
      this.imageFactoryView.getParametersPanel().add(this.kernelPreview, "Center");
      this.imageFactoryView.getParametersPanel().add(this.buttonPanel, "South");

      // Only erode, dilate, open and close read the spinner and show it; every other operation
      // keeps a count of 1 and hides the iteration controls. For example, choosing a gradient
      // hides them and passes 1.
      int iterations = 1;
      boolean iterationVisibility = false;
      if ( operation.equals(MorphOperation.ERODE) || operation.equals(MorphOperation.DILATE) ||
           operation.equals(MorphOperation.OPEN)  || operation.equals(MorphOperation.CLOSE ))
      {
          iterations = ((Integer) this.iterationSpinner.getValue()).intValue();
          iterationVisibility = true;
      }
      this.iterationLabel.setVisible(iterationVisibility);
      this.iterationSpinner.setVisible(iterationVisibility);

      // The element is converted to a KernelJAI, and the result is clipped to the region the view
      // reports as selected.
      return applyMorphology(operation, source1, kenel.toKernelJAI(), iterations,
                             this.imageFactoryView.getSelectedArea());
  }

  /**
   * Applies the selected operation to the given image, using the specified structuring element and number of iterations.
   */
  public static PlanarImage applyMorphology(MorphOperation morphOp, PlanarImage source1, KernelJAI kernel,
                                            int iterations, RegionShape r)
  {
      PlanarImage result;
      // One ParameterBlock holding source 0 and the kernel is shared by every branch; branches
      // replace source 0 in place to chain operations.
      ParameterBlock pb = new ParameterBlock();
      pb.addSource(source1);
      pb.add(kernel);

      // Opening erodes n times, then dilates n times. Source 0 must first be reset to the eroded
      // result, because applyIterations leaves it on the input of its last pass. With n = 2 the
      // steps are erode, erode, dilate, dilate.
      if (morphOp.equals(MorphOperation.OPEN))  {
          result = applyIterations(MorphOperation.ERODE.getOperationName(),  pb, iterations);
          pb.setSource(result, 0);
          result = applyIterations(MorphOperation.DILATE.getOperationName(), pb, iterations);
      }
      else if (morphOp.equals(MorphOperation.CLOSE))     {
          // Closing runs the reverse order: n dilations, then n erosions.
          result = applyIterations(MorphOperation.DILATE.getOperationName(), pb, iterations);
          pb.setSource(result, 0);
          result = applyIterations(MorphOperation.ERODE.getOperationName(),  pb, iterations);
      }
      else if (morphOp.equals(MorphOperation.INTGRAD))     {
          // The internal gradient is the source minus a single erosion; this branch and the three
          // after it ignore iterations.
          ParameterBlock pb2 = new ParameterBlock();
          pb2.addSource(source1);
          pb2.addSource(JAI.create(MorphOperation.ERODE.getOperationName(), pb, null));
          result = JAI.create("Subtract", pb2, null);
      }
      else if (morphOp.equals(MorphOperation.EXTGRAD))     {
          ParameterBlock pb2 = new ParameterBlock();
          // The external gradient is one dilation minus the source, so the dilated image must be
          // the first Subtract operand.
          pb2.addSource(JAI.create(MorphOperation.DILATE.getOperationName(), pb, null));
          pb2.addSource(source1);
          result = JAI.create("Subtract", pb2, null);
      }
      else if (morphOp.equals(MorphOperation.BLACKTOP))     {
          ParameterBlock pb2 = new ParameterBlock();
          // Black top-hat: source 0 becomes one dilation, so the following erode yields a closing,
          // and the result is that closing minus the original source.
          pb.setSource(JAI.create(MorphOperation.DILATE.getOperationName(), pb, null), 0);
          pb2.addSource(JAI.create(MorphOperation.ERODE.getOperationName(), pb, null));
          pb2.addSource(source1);
          result = JAI.create("Subtract", pb2, null);
      }
      else if (morphOp.equals(MorphOperation.WHITETOP))     {
          ParameterBlock pb2 = new ParameterBlock();
          // White top-hat: source 0 becomes one erosion, the dilate then produces an opening, and
          // the result is the original source minus that opening.
          pb.setSource(JAI.create(MorphOperation.ERODE.getOperationName(), pb, null), 0);
          pb2.addSource(source1);
          pb2.addSource(JAI.create(MorphOperation.DILATE.getOperationName(), pb, null));
          result = JAI.create("Subtract", pb2, null);
      }
      else {
          // Any other operation, erode and dilate included, runs under its own operation name the
          // requested number of times.
          result = applyIterations(morphOp.getOperationName(), pb, iterations);
      }
      return RegionShape.applyArea(r, result);
  }

  private static PlanarImage applyIterations(String method, ParameterBlock pb, int iterations)     {
      // Each pass feeds the previous output back in as source 0, so n passes apply the operation n
      // times; with n = 0 the original source comes back unchanged. On return, source 0 still
      // holds the input of the last pass rather than the returned image.
      PlanarImage img = (PlanarImage) pb.getRenderedSource(0);
      for (int i=0 ; i<iterations ; i++)
      {
        pb.setSource(img, 0);
        img = JAI.create(method, pb, null);
      }
      return img;
  }

  /**
   * Deletes the user selected element from the list.
   */
  public void deleteElement()
  {
      Object selectedItem = this.elementCombo.getSelectedItem();
      ArrayList list = AppConfig.getUserFilters();
      // Only entries found in the stored user filter list can be deleted; any other selection does
      // nothing and shows no dialog.
      if (list.contains(selectedItem))     {
          Kernel k = (Kernel) selectedItem;
          int confirm = JOptionPane.showConfirmDialog(this.deleteButton, "Do you really want to delete "
                                                      + k.getName() + " ?", "Delete Filter",
                                                      JOptionPane.YES_NO_OPTION,
                                                      JOptionPane.WARNING_MESSAGE);
           // On Yes, the element is removed from both the combo and the list, and the shortened
           // list is saved through AppConfig.
           if (confirm == JOptionPane.YES_OPTION) {
               this.elementCombo.removeItem(k);
               list.remove(k);
               AppConfig.saveUserFilters(list);
           }
      }
  }




}
