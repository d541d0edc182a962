/*
 * Pipeline step holding the separation settings: maximum cut length, maximum cut angle, minimum
 * inter-object perimeter and outline approximation, plus a choice between a variable shape and a
 * custom shape drawing. The angle is entered in whole degrees but is passed in and read out in
 * radians. Choosing "Custom shape" opens a CustomShapeDialog that receives this panel. The current
 * drawing, or its absence, drives updatePreview, which sends a preview shape to an attached
 * ShapeSizePanel and toggles tolerances on an attached ToleranceSettingsPanel. Both are attached
 * through setters after construction, so the defaults applied by the constructor's execute call do
 * not reach them.
 */
package com.norvinor.segmentation;

import com.norvinor.drawing.Figure2;
import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.tools.AppFonts;
import com.norvinor.mainlib.tools.WindowPositioner;
import com.norvinor.mainlib.tools.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;

/**
 * The Class SeparationPanel.
 */
public final class SeparationPanel extends PipelineStep
{
	private ProjectFrame owner;

	/**
	 * The preview panel and the tolerance listener stay null until setPreview and setListener are
	 * called. updatePreview checks both for null and skips them until then.
	 */
	private ShapeSizePanel preview;

	private ToleranceSettingsPanel listener;

	/**
	 * Custom shape drawing, where null means variable shape. It decides which radio button
	 * setValues selects and which preview updatePreview builds.
	 */
	private Figure2 drawing = null;

	private JPanel panel = new JPanel();

	private GridBagLayout layout = new GridBagLayout();

	private JLabel spacerLabel = new JLabel();

	private JLabel headerLabel = new JLabel();

	private JSpinner angleSpinner = new JSpinner();

	private JSpinner perimeterSpinner = new JSpinner();

	private JSpinner approximationSpinner = new JSpinner();

	private JSpinner cutLengthSpinner = new JSpinner();

	private JLabel angleLabel = new JLabel();

	private JLabel perimeterLabel = new JLabel();

	private JLabel approximationLabel = new JLabel();

	private JLabel cutLengthLabel = new JLabel();

	private ButtonGroup shapeGroup = new ButtonGroup();

	private BorderLayout borderLayout = new BorderLayout();

	private Component verticalStrut = Box.createVerticalStrut(8);

	private JRadioButton variableShapeButton = new JRadioButton();

	private JRadioButton customShapeButton = new JRadioButton();

	private JLabel greenSwatch = new JLabel();

	private JLabel redSwatch = new JLabel();

	/**
	 * Instantiates a new separation panel.
	 */
	private SeparationPanel()
	{
		// This constructor sets no owner and no label. The public constructor below also loads
		// defaults through execute.
		try {
			buildUi();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Instantiates a new separation panel.
	 * 
	 * @param owner
	 *            the owner
	 */
	public SeparationPanel(ProjectFrame owner)
	{
		this.owner = owner;
		this.setLabel("Separation");

		try {
			buildUi();
			// execute runs after buildUi because setValues writes into spinners and radio buttons
			// that buildUi configures.
			execute();
		} catch (Exception e) {
			/* Errors are ignored */
		}
	}

	/**
	 * Builds the UI of the panel.
	 */
	private void buildUi()
	{
		/* Panel ergonomy */
		this.setOpaque(false);
		this.setLayout(borderLayout);

		panel.setOpaque(false);

		/* Cut angle settings */
		angleLabel.setText("Max cut angle (degrees):");
		angleLabel.setFont(AppFonts.getFont11());

		// These starting values are replaced when the constructor runs execute, so the angle shown
		// after construction comes from execute, not from this call.
		SwingUtils.configureSpinner(angleSpinner, 125, 10, 179, 1);
		SwingUtils.setSpinnerWidth(angleSpinner, 110);

		/* Perimeter settings */
		perimeterLabel.setFont(AppFonts.getFont11());
		perimeterLabel.setText("Min interobject perimeter (pixels):");

		SwingUtils.configureSpinner(perimeterSpinner, 10, 10, Integer.MAX_VALUE, 1);
		SwingUtils.setSpinnerWidth(perimeterSpinner, 110);

		/* Approximation settings */
		SwingUtils.configureSpinner(approximationSpinner, 3, 2, Integer.MAX_VALUE, 1);
		SwingUtils.setSpinnerWidth(approximationSpinner, 110);

		approximationLabel.setFont(AppFonts.getFont11());
		approximationLabel.setText("Outline approximation (pixels):");

		/* Cut length settings */
		SwingUtils.configureSpinner(cutLengthSpinner, 25, 2, 1000, 1);
		SwingUtils.setSpinnerWidth(cutLengthSpinner, 110);

		cutLengthLabel.setFont(AppFonts.getFont11());
		cutLengthLabel.setText("Max cut length (pixels):");

		/* Shape panel */
		panel.setLayout(layout);

		variableShapeButton.setOpaque(false);
		variableShapeButton.setText("Variable shape");
		// Both radio buttons call editShape, which reads the selection after it has changed and
		// acts on it.
		variableShapeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				editShape();
			}
		});

		customShapeButton.setOpaque(false);
		customShapeButton.setText("Custom shape");
		customShapeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				editShape();
			}
		});

		/* Green square */
		greenSwatch.setBackground(Color.green);
		greenSwatch.setOpaque(true);
		greenSwatch.setPreferredSize(new Dimension(15, 15));

		/* Red square */
		redSwatch.setBackground(Color.red);
		redSwatch.setOpaque(true);
		redSwatch.setPreferredSize(new Dimension(15, 15));

		shapeGroup.add(variableShapeButton);
		shapeGroup.add(customShapeButton);

		// Only the WEST region is filled, so the settings panel keeps its preferred width on the
		// left.
		this.add(panel, BorderLayout.WEST);

		// Grid positions, not the order of add calls, fix the layout. The shape buttons take rows
		// 0 and 1 of column 0, the four labelled spinners take rows 2 to 5, and the swatches sit
		// in column 2.
		panel.add(spacerLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));

		panel.add(headerLabel, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 10, 0, 0), 0, 0));

		panel.add(angleLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(7, 10, 0, 0), 0, 0));

		panel.add(angleSpinner, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 2, 0, 0), 0, 0));

		panel.add(perimeterLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 10, 0, 0), 0, 0));

		panel.add(perimeterSpinner, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 2, 0, 0), 0, 0));

		panel.add(approximationLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 10, 0, 0), 0, 0));

		panel.add(approximationSpinner, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 2, 0, 0), 0, 0));

		// The strut in row 7 has a vertical weight of 1.0, so it takes spare height and keeps the
		// rows pinned to the top.
		panel.add(verticalStrut, new GridBagConstraints(0, 7, 1, 1, 0.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		panel.add(variableShapeButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));

		panel.add(cutLengthLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 10, 0, 0), 0, 0));

		panel.add(cutLengthSpinner, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 2, 0, 0), 0, 0));

		panel.add(customShapeButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));

		panel.add(greenSwatch, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(7, 10, 0, 10), 0, 0));

		panel.add(redSwatch, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(7, 10, 0, 10), 0, 0));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected final void finalize() throws Throwable
	{
		preview = null;
		listener = null;
		drawing = null;
		owner = null;

		super.finalize();
	}

	/**
	 * Sets the values of the panel.
	 * 
	 * @param drawing
	 *            the drawing
	 * @param length
	 *            the length
	 * @param angle
	 *            the angle
	 * @param perimeter
	 *            the perimeter
	 * @param approximation
	 *            the approximation
	 */
	public final void setValues(Figure2 drawing, int length, double angle, int perimeter,
			int approximation)
	{
		// The drawing is stored before the radio selection is made, so the later updatePreview
		// call sees the same state the buttons show.
		this.drawing = drawing;

		if (drawing == null) {
			variableShapeButton.setSelected(true);
		} else {
			customShapeButton.setSelected(true);
		}

		this.cutLengthSpinner.setValue(length);
		// Radians are converted to whole degrees by truncation: 2.0 radians is 114.59 degrees, so
		// the spinner shows 114. The int values are boxed to Integer, which the getters below cast
		// back.
		this.angleSpinner.setValue((int) Math.toDegrees(angle));
		this.perimeterSpinner.setValue(perimeter);
		this.approximationSpinner.setValue(approximation);

		updatePreview();
	}

	/**
	 * Gets the cut length.
	 * 
	 * @return the cut length
	 */
	public final int getCutLength()
	{
		// The cast expects the spinner value to be an Integer, as setValues stores it.
		return ((Integer) cutLengthSpinner.getValue()).intValue();
	}

	/**
	 * Gets the approximation.
	 * 
	 * @return the approximation
	 */
	public final int getApproximation()
	{
		return ((Integer) approximationSpinner.getValue()).intValue();
	}

	/**
	 * Gets the min perimeter.
	 * 
	 * @return the min perimeter
	 */
	public final int getMinPerimeter()
	{
		return ((Integer) perimeterSpinner.getValue()).intValue();
	}

	/**
	 * Gets the cut angle.
	 * 
	 * @return the cut angle
	 */
	public final double getCutAngle()
	{
		// The whole-degree value is converted to radians, so a spinner value of 90 returns about
		// 1.5708.
		double deg = ((Integer) this.angleSpinner.getValue()).intValue();
		return Math.toRadians(deg);
	}

	@Override
	public final void execute()
	{
		// Defaults: no custom drawing (variable shape), cut length 25, an angle of 130 degrees
		// passed in radians, minimum perimeter 10 and approximation 3.
		this.setValues(null, 25, Math.toRadians(130), 10, 3);
	}

	@Override
	public final void cleanup()
	{

	}

	/**
	 * Edits the shape and activate the shape editor window if required.
	 */
	public final void editShape()
	{
		// Selecting variable shape discards any custom drawing.
		if (variableShapeButton.isSelected()) {
			drawing = null;
		} else {
			CustomShapeDialog dlg;

			dlg = new CustomShapeDialog(this);
			WindowPositioner.centerOnScreen(dlg);
			// The dialog is given this panel and may set a drawing through setDrawing. If drawing
			// is still null when setVisible returns, the selection falls back to variable shape so
			// the buttons agree with the stored state.
			dlg.setVisible(true);

			/* Activate variable shape by default */
			if (drawing == null) {
				variableShapeButton.setSelected(true);
			}
		}

		// Runs on both branches, so the preview and the tolerance state follow the final
		// selection.
		updatePreview();
	}

	/**
	 * Update the preview.
	 */
	private void updatePreview()
	{
		Shape preview2 = null;

		// enable is true for the variable shape. Tolerances are then disabled and are turned on
		// only when a custom drawing exists.
		boolean enable = drawing == null;

		if (enable) {
			// The variable-shape preview is a fixed 50 x 65 ellipse at the origin.
			preview2 = new Ellipse2D.Float(0.0F, 0.0F, 50.0F, 65.0F);
		} else {
			Shape ds = drawing.getShape();
			Rectangle bb = ds.getBounds();
			// Translating by the negated bounds origin moves the drawing's bounding box to 0,0. A
			// shape whose bounds start at (40, 30) is shifted by (-40, -30).
			AffineTransform at = AffineTransform.getTranslateInstance(-bb.x, -bb.y);
			preview2 = at.createTransformedShape(ds);
		}

		if (listener != null) {
			listener.setTolerancesEnabled(!enable);
		}
		
		if (preview != null) {
			preview.setShape(preview2);
		}
	}

	/**
	 * Gets the owner.
	 * 
	 * @return the owner
	 */
	public final ProjectFrame getOwner()
	{
		return owner;
	}

	/**
	 * Gets the listener.
	 * 
	 * @return the listener
	 */
	public final ToleranceSettingsPanel getListener()
	{
		return listener;
	}

	/**
	 * Gets the preview.
	 * 
	 * @return the preview
	 */
	public final ShapeSizePanel getPreview()
	{
		return preview;
	}

	/**
	 * Gets the drawing.
	 * 
	 * @return the drawing
	 */
	public final Figure2 getDrawing()
	{
		return drawing;
	}

	/**
	 * Sets the preview panel.
	 * 
	 * @param preview
	 *            the new preview
	 */
	public final void setPreview(ShapeSizePanel preview)
	{
		this.preview = preview;
	}

	/**
	 * Sets the listener.
	 * 
	 * @param listener
	 *            the new listener
	 */
	public final void setListener(ToleranceSettingsPanel listener)
	{
		this.listener = listener;
	}

	/**
	 * Sets the drawing.
	 * 
	 * @param drawing
	 *            the drawing to set
	 */
	public final void setDrawing(Figure2 drawing)
	{
		// Unlike setValues, this only stores the drawing. The radio buttons and the preview are
		// not updated until editShape or setValues runs.
		this.drawing = drawing;
	}
}
