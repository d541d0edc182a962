/*
 * Lets the user pick one of four calibration modes for a ProjectFrame and keeps the document's
 * Calibration in step with the widgets. The constructor builds the form and ends by calling
 * loadSettings, which copies the stored calibration into the widgets while suppressEvents is set.
 * After that, widget listeners recompute the scale field and call formatScaleText, which formats
 * the result label and also writes the panel state back into the Calibration. Load and export
 * share one lazily created CalibrationFileHandler. commit strips every LineShape from the active
 * drawing layer.
 */
package com.norvinor.mainlib;

import com.norvinor.drawing.AbstractOverlayLayer;
import com.norvinor.drawing.Figure2;
import com.norvinor.drawing.Layer;
import com.norvinor.drawing.LineShape;
import com.norvinor.mainlib.tools.AppFonts;
import com.norvinor.mainlib.tools.NumberFormats2;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.mainlib.tools.Unit;
import com.norvinor.mainlib.tools.Wrapper;
import com.norvinor.mainlib.tools.WindowPositioner;
import com.norvinor.measure.CustomCalibrationDialog;
import com.norvinor.measure.ShiftOriginDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel for choosing and editing the calibration mode of a document.
 */
public final class CalibrationPanel extends JPanel implements Committable {

    // Modes
    private int mode = 0;
    /**
     * Current scale in object units per pixel; formatScaleText resets it to 1 whenever it is not
     * positive or the mode is 0.
     */
    private double scale = 1d;
    /**
     * While true, formatScaleText only builds text and writes nothing into the Calibration; the
     * custom branch of updateModeControls also uses it to tell a reload apart from a user click.
     */
    private boolean suppressEvents = false;
    // File handler
    private CalibrationFileHandler fileDialog = null;
    // Subcomponents
    private LineShape measureLine;
    /**
     * Owner of the Calibration; every read and write goes through document.getCalibration() rather
     * than a cached copy, so applySettings can swap the object.
     */
    private ProjectFrame document;

    /**
     * Output unit shown in the result label and saved through setUnits; its listener is kept in a
     * field so loadSettings can detach it while it sets the selection.
     */
    private JComboBox unitCombo = new JComboBox(Unit.values());
    private ButtonGroup modeGroup = new ButtonGroup();
    private TitledBorder border;
    /**
     * Unit of the known distance, holding Wrapper items whose getValue gives the Unit; it is
     * enabled only in mode 2.
     */
    private JComboBox distanceUnitCombo = new JComboBox(Unit.getWrappedUnits().toArray());
    private JPanel formPanel = new JPanel();
    private JLabel resolutionLabel = new JLabel();
    /**
     * updateScale reads this value as the known distance along the drawn line, and the layout puts
     * it beside the "Known distance" label; formatScaleText also saves it as the Calibration
     * ratio.
     */
    private JFormattedTextField resolutionField = new JFormattedTextField();
    private JRadioButton noCalibrationButton = new JRadioButton();
    private JLabel knownDistanceLabel = new JLabel();
    private JRadioButton acquisitionButton = new JRadioButton();
    private JRadioButton drawLineButton = new JRadioButton();
    private JButton loadButton = new JButton();
    private JButton exportButton = new JButton();
    private BorderLayout borderLayout = new BorderLayout();
    private JPanel buttonPanel = new JPanel();
    private JLabel resultLabel = new JLabel();
    private GridBagLayout buttonLayout = new GridBagLayout();
    private GridBagLayout formLayout = new GridBagLayout();
    /**
     * Holds the device resolution in dpi for mode 1; the layout puts it beside the "Resolution
     * (dpi)" label.
     */
    private JSpinner distanceSpinner = new JSpinner();
    private ItemListener unitItemListener = new ItemListener() {

        public final void itemStateChanged(ItemEvent event) {
            resultLabel.setText(formatScaleText());
        }
    };
    /**
     * Kept as a field for the same reason as unitItemListener: loadSettings removes it before
     * setting the stored dpi.
     */
    private ChangeListener spinnerListener = new ChangeListener() {

        public final void stateChanged(ChangeEvent event) {
            updateFromSpinner();
        }
    };
    private JLabel unitLabel = new JLabel();
    private JRadioButton customButton = new JRadioButton();
    private JButton shiftOriginButton = new JButton();

    public CalibrationPanel(ProjectFrame document) {
        this.document = document;

        // Any exception while building the form is printed and swallowed, so the panel can be left
        // partly built.
        try {
            border = new TitledBorder("Calibration Mode");
            // One listener shared by all four radio buttons; updateModeControls works out the mode
            // from whichever button is selected.
            ActionListener modeChangeListener = new ActionListener() {

                public final void actionPerformed(ActionEvent e) {
                    updateModeControls();
                }
            };

            formPanel.setLayout(formLayout);
            resolutionLabel.setFont(AppFonts.getFont11());
            resolutionLabel.setText("Resolution (dpi) :");
            SwingUtils.setPreferredWidth(resolutionField, 80);
            // The bounds 0.000005 and Double.MAX_VALUE keep the known distance positive before it
            // becomes a divisor in computeScale.
            resolutionField.setFormatterFactory(
                NumberFormats2.createDoubleFormatterFactory(
                0.000005d,
                Double.MAX_VALUE));
            resolutionField.setValue(new Double(1.d));
            SwingUtils.configureField(resolutionField);
            // The "value" property changes only when an edit is committed, so the scale is
            // recomputed on commit rather than on each keystroke.
            resolutionField.addPropertyChangeListener("value", new PropertyChangeListener() {

                public final void propertyChange(PropertyChangeEvent event) {
                    updateScale();
                }
            });

            noCalibrationButton.setSelected(true);
            noCalibrationButton.setText("No calibration [pixel]");
            noCalibrationButton.addActionListener(modeChangeListener);
            knownDistanceLabel.setFont(AppFonts.getFont11());
            knownDistanceLabel.setText("Known distance :");
            acquisitionButton.setText("Image acquisition device");
            acquisitionButton.addActionListener(modeChangeListener);
            drawLineButton.setText("Enter a distance, then draw a line");
            drawLineButton.addActionListener(modeChangeListener);
            loadButton.setToolTipText("Load a calibration file");
            loadButton.setText("Load");
            loadButton.setIcon(new ImageIcon(this.getClass().getResource(
                "/com/norvinor/resources/icon16/import1.png")));
            loadButton.addActionListener(new ActionListener() {

                public final void actionPerformed(ActionEvent event) {
                    loadCalibration();
                }
            });
            exportButton.setToolTipText("Save a calibration file");
            exportButton.setText("Export");
            exportButton.setIcon(new ImageIcon(this.getClass().getResource(
                "/com/norvinor/resources/icon16/export1.png")));
            exportButton.addActionListener(new ActionListener() {

                public final void actionPerformed(ActionEvent event) {
                    exportCalibration();
                }
            });
            this.setLayout(borderLayout);
            buttonPanel.setLayout(buttonLayout);
            resultLabel.setForeground(Color.blue);
            resultLabel.setPreferredSize(new Dimension(200, 17));
            SwingUtils.initSpinner(distanceSpinner, 4000, 1, 999999, 100);
            distanceSpinner.addChangeListener(spinnerListener);
            formPanel.setBorder(border);
            unitLabel.setText("Output unit : ");
            buttonPanel.setBorder(null);
            customButton.setText("Custom calibration");
            customButton.addActionListener(modeChangeListener);
            shiftOriginButton.setText("Shift Image Origin");
            shiftOriginButton.addActionListener(new ActionListener() {

                public final void actionPerformed(ActionEvent e) {
                    showShiftOriginDialog();
                }
            });
            distanceUnitCombo.addItemListener(new ItemListener() {

                public final void itemStateChanged(ItemEvent e) {
                    updateScale();
                }
            });
            // Grouping makes the buttons mutually exclusive, which updateModeControls relies on
            // when it tests them one after another.
            modeGroup.add(noCalibrationButton);
            modeGroup.add(acquisitionButton);
            modeGroup.add(drawLineButton);
            modeGroup.add(customButton);
            unitCombo.addItemListener(unitItemListener);

            // Form rows run top to bottom: buttons for modes 0 and 1 in rows 0 and 1, dpi in row
            // 2, the draw-line button in row 3, the known distance in row 4, custom in row 5, then
            // result, output unit and the shift button.
            this.add(formPanel, BorderLayout.NORTH);
            this.add(buttonPanel, BorderLayout.CENTER);
            formPanel.add(noCalibrationButton, new GridBagConstraints(0, 0, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));
            formPanel.add(distanceUnitCombo, new GridBagConstraints(3, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 3, 0, 5), 0, 0));
            formPanel.add(unitLabel, new GridBagConstraints(0, 7, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(5, 5, 0, 0), 0, 0));
            formPanel.add(knownDistanceLabel, new GridBagConstraints(0, 4, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 18, 0, 0), 0, 0));
            formPanel.add(resolutionLabel, new GridBagConstraints(0, 2, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 18, 0, 0), 0, 0));
            formPanel.add(unitCombo, new GridBagConstraints(1, 7, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(5, 2, 5, 0), 0, 0));
            formPanel.add(distanceSpinner, new GridBagConstraints(2, 2, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 2, 0, 0), 0, 0));
            formPanel.add(resolutionField, new GridBagConstraints(2, 4, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 2, 0, 0), 0, 0));
            formPanel.add(drawLineButton, new GridBagConstraints(0, 3, 4, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(15, 0, 0, 5), 0, 0));
            formPanel.add(acquisitionButton, new GridBagConstraints(0, 1, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(2, 0, 0, 0), 0, 0));
            formPanel.add(resultLabel, new GridBagConstraints(0, 6, 4, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(15, 5, 0, 5), 0, 0));
            formPanel.add(customButton, new GridBagConstraints(0, 5, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(2, 0, 0, 0), 0, 0));
            formPanel.add(shiftOriginButton, new GridBagConstraints(0, 8, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(5, 5, 10, 0), 0, 0));
            buttonPanel.add(
                exportButton,
                new GridBagConstraints(
                1,
                0,
                1,
                1,
                1.0,
                1.0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE,
                new Insets(15, 25, 10, 20),
                0,
                0));
            buttonPanel.add(
                loadButton,
                new GridBagConstraints(
                0,
                0,
                1,
                1,
                0,
                1.0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE,
                new Insets(15, 25, 10, 10),
                0,
                0));

            // Called last so all listeners are attached; under suppressEvents they refresh the
            // widgets without writing back.
            loadSettings();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Load settings in this calibration dialog.
     */
    private void loadSettings() {
        // Setting the widgets below fires listeners that reach formatScaleText; the flag stops
        // them from overwriting the Calibration that is being read.
        suppressEvents = true;

        Calibration cSettings = document.getCalibration();
        // Without this detach, updateFromSpinner would recompute scale from the stored dpi before
        // the mode is known.
        distanceSpinner.removeChangeListener(spinnerListener);
        distanceSpinner.setValue(new Integer(cSettings.getResolution()));
        distanceSpinner.addChangeListener(spinnerListener);
        // This fires the value listener and so updateScale, which changes scale but cannot write
        // back while events are suppressed.
        resolutionField.setValue(new Double(cSettings.getRatio()));
        unitCombo.removeItemListener(unitItemListener);
        unitCombo.setSelectedItem(cSettings.getUnit());
        unitCombo.addItemListener(unitItemListener);

        // Each case selects its button and then calls updateModeControls to set mode and enable
        // fields; a stored mode outside 0 to 3 leaves the current selection and mode field
        // unchanged.
        switch (cSettings.getMode()) {
            case 2: // draw a line
                measureLine = cSettings.getDrawing();
                // The stored line is put back on the active layer so the user sees it again;
                // commit removes it when the panel is committed.
                if (measureLine != null) {
                    ((AbstractOverlayLayer) document.getDrawing().getObjectModel().getActiveLayer()).add((Figure2) measureLine);
                }
                drawLineButton.setSelected(true);
                updateModeControls();
                break;
            case 0: // no calibration
                noCalibrationButton.setSelected(true);
                // Mode 0 forces METER into the output combo; its listener is attached again by
                // now, but the suppression keeps this out of the Calibration.
                unitCombo.setSelectedItem(Unit.METER);
                updateModeControls();
                break;
            case 1: // acquisition device
                acquisitionButton.setSelected(true);
                updateModeControls();
                break;
            case 3: // custom calibration
                customButton.setSelected(true);
                updateModeControls();
                break;
            default:
                break;
        }

        // One ruler repaint after the reload, since the suppressed formatScaleText calls skipped
        // theirs.
        Calibration.repaintRuler(document.getCanvas());
        suppressEvents = false;
    }

    /**
     * Convenience method to convert a dpi value to a scale factor.
     */
    public static double dpiToScale(double dpi) {
        // Example: at 100 dpi the result is Unit.INCH.getFactor() / 100, so each pixel counts as
        // one hundredth of an inch in the factor's base measure.
        return Unit.INCH.getFactor() / dpi;
    }

    /**
     * Updates the scale factor from the spinner value (dpi).
     */
    private void updateFromSpinner() {
        // The cast relies on the spinner model holding Integer values; formatScaleText makes the
        // same cast.
        scale = dpiToScale(((Integer) distanceSpinner.getValue()).doubleValue());
        resultLabel.setText(formatScaleText());
    }

    public static double computeScale(double resolution, double distance, Unit unit) {
        return resolution * unit.getFactor() / distance;
    }

    private double readResolution() {
        return SwingUtils.getNumber(resolutionField).doubleValue();
    }

    /**
     * Update scale factor dynamically, should be called when changing either of resolution and distance / measurement fields,
     * in particular when changing the measuring line.
     */
    public final void updateScale() {
        double resolution = readResolution();
        // With no measuring line the known distance is spread over a single pixel.
        double distance = 1;//1 pixel
        if (measureLine != null) {
            distance = measureLine.getLength();
        }
        // The floor of 1 keeps the division finite for a missing line or a line shorter than one
        // pixel.
        if (distance < 1) {
            distance = 1;
        }
        scale = computeScale(resolution, distance, ((Wrapper) distanceUnitCombo.getSelectedItem()).
            getValue());
        resultLabel.setText(formatScaleText());
    }

    /**
     * Apply a given scale factor to current calibration. Update GUI accordingly.
     * @param scaleFactor Scale factor, in object unit / pixel.
     */
    public final void applyScale(double scaleFactor, int unit) {
        // The combos are left as they are, so the label uses the output unit already selected; the
        // unit argument goes straight into setUnitType.
        scale = scaleFactor;
        document.getCalibration().setUnitType(unit);
        resultLabel.setText(formatScaleText());
    }

    /**
     * Field availability depending on current mode.
     */
    public final void updateModeControls() {
        // Everything is disabled first, and each branch enables only what its mode needs.
        distanceSpinner.setEnabled(false);
        distanceUnitCombo.setEnabled(false);
        resolutionField.setEnabled(false);
        unitCombo.setEnabled(true);

        if (noCalibrationButton.isSelected()) {
            mode = 0;
            unitCombo.setEnabled(false);
            resultLabel.setText(formatScaleText());
        } else if (acquisitionButton.isSelected()) {
            mode = 1;
            distanceSpinner.setEnabled(true);
            updateFromSpinner();
        } else if (drawLineButton.isSelected()) {
            mode = 2;
            distanceUnitCombo.setEnabled(true);
            resolutionField.setEnabled(true);

            // Unit
            int currentUnitId = document.getCalibration().getUnitType();
            for (int u = 0; u < distanceUnitCombo.getItemCount(); u++) {
                Unit unit = ((Wrapper) distanceUnitCombo.getItemAt(u)).getValue();
                if (unit.getId() == currentUnitId) {
                    distanceUnitCombo.setSelectedIndex(u);
                    return;
                }
            }
            // Previous unit not found: fall back to the second entry.
            distanceUnitCombo.setSelectedIndex(1);

        } else if (customButton.isSelected()) {
            mode = 3;
            // A user click opens the custom dialog; during loadSettings the stored scale is taken
            // instead, so no dialog appears on reload.
            if (!suppressEvents) {
                CustomCalibrationDialog ccd = new CustomCalibrationDialog(CalibrationPanel.this);
                WindowPositioner.setLocationClamped(ccd, customButton.getLocationOnScreen());
                ccd.setVisible(true);
            } else {
                // From settings
                scale = document.getCalibration().getScale();
                resultLabel.setText(formatScaleText());
            }
        }
    }

    /**
     * Getter for measurement mode.
     */
    public final int getMode() {
        return mode;
    }

    /**
     * Returns a display text for the current scale factor. Unless events are suppressed, the panel state is also stored
     * into the document calibration.
     */
    private String formatScaleText() {
        Unit unit = (Unit) unitCombo.getSelectedItem();
        // This overwrites the scale field itself, not just the shown value, so a later write-back
        // stores 1 for mode 0 or a non-positive scale.
        if (scale <= 0 || mode == 0) {
            scale = 1;
            unit = Unit.PIXEL;
        }
        double readableScale = scale;
        // Pixels are shown with a ratio of 1 whatever scale holds.
        if (unit.equals(Unit.PIXEL)) {
            readableScale = 1;
        }

        // The write-back stores the line, distance, mode, dpi, scale and output unit; the distance
        // unit is stored only in mode 2, and setUnits takes the combo's unit even when the label
        // shows PIXEL.
        if (!suppressEvents) {
            Calibration cSettings = document.getCalibration();
            cSettings.setDrawing(measureLine);
            cSettings.setRatio(readResolution());
            cSettings.setMode(mode);
            cSettings.setResolution(((Integer) distanceSpinner.getValue()).intValue());
            cSettings.setScale(scale);
            if (mode == 2) {
                cSettings.setUnitType(((Wrapper) distanceUnitCombo.getSelectedItem()).getValue().getId());
            }
            cSettings.setUnits(((Unit) unitCombo.getSelectedItem()).getId());
            Calibration.repaintRuler(document.getCanvas());
        }

        // Example: in mode 0 the unit becomes PIXEL and readableScale 1, so formatRatio gets
        // PIXEL.convert(1) and the pixel label.
        return Calibration.formatRatio(unit.convert(readableScale), unit.getLabel());
    }

    /**
     * Loads calibration settings from a file.
     */
    final void loadCalibration() {
        // One handler is created on first use and shared by load and export.
        if (fileDialog == null) {
            fileDialog = new CalibrationFileHandler(this);
        }
        fileDialog.openFile();
    }

    /**
     * Saves current calibration settings to a file.
     */
    final void exportCalibration() {
        if (fileDialog == null) {
            fileDialog = new CalibrationFileHandler(this);
        }
        fileDialog.saveFileAs();
    }

    /*
     * Called when a measurement line has been drawn.
     */
    public final void setMeasureLine(LineShape measureLine) {
        try {
            // The clone is kept so later edits to the drawn figure do not change the stored line,
            // and clearing its layer detaches the copy from the drawing.
            this.measureLine = (LineShape) measureLine.clone();
            this.measureLine.setLayer((Layer) null);
        } catch (CloneNotSupportedException exception) {
            // If cloning fails the line is dropped, and updateScale falls back to a distance of
            // one pixel.
            this.measureLine = null;
        }
        updateScale();
    }

    public final void applySettings(Calibration s) {
        // The new Calibration must be set before loadSettings, which reads it back from the
        // document.
        document.setCalibration(s);
        loadSettings();
    }

    /**
     * @return The document's calibration settings.
     */
    public final Calibration getSettings() {
        return document.getCalibration();
    }

    @Override
    protected final void finalize() throws Throwable {
        fileDialog = null;
        measureLine = null;
        document = null;
        super.finalize();
    }

    public final boolean commit() {
        // Remove measuring lines.
        Layer drawingLayer = document.getDrawing().getObjectModel().getActiveLayer();
        List elements = drawingLayer.getChildren();
        // Walking backwards keeps the indices of elements not yet visited valid as elements are
        // removed.
        for (int n = elements.size() - 1; n >= 0; n--) {
            if (elements.get(n) instanceof LineShape) {
                drawingLayer.removeElement((Figure2) elements.get(n));
            }
        }

        // Returns true in every case; nothing here can reject a commit.
        return true;
    }

    public final ProjectFrame getDocument() {
        return document;
    }

    public final void showShiftOriginDialog() {
        ShiftOriginDialog dialog = new ShiftOriginDialog(CalibrationPanel.this);
        // The dialog opens near the custom calibration button and is clamped by WindowPositioner.
        WindowPositioner.setLocationClamped(dialog, customButton.getLocationOnScreen());
        dialog.setVisible(true);
    }
}
