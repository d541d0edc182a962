/*
 * Modal prompt with a formatted number field and a Close button that returns the field's number
 * once the dialog closes. showInputDialog builds the field from a formatter factory and a starting
 * value, puts it in the dialog and blocks in setVisible until Close or the window close box
 * disposes the dialog. The value the field then holds is read back through SwingUtils.getNumber.
 */
package com.norvinor.mainlib.tools;

import com.norvinor.mainlib.MainWindow;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.text.DefaultFormatterFactory;

public final class InputValueDialog extends JDialog
{
	private JPanel contentPanel;
	private JFormattedTextField inputField;
	private JButton closeButton;
	private JLabel messageLabel;
	private GridBagLayout gridLayout;

	private InputValueDialog()
	{
		contentPanel = new JPanel();
		closeButton = new JButton();
		gridLayout = new GridBagLayout();
		messageLabel = new JLabel();
		
		try
		{
			buildUi();
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * inputField has to be assigned before buildUi, which sizes the field and places it in the
	 * grid.
	 */
	private InputValueDialog(final JFormattedTextField field)
	{
		super(MainWindow.getMainFrame(), "Input Value", true);

		contentPanel = new JPanel();
		closeButton = new JButton();
		gridLayout = new GridBagLayout();
		messageLabel = new JLabel();
		
		try
		{
			inputField =field;
			buildUi();

			pack();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void buildUi()
	{
		closeButton.setText("Close");
		// Close is the only button, so closing the dialog in any way keeps whatever the field
		// holds; there is no separate cancel result.
		closeButton.addActionListener(new ActionListener()
		{
			public final void actionPerformed(final ActionEvent e)
			{
				dispose();
			}
		});

		SwingUtils.setPreferredWidth(inputField, 120);

		contentPanel.setLayout(gridLayout);
		messageLabel.setText("Enter a value : ");
		getContentPane().add(contentPanel, BorderLayout.NORTH);
		contentPanel.add(messageLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						25, 15, 0, 0), 0, 0));
		// The label takes row 0, column 0, and the field takes row 0, column 1 and stretches
		// across. Close sits in row 1 against the right edge.
		contentPanel.add(closeButton, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(
						20, 25, 15, 25), 0, 0));
		contentPanel.add(inputField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(25, 2, 0, 25), 0, 0));
	}

	protected final void processWindowEvent(final WindowEvent e)
	{
		if (e.getID() == WindowEvent.WINDOW_CLOSING)
		{
			dispose();
		}

		super.processWindowEvent(e);
	}

	protected final void finalize() throws Throwable
	{
		super.finalize();
	}

	public static Number showInputDialog(final Component parentComponent
			, final DefaultFormatterFactory formatterFactory
			, final Number initialValue)
	{
		JFormattedTextField field =null; 
		InputValueDialog dlg =null;
		boolean supportsWindowDecorations;
		
		field =new JFormattedTextField(formatterFactory, initialValue);
		SwingUtils.configureField(field);
		
		dlg =new InputValueDialog(field);
		dlg.setResizable(false);
		
		// When the look and feel draws its own window decorations, the dialog is disposed before
		// setUndecorated, because Swing refuses that call on a displayable window and the
		// constructor's pack made this one displayable.
		if (JDialog.isDefaultLookAndFeelDecorated()) 
		{
		    supportsWindowDecorations= UIManager.getLookAndFeel().getSupportsWindowDecorations();
		    if (supportsWindowDecorations) 
		    {
		        dlg.dispose();
		        dlg.setUndecorated(true);
		    }
		}
		
		// Packing again makes the dialog displayable under the new decoration setting before it is
		// placed over the parent.
		dlg.pack();
		dlg.setLocationRelativeTo(parentComponent);
		
		// bring up the dialog
        dlg.setVisible(true);
        
        // Runs only after the modal dialog is closed, since setVisible blocks until then.
        return SwingUtils.getNumber(field);
	}
}
