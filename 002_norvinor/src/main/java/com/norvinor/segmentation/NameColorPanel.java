/*
 * Pipeline step that collects a name from a text field and a color from a color button. The
 * constructor lays out the widgets and then calls execute, which resets both values through
 * setValues to an empty name and red. Callers read the current choice back with getName2 and
 * getColor.
 */
package com.norvinor.segmentation;

import com.ui.widget.button.ColorButton;
import com.norvinor.mainlib.tools.AppFonts;
import com.norvinor.mainlib.tools.SwingUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The Class NameColorPanel.
 */
public final class NameColorPanel extends PipelineStep
{
	private GridBagLayout layout = new GridBagLayout();

	private JLabel nameLabel = new JLabel();

	private JTextField nameField = new JTextField();

	private ColorButton colorButton = new ColorButton();

	private JLabel colorLabel = new JLabel();

	private Component spacer;

	/**
	 * Instantiates a new name color panel.
	 */
	public NameColorPanel()
	{
		this.setLabel("Name, Color");

		try {
			buildUi();
			// Running execute here gives the fields their starting values, an empty name and red,
			// right after the widgets exist.
			execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the UI of the panel.
	 */
	private void buildUi()
	{
		nameLabel.setText("Name :");
		nameLabel.setFont(AppFonts.getFont11());

		this.setLayout(layout);
		this.setOpaque(false);

		spacer = Box.createHorizontalStrut(8);

		// Sets a fixed preferred size of 170 x 20. With fill NONE the grid cell does not stretch
		// the field, so this is the size it is shown at.
		nameField.setPreferredSize(new Dimension(170, 20));
		nameField.setText("");

		SwingUtils.initColorButton(colorButton);
		// A click opens the color picker for the button. The cast to ColorButton holds because
		// this listener is registered only on colorButton.
		colorButton.addClickListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				SwingUtils.pickColor((ColorButton) e.getSource());
			}
		});

		colorLabel.setFont(AppFonts.getFont11());
		colorLabel.setText("Color :");

		// The spacer at column 2, row 2 has the only nonzero weights, so it absorbs spare space
		// and keeps the labels and fields at the top-left.
		this.add(spacer, new GridBagConstraints(2, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		this.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));

		this.add(nameField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 2, 0, 5), 0, 0));

		this.add(colorButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(7, 2, 0, 0), 0, 0));

		this.add(colorLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(7, 5, 0, 0), 0, 0));
	}

	@Override
	public final void cleanup()
	{

	}

	/**
	 * Also serves as a reset: each call discards any typed name and any picked color.
	 */
	@Override
	public final void execute()
	{
		/* Sets the values of the panel */
		this.setValues("", Color.red);
	}

	/**
	 * Sets the values of the panel.
	 * 
	 * @param name
	 *            the name
	 * @param color
	 *            the color
	 */
	public final void setValues(String name, Color color)
	{
		this.nameField.setText(name);
		this.colorButton.setColor(color);
	}

	/**
	 * Gets the name of the current panel.
	 * 
	 * @return the name
	 */
	public final String getName2()
	{
		// Reads the field live, so the result includes any typing done since the last setValues.
		return this.nameField.getText();
	}

	/**
	 * Gets the color of the current panel.
	 * 
	 * @return the color
	 */
	public final Color getColor()
	{
		return this.colorButton.getColor();
	}
}
