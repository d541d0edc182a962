/*
 * Side panel for 1D measurement drawings. It shows a table of measures for one drawing, a button
 * that opens a profile dialog, and buttons that edit or delete every drawing in the project
 * frame's 1D measure layer. updateTable rebuilds the table model from the project calibration and
 * the measures chosen in the preferences, then hands the drawing to the profile dialog if one is
 * open. The dialog is held in a field so that only one exists at a time. commit and disposeProfile
 * close it, and the owner calls commit before switching mode.
 */
package com.norvinor.mainlib;

import com.norvinor.drawing.AbstractOverlayLayer;
import com.norvinor.drawing.Figure;
import com.norvinor.drawing.LineColorDialog;
import com.norvinor.mainlib.cell.CellValueRenderer;
import com.norvinor.mainlib.tools.DataTableModel;
import com.norvinor.mainlib.tools.ImageStatsDialog;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.measure.Calibration;
import com.norvinor.measure.LineMeasures;
import com.norvinor.measure.MeasureIndex;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

/**
 * Panel to display the measures of 1D drawings. <br>
 * <br>
 *
 */

public final class OneDimensionalPanel extends JPanel implements	Committable {

	/**
	 * Supplies the calibration, preferences, frame bounds and drawing model that every method here
	 * reads.
	 */
	private ProjectFrame drawingContext;
	/**
	 * Null while no profile dialog is open. showProfile sets it and disposeProfile clears it.
	 */
	private ImageStatsDialog profileDialog = null;
	
	private JPanel selectionPanel;
	private JButton editButton;
	private JButton profileButton;
	private GridBagLayout allLayout;
	private JPanel allPanel;
	private JButton deleteButton;
	private GridBagLayout mainLayout;
	private BorderLayout selectionLayout;
	private JTable table;
	private JScrollPane tableScroll;
	private JPanel buttonPanel;
	private FlowLayout buttonLayout;

	/**
	 * Constructor.
	 * 
	 * @param drawingContext The project frame
	 */
	
	public OneDimensionalPanel(ProjectFrame drawingContext) {
		super();
		this.selectionPanel = new JPanel();
		this.editButton = new JButton();
		this.profileButton = new JButton();
		this.allLayout = new GridBagLayout();
		this.allPanel = new JPanel();
		this.deleteButton = new JButton();
		this.mainLayout = new GridBagLayout();
		this.selectionLayout = new BorderLayout();
		this.tableScroll = new JScrollPane();
		this.buttonPanel = new JPanel();
		this.buttonLayout = new FlowLayout();
		this.drawingContext = drawingContext;

		// Any exception during setup is only printed, which can leave the panel partly built.
		try {
			selectionPanel.setBorder(new TitledBorder("Selected Drawing"));
			selectionPanel.setLayout(selectionLayout);
			editButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							editDrawing();		
						}
					});
			profileButton.setText("Show Profile");
			profileButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							showProfile();
						}
					});
			editButton.setText("Edit");
			editButton.setToolTipText("Edit the common properties from all the 1D drawings");
			allPanel.setBorder(new TitledBorder("All Drawings"));
			allPanel.setLayout(allLayout);
			deleteButton.setToolTipText("Delete all the 1D drawings");
			deleteButton.setText("Delete");
			deleteButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							deleteAllDrawings();
						}
					});
			tableScroll.setPreferredSize(new Dimension(220, 80));
			// The table starts with an empty model until the first updateTable call replaces it.
			table = NotesPanel.createTable(new DataTableModel(null, null));
			table.setPreferredScrollableViewportSize(new Dimension(500, 70));
			table.getTableHeader().setReorderingAllowed(false);
			tableScroll.setViewportView(table);
			buttonPanel.setLayout(buttonLayout);
			// The button panel sits below the table, which fills the center at the end of this
			// block.
			selectionPanel.add(buttonPanel, BorderLayout.SOUTH);
			buttonPanel.add(profileButton, null);
			this.setLayout(mainLayout);
			// Edit and Delete sit in columns 1 and 2, each with weightx 0.5, so the two split any
			// spare width equally.
			allPanel.add(editButton, new GridBagConstraints(1, 0, 1, 1, 0.5, 0.0
									, GridBagConstraints.CENTER, GridBagConstraints.NONE
									, new Insets(0, 5, 5, 0), 0, 0));
			allPanel.add(deleteButton, new GridBagConstraints(2, 0, 1, 1, 0.5
									, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, 
									new Insets(0, 5, 5, 5), 0, 0));
			// Only the selection panel has weighty 1.0, so it takes all extra height while the All
			// Drawings row keeps its preferred height.
			this.add(selectionPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
									, GridBagConstraints.WEST, GridBagConstraints.BOTH, 
									new Insets(0, 0, 0, 0), 0, 0));
			this.add(allPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
									, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL
									, new Insets(5, 0, 0, 0), 0, 0));
			selectionPanel.add(tableScroll, BorderLayout.CENTER);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Update the data table with the measures of the passed drawing.
	 * 
	 * @param line The drawing to get measures from
	 */

	public void updateTable(Figure line) {
		// The measurement calibration is built from the project calibration, two preference flags
		// and the frame height. LineMeasures then computes the line's values against it.
		Calibration imageCal = 
				drawingContext.getCalibration().createMeasurement(drawingContext.getProjectPreferences().isCalKeepPos(),
						drawingContext.getProjectPreferences().isCalUpYAxis(), 
													drawingContext.getFrameBounds().height);
		LineMeasures measures = new LineMeasures(line, imageCal);
		boolean[] indexes = drawingContext.getProjectPreferences().getMeasure1dSelectMeasures();

		// With no selected measures, the table keeps its
		// previous model and the profile dialog is not told of the new selection.
		if (indexes == null)
			return;

		// nbRows counts the true entries, so [true, false, true] gives 2 rows.
		int nbRows = MeasureIndex.countSelected(indexes);
		String[] columnNames = new String[] { "Parameter",
				"Value (" + drawingContext.getCalibration().getUnit() + ")" };
		// buildRows pairs each selected measure name with the value at the same position.
		Object[][] data = buildRows(measures.getValues(indexes, nbRows));
		DataTableModel model = new DataTableModel(columnNames, data);
		table.setModel(model);
		// The renderer is set after setModel because a new model rebuilds the table's columns,
		// which would drop a renderer set earlier.
		table.getColumnModel().getColumn(1).setCellRenderer(new CellValueRenderer());
		NotesPanel.styleHeaders(table);
		
		// An open profile dialog follows the selection; with no dialog open, the line is only
		// shown in the table.
		if (profileDialog != null)
			profileDialog.onSelectionChanged(line);
	}

	/**
	 * The row count comes from the name list, so values must have at least as many entries or
	 * get(i) throws.
	 */
	private Object[][] buildRows(ArrayList<String> values) {
		// The selection is read again from preferences rather than passed in, so it must match
		// what updateTable used.
		boolean[] indexes = drawingContext.getProjectPreferences().getMeasure1dSelectMeasures();
		List<String> headers = LineMeasures.getNames(indexes);
		
		Object[][] data = new Object[headers.size()][];

		for (int i = 0; i < data.length; i++) {
			Object[] row = new Object[2];
			row[0] = headers.get(i);
			row[1] = values.get(i);
			data[i] = row;
		}

		return data;
	}
	
	/**
	 * Override of the commit() method of the Committable interface. Invoked
	 * before the panel switches to another mode. <br>
	 * <br>
	 * Dispose the profile dialog.
	 * 
	 * @return true if the panel switches to another mode
	 */

	public boolean commit() {
		// Always returns true, so this panel never blocks a mode switch.
		disposeProfile();
		return true;
	}

	/**
	 * Dispose the profile dialog.
	 */
	public void disposeProfile() {
		// The null check makes repeated calls harmless, and clearing the field lets showProfile
		// open a fresh dialog later.
		if (profileDialog != null) {
			profileDialog.dispose();
			profileDialog = null;
		}
	}

	/**
	 * @see java.lang.Object#finalize()
	 */
	protected void finalize() throws Throwable {
		// Drops the reference to the project frame before the superclass finalizer runs.
		drawingContext = null;
		super.finalize();
	}

	/**
	 * Called when the profileButton button is pressed. <br>
	 * <br>
	 * Display the profile dialog.
	 */
	
	void showProfile() {
		// While a dialog is open, pressing the button again does nothing.
		if (profileDialog == null) {
			profileDialog = new ImageStatsDialog(this, "Profile");
			SwingUtils.showDialog(profileDialog);
		}
	}

	/**
	 * Called when the editButton button is pressed. <br>
	 * <br>
	 * Edit the common properties shared by all drawings.
	 */

	void editDrawing() {
		// With no 1D drawings in the measure layer, Edit has no effect.
		if (drawingContext.getDrawing().getObjectModel().getMeasure1dLayer().getChildren().size() > 0) {
			LineColorDialog dialog = 
					new LineColorDialog(this.drawingContext, false);
			SwingUtils.showDialog(dialog);
		}
	}

	/**
	 * @return drawingContext The project frame associated to this panel
	 */
	
	public ProjectFrame getDrawingContext() {
		return drawingContext;
	}

	/**
	 * Called when the deleteButton button is pressed. <br>
	 * <br>
	 * Delete all the drawings.
	 */

	void deleteAllDrawings() {
		// The 1D drawings are the children of the measure layer taken from the drawing's object
		// model.
		AbstractOverlayLayer overlay = drawingContext.getDrawing().getObjectModel().getMeasure1dLayer();
		
		// An empty layer skips the confirmation and nothing happens.
		if (overlay.getChildren().size() > 0) {
			String message = "All 1D drawings will be deleted !" + "\n"
					+ "Do you want to continue ?";
			String title = "Delete 1D Drawing";

			int res = 
					JOptionPane.showConfirmDialog(deleteButton, 
							(Object)message, title, JOptionPane.YES_NO_OPTION
							, JOptionPane.WARNING_MESSAGE);

			// Any answer other than Yes, including closing the dialog, keeps the drawings.
			if (res == JOptionPane.YES_OPTION)
				overlay.removeAll();
		}
	}
	
}
