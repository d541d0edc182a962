/*
 * Builds a tool bar whose buttons depend on the measure mode, and arms the drawing document with a
 * new figure template for whichever drawing tool is chosen. setMode rebuilds the visible controls
 * and the active layer for a MeasureType. Each of the ten tool toggles sends its click through
 * toolListener to applyTool, which takes line width, color and fill from the project preferences
 * or the class combo and hands a new figure, or null, to addObject. Canvas selection changes
 * arrive through SelectionListener, which defers handleSelection to the event queue so the first
 * selected figure can be pushed into the current view's panel. setEditor has to run before
 * setMode, applyTool or any button action, because they all dereference the editor.
 */
package com.norvinor.mainlib;

import com.ui.widget.button.ColorButton;
import com.norvinor.classif.ClassLabel;
import com.norvinor.classif.MarkerClassEditor;
import com.norvinor.drawing.Canvas;
import com.norvinor.drawing.DrawnObject;
import com.norvinor.drawing.Figure;
import com.norvinor.drawing.Figure2;
import com.norvinor.drawing.HighlightedShape;
import com.norvinor.drawing.LineShape;
import com.norvinor.drawing.NoteFigure;
import com.norvinor.drawing.OrderedMarker;
import com.norvinor.drawing.PointMarker;
import com.norvinor.drawing.PolylineShape;
import com.norvinor.drawing.ProjectFileHandler;
import com.norvinor.drawing.RectangleFigure;
import com.norvinor.drawing.RectangleTool;
import com.norvinor.drawing.Ellipse;
import com.norvinor.drawing.FreehandShape;
import com.norvinor.mainlib.tools.ColorPalettes;
import com.norvinor.mainlib.tools.ComboBoxUtils;
import com.norvinor.mainlib.tools.SwingUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;

import com.norvinor.mainlib.config.ViewerPreferences;

/**
 * Interface for selecting image measure modes
 */
public final class DrawingToolPanel
        extends JPanel
{
    /**
     * Shared by all ten tool toggles, so a click on any tool rebuilds the armed figure through
     * applyTool.
     */
    private ActionListener toolListener = null;
    /**
     * Stays null until setEditor is called. The constructor's listeners read it only when a button
     * is clicked, so wiring them earlier is fine but clicking before setEditor is not.
     */
    private ProjectFrame editor = null;
    /** thickness of lines of drawn graphics */
    private float lineWidth = 1f;
    /** default color of new drawn graphics */
    private Color color = Color.green;
    /** filled or not filled */
    private boolean filled = false;
    /** drag mode */
    private boolean dragMode = false;
    /**
     * Orange bars, 2 pixels wide and 30 high, that setMode places before and after the mode's
     * buttons as separators.
     */
    private JLabel headerLabel = new JLabel();
    private JLabel footerLabel = new JLabel();

    /**
     * The mode last set by setMode or setDragLayer. findAdjacentGraphic browses the layer with
     * this mode's code, and applyTool checks it to pick the freehand figure type, while colors
     * come from the editor's mode index instead.
     */
    private MeasureType mode = MeasureType.G_DESCRIPTION;

    /**
     * Left-aligned flow with 2-pixel horizontal and 5-pixel vertical gaps, so the controls wrap
     * onto new rows when the panel is narrow.
     */
    private FlowLayout layout = new FlowLayout(FlowLayout.LEFT, 2, 5);
    private Dimension buttonSize = SwingUtils.buttonSize();

    /**
     * The delete, arrow and color buttons are plain actions and stay outside this group.
     */
    private ButtonGroup toolGroup = new ButtonGroup();
    private JButton deleteButton = new JButton();
    private JToggleButton handButton = new JToggleButton();
    private JToggleButton circleButton = new JToggleButton();
    private JToggleButton polylineButton = new JToggleButton();
    private JToggleButton segmentsButton = new JToggleButton();
    private JToggleButton selectionButton = new JToggleButton();
    private JToggleButton segmentButton = new JToggleButton();
    private JToggleButton squareButton = new JToggleButton();
    private JToggleButton freehandButton = new JToggleButton();
    private JToggleButton freehandLineButton = new JToggleButton();
    private JToggleButton noteButton = new JToggleButton();

    /**
     * Shown only as arrows; their arrow listeners step backward and forward through the figures of
     * the current mode's layer.
     */
    private ColorButton previousButton = new ColorButton();
    private ColorButton nextButton = new ColorButton();
    private JButton randomColorButton = new JButton();
    private JButton classColorButton = new JButton();

    /**
     * applyTool reads its value as an Integer and uses it as the line width of freehand-line
     * markers in IMAGEFACTORY mode.
     */
    private JSpinner lineSpinner = new JSpinner();
    private JLabel lineLabel = new JLabel();
    private JLabel classLabel = new JLabel();
    /**
     * Lists marker classes; the selected ClassLabel supplies the color and class id of
     * IMAGEFACTORY markers.
     */
    private JComboBox classCombo = new JComboBox();
    private JButton classEditButton = new JButton();
    private ClassCellRenderer renderer = new ClassCellRenderer();

    /**
     * Creates and wires every control but adds none to the panel, because setMode decides which
     * ones are shown. If any step throws, the exception is only printed and the controls after it
     * stay unconfigured.
     */
    public DrawingToolPanel() {
        try {
            // Alias of this that lets the anonymous listeners below reach the panel's fields.
            final DrawingToolPanel selection = this;

            setLayout(selection.layout);
            selection.setDoubleBuffered(true);

            selection.toolListener = new ActionListener() {
                public final void actionPerformed(final ActionEvent e) {
                    selection.applyTool();
                }
            };

            selection.headerLabel.setOpaque(true);
            selection.headerLabel.setBackground(Color.orange);
            selection.headerLabel.setPreferredSize(new Dimension(2, 30));

            selection.footerLabel.setOpaque(true);
            selection.footerLabel.setBackground(Color.orange);
            selection.footerLabel.setPreferredSize(new Dimension(2, 30));

            selection.circleButton.setPreferredSize(selection.buttonSize);
            selection.circleButton.setIcon(new ImageIcon(selection.getClass().getResource(
                    "/com/norvinor/resources/icon24/circle.png")));
            selection.circleButton.addActionListener(selection.toolListener);

            selection.polylineButton.setPreferredSize(selection.buttonSize);
            selection.polylineButton.setIcon(new ImageIcon(selection.getClass().getResource(
                    "/com/norvinor/resources/icon24/polyline.png")));
            selection.polylineButton.addActionListener(selection.toolListener);

            selection.segmentsButton.setPreferredSize(selection.buttonSize);
            selection.segmentsButton.setIcon(new ImageIcon(selection.getClass().getResource(
                    "/com/norvinor/resources/icon24/segments.png")));
            selection.segmentsButton.addActionListener(selection.toolListener);

            selection.handButton.setPreferredSize(selection.buttonSize);
            selection.handButton.setIcon(new ImageIcon(selection.getClass().getResource(
                    "/com/norvinor/resources/icon24/hand.png")));
            selection.handButton.addActionListener(selection.toolListener);

            selection.selectionButton.setPreferredSize(selection.buttonSize);
            selection.selectionButton.setIcon(new ImageIcon(selection.getClass().getResource(
                    "/com/norvinor/resources/icon24/selection.png")));
            selection.selectionButton.addActionListener(selection.toolListener);

            selection.deleteButton.setToolTipText("Delete the selected drawings");
            selection.deleteButton.setPreferredSize(SwingUtils.getButtonSize());
            selection.deleteButton.setIcon(new ImageIcon(selection.getClass().getResource(
                    "/com/norvinor/resources/icon24/selection_delete.png")));
            // Deletes whatever the object model has selected. The button is outside the tool
            // group, so the armed tool is not rebuilt.
            selection.deleteButton.addActionListener(new ActionListener() {
                public final void actionPerformed(final ActionEvent e) {
                    selection.editor.getDrawing().getObjectModel().deleteSelected();
                }
            });

            selection.segmentButton.setPreferredSize(selection.buttonSize);
            selection.segmentButton.setIcon(new ImageIcon(selection.getClass().getResource(
                    "/com/norvinor/resources/icon24/segment.png")));
            selection.segmentButton.addActionListener(selection.toolListener);

            selection.squareButton.setPreferredSize(selection.buttonSize);
            selection.squareButton.setIcon(new ImageIcon(selection.getClass().getResource(
                    "/com/norvinor/resources/icon24/square.png")));
            selection.squareButton.addActionListener(selection.toolListener);

            selection.freehandButton.setPreferredSize(selection.buttonSize);
            selection.freehandButton.setIcon(new ImageIcon(selection.getClass().getResource(
                    "/com/norvinor/resources/icon24/freehand.png")));
            selection.freehandButton.addActionListener(selection.toolListener);

            selection.freehandLineButton.setPreferredSize(selection.buttonSize);
            selection.freehandLineButton.setIcon(new ImageIcon(selection.getClass().getResource(
                    "/com/norvinor/resources/icon24/freehandLine.png")));
            selection.freehandLineButton.addActionListener(selection.toolListener);

            selection.noteButton.setPreferredSize(selection.buttonSize);
            selection.noteButton.setIcon(new ImageIcon(selection.getClass().getResource(
                    "/com/norvinor/resources/icon24/note_new.png")));
            selection.noteButton.addActionListener(selection.toolListener);

            selection.previousButton.setPreferredSize(selection.buttonSize);
            selection.previousButton.setCaption("");
            selection.previousButton.setArrowDirection(2);
            selection.previousButton.setArrowVisible(true);
            selection.previousButton.setBorderVisible(false);
            selection.previousButton.setArrowSize(11);
            // Steps back by one figure, wrapping from the first to the last. When a figure is
            // found, the canvas is centered on it and it becomes the selection.
            selection.previousButton.addArrowListener(new ActionListener() {
                public final void actionPerformed(final ActionEvent e) {
                    Figure2 shape = findAdjacentGraphic(-1);
                    if (shape != null) {
                        selectGraphic(shape, selection.editor);
                    }
                }
            });

            selection.nextButton.setPreferredSize(selection.buttonSize);
            selection.nextButton.setCaption("");
            selection.nextButton.setArrowDirection(4);
            selection.nextButton.setArrowVisible(true);
            selection.nextButton.setBorderVisible(false);
            selection.nextButton.setArrowSize(11);
            // The forward counterpart, wrapping from the last figure to the first.
            selection.nextButton.addArrowListener(new ActionListener() {
                public final void actionPerformed(final ActionEvent e) {
                    Figure2 shape = findAdjacentGraphic(1);
                    if (shape != null) {
                        selectGraphic(shape, selection.editor);
                    }
                }
            });

            selection.randomColorButton.setPreferredSize(selection.buttonSize);
            selection.randomColorButton.setIcon(new ImageIcon(selection.getClass().getResource(
                    "/com/norvinor/resources/icon24/multicolor.png")));
            selection.randomColorButton.setToolTipText("Random colors");
            // Recolors every child of the active layer. Each child must be a DrawnObject or the
            // cast fails.
            selection.randomColorButton.addActionListener(new ActionListener() {
                public final void actionPerformed(final ActionEvent e) {
                    ProjectFrame editor = selection.editor;
                    List objects = editor.getDrawing().getObjectModel().getActiveLayer().getChildren();
                    for (int i = objects.size() - 1; i >= 0; i--) {
                        DrawnObject shape = (DrawnObject) objects.get(i);
                        // A random value in [0, 72) is shifted by 0.5, truncated to 0..72 and
                        // folded into 0..35. For example 0.6 gives 0.6 * 72 + 0.5 = 43.7, which
                        // truncates to 43, and 43 % 36 = 7, so the palette needs at least 36
                        // entries.
                        int index = (int) (Math.random() * 72 + .5) % 36;
                        shape.setPaint(ColorPalettes.multiColorColors[index]);
                    }
                }
            });

            selection.classColorButton.setPreferredSize(selection.buttonSize);
            selection.classColorButton.setIcon(new ImageIcon(selection.getClass().getResource(
                    "/com/norvinor/resources/icon24/classColor.png")));
            selection.classColorButton.setToolTipText("Class colors");
            // Passes the editor to ClassificationTabs.applyClassColors, which does the recoloring.
            selection.classColorButton.addActionListener(new ActionListener() {
                public final void actionPerformed(final ActionEvent e) {
                    ClassificationTabs.applyClassColors(selection.editor);
                }
            });

            SwingUtils.initSpinner(selection.lineSpinner, 5, 1, 50, 1);

            selection.lineLabel.setText("   Line :");
            selection.classLabel.setText("   Class :");
            SwingUtils.setComboWidth(selection.classCombo, 120);
            selection.classCombo.setRenderer(selection.renderer);

            selection.classEditButton.setToolTipText("Class Editor for markers");
            selection.classEditButton.setIcon(new ImageIcon(selection.getClass().getResource(
                    "/com/norvinor/resources/icon16/classEdit.png")));
            selection.classEditButton.setPreferredSize(SwingUtils.getSmallButtonSize());
            // Opens a new MarkerClassEditor for the editor on every press.
            selection.classEditButton.addActionListener(new ActionListener() {
                public final void actionPerformed(final ActionEvent e) {
                    MarkerClassEditor dialog = new MarkerClassEditor(selection.editor);
                    SwingUtils.showDialog(dialog);
                }
            });

            // Putting all ten tool toggles in one group means a click on one deselects the others,
            // so at most one tool is selected when applyTool tests them one after another.
            selection.toolGroup.add(selection.handButton);
            selection.toolGroup.add(selection.selectionButton);
            selection.toolGroup.add(selection.segmentButton);
            selection.toolGroup.add(selection.squareButton);
            selection.toolGroup.add(selection.circleButton);
            selection.toolGroup.add(selection.polylineButton);
            selection.toolGroup.add(selection.segmentsButton);
            selection.toolGroup.add(selection.freehandButton);
            selection.toolGroup.add(selection.freehandLineButton);
            selection.toolGroup.add(selection.noteButton);

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the code of the current mode, the same number setMode passes to setActiveLayer.
     */
    public final int getModeIndex() {
        return this.mode.getCode();
    }

    public final MeasureType getMode() {
        return this.mode;
    }

    /**
     * When the mode changes to the indicated panel.
     * 
     * @param paramMode
     */
    public final synchronized void setMode(final MeasureType paramMode) {
        // Rebuilds the bar in a fixed order: mode icon, header bar, hand and selection tools, the
        // mode's own tools and arrows, delete, footer bar, then the extra controls for
        // OBJECTEXTRACT and IMAGEFACTORY. Each listed mode also makes a layer active, so the
        // editor must already be set. A mode with no branch here, such as G_DESCRIPTION, shows
        // only the common controls and leaves the active layer as it was.
        this.mode = paramMode;
        final MeasureType mode = this.mode;
        DrawingToolPanel selection = this;

        boolean segments[] = new boolean[8];
        // Everything is removed first so each call starts from an empty bar; the controls
        // themselves are reused, not recreated.
        selection.removeAll();

        // The title icon is the only component created per call, loaded from the mode's icon name.
        JLabel titleLabel = new JLabel(new ImageIcon(selection.getClass().getResource(
                "/com/norvinor/resources/icon24/" + mode.getIconName())));
        titleLabel.setPreferredSize(selection.buttonSize);
        selection.add(titleLabel);
        selection.add(selection.headerLabel);
        selection.add(selection.handButton);
        selection.add(selection.selectionButton);

        // Calibration draws on the temporary drag layer rather than a layer of its own, and
        // handleSelection later looks for its line there.
        if (mode == MeasureType.CALIBRATION) {
            selection.add(selection.segmentButton);
            selection.editor.getDrawing().getObjectModel().setActiveLayer(MeasureType.TEMPDRAGLAYER.getCode());
            selection.selectDefaultTool();
        }
        else if (mode == MeasureType.NOTE) {
            segments[0] = true;
            segments[6] = true;
            segments[7] = true;
            selection.add(selection.noteButton);
            selection.add(selection.previousButton);
            selection.add(selection.nextButton);
            selection.editor.getDrawing().getObjectModel().setActiveLayer(mode.getCode());
        }
        else if (mode == MeasureType.MEASURE1D) {
            selection.add(selection.segmentButton);
            selection.add(selection.segmentsButton);
            selection.add(selection.freehandLineButton);
            selection.add(selection.previousButton);
            selection.add(selection.nextButton);
            selection.editor.getDrawing().getObjectModel().setActiveLayer(mode.getCode());
        }
        else if (mode == MeasureType.MEASURE2D) {
            selection.add(selection.squareButton);
            selection.add(selection.circleButton);
            selection.add(selection.polylineButton);
            selection.add(selection.freehandButton);
            selection.add(selection.previousButton);
            selection.add(selection.nextButton);
            selection.editor.getDrawing().getObjectModel().setActiveLayer(mode.getCode());
        }
        else if (mode == MeasureType.OBJECTEXTRACT) {
            selection.add(selection.previousButton);
            selection.add(selection.nextButton);
            selection.add(selection.classColorButton);
            selection.add(selection.randomColorButton);
            selection.editor.getDrawing().getObjectModel().setActiveLayer(mode.getCode());
        }
        else if (mode == MeasureType.POINTCOUNT) {
            selection.add(selection.previousButton);
            selection.add(selection.nextButton);
            selection.editor.getDrawing().getObjectModel().setActiveLayer(mode.getCode());
        }
        else if (mode == MeasureType.VPROFILE) {
            selection.editor.getDrawing().getObjectModel().setActiveLayer(mode.getCode());
        }
        else if (mode == MeasureType.IMAGEFACTORY) {
            selection.add(selection.freehandLineButton);
            selection.add(selection.freehandButton);
            selection.editor.getDrawing().getObjectModel().setActiveLayer(mode.getCode());
        }

        selection.add(selection.deleteButton);
        selection.add(selection.footerLabel);
        // A drawing tool left selected from the previous mode, even one no longer shown, is
        // replaced here by the selection tool. After a mode switch, only hand or selection is
        // active.
        selection.selectDefaultTool();

        if (mode == MeasureType.OBJECTEXTRACT) {
            selection.add(Box.createHorizontalStrut(8));
            selection.add(selection.classColorButton);
            selection.add(selection.randomColorButton);
        }
        else if (mode == MeasureType.IMAGEFACTORY) {
            // The class list is reloaded from the editor on every switch to IMAGEFACTORY, so the
            // combo reflects changes made to the editor's list.
            ComboBoxUtils.fill(selection.classCombo,
                    selection.editor.getMarkerClasses().toArray());
            selection.add(selection.lineLabel);
            selection.add(selection.lineSpinner);
            selection.add(selection.classLabel);
            selection.add(selection.classCombo);
            selection.add(selection.classEditButton);
        }

        // Needed because components were removed and added; without it the old layout stays on
        // screen until something else triggers a layout.
        selection.revalidate();
        selection.repaint();
        // Rearms the document for the tool now selected. With hand or selection active, this
        // clears the armed figure.
        selection.applyTool();
    }

    /**
     * Turning the drag layer on sets the mode to TEMPDRAGLAYER and inserts the polyline toggle at
     * index 3, which after setMode's layout lies between the hand and selection tools. It then
     * clicks the toggle so applyTool arms a polyline. Turning it off returns the mode to
     * OBJECTEXTRACT, removes the toggle and falls back to the selection tool. The active layer is
     * not changed here.
     */
    public final synchronized void setDragLayer(final boolean dragLayer) {
        if (dragLayer) {
            mode = MeasureType.TEMPDRAGLAYER;
            add(polylineButton, 3);
            polylineButton.doClick();
        }
        else {
            mode = MeasureType.OBJECTEXTRACT;
            remove(polylineButton);
            selectDefaultTool();
        }
        revalidate();
        repaint();
        applyTool();
    }

    public final void setEditor(final ProjectFrame paramViewerPanel) {
        this.editor = paramViewerPanel;
    }

    /** The canvas whose selection this tool bar follows. */
    public final void setCanvas(final Canvas canvas) {
        addSelectionListener(canvas);
    }

    /** The hand tool while the H key is down. */
    public final void beginPan() {
        selectHand();
    }

    public final void endPan() {
        // Ends on the selection tool, whatever tool was active before beginPan.
        selectSelectionTool();
    }

    /** Tool 1 is the hand, any other the selection tool. */
    public final void selectTool(final int index) {
        if (index == 1) {
            selectHand();
        }
        else {
            selectSelectionTool();
        }
    }

    /** While picking pixels no figure is drawn. */
    public final void setPicking(final boolean picking) {
        // Picking and drawing share the single dragMode flag, so ending either one ends drag mode
        // even if the other is still on.
        setDragMode(picking);
    }

    /** While another window draws on the viewer the tool bar draws nothing. */
    public final void setDrawingMode(final boolean drawing) {
        setDragMode(drawing);
    }

    /**
     * Entering drag mode moves drawing to the temporary drag layer; leaving it clears the
     * selection and returns to the layer of the editor's mode index. The selection is cleared only
     * on a true-to-false change, so repeated false calls leave it alone.
     */
    public final void setDragMode(final boolean paramBoolean) {
        if (dragMode == true && paramBoolean == false) {
            editor.getDrawing().getObjectModel().setSelection(null);
        }
        dragMode = paramBoolean;
        // a mode without a layer of its own (calibration, description) keeps the drag layer
        if (paramBoolean || editor.getDrawing().getObjectModel().getLayer(editor.getModeIndex()) != null)
            editor.getDrawing().getObjectModel().setActiveLayer(paramBoolean ? MeasureType.TEMPDRAGLAYER.getCode() : editor.getModeIndex());
        // In drag mode this call arms nothing; at most it swaps the hand tool for the selection
        // tool.
        applyTool();
    }

    /**
     * Colors and widths come from the editor's mode index. The figure type comes from the selected
     * toggle and, for the freehand tools, from this panel's mode. Nothing happens while the editor
     * has no drawing.
     */
    public final synchronized void applyTool() {
        if (editor.getDrawing() != null) {
            final ProjectFileHandler document = editor.getDrawing();

            // if selected an object or a drag mode, do not create a new object
            if (dragMode || document.getObjectModel().getActiveFigure() instanceof PointMarker) {
                // setSelected, unlike doClick, fires no action event, so switching to the
                // selection tool here does not re-enter applyTool. Canvas editing is then switched
                // on to match.
                if (handButton.isSelected()) {
                    selectionButton.setSelected(true);
                    editor.getCanvas().setEditMode(true);
                }
                return;
            }

            // Canvas editing is off only while the hand tool is selected.
            editor.getCanvas().setEditMode(!handButton.isSelected());

            final DrawingToolPanel selection = this;
            final ViewerPreferences config = editor.getProjectPreferences();

            final int modeIndex = selection.editor.getModeIndex();
            // set color
            if (modeIndex == MeasureType.NOTE.ordinal()) {
                selection.lineWidth = config.getNoteLineWidth();
                selection.color = config.getNoteLineColor();
                selection.filled = false;
            }
            else if (modeIndex == MeasureType.CALIBRATION.ordinal()
                    || modeIndex == MeasureType.MEASURE1D.ordinal()) {
                selection.lineWidth = config.getMeasure1dLineWidth();
                selection.color = config.getMeasure1dLineColor();
            }
            else if (modeIndex == MeasureType.IMAGEFACTORY.ordinal()) {
                boolean drawingLine = selection.freehandLineButton.isSelected();
                if (drawingLine) {
                    selection.lineWidth = (Integer) selection.lineSpinner.getValue();
                    selection.filled = false;
                }
                else {
                    selection.lineWidth = 1f;
                    selection.filled = true;
                }

                // With no class selected, the color stays whatever the previous call left.
                if (selection.classCombo.getSelectedIndex() != -1) {
                    selection.color = ((ClassLabel) selection.classCombo.getSelectedItem()).getColor();
                }
            }
            else {
                selection.lineWidth = config.getMeasure2dLineWidth();
                selection.color = config.getMeasure2dLineColor();
                selection.filled = config.isMeasure2dFilled();
            }

            // A new template object is created on every call. Example: in MEASURE2D with the
            // circle toggle selected, an Ellipse with the 2D line width, color and fill is armed.
            if (!selectionButton.isSelected()) {
                if (segmentButton.isSelected()) {
                    document.addObject(new LineShape(lineWidth, color));
                }
                else if (circleButton.isSelected()) {
                    document.addObject(new Ellipse(lineWidth, color, filled));
                }
                else if (polylineButton.isSelected()) {
                    document.addObject(new PolylineShape(lineWidth, color, filled, true));
                }
                else if (segmentsButton.isSelected()) {
                    // The segments tool is the unfilled PolylineShape variant, passing false where
                    // the polyline tool passes true as the last argument.
                    document.addObject(new PolylineShape(lineWidth, color, false, false));
                }
                else if (squareButton.isSelected()) {
                    document.addObject(new RectangleFigure(lineWidth, color, filled));
                }
                else if (freehandButton.isSelected() || freehandLineButton.isSelected()) {
                    // The freehand figure follows this panel's mode: an OrderedMarker in
                    // IMAGEFACTORY, a HighlightedShape in MEASURE1D and a FreehandShape otherwise.
                    if (mode == MeasureType.IMAGEFACTORY) {
                        // With no class chosen in the combo, no marker is armed.
                        if (classCombo.getSelectedItem() == null) {
                            document.addObject((Figure2) null);
                        }
                        else {
                            // The marker also records whether the freehand-line tool drew it and
                            // the id of the selected class.
                            document.addObject(new OrderedMarker(lineWidth, color, filled,
                                    freehandLineButton.isSelected(),
                                    ((ClassLabel) classCombo.getSelectedItem()).getId()));
                        }
                    }
                    else if (mode == MeasureType.MEASURE1D) {
                        document.addObject(new HighlightedShape(lineWidth, color));
                    }
                    else {
                        document.addObject(new FreehandShape(lineWidth, color, filled,
                                freehandLineButton.isSelected()));
                    }
                }
                else if (noteButton.isSelected()) {
                    document.addObject(new NoteFigure(lineWidth, color));
                }
                else {
                    // Reached with the hand tool selected, which arms nothing.
                    document.addObject((Figure2) null);
                }
            }
            else {
                // The selection tool disarms drawing with a null figure.
                document.addObject((Figure2) null);
            }
        }
    }

    /**
     * Clicks only when the hand is not already selected, so the listener and applyTool run only on
     * an actual change.
     */
    public final void selectHand() {
        if (!handButton.isSelected()) {
            handButton.doClick();
        }
    }

    public final void selectSelectionTool() {
        if (!selectionButton.isSelected()) {
            selectionButton.doClick();
        }
    }

    /** Selects the selection tool when neither the hand nor the selection tool is active. */
    private void selectDefaultTool() {
        // doClick fires toolListener, so applyTool runs as part of this call.
        if (!selectionButton.isSelected() && !handButton.isSelected()) {
            // automatically select the selection tool in this case.
            selectionButton.doClick();
        }
    }

    /**
     * Listener to monitor selection of objects and be able to do something about it.
     * 
     * @param paramCanvas
     */
    public final void addSelectionListener(final Canvas paramCanvas) {
        // Registers a new listener on every call; calling it twice for one canvas handles each
        // selection change twice.
        paramCanvas.addSelectionChangeListener(new SelectionListener());
    }

    /**
     * Created only through addSelectionListener, since its constructor is private.
     */
    final class SelectionListener
            implements PropertyChangeListener
    {
        private SelectionListener() {
        }

        public final void propertyChange(final PropertyChangeEvent paramPropertyChangeEvent) {
            // Only the selectedGraphic property is handled; other property changes are ignored.
            if ("selectedGraphic".equals(paramPropertyChangeEvent.getPropertyName())) {
                // handleSelection runs later on the event dispatch thread. The Thread object
                // serves only as a Runnable and is never started.
                EventQueue.invokeLater(new Thread() {
                    @Override
                    public final void run() {
                        final DrawingToolPanel selection = DrawingToolPanel.this;
                        selection.handleSelection();
                    }
                });
            }
        }
    }

    /**
     * Returns the figure distance steps away from the last selected figure in the current mode's
     * layer, wrapping at either end. With no selection, or when the selected figure is not in that
     * layer, the layer's last figure is returned; a missing or empty layer gives null. Wrapping
     * jumps to the opposite end, so callers pass only -1 or 1.
     */
    private Figure2 findAdjacentGraphic(final int distance) {
        List array = null;
        try {
            final Canvas canvas = editor.getDrawing().getObjectModel();
            final DrawingToolPanel panel = this;
            array = canvas.getLayer(panel.mode.getCode()).getChildren();
        }
        catch (Exception ex) {
        }
        if ((array != null) && (array.size() > 0)) {
            final List selectList = editor.getDrawing().getObjectModel().getSelected();
            Figure2 shape = null;
            if ((selectList != null) && (selectList.size() > 0)) {
                // The last entry of the selection list serves as the anchor.
                shape = (Figure2) selectList.get(selectList.size() - 1);
            }

            if (shape == null) {
                return (Figure2) array.get(array.size() - 1);
            }

            final int index1 = array.indexOf(shape);
            if (index1 == -1) {
                return (Figure2) array.get(array.size() - 1);
            }

            // Example with four figures: from index 0, distance -1 gives -1, which wraps to 3;
            // from index 3, distance 1 gives 4, which wraps to 0.
            int index2 = index1 + distance;
            if (index2 < 0) {
                index2 = array.size() - 1;
            }

            if (index2 > (array.size() - 1)) {
                index2 = 0;
            }

            return (Figure2) array.get(index2);
        }
        return null;
    }

    /**
     * Stores the list in the editor and refills the combo. The armed marker is not rebuilt until
     * applyTool runs again.
     */
    public final synchronized void setClasses(final ArrayList<ClassLabel> paramArrayList) {
        this.editor.setMarkerClasses(paramArrayList);
        ComboBoxUtils.fill(classCombo, paramArrayList.toArray());
    }

    /**
     * Centers the view on the middle of the figure's bounds and then selects it. For bounds x=10,
     * y=20, width 30, height 40, the center is (25, 40). A null figure or viewer does nothing.
     */
    public static void selectGraphic(final Figure2 paramGraphicShape,
            final ProjectFrame paramViewerPanel) {
        if ((paramGraphicShape != null) && (paramViewerPanel != null)) {
            Rectangle localRectangle = paramGraphicShape.getBounds2();
            paramViewerPanel.getCanvas().centerOn(
                    (localRectangle.x + (localRectangle.width / 2.0D)),
                    (localRectangle.y + (localRectangle.height / 2.0D)));
            paramViewerPanel.getDrawing().getObjectModel().select(paramGraphicShape);
        }
    }

    /**
     * Pushes the first selected figure into the panel the editor currently shows, when that panel
     * matches the editor's mode. Each cast of the current view sits in a try, so a view of another
     * type leaves the panel null and skips the update. A locked RectangleTool is ignored entirely.
     */
    public final void handleSelection() {
        List ls = editor.getDrawing().getObjectModel().getSelected();
        if (ls.size() == 0) {
            return;
        }

        final int modeIndx = editor.getModeIndex();

        // Uses the first selected figure, whereas the arrow buttons anchor on the last.
        Figure2 activeShape = (Figure2) ls.get(0);

        if (activeShape instanceof Figure) {
            Figure shape = (Figure) activeShape;
            if ((shape instanceof RectangleTool) && (((RectangleTool) shape).isLocked())) {
                return;
            }

            if (modeIndx == MeasureType.MEASURE1D.ordinal()) {
                final int layersourceshape = shape.getLayer().getLayerIndex();
                OneDimensionalPanel p1 = null;
                try {
                    p1 = (OneDimensionalPanel) editor.getCurrentView();
                }
                catch (Exception ex1) {
                }

                // Only line, highlighted and polyline figures from the 1D layer fill the
                // measurement table.
                if (layersourceshape == MeasureType.MEASURE1D.getCode() && p1 != null) {
                    if (shape instanceof LineShape || shape instanceof HighlightedShape
                            || shape instanceof PolylineShape) {
                        p1.updateTable(shape);
                    }
                }
            }
            else if (modeIndx == MeasureType.MEASURE2D.ordinal()) {
                final int layersourceshape = shape.getLayer().getLayerIndex();
                DrawingPropertiesPanel panel2d = null;
                try {
                    panel2d = (DrawingPropertiesPanel) editor.getCurrentView();
                }
                catch (Exception e) {
                }

                if ((layersourceshape == MeasureType.MEASURE2D.getCode()) && (panel2d != null)) {
                    panel2d.updateFromDrawing(shape);
                }
            }
            else if (modeIndx == MeasureType.NOTE.ordinal()) {
                final int layersourceshape = shape.getLayer().getLayerIndex();
                NotesPanel localPanelNotes = null;
                try {
                    localPanelNotes = (NotesPanel) editor.getCurrentView();
                }
                catch (Exception localException2) {
                }
                if ((layersourceshape == MeasureType.NOTE.getCode()) && (localPanelNotes != null)
                        && ((shape instanceof NoteFigure))) {
                    localPanelNotes.showNoteProperties((NoteFigure) shape);
                }
            }
            else if (modeIndx == MeasureType.CALIBRATION.ordinal()) {
                final int layersourceshape = shape.getLayer().getLayerIndex();
                CalibrationPanel p = null;
                try {
                    p = (CalibrationPanel) editor.getCurrentView();
                }
                catch (Exception ex) {
                }
                // The calibration line is taken only from the drag layer, and only while the
                // calibration panel reports mode 2.
                if (p != null && layersourceshape == MeasureType.TEMPDRAGLAYER.getCode()
                        && p.getMode() == 2) {
                    if (shape instanceof LineShape) {
                        final LineShape line = (LineShape) shape;
                        p.setMeasureLine(line);
                    }
                }
            }
        }
        else if (activeShape instanceof DrawnObject) {
            DrawnObject shape = (DrawnObject) activeShape;
            // Selecting an object here also reassigns it: if a class is selected in the
            // classification tabs, the object takes that class's id and color.
            if (modeIndx == MeasureType.OBJECTEXTRACT.ordinal()) {
                ClassificationTabs tabPanel1 = null;
                try {
                    tabPanel1 = (ClassificationTabs) editor.getCurrentView();
                }
                catch (Exception ex1) {
                }
                if (tabPanel1 != null) {
                    final ClassLabel cls = tabPanel1.getSelectedClass();
                    if (cls != null) {
                        // set class and color of selected object
                        shape.setIndex(cls.getId());
                        shape.setPaint(cls.getColor());
                    }
                    // Measurements are shown only while the objects tab is selected.
                    if (tabPanel1.isObjectsTabSelected()) {
                        tabPanel1.showObjectMeasures(shape);
                    }
                }
            }
        }
        // Syncs the popup's row with the selection for every non-empty selection except the
        // locked-rectangle case.
        if (editor.hasPopup()) {
            editor.getPopup().selectRow(activeShape);
        }
    }

    /**
     * Paints each unselected row with its class color as the background. Selected rows keep the
     * default highlight, and a null value renders with default colors.
     */
    final class ClassCellRenderer
            extends DefaultListCellRenderer
    {
        public ClassCellRenderer() {
        }

        @Override
        public final Component getListCellRendererComponent(final JList list, final Object value,
                final int index, final boolean isSelected, final boolean cellHasFocus) {

            // The superclass sets the text and default colors first, so only the background is
            // overridden afterward.
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            final ClassLabel label = (ClassLabel) value;
            if (!isSelected && label != null) {
                setBackground(label.getColor());
            }
            return this;
        }
    }
}
