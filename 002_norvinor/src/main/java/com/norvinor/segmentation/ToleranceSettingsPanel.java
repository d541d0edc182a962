/*
 * Pipeline step offering two percentage sliders, for eccentricity and shape tolerance, whose
 * values callers read through the getters. Both sliders keep the JSlider default range of 0 to
 * 100. execute resets both to 100, the same value forced when the controls are disabled, and
 * cleanup has nothing to release.
 */
package com.norvinor.segmentation;

import com.norvinor.mainlib.tools.SwingUtils;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JSlider;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class ToleranceSettingsPanel extends PipelineStep {
   private GridBagLayout layout = new GridBagLayout();
   private JSlider eccentricitySlider = new JSlider();
   private TitledBorder eccentricityBorder = new TitledBorder("Eccentricity Tolerance");
   private TitledBorder shapeBorder = new TitledBorder("Shape Tolerance");
   private JSlider shapeSlider = new JSlider();
   private Component spacer = Box.createHorizontalStrut(8);

   public ToleranceSettingsPanel() {
      final ToleranceSettingsPanel self = this;

      this.setLabel("Shape Tolerance");

      try {
         this.setLayout(this.layout);
         this.setOpaque(false);
         // Major ticks every 20 label the default 0..100 range at 0, 20, 40, 60, 80 and 100.
         this.eccentricitySlider.setMajorTickSpacing(20);
         this.eccentricitySlider.setMinorTickSpacing(5);
         this.eccentricitySlider.setPaintLabels(true);
         this.eccentricitySlider.setPaintTicks(true);
         this.eccentricitySlider.setBorder(this.eccentricityBorder);
         SwingUtils.setPreferredWidth(this.eccentricitySlider, 250);
         this.eccentricitySlider.addChangeListener(new ChangeListener() {
            @Override
            public final void stateChanged(final ChangeEvent e) {
               self.eccentricityBorder.setTitle("Excentricity Tolerance : "
                     + self.eccentricitySlider.getValue() + "%");
            }
         });
         this.shapeSlider.setMajorTickSpacing(20);
         this.shapeSlider.setMinorTickSpacing(5);
         this.shapeSlider.setPaintLabels(true);
         this.shapeSlider.setPaintTicks(true);
         this.shapeSlider.setBorder(this.shapeBorder);
         SwingUtils.setPreferredWidth(this.shapeSlider, 250);
         this.shapeSlider.addChangeListener(new ChangeListener() {
            @Override
            public final void stateChanged(final ChangeEvent e) {
               self.shapeBorder.setTitle("Shape Tolerance : " + self.shapeSlider.getValue() + "%");
            }
         });
         this.add(this.eccentricitySlider, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
               GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
         this.add(this.shapeSlider, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
               GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
         this.add(this.spacer, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
               GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
         // Runs after the listeners are attached, so moving both sliders from the default 50 to
         // 100 fires them and both titles show 100%.
         this.execute();
      }

      catch (final Exception ex) {
         ex.printStackTrace();
      }
   } // Constr.

   @Override
   public final void cleanup() {
   }

   @Override
   public final void execute() {
      // Restores both tolerances to 100 percent.
      this.setTolerances(100, 100);
   }

   /**
    * Values go straight into the sliders, whose models clamp them to 0..100; for example, 150 is
    * stored as 100.
    */
   public final void setTolerances(final int eccen, final int shape) {
      this.eccentricitySlider.setValue(eccen);
      this.shapeSlider.setValue(shape);
   }

   public final int getEccentricityTolerance() {
      return this.eccentricitySlider.getValue();
   }

   public final int getShapeTolerance() {
      return this.shapeSlider.getValue();
   }

   /**
    * Disabling also resets both sliders to 100, so the getters then report 100; enabling leaves
    * the current values unchanged.
    */
   public final void setTolerancesEnabled(final boolean state) {
      this.eccentricitySlider.setEnabled(state);
      this.shapeSlider.setEnabled(state);
      if (!state) {
         this.eccentricitySlider.setValue(100);
         this.shapeSlider.setValue(100);
      }
   }
}
