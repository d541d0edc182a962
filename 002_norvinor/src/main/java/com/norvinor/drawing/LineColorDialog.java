package com.norvinor.drawing;

import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.config.ViewerPreferences;

import java.util.List;

/**
 * Figures Properties dialog window.
 */
public final class LineColorDialog extends PropertiesDialog {
	
	/** The owning project frame. */
	private ProjectFrame editor;
	
	/** The flag of the filling mode. */
	private boolean fillMode;
	
	/**
	 * Constructs new LineColorDialog.
	 *
	 * @param editor The Editor
	 * @param showFillColor True for the primary layer with fill option
	 */
	public LineColorDialog (ProjectFrame editor, boolean showFillColor) {
		super ("Notes Properties");
		this.editor = editor;
		this.fillMode = showFillColor;
		
		// loading default properties
		ViewerPreferences props = 
			this.editor.getProjectPreferences();
		
		// The fill option is offered only for the primary layer; secondary-layer figures keep
		// their active flag.
		if (fillMode) {
			this.fillCheckBox.setSelected (props.isMeasure2dFilled());
			this.colorChooser.setColor (props.getMeasure2dLineColor());
			this.widthSpinner.setValue (props.getMeasure2dLineWidth());
		} else {
			this.label.setText ("Line color :");
			this.fillCheckBox.setEnabled (false);
			this.colorChooser.setColor (props.getMeasure1dLineColor());
			this.widthSpinner.setValue (props.getMeasure1dLineWidth());
		}
		
		this.pack();
	}
	
	/**
	 * Checks whether the attributes of the current dialog require a value.
	 *
	 * @return false
	 */
	@Override
	protected final boolean requiresValue () {
		return false;
	}
	
	/**
	 * Set properties to the data object.
	 */
	@Override
	@SuppressWarnings("rawtypes")
	protected final void apply() {
		final List list;
		
		if (fillMode) {
			list = editor.getDrawing().getObjectModel().
				getMeasure2dLayer().getChildren();
		} else {
			// Without the fill option the settings go to every figure of the secondary layer.
			list = editor.getDrawing().getObjectModel().
				getMeasure1dLayer().getChildren();
		}
		
		Figure e2d;
		
		for (int i = 0; i < list.size();++i) {
			(e2d = (Figure)list.get(i)).
				setStrokeWidth (((Integer)widthSpinner.getValue()).floatValue());
			e2d.setPaint (colorChooser.getColor());
			
			// The check box is disabled in non-fill mode, so only primary-layer figures have their
			// active flag changed.
			if( fillCheckBox.isEnabled() )
				e2d.setActive (fillCheckBox.isSelected());
		}
		
		editor.getCanvas().repaint();
		editor.getMultiViewPanel().refresh();
		this.dispose();
	}
}
