/*
 * Edits the stroke width, color and fill flag of one Figure, loading the figure's values into the
 * inherited controls when built and writing them back in apply. For line-style figures the fill
 * checkbox is disabled, so apply leaves their active flag untouched.
 */
package com.norvinor.drawing;

import java.awt.Color;

public final class DrawingPropertiesDialog extends PropertiesDialog {
	private Figure target;

	public DrawingPropertiesDialog(Figure target) {
		super("Drawing Properties");
		this.target = target;
		if (this.target != null) {
			if ((this.target instanceof LineShape)
					|| (this.target instanceof Crosshair)
					|| (this.target instanceof HighlightedShape)) {
				label.setText("Line color :");
				fillCheckBox.setEnabled(false);
			} else {
				fillCheckBox.setSelected(this.target.isActive());
			}
			colorChooser.setColor((Color) this.target.getPaint());
			// The float width is truncated for the integer spinner, so a width of 2.5 shows as 2;
			// isChanged then compares 2.0 with 2.5 and reports a change.
			widthSpinner.setValue((int) this.target.getStrokeWidth());
		}
		pack();
	}

	@Override
	protected final boolean isChanged() {
		boolean changed = false;
		if ((target != null) && ((fillCheckBox.isSelected() != target.isActive())
				|| !target.getPaint().equals(colorChooser.getColor())
				|| (((Integer) widthSpinner.getValue()).floatValue() != target
						.getStrokeWidth()))) {
			changed = true;
		}
		return changed;
	}

	@Override
	protected final void apply() {
		if (target == null) {
			dispose();
			return;
		}
		target.setStrokeWidth(((Integer) widthSpinner.getValue()).floatValue());
		target.setPaint(colorChooser.getColor());
		if (fillCheckBox.isEnabled())
			target.setActive(fillCheckBox.isSelected());
		target.changeSupport.firePropertyChange("updatePane", null, null);
		target.notifyBoundsChanged();
		dispose();
	}
}
