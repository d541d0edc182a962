/*
 * A modal dialog that writes label text onto the shapes held in a table model, then gives a font,
 * a color and a target layer to the drawing's drag layer. The public constructor turns the model's
 * column names into the field choices and pulls one shape per row from the column just past the
 * last reported column. Apply builds a Font from the font widgets and writes either 1-based row
 * numbers or cell text into every shape, then updates the drag layer and repaints. For element
 * types whose ordinal lies from NOTE to MEASURE2D, shapes are also cast to Figure and given
 * measured label bounds. Clear empties the text and points the drag layer at no layer.
 */
package com.norvinor.mainlib.tools;

import com.ui.widget.button.ColorButton;
import com.norvinor.drawing.DragLayer;
import com.norvinor.drawing.Figure;
import com.norvinor.drawing.Figure2;
import com.norvinor.drawing.Layer;
import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.MeasureType;
import com.norvinor.mainlib.ProjectFrame;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.font.FontRenderContext;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableModel;

/**
 * Manages label display of the measured shapes
 */
public final class LabelDialog extends JDialog {

    // labelled shapes
    private Figure2[] labels;
    // file content
    private javax.swing.table.TableModel tableModel;
    /**
     * Ordinal of a MeasureType, supplied as the constructor's mode; it selects the
     * Figure-with-bounds path and, through MeasureType.fromIndex, the layer handed to the drag
     * layer.
     */
    private int elementType;
    // front end
    private ProjectFrame view;
    //---- ROOT PANEL
    private JPanel rootPanel = new JPanel();
    private BorderLayout rootLayout = new BorderLayout();
    //---- BUTTONS PANEL
    private JPanel southPanel = new JPanel();
    private GridBagLayout southLayout = new GridBagLayout();
    private JButton applyButton = new JButton();
    private JButton clearButton = new JButton();
    //---- MAIN PANEL
    private JPanel northPanel = new JPanel();
    private BorderLayout northLayout = new BorderLayout();
    private JPanel fontPanel = new JPanel();
    private GridBagLayout fontLayout = new GridBagLayout();
    private JLabel fontNameLabel = new JLabel();
    /**
     * The first entry is "Default", followed by the system font families; the selected string goes
     * straight into the Font constructor.
     */
    private JComboBox fontNameCombo = new JComboBox();
    private JLabel sizeLabel = new JLabel();
    /**
     * Filled from FONT_SIZES; the selected string is parsed with Integer.parseInt in
     * applySettings.
     */
    private JComboBox sizeCombo = new JComboBox();
    private TitledBorder fontBorder;
    private JPanel labelPanel = new JPanel();
    private TitledBorder labelBorder;
    private GridBagLayout labelLayout = new GridBagLayout();
    private JLabel labelTextLabel = new JLabel();
    /**
     * Index 0 means "row number"; any index k above 0 means table column k-1.
     */
    private JComboBox fieldCombo = new JComboBox();
    private ColorButton colorChooser = new ColorButton();
    private JLabel colorLabel = new JLabel();
    private JLabel maxLengthLabel = new JLabel();
    /**
     * Maximum number of characters kept from non-numeric cell text before "..." is appended.
     */
    private JSpinner maxLengthSpinner = new JSpinner();
    private JButton closeButton = new JButton();
    private JCheckBox boldCheck = new JCheckBox();
    private JCheckBox italicCheck = new JCheckBox();

    /**
     * Constructor
     */
    private LabelDialog() {
        // Builds only the widgets; view, tableModel and labels stay null.
        try {
            initComponents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mode is a MeasureType ordinal; tableModel may be null, in which case both the field list and
     * the shape array end up empty.
     */
    public LabelDialog(final ProjectFrame view, final javax.swing.table.TableModel tableModel, final int mode) {
        // Owned by the main frame and modal, so the caller that shows it is blocked until it is
        // closed.
        super(MainWindow.getMainFrame(), "Labeling", true);
        // window events for processWindowEvent
        this.enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        // init model with source file
        this.tableModel = tableModel;
        // set global measurement mode
        this.elementType = mode;
        this.view = view;
        try {
            initComponents();

            String[] columnList;

            if (tableModel != null) {
                // One extra leading slot for the row number: a model with 3 columns gives {"row
                // number", col0, col1, col2}, which is why applySettings subtracts 1 from the
                // combo index.
                columnList = new String[tableModel.getColumnCount() + 1];
                //Label and properties
                columnList[0] = "row number";

                for (int i = 1; i < columnList.length; i++) {
                    columnList[i] = tableModel.getColumnName(i - 1);
                }

            } else {
                columnList = new String[]{};
            }



            // provide output data source
            labels = collectLabels();

            // labels is collected first so the shape array is ready before any widget can be used.
            ComboBoxUtils.fill(fieldCombo, columnList);
            ComboBoxUtils.fill(sizeCombo, FONT_SIZES);

            // "Default" is not a real family name; for a name it does not know, Font falls back to
            // a default family.
            ComboBoxUtils.fill(fontNameCombo, "Default", GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());

            // Index 2 of FONT_SIZES selects "10" as the starting size.
            sizeCombo.setSelectedIndex(2);
            fontNameCombo.setSelectedIndex(0);


            // Packed after the combos are filled so their contents are included in the preferred
            // size.
            this.pack();
        } catch (Exception e) {
            // A failure here is only printed; the dialog stays with whatever has been set up so
            // far.
            e.printStackTrace();
        }
    }

    /**
     * Initialize required components
     */
    private void initComponents() {
        GridBagConstraints gridBagConstraints;

        this.fontBorder = new TitledBorder("Font");
        this.labelBorder = new TitledBorder("Label");

        rootPanel.setLayout(rootLayout);

        SwingUtils.setPreferredWidth(fieldCombo, 185);


        southPanel.setLayout(southLayout);

        applyButton.setText("Apply");
        applyButton.addActionListener(
                new ActionListener() {

                    public final void actionPerformed(ActionEvent evt) {
                        applySettings();
                    }
                });

        // The Clear button calls applyLabels, which removes the labels rather than applying them.
        clearButton.addActionListener(
                new ActionListener() {

                    public final void actionPerformed(ActionEvent evt) {
                        applyLabels();
                    }
                });
        clearButton.setText("Clear");

        northPanel.setLayout(northLayout);

        fontPanel.setLayout(fontLayout);

        fontNameLabel.setText("Name :");

        sizeLabel.setText("Size :");
        fontPanel.setBorder(fontBorder);

        labelPanel.setBorder(labelBorder);
        labelPanel.setLayout(labelLayout);

        labelTextLabel.setText("Label :");

        SwingUtils.initColorButton(colorChooser);
        colorChooser.setColor(Color.black);
        // The listener only refreshes the button's look; the chosen color is read later in
        // applySettings, so a color change shows only after Apply.
        colorChooser.addColorListener(
                new ActionListener() {

                    public final void actionPerformed(ActionEvent evt) {
                        SwingUtils.updateColorButton(((ColorButton) evt.getSource()));
                    }
                });

        colorLabel.setText("Color :");

        maxLengthLabel.setText("Text max (char.) :");
        maxLengthLabel.setToolTipText("");

        SwingUtils.initSpinner(maxLengthSpinner, 50, 5, 150, 5);

        // GLOBAL SETTINGS
        closeButton.setText("Close");
        // Close disposes without undoing labels that were already applied.
        closeButton.addActionListener(
                new ActionListener() {

                    public final void actionPerformed(ActionEvent evt) {
                        dispose();
                    }
                });

        boldCheck.setText("Bold");

        italicCheck.setText("Italic");

        this.getContentPane().add(rootPanel);

        rootPanel.add(southPanel, BorderLayout.SOUTH);

        // South row: Clear in column 0, Apply in column 1, Close in column 2 (added at the end of
        // this method).
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(25, 20, 10, 15);
        southPanel.add(clearButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(25, 15, 10, 15);
        southPanel.add(applyButton, gridBagConstraints);

        rootPanel.add(northPanel, BorderLayout.NORTH);

        northPanel.add(fontPanel, BorderLayout.CENTER);

        // Font panel grid: row 0 holds the name label (columns 0-1) and the name combo (columns
        // 2-4); row 1 holds the size label, the size combo (columns 1-2), Bold in column 3 and
        // Italic in column 4.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 2, 5, 0);
        fontPanel.add(sizeCombo, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        fontPanel.add(fontNameLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 2, 0, 5);
        fontPanel.add(fontNameCombo, gridBagConstraints);

        northPanel.add(labelPanel, BorderLayout.NORTH);

        // Label panel grid: row 0 holds the field label and combo; row 1 holds the max-length
        // label (columns 0-1) and the spinner in column 2; row 2 holds the color label and button.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        labelPanel.add(maxLengthLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 2);
        labelPanel.add(labelTextLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 2, 0, 5);
        labelPanel.add(fieldCombo, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 2, 0, 0);
        labelPanel.add(maxLengthSpinner, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 0);
        labelPanel.add(colorLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 2, 5, 0);
        labelPanel.add(colorChooser, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 0);
        fontPanel.add(italicCheck, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 0);
        fontPanel.add(boldCheck, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 0);
        fontPanel.add(sizeLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(25, 15, 10, 20);
        southPanel.add(closeButton, gridBagConstraints);
    }

    /**
     * Point sizes kept as strings because they are shown directly in the combo; each must parse as
     * an int.
     */
    private static String[] FONT_SIZES =
    {
        "8",
        "9",
        "10",
        "11",
        "12",
        "13",
        "14",
        "15",
        "16"
    };

    /**
     *	Triggers correct window closing
     */
    @Override
    protected final void processWindowEvent(WindowEvent e) {
        // Window events are enabled in the constructor, so a close request reaches this point and
        // disposes the dialog.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            this.dispose();
        }
        // The super call still lets registered window listeners receive the event.
        super.processWindowEvent(e);
    }

    /**
     *  Cleans source references
     */
    @Override
    protected final void finalize() throws Throwable {
        //clear cycle refs before close
        this.view = null;
        // Drops the references to the view and the model so they are no longer held through this
        // dialog.
        this.tableModel = null;
        super.finalize();
    }

    /**
     * Clears the labels of all shapes
     */
    public final void applyLabels() {
        // This range test depends on the declaration order of MeasureType: element types from NOTE
        // to MEASURE2D have their label bounds cleared through a Figure cast, while the others
        // have only their text cleared.
        if (elementType >= MeasureType.NOTE.ordinal() && elementType <= MeasureType.MEASURE2D.ordinal()) {

            for (int i = 0; i < labels.length; i++) {
                Figure fig = (Figure) labels[i];
                fig.setText((String) null);
                fig.setLabelBounds((Rectangle) null);
            }
        } else {

            for (int i = 0; i < labels.length; i++) {
                labels[i].setText((String) null);
            }
        }
        // Setting the layer reference to null leaves the drag layer with no measure layer to
        // label.
        view.getDrawing().getObjectModel().getDragLayer().setLayerRef(null);
        // Both the main canvas and the multi-view panel are refreshed so every view drops the old
        // labels.
        view.getCanvas().repaint();
        view.getMultiViewPanel().refresh();

    }

    /**
     * Reads the field, font and color widgets, writes label text into every shape, then updates
     * the drag layer; the text must be written first, because the bounds path measures it with the
     * new font.
     */
    public final void applySettings() {

        int field = fieldCombo.getSelectedIndex();

        // All FONT_SIZES entries are numeric, so the parse succeeds for any item in the list.
        int fontSize = Integer.parseInt(sizeCombo.getSelectedItem().toString());

        int fontStyle = Font.PLAIN;
        if (boldCheck.isSelected() && italicCheck.isSelected()) {
            // BOLD (1) and ITALIC (2) are separate bits, so their sum 3 is the same as BOLD |
            // ITALIC.
            fontStyle = Font.BOLD + Font.ITALIC;
        } else if (boldCheck.isSelected()) {
            fontStyle = Font.BOLD;
        } else if (italicCheck.isSelected()) {
            fontStyle = Font.ITALIC;
        }

        Font generated = new Font(fontNameCombo.getSelectedItem().toString(), fontStyle, fontSize);

        Layer measureUsed = null;
        // field is -1 when the combo has no selection; then neither branch runs, no text is
        // written and measureUsed stays null.
        if (field == 0) {
            //generate label based on the element number
            if (elementType >= MeasureType.NOTE.ordinal() && elementType <= MeasureType.MEASURE2D.ordinal()) {
                // Numbering with bounds for Figure-type elements; other types get text only.
                applyNumberFont(generated);
            } else {
                numberLabels();
            }

            //set used master shape
            measureUsed = view.getDrawing().getObjectModel().getLayer(MeasureType.fromIndex(elementType).getCode());


        } else if (field > 0) {
            //generate label based on column's content
            if (elementType >= MeasureType.NOTE.ordinal() && elementType <= MeasureType.MEASURE2D.ordinal()) {
                // Maps the combo index to the table column: index 1 reads column 0.
                applyColumnFont(field - 1, generated);
            } else {
                applyColumnText(field - 1);
            }

            // Same layer lookup as the numbering branch, keyed by the element type.
            measureUsed = view.getDrawing().getObjectModel().getLayer(MeasureType.fromIndex(elementType).getCode());
        }

        //update labeller
        DragLayer labeller = view.getDrawing().getObjectModel().getDragLayer();
        // The drag layer receives the color, the font and the layer; the layer is null when no
        // field was selected.
        labeller.setLabelColor(colorChooser.getColor());
        labeller.setLabelFont(generated);
        labeller.setLayerRef(measureUsed);


        // Repaints so the new text and font appear in the canvas and in the multi-view panel.
        view.getCanvas().repaint();
        view.getMultiViewPanel().refresh();

    }

    /**
     * Apply column content and label bounds to all labels
     * @param column
     * @param generated
     */
    private void applyColumnFont(final int column, final Font generated) {
        //measure font
        FontRenderContext frc = ((Graphics2D) view.getCanvas().getGraphics()).getFontRenderContext();
        String content;

        // The spinner value is an Integer, so the cast and unboxing give the character limit.
        int maxLength = ((Integer) maxLengthSpinner.getValue()).intValue();

        // Row i of the table is paired with labels[i], which collectLabels read from that same
        // row.
        for (int i = 0; i < labels.length; i++) {

            Object value = tableModel.getValueAt(i, column);

            // Doubles are formatted and never shortened; only other values are cut, e.g. with a
            // limit of 5, "abcdefgh" becomes "abcde...", up to three characters over the limit.
            if (value instanceof Double) {
                content = NumberFormats.formatDecimal(((Double) value).doubleValue());
            } else if (value == null) {
                // A null cell gives an empty label, not the text "null".
                content = "";
            } else {
                content = value.toString();
                if (content.length() > maxLength) {
                    content = content.substring(0, maxLength) + "...";
                }
            }

            // The cast to Figure is needed for setLabelBounds; this path is only taken for the
            // NOTE to MEASURE2D range.
            Figure fig = (Figure) labels[i];
            fig.setText(content);
            // The bounds are measured with the canvas's FontRenderContext so they match how the
            // canvas draws the text; the rectangle is relative to the baseline, so its y is
            // usually negative.
            fig.setLabelBounds(generated.getStringBounds(content, frc).getBounds());
        }

    }

    /**
     * Apply column content to all labels
     * @param column
     */
    private void applyColumnText(final int column) {
        String content;

        // Same cell-to-text rules as applyColumnFont, without measuring bounds.
        int maxLength = ((Integer) maxLengthSpinner.getValue()).intValue();

        for (int i = 0; i < labels.length; i++) {
            Object value = tableModel.getValueAt(i, column);

            if (value instanceof Double) {
                content = NumberFormats.formatDecimal(((Double) value).doubleValue());
            } else if (value == null) {
                content = "";
            } else {
                content = value.toString();
                if (content.length() > maxLength) {
                    content = content.substring(0, maxLength) + "...";
                }
            }

            // Set through Figure2 with no cast, so any Figure2 shape is accepted.
            labels[i].setText(content);

        }
    }

    /**
     * apply enumerated labels to all shapes (elements)
     * @param generated
     */
    private void applyNumberFont(final Font generated) {
        // The render context comes from the canvas graphics so the measured bounds match its
        // drawing.
        FontRenderContext frc = ((Graphics2D) view.getCanvas().getGraphics()).getFontRenderContext();
        for (int i = 0; i < labels.length; i++) {
            Figure fig = (Figure) labels[i];
            // Numbers are 1-based: the shape in row 0 is labeled "1".
            String content = String.valueOf(i + 1);
            fig.setText(content);
            fig.setLabelBounds(generated.getStringBounds(content, frc).getBounds());
        }
    }

    /**
     * apply enumerated labels to all shapes (elements)
     */
    private void numberLabels() {
        // Text-only numbering for element types outside the NOTE to MEASURE2D range.
        for (int i = 0; i < labels.length; i++) {
            labels[i].setText(String.valueOf(i + 1));
        }
    }

    /**
     * Collect labels from the column after the last table column
     * @return
     */
    private Figure2[] collectLabels() {

        // An empty array makes every label loop a no-op.
        if (tableModel == null || tableModel.getRowCount() < 1) {
            return new Figure2[]{};
        }

        //test if table adapter has geometries
        try {
            // Reads one column past the last reported one, where a model carrying shapes exposes
            // them; any exception or non-Figure2 value means the model has no shapes.
            Object datum = tableModel.getValueAt(0, tableModel.getColumnCount());
            if (!(datum instanceof Figure2)) {
                return new Figure2[]{};
            }
        } catch (Exception e) {
            return new Figure2[]{};
        }

        // Only row 0 was tested; the other rows are cast directly.
        Figure2[] adapted = new Figure2[tableModel.getRowCount()];
        int key = tableModel.getColumnCount();
        for (int i = 0; i < adapted.length; i++) {
            //collect labels
            adapted[i] = (Figure2) tableModel.getValueAt(i, key);
        }
        return adapted;
    }
}
