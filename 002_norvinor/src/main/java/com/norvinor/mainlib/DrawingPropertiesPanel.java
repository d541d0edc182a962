package com.norvinor.mainlib;

import com.norvinor.drawing.AbstractOverlayLayer;
import com.norvinor.drawing.Figure;
import com.norvinor.drawing.LineColorDialog;
import com.norvinor.mainlib.cell.CellValueRenderer;
import com.norvinor.mainlib.tools.DataTableModel;
import com.norvinor.mainlib.tools.HistogramDialog2;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.measure.Calibration;
import com.norvinor.measure.MeasureIndex;
import com.norvinor.measure.MeasureParams;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.media.jai.ROIShape;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * <p>Title: DrawingPropertiesPanel</p>
 * <p>Description: The panel used to edit the 2D drawings properties</p>
 */
public final class DrawingPropertiesPanel extends JPanel implements Committable
{
	/** The underlying document which is being displayed and changed */
	private ProjectFrame document;

	/** Panel showing common values for the selected drawing measurements */
	private JPanel selectionPanel = new JPanel();

	/** Pop up histogram dialog box */
	private HistogramDialog2 histogramDialog = null;

	/** Button for show the histogram dialog box */
    private JButton histogramButton = new JButton();

	/** Layout of this panel */
    private GridBagLayout buttonLayout = new GridBagLayout();

	/** Button for showing the property dialog box */
    private JButton editButton = new JButton();

    /** Panel holding the buttons acting on all 2D drawings */
    private JPanel allDrawingsPanel = new JPanel();

    /** Button for deleting all 2D drawings */
    private JButton deleteButton = new JButton();

    /** Layout for editing all 2D drawings properties */
    private GridBagLayout allDrawingsLayout = new GridBagLayout();

    /** Layout for displaying the panel containing either histogram or text table */
    private BorderLayout borderLayout = new BorderLayout();

    /** Panel for placing the histogram button */
    private JPanel histogramPanel = new JPanel();

    /** Table containing the measurements for the selected drawing */
    private JTable drawingTable;

    /** Scrollable pane for showing the drawing measurement table */
    private JScrollPane tableScrollPane = new JScrollPane();

    /** Layout for the histogram panel */
    private FlowLayout flowLayout = new FlowLayout();



	/** Create an uninitialised panel */
	protected DrawingPropertiesPanel()
	{
		try
		{
			this.initComponents();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	
	/**
	 * Construct a properties sheet for 2D drawings properties editing across rows of the properties sheet.
	 * 
	 * @param document The underlying document which is being displayed and changed
	 */
	public DrawingPropertiesPanel(ProjectFrame document)
	{
		this.document = document;
		try
		{
			this.initComponents();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
    /** Initialise this graphic component */
    private void initComponents()
    {
        this.selectionPanel.setLayout(borderLayout);
        
        this.setLayout(buttonLayout);
        this.setOpaque(true);
        this.selectionPanel.setBorder(new TitledBorder("Selected Drawing"));
        
        // Set the histogram button text
        this.histogramButton.setText("Show Histogram");
        this.histogramButton.setIcon(new ImageIcon(this.getClass().getResource("/com/norvinor/resources/icon16/chart.png")));
        this.histogramButton.addActionListener(new ActionListener () 
        {
            public void actionPerformed(ActionEvent e) 
            {
                showHistogram();
            }
        }
        );
        
        // Set the 'Edit' button text
        this.editButton.setToolTipText("Edit the common properties from all the 2D drawings ");
        this.editButton.setText("Edit");
        this.editButton.addActionListener(new java.awt.event.ActionListener () 
        {
            public void actionPerformed(ActionEvent e) 
            {
                editDrawings();
            }
        }
        );
        this.allDrawingsPanel.setLayout(allDrawingsLayout);
        this.allDrawingsPanel.setBorder(new TitledBorder("All Drawings"));

        // Set the 'Delete' button text
        this.deleteButton.setToolTipText("Delete all the 2D drawings");
        this.deleteButton.setText("Delete");
        this.deleteButton.addActionListener(new java.awt.event.ActionListener () 
        {
            public void actionPerformed(ActionEvent e) 
            {
                deleteDrawings();
            }
        }
        );

        // Displaying the props as a table
        this.tableScrollPane.setPreferredSize(new Dimension(220, 80));
        // The table starts with a model that has no columns or rows and is only filled in when a
        // drawing is selected.
        DataTableModel tableModel = new DataTableModel(null, null);
        this.drawingTable = NotesPanel.createTable(tableModel);
        this.drawingTable.setPreferredScrollableViewportSize(new Dimension(500, 70));

        // Do not allow re-ordering of the table columns
        this.drawingTable.getTableHeader().setReorderingAllowed(false);
        this.tableScrollPane.setViewportView(this.drawingTable);

        // Initialise the layout for the panel containing the histogram button
        this.histogramPanel.setLayout(flowLayout);

        // Place the top panel, do not fill in the space but leave it to its prefered height
        this.add(allDrawingsPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
            , new Insets(0, 0, 0, 0), 0, 0));

        // Place the 'Edit' and 'Delete buttons
        this.allDrawingsPanel.add(editButton, new GridBagConstraints(1, 0, 1, 1, 0.33, 0.0
            , GridBagConstraints.CENTER, GridBagConstraints.NONE
            , new Insets(0, 5, 5, 0), 0, 0));

        // Place the 'Edit' and 'Delete buttons
        this.allDrawingsPanel.add(deleteButton, new GridBagConstraints(2, 0, 1, 1, 0.34, 0.0
            , GridBagConstraints.CENTER, GridBagConstraints.NONE
            , new Insets(0, 5, 5, 5), 0, 0));

        // Place the bottom panel to contain both the table and the histogram panel
        this.add(selectionPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
            , GridBagConstraints.WEST, GridBagConstraints.BOTH
            , new Insets(0, 0, 0, 0), 0, 0));

        // Add the panel containing the histogram button at the bottom of the panel
        this.selectionPanel.add(histogramPanel, BorderLayout.SOUTH);

        // Place the 'Show Histogram' button
        this.histogramPanel.add(histogramButton, null);

        // Add the variable table in the center of the panel
        this.selectionPanel.add(tableScrollPane, BorderLayout.CENTER);
    }

    /**
     * Build the table containing measurement parameter names and their values
     * 
     * @param values The matrix of values 
     * 
     * @return The table containing the parameter names and values
     */
    private Object[][] buildTableRows(List values)
    {
    	// Build the table containing the particle analysis results
    	final boolean[] measurementItems = document.getProjectPreferences().getMeasure2dSelectMeasures();
    	final List paramNames = MeasureParams.getParameterNames(measurementItems);
    	// One row per selected parameter name; values must contain at least as many entries as
    	// there are names, in the same order.
    	final Object[][] rows = new Object[paramNames.size()][];
    	for (int i = 0; i < rows.length; i++)
    	{
            final Object row[] = new Object[2];
    		row[0] = paramNames.get(i);
    		row[1] = values.get(i);
    		rows[i] = row;
    	}
    	return rows;
    }

    /** Cleanup */
    protected final void finalize() throws Throwable
    {
        this.histogramDialog = null;
        this.document = null;
        super.finalize();
    }

    /**
     * Commit editions made to the visual component. 
     * 
     * This is necessary when data from the visual component need to be applied
     * to the Project before saving it, or when the document data set changes
     * for another set. 
     * 
     * @return <code>true</code> if the commit operation succeeded, <code>false</code> otherwise
     */
    public boolean commit()
    {
        // Committing closes any open histogram dialog, so none stays open when the document data
        // changes or is saved.
        this.disposeHistogram();
        return true;
    }

    /** Dispose the histogram dialog box */
    public final void disposeHistogram()
    {
        if (this.histogramDialog != null)
        {
        	this.histogramDialog.dispose();
        	this.histogramDialog = null;
        }
    }

    /**
     * Update properties dialog box from "shape" drawing measurements 
     * 
     * @param drawing the selected 2D drawing
     */
    public final void updateFromDrawing(Figure drawing)
    {
    	// Display the measurements of the selected drawing
        final Calibration calibration = document.getCalibration().createMeasurement(
          document.getProjectPreferences().isCalKeepPos(), document.getProjectPreferences().isCalUpYAxis(), 
          document.getFrameBounds().height);
        final MeasureParams params = new MeasureParams(
          drawing.getShape(), calibration, (Color) drawing.getPaint());

        // Availables measurements without category headings
        final boolean[] measurementItems = document.getProjectPreferences().getMeasure2dSelectMeasures();
        // This check comes after the calibration and measurement objects are built, so they are
        // created even when the method returns here.
        if (measurementItems == null)
        {
        	// No set of particle measurements for the drawing
        	return;
        }
        // The number of selected measurement items is passed as the channel count.
        final int noOfChannels = MeasureIndex.countSelected(measurementItems);
        final List values = params.getValues(measurementItems, noOfChannels);
        final String[] columnNames = new String[]
            {
               "Parameter", "Value (" + this.document.getCalibration().getUnit() + ")"
            };
        final DataTableModel tableModel = new DataTableModel(columnNames, buildTableRows(values));
        this.drawingTable.setModel(tableModel);
        final TableColumnModel columnModel = this.drawingTable.getColumnModel();
        // Only the value column gets the custom renderer; the name column keeps the default.
        TableColumn dataColumn = columnModel.getColumn(1);
        dataColumn.setCellRenderer(new CellValueRenderer());
        NotesPanel.styleHeaders(this.drawingTable);

        // An open histogram is pointed at the newly selected drawing; without one, nothing else is
        // done.
        if (this.histogramDialog != null)
        {
        	this.histogramDialog.setRoi(new ROIShape(drawing.getShape2()));
        }
    }

    /** Open the histogram dialog box */
    final void showHistogram()
    {
        // At most one histogram dialog exists; clicking again while it is open does nothing.
        if (this.histogramDialog == null)
        {
        	this.histogramDialog = new HistogramDialog2(this, "Histogram");
        	SwingUtils.showDialog(this.histogramDialog);
        }
    }

    /**
     * Set 2D drawings properties
     */
    final void editDrawings()
    {    	
        // The dialog is opened only when the figure layer has at least one drawing.
        if (this.document.getDrawing().getObjectModel().getMeasure2dLayer().getChildren().size() > 0)
        {
        	// Invoke the line and colour dialog
            final LineColorDialog dialog = new LineColorDialog(document, true);
            SwingUtils.showDialog(dialog);
        }
    }

    /**
     * Delete 2D drawings properties
     */
    final void deleteDrawings()
    {
        final AbstractOverlayLayer overlayLayer = this.document.getDrawing().getObjectModel().getMeasure2dLayer();
        if (overlayLayer.getChildren().size() > 0)
        {
        	// Deletion asks for confirmation first and clears the layer only on YES; closing the
        	// prompt counts as no.
        	final int choice = JOptionPane.showConfirmDialog(this.deleteButton
                    , "All 2D drawings will be deleted !\nDo you want to continue ?",
                      "Delete 2D Drawing", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (choice == JOptionPane.YES_OPTION)
            {
            	// Delete all the 2D drawings
            	overlayLayer.removeAll();
            }
        }
    }

	/**
	 * Returns the underlying document which is being displayed
	 * @return the underlying document which is being displayed
	 */
	public final ProjectFrame getDocument()
	{
		return document;
	}
}
