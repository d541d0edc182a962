package com.norvinor.operator.factory;

import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.tools.AppFonts;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.media.jai.PlanarImage;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Base dialog for plugin operators, with a close button and a button that
 * adds the produced image to the image factory view.
 */
public class DialogForPluginOp extends JDialog {

	/**
     * serialVersionUID.
     */
	private static final long serialVersionUID = 3617507217051803943L;

	/**
	 * Main panel of the dialog.
	 */
	protected JPanel panel1 = new JPanel();

	/**
	 * Layout.
	 */
	protected BorderLayout borderLayout1 = new BorderLayout();

	/**
	 * Panel for the bottom.
	 */
	private JPanel jPanelComponentAction = new JPanel();

	/**
	 * Layout.
	 */
	private GridBagLayout gridBagLayout2 = new GridBagLayout();

	/**
	 * Close button.
	 */
	private JButton jButtonClose = new JButton();


	/**
	 * The host image factory view.
	 */
	protected ImageFactoryView imageFactoryView;

	/**
	 * Button add image.
	 */
	private JButton jButtonAdd = new JButton();

	/**
	 * Constructor for the DialogForPluginOp class.
	 *
	 * @param afterProcess
	 *            Reference to the parent component
	 * @param modal
	 *            Is the dialog modal or not
	 */
	public DialogForPluginOp(
	    final ImageFactoryView afterProcess,
		final boolean modal
	) {
		// The main window frame is the owner, so the dialog is centered on it and stacked above
		// it.
		super(MainWindow.getFrame(), modal);
		this.imageFactoryView = afterProcess;
		try {
			// If setup fails, the constructor returns quietly and the dialog is left partly built.
			this.jbInit();
		} catch (final Exception ex) {
			return;
		}
	}

	/**
	 * Initialize the dialog window components.
	 */
	private void jbInit() {
		this.panel1.setLayout(this.borderLayout1);

		/*
		 * the dialog is disposed when you click on the X
		 */
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		/* Add components. */
		this.jPanelComponentAction.setLayout(this.gridBagLayout2);
		/* Set font for close button. */
		this.jButtonClose.setText("Close");
		this.jButtonClose.setFont(AppFonts.getFont11());
		/*
		 * Add action listener for close button to close the dialog
		 */
		this.jButtonClose.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				DialogForPluginOp.this.closeDialog();
			}
		});

		/* Configure add image button. */
		this.jButtonAdd.setFont(AppFonts.getFont11());
		this.jButtonAdd.setToolTipText("Add the image to the list");
		this.jButtonAdd.setText("Add Image");
		/*
		 * Add action listener for add image button
		 */
		this.jButtonAdd.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				DialogForPluginOp.this.jButtonAdd_actionPerformed(e);
			}
		});

		// panel1 takes the center so subclasses can add their controls, with the action buttons
		// kept in the south.
		this.getContentPane().add(this.panel1, BorderLayout.CENTER);

		/* Add components for grid bag. */
		this.panel1.add(this.jPanelComponentAction, BorderLayout.SOUTH);

		// The close button sits in column 1 and is anchored to the south-east; the add button is
		// in column 0 and takes the extra horizontal space.
		this.jPanelComponentAction.add(
			this.jButtonClose,
			new GridBagConstraints(
				1, 1, 1, 1, 0.0, 1.0,
				GridBagConstraints.SOUTHEAST,
				GridBagConstraints.NONE, new Insets(30, 0, 10, 25), 0, 0
			)
		);

		/* Add the add image button. */
		this.jPanelComponentAction.add(
			this.jButtonAdd,
			new GridBagConstraints(
				0, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.NONE,
				new Insets(30, 25, 10, 25), 0, 0
			)
		);
	}

	/**
	 * This class can dismiss itself.
	 * @param e
	 *            The window event
	 */
	@Override
	protected final void processWindowEvent(final WindowEvent e) {
		// Closing through the window frame also resets the host view's parameters, the same as the
		// Close button.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			this.closeDialog();
		}
		super.processWindowEvent(e);
	}

	@Override
	protected void finalize() throws Throwable {
		this.imageFactoryView = null;
		super.finalize();
	}

	/**
	 * Closes the dialog through the host view and resets its parameters.
	 */
	protected void closeDialog() {
		// The host view closes and resets the dialog; this must not be called after finalize has
		// cleared the view.
		this.imageFactoryView.closeDialog();
		this.imageFactoryView.resetParams();
	}

	/**
	 * The method adds the resulted image when the button is pressed.
	 *
	 * @param e
	 *            The action event
	 */
	private void jButtonAdd_actionPerformed(final ActionEvent e) {
		// The image comes from the subclass hook, which returns null unless it is overridden.
		this.imageFactoryView.addImage(
			this.addImageToTheFactoryView(), this.jButtonAdd, ""
		);
	}

    /**
     * Subclasses override this method to supply the image to add.
     *
     * @return PlanarImage
     */
    public PlanarImage addImageToTheFactoryView() {
        // Default hook with no image; subclasses provide the result to add.
        return null;
    }

	/**
	 * The method is called by other classes so that they can set the resulted
	 * content pane.
	 *
	 * @return JPanel The resulted content pane
	 */
	public JPanel getPanel1() {
		return this.panel1;
	}

	public void changeAddImageButtonText(final String value) {
		this.jButtonAdd.setText(value);
	}
}
