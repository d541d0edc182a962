/*
 * Lets the user pick several image files in one chooser and passes each path to the project
 * manager's openFile, in the order the chooser returns them.
 */
package com.norvinor.mainlib.actions;

import com.norvinor.mainlib.FileChooserUtil;
import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.config.AppConfig;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

/**
 * Action : opens images, each as a new project
 */
public final class ImportAction extends AbstractAction {
	private static ImportAction instance = null;

	public static ImportAction getInstance() {
		if (instance == null)
			instance = new ImportAction();
		return instance;
	}

	private ImportAction() {
		super("Import Images...");
	}

	public final void actionPerformed(ActionEvent e) {
		// Opens in the folder of the most recently used file, or in the home directory when no
		// file is recorded.
		JFileChooser chooser = new JFileChooser(AppConfig.getLastDirectory());
		chooser.setMultiSelectionEnabled(true);
		FileChooserUtil.configureImageChooser(chooser);
		if (chooser.showOpenDialog(MainWindow.getInstance()) == JFileChooser.APPROVE_OPTION) {
			// Cancelling opens nothing; otherwise each chosen file is opened by its own openFile
			// call.
			for (File file : chooser.getSelectedFiles()) {
				MainWindow.getProjectManager().openFile(file.getPath());
			}
		}
	}
}
