/*
 * Modal editor for a list of NamedValue entries fetched from the owner panel's context through
 * getGDescriptions(). The dialog has no copy of its own: add, rename, default-value, clear, delete
 * and move actions change that list in place. After each change, refreshList() pushes an array
 * snapshot into the JList. Load and export go through one ChartDataFileIO, created on first use
 * and bound to the owner. After a load, the list is fetched again from the owner's context.
 * Closing with the Close button refreshes the owner's table before disposing.
 */
package com.norvinor.mainlib;

import com.norvinor.mainlib.tools.ChartDataFileIO;
import com.norvinor.mainlib.tools.AppFonts;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.border.Border;

public final class DescriptionEditorDialog extends JDialog {

    /**
     * Created on the first load or export and reused for every later file operation of this
     * dialog.
     */
    private ChartDataFileIO fileHandler = null;
    /**
     * Installed on propertyList in initComponents. Selection checks read this model directly, and
     * its multiple-interval mode lets Delete remove several rows at once.
     */
    private DefaultListSelectionModel selectionModel = new DefaultListSelectionModel();
    private JPanel contentPanel = new JPanel();
    private BorderLayout contentLayout = new BorderLayout();
    private JButton closeButton = new JButton();
    private GridBagLayout bottomLayout = new GridBagLayout();
    private JButton loadButton = new JButton();
    private JButton exportButton = new JButton();
    private JPanel buttonPanel = new JPanel();
    private JList propertyList = new JList();
    private JPanel actionPanel = new JPanel();
    private JButton deleteButton = new JButton();
    private JButton defaultValueButton = new JButton();
    private JButton renameButton = new JButton();
    private GridBagLayout actionLayout = new GridBagLayout();
    private JButton addButton = new JButton();
    private DescriptionPanel owner;
    /**
     * Raw list whose elements are cast to NamedValue everywhere. Each editing action mutates it
     * and must then call refreshList, because the JList only holds a copied array.
     */
    private ArrayList properties;
    private JScrollPane listScrollPane = new JScrollPane();
    private Border emptyBorder;
    private Border etchedBorder;
    private JButton clearButton = new JButton();
    private JButton moveDownButton = new JButton();
    private JButton moveUpButton = new JButton();

    /**
     * Builds the widgets without an owner, so owner and properties stay null and no list data is
     * loaded. Build errors are printed and not rethrown.
     */
    private DescriptionEditorDialog() {

        try {
            initComponents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Constructor for use */
    public DescriptionEditorDialog(DescriptionPanel owner) {

        // Modal with the main frame as parent, so setVisible(true) blocks input to that frame
        // until the dialog is disposed.
        super(MainWindow.getMainFrame(), "General Description Editor", true);
        this.owner = owner;
        // Must be fetched before refreshList below, which reads this field.
        properties = owner.getContext().getGDescriptions();

        try {
            initComponents();
        } catch (Exception e) {

            e.printStackTrace();
        }

        // Fills the list before pack() so the dialog is sized with its content present.
        refreshList();
        pack();
    }

    private void initComponents() {

        emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
        etchedBorder = BorderFactory.createCompoundBorder(
                BorderFactory.createEtchedBorder(Color.white, new Color(178, 178, 178)),
                BorderFactory.createEmptyBorder(5, 5, 5, 5));

        contentPanel.setLayout(contentLayout);

        selectionModel.setSelectionMode(DefaultListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // Binding uses the list's default (focused) input map and the key release. Pressing Delete
        // therefore goes through the same warning and confirmation path as the Delete button.
        propertyList.getInputMap().put(KeyStroke.getKeyStroke("released DELETE"), "deleteCurItem");
        propertyList.getActionMap().put("deleteCurItem", new AbstractAction("deleteCurItem") {

            @Override
            public final void actionPerformed(ActionEvent e) {

                deleteProperties();
            }
        });

        closeButton.setText("Close");
        closeButton.addActionListener(new java.awt.event.ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                closeDialog();
            }
        });

        loadButton.addActionListener(new java.awt.event.ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                loadList();
            }
        });

        loadButton.setText("Load List");
        loadButton.setToolTipText("Load a list");
        loadButton.setIcon(new ImageIcon(this.getClass().getResource("/com/norvinor/resources/icon16/import1.png")));
        loadButton.setFont(AppFonts.getFont11());

        exportButton.addActionListener(new java.awt.event.ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                exportList();
            }
        });

        exportButton.setText("Export List");
        exportButton.setIcon(new ImageIcon(this.getClass().getResource("/com/norvinor/resources/icon16/export1.png")));
        exportButton.setToolTipText("Save the current list");
        exportButton.setFont(AppFonts.getFont11());

        buttonPanel.setLayout(bottomLayout);
        propertyList.setBorder(etchedBorder);
        propertyList.setSelectionModel(selectionModel);

        actionPanel.setLayout(actionLayout);

        deleteButton.addActionListener(new java.awt.event.ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                deleteProperties();
            }
        });

        deleteButton.setText("Delete");
        deleteButton.setToolTipText("Delete the selected properties");
        deleteButton.setFont(AppFonts.getFont11());
        defaultValueButton.setText("Default Value");
        defaultValueButton.addActionListener(new java.awt.event.ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                editSelected(true);
            }
        });

        defaultValueButton.setToolTipText("Add a default value to the selected property");
        defaultValueButton.setFont(AppFonts.getFont11());

        renameButton.addActionListener(new java.awt.event.ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                editSelected(false);
            }
        });

        renameButton.setText("Rename");
        renameButton.setToolTipText("Rename the selected property");
        renameButton.setFont(AppFonts.getFont11());

        addButton.addActionListener(new java.awt.event.ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                addProperty();
            }
        });

        addButton.setText("Add");
        addButton.setToolTipText("Add a new property to the list");
        addButton.setFont(AppFonts.getFont11());
        listScrollPane.setBorder(emptyBorder);

        clearButton.setFont(AppFonts.getFont11());
        clearButton.setToolTipText("Clear all the values");
        clearButton.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                clearValues();
            }
        });

        clearButton.setText("Clear Values");
        moveDownButton.setToolTipText("Move Down");
        moveDownButton.setIcon(new ImageIcon(this.getClass().
                getResource("/com/norvinor/resources/icon16/arrow_down.png")));
        moveDownButton.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                moveDown();
            }
        });

        moveUpButton.setToolTipText("Move Up");
        moveUpButton.setIcon(new ImageIcon(this.getClass().
                getResource("/com/norvinor/resources/icon16/arrow_up.png")));
        moveUpButton.addActionListener(new ActionListener() {

            public final void actionPerformed(ActionEvent e) {
                moveUp();
            }
        });

        // Fixed preferred size, so pack() gives the list area 300x150 however many entries there
        // are, and the scroll pane handles overflow.
        listScrollPane.setPreferredSize(new Dimension(300, 150));
        contentPanel.add(buttonPanel, BorderLayout.SOUTH);
        // Load and Export each get weightx 0.25 and Close gets 0.5 anchored EAST, so extra width
        // mostly widens Close's cell and keeps it near the right edge.
        buttonPanel.add(loadButton, new GridBagConstraints(0, 0, 1, 1, 0.25,
                0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 5, 10, 5), 0, 0));
        buttonPanel.add(exportButton, new GridBagConstraints(1, 0, 1, 1, 0.25,
                0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 5, 10, 0), 0, 0));
        buttonPanel.add(closeButton, new GridBagConstraints(2, 0, 1, 1, 0.5,
                0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 0, 10, 20), 0, 0));
        contentPanel.add(actionPanel, BorderLayout.EAST);
        contentPanel.add(listScrollPane, BorderLayout.CENTER);
        // The list is put in the viewport after the scroll pane is already placed; borders come
        // from emptyBorder on the pane and etchedBorder on the list.
        listScrollPane.getViewport().add(propertyList, null);
        this.getContentPane().add(contentPanel, BorderLayout.CENTER);
        // The action column is ordered by gridy: Add 0, Rename 1, Default Value 2, Clear Values 3,
        // Delete 4, Move Up 5, Move Down 6. Only Default Value has weightx 1.0, so its cell takes
        // extra horizontal space in the column.
        actionPanel.add(defaultValueButton, new GridBagConstraints(0, 2, 1, 1,
                1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(7, 5, 0, 10), 0, 0));
        actionPanel.add(addButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(15, 0, 0, 5), 0, 0));
        actionPanel.add(renameButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(7, 0, 0, 5), 0, 0));
        actionPanel.add(clearButton, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(7, 0, 0, 5), 0, 0));
        actionPanel.add(deleteButton, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(7, 0, 0, 5), 0, 0));
        actionPanel.add(moveUpButton, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(15, 0, 0, 5), 0, 0));
        actionPanel.add(moveDownButton, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(7, 0, 25, 5), 0, 0));
    }

    /**
     * Refreshes the owner's table first so it shows the edits, then disposes. The window-close
     * path in processWindowEvent disposes without this refresh.
     */
    final void closeDialog() {

        owner.refreshTable();
        dispose();
    }

    /**
     * Overridden so the dialog is disposed when the window is closing
     */
    @Override
    protected final void processWindowEvent(WindowEvent e) {

        // Disposes on WINDOW_CLOSING and then still passes the event to JDialog so normal
        // listeners run.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            dispose();
        }
        super.processWindowEvent(e);
    }

    @Override
    protected final void finalize() throws Throwable {

        fileHandler = null;
        properties = null;
        owner = null;
        super.finalize();
    }

    private synchronized void refreshList() {

        if (properties == null) {
            propertyList.removeAll();
            return;
        }

        // setListData copies the array, so later changes to properties stay invisible until this
        // runs again.
        propertyList.setListData(properties.toArray());
    }

    public final void deleteProperties() {

        // warnIfNoSelection shows the error itself; nothing is asked or removed when the selection
        // is empty.
        if (warnIfNoSelection("Delete Property")) {
            return;
        }

        int result;
        // showConfirmDialog returns 0 (YES_OPTION) only for Yes. No or closing the prompt falls to
        // the else branch and leaves the list untouched.
        if ((result = JOptionPane.showConfirmDialog(this,
                "All the selected properties will be deleted  !\n         Do you want to continue ?",
                "Delete Component", JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE)) == 0) {

            ArrayList props = getSelectedProperties();
            // Removal goes by object with remove(Object), which drops the first element equal to
            // each selected entry, not by list index.
            for (int m = props.size() - 1; m >= 0; m--) {

                NamedValue nv = (NamedValue) props.get(m);
                properties.remove(nv);
            }

            refreshList();
        } else {
            return;
        }
    }

    /**
     * type true edits the selected entry's value and false edits its name. Both need exactly one
     * selected row.
     */
    public final void editSelected(boolean type) {

        ArrayList props = getSelectedProperties();
        // Also used as the title of the no-selection error and in the prompt, e.g. "Default Value
        // Name: ".
        String itemName = (type) ? "Default Value" : "Property";

        if (warnIfNoSelection(itemName)) {
            return;
        }

        // With two or more rows selected, an error is shown and nothing changes.
        if (props.size() == 1) {

            try {
                NamedValue property = (NamedValue) props.get(0);

                // The input box is prefilled with the current value or name so the user edits
                // rather than retypes.
                String selectedName = (type) ? property.getValue() : property.getName();
                String name = (String) JOptionPane.showInputDialog(this,
                        new StringBuilder(String.valueOf(itemName)).append(" Name: ").toString(),
                        "Modify", JOptionPane.PLAIN_MESSAGE, null, null, selectedName);

                // Cancel (null) or whitespace-only input keeps the old text. Otherwise the text is
                // stored as typed, untrimmed, so " A " keeps its spaces.
                if (name == null || name.trim().equalsIgnoreCase("")) {
                    return;
                } else {
                    if (type) {
                        property.setValue(name);
                    } else {
                        property.setName(name);
                    }
                }
                refreshList();
            } catch (Exception e) {
            }
        } else {
            JOptionPane.showMessageDialog(this, "Only one property must be selected !", "Rename Component", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Returns a new list, empty when nothing is selected, holding the selected entries in
     * ascending row order as getSelectedValues gives them. Each list item must be a NamedValue for
     * the cast.
     */
    private ArrayList<NamedValue> getSelectedProperties() {

        ArrayList<NamedValue> props = new ArrayList<NamedValue>();

        if (!selectionModel.isSelectionEmpty()) {

            Object[] props_ = propertyList.getSelectedValues();
            for (Object props_1 : props_) {
                props.add((NamedValue) props_1);
            }
        }
        return props;
    }

    /**
     * Exporting is refused with an error when the list is null or has no entries; otherwise saving
     * is delegated to the file handler.
     */
    final void exportList() {

        boolean doWarn = false;

        if (properties == null || properties.size() < 1) {
            doWarn = true;
        }

        if (!doWarn) {
            if (fileHandler == null) {
                fileHandler = new ChartDataFileIO(owner);
            }

            fileHandler.saveFileAs();
        } else {
            JOptionPane.showMessageDialog(this, "List is empty !"
                    + " Unable to save it", "Export List", JOptionPane.ERROR_MESSAGE);
        }
    }

    final void loadList() {

        if (fileHandler == null) {
            fileHandler = new ChartDataFileIO(owner);
        }

        fileHandler.openFile();
        // Re-read from the owner's context after openFile so the dialog shows whatever list the
        // context holds after loading, even if it is a different object.
        properties = owner.getContext().getGDescriptions();
        refreshList();
    }

    /**
     * Returns true after showing the error when nothing is selected, so callers can simply return.
     */
    private boolean warnIfNoSelection(String title) {
        if (selectionModel.isSelectionEmpty()) {

            JOptionPane.showMessageDialog(this, "No property is selected !",
                    title, JOptionPane.ERROR_MESSAGE);
            return true;
        }
        return false;
    }

    final void addProperty() {

        // No initial text. Cancel or blank input adds nothing.
        String name = (String) JOptionPane.showInputDialog(this, "Property Name: ",
                "Add Property", JOptionPane.PLAIN_MESSAGE, null, null, null);

        if (name == null || name.trim().equalsIgnoreCase("")) {
            return;
        } else {

            NamedValue nv = new NamedValue(name);

            // Appended at the end with no check for an existing name, so duplicate names can be
            // added.
            properties.add(nv);
            refreshList();
        }
    }

    final void clearValues() {

        // Sets every entry's value to the empty string, keeping names and order. There is no
        // confirmation, and the selection does not matter.
        for (int m = properties.size() - 1; m >= 0; m--) {

            NamedValue nv = (NamedValue) properties.get(m);
            nv.setValue("");
        }

        refreshList();
    }

    /**
     * Acts only when exactly one row is selected; a multiple selection is ignored without a
     * message.
     */
    final void moveDown() {

        ArrayList props = getSelectedProperties();
        if (props.size() == 1) {

            // indexOf finds the first element equal to the selected one; -1 means it is no longer
            // in the list.
            int pos = properties.indexOf(props.get(0));
            if (pos < 0) {
                return;
            }

            // The last row cannot move further; the method returns without refreshing.
            if (pos < properties.size() - 1) {

                // Swap via set's return value: with pos 2 in a list of 5, set(3, selected) returns
                // the old item at 3, which is then put at 2.
                Object previous = properties.set((pos + 1), props.get(0));
                properties.set(pos, previous);

            } else {
                return;
            }

            refreshList();
            // Setting new list data replaces the JList model, which clears the selection, so the
            // moved row is reselected at its new index to allow repeated moves.
            propertyList.setSelectedIndex(pos + 1);
        }
    }

    final void moveUp() {

        ArrayList props = getSelectedProperties();
        if (props.size() == 1) {

            int pos = properties.indexOf(props.get(0));
            // pos < 1 covers both the first row (0), which cannot move up, and an entry that is
            // not found (-1).
            if (pos < 1) {
                return;
            }

            // Same swap as moveDown: with pos 3, the item at 2 is returned by set and moved to 3,
            // and the selected item lands at 2.
            Object previous = properties.set((pos - 1), props.get(0));
            properties.set(pos, previous);

            refreshList();
            // Reselects the moved row at its new index after the refresh has cleared the
            // selection.
            propertyList.setSelectedIndex(pos - 1);
        }
    }
}
