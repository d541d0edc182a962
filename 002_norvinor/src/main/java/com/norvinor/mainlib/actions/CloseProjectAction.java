package com.norvinor.mainlib.actions;

import com.norvinor.mainlib.ProjectFrame;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/**
 * Action : close project
 */
public final class CloseProjectAction extends AbstractAction {
	/**
	 * The project
	 */
	private ProjectFrame project = null;

	/**
	 * Default constructor
	 * @param project the project
	 */
	public CloseProjectAction(ProjectFrame project) {
		// Ctrl+W closes the window, distinct from Alt+W used by the wand and point actions.
		super("Close");
		this.project = project;
		putValue(ACCELERATOR_KEY,
			KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.CTRL_MASK));
	}

	/**
	 * Do action
	 * @param e the event
	 */
	public final void actionPerformed(ActionEvent e) {
		// Throws NullPointerException here if the action was built with a null project.
		project.closeWindow();
	}

}
