/*
 * Lets the user reorder items of a JList backed by a DefaultListModel by dragging them to another
 * place in the same list. createTransferable records the selected indices in moved. canImport
 * accepts a drop only while that record exists. importData removes the recorded items and inserts
 * them as a block at the drop point. exportDone clears the record when the drag ends.
 */
package com.norvinor.mainlib;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

/**
 * Moves the dragged slides of a list to the place where they are dropped in the same list.
 */
public final class SlideTransferHandler extends TransferHandler {
	/**
	 * Indices recorded at drag start, in the ascending order getSelectedIndices gives them; null
	 * when no drag is pending.
	 */
	private int[] moved = null;

	@Override
	public final int getSourceActions(JComponent c) {
		return MOVE;
	}

	@Override
	protected final Transferable createTransferable(JComponent c) {
		JList list = (JList) c;
		moved = list.getSelectedIndices();
		// The text payload only passes the string flavour check; the items that move come from
		// moved, not from this text.
		return new StringSelection(String.valueOf(list.getSelectedValue()));
	}

	@Override
	public final boolean canImport(TransferSupport support) {
		return moved != null && support.isDrop() && support.isDataFlavorSupported(DataFlavor.stringFlavor);
	}

	@Override
	public final boolean importData(TransferSupport support) {
		if (!canImport(support)) {
			return false;
		}
		JList list = (JList) support.getComponent();
		DefaultListModel model = (DefaultListModel) list.getModel();
		int index = ((JList.DropLocation) support.getDropLocation()).getIndex();
		// A negative index gives no insert position, so the items go to the end.
		if (index < 0) {
			index = model.size();
		}
		Object[] items = new Object[moved.length];
		// removed from the end first so that the lower indices stay valid
		for (int i = moved.length - 1; i >= 0; i--) {
			items[i] = model.remove(moved[i]);
			// Each removed item above the drop point shifts that point down one: in a list of 5,
			// moving {0, 2} to index 4 leaves index 2, so the items land at 2 and 3.
			if (moved[i] < index) {
				index--;
			}
		}
		for (int i = 0; i < items.length; i++) {
			model.add(index + i, items[i]);
		}
		list.setSelectionInterval(index, index + items.length - 1);
		moved = null;
		return true;
	}

	@Override
	protected final void exportDone(JComponent source, Transferable data, int action) {
		// Cleared after every drag, including a refused or cancelled one, so a later drop cannot
		// reuse these indices.
		moved = null;
	}
}
