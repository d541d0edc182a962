/*
 * Modal dialog that merges the classes selected in a class list dialog into one other class. The
 * constructor reads the list dialog's classes and current selection. It fills a combo box with the
 * unselected classes as merge targets and a label with the selected names, then lays out the
 * panels. OK passes the chosen target back to the list dialog's mergeSelectedInto and closes the
 * dialog. Cancel only disposes it, and closing the window asks whether to save, where Yes acts
 * like OK.
 */
package com.norvinor.point;

import com.norvinor.classif.ClassLabel;
import com.norvinor.classif.ClassListDialog;
import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.tools.AppFonts;
import com.norvinor.mainlib.tools.ComboBoxUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public final class ClassMergeDialog extends JDialog
{

    /**
     * Default constructor : create a dialog window that displays class names
     * in order to allow to merge classes.
     */
    public ClassMergeDialog(ClassListDialog pRefDialog)
    {
        // Modal and owned by the main frame, so showing it blocks the caller until the dialog is
        // disposed.
        super(MainWindow.getMainFrame(), "Class Merging", true);

        // Must be assigned before populateTargets and showSelectedNames, which both read from the
        // list dialog.
        classEditor = pRefDialog;

        try
        {
            populateTargets();
            // Needs at least one selected class: with an empty selection the last-name lookup
            // throws, and the catch below skips the rest of the layout.
            showSelectedNames();

            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            mainPanel.setLayout(borderLayout);
            okButton.setText("OK");
            okButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    onOk();
                }
            });
            cancelButton.setText("Cancel");
            cancelButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    dispose();
                }
            });
            buttonPanel.setLayout(buttonLayout);
            listPanel.setLayout(listLayout);
            mergeIntoLabel.setFont(AppFonts.getFont12Alt());
            mergeIntoLabel.setText("Merge into:");
            listPanel.setOpaque(true);
            selectedLabel.setFont(AppFonts.getFont12Alt());
            selectedLabel.setText("Selected classes:");
            selectedClassesLabel.setPreferredSize(new Dimension(180, 16));
            getContentPane().add(mainPanel);
            mainPanel.add(buttonPanel, BorderLayout.SOUTH);
            // Both button columns have weight 1.0, so extra width is split equally between OK and
            // Cancel.
            buttonPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.NONE,
                    new Insets(30, 25, 15, 15), 0, 0));
            buttonPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.NONE,
                    new Insets(30, 15, 15, 25), 0, 0));
            mainPanel.add(listPanel, BorderLayout.CENTER);
            // Row 0 holds the selected-names caption and text; row 1 holds "Merge into:" and the
            // target combo.
            listPanel.add(mergeIntoLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
            listPanel.add(selectedLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(25, 15, 0, 0),
                    0, 0));
            listPanel.add(selectedClassesLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(25, 2, 0, 15), 0,
                    0));
            // The ipady of -2 makes the combo two pixels shorter than its preferred height.
            listPanel.add(targetCombo, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0, 15),
                    0, -2));
            pack();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //
    // ACTIONS
    //

    /**
     * On user confirmation, merge selected classes into chosen one.
     */
    private void onOk()
    {
        // When every class is selected the combo is empty, so getSelectedItem returns null and
        // null is passed as the target.
        classEditor.mergeSelectedInto((ClassLabel) targetCombo.getSelectedItem());
        dispose();
    }

    //
    // IMPLEMENTATION
    //

    /**
     * Processes window events (overriden to implement closing behavior).
     */
    @Override
    protected final void processWindowEvent(WindowEvent e)
    {
        // Yes merges through onOk, and No disposes without merging. The super call then applies
        // DISPOSE_ON_CLOSE, so the window closes whatever the answer.
        if (e.getID() == WindowEvent.WINDOW_CLOSING)
        {
            int result;
            if ((result = JOptionPane.showConfirmDialog(this, "Do you want to save changes ?",
                    "Save Changes", JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE)) == JOptionPane.YES_OPTION)
            {
                onOk();
            }
            else if (result == JOptionPane.NO_OPTION)
            {
                dispose();
            }
        }

        super.processWindowEvent(e);
    }

    @Override
    protected final void finalize() throws Throwable
    {
        classEditor = null;
        super.finalize();
    }

    /**
     * Finds all classes from the list of classes, and adds unselected ones in the target combo
     * box.
     */
    private void populateTargets()
    {
        ArrayList list = classEditor.getClasses();
        ArrayList selected = classEditor.getSelectedClasses();
        if (list != null)
        {
            ClassLabel temp;
            // Only an initial capacity, e.g. 5 classes with 2 selected gives 3. The selection list
            // is assumed non-null whenever the class list is.
            int size = list.size() - selected.size();
            ArrayList targets = new ArrayList(size);
            for (int i = 0; i < list.size(); i++)
            {
                temp = (ClassLabel) list.get(i);
                // Membership uses ClassLabel equality, and targets keep the class list's order.
                if (selected.contains(temp) == false)
                {
                    targets.add(temp);
                }
            }

            ComboBoxUtils.fill(targetCombo, targets.toArray());
        }
    }

    /**
     * Build and display a string holding the names of all selected classes.
     */
    private void showSelectedNames()
    {
        List c = classEditor.getSelectedClasses();
        String s = new String();
        // Index of the last name, which is appended without a separator. For A, B, C the loop
        // builds "A, B, " and the final step gives "A, B, C".
        int x = c.size() - 1;
        for (int i = 0; i < x; i++)
        {
            s = s + ((ClassLabel) c.get(i)).getName() + ", ";
        }
        s = s + ((ClassLabel) c.get(x)).getName();

        // The label's preferred width is fixed at 180 pixels, so a long list may be cut off; the
        // tooltip shows the full text.
        selectedClassesLabel.setToolTipText(s);
        selectedClassesLabel.setText(s);
    }

    /**
     * Source of the class list and selection, and the receiver of the merge request.
     */
    private ClassListDialog classEditor;
    private JPanel mainPanel = new JPanel();
    private BorderLayout borderLayout = new BorderLayout();
    private JPanel buttonPanel = new JPanel();
    private JButton okButton = new JButton();
    private JButton cancelButton = new JButton();
    private GridBagLayout buttonLayout = new GridBagLayout();
    private JComboBox targetCombo = new JComboBox();
    private JPanel listPanel = new JPanel();
    private GridBagLayout listLayout = new GridBagLayout();
    private JLabel mergeIntoLabel = new JLabel();
    private JLabel selectedLabel = new JLabel();
    private JLabel selectedClassesLabel = new JLabel();

}
