/*
 * Abstract dialog that subclasses fill with operator controls. It lays out a content panel whose
 * bottom row holds an Add Image button and a Close button, and leaves image creation and the title
 * to subclasses. Pressing Add Image calls produceImage and passes the result to the owning
 * ImageFactoryView, together with the button and a label built from the title and titleSuffix.
 * Closing, by the button or the window, goes through onClose, which tells the view to close the
 * dialog and reset its parameters.
 */
package com.norvinor.operator.factory;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.tools.AppFonts;

import javax.media.jai.PlanarImage;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Base dialog for operator dialog.
 */
public abstract class ImageOpDialog 
extends JDialog
{
	protected ImageFactoryView view;
	/**
	 * Appended in brackets to the title of each added image, so with the default empty value a
	 * dialog titled "Blur" labels its images "Blur []".
	 */
	protected String titleSuffix = "";

	protected JPanel contentPanel = new JPanel();
	private BorderLayout borderLayout = new BorderLayout();
	/**
	 * If constructor use no arg, use this constructor for call {@link #buildUi()} procedure
	 */
	protected ImageOpDialog()
	{
		try
		{
			// Field initializers, including the button fields declared at the bottom of the class,
			// run before this body, so buildUi finds them already created.
			buildUi();		
		}
		catch (Exception e)
		{

		}		
	}	

	public ImageOpDialog(ImageFactoryView view, boolean modal)
	{
		super(MainWindow.getMainFrame(), modal);		
		setTitle(getDialogTitle());
		this.view = view;

		try
		{
			buildUi();		
		}
		catch (Exception e)
		{

		}		
	}

	private void buildUi()
	{
		contentPanel.setLayout(borderLayout);
		// Dispose the dialog when it is closed
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		buttonPanel.setLayout(buttonLayout);
		closeButton.setText("Close");
		closeButton.setFont(AppFonts.getFont11());
		closeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onClose();
			}
		});

		addButton.setFont(AppFonts.getFont11());
		addButton.setToolTipText("Add the image to the list");		
		addButton.setText("Add Image");
		addButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				view.addImage(produceImage(), addButton, getDialogTitle() + " [" + titleSuffix +"]");
			}
		});
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.add(buttonPanel, BorderLayout.SOUTH);
		// Both buttons share row 1; Close sits in column 1, anchored to the south-east, while Add
		// Image takes the horizontal weight in column 0.
		buttonPanel.add(closeButton,   new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0
				,GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(30, 0, 10, 25), 0, 0));
		buttonPanel.add(addButton,   new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(30, 25, 10, 25), 0, 0));
	}

	@Override
	protected void processWindowEvent(WindowEvent e)
	{
		// Runs onClose on a window-close request before the superclass handles the event, which
		// with DISPOSE_ON_CLOSE then disposes the dialog.
		if(e.getID() == WindowEvent.WINDOW_CLOSING) {
			onClose();
		}
		super.processWindowEvent(e);
	}

	@Override
	protected void finalize()
	throws Throwable
	{
		view = null;
		super.finalize();
	}

	protected void onClose() {		
		view.closeDialog();
		view.resetParams();
	}

	public abstract PlanarImage produceImage();

	public abstract String getDialogTitle();

	private JPanel buttonPanel = new JPanel();
	private GridBagLayout buttonLayout = new GridBagLayout();
	private JButton closeButton = new JButton();	
	private JButton addButton = new JButton();
}
