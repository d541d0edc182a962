/*
 * Creates the Preferences dialog with three top-level pages, Display, Extraction and Output in
 * that order. It builds the page tree, packs the window, and on close releases the project
 * manager.
 */
package com.norvinor.mainlib.config;

import com.norvinor.mainlib.MainWindow;

import java.awt.Dimension;

import javax.swing.tree.DefaultMutableTreeNode;

public final class PreferencesDialog extends ConfigDialog {
	public PreferencesDialog() {
		super("Preferences", new Dimension(290, 220));

		this.rootNode.add(new DefaultMutableTreeNode(new DisplayPage()));
		this.rootNode.add(new DefaultMutableTreeNode(new ExtractionPage()));
		this.rootNode.add(new DefaultMutableTreeNode(new OutputPage()));
		// The pages must already be under rootNode, because buildTree reads its children.
		this.buildTree();

		try {
			this.pack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void onClose() {
		MainWindow.getFrame();
		MainWindow.getProjectManager().release();
	}
}
