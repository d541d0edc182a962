/*
 * A modal dialog, owned by the main window, for editing a colour, a fill flag and a line width;
 * subclasses supply apply() and may override the two hooks that decide whether OK applies or only
 * closes. Each press of OK first stores the fill and width in static fields, which all dialogs
 * share, and the static getters then give those values as defaults for new object layers.
 */
package com.norvinor.drawing;

import com.ui.widget.button.ColorButton;
import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.tools.SwingUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;

/**
 * Base of the dialogs editing the colour, fill and line width of figures. The values last
 * applied are kept as defaults for new object layers.
 */
public abstract class PropertiesDialog extends JDialog {

	/**
	 * These start at unfilled and width 1.0 and change only when OK is pressed in any subclass,
	 * never on Cancel.
	 */
	private static boolean lastFillEnabled = false;
	private static float lastStrokeWidth = 1.0f;

	protected JLabel label = new JLabel();
	protected JCheckBox fillCheckBox = new JCheckBox();
	protected ColorButton colorChooser = new ColorButton();
	protected JSpinner widthSpinner = new JSpinner();
	private JLabel widthLabel = new JLabel();
	private JButton okButton = new JButton();
	private JButton cancelButton = new JButton();

	public PropertiesDialog(String title) {
		super(MainWindow.getInstance(), title, true);
		label.setText("Color :");
		fillCheckBox.setText("Filled");
		widthLabel.setText("Width :");
		okButton.setText("OK");
		cancelButton.setText("Cancel");
		SwingUtils.initSpinner(widthSpinner, 1, 1, 50, 1);
		SwingUtils.initColorButton(colorChooser);
		colorChooser.addColorListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				SwingUtils.chooseColor((ColorButton) e.getSource());
			}
		});
		okButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				// Both defaults are stored before the apply check, so an OK that applies nothing
				// still updates them.
				lastFillEnabled = fillCheckBox.isSelected();
				// This relies on the spinner model holding Integer values; a width of 3 is stored
				// as 3.0f.
				lastStrokeWidth = ((Integer) widthSpinner.getValue()).floatValue();
				// A dialog that requires a value applies only what was changed.
				if (!requiresValue() || isChanged()) {
					// With both hooks left as they are, this branch is always taken; apply() is
					// then responsible for closing the dialog, because dispose is called only in
					// the else branch.
					apply();
				} else {
					dispose();
				}
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		// The grid has three rows: colour label, colour button and check box (spanning columns 2
		// to 3); width label and spinner; then OK over columns 0 to 1 and Cancel over columns 2 to
		// 3. OK and Cancel have equal weightx, so they share any extra width.
		JPanel panel = new JPanel(new GridBagLayout());
		panel.add(label, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 10, 0, 0), 0, 0));
		panel.add(colorChooser, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 2, 0, 0), 0, 0));
		panel.add(fillCheckBox, new GridBagConstraints(2, 0, 2, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 10, 0, 10), 0, 0));
		panel.add(widthLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		panel.add(widthSpinner, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0, 2), 0, 0));
		panel.add(okButton, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(20, 0, 15, 0), 0, 0));
		panel.add(cancelButton, new GridBagConstraints(2, 2, 2, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(20, 25, 15, 25), 0, 0));
		getContentPane().add(panel);
	}

	/** Whether the controls differ from the edited values. */
	protected boolean isChanged() {
		return true;
	}

	/** Whether OK applies only changed values. */
	protected boolean requiresValue() {
		return true;
	}

	/** Applies the controls to the edited figures and closes the dialog. */
	protected abstract void apply();

	/**
	 * This is the value from the last OK press in any dialog, or false if OK has not been pressed.
	 */
	public static boolean isFillEnabled() {
		return lastFillEnabled;
	}

	public static float getStrokeWidth() {
		return lastStrokeWidth;
	}
}
