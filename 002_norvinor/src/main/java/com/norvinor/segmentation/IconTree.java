/*
 * A JTree that hides its root, shows root handles, uses plus and minus images from the classpath
 * for expand and collapse, and draws nodes with text only.
 */
package com.norvinor.segmentation;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.plaf.TreeUI;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

/** This class is a JTree with custom expand/collapse icons and no cell icons */

public final class IconTree extends JTree {

	/** Attaches the specified model to the IconTree */
	public final void setTreeModel(DefaultTreeModel model) {

		this.setModel(model);
		this.setShowsRootHandles(true);
		this.setRootVisible(false);

		DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();

		ImageIcon plusIcon = new ImageIcon(getClass().getResource("/com/norvinor/resources/icon/plusTree.png"));
		ImageIcon minusIcon = new ImageIcon(getClass().getResource("/com/norvinor/resources/icon/minusTree.png"));

		TreeUI ui = this.getUI();
		// Only a BasicTreeUI offers these setters; other tree UIs keep their own handle icons.
		if (ui instanceof BasicTreeUI) {
			((BasicTreeUI)ui).setExpandedIcon(minusIcon);
			((BasicTreeUI)ui).setCollapsedIcon(plusIcon);
		}

		// Null icons leave the renderer showing node text only.
		renderer.setOpenIcon(null);
		renderer.setClosedIcon(null);
		renderer.setLeafIcon(null);

		this.setCellRenderer(renderer);
	}
}
