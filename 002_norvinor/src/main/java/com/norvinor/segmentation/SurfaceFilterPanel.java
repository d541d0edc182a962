/*
 * Pipeline step holding minimum and maximum object surfaces in pixels, with two labels that
 * restate both limits in calibrated square units. One shared change listener on both spinners
 * refreshes the labels on each edit. setValues detaches it while writing, so the labels are
 * recomputed only once. The labels read the owner's calibration, so owner must be set before the
 * UI is built.
 */
package com.norvinor.segmentation;

import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.tools.AppFonts;
import com.norvinor.mainlib.tools.NumberFormats;
import com.norvinor.mainlib.tools.SwingUtils;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The Class SurfaceFilterPanel.
 */
public final class SurfaceFilterPanel extends PipelineStep
{
	private ProjectFrame owner;

	private GridBagLayout layout = new GridBagLayout();

	private JLabel minLabel = new JLabel();

	private JLabel maxLabel = new JLabel();

	private JSpinner minSpinner = new JSpinner();

	private JSpinner maxSpinner = new JSpinner();

	private JLabel minSurfaceLabel = new JLabel();

	private JLabel maxSurfaceLabel = new JLabel();

	private Component spacer;

	/**
	 * A single listener instance is shared by both spinners, which lets setValues remove it and
	 * add it back by identity.
	 */
	private ChangeListener changeListener = new ChangeListener() {
		public void stateChanged(ChangeEvent e)
		{
			updateLabels();
		}
	};

	/**
	 * Instantiates a new surface filter panel.
	 * 
	 * @param owner
	 *            the owner
	 */
	public SurfaceFilterPanel(ProjectFrame owner)
	{
		/* Listener instance that is never registered */
		new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				updateLabels();
			}
		};

		// Assigned before buildUi because buildUi ends with updateLabels, which reads the
		// calibration from owner.
		this.owner = owner;
		this.setLabel("Surface filter");

		// Any exception while building, including one thrown from updateLabels, is printed and
		// leaves the panel partly built.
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
		minLabel.setText("Min surface (pixels) :");
		minLabel.setFont(AppFonts.getFont11());

		this.setLayout(layout);
		this.setOpaque(false);

		spacer = Box.createHorizontalStrut(8);

		SwingUtils.configureSpinner(minSpinner, 10, 10, Integer.MAX_VALUE, 5);
		minSpinner.addChangeListener(changeListener);

		maxLabel.setFont(AppFonts.getFont11());
		maxLabel.setText("Max surface (pixels) :");

		minSurfaceLabel.setFont(AppFonts.getFont11());
		maxSurfaceLabel.setFont(AppFonts.getFont11());

		// The maximum starts at Integer.MAX_VALUE, the same default execute applies.
		SwingUtils.configureSpinner(maxSpinner, Integer.MAX_VALUE, 10, Integer.MAX_VALUE, 5);
		maxSpinner.addChangeListener(changeListener);

		this.add(spacer, new GridBagConstraints(3, 4, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		this.add(minSpinner, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 2, 0, 0), 0, 0));

		this.add(minLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));

		this.add(maxLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(7, 10, 0, 0), 0, 0));

		this.add(maxSpinner, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(7, 2, 0, 0), 0, 0));

		this.add(minSurfaceLabel, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 10, 0, 0), 0, 0));

		this.add(maxSurfaceLabel, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0, 0));

		// Gives the surface labels text straight away, since no spinner change has fired yet.
		updateLabels();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected final void finalize() throws Throwable
	{
		owner = null;
		super.finalize();
	}

	/**
	 * Sets the values of the panel.
	 * 
	 * @param min
	 *            the min
	 * @param max
	 *            the max
	 */
	public final void setValues(int min, int max)
	{
		// Removing the listener around each setValue keeps the labels from being recomputed once
		// per spinner. A single updateLabels call follows both writes.
		this.minSpinner.removeChangeListener(changeListener);
		this.minSpinner.setValue(min);
		this.minSpinner.addChangeListener(changeListener);

		this.maxSpinner.removeChangeListener(changeListener);
		this.maxSpinner.setValue(max);
		this.maxSpinner.addChangeListener(changeListener);

		updateLabels();
	}

	@Override
	public final void execute()
	{
		// Defaults: minimum 10 pixels and maximum Integer.MAX_VALUE.
		this.setValues(10, Integer.MAX_VALUE);
	}

	@Override
	public final void cleanup()
	{

	}

	/**
	 * Gets the min surface.
	 * 
	 * @return the min surface
	 */
	public final int getMinSurface()
	{
		// The cast expects the spinner to hold an Integer, which setValues ensures by boxing its
		// int arguments.
		return ((Integer) minSpinner.getValue()).intValue();
	}

	/**
	 * Gets the max surface.
	 * 
	 * @return the max surface
	 */
	public final int getMaxSurface()
	{
		return ((Integer) maxSpinner.getValue()).intValue();
	}

	/**
	 * Update the labels.
	 */
	private void updateLabels()
	{
		/* Calibration scale and unit */
		double errf = owner.getCalibration().getScale();
		String unit = owner.getCalibration().getUnitName();

		// Pixel counts become areas by multiplying by the square of the scale: 400 pixels at a
		// scale of 0.5 give 400 × 0.25 = 100, followed by the unit name and "2". The int is
		// widened to double before multiplying, so Integer.MAX_VALUE does not overflow here.
		minSurfaceLabel.setText("Min surface = " + NumberFormats.formatPrecise(getMinSurface()
				* errf * errf) + " " + unit + "2");

		maxSurfaceLabel.setText("Max surface = " + NumberFormats.formatPrecise(getMaxSurface()
				* errf * errf) + " " + unit + "2");
	}

}
