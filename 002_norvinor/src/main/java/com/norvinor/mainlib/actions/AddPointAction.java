package com.norvinor.mainlib.actions;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/**
 * Action : add a point
 * 
 */
public final class AddPointAction extends AbstractAction {
	/**
	 * The point handler
	 */
	private PointAdder listener = null;

	/**
	 * Default constructor
	 * @param listener the handler
	 */
	public AddPointAction(PointAdder listener) {
		// Alt+W is the same accelerator as PickObjectAction, so only one of the two should be
		// bound in a given input map.
		super("Add point");
		this.listener = listener;
		putValue(ACCELERATOR_KEY,
			KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.ALT_MASK));
	}

	/**
	 * Do action
	 * @param e the event
	 */
	public final void actionPerformed(ActionEvent e) {
		// The listener is not null-checked; a null passed to the constructor fails here.
		listener.addPoint();
	}

	/**
	 * Retrieve the displayed name
	 * @return String the name
	 */
	public final String getName() {
		// NAME is always set by the constructor, so toString is not called on null.
		return getValue(NAME).toString();
	}

	/**
	 * Retrieve the accelerator key
	 * @return KeyStroke the accelerator key
	 */
	public final KeyStroke getAcceleratorKey() {
		// The cast holds because only a KeyStroke is ever stored under ACCELERATOR_KEY.
		return (KeyStroke) getValue(ACCELERATOR_KEY);
	}

}
