/*
 * Builds one counting row for a class: a rounded button captioned "[key] name" in the class color,
 * with a blue label to its right holding count text set by the application. Clicking the button,
 * or releasing the class's key anywhere in the window, runs addPoint. addPoint either reclassifies
 * the application's selected point or places a new marker at the sampler's current position and
 * asks the sampler for the next one. After each change, the labels are refreshed through the
 * application's updateCountLabels.
 */
package com.norvinor.point;

import com.norvinor.classif.ClassLabel;
import com.norvinor.drawing.PointList;
import com.norvinor.drawing.PointMarker;
import com.norvinor.mainlib.PointCountPanel;
import com.norvinor.mainlib.tools.AppFonts;
import com.ui.widget.button.ColorButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public final class PointCounterRow extends JPanel {
    private ClassLabel classifier;
    private PointCountPanel app;
    private ColorButton counter = new ColorButton();
    private JLabel countLabel = new JLabel();
    /**
     * Key bindings invoke this action, which simulates a button click, so keyboard and mouse both
     * go through the same click listener and reach addPoint.
     */
    private Action addAction = new AbstractAction() {
        @Override
        public final void actionPerformed(ActionEvent e) {
            PointCounterRow.this.counter.performClick(1);
        }
    };
    private GridBagLayout layout = new GridBagLayout();

    public PointCounterRow(ClassLabel classifier, PointCountPanel app) {
        this.app = app;
        this.classifier = classifier;
        try {
            PointCounterRow row = this;
            setLayout(row.layout);
            row.countLabel.setPreferredSize(new Dimension(50, 22));
            row.countLabel.setForeground(Color.blue);
            row.countLabel.setDoubleBuffered(false);
            row.counter.setPreferredSize(new Dimension(50, 22));
            row.counter.addClickListener(new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    row.addPoint();
                }
            });
            row.counter.setToggleMode(false);
            row.counter.setFont(AppFonts.getFont12Alt());
            row.counter.setRounded(true);
            row.counter.setShadowed(true);
            row.add(row.countLabel, new GridBagConstraints(2, 0, 1, 1, 0.0d, 0.0d, 17, 0, new Insets(2, 5, 2, 2), 0, 0));
            row.add(row.counter, new GridBagConstraints(1, 0, 1, 1, 0.9d, 0.0d, 17, 2, new Insets(2, 2, 2, 0), 0, 0));
            PointCounterRow row2 = this;
            // A class without a note shows "no" as its key and gets no key binding.
            String keyName = this.classifier.getNote() == null ? "no" : row2.classifier.getNote();
            row2.counter.setCaption("[" + keyName + "] " + row2.classifier.getName());
            row2.counter.setToolTipText(String.valueOf(row2.classifier.getName()) + " [Key = " + keyName + "]");
            // Input map type 2 is WHEN_IN_FOCUSED_WINDOW, so the key works while focus is anywhere
            // in the window; the same binding goes on both the button and the application's panel.
            InputMap im = row2.counter.getInputMap(2);
            InputMap im2 = row2.app.getPanel().getInputMap(2);
            // Clearing the button's map leaves only this row's binding on it; the panel's map is
            // not cleared, so a later row with the same key replaces this row's entry there.
            im.clear();
            if (row2.classifier.getNote() != null) {
                im.put(KeyStroke.getKeyStroke(new StringBuilder("released ").append(keyName).toString()), new StringBuilder("KeyActionReleased").append(keyName).toString());
                im2.put(KeyStroke.getKeyStroke(new StringBuilder("released ").append(keyName).toString()), new StringBuilder("KeyActionReleased").append(keyName).toString());
                row2.counter.getActionMap().put(new StringBuilder("KeyActionReleased").append(keyName).toString(), row2.addAction);
                row2.app.getPanel().getActionMap().put(new StringBuilder("KeyActionReleased").append(keyName).toString(), row2.addAction);
            }
            row2.counter.setButtonColor(row2.classifier.getColor());
            row2.counter.setPressedColor(row2.classifier.getColor());
            row2.counter.repaint();
        } catch (Exception e) {
            Exception exc = e;
            e.printStackTrace();
        }
    }

    public final ClassLabel getClassifier() {
        return this.classifier;
    }

    public final void setLabelText(String text) {
        this.countLabel.setText(text);
    }

    /**
     * Does nothing when there is no grid (lookup exceptions are swallowed), when the grid's sample
     * mode is 0, or when this class is unchecked in the display panel.
     */
    final void addPoint() {
        PointSampler grid = null;
        try {
            grid = this.app.getProject().getGrid();
        } catch (Exception e) {
        }
        if (grid == null || grid.getSampleMode() == 0 || !this.app.getProject().getDisplayPanel().isPointCountChecked(this.classifier.getId())) {
            return;
        }
        this.app.getProject().getDrawing().getObjectModel().setSelection((List) null);
        // With a point selected, the press reclassifies that point to this class (index and color)
        // instead of adding one, and the sampler does not advance.
        if (this.app.getSelectedPoint() != null) {
            PointMarker pm = this.app.getSelectedPoint();
            pm.setIndex(this.classifier.getId());
            pm.setPaint(this.classifier.getColor());
            this.app.updateCountLabels();
            return;
        }
        PointList pl = this.app.getProject().getDrawing().getObjectModel().getPointLayer();
        // nb is the number the new marker will get: with 100 existing points it is 101.
        int nb = pl.countObjects() + 1;
        // With auto-advance on, going past the limit asks for confirmation: a limit of 100 and an
        // nb of 101 trigger the prompt. Any answer but Yes (0) cancels, and Yes turns auto-advance
        // off so later points are not questioned.
        if (grid.isAutoAdvance() && grid.getLimit() < nb) {
            int option = JOptionPane.showConfirmDialog(this.app, "The number of points has reached the limit !\nDo you want to continue anyway ?", "Nubmer of Points", JOptionPane.YES_NO_CANCEL_OPTION);
            if (option != 0) {
                return;
            }
            grid.setAutoAdvance(false);
        }
        // The marker goes at the position the sampler has already found (PointCountingDialog finds
        // the first one on OK), and only afterwards is the next position searched.
        Point pos = grid.getPoint();
        if (pos != null) {
            pl.addPoint(new PointMarker(this.classifier.getColor(), pos, this.classifier.getId(), nb), pos);
            this.app.updateCountLabels();
            String error = grid.findNextPoint();
            if (error == null) {
                this.app.getProject().getCanvas().repaint();
                this.app.getProject().getMultiViewPanel().refresh();
                return;
            }
            // When the search fails, the marker stays added; the repaints are skipped and the
            // error is shown with type 0, ERROR_MESSAGE.
            JOptionPane.showMessageDialog(this, error, "Find New Point", 0);
        }
    }
}
