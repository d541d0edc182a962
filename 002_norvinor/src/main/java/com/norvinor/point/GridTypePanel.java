/*
 * Provides the "Grid type" page of the point counting settings: a combo box filled from
 * PointCountPanel.MODES, whose selected index is the grid type returned by getGridType. The
 * starting index comes from the project preferences. While index 0 is selected, a note under the
 * combo says the other parameters have no effect. execute and cleanup do nothing, because
 * PointCountingDialog reads the selection directly.
 */
package com.norvinor.point;

import com.norvinor.mainlib.PointCountPanel;
import com.norvinor.mainlib.tools.AppFonts;
import com.norvinor.mainlib.tools.ComboBoxUtils;
import com.norvinor.segmentation.PipelineStep;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;

public final class GridTypePanel extends PipelineStep {
    private Component strut;
    private GridBagLayout layout = new GridBagLayout();
    private JComboBox typeCombo = new JComboBox();
    private JLabel typeLabel = new JLabel();
    private JLabel noteLabel = new JLabel();

    public GridTypePanel(PointCountPanel application) {
        setLabel("Grid type");
        ComboBoxUtils.fill(this.typeCombo, PointCountPanel.MODES);
        int type = application.getProject().getProjectPreferences().getPointGridType();
        // The note is set here explicitly because the item listener is added only later, so this
        // setSelectedIndex never reaches onTypeChanged.
        updateNote(type);
        this.typeCombo.setSelectedIndex(type);
        try {
            GridTypePanel self = this;
            self.typeLabel.setText("Grid type :");
            self.setLayout(self.layout);
            self.setOpaque(false);
            self.strut = Box.createHorizontalStrut(8);
            self.noteLabel.setFont(AppFonts.getFont11());
            self.typeCombo.setFont(AppFonts.getFont11());
            self.typeCombo.addItemListener(new ItemListener() {
                @Override
                public final void itemStateChanged(ItemEvent e) {
                    self.onTypeChanged(e);
                }
            });
            // The strut at cell (2,2) takes all spare weight and pushes the label, combo and note
            // toward the top-left; anchor 17 is WEST in every cell.
            self.add(self.strut, new GridBagConstraints(2, 2, 1, 1, 1.0d, 1.0d, 17, 0, new Insets(0, 0, 0, 0), 0, 0));
            self.add(self.typeCombo, new GridBagConstraints(1, 0, 1, 1, 0.0d, 0.0d, 17, 0, new Insets(15, 2, 0, 5), 0, 0));
            self.add(self.typeLabel, new GridBagConstraints(0, 0, 1, 1, 0.0d, 0.0d, 17, 0, new Insets(15, 5, 0, 0), 0, 0));
            self.add(self.noteLabel, new GridBagConstraints(0, 1, 2, 1, 0.0d, 0.0d, 17, 0, new Insets(10, 5, 0, 0), 0, 0));
        } catch (Exception e) {
            Exception exc = e;
            e.printStackTrace();
        }
    }

    @Override
    public final void execute() {
    }

    private void updateNote(int type) {
        // In PointCountingDialog.onOk, index 0 skips the area, the filter and the search for a
        // first position.
        if (type == 0) {
            this.noteLabel.setText("With this selection, the other parameters does not have any effect");
        } else {
            this.noteLabel.setText("");
        }
    }

    @Override
    public final void cleanup() {
    }

    public final int getGridType() {
        return this.typeCombo.getSelectedIndex();
    }

    final void onTypeChanged(ItemEvent ev) {
        // 1 is ItemEvent.SELECTED; the DESELECTED event for the previous item is ignored, so the
        // note updates once per change.
        if (ev.getStateChange() == 1) {
            updateNote(this.typeCombo.getSelectedIndex());
        }
    }
}
