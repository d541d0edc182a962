/*
 * Pipeline step that lets the user choose between processing all 2D drawings or only the selected
 * ones. The constructor puts two radio buttons in one ButtonGroup and preselects "all". Callers
 * read the choice through isAllDrawings. execute and cleanup do nothing, so the choice is kept
 * until the user changes it.
 */
package com.norvinor.segmentation;

import com.norvinor.mainlib.tools.AppFonts;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * The Class DrawingSelectionPanel.
 */
public final class DrawingSelectionPanel extends PipelineStep
{
	/**
	 * Makes the two radio buttons mutually exclusive, so once allButton is preselected in buildUi
	 * exactly one of them is selected.
	 */
	private ButtonGroup group = new ButtonGroup();

	private GridBagLayout layout = new GridBagLayout();

	private JRadioButton selectedOnlyButton = new JRadioButton();

	private JRadioButton allButton = new JRadioButton();

	private Component spacer;

	/**
	 * Instantiates a new drawing selection panel.
	 */
	public DrawingSelectionPanel()
	{
		this.setLabel("Drawings Selection");

		try {
			buildUi();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the UI of the panel.
	 */
	private void buildUi()
	{
		this.setLayout(layout);
		this.setOpaque(false);

		spacer = Box.createHorizontalStrut(8);

		selectedOnlyButton.setOpaque(false);
		allButton.setOpaque(false);

		group.add(selectedOnlyButton);
		group.add(allButton);

		selectedOnlyButton.setFont(AppFonts.getFont11());
		selectedOnlyButton.setText("Only selected 2D drawings");

		allButton.setFont(AppFonts.getFont11());
		allButton.setSelected(true);
		allButton.setText("All 2D drawings");

		// Grid rows, not the order of add calls, decide placement: selectedOnlyButton goes in row
		// 1, below allButton in row 0.
		this.add(selectedOnlyButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));

		this.add(allButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));

		// The strut at column 1, row 2 has both weights at 1.0, so it takes all spare space and
		// keeps the buttons packed at the top-left.
		this.add(spacer, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
	}

	@Override
	public final void execute()
	{
		/* void */
	}

	@Override
	public final void cleanup()
	{
		/* void */
	}

	/**
	 * Checks if is all drawings is selected.
	 * 
	 * @return true, if is all drawings
	 */
	public final boolean isAllDrawings()
	{
		// Both buttons share one group, so false here means the "Only selected" button is the
		// chosen one.
		return allButton.isSelected();
	}
}
