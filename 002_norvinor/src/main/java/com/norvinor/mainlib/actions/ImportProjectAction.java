package com.norvinor.mainlib.actions;

import com.norvinor.mainlib.ImageProject;
import com.norvinor.mainlib.ImportProjectDialog;
import com.norvinor.mainlib.tools.SwingUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action : import settings from another image action
 */
public final class ImportProjectAction extends AbstractAction {
	/**
	 * Single unique instance allowed
	 */
	private static ImportProjectAction instance = null;

	/**
	 * Accessor
	 * @return ImportProjectAction the action
	 * 
	 */
	public static ImportProjectAction getInstance() {
		// Lazy creation is unsynchronized, so it relies on being called from a single thread such
		// as the Swing event thread.
		if (instance == null)
			instance = new ImportProjectAction();
		return instance;
	}

	/**
	 * Default constructor
	 */
	private ImportProjectAction() {
		// No accelerator is set, unlike the other actions in this package.
		super("From another Project...");
	}

	/**
	 * Do action
	 * @param e the event
	 */
	public final void actionPerformed(ActionEvent e) {
		// Each invocation starts from a fresh, empty ImageProject, so nothing carries over between
		// imports.
		ImportProjectDialog dialog = new ImportProjectDialog(new ImageProject());
		SwingUtils.showDialog(dialog);
	}

}
