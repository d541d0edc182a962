/*
 * Shared action whose only work is calling the main window's exitApplication; saving and quitting
 * happen there.
 */
package com.norvinor.mainlib.actions;

import com.norvinor.mainlib.MainWindow;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action : exits the application, asking to save the changed projects
 */
public final class ExitAction extends AbstractAction {
	private static ExitAction instance = null;

	/**
	 * Built on the first call; later calls return the same object.
	 */
	public static ExitAction getInstance() {
		if (instance == null)
			instance = new ExitAction();
		return instance;
	}

	private ExitAction() {
		super("Exit");
	}

	public final void actionPerformed(ActionEvent e) {
		MainWindow.getInstance().exitApplication();
	}
}
