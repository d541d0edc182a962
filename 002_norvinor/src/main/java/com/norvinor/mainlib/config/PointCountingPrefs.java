/*
 * Point-counting page of the project preferences, editing grid type, point size, border line
 * width, filling, point limit and two pointer colours in the project's ViewerPreferences.
 * load(true) saves the current values into the original fields and shows them, and the widget
 * listeners set the dirty flag. apply copies the widgets into the preferences only when the page
 * is dirty, and store writes the saved originals back. refresh pushes the border width and fill
 * flag onto the existing point layer, if there is one, and asks the canvas to update its colours.
 */
package com.norvinor.mainlib.config;

import com.ui.widget.button.ColorButton;
import com.norvinor.drawing.PointList;
import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.MeasureType;
import com.norvinor.mainlib.PointCountPanel;
import com.norvinor.mainlib.tools.ComboBoxUtils;
import com.norvinor.mainlib.tools.SwingUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class PointCountingPrefs extends PreferencePanel {
	private ProjectFrame project;
	//  keep the original preference values in order to revert the changes when cancelling.
  private int gridType;
  private boolean fillPoint;
  private int pointSize;
  private int lineWidth;
  /**
   * Saved from isPointLimitPoint and restored by store. No widget on this page edits it, and apply
   * leaves it unchanged.
   */
  private boolean pointLabels;
  private int pointLimit;
  private Color pointerColor1;
  private Color pointerColor2;
  private JLabel lineWidthLabel = new JLabel();
  private JSpinner lineWidthSpinner = new JSpinner();
  private ActionListener fillPointListener = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      setDirty(true);
    }
  };
  /**
   * Shared by the point size, line width and point limit spinners. load detaches it around each
   * setValue so that reloading does not mark the page dirty.
   */
  private ChangeListener spinnerListener = new ChangeListener() {
    public void stateChanged(ChangeEvent e) {
      setDirty(true);
    }
  };
  private ItemListener gridTypeListener = new ItemListener() {
    public void itemStateChanged(ItemEvent e) {
      setDirty(true);
    }
  };
  private Component spacer;
  private JCheckBox fillPointBox = new JCheckBox();
  private JLabel pointSizeLabel = new JLabel();
  private JSpinner pointSizeSpinner = new JSpinner();
  /**
   * Filled from PointCountPanel.MODES in the constructor, so a grid type is stored as its index in
   * that array.
   */
  private JComboBox gridTypeCombo = new JComboBox();
  private JLabel gridTypeLabel = new JLabel();
  private GridBagLayout gridLayout = new GridBagLayout();
  private JLabel pointerColor1Label = new JLabel();
  private JLabel pointLimitLabel = new JLabel();
  private JSpinner pointLimitSpinner = new JSpinner();
  private JLabel pointerColor2Label = new JLabel();
  private ColorButton pointerColor1Chooser = new ColorButton();
  private ColorButton pointerColor2Chooser = new ColorButton();

  /**
   * The combo is filled before jbInit because jbInit ends with load(true), which selects the
   * stored grid type by index.
   */
  public PointCountingPrefs(ProjectFrame project) {
  	this.project = project;
  	setTitle(MeasureType.POINTCOUNT.getLabel());
    ComboBoxUtils.fill(gridTypeCombo, PointCountPanel.MODES);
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
  	// Originals are captured only on load(true). A load(false) refreshes the widgets and keeps the
  	// originals from the first load.
  	if(keepOriginal) {
	  	lineWidth = prefs.getPointBorderLineWidth();
	    fillPoint = prefs.isPointFilled();
	    pointSize = prefs.getPointFixWidth();
	    gridType = prefs.getPointGridType();
	    pointLabels = prefs.isPointLimitPoint();
	    pointLimit = prefs.getPointLimitCount();
	    pointerColor1 = prefs.getPointPointerColor1();
	    pointerColor2 = prefs.getPointPointerColor2();
  	}
  	gridTypeCombo.removeItemListener(gridTypeListener);
    // setSelectedIndex throws if the stored index is outside the combo's range, so the stored grid
    // type must be a valid index into MODES.
    gridTypeCombo.setSelectedIndex(prefs.getPointGridType());
    gridTypeCombo.addItemListener(gridTypeListener);
    pointSizeSpinner.removeChangeListener(spinnerListener);
    pointSizeSpinner.setValue(Integer.valueOf(prefs.getPointFixWidth()));
    pointSizeSpinner.addChangeListener(spinnerListener);
    lineWidthSpinner.removeChangeListener(spinnerListener);
    lineWidthSpinner.setValue(Integer.valueOf(prefs.getPointBorderLineWidth()));
    lineWidthSpinner.addChangeListener(spinnerListener);
    // setSelected fires no action event, so fillPointListener needs no detaching here.
    fillPointBox.setSelected(prefs.isPointFilled());
    pointLimitSpinner.removeChangeListener(spinnerListener);
    pointLimitSpinner.setValue(Integer.valueOf(prefs.getPointLimitCount()));
    pointLimitSpinner.addChangeListener(spinnerListener);
    pointerColor1Chooser.setColor(prefs.getPointPointerColor1());
    pointerColor2Chooser.setColor(prefs.getPointPointerColor2());
	}
	
	@Override
  public final void resetToDefaults() {
		ViewerPreferences prefs = project.getProjectPreferences();
  	prefs.loadPointPrefs();
  	reset();
	}
	
	@Override
	public final void apply() {
    // Skipped when nothing was edited. Each spinner value is cast to Integer because load stores
    // Integer.valueOf values, and the grid type is saved as the combo index.
    if(isDirty()) {
  	  ViewerPreferences prefs = project.getProjectPreferences();
      prefs.setPointFixWidth(((Integer)pointSizeSpinner.getValue()).intValue());
      prefs.setPointBorderLineWidth(((Integer)lineWidthSpinner.getValue()).intValue());
      prefs.setPointFilled(fillPointBox.isSelected());
      prefs.setPointGridType(gridTypeCombo.getSelectedIndex());
      prefs.setPointLimitCount(((Integer)pointLimitSpinner.getValue()).intValue());
      prefs.setPointPointerColor1(pointerColor1Chooser.getColor());
      prefs.setPointPointerColor2(pointerColor2Chooser.getColor());
      reset();
    }
	}

	@Override
	protected final void refresh() {
  	// The dirty flag is cleared first. The values used below are then read back from the
  	// preferences rather than from the widgets.
  	setDirty(false);
    ViewerPreferences prefs = project.getProjectPreferences();
    PointList pointList;
    //apply the new grid point border size on the existing point list
    if ((pointList = project.getDrawing().getObjectModel().getPointLayer()) != null) {
      pointList.setStrokeWidth((float)prefs.getPointBorderLineWidth());
      pointList.updateAll();
      pointList.setFillEnabled(prefs.isPointFilled());
    }
    // Runs even when the drawing has no point layer.
    project.getCanvas().updateColors();
	}

	@Override
	public final void store() {
		// Writes back all eight saved originals, including the point-limit flag, undoing edits
		// applied since load(true).
		ViewerPreferences prefs = project.getProjectPreferences();
    prefs.setPointFixWidth(pointSize);
    prefs.setPointBorderLineWidth(lineWidth);
    prefs.setPointFilled(fillPoint);
    prefs.setPointGridType(gridType);
    prefs.setPointLimitPoint(pointLabels);
    prefs.setPointLimitCount(pointLimit);
    prefs.setPointPointerColor1(pointerColor1);
    prefs.setPointPointerColor2(pointerColor2);
	}

  private void jbInit() throws Exception {
    Border etched = BorderFactory.createLineBorder(Color.black, 1);
    spacer = Box.createHorizontalStrut(8);
    this.setLayout(gridLayout);
    setOpaque(false);
    lineWidthLabel.setOpaque(false);
    lineWidthLabel.setRequestFocusEnabled(true);
    lineWidthLabel.setText("Line width :");
    SwingUtils.initSpinner(lineWidthSpinner, project.getProjectPreferences().getPointBorderLineWidth(), 1, 8, 1);
    lineWidthSpinner.addChangeListener(spinnerListener);
    SwingUtils.initSpinner(pointSizeSpinner, project.getProjectPreferences().getPointFixWidth(), 1, 25, 1);
    pointSizeSpinner.addChangeListener(spinnerListener);
    fillPointBox.setOpaque(false);
    fillPointBox.setText("Fill point");
    fillPointBox.addActionListener(fillPointListener);
    pointSizeLabel.setText("Point size (pixel) :");
    gridTypeLabel.setText("Default grid type :");
    pointLimitLabel.setOpaque(false);
    pointLimitLabel.setText("Default point limit :");
    SwingUtils.initSpinner(pointLimitSpinner, project.getProjectPreferences().getPointLimitCount(), 10, Integer.MAX_VALUE, 10);
    SwingUtils.setSpinnerWidth(pointLimitSpinner, 70);
    pointLimitSpinner.addChangeListener(spinnerListener);
    pointerColor1Label.setText("Pointer color 1 :");
    pointerColor2Label.setText("Pointer color 2 :");
    SwingUtils.initColorButton(pointerColor1Chooser);
    // One listener serves both colour buttons. The event source tells which button is passed to
    // SwingUtils.chooseColor, and the page is marked dirty afterwards.
    ActionListener colorListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ColorButton chooser = (ColorButton)e.getSource();
        SwingUtils.chooseColor(chooser);
        setDirty(true);
      }
    };
    pointerColor1Chooser.addColorListener(colorListener);
    SwingUtils.initColorButton(pointerColor2Chooser);
    pointerColor2Chooser.addColorListener(colorListener);
    // Rows run from gridy 0 to 6 as grid type, point size, line width, fill, pointer colour 1,
    // pointer colour 2 and point limit. Labels span columns 0 and 1 and most widgets sit in column
    // 2, except the line width spinner, which starts at column 1 and spans two columns.
    this.add(lineWidthLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
    this.add(pointSizeLabel, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
    this.add(lineWidthSpinner, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0, 2), 0, 0));
    this.add(fillPointBox, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 6, 0, 0), 0, 0));
    this.add(pointSizeSpinner, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0, 2), 0, 0));
    // The spacer in column 3, row 7 is the only component with non-zero weights. It therefore
    // takes all the spare space and keeps the other rows packed at the top left.
    this.add(spacer, new GridBagConstraints(3, 7, 1, 1, 1.0, 1.0
            , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    this.add(pointerColor1Label, new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
    this.add(gridTypeLabel, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
    this.add(gridTypeCombo, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0, 2), 0, 0));
    this.add(pointLimitSpinner, new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0, 0), 0, 0));
    this.add(pointLimitLabel, new GridBagConstraints(0, 6, 2, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
    this.add(pointerColor2Label, new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
    this.add(pointerColor2Chooser, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
    this.add(pointerColor1Chooser, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
    // Called last, after the spinners and listeners are set up, to capture the originals and show
    // the current preferences.
    load(true);
  }

  @Override
  public final String getKey() {
    return "Point_Counting_pref";
  }
}
