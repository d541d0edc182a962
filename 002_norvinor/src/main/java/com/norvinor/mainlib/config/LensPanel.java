/*
 * Builds the lens (magnifier) page of the preferences dialog and keeps it in step with the shared
 * ViewerPreferences held by the ProjectFrame. On construction it lays out the widgets, snapshots
 * the current lens settings into the "original config" fields and fills the widgets from them.
 * Widget listeners only set the dirty flag, except that a width change recomputes the height while
 * proportions are constrained. apply() copies widget values into the preferences, store() writes
 * the snapshot back, and refresh() pushes the settings to the frame's lens panel and clears the
 * dirty flag.
 */
package com.norvinor.mainlib.config;

import com.ui.widget.button.ColorButton;
import com.norvinor.mainlib.LensControlPanel;
import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.tools.ComboBoxUtils;
import com.norvinor.mainlib.tools.SwingUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Config for Lens
 */
public final class LensPanel extends PreferencePanel {


    /** parent window */
    private ProjectFrame viewer;

    // original config
    private int lensWidth;
    /**
     * Snapshot fields are filled by load(true) and only read back by store().
     */
    private int lensHeight;
    private boolean constrainProportions;
    private int lineWidth;
    private Color lineColor;
    private int interpolationType;
    private boolean roundShape;
    /**
     * Height divided by width. The width listener multiplies the new width by it to get the
     * height.
     */
    private double aspectRatio = 1.0d;

    // gui
    private JLabel lineWidthLabel = new JLabel();
    private ColorButton borderColorButton = new ColorButton();
    private JLabel heightLabel = new JLabel();
    private JLabel interpolationLabel = new JLabel();
    private JComboBox interpolationCombo = new JComboBox();
    private JLabel borderColorLabel = new JLabel();
    private JLabel widthLabel = new JLabel();
    private JSpinner widthSpinner = new JSpinner();
    private JSpinner heightSpinner = new JSpinner();
    private JSpinner lineWidthSpinner = new JSpinner();

    private ChangeListener spinnerListener = new ChangeListener() {
        public final void stateChanged(final ChangeEvent e) {
            // Only the width spinner drives the other one. Height and line-width changes fall
            // through to the dirty flag.
            if(e.getSource() == widthSpinner) {
                if(constrainBox.isSelected()) {
                    final double w = ((Integer)widthSpinner.getValue()).doubleValue();
                    // Example: width 200, height 100 gives ratio 0.5. Changing width to 300 sets
                    // height to (int)150.0 = 150. The cast truncates, so a ratio of 0.333 with
                    // width 100 gives 33. This setValue re-enters stateChanged for the height
                    // spinner, which only marks dirty.
                    heightSpinner.setValue((int)(w * aspectRatio));
                }
            }
            // Every spinner change marks the page dirty, including the height update made just
            // above.
            setDirty(true);
        }
    };

    // event
    private ItemListener itemListener = new ItemListener() {
        // Fires for the interpolation combo only.
        public final void itemStateChanged(ItemEvent e) {
            setDirty(true);
        }
    };


    /**
     * jbInit must run before load, because load detaches and reattaches listeners that jbInit
     * attached.
     */
    public LensPanel(final ProjectFrame viewer) {
        this.viewer = viewer;
        setTitle("Lens");

        // init combobox choices
        ComboBoxUtils.fill(interpolationCombo, LensControlPanel.interpolationModes);
        // gui
        try {
            // Although constrainBox and roundBox are declared further down, their initializers run
            // before this body, so jbInit and load can use them.
            jbInit();
            // Capturing here overrides the default selection jbInit gives to constrainBox with the
            // stored preference.
            load(true);
            // Ratio is taken from the spinner values just loaded, and the height spinner's enabled
            // state is set.
            updateAspectRatio();
        } catch(Exception ex) {
            // Any failure is only printed, so the panel can come up partly built.
            ex.printStackTrace();
        }
    }



    @Override
    protected final void load(final boolean captureValues) {
        // With captureValues false, only the widgets are refreshed from the preferences and the
        // snapshot is kept.
        ViewerPreferences pref = viewer.getProjectPreferences();
        if(captureValues) {
            interpolationType = pref.getInterpolationType();
            lineColor = pref.getZoomLineColor();
            lineWidth = pref.getZoomLineWidth();
            lensHeight = pref.getMagHeight();
            constrainProportions = pref.isZoomConstrain();
            lensWidth = pref.getMagWidth();
            roundShape = pref.isZoomRoundShape();

            // Same height/width ratio as updateAspectRatio, but from the stored values, whether or
            // not constrain is on.
            aspectRatio = ((double)lensHeight) / ((double)lensWidth);
        }

        // Listeners are detached around each programmatic set so loading does not mark the page
        // dirty. For the width spinner, it also stops the height from being recomputed from the
        // old ratio.
        interpolationCombo.removeItemListener(itemListener);
        interpolationCombo.setSelectedIndex( pref.getInterpolationType() );
        interpolationCombo.addItemListener(itemListener);
        borderColorButton.setColor( pref.getZoomLineColor() );

        lineWidthSpinner.removeChangeListener(spinnerListener);
        lineWidthSpinner.setValue( pref.getZoomLineWidth() );
        lineWidthSpinner.addChangeListener(spinnerListener);

        widthSpinner.removeChangeListener(spinnerListener);
        widthSpinner.setValue( pref.getMagWidth() );
        widthSpinner.addChangeListener(spinnerListener);

        heightSpinner.removeChangeListener(spinnerListener);
        heightSpinner.setValue( pref.getMagHeight() );
        heightSpinner.addChangeListener(spinnerListener);

        // The check boxes report through ActionListeners, which setSelected does not fire, so no
        // detaching is needed here.
        constrainBox.setSelected( pref.isZoomConstrain() );

        roundBox.setSelected( pref.isZoomRoundShape() );
    }

    /**
     * reset to default config
     */
    @Override
    public final void resetToDefaults() {
        // reload default config
        ViewerPreferences pref = viewer.getProjectPreferences();
        // Overwrites only the zoom fields of the shared preferences with the values read back from
        // AppConfig, before the inherited reset() runs.
        pref.loadZoomPrefs();
        reset();
    }

    /**
     * apply new config to lens config in PROJECT
     */
    @Override
    public final void apply() {
        // Nothing is written unless some widget changed since the last clear.
        if(isDirty()) {
            ViewerPreferences pref = viewer.getProjectPreferences();
            // Spinner values are Integer models, so the casts rely on the spinners being set up
            // with int values.
            pref.setMagWidth( ((Integer)widthSpinner.getValue()).intValue() );
            pref.setMagHeight( ((Integer)heightSpinner.getValue()).intValue() );
            pref.setInterpolationType( interpolationCombo.getSelectedIndex() );
            pref.setZoomLineColor( borderColorButton.getColor() );
            pref.setZoomLineWidth( ((Integer)lineWidthSpinner.getValue()).intValue() );
            pref.setZoomConstrain( constrainBox.isSelected() );
            pref.setZoomRoundShape( roundBox.isSelected() );

            reset();
        }
    }

    /**
     * update
     */
    @Override
    protected final void refresh() {
        // Constrain may have been toggled, so the ratio is recomputed from the spinners before the
        // lens panel picks up the new settings.
        updateAspectRatio();
        viewer.getLensPanel().applyConfig();
        // After the lens panel applies the config, the page counts as clean again.
        setDirty(false);
    }

    /**
     * update lens aspect ration
     */
    private void updateAspectRatio() {
        // While unconstrained the ratio is left as it was, and the height spinner is editable by
        // hand.
        if(constrainBox.isSelected()) {
            aspectRatio    = ((Integer)heightSpinner.getValue()).doubleValue() / ((Integer)widthSpinner.getValue()).doubleValue();
        }
        // Height follows width while constrained, so it is locked then.
        heightSpinner.setEnabled(!constrainBox.isSelected());
    }

    /**
     * restore the original config
     */
    @Override
    public final void store() {
        // Writes the snapshot taken by load(true) back into the shared preferences, undoing
        // apply().
        ViewerPreferences pref = viewer.getProjectPreferences();
        pref.setMagWidth( lensWidth );
        pref.setMagHeight( lensHeight );
        pref.setInterpolationType( interpolationType );
        pref.setZoomLineColor( lineColor );
        pref.setZoomLineWidth( lineWidth );
        pref.setZoomConstrain( constrainProportions );
        pref.setZoomRoundShape( roundShape );
        aspectRatio = ((double)lensHeight) / ((double)lensWidth);
    }

    // key for config
    @Override
    public final String getKey() {
        // Identifies this page among the preference panels.
        return "Lens_pref";
    }


    private GridBagLayout layout = new GridBagLayout();
    private JCheckBox constrainBox = new JCheckBox();
    private JCheckBox roundBox = new JCheckBox();
    /**
     * layout all the componants to panel
     */
    private void jbInit() throws Exception {

        // Eight-pixel spacer placed in the last grid row.
        Component strut = Box.createHorizontalStrut(8);

        this.setLayout(layout);

        widthLabel.setText("Width :");
        widthLabel.setText("Lens width (pix) :");

        borderColorLabel.setText("Line color :");
        borderColorLabel.setText("Border color :");

        interpolationLabel.setText("Interpolation :");

        heightLabel.setText("height (pix) :");

		// The color listener opens the chooser on the button itself, then marks dirty whatever the
		// outcome.
		SwingUtils.initColorButton(borderColorButton);
        borderColorButton.addColorListener(new ActionListener() {
            public final void actionPerformed(final ActionEvent e) {
                SwingUtils.chooseColor((ColorButton)e.getSource());
                setDirty(true);
            }
        });

        lineWidthLabel.setText("Line Width (pix) :");
        lineWidthLabel.setText("width :");

        // Spinners start from the current preference values. The numbers are the bounds and step
        // passed to the helper.
        SwingUtils.initSpinner(widthSpinner, viewer.getProjectPreferences().getMagWidth(), 50, 800, 5);
        widthSpinner.addChangeListener(spinnerListener);
        SwingUtils.initSpinner(heightSpinner, viewer.getProjectPreferences().getMagHeight(), 50, 800, 5);
        heightSpinner.addChangeListener(spinnerListener);
        SwingUtils.initSpinner(lineWidthSpinner, viewer.getProjectPreferences().getZoomLineWidth(), 1, 8, 1);
        lineWidthSpinner.addChangeListener(spinnerListener);

        this.setOpaque(false);

        constrainBox.setFont(new Font("SansSerif", Font.PLAIN, 10));

        constrainBox.setOpaque(false);

        // Only an initial state; load() in the constructor replaces it with the stored preference.
        constrainBox.setSelected(true);

        constrainBox.setText("Constrain Proportions");

        constrainBox.addActionListener(new ActionListener() {
            public final void actionPerformed(final ActionEvent e) {
                setDirty(true);
	            // The ratio is refreshed right away, so toggling constrain on freezes the current
	            // height/width proportion.
	            updateAspectRatio();
            }
        });

        roundBox.setOpaque(false);

        roundBox.setText("Round shape");

        roundBox.addActionListener(new ActionListener() {
            public final void actionPerformed(final ActionEvent e) {
                setDirty(true);
            }
        });

        // Grid rows: 0 width, 1 height, 2 constrain box, 3 border color, 4 line width, 5
        // interpolation, 6 round box, 7 strut.
        this.add( widthLabel,           new GridBagConstraints(0, 0, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0) );
        this.add( widthSpinner,         new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0, 0), 0, 0) );
        this.add( heightSpinner,        new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0, 2), 0, 0) );
        this.add( heightLabel,          new GridBagConstraints(0, 1, 2, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0) );

        this.add( borderColorLabel,     new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 10, 0, 0), 0, 0) );
        this.add( borderColorButton,    new GridBagConstraints(1, 3, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(16, 2, 0, 0), 0, 0) );
        this.add( lineWidthSpinner,     new GridBagConstraints(1, 4, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0, 2), 0, 0) );
        this.add( lineWidthLabel,       new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0) );
        this.add( constrainBox,         new GridBagConstraints(1, 2, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0) );

        this.add( interpolationLabel,   new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 10, 0, 0), 0, 0) );
        this.add( interpolationCombo,   new GridBagConstraints(1, 5, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 2, 0, 2), 0, -2) );

        // The only component with non-zero weights, so it absorbs the extra space and keeps the
        // rest packed toward the top left.
        this.add( strut,                new GridBagConstraints(2, 7, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0) );

        this.add( roundBox,             new GridBagConstraints(0, 6, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0) );

    }
}
