/*
 * Lets the user pick a scale percentage and shows the source size scaled by it, rounded to whole
 * pixels. Every spinner change and the end of jbInit call updateSize, which refreshes the width
 * and height fields and labels; sourceSize must be non-null by then.
 */
package com.norvinor.mainlib;

import com.norvinor.mainlib.tools.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Scale panel.
 *
 */
public final class ScalePanel extends JPanel {

	/**
	 * Rounded scaled width and height, kept in step with the labels by updateSize.
	 */
	private int width = 0;
	private int height = 0;

	private ChangeListener scaleListener = new ChangeListener() {

		public final void stateChanged(ChangeEvent e) {
			updateSize();
		}
	};

	private Dimension sourceSize = null;

	private JPanel panel = new JPanel();
	private JSpinner scaleSpinner = new JSpinner();
	private JLabel scaleLabel = new JLabel();
	private JLabel heightLabel = new JLabel();
	private JLabel widthLabel = new JLabel();
	private BorderLayout mainLayout = new BorderLayout();
	private GridBagLayout panelLayout = new GridBagLayout();

	/**
	 * Creates a new scale panel.
	 */
	public ScalePanel(Dimension sourceSize) {
		this.sourceSize = sourceSize;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		this.setBorder(new BevelBorder(BevelBorder.LOWERED));
		this.setLayout(mainLayout);
		this.setPreferredSize(new Dimension(120, 120));
		// The spinner starts at 100, so the labels first show the source size itself.
		SwingUtils.configureSpinner(scaleSpinner, 100, 1, 800, 5);
		scaleSpinner.addChangeListener(scaleListener);
		panel.setLayout(panelLayout);
		scaleLabel.setText("Scale (%) :");
		heightLabel.setText(new StringBuilder("Height : ").append(height).toString());
		widthLabel.setText(new StringBuilder("Width : ").append(width).toString());
		this.add(panel, BorderLayout.CENTER);
		panel.add(scaleSpinner, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
		panel.add(heightLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		panel.add(widthLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
		panel.add(scaleLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));

		updateSize();
	}

	/**
	 * Updates scaled size.
	 */
	public final void updateSize() {
		// Assumes an Integer spinner value; the percentage is divided by 100 to get a factor.
		float scale = ((Integer) scaleSpinner.getValue()).floatValue();
		double w = (scale / 100f) * sourceSize.getWidth();
		double h = (scale / 100f) * sourceSize.getHeight();
		// Adding 0.5 before truncation rounds to the nearest pixel: 150% of a width of 101 gives
		// 151.5, which becomes 152.
		width = (int) (w + 0.5);
		height = (int) (h + 0.5);
		widthLabel.setText(new StringBuilder("Width : ").append(width).toString());
		heightLabel.setText(new StringBuilder("Height : ").append(height).toString());
	}

	/**
	 * Gets scaled height.
	 */
	public final int getScaledHeight() {
		return height;
	}

}
