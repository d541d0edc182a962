package com.norvinor.mainlib.actions;

import com.norvinor.mainlib.ProjectFrame;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/**
 * Show the area editor
 */
public final class AreaEditorAction extends AbstractAction {
	/**
	 * The project
	 */
	private ProjectFrame project = null;

	/**
	 * Default constructor
	 * @param project the project
	 */
	public AreaEditorAction(ProjectFrame project) {
		// Alt+A opens the area editor; the project is not null-checked.
		super("Area Editor");
		this.project = project;
		putValue(ACCELERATOR_KEY,
			KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.ALT_MASK));
	}

	/**
	 * Do action
	 * @param e the event
	 */
	public final void actionPerformed(ActionEvent e) {
		// Throws NullPointerException here if the action was built with a null project.
		project.showAreaEditor();
	}

}
