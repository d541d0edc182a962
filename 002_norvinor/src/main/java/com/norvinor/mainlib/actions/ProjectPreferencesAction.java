package com.norvinor.mainlib.actions;

import com.norvinor.mainlib.ProjectFrame;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/**
 * Show the preferences
 */
public final class ProjectPreferencesAction extends AbstractAction {
	/**
	 * The project
	 */
	private ProjectFrame project = null;

	/**
	 * Default constructor
	 * @param project the project
	 */
	public ProjectPreferencesAction(ProjectFrame project) {
		// Alt+P opens the settings; the project is not null-checked.
		super("Project Preferences");
		this.project = project;
		putValue(ACCELERATOR_KEY,
			KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.ALT_MASK));
	}

	/**
	 * Do action
	 * @param e the event
	 */
	public final void actionPerformed(ActionEvent e) {
		// Opens the settings on the page named "Display"; the string must match a page name known
		// to showSettings.
		project.showSettings("Display");
	}

}
