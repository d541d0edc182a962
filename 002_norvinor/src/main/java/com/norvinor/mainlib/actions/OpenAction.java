/*
 * Lets the user pick one saved project file through a chooser set up for projects, and hands its
 * path to the project manager's openFile.
 */
package com.norvinor.mainlib.actions;

import com.norvinor.mainlib.FileChooserUtil;
import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.config.AppConfig;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

/**
 * Action : opens a saved project
 */
public final class OpenAction extends AbstractAction {
	private static OpenAction instance = null;

	public static OpenAction getInstance() {
		if (instance == null)
			instance = new OpenAction();
		return instance;
	}

	private OpenAction() {
		super("Open...");
	}

	public final void actionPerformed(ActionEvent e) {
		// Starts in the folder of the last file used, or in the home directory when none is
		// recorded.
		JFileChooser chooser = new JFileChooser(AppConfig.getLastDirectory());
		FileChooserUtil.configureProjectChooser(chooser, true);
		// Cancelling leaves everything as it is.
		if (chooser.showOpenDialog(MainWindow.getInstance()) == JFileChooser.APPROVE_OPTION) {
			MainWindow.getProjectManager().openFile(chooser.getSelectedFile().getPath());
		}
	}
}
