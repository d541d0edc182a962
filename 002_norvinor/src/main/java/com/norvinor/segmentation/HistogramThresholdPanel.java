/*
 * Wraps a ThresholdPanel histogram view with controls for zoom, automatic thresholding and an
 * inverse toggle, and reports threshold changes to a ThresholdPanel2 listener. The histogram and
 * its colour bar come in through setHistogram, and the chosen range goes out through
 * getLowThreshold and getHighThreshold; setThresholds pushes a range back onto the view. The
 * inverse checkbox is the panel's own state: it swaps which view bound is reported as low or high,
 * flips the order in the label and switches the view to a split range. Both Auto and a change to
 * inverse end with the listener's applyThreshold.
 */
package com.norvinor.segmentation;

import com.norvinor.mainlib.tools.AppFonts;
import com.norvinor.mainlib.tools.ByteLutCollection;
import com.norvinor.mainlib.tools.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.media.jai.Histogram;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * This is the panel holding the histogram and the color bands used for
 * thresholding. The histogram itself is drawn by a ThresholdPanel object.
 */
public final class HistogramThresholdPanel extends JPanel {
   private Border border;
   private BorderLayout layout = new BorderLayout();
   private ThresholdPanel histogramView;
   private JPanel controlPanel = new JPanel();
   private GridBagLayout controlLayout = new GridBagLayout();
   private JLabel valueLabel = new JLabel();
   private JButton shrinkButton = new JButton();
   private JButton stretchButton = new JButton();
   private ThresholdPanel2 listener;
   private JButton autoButton = new JButton();
   private JCheckBox inverseBox = new JCheckBox();

   public HistogramThresholdPanel(final ThresholdPanel2 l) {
      final HistogramThresholdPanel self = this;

      this.listener = l;

      try {
         this.histogramView = new ThresholdPanel(this);
         this.border = BorderFactory.createLineBorder(Color.black, 2);
         this.setBorder(this.border);
         this.setLayout(this.layout);
         this.setBackground(new Color(235, 236, 210));
         this.controlPanel.setLayout(this.controlLayout);
         // The buttons created at field initialisation are replaced here by icon buttons before
         // listeners are attached, so only these instances are shown and wired.
         this.shrinkButton = new JButton(new ImageIcon(getClass().getResource(
               "/com/norvinor/resources/icon16/minus.png")));
         this.shrinkButton.setToolTipText("Shrink histogram vertically");
         this.shrinkButton.setPreferredSize(SwingUtils.getButtonSize());
         this.shrinkButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(final ActionEvent e) {
               self.histogramView.adjustZoom(false);
            }
         });
         this.stretchButton = new JButton(new ImageIcon(getClass()
               .getResource(
                     "/com/norvinor/resources/icon16/plus.png")));
         this.stretchButton.setToolTipText("Stretch histogram vertically");
         this.stretchButton.setPreferredSize(SwingUtils.getButtonSize());
         this.stretchButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(final ActionEvent e) {
               self.histogramView.adjustZoom(true);
            }
         });
         // Auto recomputes the threshold on the view without changing inverse mode, then asks the
         // listener to apply it.
         this.autoButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(final ActionEvent e) {
               self.stretchHistogram(false);
               self.listener.applyThreshold();
            }
         });

         this.valueLabel.setText("Val:");
         this.autoButton.setText("Auto");
         this.autoButton.setFont(AppFonts.getFont11());
         this.autoButton.setToolTipText("Auto treshold");
         this.inverseBox.setText("Inverse");
         this.inverseBox.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(final ActionEvent e) {
               self.onInverseChanged();
            }
         });
         this.add(this.histogramView, BorderLayout.CENTER);
         this.add(this.controlPanel, BorderLayout.EAST);
         // The auto button sits on row 0, the value label on row 1 and the inverse box on row 2,
         // each spanning both columns. Shrink and stretch share row 3, where the stretch button's
         // vertical weight and the SOUTHWEST anchors push both buttons to the bottom of the panel.
         this.controlPanel.add(this.shrinkButton,
               new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                     GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
                     new Insets(5, 5, 10, 0), 0, 0));
         this.controlPanel.add(this.stretchButton,
               new GridBagConstraints(1, 3, 1, 1, 0.0, 1.0,
                     GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
                     new Insets(5, 5, 10, 5), 0, 0));
         this.controlPanel.add(this.autoButton, new GridBagConstraints(0, 0,
               2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
               GridBagConstraints.NONE, new Insets(10, 5, 0, 5), 0, 0));
         this.controlPanel.add(this.valueLabel, new GridBagConstraints(0, 1,
               2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
               GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
         this.controlPanel.add(this.inverseBox, new GridBagConstraints(0, 2, 2, 1,
               0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
               new Insets(5, 5, 0, 5), 0, 0));
      } catch (final Exception ex) {
         ex.printStackTrace();
      }
   } // Constr.

   /**
    * Chooses the colour table for the histogram bar from mode: 0 gray, 1 red, 2 green, 3 blue and
    * 5 ihs; 4 and any other value fall back to gray.
    */
   public final synchronized void setHistogram(final Histogram histo, final int backgroundColor,
         final int mode) {
      byte[][] lut;

      switch (mode) {
         case 0:
            lut = ByteLutCollection.grays;

            break;

         case 1:
            lut = ByteLutCollection.red;

            break;

         case 2:
            lut = ByteLutCollection.green;

            break;

         case 3:
            lut = ByteLutCollection.blue;

            break;

         case 5:
            lut = ByteLutCollection.ihs;

            break;

         default:
            lut = ByteLutCollection.grays;

            break;
      }

      this.histogramView.setHistogram(histo, backgroundColor, lut);
   }

   /**
    * In inverse mode the view's bounds are swapped, so the low value returned is the view's high
    * threshold.
    */
   public final int getLowThreshold() {
      int t = this.histogramView.getLowThreshold();
      if (this.inverseBox.isSelected()) {
         t = this.histogramView.getHighThreshold();
      }
      return t;
   }

   /**
    * Mirror of getLowThreshold: in inverse mode it returns the view's low threshold.
    */
   public final int getHighThreshold() {
      int t = this.histogramView.getHighThreshold();
      if (this.inverseBox.isSelected()) {
         t = this.histogramView.getLowThreshold();
      }
      return t;
   }

   /**
    * Inverse mode prints t2 before t1; for example, t1 50 and t2 200 show "Val:200-50".
    */
   public final void updateValueLabel(final int t1, final int t2) {
      String s = "Val:";
      if (this.inverseBox.isSelected()) {
         s = s + t2 + "-" + t1;
      } else {
         s = s + t1 + "-" + t2;
      }
      this.valueLabel.setText(s);
   }

   /**
    * Set the positions of the slider to match exactly these threshold
    * values.
    */
   public final void setThresholds(final int t1, final int t2) {
      // Before any swap, only t1 is clamped from below at 0 and only t2 from above at 255. A
      // reversed pair is then put in order and turns inverse mode on. For example, (200, 50) sends
      // 50 and 200 to the view with inverse on, while (-5, 300) becomes 0 and 255 with inverse
      // off.
      int val1 = t1;
      int val2 = t2;
      boolean inversePresent = false;

      if (val1 < 0) {
         val1 = 0;
      }
      if (val2 > 255) {
         val2 = 255;
      }
      if (val1 > val2) {
         final int t = val1;
         val1 = val2;
         val2 = t;
         inversePresent = true;
      }
      this.inverseBox.setSelected(inversePresent);

      this.histogramView.setThresholds(val1, val2, inversePresent);
   }

   public final ThresholdPanel2 getListener() {
      return this.listener;
   }

   /**
    * With show true, inverse mode and the split range are cleared first; in either case the view
    * recomputes its threshold. The Auto button calls this with false, so inverse mode is kept.
    */
   protected final void stretchHistogram(final boolean show) {
      if (show) {
         this.inverseBox.setSelected(false);
         this.histogramView.setSplitRange(false);
      }
      this.histogramView.updateThreshold();
   }

   /**
    * Keeps the view's split range in step with the checkbox before the listener reapplies the
    * threshold.
    */
   final void onInverseChanged() {
      this.histogramView.setSplitRange(this.inverseBox.isSelected());
      this.listener.applyThreshold();
   }
}
