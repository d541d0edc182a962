package com.norvinor.mainlib;

import static org.junit.Assert.assertTrue;

import com.norvinor.mainlib.cell.CheckTreeNode;
import com.norvinor.mainlib.config.PreferencePanel;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.junit.Test;

public class CheckTreeTest {
	@Test
	public void clickOnAGroupChecksItsSubtreeAndMarksThePageDirty() {
		CheckTreeNode group = new CheckTreeNode("Basic");
		CheckTreeNode area = new CheckTreeNode("Area");
		CheckTreeNode perimeter = new CheckTreeNode("Perimeter");
		group.add(area);
		group.add(perimeter);
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("Visible Parameters");
		root.add(group);
		CheckTree tree = new CheckTree();
		tree.setModel(new DefaultTreeModel(root, false));
		PreferencePanel page = new PreferencePanel() {
			public void apply() {}
			public void resetToDefaults() {}
			protected void load(boolean fromPreferences) {}
			public void store() {}
			protected void refresh() {}
			public String getKey() { return "Measurement2D_pref"; }
		};
		tree.setPreferencePanel(page);

		Rectangle row = tree.getRowBounds(0);
		tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, 0, 0, row.x + 4, row.y + row.height / 2, 1, false));

		assertTrue(group.isChecked() && area.isChecked() && perimeter.isChecked());
		assertTrue(page.isDirty());
	}
}
