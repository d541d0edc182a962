/*
 * Thumbnail preference page, created as a child of the display page, editing the thumbnail border
 * color, border line width and maximum thumbnail size. The constructor builds the widgets, then
 * load(true) fills them from ViewerPreferences and snapshots the values into fields. Listeners
 * only mark the panel dirty; apply copies widget values into the preferences, store restores the
 * snapshot, and refresh redraws the canvas panel.
 */
package com.norvinor.mainlib.config;

import com.ui.widget.button.ColorButton;
import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.tools.SwingUtils;

import java.awt.Color;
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

public final class ThumbnailPrefPanel extends PreferencePanel {

    // preferences
	private ProjectFrame owner;
    /**
     * Snapshot taken by load(true) and written back by store(), replacing anything apply() stored
     * meanwhile.
     */
    private Color borderColor;
    private int borderWidth;
    private int maxThumbnailSize;

	/**
	 * Package-private, so it is created within the config package, as OverlayPrefPanel does.
	 */
	ThumbnailPrefPanel(ProjectFrame owner) {
		super();

		this.owner = owner;
		setTitle("Thumbnail");
		try {
			jbInit();

			load(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ColorButton colorButton = new ColorButton();

	private JLabel borderWidthLabel = new JLabel();

	private JLabel maxSizeLabel = new JLabel();

	private JLabel borderColorLabel = new JLabel();

	private JSpinner borderWidthSpinner = new JSpinner();

	private JSpinner maxSizeSpinner = new JSpinner();

	private ChangeListener spinnerListener = new ChangeListener() {
		public void stateChanged(ChangeEvent e) {
			setDirty(true);
		}
	};
	private GridBagLayout layout = new GridBagLayout();

	private Component spacer;

	private void jbInit() throws Exception {

		ThumbnailPrefPanel panel = this;
		spacer = Box.createHorizontalStrut(8);
		panel.setLayout(layout);

		// border color

		SwingUtils.initColorButton(colorButton);
		// Choosing a color marks dirty even if the same color is picked again.
		colorButton.addColorListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SwingUtils.chooseColor((ColorButton)e.getSource());
				setDirty(true);
			}
		});

		// border width

		borderWidthLabel.setText("Border line width :");

		// Maximum size

		maxSizeLabel.setText("Max thumbnail size (pixel) :");
		borderColorLabel.setText("Border line color :");
		SwingUtils.initSpinner(borderWidthSpinner, owner.getProjectPreferences().getThumbLineWidth(), 1, 8, 1);
		borderWidthSpinner.addChangeListener(spinnerListener);

		// The max size spinner is seeded from the thumb width preference, which apply and store
		// use for the maximum size.
		SwingUtils.initSpinner(maxSizeSpinner, owner.getProjectPreferences().getThumbWidth(), 50, 250, 5);
		maxSizeSpinner.addChangeListener(spinnerListener);

		panel.setOpaque(false);

		// Rows: 1 max size, 2 border color, 3 border width; row 0 is unused. The spacer at row 4
		// has both weights 1.0, so it takes all spare space and keeps the widgets at the top left.
		panel.add(borderColorLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		panel.add(maxSizeSpinner, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0, 2), 0, 0));

		panel.add(spacer, new GridBagConstraints(2, 4, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(maxSizeLabel, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
		panel.add(colorButton, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0, 0), 0, 0));
		panel.add(borderWidthLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 0), 0, 0));
		panel.add(borderWidthSpinner, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 10, 0), 0, 0));

	}

	@Override
	protected final void load(boolean resetDefault) {
		ViewerPreferences prefs = owner.getProjectPreferences();

		if (resetDefault) {
			// preferences
			borderColor = prefs.getThumbLineColor();
			borderWidth = prefs.getThumbLineWidth();
			maxThumbnailSize = prefs.getThumbWidth();
		}

		// Thumbnails

		colorButton.setColor(prefs.getThumbLineColor());

		// Each spinner's listener is detached during the programmatic set, so loading never marks
		// the panel dirty.
		borderWidthSpinner.removeChangeListener(spinnerListener);
		borderWidthSpinner.setValue(prefs.getThumbLineWidth());
		borderWidthSpinner.addChangeListener(spinnerListener);

		maxSizeSpinner.removeChangeListener(spinnerListener);
		maxSizeSpinner.setValue(prefs.getThumbWidth());
		maxSizeSpinner.addChangeListener(spinnerListener);
	}

	@Override
	public final void resetToDefaults() {
		ViewerPreferences prefs = owner.getProjectPreferences();
		prefs.loadThumbPrefs();

		reset();
	}

	@Override
	public final void apply() {
		// Nothing is written unless a listener marked a change.
		if (!isDirty()) return;
		ViewerPreferences prefs = owner.getProjectPreferences();

		// Spinner models must hold Integer values for these casts to succeed.
		prefs.setThumbWidth(((Integer)maxSizeSpinner.getValue()).intValue());
		prefs.setThumbLineColor(colorButton.getColor());
		prefs.setThumbLineWidth(((Integer)borderWidthSpinner.getValue()).intValue());

		reset();
	}

	@Override
	protected final void refresh() {
		// After clearing the flag, the canvas panel is refreshed so thumbnails pick up the new
		// border and size.
		setDirty(false);

		// refresh canvas
		owner.getCanvasPanel().refresh();
	}

	@Override
	public final void store() {
		ViewerPreferences prefs = owner.getProjectPreferences();
		prefs.setThumbWidth(maxThumbnailSize);
		prefs.setThumbLineColor(borderColor);
		prefs.setThumbLineWidth(borderWidth);
	}

	@Override
	public final String getKey() {
		// Same key as OverlayPrefPanel, the page that creates this one.
		return "Display_pref";
	}

}
