/*
 * Lets the user pick a single image file and hands its path to the project manager's openFile.
 */
package com.norvinor.mainlib.actions;

import com.norvinor.mainlib.FileChooserUtil;
import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.config.AppConfig;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

/**
 * Action : new project from an image
 */
public final class NewProjectAction extends AbstractAction {
	private static NewProjectAction instance = null;

	public static NewProjectAction getInstance() {
		if (instance == null)
			instance = new NewProjectAction();
		return instance;
	}

	private NewProjectAction() {
		super("From Image...");
	}

	public final void actionPerformed(ActionEvent e) {
		// Opens in the folder of the most recently used file, or in the home directory if none is
		// recorded.
		JFileChooser chooser = new JFileChooser(AppConfig.getLastDirectory());
		FileChooserUtil.configureImageChooser(chooser);
		// Nothing happens unless the user approves a selection.
		if (chooser.showOpenDialog(MainWindow.getInstance()) == JFileChooser.APPROVE_OPTION) {
			MainWindow.getProjectManager().openFile(chooser.getSelectedFile().getPath());
		}
	}
}
