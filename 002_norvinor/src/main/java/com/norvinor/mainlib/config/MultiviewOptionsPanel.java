/*
 * Builds the preference page for the two pointer colours kept in the frame's ViewerPreferences,
 * edited through two colour buttons. load(true) takes a snapshot of both colours and shows them on
 * the buttons. apply writes the chosen colours and calls reset(), refresh makes the frame's canvas
 * update its colours, and store writes the snapshot back. Each button's listener opens a colour
 * chooser and marks the page dirty.
 */
package com.norvinor.mainlib.config;

import com.ui.widget.button.ColorButton;
import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.tools.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JLabel;

public final class MultiviewOptionsPanel
        extends PreferencePanel {

    /*** Fields ***/
    private ProjectFrame mainFrame;
    private Color savedPointerColor1;
    private Color savedPointerColor2;

    /*** Ui fields ***/
    private JLabel pointer2Label;
    private ColorButton pointer1Chooser;
    private JLabel pointer1Label;
    private GridBagLayout layout;
    private Component spacer;
    private ColorButton pointer2Chooser;

    /**
     * mainFrame is assigned before load(true) at the end of the try block, which needs it because
     * load reads the preferences through the frame.
     */
    MultiviewOptionsPanel(ProjectFrame mainFrame) {
        super();
        BorderLayout layoutManager;
        layoutManager = new BorderLayout();
        this.pointer2Label = new JLabel();
        this.pointer1Chooser = new ColorButton();
        this.pointer1Label = new JLabel();
        new java.awt.event.ActionListener() {

            public void actionPerformed(final ActionEvent ev) {
                setDirty(true);

            }
        };

        this.layout = new GridBagLayout();
        this.pointer2Chooser = new ColorButton();

        this.mainFrame = mainFrame;

        setTitle("Multiview");

        try {
            this.spacer = Box.createHorizontalStrut(8);
            this.setOpaque(false);
            this.setLayout(this.layout);
            this.pointer1Label.setText("Pointer color 1 :");

            SwingUtils.initColorButton(this.pointer1Chooser);
            // The listener gets its button from the event source and then marks the page dirty,
            // which is what allows apply() to save the choice; pointer 2 uses the same body.
            this.pointer1Chooser.addColorListener(new ActionListener() {
                public void actionPerformed(final ActionEvent event) {
                    ColorButton colorChooser = (ColorButton) event.getSource();
                    SwingUtils.chooseColor(colorChooser);
                    setDirty(true);
                }

            });
            SwingUtils.initColorButton(this.pointer2Chooser);

            this.pointer2Chooser.addColorListener(new ActionListener() {
                public void actionPerformed(final ActionEvent event) {
                    ColorButton colorChooser = (ColorButton) event.getSource();
                    SwingUtils.chooseColor(colorChooser);
                    setDirty(true);
                }

            });
            this.pointer2Label.setText("Pointer color 2 :");

            // Row 1 holds pointer 1 and row 2 holds pointer 2. The weighted spacer on row 3 takes
            // the spare space, so both rows stay at the top.
            this.add(this.spacer, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            this.add(this.pointer2Label, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
            this.add(this.pointer1Label, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
            this.add(this.pointer2Chooser, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0, 0), 0, 0));
            this.add(this.pointer1Chooser, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0, 0), 0, 0));
            load(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Load des couleurs des pointeurs de la page.
     */
    @Override
    protected void load(boolean hardReset) {

        ViewerPreferences pp = mainFrame.getProjectPreferences();

        // Only a hard load replaces the snapshot used by store(); a soft load only resyncs the
        // buttons with the current preferences.
        if (hardReset) {
            this.savedPointerColor1 = pp.getPointerColor1();
            this.savedPointerColor2 = pp.getPointerColor2();
        }

        this.pointer1Chooser.setSelectedColor(pp.getPointerColor1());
        this.pointer2Chooser.setSelectedColor(pp.getPointerColor2());
    }

    /**
     * Reset.
     */
    @Override
    public void resetToDefaults() {

        ViewerPreferences pp = mainFrame.getProjectPreferences();

        pp.loadPointerPrefs();
        reset();
    }

    /**
     * On applique les préférences courantes.
     */
    @Override
    public void apply() {
        // Nothing is written unless a colour listener has set the dirty flag.
        if (isDirty()) {
            ViewerPreferences pp = mainFrame.getProjectPreferences();
            pp.setPointerColor1(pointer1Chooser.getSelectedColor());
            pp.setPointerColor2(pointer2Chooser.getSelectedColor());
            reset();
        }
    }

    /**
     * Rafraichissement
     */
    @Override
    protected void refresh() {
        // Lets the canvas pick up the pointer colours now held in the preferences, then clears the
        // dirty flag.
        mainFrame.getCanvas().updateColors();
        setDirty(false);
    }

    @Override
    public void store() {
        ViewerPreferences pp = mainFrame.getProjectPreferences();
        // Restores the colours captured by the last load(true), undoing anything applied since.
        pp.setPointerColor1(savedPointerColor1);
        pp.setPointerColor2(savedPointerColor2);
    }

    @Override
    public String getKey() {
        return "Display_pref";
    }
}
