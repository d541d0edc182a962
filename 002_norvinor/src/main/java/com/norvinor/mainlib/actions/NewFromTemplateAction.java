/*
 * Opens the new-project dialog each time it fires; what the dialog builds is decided there.
 */
package com.norvinor.mainlib.actions;

import com.norvinor.mainlib.ImageProject;
import com.norvinor.mainlib.NewProjectDialog;
import com.norvinor.mainlib.tools.SwingUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action : new project from a data file of values
 */
public final class NewFromTemplateAction extends AbstractAction {
	private static NewFromTemplateAction instance = null;

	public static NewFromTemplateAction getInstance() {
		if (instance == null)
			instance = new NewFromTemplateAction();
		return instance;
	}

	private NewFromTemplateAction() {
		super("From Data File...");
	}

	public final void actionPerformed(ActionEvent e) {
		// A new, empty ImageProject is made on each use, so the dialog never receives one from an
		// earlier use.
		NewProjectDialog dialog = new NewProjectDialog(new ImageProject());
		SwingUtils.showDialog(dialog);
	}
}
