package com.norvinor.mainlib.config;

import com.norvinor.mainlib.MeasureType;
import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.tools.SwingUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The vertical profile preferences panel
 */
public final class VerticalProfilePreferencePanel extends PreferencePanel {
	/**
	 * The current project
	 */
	private ProjectFrame project = null;

	/**
	 * Line width
	 */
	private int lineWidth;

	/**
	 * Layout for the panle
	 */
	private GridBagLayout layout = new GridBagLayout();

	/**
	 * Line width spinner
	 */
	private JSpinner widthSpinner = new JSpinner();

	/**
	 * Line width label
	 */
	private JLabel widthLabel = new JLabel();

	/**
	 * Dummy component to fill the panel
	 */
	private Component spacer = Box.createVerticalStrut(8);

	/**
	 * A listener used to detect a modification in the panel
	 */
	private ChangeListener spinnerListener = new ChangeListener() {
		// Any value change marks the panel as needing apply.
		public void stateChanged(ChangeEvent e) {
			setDirty(true);
		}
	};

	/**
	 * Default constructor
	 * @param p the current project
	 */
	VerticalProfilePreferencePanel(ProjectFrame p){
		// There is no tree here; the constructor only builds the spinner and loads settings.
		this.project = p;
		setTitle(MeasureType.VPROFILE.getLabel());
		try {
			// build up user interface
			jbInit();
			// load settings
			load(true);
		} catch (Exception e) {
			// report the error
			e.printStackTrace();
		}
	}

	/**
	 * @see com.norvinor.mainlib.config.PreferencePanel#load(boolean)
	 */
	protected final void load(boolean fromPreferences) {
		// get the line width of the operation
		ViewerPreferences prefs = project.getProjectPreferences();
		// update attributes if required
		if (fromPreferences) {
			// Snapshot kept so store can restore the width present when the panel was opened.
			lineWidth = prefs.getProfileLineWidth();
		}
		// set GUI
		// Set the spinner value, with listener turned off
		widthSpinner.removeChangeListener(spinnerListener);
		// The listener is detached so this programmatic update does not mark the panel dirty.
		widthSpinner.setValue(prefs.getProfileLineWidth());
		widthSpinner.addChangeListener(spinnerListener);
	}

	/**
	 * @see com.norvinor.mainlib.config.PreferencePanel#resetToDefaults()
	 */
	public final void resetToDefaults() {
		// load factory defaults
		ViewerPreferences prefs = project.getProjectPreferences();
		// Overwrites the live profile width with the factory value before reloading.
		prefs.loadProfilePrefs();
		// then use local loader
		reset();
	}

	/**
	 * Save current settings
	 */
	public final void apply() {
		// Nothing is written unless the spinner changed since the last load.
		if (isDirty()) {
			// store values as attribute and prefs
			ViewerPreferences prefs = project.getProjectPreferences();
			// Spinner
			prefs.setProfileLineWidth(
				((Integer) widthSpinner.getValue()).intValue());
			// finally refresh
			reset();
		}
	}

	/**
	 * @see com.norvinor.mainlib.config.PreferencePanel#refresh()
	 */
	protected final void refresh() {
		// store dirty state
		setDirty(false);
		// apply the profile line width to the drawing, then repaint
		project.getDrawing().getObjectModel().getProfileLayer()
			.setStrokeWidth(project.getProjectPreferences().getProfileLineWidth());
		// Unlike the other panels, refresh pushes the width to the profile renderer and repaints
		// the canvas and all views, so a reset is visible at once.
		project.getCanvas()
			.repaint();
		project.getMultiViewPanel()
			.refreshViews();
		project.repaintViews();
	}

	/**
	 * @see com.norvinor.mainlib.config.PreferencePanel#store()
	 */
	public final void store() {
		// set preferences
		ViewerPreferences prefs = project.getProjectPreferences();
		// Writes the snapshot taken by load(true), discarding changes applied since then.
		prefs.setProfileLineWidth(lineWidth);
	}

	/**
	 * Build the user interface
	 * @throws Exception if the UI cannot be built
	 */
	private void jbInit()
		throws Exception {
		// create a border (unused)
		BorderFactory.createLineBorder(
			Color.black,
			1);
		// Components : labels and spinners
		// layout
		this.setLayout(layout);
		// Not opaque, so the dialog background shows through.
		this.setOpaque(false);
		int width = project.getProjectPreferences()
			.getProfileLineWidth();
		// Width is limited to 1..8 in steps of 1.
		SwingUtils.setupSpinner(
			widthSpinner,
			width,
			1,
			8,
			1);
		widthSpinner.addChangeListener(spinnerListener);
		// The spacer at column 2, row 1 takes all extra weight, pushing the label and spinner to
		// the top left.
		widthLabel.setText("Line width :");
		// layout components
		this.add(spacer,
			new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0
			,GridBagConstraints.CENTER, GridBagConstraints.NONE,
			new Insets(0, 0, 0, 0), 0, 0));
		this.add(widthLabel,
			new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(10, 10, 0, 0), 0, 0));
		this.add(widthSpinner,
			new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.NONE,
			new Insets(10, 0, 0, 0), 0, 0));
	}

	  /**
	   * @see com.norvinor.mainlib.config.PreferencePanel#getKey()
	   */
	  public final String getKey() {
		// The key must stay unique among panels and stable.
		return "Vertical_Profile_pref";
	}
}
