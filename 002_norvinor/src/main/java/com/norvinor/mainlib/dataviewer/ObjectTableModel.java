/*
 * Wraps another TableModel and shows its rows in an order set by a list of sort keys, passing
 * column metadata straight through and mapping each view row to a model row for cell access.
 * Clicks on an attached JTableHeader cycle a column's sort order and repaint the header with an
 * arrow icon. Changes from the wrapped model are forwarded either as a one-row event or as a full
 * data change after the cached order is dropped. The sortedRows cache is built lazily from the
 * current keys and discarded by invalidateSort whenever keys or data change.
 */
package com.norvinor.mainlib.dataviewer;

import com.norvinor.mainlib.cell.TableHeaderRenderer;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public final class ObjectTableModel extends AbstractTableModel
{

	/* Sort key */

	private static final class SortKey
	{
		/**
		 * Model index of the sorted column; it is -1 only in NO_SORT_KEY.
		 */
		private int column;
		/**
		 * DESCENDING (-1) or a positive value, which sorts ascending; UNSORTED is stored only in
		 * NO_SORT_KEY.
		 */
		private int order;

		public SortKey(int column, int order)
		{
			this.column = column;
			this.order = order;
		}
	}

	/* Sortable row  */

	private final class SortableRow implements Comparable
	{
		/**
		 * Holds one model row index; its position in sortedRows is its view row.
		 */
		private ObjectTableModel owner = ObjectTableModel.this;
		private int row;

		public SortableRow(int row)
		{
			this.row = row;
		}

		/**
		 * Compares two rows key by key in sortKeys order, and the first key whose values differ
		 * decides, so earlier keys take priority.
		 */
		public final int compareTo(Object object)
		{
			SortableRow row1 = this;
			SortableRow row2 = (SortableRow) object;

			Iterator iterator = owner.sortKeys.iterator();

			while (iterator.hasNext())
			{
				SortKey sortKey = (SortKey) iterator.next();
				int column = sortKey.column;

				Object value1 = owner.model.getValueAt(row1.row,column);
				Object value2 = owner.model.getValueAt(row2.row,column);

				int result = 0;

				// A null sorts before any non-null value, so nulls come first ascending and last
				// descending.
				if (value1 == null && value2 == null)
					result = 0;
				else if (value1 == null)
					result = -1;
				else if (value2 == null)
					result = 1;
				else
					result = owner.getComparator(column).compare(value1,value2);

				// Descending flips only this key's result; a tie falls through to the next key.
				if (result != 0)
					return sortKey.order == ObjectTableModel.DESCENDING ? -result : result;
			}
			// Equal on every key; Arrays.sort on objects is stable, so tied rows keep model order.
			return 0;
		}
	}

	/* Listeners */

	private final class HeaderClickListener extends MouseAdapter
	{
		private ObjectTableModel table = ObjectTableModel.this;

		public final void mouseClicked(MouseEvent event)
		{
			JTableHeader header = (JTableHeader) event.getSource();
			TableColumnModel columnModel = header.getColumnModel();

			// getColumnIndexAtX gives -1 for a click past the last column; the view index is then
			// mapped to the model index so a moved column still sorts its own data.
			int index = columnModel.getColumnIndexAtX(event.getX());
			int column = index == -1 ? -1 : columnModel.getColumn(index).getModelIndex();

			if (column != -1)
			{
				// The order is read before any keys are cleared, so a plain click still advances
				// this column's own order.
				int order = table.getSortOrder(column);

				// Without Ctrl the click replaces all sort keys; with Ctrl the column is added to
				// or updated in the existing multi-column sort.
				if (!event.isControlDown())
				{
					table.sortKeys.clear();
					table.refresh();
				}

				order += event.isShiftDown() ? -1 : 1;
				// Keeps order in -1..1 when the step gives -2 or 2. Plain clicks go 0 to 1, then 2
				// to (6 % 3) - 1 = -1, then back to 0, i.e. unsorted, ascending, descending; Shift
				// runs the cycle backwards, e.g. -2 becomes (2 % 3) - 1 = 1.
				order = (order + 4) % 3 - 1; // signed mod

				table.setSortOrder(column,order);
			}
		}
	}

	private final class ModelChangeListener implements TableModelListener
	{
		private ObjectTableModel owner = ObjectTableModel.this;

		public final void tableChanged(TableModelEvent event)
		{
			// With no sort keys, view rows equal model rows, so the event is forwarded unchanged
			// after the cache is dropped.
			if (!owner.hasSortKeys())
			{
				owner.invalidateSort();
				owner.fireTableChanged(event);
				return;
			}
			// A header-row event means the structure changed, so the existing keys may name
			// columns that no longer exist and are dropped.
			if (event.getFirstRow() == TableModelEvent.HEADER_ROW)
			{
				owner.sortKeys.clear();
				owner.refresh();
				owner.fireTableChanged(event);
				return;
			}

			int column = event.getColumn();

			// Only a single-row change in a column that is not a sort key can leave the order
			// intact and be forwarded as one row; every other change rebuilds the order.
			if (event.getFirstRow() == event.getLastRow()
			    && column != TableModelEvent.ALL_COLUMNS
			    && owner.getSortOrder(column) == UNSORTED
			    && owner.rowIndexes != null)
			{
				if (owner.rowIndexes == null)
				{
					int rowCount = owner.getSortedRows().length;

					owner.rowIndexes = new int[rowCount];

					for (int i = 0; i < rowCount; i++)
						owner.rowIndexes[owner.toModelRow(i)] = i;
				}

				// rowIndexes maps a model row to its view row, the inverse of toModelRow, so the
				// event is raised at the row's displayed position.
				int index = owner.rowIndexes[event.getFirstRow()];

				owner.fireTableChanged(new TableModelEvent(owner,index,index,column,event.getType()));
			}
			else
			{
				// Inserts, deletes and edits in sorted columns can move rows, so the order is
				// rebuilt on next access and all data is reported changed.
				owner.invalidateSort();
				owner.fireTableDataChanged();
			}
		}
	}

	private final class SortIconRenderer extends TableHeaderRenderer
	{
		private ObjectTableModel	owner = ObjectTableModel.this;

		public SortIconRenderer()
		{
			setHorizontalTextPosition(SwingConstants.LEFT);
		}

		public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			JLabel	label = (JLabel)super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);

			// The icon is looked up by model column so it follows the column when columns are
			// dragged.
			label.setIcon(owner.getSortIcon(table.convertColumnIndexToModel(column)));

			return label;
		}
	}

	/* Members */

	public static final int				UNSORTED = 0;
	/**
	 * Ascending has no constant; any positive order sorts ascending, and header clicks store 1.
	 */
	public static final int				DESCENDING = -1;

	/**
	 * Returned by findSortKey for unsorted columns so getSortOrder reports UNSORTED; callers
	 * compare it by identity.
	 */
	private static SortKey				NO_SORT_KEY = new SortKey(-1,UNSORTED);
	/**
	 * Casts the first value to Comparable; getComparator picks it only for column classes that
	 * implement Comparable.
	 */
	private static Comparator			NATURAL_ORDER = new Comparator()
	{
		public final int compare(Object object1, Object object2)
		{
			Comparable comparable1 = (Comparable) object1;

			return comparable1.compareTo(object2);
		}
	};

	/**
	 * Orders by toString text, case-sensitive and by UTF-16 code unit, so "10" sorts before "9".
	 */
	private static Comparator			STRING_ORDER = new Comparator()
	{
		public final int compare(Object object1, Object object2)
		{
			return object1.toString().compareTo(object2.toString());
		}
	};

	/**
	 * Comparators keyed by column Class; an entry here overrides the natural and string orders in
	 * getComparator.
	 */
	private Map							comparators = new HashMap();
	/**
	 * Ordered SortKey list where index 0 is the primary key; setSortOrder keeps at most one key
	 * per column.
	 */
	private List						sortKeys = new ArrayList();

	protected TableModel				model;

	private SortableRow[]				sortedRows;
	/**
	 * Lazily built inverse of sortedRows, from model row to view row, cleared together with it.
	 */
	private int[]						rowIndexes;

	private JTableHeader				header;

	private MouseListener				headerListener;
	private TableModelListener			modelListener;

	private ImageIcon					ascIcon;
	private ImageIcon					descIcon;

	/* Constructors */

	public ObjectTableModel()
	{
		// The listener objects are kept so the same instances can later be removed from an old
		// header or model.
		headerListener = new HeaderClickListener();
		modelListener = new ModelChangeListener();

		// load main icons
		ascIcon = new ImageIcon(getClass().getResource("/com/norvinor/resources/icon/sorted.gif"));
		descIcon = new ImageIcon(getClass().getResource("/com/norvinor/resources/icon/xsorted.gif"));
	}

	public ObjectTableModel(TableModel tableModel)
	{
		this();
		setModel(tableModel);
	}

	/* Methods */

	private void setModel(TableModel newModel)
	{
		// Detaching from the previous model stops its events from reaching this wrapper after the
		// swap.
		if (model != null)
			model.removeTableModelListener(modelListener);

		model = newModel;

		if (model != null)
			model.addTableModelListener(modelListener);

		// The old row order belongs to the previous model, so it is dropped and listeners are told
		// the columns may differ.
		invalidateSort();
		fireTableStructureChanged();
	}

	private void invalidateSort()
	{
		sortedRows = null;
		rowIndexes = null;
	}

	public final TableModel getModel()
	{
		return model;
	}

	/**
	 * Moves the click listener from any previous header to the new one and installs this model's
	 * icon renderer as its default renderer.
	 */
	public final void setTableHeader(JTableHeader newHeader)
	{
		if (header != null)
		{
			header.removeMouseListener(headerListener);
		}
		header = newHeader;

		if (header != null)
		{
			// install the sort listener and renderer
			header.addMouseListener(headerListener);
			header.setDefaultRenderer(new SortIconRenderer());
		}
	}

	public final boolean hasSortKeys()
	{
		return sortKeys.size() == 0 ? false : true;
	}

	/**
	 * Linear scan over sortKeys that returns NO_SORT_KEY rather than null when the column is not
	 * sorted.
	 */
	private SortKey findSortKey(int column)
	{
		for (int index = 0; index < sortKeys.size(); index++)
		{
			SortKey key = (SortKey) sortKeys.get(index);

			if (key.column == column)
				return key;
		}
		return NO_SORT_KEY;
	}

	public final int getSortOrder(int column)
	{
		return findSortKey(column).order;
	}

	/**
	 * Removing the old key and appending a new one moves the column to lowest priority; e.g. with
	 * keys [A, B], Ctrl-clicking A gives [B, A]. UNSORTED just removes the key.
	 */
	public final void setSortOrder(int column, int order)
	{
		SortKey key = findSortKey(column);

		if (key != NO_SORT_KEY)
			sortKeys.remove(key);

		if (order != UNSORTED)
			sortKeys.add(new SortKey(column,order));

		refresh();
	}

	/**
	 * Drops the cached order, tells listeners all rows changed and repaints the header so the
	 * icons match the keys.
	 */
	private void refresh()
	{
		invalidateSort();
		fireTableDataChanged();

		if (header != null)
			header.repaint();
	}

	/**
	 * Null for an unsorted column, so the renderer shows no icon.
	 */
	protected final Icon getSortIcon(int column)
	{
		SortKey key = findSortKey(column);

		if (key == NO_SORT_KEY)
			return null;

		return key.order == DESCENDING ? descIcon : ascIcon;
	}

	/**
	 * Chosen by the wrapped model's declared column class, not by the runtime class of the values:
	 * a registered comparator first, then natural order for Comparable classes, else string order.
	 * E.g. an Integer.class column sorts 9 before 10, while an Object.class column sorts "10"
	 * before "9".
	 */
	protected final Comparator getComparator(int column)
	{
		Class columnType = model.getColumnClass(column);
		Comparator comparator = (Comparator) comparators.get(columnType);

		if (comparator != null)
			return comparator;

		if (Comparable.class.isAssignableFrom(columnType))
			return NATURAL_ORDER;

		return STRING_ORDER;
	}

	/**
	 * Builds one SortableRow per model row in model order and sorts only when keys exist; the
	 * result stays cached until invalidateSort.
	 */
	private SortableRow[] getSortedRows()
	{
		if (sortedRows == null)
		{
			int rowCount = model.getRowCount();

			sortedRows = new SortableRow[rowCount];

			for (int row = 0; row < rowCount; row++)
				sortedRows[row] = new SortableRow(row);

			if (hasSortKeys())
				Arrays.sort(sortedRows);
		}
		return sortedRows;
	}

	/**
	 * Maps a view row to a model row, building the sort on first use.
	 */
	private int toModelRow(int row)
	{
		return getSortedRows()[row].row;
	}

	/* Table model interface */

	public final int getRowCount()
	{
		// Sorting only reorders rows, so the count is the model's own.
		return model == null ? 0 : model.getRowCount();
	}

	public final int getColumnCount()
	{
		return model == null ? 0 : model.getColumnCount();
	}

	public final String getColumnName(int column)
	{
		return model.getColumnName(column);
	}

	public final Class getColumnClass(int column)
	{
		return model.getColumnClass(column);
	}

	public final boolean isCellEditable(int row, int column)
	{
		return model.isCellEditable(toModelRow(row),column);
	}

	/**
	 * The view row is translated before reading, so JTable sees the rows in sorted order.
	 */
	public final Object getValueAt(int row, int column)
	{
		return model.getValueAt(toModelRow(row),column);
	}

	/**
	 * The write goes to the model row under the view row; any change event the model then fires
	 * reaches ModelChangeListener, which decides whether the order is rebuilt.
	 */
	public final void setValueAt(Object object, int row, int column)
	{
		model.setValueAt(object,toModelRow(row),column);
	}
}
