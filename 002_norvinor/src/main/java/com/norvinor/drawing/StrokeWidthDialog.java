package com.norvinor.drawing;

import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.config.ViewerPreferences;

import java.util.List;

/**
 * The dialog window "Notes Properties".
 */
public final class StrokeWidthDialog extends PropertiesDialog {
	
	/** The owning project frame. */
	private ProjectFrame editor;
	
	/**
	 * Constructs an empty dialog.
	 */
	public StrokeWidthDialog () {
		super ("Notes Properties");
	}
	
	/**
	 * Constructs new StrokeWidthDialog.
	 *
	 * @param editor The Editor
	 */
	public StrokeWidthDialog (ProjectFrame editor) {
		super ("Notes Properties");
		this.editor = editor;
		// Notes are never filled, so the fill option is shown but cannot be changed.
		this.fillCheckBox.setEnabled (false);
		
		// Loading with default properties
		ViewerPreferences props = 
			this.editor.getProjectPreferences();
		this.colorChooser.setColor (props.getNoteLineColor());
		// The spinner is read back as an Integer in apply, so the preference must supply an
		// Integer here.
		this.widthSpinner.setValue (props.getNoteLineWidth());
		this.pack();
	}
	
	/**
	 * Applies the properties to all notes.
	 */
	@Override
	protected final void apply () {
		// Every child of the note layer is cast to NoteFigure; any other element there throws a
		// ClassCastException.
		final List list = editor.getDrawing().getObjectModel().
			getNoteLayer().getChildren();
		NoteFigure note;
		
		for (int i = 0; i < list.size();++i) {
			(note = (NoteFigure)list.get(i)).setStrokeWidth (
				((Integer)this.widthSpinner.getValue()).floatValue());
			note.setPaint (this.colorChooser.getColor());
		}
		
		// The figure setters fire no repaint themselves, so the canvas and the multi-view panel
		// are refreshed after all changes.
		editor.getCanvas().repaint();
		editor.getMultiViewPanel().refresh();
		this.dispose();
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
}
