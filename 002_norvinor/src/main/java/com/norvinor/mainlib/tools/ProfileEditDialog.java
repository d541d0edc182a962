/*
 * A non-modal editor for one RotatedLabel profile that previews edits live and keeps the profile's
 * earlier settings in fields. The constructor copies the flipped flag, smoothing, margin color,
 * name and selection into fields, then sets the widgets from the label. The slider, checkbox and
 * color listeners write straight to the profile and repaint, so the views show uncommitted
 * changes. apply copies the widget state into the saved fields and sets the pending name; dispose
 * always writes the saved fields back to the profile. OK, Cancel and the window's close button
 * each call app.closeEditor; exportValues writes the calibration and the profile's values.
 */
package com.norvinor.mainlib.tools;

import com.ui.widget.button.ColorButton;
import com.norvinor.drawing.RotatedLabel;
import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.ProfileListPanel;
import com.norvinor.operator.factory.TextFileExporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Options dialog for profile
 * = color, flag and smoothing
 */
public final class ProfileEditDialog extends JDialog {

    /**
     * Owning panel; it supplies the drawing context for repaints and handles closing through
     * closeEditor.
     */
    private ProfileListPanel app;
    /**
     * Saved flipped state, restored by dispose; only apply updates it.
     */
    private boolean normalize;
    /**
     * Saved smoothing, restored by dispose; only apply updates it.
     */
    private int smoothing;
    /**
     * Saved color, read with getMargin and restored through setPaint.
     */
    private Color color;
    /**
     * Pending name: rename changes only this field, and apply passes it to the profile.
     */
    private String profileName;
    /**
     * Saved selection state, read with isSelected and restored through setSelected3.
     */
    private boolean showBound;
    /**
     * The live profile that every listener edits.
     */
    private RotatedLabel profile;

    /**
     *  Default constructor
     */
    public ProfileEditDialog() {
        // Builds only the widgets; app and profile stay null.
        try {
            initComponents();
            pack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *  Constructor
     * @param app
     * @param label
     */
    public ProfileEditDialog(ProfileListPanel app, RotatedLabel label) {
        // non-modal dialog
        super(MainWindow.getMainFrame(), "Profile : " + label.toString(), false);
        // The saved fields are filled before initComponents, so profile is already set when the
        // listeners are attached.
        this.app = app;
        this.normalize = label.isFlipped();
        this.smoothing = label.getSmoothing();
        this.color = label.getMargin();
        this.profileName = label.toString();
        this.showBound = label.isSelected();
        this.profile = label;
        try {
            initComponents();
            // The slider listener is already registered, so if this value differs from the
            // slider's current value it fires once and rebuilds the path; setSelected on the
            // checkboxes fires no ActionEvent.
            smoothSlider.setValue(label.getSmoothing());
            normalizeCheck.setSelected(label.isFlipped());
            colorChooser.setColor(label.getMargin());
            showBoundCheck.setSelected(label.isSelected());
            pack();
        } catch (Exception e) {
            //not display critical error message here
            e.printStackTrace();
        }
    }

    /**
     * Initialize required components
     */
    private void initComponents() {
        GridBagConstraints gridBagConstraints;

        smoothBorder = new TitledBorder("Smooth");

        // The frame does nothing by itself on close; processWindowEvent sends the request to
        // app.closeEditor.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        exportButton.setToolTipText("Export the values in a text file");
        showBoundCheck.setOpaque(false);
        showBoundCheck.setText("Show Bound");
        showBoundCheck.addActionListener(new java.awt.event.ActionListener() {

            public final void actionPerformed(java.awt.event.ActionEvent evt) {
                toggleShowBound();
            }
        });

        // The slider uses the JSlider default range of 0 to 100, with major ticks every 20 and
        // minor ticks every 5.
        smoothSlider.setMajorTickSpacing(20);
        smoothSlider.setMinorTickSpacing(5);
        smoothSlider.setPaintLabels(true);
        smoothSlider.setPaintTicks(true);
        smoothSlider.setBorder(smoothBorder);
        SwingUtils.setPreferredWidth(smoothSlider, 180);
        // Every move sets the smoothing, rebuilds the path with 100 and repaints; nothing is kept
        // unless apply copies it.
        smoothSlider.addChangeListener(
                new ChangeListener() {

                    public final void stateChanged(ChangeEvent evt) {
                        profile.setSmoothing(smoothSlider.getValue());
                        profile.buildPath(100);
                        app.getDrawingContext().repaintViews();
                    }
                });

        centerPanel.setLayout(centerLayout);


        colorLabel.setText("Color :");
        colorLabel.setFont(AppFonts.getFont11());


        cancelButton.setText("Cancel");
        cancelButton.addActionListener(
                new ActionListener() {

                    public final void actionPerformed(ActionEvent evt) {
                        cancel();
                    }
                });
        buttonPanel.setLayout(buttonLayout);


        okButton.addActionListener(
                new ActionListener() {

                    public final void actionPerformed(ActionEvent evt) {
                        apply();
                    }
                });
        okButton.setText("OK");

        centerPanel.setBackground(new Color(147, 182, 210));

        normalizeCheck.setText("Normalize Data");
        normalizeCheck.setOpaque(false);
        // The live toggle uses setSelected2, while the saved state was read with isFlipped;
        // dispose restores it through setSelected2.
        normalizeCheck.addActionListener(
                new ActionListener() {

                    public final void actionPerformed(ActionEvent evt) {
                        profile.setSelected2(normalizeCheck.isSelected());
                        profile.buildPath(100);
                        app.getDrawingContext().repaintViews();
                    }
                });

        SwingUtils.initColorButton(colorChooser);

        // Refreshes the button's look and paints the profile in the new color right away.
        colorChooser.addColorListener(
                new ActionListener() {

                    public final void actionPerformed(ActionEvent evt) {
                        SwingUtils.updateColorButton(((ColorButton) evt.getSource()));
                        profile.setPaint(colorChooser.getColor());
                        app.getDrawingContext().repaintViews();
                    }
                });

        getContentPane().add(mainPanel);

        mainPanel.setLayout(mainLayout);


        renameButton.setText("Rename");
        renameButton.addActionListener(
                new ActionListener() {

                    public final void actionPerformed(ActionEvent evt) {
                        rename();
                    }
                });

        exportButton.setText("Export");
        exportButton.addActionListener(
                new ActionListener() {

                    public final void actionPerformed(ActionEvent evt) {
                        // The exporter receives this dialog, which provides getProfileName and
                        // exportValues.
                        TextFileExporter exporter = (new TextFileExporter(ProfileEditDialog.this));
                        exporter.saveFileAs();
                    }
                });


        mainPanel.add(centerPanel, BorderLayout.CENTER);

        mainPanel.add(buttonPanel, BorderLayout.SOUTH);

        // Button row: Export in column 0, OK in column 1, Cancel in column 2. Center grid: row 0
        // holds Rename, the color label and the color button; row 1 holds Normalize and Show
        // Bound; row 2 holds the slider, which spans three columns and fills horizontally.
        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(15, 15, 10, 0);
        buttonPanel.add(exportButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 22, 0, 10);
        centerPanel.add(showBoundCheck, gridBagConstraints);


        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(7, 15, 15, 15);
        centerPanel.add(smoothSlider, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 15, 0, 0);
        centerPanel.add(normalizeCheck, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(15, 15, 0, 0);
        centerPanel.add(renameButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(15, 2, 0, 0);
        centerPanel.add(colorChooser, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(15, 25, 0, 0);
        centerPanel.add(colorLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(15, 45, 10, 0);
        buttonPanel.add(okButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(15, 15, 10, 15);
        buttonPanel.add(cancelButton, gridBagConstraints);

    }

    // variables declaration
    private JPanel mainPanel = new JPanel();
    private BorderLayout mainLayout = new BorderLayout();
    private JPanel centerPanel = new JPanel();
    private GridBagLayout centerLayout = new GridBagLayout();
    private JLabel colorLabel = new JLabel();
    private JButton cancelButton = new JButton();
    private JPanel buttonPanel = new JPanel();
    private JButton okButton = new JButton();
    private GridBagLayout buttonLayout = new GridBagLayout();
    private JCheckBox normalizeCheck = new JCheckBox();
    private JSlider smoothSlider = new JSlider();
    private TitledBorder smoothBorder;
    private ColorButton colorChooser = new ColorButton();
    private JButton renameButton = new JButton();
    private JButton exportButton = new JButton();
    private JCheckBox showBoundCheck = new JCheckBox();
    // end variables declaration

    /**
     *	Triggers correct window closing
     */
    @Override
    protected final void processWindowEvent(WindowEvent e) {
        // The super call still delivers the event to any window listeners.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            app.closeEditor();
        }
        super.processWindowEvent(e);
    }

    /**
     *  Cleans source references
     */
    @Override
    protected final void finalize() throws Throwable {
        //clear cycle refs before close
        app = null;
        // Drops the references to the panel and the profile.
        profile = null;
        super.finalize();
    }

    /**
     *  override dispose() to 
     *  restore the saved profile settings
     */
    @Override
    public final void dispose() {
        // Writes the saved fields back to the profile: if smoothing was dragged from 3 to 10 and
        // then cancelled, the field still holds 3 and the profile returns to 3; after apply, the
        // field holds 10, so 10 stays.
        profile.setPaint(color);
        profile.setSelected2(normalize);
        profile.setSmoothing(smoothing);
        profile.setSelected3(showBound);
        // Rebuilds with the same argument the listeners use, so the restored path matches the
        // preview.
        profile.buildPath(100);
        app.getDrawingContext().repaintViews();
        super.dispose();
    }

    /**
     * ApplyChanges and close dialog
     */
    final void apply() {
        // Copying the widget state here makes dispose re-apply the edited values instead of the
        // earlier ones.
        color = colorChooser.getColor();
        normalize = normalizeCheck.isSelected();
        smoothing = smoothSlider.getValue();
        showBound = showBoundCheck.isSelected();
        // The name reaches the profile only at this point.
        profile.setText2(profileName);
        // The list is repainted first so it shows the new name.
        app.repaintList();
        app.closeEditor();
    }

    final void cancel() {
        // The saved fields are left unchanged, so dispose puts back the earlier settings.
        app.closeEditor();
    }

    public final void rename() {
        // The prompt starts with the profile's current text, and showInputDialog returns null when
        // the user cancels.
        String newName = (String) JOptionPane.showInputDialog(this, "Rename Profile : ", "Rename", JOptionPane.PLAIN_MESSAGE, null, null, profile.toString());
        // Null, empty or whitespace-only input is ignored; other input is stored without trimming.
        if (newName != null && !(newName.trim().equalsIgnoreCase(""))) {
            this.profileName = newName;
        }
    }

    public final void toggleShowBound() {
        // Shows the bound live; apply keeps it, and dispose otherwise restores the saved state.
        profile.setSelected3(showBoundCheck.isSelected());
        app.getDrawingContext().getCanvas().repaint();
        app.getDrawingContext().getMultiViewPanel().refresh();
    }

    public final ProfileListPanel getApp() {
        return app;
    }

    public final String getProfileName() {
        // Returns the profile's current text, not the pending name, so a rename shows here only
        // after OK.
        return profile.toString();
    }

    /**
     * Writes the calibration and the profile values
     * @param dest
     * @throws java.io.IOException
     */
    public final void exportValues(OutputStreamWriter dest) throws IOException {
        // A profile with no values writes nothing, not even the calibration lines.
        double[] values = profile.getValues();

        if (values == null) {
            return;
        }


        // calibration
        dest.write("Step=" + app.getDrawingContext().getCalibration().getScaledValue() + "\n");
        // Output is "Step=<scaled value>", then "Unit=<unit>", then one value per line, each
        // ending with "\n" on every platform.
        dest.write("Unit=" + app.getDrawingContext().getCalibration().getUnit() + "\n");

        //export profile values
        for (int i = 0; i < values.length; i++) {
            // String concatenation formats each double in Java's default way, e.g. 12.5 becomes
            // "12.5".
            dest.write("" + values[i] + "\n");
        }
    }
}
