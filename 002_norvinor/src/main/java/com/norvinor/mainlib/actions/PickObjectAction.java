package com.norvinor.mainlib.actions;

import com.norvinor.segmentation.WandSegmentationDialog;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/**
 * Action: pick a new object with the wand
 */
public final class PickObjectAction extends AbstractAction {
	/**
	 * The object picker
	 */
	private WandSegmentationDialog picker = null;

	/**
	 * Default constructor
	 * @param picker the object picker
	 */
	public PickObjectAction(WandSegmentationDialog picker) {
		// The name given here is what getName returns through the NAME value; Alt+W is also bound
		// by AddPointAction, so both should not be active in the same input map.
		super("Pick a new object");
		this.picker = picker;
		putValue(ACCELERATOR_KEY,
			KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.ALT_MASK));
	}

	/**
	 * Do action
	 * @param e the event
	 */
	public final void actionPerformed(ActionEvent e) {
		// The picker is not null-checked; a null passed to the constructor fails here, not at
		// construction.
		picker.enableWand();
	}

	/**
	 * Retrieve the displayed name
	 * @return String the name
	 */
	public final String getName() {
		return getValue(NAME).toString();
	}

	/**
	 * Retrieve the accelerator key
	 * @return KeyStroke the accelerator key
	 */
	public final KeyStroke getAcceleratorKey() {
		return (KeyStroke) getValue(ACCELERATOR_KEY);
	}

}
