/*
 * Side panel that drives point counting on the project canvas. It builds session buttons and a
 * list with one counter row per point class, and each action reads the project's grid sampler and
 * the drawing's point layer. refresh rebuilds the rows from the project's point classes.
 * updateCountLabels then turns countByClass and totalCount into per-class percentages. The class
 * list can float in its own dialog and returns when that dialog closes, and commit closes every
 * dialog and restores the canvas mode. When the sampler's mode is 0, a combo picks the class for
 * points placed by hand.
 */
package com.norvinor.mainlib;

import com.norvinor.drawing.Figure2;
import com.norvinor.drawing.PointList;
import com.norvinor.drawing.PointMarker;
import com.norvinor.drawing.TiledObjectLayer;
import com.norvinor.classif.ClassLabel;
import com.norvinor.mainlib.tools.AppFonts;
import com.norvinor.mainlib.tools.NumberFormats;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.mainlib.tools.WindowPositioner;
import com.norvinor.point.EvolutionPlotDialog;
import com.norvinor.point.PointClassEditor;
import com.norvinor.point.PointCountingDialog;
import com.norvinor.point.PointCounterRow;
import com.norvinor.point.PointSampler;
import com.norvinor.segmentation.ObjectTreeDialog;
import com.norvinor.segmentation.RegionShape;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

public final class PointCountPanel extends JPanel implements Committable {

    /**
     * Labels for the three sampling choices, exposed as a public constant.
     */
    public static final String[] MODES = { "No grid (manual)", "Random grid",
            "Recursive grid" };

    /**
     * Supplies the grid sampler, drawing, canvas, point classes and display panel that every
     * action reads.
     */
    private ProjectFrame project;
    /**
     * Created lazily by updateControls the first time manual mode is seen. getSelectedClass
     * dereferences it, so it must exist before that call.
     */
    private ManualClassPanel manualPanel;
    /**
     * Non-null only while the counting dialog is open. startSession uses this to avoid opening a
     * second one.
     */
    private JDialog sessionDialog;

    /**
     * One counter row per point class, in the order of getPointClasses. refresh rebuilds it and
     * updateCountLabels writes each row's percentage.
     */
    private ArrayList<PointCounterRow> points;
    /**
     * Marker reached by previous/next. It is cleared when a new grid point is requested or when a
     * reset empties the point layer, so the next step starts again from the end.
     */
    private PointMarker selectedPoint;
    private JPanel classesPanel;
    private BorderLayout classesLayout;
    private JPanel gridPanel;
    private BorderLayout mainLayout;
    private GridBagLayout sessionLayout;
    private JLabel pointCountLabel;
    private JButton centerButton;
    private JPanel sessionPanel;
    private JButton startButton;
    private JButton resetButton;
    private GridBagLayout sessionButtonsLayout;
    /**
     * Holds the counter rows. Because a Swing component has one parent, it sits either in
     * classesPanel or in the floating dialog's scroll pane.
     */
    private JPanel classListPanel;
    private JButton evolutionButton;
    private JButton floatingBarButton;
    /**
     * Non-null exactly while the class list floats. openClassList and closeClassList use it as the
     * open flag.
     */
    private JDialog classListDialog;
    /**
     * Non-null while the evolution plot is open. updateCountLabels refreshes it after each
     * recount.
     */
    private EvolutionPlotDialog evolutionPlot;
    private GridLayout classGridLayout;
    private JPanel editorPanel;
    private JButton classEditorButton;
    private GridBagLayout editorLayout;
    private JButton previousButton;
    private JButton nextButton;
    private JButton newButton;

    public PointCountPanel(ProjectFrame project) {
        points = new ArrayList<PointCounterRow>();
        manualPanel = null;
        classesPanel = new JPanel();
        classesLayout = new BorderLayout();
        gridPanel = new JPanel();
        mainLayout = new BorderLayout();
        sessionLayout = new GridBagLayout();
        pointCountLabel = new JLabel();
        centerButton = new JButton();

        sessionPanel = new JPanel();
        startButton = new JButton();
        resetButton = new JButton();
        sessionButtonsLayout = new GridBagLayout();

        classListPanel = new JPanel();
        evolutionButton = new JButton();
        floatingBarButton = new JButton();
        classListDialog = null;
        evolutionPlot = null;
        classGridLayout = new GridLayout();

        editorPanel = new JPanel();
        classEditorButton = new JButton();
        editorLayout = new GridBagLayout();
        previousButton = new JButton();
        nextButton = new JButton();
        newButton = new JButton();
        this.project = project;
        // Any exception during widget setup is printed rather than thrown, so the panel may be
        // left partly built.
        try {
            setLayout(mainLayout);
            classesPanel.setBorder(new TitledBorder("Class"));
            classesPanel.setLayout(classesLayout);
            gridPanel.setLayout(sessionButtonsLayout);
            pointCountLabel.setText("0 point");
            pointCountLabel.setForeground(Color.blue);
            pointCountLabel.setMinimumSize(new Dimension(37, 16));
            pointCountLabel.setPreferredSize(new Dimension(55, 16));
            centerButton
                    .addActionListener(new ActionListener() {
                        public final void actionPerformed(ActionEvent actionevent) {
                            PointCountPanel.this.centerOnPoint();
                        }
                    }

                    );
            centerButton.setText("Center Pointer");
            centerButton.setFont(AppFonts.getFont10());
            sessionPanel.setBorder(new TitledBorder("Session"));
            sessionPanel.setLayout(sessionLayout);
            startButton
                    .addActionListener(new ActionListener() {

                        public final void actionPerformed(ActionEvent actionevent) {
                            PointCountPanel.this.startSession();
                        }
                    }

                    );

            startButton.setText("Start");
            startButton.setToolTipText("Start a new point counting session");
            startButton.setIcon(new ImageIcon(getClass().getResource("/com/norvinor/resources/icon16/play.png")));

            resetButton
                    .addActionListener(new ActionListener() {
                        public final void actionPerformed(ActionEvent actionevent) {
                            PointCountPanel.this.resetSession();
                        }
                    }

                    );
            resetButton.setText("Reset");
            resetButton.setToolTipText("Reset the current point counting session");

            classListPanel.setLayout(classGridLayout);
            evolutionButton.setToolTipText("Show the evolution plot of classes");
            evolutionButton.setText("Evolution Plot");
            evolutionButton.setIcon(new ImageIcon(getClass().getResource("/com/norvinor/resources/icon16/evol_chart.png")));
            evolutionButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent ev) {
                    PointCountPanel.this.openEvolutionPlot();
                }
            });

            floatingBarButton.setToolTipText("Set all the classes in a floating bar");
            floatingBarButton.setText("Floating Bar");

            floatingBarButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent actionevent) {
                    PointCountPanel.this.openClassList();
                }
            });

            previousButton.setPreferredSize(SwingUtils.getIconButtonSize());
            previousButton.setToolTipText("Previous position");
            previousButton.setIcon(new ImageIcon(getClass().getResource("/com/norvinor/resources/icon16/arrow_left.png")));
            previousButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent actionevent) {
                    PointCountPanel.this.moveSelection(-1);
                }
            });

            nextButton.setPreferredSize(SwingUtils.getIconButtonSize());
            nextButton.setToolTipText("Next position");
            nextButton.setIcon(new ImageIcon(getClass().getResource("/com/norvinor/resources/icon16/arrow_right.png")));
            nextButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent actionevent) {
                    PointCountPanel.this.moveSelection(1);
                }
            });

            classGridLayout.setColumns(1);
            classGridLayout.setVgap(5);

            classEditorButton.setToolTipText("Edit the class list");
            classEditorButton.setText("Class Editor");
            classEditorButton.setIcon(new ImageIcon(getClass().getResource("/com/norvinor/resources/icon16/classEdit.png")));
            classEditorButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent actionevent) {
                    PointCountPanel.this.openClassEditor();
                }
            });

            editorPanel.setLayout(editorLayout);
            newButton.setPreferredSize(SwingUtils.getIconButtonSize());
            newButton.setToolTipText("New position");
            newButton.setIcon(new ImageIcon(getClass().getResource("/com/norvinor/resources/icon16/arrow_new.png")));
            newButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent actionevent) {
                    PointSampler pointsampler;
                    // A new point is requested only when a grid exists and the mode is not 0.
                    // findNextPoint returns null on success, and the canvas is then repainted.
                    // Otherwise the returned text is shown as an error dialog (message type 0 is
                    // ERROR_MESSAGE).
                    if ((pointsampler = project.getGrid()) != null && pointsampler.getSampleMode() != 0) {
                        // The selection is cleared so that the next previous/next step starts from
                        // the last counted point.
                        selectedPoint = null;
                        String s;
                        if ((s = pointsampler.findNextPoint()) == null) {
                            project.getCanvas().repaint();
                        } else {
                            JOptionPane.showMessageDialog(PointCountPanel.this, s, "Find New Point", 0);
                        }
                    }
                }
            });

            classesPanel.add(classListPanel, "Center");
            classesPanel.add(editorPanel, "South");
            add(sessionPanel, "North");
            add(classesPanel, "Center");
            // Grid rows are: row 0 holds start, reset and the count label; row 1 holds the
            // evolution button, then previous, next and new; row 2 holds the floating-bar and
            // center buttons. Anchor 17 is WEST, 13 is EAST and 10 is CENTER; fill 2 is
            // HORIZONTAL.
            sessionPanel.add(startButton, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 17,
                    0, new Insets(0, 2, 0, 5), 0, 0));
            sessionPanel.add(resetButton, new GridBagConstraints(1, 0, 1, 1, 0.29999999999999999D, 0.0D,
                    10, 0, new Insets(0, 5, 0, 5), 0, 0));
            sessionPanel.add(evolutionButton, new GridBagConstraints(0, 1, 2, 1, 0.0D, 0.0D, 10,
                    0, new Insets(7, 2, 0, 2), 0, 0));
            sessionPanel.add(floatingBarButton, new GridBagConstraints(0, 2, 2, 1, 0.0D, 0.0D, 10,
                    0, new Insets(7, 2, 5, 2), 0, 0));
            sessionPanel.add(pointCountLabel, new GridBagConstraints(2, 0, 3, 1, 0.69999999999999996D, 0.0D,
                    10, 2, new Insets(0, 15, 0, 5), 0, 0));
            sessionPanel.add(centerButton, new GridBagConstraints(2, 2, 3, 1, 0.0D, 0.0D, 10,
                    0, new Insets(7, 2, 5, 2), 0, 0));
            sessionPanel.add(nextButton, new GridBagConstraints(3, 1, 1, 1, 1.0D, 0.0D, 17,
                    0, new Insets(7, 2, 0, 0), 0, 0));
            sessionPanel.add(previousButton, new GridBagConstraints(2, 1, 1, 1, 1.0D, 0.0D, 13,
                    0, new Insets(7, 2, 0, 2), 0, 0));
            sessionPanel.add(newButton, new GridBagConstraints(4, 1, 1, 1, 1.0D, 0.0D, 17,
                    0, new Insets(7, 10, 0, 2), 0, 0));

            editorPanel.add(classEditorButton, new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, 13,
                    0, new Insets(5, 10, 5, 15), 0, 0));
            // The canvas stays in mode 2 while this panel is active. commit switches it back to 1
            // or 0.
            project.getCanvas().setMode(2);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final void refresh() {
        ArrayList arraylist;
        // With no class list nothing is rebuilt, but the list panel is still revalidated and the
        // display panel is given that null list.
        if ((arraylist = project.getPointClasses()) != null) {
            classListPanel.removeAll();
            points.clear();
            // With one column, the row count equals the class count, so the rows stack vertically.
            // An empty class list gives zero rows, which GridLayout accepts because the column
            // count is nonzero.
            classGridLayout.setRows(arraylist.size());
            for (int i = 0; i < arraylist.size(); i++) {
                PointCounterRow pointcounterrow = new PointCounterRow(
                        (ClassLabel) arraylist.get(i), this);
                points.add(pointcounterrow);
                classListPanel.add(pointcounterrow);
            }

            PointSampler pointsampler;
            // Counts and controls are updated only when a grid exists, because updateControls
            // reads the sampler's mode without a null check.
            if ((pointsampler = project.getGrid()) != null) {
                updateCountLabels();
                updateControls();
                Point point;
                // In grid modes the view is recentred on the sampler's current point, so a rebuild
                // keeps the point being counted visible.
                if (pointsampler.getSampleMode() != 0 && (point = pointsampler.getPoint()) != null) {
                    project.getCanvas().centerOn(point.x, point.y);
                }
            }
        }
        classListPanel.revalidate();
        classListPanel.repaint();
        project.getDisplayPanel().setPointCountItems(arraylist);
    }

    /**
     * Opens the counting dialog only if none is open. confirmReset runs first and may prompt; when
     * there is no grid it returns false, so the second test admits that case instead.
     * selectFirstRow is called after showDialog.
     */
    final void startSession() {
        if (sessionDialog == null
                && (confirmReset() || project.getGrid() == null)) {
            sessionDialog = new PointCountingDialog(this);
            com.norvinor.mainlib.tools.SwingUtils.showDialog(sessionDialog);
            ((ObjectTreeDialog) sessionDialog).selectFirstRow();
        }
    }

    public final ProjectFrame getProject() {
        return project;
    }

    final void resetSession() {
        confirmReset();
    }

    /**
     * Resets the running session after asking whether the existing points may be deleted.
     * Returns false when the user refuses.
     */
    private boolean confirmReset() {
        boolean flag = false;
        PointSampler pointsampler;
        if ((pointsampler = project.getGrid()) != null) {
            TiledObjectLayer tiledobjectlayer;
            if ((tiledobjectlayer = project.getDrawing().getObjectModel()
                    .getPointLayer()).countObjects() > 0) {
                int i;
                // Message type 2 is WARNING_MESSAGE and result 0 is YES_OPTION. Any other answer,
                // including closing the prompt, leaves the points in place and returns false.
                if ((i = JOptionPane.showConfirmDialog(resetButton,
                        "All the points will be deleted !\nDo you want to continue ?",
                        "Reset Session",
                        JOptionPane.YES_NO_OPTION,
                        2)) == 0) {
                    tiledobjectlayer.removeAll();
                    selectedPoint = null;
                } else {
                    return false;
                }
            }
            // The result is true whenever a grid exists, including when the layer was already
            // empty and no prompt was shown.
            flag = true;
            // The sampler is reset and the labels are recounted before the first point is
            // requested. In grid modes a non-null message from findNextPoint means no point was
            // found.
            pointsampler.reset();
            updateCountLabels();
            String s;
            if (pointsampler.getSampleMode() != 0 && (s = project.getGrid()
                    .findNextPoint()) != null) {
                JOptionPane.showMessageDialog(this, s, "Find New Point",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
        return flag;
    }

    /**
     * Sums the first element of every int[] counter. For example, counts 3 and 1 give 4. A total
     * below 1 is raised to 1, so callers can divide by it: with all counts at 0, every percentage
     * comes out as 0.
     */
    public static double totalCount(Hashtable hashtable) {
        double d = 0.0D;
        for (Enumeration enumeration = hashtable.elements(); enumeration
                .hasMoreElements(); ) {
            int ai[] = (int[]) enumeration.nextElement();
            d += ai[0];
        }

        if (d < 1.0D) {
            d = 1.0D;
        }
        return d;
    }

    /**
     * Builds a table from class id to a one-element counter. Every class starts at 0, then each
     * marker whose class is checked in the display panel adds one. For example, three markers of
     * class 4 and one of an unchecked class 7 give {4:[3], 7:[0]}. A null region counts every
     * marker on the point layer.
     */
    public static Hashtable<Integer, int[]> countByClass(ProjectFrame projectframe,
                                                         RegionShape region) {
        List list = projectframe.getDrawing()
                .getObjectModel().getPointLayer().getChildren();
        if (region != null) {
            List list1 = new ArrayList();
            RegionShape regionshape;
            // A marker is kept only if both the region itself and its Shape contain its position.
            // One Point2D is reused for every test.
            Shape shape = (regionshape = region).toShape();
            Point2D.Float float1 = new Point2D.Float();
            for (int i = 0; i < list.size(); i++) {
                PointMarker pointmarker;
                float1.setLocation((pointmarker = (PointMarker) list.get(i))
                        .getX(), pointmarker.getY());
                if (regionshape.contains(float1) && shape.contains(float1)) {
                    list1.add(pointmarker);
                }
            }

            list = list1;
        }
        ArrayList arraylist = projectframe.getPointClasses();
        ImageViewPanel imageviewpanel = projectframe.getDisplayPanel();
        Hashtable hashtable = new Hashtable(arraylist.size());

        for (int j = 0; j < arraylist.size(); j++) {
            ClassLabel classlabel = (ClassLabel) arraylist.get(j);
            hashtable.put(classlabel.getId(), new int[1]);
        }

        // only the classes checked in the display panel are counted
        for (int k = 0; k < list.size(); k++) {
            int classId = ((PointMarker) list.get(k)).getIndex();
            if (imageviewpanel.isPointCountChecked(classId)) {
                int ai[] = (int[]) hashtable.get(Integer.valueOf(classId));
                ai[0]++;
            }
        }

        return hashtable;
    }

    public final void updateCountLabels() {
        // Nothing is updated before a grid exists or after finalize has cleared the rows.
        if (project.getGrid() == null || points == null) {
            return;
        }
        List list = project.getDrawing()
                .getObjectModel().getPointLayer().getChildren();
        ImageViewPanel imageviewpanel = project.getDisplayPanel();
        String s = " points";
        // Below 2 the singular is used, so 0 and 1 both read "point". The label counts every
        // marker, whatever the checkboxes say.
        if (list.size() < 2) {
            s = " point";
        }
        pointCountLabel.setText((new StringBuilder(String.valueOf(list
                .size()))).append(s).toString());
        Hashtable hashtable;
        // The total counts only checked classes, so the checked rows' percentages add up to about
        // 100. For example, 3 of 4 counted markers gives 0.75 and then 75 with the formatter's
        // decimals. Rows of unchecked classes get an empty label.
        double d = totalCount(hashtable = countByClass(project, null));
        for (int i = 0; i < points.size(); i++) {
            PointCounterRow pointcounterrow = (PointCounterRow) points
                    .get(i);
            s = "";
            if (imageviewpanel.isPointCountChecked(pointcounterrow
                    .getClassifier().getId())) {
                double d1 = ((int[]) hashtable.get(
                        pointcounterrow.getClassifier().getId()))[0] / d;
                s = (new StringBuilder(String.valueOf(NumberFormats
                        .formatDecimal(d1 * 100D)))).append("%").toString();
            }
            pointcounterrow.setLabelText(s);
        }

        if (evolutionPlot != null) {
            evolutionPlot.refreshPlot();
        }
    }

    /**
     * Steps through the counted points by their number and centers the view on the one reached.
     */
    private void moveSelection(int i) {
        PointSampler pointsampler;
        if ((pointsampler = project.getGrid()) == null
                || pointsampler.getSampleMode() == 0) {
            return;
        }
        PointList pointlist = project.getDrawing().getObjectModel().getPointLayer();
        int j = pointlist.countObjects();
        int k;
        // A marker's margin serves as its counting number. With nothing selected, the start is one
        // past the point count. With 5 points, previous therefore reaches 5, while next gives 6
        // and is ignored. From 1, previous gives 0 and is ignored too.
        if (selectedPoint != null) {
            k = selectedPoint.getMargin();
        } else {
            k = j + 1;
        }
        if ((k += i) <= 0 || k > j) {
            return;
        }
        PointMarker found = null;
        ArrayList arraylist;
        if ((arraylist = (ArrayList) pointlist.getChildren()) != null) {
            // Scans from the end and takes the first marker whose number matches. If none matches,
            // the selection becomes null and the view does not move.
            for (int l = arraylist.size() - 1; l >= 0; l--) {
                PointMarker pointmarker;
                if ((pointmarker = (PointMarker) arraylist.get(l))
                        .getMargin() == k) {
                    found = pointmarker;
                    break;
                }
            }

        }
        selectedPoint = found;
        if (selectedPoint != null) {
            // The sampler's current point follows the selection, truncated to int, so
            // centerOnPoint and refresh return to it.
            pointsampler.setPoint(new Point((int) selectedPoint.getX(),
                    (int) selectedPoint.getY()));
            project.getCanvas().centerOn((int) selectedPoint.getX(), (int) selectedPoint.getY());
        }
    }

    public final void applyClassColors() {
        // Maps each class id to its colour, then paints every marker with the colour of its index.
        // A marker whose index is not in the map gets a null paint.
        ArrayList arraylist = project.getPointClasses();
        Hashtable hashtable = new Hashtable(arraylist.size());

        for (int j = 0; j < arraylist.size(); j++) {
            ClassLabel classlabel = (ClassLabel) arraylist.get(j);
            hashtable
                    .put(classlabel.getId(), classlabel.getColor());
        }

        List list;
        for (int i = (list = project.getDrawing().getObjectModel()
                .getPointLayer().getChildren()).size() - 1; i >= 0; i--) {
            PointMarker pointmarker = (PointMarker) list.get(i);
            pointmarker.setPaint((Color) hashtable.get(Integer.valueOf(pointmarker
                    .getIndex())));
        }

    }

    @Override
    protected final void finalize()
            throws Throwable {
        classListDialog = null;
        evolutionPlot = null;
        project = null;
        manualPanel = null;
        points = null;
        sessionDialog = null;
        super.finalize();
    }

    public final boolean commit() {
        // Passes null to the drawing's addObject, as choosing "None" in the manual combo does.
        project.getDrawing().addObject((Figure2) null);
        // The canvas returns to mode 1 if the multi-view panel has any view, otherwise to mode 0.
        // The session dialog, floating list and plot are then closed, and the result is always
        // true.
        boolean flag = project.getMultiViewPanel().getViewCount() > 0;
        project.getCanvas().setMode(flag ? 1 : 0);
        closeSessionDialog();
        closeClassList();
        closeEvolutionPlot();
        project.getCanvas().repaint();
        return true;
    }

    /**
     * Called from commit and by ClassListDialog when its window is closing.
     */
    public final void closeClassList() {
        if (classListDialog != null) {
            classListDialog
                    .remove(classListPanel);
            // Adding the panel here detaches it from the dialog's scroll pane, since a Swing
            // component has one parent. With no constraint, BorderLayout places it in the centre,
            // where it started.
            classesPanel.add(classListPanel);
            classesPanel.revalidate();
            classesPanel.repaint();
            classListDialog.dispose();
            classListDialog = null;
        }
    }

    public final void closeEvolutionPlot() {
        if (evolutionPlot != null) {
            evolutionPlot.dispose();
            evolutionPlot = null;
        }
    }

    public final void closeSessionDialog() {
        if (sessionDialog != null) {
            sessionDialog.dispose();
            sessionDialog = null;
        }
    }

    final void centerOnPoint() {
        PointSampler pointsampler;
        // Does nothing without a grid, in mode 0, or before the sampler has a current point.
        if ((pointsampler = project.getGrid()) == null
                || pointsampler.getSampleMode() == 0
                || pointsampler.getPoint() == null) {
            return;
        } else {
            project.getCanvas().centerOn(pointsampler
                    .getPoint().x, pointsampler.getPoint().y);
            return;
        }
    }

    final void openEvolutionPlot() {
        PointSampler pointsampler;
        // Only one plot is open at a time, and none is opened before a grid exists.
        if ((pointsampler = project.getGrid()) != null
                && evolutionPlot == null) {
            evolutionPlot = new EvolutionPlotDialog(this);
            com.norvinor.mainlib.tools.SwingUtils.showDialog(evolutionPlot);
        }
    }

    final void openClassList() {
        if (classListDialog == null) {
            classListDialog = new ClassListDialog(this,
                    MainWindow.getFrame(), "List of Classes", false);
            // The frame's own close is disabled, so closing the dialog goes through its
            // WINDOW_CLOSING handler to closeClassList. That moves the list back before disposal.
            classListDialog
                    .setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

            classListDialog.setSize(250, 320);
            WindowPositioner.centerOn(classListDialog, project.getCanvas());
            // The list is taken out of classesPanel and wrapped in a scroll pane in the dialog.
            // The dialog is 250 by 320 and centred on the canvas.
            classesPanel.remove(classListPanel);
            classesPanel.revalidate();
            classesPanel.repaint();
            classListDialog.getContentPane().add(
                    new JScrollPane(classListPanel));
            classListDialog.setVisible(true);
        }
    }

    public final JPanel getPanel() {
        return classesPanel;
    }

    public final PointMarker getSelectedPoint() {
        return selectedPoint;
    }

    final void openClassEditor() {
        PointClassEditor pointclasseditor;
        // Opens the class editor through the shared dialog helper with this panel as its owner.
        com.norvinor.mainlib.tools.SwingUtils.showDialog(pointclasseditor = new PointClassEditor(this));
    }

    public final void updateControls() {
        // The sampler must be non-null here. refresh checks this before calling.
        PointSampler pointsampler = project.getGrid();
        if (pointsampler.getSampleMode() == 0) {
            previousButton.setEnabled(false);
            nextButton.setEnabled(false);
            centerButton.setEnabled(false);
            // On first use, ManualClassPanel adds itself to the north of classesPanel in its
            // constructor. Later calls re-add an existing panel that a grid mode had removed.
            if (manualPanel == null) {
                manualPanel = new ManualClassPanel();
            } else {
                classesPanel.add(manualPanel.panel, "North");
            }
            // The combo is refilled with "None" followed by the current classes. The previous
            // choice is restored by equality, so a class that still exists stays selected.
            Object obj = manualPanel.combo
                    .getSelectedItem();
            com.norvinor.mainlib.tools.ComboBoxUtils.fill(manualPanel.combo,
                    "None",
                    project.getPointClasses()
                            .toArray());
            if (obj != null) {
                manualPanel.combo.setSelectedItem(obj);
            }
        } else {
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            centerButton.setEnabled(true);
            // In grid modes the manual chooser is removed and previous/next/center are enabled.
            // The chooser is kept so it can be shown again later.
            if (manualPanel != null) {
                classesPanel.remove(manualPanel.panel);
            }
        }
        classesPanel.revalidate();
        classesPanel.repaint();
    }

    public final ClassLabel getSelectedClass() {
        int i;
        ManualClassPanel manualclasspanel;
        // Index 0 is the "None" entry, so only a real class returns a label. manualPanel must
        // already have been created by updateControls.
        return (i = (manualclasspanel = manualPanel).combo.getSelectedIndex()) > 0 ? (ClassLabel) manualclasspanel.combo.getSelectedItem() : null;
    }

    /**
     * Class chooser shown when points are placed by hand (no grid).
     */
    private final class ManualClassPanel {

        /**
         * Shown to the north of classesPanel. updateControls adds and removes it.
         */
        JPanel panel;
        private GridBagLayout layout;
        private JLabel label;
        /**
         * Holds "None" followed by the point classes, filled by updateControls.
         */
        JComboBox combo;

        ManualClassPanel() {
            panel = new JPanel();
            layout = new GridBagLayout();
            label = new JLabel();
            combo = new JComboBox();
            try {
                panel.setLayout(layout);
                label.setText("Manual :");
                combo
                        .addItemListener(new ItemListener() {

                            public final void itemStateChanged(ItemEvent itemevent
                            ) {
                                // State change 1 is ItemEvent.SELECTED. Picking a class adds a
                                // black marker at (0, 0) to the drawing, and picking "None" passes
                                // null instead.
                                if (itemevent.getStateChange() == 1) {
                                    if (combo.getSelectedIndex() > 0) {
                                        project.getDrawing().addObject(
                                                new PointMarker(Color.black,
                                                        new Point(0, 0),
                                                        0, 0));
                                    } else {
                                        project.getDrawing().addObject((Figure2) null);
                                    }
                                }
                            }
                        }

                        );
                // The panel places itself in the north of classesPanel as soon as it is built, so
                // the first call to updateControls does not add it again.
                classesPanel.add(panel, "North");
                panel.add(combo, new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, 17,
                        0, new Insets(0, 2, 10, 2), 0, 0));
                panel.add(label, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10,
                        0, new Insets(0, 5, 10, 0), 0, 0));
            } catch (Exception exception) {
                // layout errors are ignored
            }
        }
    }
}
