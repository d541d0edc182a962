/*
 * Edits table cells in a JFormattedTextField whose formatter factory comes from the caller, and
 * hands the table a value made by the subclass's convertValue. Only a committed Number reaches
 * convertValue; anything else yields null.
 */
package com.norvinor.mainlib.cell;

import com.norvinor.mainlib.tools.SwingUtils;

import java.awt.Component;
import java.text.ParseException;

import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.text.DefaultFormatterFactory;

public abstract class FormattedCellEditor extends DefaultCellEditor
{

	/* Constructors */

    public FormattedCellEditor(DefaultFormatterFactory formatter)
    {
        super(new JFormattedTextField());
        JFormattedTextField textField = (JFormattedTextField)getComponent();
        textField.setFormatterFactory(formatter);
        SwingUtils.configureField(textField);
    }

	/* Methods */

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		JFormattedTextField textField = (JFormattedTextField)super.getTableCellEditorComponent(table,value,isSelected,row,column);
		// The superclass only sets the text, so setting the value lets the formatter display it
		// and makes getValue return it when nothing is edited.
		textField.setValue(value);
		return textField;
	}

	public abstract Object convertValue(Object number);

	public Object getCellEditorValue()
	{
		Object value = ((JFormattedTextField)getComponent()).getValue();
        return value instanceof Number ? convertValue(value) : null;
	}

	public boolean stopCellEditing()
	{
		JFormattedTextField textField = (JFormattedTextField)getComponent();

		// commit the value
		try			{ textField.commitEdit(); }
		catch (ParseException exception) {}

		// Setting the value again re-formats the text; if commitEdit failed on bad input, this
		// drops the typed text and keeps the last valid value.
		textField.setValue(textField.getValue());
		return super.stopCellEditing();
	}
}
