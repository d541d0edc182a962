package com.norvinor.mainlib.actions;

import com.norvinor.mainlib.ProjectFrame;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/**
 * Show the data viewer
 */
public final class DataViewerAction extends AbstractAction {
	/**
	 * The project
	 */
	private ProjectFrame project = null;

	/**
	 * Default constructor
	 * @param project the project
	 */
	public DataViewerAction(ProjectFrame project) {
		// Alt+D opens the data viewer; the project reference is held for the action's lifetime and
		// never checked for null.
		super("Data Viewer");
		this.project = project;
		putValue(ACCELERATOR_KEY,
			KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.ALT_MASK));
	}

	/**
	 * Do action
	 * @param e the event
	 */
	public final void actionPerformed(ActionEvent e) {
		// Throws NullPointerException here if the action was built with a null project.
		project.showDataViewer();
	}

}
