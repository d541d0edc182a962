/*
 * A pipeline step with one checkbox that records whether object holes should be filled. Callers
 * set the flag through setFillHoles and read it through isFillHoles, and execute resets it to
 * unchecked.
 */
package com.norvinor.segmentation;

import com.norvinor.mainlib.tools.AppFonts;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JCheckBox;

/**
 * Fill holes pipeline step.
 */

public final class FillObjectPanel
    extends PipelineStep {
  private GridBagLayout layout = new GridBagLayout();
  private JCheckBox fillHolesBox = new JCheckBox();
  private Component spacer;

  public FillObjectPanel() {
    setLabel("Fill object");
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The spacer at grid (1,1) takes all extra space through its 1.0 weights, which holds the
   * checkbox at grid (0,0) in the top-left corner with a 15-pixel top and 10-pixel left inset.
   */
  private void jbInit() throws Exception {
    this.setLayout(layout);
    this.setOpaque(false);
    spacer = Box.createHorizontalStrut(8);
    fillHolesBox.setText("Fill object (remove holes)");
    fillHolesBox.setFont(AppFonts.getFont11());
    fillHolesBox.setOpaque(false);
    this.add(spacer, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0,
                                            GridBagConstraints.WEST,
                                            GridBagConstraints.NONE,
                                            new Insets(0, 0, 0, 0), 0, 0));
    this.add(fillHolesBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                  GridBagConstraints.WEST,
                                                  GridBagConstraints.NONE,
                                                  new Insets(15, 10, 0, 0), 0,
                                                  0));
  }

  public void setFillHoles(boolean fillHoles) {
    fillHolesBox.setSelected(fillHoles);
  }

  @Override
  public void cleanup() {
  }

  /**
   * Running this step only clears the checkbox, returning the flag to false.
   */
  @Override
  public void execute() {
    fillHolesBox.setSelected(false);
  }

  /**
   * The checkbox itself holds the state; no separate field is kept.
   */
  public boolean isFillHoles() {
    return fillHolesBox.isSelected();
  }
}
