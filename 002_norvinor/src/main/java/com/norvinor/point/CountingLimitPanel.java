package com.norvinor.point;

import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.tools.AppFonts;
import com.norvinor.mainlib.tools.ComboBoxUtils;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.segmentation.PipelineStep;

import java.awt.Component;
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

/**
 * This class defines a panel with controls that are used to apply a limitation
 * to the point counting process (limit points to belong to the background or
 * the inside of the selected object layer).
 */
public final class CountingLimitPanel extends PipelineStep
{
    /**
     * Combo indices are positional: getLimitIndex and onLimitChanged treat 0 as no limit, 1 as
     * background and 2 as object, so reordering this array changes their meaning.
     */
    private static String[] limitOptions = { "No limit", "Background", "Object" };

    /**
     * Class constructor : model panel to configure point counting.
     * 
     * @param projectFrame
     *            Application context pointer.
     */
    public CountingLimitPanel(ProjectFrame projectFrame)
    {
        this.setLabel("Counting limitation");
        context = projectFrame;

        // Items are set before the item listener is attached below, so filling the combo does not
        // run onLimitChanged.
        ComboBoxUtils.fill(limitCombo, limitOptions);

        try
        {
            limitLabel.setText("Limit counting to :");

            setLayout(layout);
            setOpaque(false);
            spacer = Box.createHorizontalStrut(8);

            unitLabel.setFont(AppFonts.getFont11());
            limitCombo.setFont(AppFonts.getFont11());
            limitCombo.addItemListener(new ItemListener() {
                public final void itemStateChanged(ItemEvent e) {
                    onLimitChanged(e);
                }
            });

            alertCheck.setOpaque(false);
            alertCheck.setText("Set an alert message at (points) :");
            alertCheck.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    updateThresholdEnabled();
                }
            });

            // The spinner starts at the project's alert threshold and moves in steps of 10 from a
            // minimum of 10; the value is set again after layout so the spinner shows the stored
            // threshold.
            SwingUtils.setSpinnerRange(thresholdSpinner, context.getProjectPreferences().getPointLimitCount(),
                    10, Integer.MAX_VALUE, 10);
            SwingUtils.setSpinnerWidth(thresholdSpinner, 70);

            // The spacer takes all extra weight in the bottom-right cell, pushing the controls to
            // the top-left corner.
            add(spacer, new GridBagConstraints(2, 3, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            add(thresholdSpinner, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 2, 0, 0), 0,
                    0));
            add(alertCheck, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(7, 5, 0, 0), 0, 0));
            add(limitCombo, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(7, 2, 5, 0), 0, 0));
            add(limitLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(7, 5, 0, 0), 0, 0));
            add(unitLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                    GridBagConstraints.NONE, new Insets(7, 0, 0, 0), 0, 0));

            // Syncs the spinner's enabled state with the checkbox, which starts unchecked, so the
            // spinner starts disabled.
            updateThresholdEnabled();
            thresholdSpinner.setValue(context.getProjectPreferences().getPointLimitCount());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //
    // IMPLEMENTATION
    //

    private GridBagLayout layout = new GridBagLayout();
    private JLabel limitLabel = new JLabel();
    private JComboBox limitCombo = new JComboBox();
    private JLabel unitLabel = new JLabel();
    private Component spacer;

    private JCheckBox alertCheck = new JCheckBox();
    private JSpinner thresholdSpinner = new JSpinner();

    private JComboBox objectCombo;

    private ProjectFrame context;

    @Override
    public final void execute()
    {
    }

    @Override
    public final void cleanup()
    {
    }

    //
    // INTERFACE METHODS
    //

    /**
     * Returns the selected index of the limit combo box
     */
    public final int getLimitIndex()
    {
        return limitCombo.getSelectedIndex();
    }

    /**
     * Returns the selected item in the object combo box
     * 
     * @return An object that holds the selected item
     */
    public final Object getSelectedObject()
    {
        // Before any limit other than the first has been chosen, objectCombo is null and this call
        // throws NullPointerException.
        return objectCombo.getSelectedItem();
    }

    //
    // ACTIONS
    //

    /**
     * Called when the selected limit item changes.
     * 
     * @param e
     *            Combo box item selection event.
     */
    final void onLimitChanged(ItemEvent e)
    {
        // Item events fire for both the deselected and the selected item; acting only on SELECTED
        // keeps the panel from being rebuilt twice per change.
        if (e.getStateChange() == ItemEvent.SELECTED)
        {
            int selectedIndex = limitCombo.getSelectedIndex();

            // The previous object combo is removed first so that switching between background and
            // object never leaves two combos in the same grid cell.
            if (objectCombo != null)
                remove(objectCombo);

            if (selectedIndex > 0)
            {
                // Index 0 means no limit, so only indices 1 and 2 show an object chooser; the
                // label reads, for example, "Background :".
                unitLabel.setText(limitCombo.getSelectedItem().toString() + " :");

                // The combo added here comes from the project frame and is not created by this
                // panel, so the same instance is reused on every selection.
                if (selectedIndex == 1)
                    objectCombo = context.getSegmentCombo();
                else if (selectedIndex == 2)
                    objectCombo = context.getSecondaryMarkerCombo();

                add(objectCombo, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(7, 2, 0, 0), 0, 0));
            }
            else
            {
                // Erase units label
                unitLabel.setText("");
            }

            // Only repaint is called; the layout is not revalidated after adding or removing the
            // combo.
            repaint();
        }
    }

    /**
     * Updates current status of the threshold spinner button
     */
    private void updateThresholdEnabled()
    {
        boolean selected = alertCheck.isSelected();
        thresholdSpinner.setEnabled(selected);
    }

    /**
     * Gets the alert threshold value.
     * 
     * @return The alert threshold value.
     */
    public final int getThreshold()
    {
        // The spinner model holds Integer values, as set by setSpinnerRange with integer bounds,
        // so this cast holds.
        return ((Integer) thresholdSpinner.getValue()).intValue();
    }

    /**
     * Gets whether the alert is enabled or not
     * 
     * @return true if the alert is enabled, false otherwise
     */
    public final boolean isAlertEnabled()
    {
        return alertCheck.isSelected();
    }
}
