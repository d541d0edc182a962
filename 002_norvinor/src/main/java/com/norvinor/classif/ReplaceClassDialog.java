/*
 * Modal dialog that shows a ClassStyle's current class and lets the user pick another class from a
 * list; on confirm the chosen class's id and color are written into the style. The constructor
 * fills the combo and the current-class label before buildUi attaches the change listener, so only
 * selections made after setup mark the dialog as modified. Closing with changes asks whether to
 * apply them.
 */
package com.norvinor.classif;

import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.tools.AppFonts;
import com.norvinor.mainlib.tools.ComboBoxUtils;
import com.norvinor.mainlib.tools.SwingUtils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public final class ReplaceClassDialog extends JDialog
{
	/**
	 * Style being edited; written only by applyReplacement.
	 */
	private ClassStyle classStyle;
	/**
	 * Classes offered in the combo; when null, OK only closes the dialog.
	 */
	private ArrayList<ClassLabel> classes;
	private JPanel mainPanel		= new JPanel();
	private BorderLayout mainLayout	= new BorderLayout();
	private JPanel buttonPanel		= new JPanel();
	private JButton okButton		= new JButton();
	private JButton cancelButton	= new JButton();
	private GridBagLayout buttonLayout	= new GridBagLayout();
	private JComboBox classCombo	= new JComboBox();
	private JPanel replacePanel		= new JPanel();
	private GridBagLayout replaceLayout	= new GridBagLayout();
	private JLabel withLabel		= new JLabel();
	// has user modified classes
	private boolean modified		= false;
	/**
	 * Any newly selected combo entry marks the dialog as modified; nothing ever clears the flag.
	 */
	private ItemListener comboListener	= new ItemListener()
	{
		public final void itemStateChanged(ItemEvent e)
		{
			if (e.getStateChange() == ItemEvent.SELECTED)
			{
				modified = true;
			}
		}		
	};
	private JLabel replaceLabel		= new JLabel();
	private JLabel classNameLabel	= new JLabel();
	
	@SuppressWarnings("unused")
	private ReplaceClassDialog()
	{
		try
		{
			buildUi();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}	
	
	public ReplaceClassDialog(ClassStyle classStyle, ArrayList<ClassLabel> clsList)
	{
		super(MainWindow.getFrame(), "Class Properties", true);
		this.classStyle	= classStyle;
		classes			= clsList;
		try 
		{
			SwingUtils.setComboWidth(classCombo, 185);
			// A null or empty list leaves the combo empty, so applyReplacement finds no selected
			// item and writes nothing.
			if (clsList != null && clsList.size() > 0)
			{
				ComboBoxUtils.fill(classCombo, clsList.toArray());
			}
			selectCurrentClass();
			// buildUi attaches the combo listener, so items selected while filling above cannot
			// set modified.
			buildUi();
			this.pack();
		} 
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	
	}
	
	private void buildUi()
	{
		mainPanel.setLayout(mainLayout);
		SwingUtils.setPreferredWidth(classNameLabel, 185);
		okButton.setText("OK");
		okButton.addActionListener(new ActionListener()
		{
			public final void actionPerformed(ActionEvent e)
			{
				applyReplacement();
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
		buttonPanel.setLayout(buttonLayout);
		replacePanel.setLayout(replaceLayout);
		classCombo.addItemListener(comboListener);
		replaceLabel.setFont(AppFonts.getFont12Alt());
		withLabel.setFont(AppFonts.getFont12Alt());
		replaceLabel.setText("Replace :");
		withLabel.setText("With :");
		this.getContentPane().add(mainPanel);
		buttonPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
		            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(30, 25, 15, 15), 0, 0));
		buttonPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
	            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(30, 15, 15, 25), 0, 0));
		mainPanel.add(replacePanel, BorderLayout.CENTER);
		replacePanel.add(withLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 15, 0, 0), 0, 0));
		// The current class name sits in row 0 and the replacement combo in row 2; no component
		// occupies row 1, so only insets separate them.
		replacePanel.add(classNameLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(25, 2, 0, 15), 0, 0));
		this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);		
		replacePanel.add(replaceLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
	            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(25, 15, 0, 0), 0, 0));
		replacePanel.add(classCombo, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
	            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 2, 0, 15), 0, 0));
	}
	
	@Override
	protected final void processWindowEvent(WindowEvent we)
	{
		if (we.getID() == WindowEvent.WINDOW_CLOSING)
		{
			// Asks only after a change: Yes applies and disposes, No disposes, and dismissing the
			// question runs neither branch, leaving only the superclass handling of the event.
			if (modified)
			{
				int choice	= JOptionPane.showConfirmDialog(this, "Do you want to save changes ?", 
						"Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				if (choice == JOptionPane.YES_OPTION)
				{
					applyReplacement();
				}
				else if (choice == JOptionPane.NO_OPTION)
				{
					dispose();
				}
			}
			else
			{
				dispose();
			}
		}
		super.processWindowEvent(we);
	}	

	@Override
	protected final void finalize() throws Throwable
	{
		classStyle		= null;
		classes			= null;
		super.finalize();
	}
	
	private void applyReplacement()
	{
		if (classes == null)
		{
			dispose();
			return;
		}
		ClassLabel currLabel = (ClassLabel)classCombo.getSelectedItem();
		if (currLabel != null)
		{
			// The style takes the class id as its index and the class color as its paint.
			classStyle.setIndex(currLabel.getId());
			classStyle.setPaint(currLabel.getColor());
		}
		dispose();
	}
	
	/**
	 * Finds the first class whose id equals the style's index and shows its name; with no match
	 * the label stays blank.
	 */
	private void selectCurrentClass()
	{
		if (classes == null)
		{
			return;
		}
		ClassLabel currLabel	= null;
		for (int i=0; i<classes.size(); i++)
		{
			ClassLabel label	= (ClassLabel)classes.get(i);
			if (classStyle.getIndex() == label.getId())
			{
				currLabel		= label;
				break;
			}
		}
		if (currLabel != null)
		{
			classNameLabel.setText(currLabel.getName());
		}
	}
}
