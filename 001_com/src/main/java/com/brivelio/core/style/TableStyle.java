/*
 * Holds the data behind a chart table together with column and header names and a few display
 * flags. Each setter sets changed and calls notifyChange(false, true). updateModel attaches this
 * object as a listener to the TableModel behind the current data, and tableChanged turns model
 * events into the same change notification. setData does not call updateModel itself, so listening
 * follows a new data source only after updateModel runs.
 */
package com.brivelio.core.style;

import com.brivelio.UltraChart;
import com.brivelio.core.ChartDefaults;

import java.util.List;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public final class TableStyle extends ChartElement implements TableModelListener {
	private Object data = null;
	private TableModel model = null;
	private boolean sorted = false;
	private int sortColumn = -1;
	private boolean editable = false;
	private transient String[] columnNames = null;
	private transient String[] headerNames = null;
	private boolean autoResize = true;
	private boolean swapped = false;

	public TableStyle() {
	}
	
	public TableStyle(UltraChart chart) {
		super(chart);
	}
	
	/**
	 * @return Object
	 */
	public final Object getData() {
		return data;
	}

	/**
	 * @param data
	 *            Object
	 */
	public final void setData(final Object data) {
		Object tempData = data;
		// Null, List, Object[], TableModel and JTable are accepted; any other type throws before
		// any field changes.
		if (!(tempData == null || (tempData instanceof List) || (tempData instanceof Object[]) || (tempData instanceof TableModel) || (tempData instanceof JTable)))
			throw new IllegalArgumentException("Data should be an instance of TableModel, JTable, Object[] or List");
		this.data = data;
		changed =  true;
		notifyChange(false, true);
	}

	/**
	 * Set column names.
	 */
	public final void setColumnNames(final String[] columns) {
		columnNames = columns;
		changed = true;
		notifyChange(false, true);
	}

	public final String[] getColumnNames() {
		return columnNames;
	}
	
	/**
	 * Set column headers.
	 */
	public final void setHeaderNames(final String[] headers) {
		headerNames = headers;
		changed = true;
		notifyChange(false, true);
	}

	public final String[] getHeaderNames() {
		return headerNames;
	}

	/**
	 * @return boolean
	 */
	public final boolean isAutoResize() {
		return autoResize;
	}

	/**
	 * @return boolean whether rows and columns are shown swapped
	 */
	public final boolean isSwapped() {
		return swapped;
	}

	/**
	 * Listens to the table model of the current data, if it has one.
	 */
	public final void updateModel() {
		// A TableModel is used directly, while a JTable contributes its model; other data yields
		// no model.
		TableModel tm = null;
		if (data instanceof TableModel)
			tm = (TableModel) data;
		else if (data instanceof JTable)
			tm = ((JTable) data).getModel();
		if (model != null) {
			// Re-registration happens only when the model changes. For example, switching from
			// model A to a JTable over model B removes the listener from A and adds it to B.
			if (!model.equals(tm)) {
				model.removeTableModelListener(this);
				if (tm != null)
					tm.addTableModelListener(this);
			}
		} else if (tm != null)
			tm.addTableModelListener(this);
		// The model is stored even when null, so a later call detaches nothing extra.
		model = tm;
	}

	/**
	 * Null data prints as ChartDefaults.emptyText.
	 */
	public final String toString() {
		final Object d = data;
		if (d != null)
			return d.toString();
		return ChartDefaults.emptyText;
	}

	/**
	 * @param tme
	 *            TableModelEvent
	 */
	public final void tableChanged(final TableModelEvent tme) {
		changed = true;
		notifyChange(false, true);
	}
}
