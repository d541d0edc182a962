/*
 * Calibration page of the project preferences, editing three values in the project's
 * ViewerPreferences: whether positions stay in pixels, the maximum scale length and the Y axis
 * direction. load(true) copies the current values into the original fields and into the widgets,
 * and any user edit sets the dirty flag through the listeners. apply writes the widgets back to
 * the preferences only when the page is dirty, while store writes the saved originals back,
 * undoing edits made since load(true). refresh pushes the stored length to the calibration and
 * repaints the ruler.
 */
package com.norvinor.mainlib.config;

import com.norvinor.mainlib.Calibration;
import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.tools.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class CalibrationPrefs extends PreferencePanel {
	// reference to the viewer for getting access to the calibration parameters
	private ProjectFrame project;
	// keep the original preference values in order to revert the changes when cancelling.
	private boolean pixelUnits;
	private int scaleLength;
	private boolean yAxisUp;
	private ActionListener pixelUnitsListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			setDirty(true);
		}
	};
	private JSpinner scaleLengthSpinner = new JSpinner();
	/**
	 * Detached around the programmatic setValue in load, so showing the stored length again does
	 * not mark the page dirty.
	 */
	private ChangeListener spinnerListener = new ChangeListener() {
		public void stateChanged(ChangeEvent e) {
			setDirty(true);
		}
	};
	private ItemListener axisListener = new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
		  setDirty(true);
		}
	};
  private GridBagLayout layout = new GridBagLayout();
  private Component spacer;
  private JLabel scaleLabel;
  private JCheckBox pixelUnitsBox;
  private JLabel axisLabel;
  private JComboBox axisCombo;

	/**
	 * Constructor.
	 * @param project the project whose preferences are edited
	 */
	CalibrationPrefs(ProjectFrame project) {
		new BorderLayout();
		scaleLabel = new JLabel();
		pixelUnitsBox = new JCheckBox();
		axisLabel = new JLabel();
		axisCombo = new JComboBox(new String[] {"Up", "Down"});
		this.project = project;
		setTitle("Calibration");
		try {
			jbInit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected final void load(boolean keepOriginal) {
		ViewerPreferences prefs = project.getProjectPreferences();
		// Originals are captured only when keepOriginal is true. A call with false refreshes the
		// widgets and keeps the originals, so a later store still returns to the values of the
		// first load(true).
		if(keepOriginal) {
			pixelUnits = prefs.isCalKeepPos();
			scaleLength = prefs.getCalMaxLength();
		  yAxisUp = prefs.isCalUpYAxis();
		}
		
    // setSelected on a check box fires no action event, so pixelUnitsListener is not triggered by
    // this line.
    pixelUnitsBox.setSelected(prefs.isCalKeepPos());
    // Index 0 is "Up" and index 1 is "Down" in the combo, so an upward Y axis (true) selects 0 and
    // a downward one selects 1.
    axisCombo.setSelectedIndex(prefs.isCalUpYAxis() ? 0 : 1);
    scaleLengthSpinner.removeChangeListener(spinnerListener);
    scaleLengthSpinner.setValue(Integer.valueOf(prefs.getCalMaxLength()));
    scaleLengthSpinner.addChangeListener(spinnerListener);
	}
	
	@Override
  public final void resetToDefaults() {
		ViewerPreferences prefs = project.getProjectPreferences();
  	prefs.loadCalPrefs();
  	reset();
	}
	
	@Override
	public final void apply() {
	  // Nothing is written when no widget was touched. The spinner value is cast to Integer,
	  // matching the Integer.valueOf values that load puts into the spinner.
	  if(isDirty()) {
  		ViewerPreferences prefs = project.getProjectPreferences();
      prefs.setCalKeepPos(pixelUnitsBox.isSelected());
      prefs.setCalUpYAxis(axisCombo.getSelectedIndex() == 0);
      prefs.setCalMaxLength(((Integer)scaleLengthSpinner.getValue()).intValue());
      reset();
	  }
	}

	@Override
	protected final void refresh() {
  	setDirty(false);
  	// Only the maximum length reaches the live calibration here, where it is used as the minimum
  	// tick length. The pixel and axis flags are not pushed by this method.
  	project.getCalibration().setMinTickLength(project.getProjectPreferences().getCalMaxLength());
  	Calibration.repaintRuler(project.getCanvas());
	}

	@Override
	public final void store() {
  	// Restores all three originals captured by load(true), discarding changes that were applied.
  	// Nothing is repainted in this method.
  	ViewerPreferences prefs = project.getProjectPreferences();
    prefs.setCalKeepPos(pixelUnits);
    prefs.setCalMaxLength(scaleLength);
    prefs.setCalUpYAxis(yAxisUp);
	}
	
	/**
	 * Component initialization.
	 * @throws Exception an Exception
	 */
	private void jbInit() throws Exception {
		spacer = Box.createHorizontalStrut(8);
		setOpaque(false);
		setLayout(layout);
		pixelUnitsBox.setOpaque(false);
		pixelUnitsBox.setText("Keep all the position values in pixels");
		pixelUnitsBox.addActionListener(pixelUnitsListener);
		scaleLabel.setText("Max length of the scale :");
		SwingUtils.initSpinner(scaleLengthSpinner, project.getProjectPreferences().getCalMaxLength(), 50, 800, 5);
		scaleLengthSpinner.addChangeListener(spinnerListener);
		SwingUtils.initSpinner(scaleLengthSpinner, project.getProjectPreferences().getCalMaxLength(), 50, 800, 5);
		scaleLengthSpinner.addChangeListener(spinnerListener);
		axisLabel.setText("Vertical axis (Y) direction:");
		axisCombo.addItemListener(axisListener);
		add(pixelUnitsBox, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 10, 0, 0), 0, 0));
		add(scaleLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 10, 0, 0), 0, 0));
		add(scaleLengthSpinner, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 2, 0, 0), 0, 0));
		add(spacer, new GridBagConstraints(2, 3, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		add(axisLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 10, 0, 0), 0, 0));
		add(axisCombo, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 2, 0, 0), 0, 0));
		// Runs after the widgets and listeners are in place, so the originals are captured and the
		// widgets show the current preferences when the page opens.
		load(true);
	}

	@Override
	public final String getKey() {
    return "Calibration_pref";
	}
}
