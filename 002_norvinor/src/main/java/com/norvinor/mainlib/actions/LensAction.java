package com.norvinor.mainlib.actions;

import com.norvinor.mainlib.ProjectFrame;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.KeyStroke;

/**
 * Set lens on/off action
 */
public final class LensAction extends AbstractAction {
	/**
	 * The project
	 */
	private ProjectFrame project = null;

	/**
	 * Default constructor
	 * @param project the project
	 */
	public LensAction(ProjectFrame project) {
		// Alt+L toggles the lens; the state comes from the source menu item, not from this action.
		super("Lens");
		this.project = project;
		putValue(ACCELERATOR_KEY,
			KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.ALT_MASK));
	}

	/**
	 * Do action
	 * @param e the event
	 */
	public final void actionPerformed(ActionEvent e) {
		// get the selected state
		if (e.getSource() instanceof JCheckBoxMenuItem) {
			// Only a JCheckBoxMenuItem source carries the on/off state; from any other source,
			// such as a plain button, the event is ignored and the lens is left unchanged.
			boolean selected = ((JCheckBoxMenuItem) e.getSource()).isSelected();
			// impact the project
			project.setLensEnabled(selected);
		}
	}

}
