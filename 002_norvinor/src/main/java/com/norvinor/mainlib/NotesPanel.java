/*
 * A Swing panel with two sections. "Selected Drawing" is a table of measured parameters for one
 * note figure, and "All Drawings" holds buttons that act on every note in the drawing's note
 * layer. showNoteProperties builds its rows from a boolean selection in the project preferences.
 * selectedNameList picks the matching column names, collectValues computes the values in the same
 * index order, and toTableData pairs them by position. The buttons call editSelected, editCommon,
 * clearNames and deleteNotes, which work on the context drawing's object model. Clearing and
 * deleting both ask for confirmation first.
 */
package com.norvinor.mainlib;

import com.norvinor.drawing.AbstractOverlayLayer;
import com.norvinor.drawing.NoteFigure;
import com.norvinor.drawing.StrokeWidthDialog;
import com.norvinor.mainlib.config.AppConfig;
import com.norvinor.mainlib.cell.CellValueRenderer;
import com.norvinor.mainlib.cell.TableHeaderRenderer;
import com.norvinor.mainlib.tools.DataTableModel;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.measure.Calibration;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableModel;

public final class NotesPanel extends JPanel implements Committable {
    
    private ProjectFrame context;
    private JPanel selectedPanel = new JPanel();
    private TitledBorder selectedBorder;
    private JButton editButton = new JButton();
    private JPanel allNotesPanel = new JPanel();
    private TitledBorder allNotesBorder;
    private JButton editAllButton = new JButton();
    private JButton clearButton = new JButton();
    private GridBagLayout allNotesLayout = new GridBagLayout();
    private GridBagLayout mainLayout = new GridBagLayout();
    private JButton deleteButton = new JButton();
    private BorderLayout borderLayout = new BorderLayout();
    private JPanel buttonPanel = new JPanel();
    private FlowLayout flowLayout = new FlowLayout();
    private JTable table;
    private JScrollPane tableScroll = new JScrollPane();
    
    /**
     * Index i names the parameter enabled by selection[i], and collectValues checks the entries in
     * this same order. collectValues reads indices 0 to 7, so any selection array shorter than 8
     * makes it throw.
     */
    public final static String[] columnNames = { 
            "Box X min", "Box Y min", "Box X width", "Box Y height",
            "Name", "Comment", "Date", "Color (RGB)"
        };
    
    /**
     * Splits the eight columns into the box geometry (0-3) and the text, date and colour
     * properties (4-7).
     */
    public final static int[]
            firstIndexes = { 0, 1, 2, 3},
            secondIndexes = { 4, 5, 6, 7};
    
    /**
     * Constructor
     *
     * @param context the parent context
     */
    public NotesPanel(ProjectFrame context) {
        
        this.context = context;
        
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    private void jbInit() throws Exception {
        
        selectedBorder = new TitledBorder("Selected Drawing");
        allNotesBorder = new TitledBorder("All Drawings");
        selectedPanel.setLayout(borderLayout);
        selectedPanel.setBorder(selectedBorder);
        editButton.setToolTipText("Edit the selected note");
        editButton.setText("Edit");
        editButton.setIcon(new ImageIcon(getClass().getResource("/com/norvinor/resources/icon16/note_edit.png")));
        editButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                editSelected();
            }
        });
        allNotesPanel.setBorder(allNotesBorder);
        allNotesPanel.setLayout(allNotesLayout);
        editAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                editCommon();
            }
        });
        editAllButton.setText("Edit");
        editAllButton.setToolTipText("Edit the common properties from all the notes ");
        clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clearNames();
            }
        });
        clearButton.setText("Clear");
        clearButton.setToolTipText("Clear name and comment of all the notes");
        this.setLayout(mainLayout);
        deleteButton.setToolTipText("Delete all the notes");
        deleteButton.setText("Delete");
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                deleteNotes();
            }
        });
        tableScroll.setPreferredSize(new Dimension(220, 80));
        // The table starts with a placeholder model until showNoteProperties installs real rows.
        table = NotesPanel.createTable(new DataTableModel(null, null));
        table.setPreferredScrollableViewportSize(new Dimension(500, 70));
        table.getTableHeader().setReorderingAllowed(false);
        tableScroll.setViewportView(table);
        buttonPanel.setLayout(flowLayout);
        flowLayout.setAlignment(FlowLayout.RIGHT);
        flowLayout.setHgap(25);
        selectedPanel.add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.add(editButton, null);
        selectedPanel.add(tableScroll, BorderLayout.CENTER);
        // The selected section in row 0 takes all extra vertical space (weighty 1.0). The button
        // section in row 1 keeps its preferred height and only stretches horizontally.
        this.add(selectedPanel, new GridBagConstraints(
                0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, 
                GridBagConstraints.BOTH, 
                new Insets(0, 0, 0, 0), 0, 0));
        this.add(allNotesPanel, new GridBagConstraints(
                0, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, 
                GridBagConstraints.HORIZONTAL, 
                new Insets(0, 0, 0, 0), 0, 0));
        // The three buttons share one row with weights 0.33, 0.33 and 0.34, which sum to 1, so
        // extra width is split about evenly. Fill NONE keeps each button at its preferred size,
        // centred in its cell.
        allNotesPanel.add(clearButton, new GridBagConstraints(
                0, 0, 1, 1, 0.33, 0.0,
                GridBagConstraints.CENTER, 
                GridBagConstraints.NONE, 
                new Insets(0, 5, 5, 5), 0, 0));
        allNotesPanel.add(editAllButton, new GridBagConstraints(
                1, 0, 1, 1, 0.33, 0.0,
                GridBagConstraints.CENTER, 
                GridBagConstraints.NONE, 
                new Insets(0, 5, 5, 0), 0, 0));
        allNotesPanel.add(deleteButton, new GridBagConstraints(
                2, 0, 1, 1, 0.34, 0.0,
                GridBagConstraints.CENTER, 
                GridBagConstraints.NONE, 
                new Insets(0, 5, 5, 5), 0, 0));
        
    }
    
    /**
     * Fills the table with the note figure properties
     *
     * @param note the note to retrieve the properties from
     */
    public final void showNoteProperties(NoteFigure note) {
        
        // A null note returns at once and leaves the current model in place.
        if (note == null) {
            return;
        }
        
        boolean[] selection;
        
        // exit if no parameter selection
        if ((selection = context.getProjectPreferences().getNoteSelectMeasures()) == null) {
            return;
        }

        // The calibration is derived from the keep-position and Y-axis-up preferences and from the
        // frame height. It converts the note's box coordinates in collectValues.
        Calibration calibration = context.getCalibration().createMeasurement(
                context.getProjectPreferences().isCalKeepPos(), context.getProjectPreferences().isCalUpYAxis(), context.getFrameBounds().height);
        // Count of enabled parameters, passed only as the initial capacity of the values list.
        int selectionLength = com.norvinor.measure.MeasureIndex.countSelected(selection);

        // copy properties names and associated values
        String[] varColumnNames = { "Parameter", "Value" };
        
        // associate the model to the table
        table.setModel(new DataTableModel(varColumnNames, toTableData(collectValues(note, selection, selectionLength, calibration))));
        
        // Set after setModel because replacing the model recreates the table's columns, which
        // drops any earlier renderer.
        table.getColumnModel().getColumn(1).setCellRenderer(
                new CellValueRenderer());
                
        // set header alignment
        styleHeaders(table);
    }

    /**
     * Pairs the names of the selected parameters with the given values
     *
     * @param values the values of the figure
     * @return the table rows
     */
    private Object[][] toTableData(ArrayList values) {
        // The selection is read again here rather than passed in. It must match the array given to
        // collectValues, or names and values are paired wrongly. For example, with only entries 0
        // and 4 true, the names are ["Box X min", "Name"] and the values are [scaled X, title],
        // giving two rows.
        boolean[] selection = context.getProjectPreferences().getNoteSelectMeasures();
        List nameList = selectedNameList(selection);
        // The row count follows the names, so values needs at least as many elements as there are
        // selected names.
        Object[][] tableData = new Object[nameList.size()][];
        for (int t=0; t < tableData.length; t++) {
            Object[] row = new Object[2];
            row[0] = nameList.get(t);
            row[1] = values.get(t);
            tableData[t] = row;
        }
        return tableData;
    }

    /**
     * The same selected names as selectedNameList, returned as an array in columnNames order.
     */
    public static String[] selectedColumnNames(boolean[] selection) {
        List<String> columnNameList = selectedNameList(selection);
        return columnNameList.toArray(new String[columnNameList.size()]);
    }

    /**
     * does nothing because no change has been made
     *
     * @return always true
     */
    public final boolean commit() {
        
        return true;
        
    }
    
    /**
     * allows to change the note properties
     */
    final void editSelected() {
        // get selected figures
        List figures = context.getDrawing().getObjectModel().getSelected();
        // Acts only when exactly one figure is selected and it is a NoteFigure. Any other
        // selection does nothing.
        if (figures.size() == 1 &&
                figures.get(0) instanceof NoteFigure) {
            ((NoteFigure) figures.get(0)).showDialog();
        }
    }
    
    /**
     * allows to change the common properties
     * from all the note figures
     */
    final void editCommon() {
        
        // The dialog is opened only when the note layer has at least one child. It receives the
        // project context.
        if (context.getDrawing().getObjectModel().getNoteLayer().getChildren().size() > 0) {
            StrokeWidthDialog dialog = new StrokeWidthDialog(context);
            SwingUtils.showWindow(dialog);
        }
        
    }
    
    /**
     * clear all notes names and comments
     */
    final void clearNames() {
        // retrieve figures
        List figures = context.getDrawing().getObjectModel().getNoteLayer().getChildren();
        if (figures.size() > 0) {
            
            int done = JOptionPane.showConfirmDialog(deleteButton,
                    "All names and comments will be deleted !\nDo you want to continue ?",
                    "Clear Notes", JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE);
            
            // Any answer other than Yes, including closing the dialog, leaves the notes unchanged.
            if (done == JOptionPane.YES_OPTION) {
                
                // clear panel
                this.showNoteProperties(null);
                
                // Titles and comments are set to empty strings, and the figures themselves stay in
                // the layer.
                for (int i = 0; i < figures.size(); i++) {
                    NoteFigure note = (NoteFigure) figures.get(i);
                    note.setTitle("");
                    note.setNote("");
                }
            }
        }
    }
    
    /**
     * delete all notes
     */
    final void deleteNotes() {
        
        AbstractOverlayLayer notesLayer = context.getDrawing().getObjectModel().getNoteLayer();
        
        if (notesLayer.getChildren().size() > 0) {
            
            int done = JOptionPane.showConfirmDialog(deleteButton,
                    "All notes will be deleted !\nDo you want to continue ?",
                    "Delete Notes", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            
            // On Yes, every child of the note layer is removed.
            if (done == JOptionPane.YES_OPTION) {
                
                // clear panel
                this.showNoteProperties(null);
                
                // remove all figures
                notesLayer.removeAll();
                
            }
        }
        
    }
    
    /**
     * Walks the selection and keeps columnNames[i] for each true entry, preserving order. The list
     * starts with capacity selection.length and is then trimmed. A true entry past index 7 would
     * index beyond columnNames and throw.
     */
    private static ArrayList<String> selectedNameList(boolean[] selection) {
        ArrayList<String> nameList = new ArrayList<String>(selection.length);
        for (int i=0; i<selection.length; i++) {
            if (selection[i]) {
                nameList.add(columnNames[i]);
            }
        }
        nameList.trimToSize();
        return nameList;
    }

    /**
     * Adds one value per enabled parameter, in columnNames order. X and Y go through
     * calibration.scaleX/scaleY. Width and height are multiplied by getSpacing, so a spacing of
     * 0.5 and a width of 40 give 20.0.
     */
    public static ArrayList collectValues(NoteFigure note, boolean[] selection,
            int selectionLength, Calibration calibration) {
        ArrayList values = new ArrayList(selectionLength);
        if (selection[0]) { // calibrated upper left corner X
            values.add(Double.valueOf(calibration.scaleX(note.getBounds2().getX())));
        }
        if (selection[1]) { // calibrated upper left corner Y
            values.add(Double.valueOf(calibration.scaleY(note.getBounds2().getY())));
        }
        if (selection[2]) { // calibrated width
            values.add(Double.valueOf(calibration.getSpacing() * note.getBounds2().getWidth()));
        }
        if (selection[3]) { // calibrated height
            values.add(Double.valueOf(calibration.getSpacing() * note.getBounds2().getHeight()));
        }
        if (selection[4]) { // title
            values.add(note.getTitle());
        }
        if (selection[5]) { // comment
            values.add(note.getNote());
        }
        if (selection[6]) { // date
            // The pattern comes from the "date" key in AppConfig. A note without a date yields an
            // empty string.
            SimpleDateFormat formatter = new SimpleDateFormat(AppConfig.getString("date"));
            String dateString = ""; // avoid NPE
            if (note.getDate() != null) {
                dateString = formatter.format(note.getDate());
            }
            values.add(dateString);
        }
        if (selection[7]) { // color
            // The note's paint must be a Color, or the cast throws.
            values.add(SwingUtils.colorToHex((Color) note.getPaint()));
        }
        return values;
    }

    /**
     * The first column's header is left aligned, and the second uses the renderer's default
     * alignment. The table needs at least two columns.
     */
    public static void styleHeaders(JTable table) {
        TableHeaderRenderer renderer = new TableHeaderRenderer();
        renderer.setHorizontalAlignment(SwingConstants.LEFT);
        table.getColumnModel().getColumn(0).setHeaderRenderer(renderer);
        table.getColumnModel().getColumn(1).setHeaderRenderer(new TableHeaderRenderer());
    }

    /**
     * Builds a table with a 5-pixel column margin around the given model.
     */
    public static JTable createTable(TableModel tableModel) {
        JTable table = new JTable(tableModel);
        table.getColumnModel().setColumnMargin(5);
        return table;
    }
    
}
