/*
 * Menu action that opens a new About dialog, owned by the main window, each time it fires.
 */
package com.norvinor.mainlib.actions;

import com.norvinor.mainlib.AboutDialog;
import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.tools.SwingUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action : shows the About dialog
 */
public final class AboutAction extends AbstractAction {
	private static AboutAction instance = null;

	/**
	 * Creates the single instance on the first call and returns that same object later, so every
	 * menu or button using it shares one enabled state.
	 */
	public static AboutAction getInstance() {
		if (instance == null)
			instance = new AboutAction();
		return instance;
	}

	private AboutAction() {
		super("About...");
	}

	public final void actionPerformed(ActionEvent e) {
		SwingUtils.showDialog(new AboutDialog(MainWindow.getInstance()));
	}
}
