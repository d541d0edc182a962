/*
 * Shows a modal dialog for managing one of the two template lists kept in AppConfig: mode 0 edits
 * the primary list, mode 1 the secondary one. The constructor copies the chosen list into a local
 * ArrayList. The Rename, Delete and move-up/move-down actions edit that copy and then call
 * refreshList to push a fresh snapshot into the JList. Only OK (save) writes the copy back to
 * AppConfig, so Cancel and closing the window discard deletions and reordering. Renaming, however,
 * changes the item objects themselves, which the copy shares with the list that AppConfig
 * returned.
 */
package com.norvinor.segmentation;

import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.config.AppConfig;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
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
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;

import com.norvinor.mainlib.tools.AppFonts;

public final class TemplateEditor extends JDialog {
    /**
     * 0 selects the primary templates and 1 the secondary ones; any other value leaves templates
     * null, and save then stores nothing.
     */
    private int mode = 0;
    private DefaultListSelectionModel selectionModel = new DefaultListSelectionModel();
    private JPanel contentPanel = new JPanel();
    private BorderLayout contentLayout = new BorderLayout();
    private GridBagLayout footerLayout = new GridBagLayout();
    private JPanel footerPanel = new JPanel();
    private JList templateList = new JList();
    private JPanel sidePanel = new JPanel();
    private JButton deleteButton = new JButton();
    private JButton renameButton = new JButton();
    private GridBagLayout sideLayout = new GridBagLayout();
    /**
     * Working copy of the templates, edited in place and written back only by save.
     */
    private ArrayList templates;
    private JScrollPane listScroll = new JScrollPane();
    private Border listPadding;
    private Border listBorder;
    private JButton moveDownButton = new JButton();
    private JButton moveUpButton = new JButton();
    private JButton okButton = new JButton();
    private JButton cancelButton = new JButton();

    private TemplateEditor() {
        try {
            initComponents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public TemplateEditor(boolean modal, int mode) {
        // The dialog is always modal and owned by the main window, whatever the modal argument
        // holds.
        super(MainWindow.getInstance(), "Template Editor", true);
        this.mode = mode;

        try {

            // Set before initComponents so the list area has its starting size when the dialog is
            // packed at the end of the constructor.
            listScroll.setPreferredSize(new Dimension(220, 250));
            initComponents();

        } catch (Exception e) {
            e.printStackTrace();
        }

        switch (mode) {
            case 0:
                // new ArrayList makes a shallow copy: removing or reordering entries leaves
                // AppConfig's list alone until save, but the elements are the same objects.
                templates = new ArrayList(AppConfig.getPrimaryTemplates());
                break;
            case 1:
                templates = new ArrayList(AppConfig.getSecondaryTemplates());
                break;
        }
        refreshList();
        pack();
    }

    private void initComponents() {
        listPadding = BorderFactory.createEmptyBorder(5, 5, 5, 5);
        listBorder = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(Color.white, new Color(178, 178, 178)),
                BorderFactory.createEmptyBorder(5, 5, 5, 5));

        contentPanel.setLayout(contentLayout);
        footerPanel.setLayout(footerLayout);
        sidePanel.setLayout(sideLayout);

        // Multiple selection lets Delete remove several templates at once, while rename and the
        // move buttons act only when exactly one template is selected.
        selectionModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        templateList.setBorder(listBorder);
        templateList.setSelectionModel(selectionModel);

        // The true flag binds the action to the release of the Delete key; it runs the same
        // deleteSelected, with the same confirmation, as the Delete button.
        templateList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, true), "deleteCurItem");
        templateList.getActionMap().put("deleteCurItem",
                new AbstractAction("deleteCurItem") {
                    public void actionPerformed(ActionEvent e) {
                        deleteSelected();
                    }
                });

        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                deleteSelected();
            }
        });
        deleteButton.setText("Delete");
        deleteButton.setToolTipText("Delete the selected templates");
        deleteButton.setFont(AppFonts.getFont10());

        renameButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                renameSelected();
            }
        });
        renameButton.setText("Rename");
        renameButton.setToolTipText("Rename the selected template");
        renameButton.setFont(AppFonts.getFont10());

        listScroll.setBorder(listPadding);
        moveDownButton.setFont(AppFonts.getFont10());
        moveDownButton.setToolTipText("Move Down");
        moveDownButton.setIcon(new ImageIcon(this.getClass().getResource("/com/norvinor/resources/icon16/arrow_down.png")));
        moveDownButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                moveDown(e);
            }
        });

        moveUpButton.setToolTipText("Move Up");
        moveUpButton.setIcon(new ImageIcon(this.getClass().getResource("/com/norvinor/resources/icon16/arrow_up.png")));
        moveUpButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                moveUp(e);
            }
        });
        moveUpButton.setFont(AppFonts.getFont10());
        okButton.setText("OK");
        okButton.setFont(AppFonts.getFont10());
        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                save();
            }
        });
        cancelButton.setText("Cancel");
        cancelButton.setFont(AppFonts.getFont10());
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        // The footer places OK in column 0 and Cancel in column 1; the side panel below stacks
        // Rename, Delete, up and down from top to bottom.
        footerPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(10, 20, 10, 15), 0, 0));

        footerPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(10, 15, 10, 20), 0, 0));

        contentPanel.add(footerPanel, BorderLayout.SOUTH);
        contentPanel.add(sidePanel, BorderLayout.EAST);
        contentPanel.add(listScroll, BorderLayout.CENTER);
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        listScroll.getViewport().add(templateList, null);
        sidePanel.add(renameButton, new GridBagConstraints(0, 0, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(15, 5, 0, 10), 0, 0));

        sidePanel.add(deleteButton, new GridBagConstraints(0, 1, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(7, 5, 0, 10), 0, 0));

        sidePanel.add(moveUpButton, new GridBagConstraints(0, 2, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(15, 0, 0, 5), 0, 0));

        sidePanel.add(moveDownButton, new GridBagConstraints(0, 3, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(7, 0, 15, 5), 0, 0));
    }

    /**
     * A null or empty list is replaced by a new empty ArrayList before storing, so AppConfig
     * receives a list object; with a mode other than 0 or 1 nothing is stored and the dialog just
     * closes.
     */
    final void save() {
        if (templates == null || this.templates.size() < 1) {
            templates = new ArrayList();
        }
        switch (mode) {
            case 0:
                AppConfig.setPrimaryTemplates(templates);
                break;
            case 1:
                AppConfig.setSecondaryTemplates(templates);
                break;
        }
        dispose();
    }

    /**
     * Disposes on closing before normal handling, so closing the window acts like Cancel.
     */
    protected final void processWindowEvent(WindowEvent e) {
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            dispose();
        }
        super.processWindowEvent(e);
    }

    protected final void finalize() throws Throwable {
        templates = null;
        super.finalize();
    }

    /**
     * setListData copies the array, so the JList shows a snapshot; every change to templates has
     * to be followed by this call before it appears.
     */
    private synchronized void refreshList() {
        if (templates == null) {
            templateList.removeAll();
        } else {
            templateList.setListData(templates.toArray());
        }
    }

    /**
     * Renames through the NamedItem interface and acts only when exactly one template is selected;
     * with several selected it returns without a message, and an empty selection is reported by
     * checkSelection.
     */
    public final void renameSelected() {
        String reply;
        ArrayList sel = this.getSelectedTemplates();
        if (checkSelection("Rename Template")) {
            return;
        }
        if (sel.size() == 1) {
            // only allow one template to be renamed at a time
            try {
                NamedItem temp = (NamedItem) sel.get(0);
                reply = (String) JOptionPane.showInputDialog(this,
                        "Rename Template : ",
                        "Rename",
                        JOptionPane.PLAIN_MESSAGE,
                        null,
                        null,
                        temp.getName());
                // A cancelled input (null) or a blank reply keeps the old name; any other reply is
                // stored as typed, including any surrounding spaces.
                if (reply == null || reply.trim().equalsIgnoreCase("")) {
                    return;
                } else {
                    // The name changes on the shared object itself, so refreshList only has to
                    // redraw it.
                    temp.setName(reply);
                    refreshList();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the selected items in list order, or an empty list when nothing is selected, never
     * null.
     */
    private ArrayList getSelectedTemplates() {
        ArrayList ret = new ArrayList();
        if (!selectionModel.isSelectionEmpty()) {
            Object[] sel = templateList.getSelectedValues();
            for (Object object : sel) {
                ret.add(object);
            }
            return ret;
        } else {
            return ret;
        }
    }

    /**
     * Returns true after showing an error titled with the caller's action when nothing is
     * selected; callers return as soon as it is true.
     */
    private boolean checkSelection(String title) {
        if (selectionModel.isSelectionEmpty()) {
            JOptionPane.showMessageDialog(this,
                    "No template is selected !",
                    title,
                    JOptionPane.ERROR_MESSAGE);
            return true;
        }
        return false;
    }

    /**
     * After a Yes to the confirmation, removes each selected template from the working copy.
     * remove(Object) drops the first element equal to it, and for Template entries, which do not
     * override equals, that is the very same object.
     */
    private void deleteSelected() {
        int reply;
        if (checkSelection("Delete Template")) {
            return;
        } else {
            reply = JOptionPane.showConfirmDialog(this,
                    "All the selected templates will be deleted  !\n         Do you want to continue ?",
                    "Delete Template",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE);
            if (reply == JOptionPane.YES_OPTION) {
                ArrayList selected = this.getSelectedTemplates();
                for (int i = selected.size() - 1; i >= 0; i--) {
                    templates.remove(selected.get(i));
                }
                refreshList();
            } else {
                return;
            }
        }
    }

    /**
     * Swaps the single selected template with the one after it and keeps it selected, so repeated
     * clicks keep moving it down. For example, with five items index 2 becomes 3, while the last
     * one (index 4, not below size - 1 = 4) stays put. With zero or several templates selected
     * nothing happens.
     */
    private void moveDown(ActionEvent e) {
        ArrayList selected = this.getSelectedTemplates();
        if (selected.size() == 1) {
            Object prof = selected.get(0);
            int oldIndex = templates.indexOf(prof);
            if (oldIndex >= 0 && oldIndex < (this.templates.size() - 1)) {
                // set returns the element it replaced, which is then written into the old slot to
                // finish the swap.
                Object temp = templates.set(oldIndex + 1, prof);
                templates.set(oldIndex, temp);
                refreshList();
                templateList.setSelectedIndex(oldIndex + 1);
            }
        }
    }

    /**
     * Mirrors moveDown by swapping with the preceding item: index 3 becomes 2, and the item at
     * index 0 does not move.
     */
    private void moveUp(ActionEvent e) {
        ArrayList selected = this.getSelectedTemplates();
        if (selected.size() == 1) {
            Object prof = selected.get(0);
            int oldIndex = templates.indexOf(prof);
            if (oldIndex > 0) {
                Object temp = templates.set(oldIndex - 1, prof);
                templates.set(oldIndex, temp);
                refreshList();
                templateList.setSelectedIndex(oldIndex - 1);
            }
        }
    }
}
