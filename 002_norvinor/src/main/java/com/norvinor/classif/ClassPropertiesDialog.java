/*
 * Base dialog for editing a class label's name, color and, optionally, its keystroke association.
 * The constructor builds the grid, packs it, then copies the label's current values into the
 * widgets. Subclasses supply confirm(), which the OK button calls to apply the edits, while Cancel
 * and the window close box only dispose. The keystroke row exists only when its combo was created
 * before the layout was built.
 */
package com.norvinor.classif;

import com.ui.widget.button.ColorButton;
import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.tools.ComboBoxUtils;
import com.norvinor.mainlib.tools.KeyLabels;
import com.norvinor.mainlib.tools.SwingUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public abstract class ClassPropertiesDialog extends JDialog
{
	/**
	 * Label being edited; read during construction and left to confirm() in subclasses.
	 */
	protected ClassLabel classInfo;
	private JPanel contentPanel			= new JPanel();
	protected JTextField nameField		= new JTextField();
	/**
	 * Null unless the dialog was built with a keystroke row; both buildLayout and the constructor
	 * test for null before using it.
	 */
	protected JComboBox keystrokeCombo;
	private JLabel nameLabel			= new JLabel();
	private JLabel colorLabel			= new JLabel();
	private JLabel keystrokeLabel		= new JLabel();
	protected ColorButton colorButton	= new ColorButton();
	private JButton okButton			= new JButton();
	private JButton cancelButton		= new JButton();
	private GridBagLayout dialogLayout	= new GridBagLayout();
	
	@SuppressWarnings("unused")
	private ClassPropertiesDialog()
	{
		try
		{
			buildLayout();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public ClassPropertiesDialog(ClassLabel classInfo, boolean withKeyStroke)
	{
		// Created non-modal here, but buildLayout switches the dialog to modal before it can be
		// shown.
		super(MainWindow.getFrame(), "Class Properties", false);
		this.classInfo = classInfo;
		if (withKeyStroke)
		{
			// Must exist before buildLayout runs, because the layout only adds the keystroke row
			// when this field is non-null.
			keystrokeCombo = new JComboBox();
			ComboBoxUtils.fill(keystrokeCombo, KeyLabels.getLabels());
		}
		try 
		{
			buildLayout();
			this.pack();
		} 
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		// initialize
		nameField.setText(this.classInfo.getName());
		// Values are copied after packing, so the layout size does not depend on the label's text.
		colorButton.setColor(this.classInfo.getColor());
		if (keystrokeCombo != null)
		{
			// The label's note is used as the keystroke choice; for a non-editable combo, a note
			// that equals no entry leaves the current selection unchanged.
			keystrokeCombo.setSelectedItem(this.classInfo.getNote());
		}
	}
	
	private void buildLayout()
	{
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setModal(true);
		this.setResizable(false);
		//
		nameLabel.setText("Name :");
		colorLabel.setText("Color :");
		keystrokeLabel.setText("Keystroke association :");
		SwingUtils.initColorButton(colorButton);
		colorButton.addColorListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent evt)
			{
				// Passes the button that fired the event to the shared color chooser helper.
				SwingUtils.chooseColor((ColorButton)evt.getSource());
			}
		});
		okButton.setText("OK");
		okButton.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent evt)
			{
				// Applying the edits is left to subclasses; the OK listener itself does not close
				// the dialog.
				confirm();
			}
		});
		
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent e)
			{
				dispose();
			}
			
		});
		
		contentPanel.setLayout(dialogLayout);
		SwingUtils.setFieldWidth(nameField, 180);
		this.getContentPane().add(contentPanel);
		// Grid rows: 0 name, 1 color, 2 keystroke (only when present), 3 OK in column 1 and Cancel
		// in column 2; the name field spans columns 1 and 2 and takes all extra width.
		contentPanel.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(23, 25, 0, 0), 0, 0));
		contentPanel.add(nameField, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(23, 5, 0, 25), 0, 0));
		if (keystrokeCombo != null)
		{
			// The keystroke label spans columns 0 and 1, so the combo sits in column 2 under the
			// right part of the name field.
			contentPanel.add(keystrokeLabel, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, 
					GridBagConstraints.NONE, new Insets(20, 25, 0, 0), 0, 0));
			contentPanel.add(keystrokeCombo, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(18, 2, 0, 25), 0, 0));	
		}
		contentPanel.add(colorButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(20, 5, 0, 0), 0, 0));
		contentPanel.add(colorLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(20, 25, 0, 0), 0, 0));		
		contentPanel.add(cancelButton, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(42, 50, 25, 60), 0, 0));		
		contentPanel.add(okButton, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(42, 0, 25, 0), 0, 0));		
	}
	
	protected abstract void confirm();
	
	@Override
	protected void processWindowEvent(WindowEvent we)
	{
		// Disposes on close before passing the event on; the close operation set in buildLayout
		// would also dispose.
		if (we.getID() == WindowEvent.WINDOW_CLOSING)
		{
			this.dispose();
		}
		super.processWindowEvent(we);
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		// Drops the reference to the edited label when the dialog is collected.
		classInfo		= null;
		super.finalize();
	}
}
