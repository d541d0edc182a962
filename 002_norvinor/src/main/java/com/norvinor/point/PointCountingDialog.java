/*
 * Collects point counting settings in a tree dialog with three pages: grid type, counting limit
 * and sampling area. On OK it turns them into a new PointSampler installed in the project.
 * Validation runs only when a grid mode is chosen together with a limit restriction; a failed
 * check shows an error and leaves the dialog open. After installing the sampler, it searches for
 * the first sample position so that PointCounterRow can place the first marker there, then updates
 * the application's controls and closes the session dialog.
 */
package com.norvinor.point;

import com.norvinor.classif.ClassLabel;
import com.norvinor.classif.ClassUtils;
import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.PointCountPanel;
import com.norvinor.segmentation.AreaPanel;
import com.norvinor.segmentation.ObjectTreeDialog;
import com.norvinor.segmentation.Segment;

import java.awt.Dimension;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

public final class PointCountingDialog extends ObjectTreeDialog {
    private GridTypePanel gridPanel;
    private CountingLimitPanel paramPanel;
    private AreaPanel samplingPanel;
    private PointCountPanel app;

    public PointCountingDialog(PointCountPanel application) {
        super(MainWindow.getFrame(), "Point Counting Properties", false, "OK", "Start a point counting with these settings", "Cancel", "", new Dimension(300, 170));
        this.app = application;
        PointCountingDialog dialog = this;
        dialog.gridPanel = new GridTypePanel(dialog.app);
        // All three pages are added under root before populateTree and pack run.
        dialog.root.add(new DefaultMutableTreeNode(dialog.gridPanel));
        CountingLimitPanel countingLimitPanel = new CountingLimitPanel(dialog.app.getProject());
        dialog.paramPanel = countingLimitPanel;
        dialog.root.add(new DefaultMutableTreeNode(countingLimitPanel));
        AreaPanel areaPanel = new AreaPanel(dialog.app.getProject());
        dialog.samplingPanel = areaPanel;
        dialog.root.add(new DefaultMutableTreeNode(areaPanel));
        dialog.populateTree();
        pack();
    }

    /**
     * Cancel only asks the application to close the dialog; no sampler is created.
     */
    @Override
    public final void onCancel() {
        this.app.closeSessionDialog();
    }

    /**
     * Panel values are saved before the window is disposed, on any path that disposes it.
     */
    @Override
    public final void dispose() {
        saveAllPanels();
        super.dispose();
    }

    @Override
    public final void onOk() {
        PointCountingDialog dialog = this;
        int mode = this.gridPanel.getGridType();
        // type is the limit index: 1 restricts sampling to a background Segment, 2 restricts it to
        // a class of drawn objects, and 0 or less applies no restriction.
        int type = dialog.paramPanel.getLimitIndex();
        boolean ok = true;
        if (mode != 0 && type > 0) {
            if (type != 1) {
                if (type == 2) {
                    List classes = dialog.app.getProject().getDrawing().getObjectModel().getObjectLayer().getChildren();
                    // A class limit is rejected when no object on the object layer carries the
                    // selected class id, since the sampler could not find a matching position.
                    if ((dialog.paramPanel.getSelectedObject() instanceof ClassLabel) && !ClassUtils.containsClassId(classes, ((ClassLabel) dialog.paramPanel.getSelectedObject()).getId())) {
                        JOptionPane.showMessageDialog(dialog, "The selected class does not contain any object !", "Start Counting", 0);
                        ok = false;
                    }
                }
            } else if (dialog.paramPanel.getSelectedObject() instanceof Segment) {
                Segment region = (Segment) dialog.paramPanel.getSelectedObject();
                // A background covering less than 0.5 percent of the surface is rejected.
                if (region.getPercent() < 0.5d) {
                    JOptionPane.showMessageDialog(dialog, "The selected backgound has not enough surface (less than 0.5 %) !", "Start Counting", 0);
                    ok = false;
                }
            }
        }
        if (ok) {
            // mode becomes the sampler's sample mode and type its sampling type; the alert flag
            // sets auto-advance and the threshold sets the limit.
            PointSampler grid = new PointSampler(mode, type);
            grid.setAutoAdvance(dialog.paramPanel.isAlertEnabled());
            grid.setLimit(dialog.paramPanel.getThreshold());
            // With mode 0, no area, filter or first position is set, so the sampler keeps its 1x1
            // default bounds; PointCounterRow ignores mode 0 anyway.
            if (mode != 0) {
                grid.setShape(dialog.samplingPanel.currentArea());
                if (type < 1) {
                    grid.setClassFilter(null);
                } else if (dialog.paramPanel.getSelectedObject() instanceof ClassLabel) {
                    grid.setClassFilter((ClassLabel) dialog.paramPanel.getSelectedObject());
                } else if (dialog.paramPanel.getSelectedObject() instanceof Segment) {
                    grid.setRegion((Segment) dialog.paramPanel.getSelectedObject());
                }
            }
            dialog.app.getProject().setGrid(grid);
            if (mode != 0) {
                String error = grid.findNextPoint();
                if (error == null) {
                    dialog.app.getProject().getCanvas().repaint();
                } else {
                    JOptionPane.showMessageDialog(dialog, error, "Find New Point", 0);
                }
            }
            dialog.app.updateControls();
            PointCountingDialog dialog2 = dialog;
            this.app.closeSessionDialog();
        }
        if (ok) {
            PointCountingDialog dialog3 = this;
            this.app.closeSessionDialog();
        }
    }

    @Override
    public final String getHelpTopic() {
        return "Point_Counting";
    }
}
