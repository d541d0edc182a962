/*
 * A Swing panel that shows the project's general description entries as a two-column
 * Property/Value table, with a button that opens a DescriptionEditorDialog bound to this panel.
 * refreshTable rebuilds the table model from the description list held by the ProjectFrame context
 * each time it is called. An inner model listener writes each edit in the Value column back into
 * the NamedValue at the same index in that list. Table rows and list entries must therefore stay
 * in the same order.
 */
package com.norvinor.mainlib;

import com.norvinor.mainlib.tools.DataTableModel;
import com.norvinor.mainlib.tools.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Edits reach the description list as soon as a cell changes, so commit has nothing left to apply
 * and always returns true.
 */
public final class DescriptionPanel extends JPanel implements Committable {
    
    private ProjectFrame context;
    
    private BorderLayout borderLayout = new BorderLayout();
    private JPanel buttonPanel = new JPanel();
    private JTable table;
    private JScrollPane tableScroll = new JScrollPane();
    private String description;
    private JButton editorButton = new JButton();
    private FlowLayout flowLayout = new FlowLayout();

    /**
     * Constructor.
     * 
     * @param context The parent context
     */
    public DescriptionPanel(ProjectFrame context) {

        // Must be assigned before jbInit, because jbInit ends by calling refreshTable, which reads
        // the description list through context.
        this.context = context;

        try {
            jbInit();
        } catch (Exception e) {
            // A failure during setup, such as the icon resource not being found, is only printed,
            // so the panel can be left partly built.
            e.printStackTrace();
        }
    }
    
    private void jbInit() throws Exception {
        this.setLayout(borderLayout);
        tableScroll.setPreferredSize(new Dimension(220, 80));
        // no model yet
        table = new JTable(new DataTableModel(null, null));
        
        table.getColumnModel().setColumnMargin(5);
        table.setPreferredScrollableViewportSize(new Dimension(500, 70));
        table.getTableHeader().setReorderingAllowed(false);
        tableScroll.setViewportView(table);
        editorButton.setToolTipText("Edit the general description list");
        editorButton.setText("Description Editor");
        editorButton.setIcon(new ImageIcon(getClass().getResource("/com/norvinor/resources/icon16/edit.png")));
        editorButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DescriptionEditorDialog dialog = new DescriptionEditorDialog(DescriptionPanel.this);
                SwingUtils.showWindow(dialog);
            }
        });
        buttonPanel.setLayout(flowLayout);
        flowLayout.setAlignment(FlowLayout.RIGHT);
        flowLayout.setHgap(20);
        this.add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.add(editorButton, null);
        this.add(tableScroll, BorderLayout.CENTER);
        // fill the table
        this.refreshTable();
    }
    
    @Override
    protected final void finalize() throws Throwable {
        context = null;
        super.finalize();
    }
    
    /**
     *
     * @return true
     */
    public final boolean commit() {
        return true;
    }
    
    /**
     * Fills the table with the description data
     */
    public final void refreshTable() {
        
        // retrieve the list
        ArrayList descriptionList = context.getGDescriptions();
        
        String[] columnNames = { "Property", "Value" };
        Object[][] tableData = toRows(descriptionList);
        
        // associate the model to the table, only the value column is editable
        table.setModel(new DataTableModel(columnNames, tableData) {
            @Override
            public final boolean isCellEditable(int row, int col) {
                if (col == 1) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        
        SwingUtils.setColumnAlignment(table, 2);
        
        // Each refresh creates a new model, so the listener must be attached again. The listener
        // on the discarded model never fires for the new one.
        table.getModel().addTableModelListener(
                new DescriptionModelListener());
                
    }

    /**
     * Makes one row per list element, holding the name and then the value. Every element must be a
     * NamedValue, or a ClassCastException is thrown, and an empty list gives zero rows. For
     * example, one entry named "Title" with value "Survey" gives {{"Title", "Survey"}}.
     */
    public static Object[][] toRows(ArrayList descriptionList) {
        Object[][] tableData = new Object[descriptionList.size()][2];
        for (int t=0; t < tableData.length; t++) {
            NamedValue nc = (NamedValue) descriptionList.get(t);
            tableData[t][0] = nc.getName();
            tableData[t][1] = nc.getValue();
        }
        return tableData;
    }
    
    public final ProjectFrame getContext() {
        return context;
    }
    
    public final String getDescription() {
        return description;
    }
    
    public final void setDescription(String description) {
        this.description = description;
    }
    
    /**
     * cell editing according to the model listener
     */
    final class DescriptionModelListener implements TableModelListener {
        
        private DescriptionPanel owner;
        
        /**
         * Constructor
         */
        DescriptionModelListener() {
            // Captures the enclosing panel so tableChanged can reach its table and context.
            owner = DescriptionPanel.this;
        }
        
        /**
         * implements the method for item change event
         */
        public final void tableChanged(TableModelEvent evt) {
            
            // update a unique variable
            if (evt.getType() == TableModelEvent.UPDATE) {
                
                // value
                String value = owner.table.getValueAt(
                        evt.getFirstRow(), evt.getColumn()).toString();
                        
                try {
                    // The table row index is used directly as the list index. Any exception from
                    // the lookup or the cast is swallowed, which leaves the edit in the table
                    // without updating the list.
                    ArrayList descriptionList = owner.context.getGDescriptions();
                    NamedValue temp = (NamedValue) descriptionList.get(evt.getFirstRow());
                    temp.setValue(value);
                } catch (Exception e) {
                    // do nothing
                }
            }
        }
    }
}
