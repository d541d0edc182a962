/*
 * Shows the license text from a classpath HTML resource in a modal dialog and ends the process
 * unless the Accept button is used. Closing the window, clicking No, a missing resource or any
 * setup error all lead to System.exit(10). Once the dialog returns normally, isAccepted() can only
 * be true. Button clicks and window closing both go through dispose(), which checks the flag after
 * closing.
 */
package com.norvinor.mainlib.config;

import com.norvinor.mainlib.NorviNorApp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * License Dialog
 */
public final class LicenseDialog extends JDialog implements ActionListener {
	
	/**
	 * Set only in actionPerformed. Read by dispose() to decide whether to exit.
	 */
	private boolean accepted = false; 	// true, only by click on Accept button
	
	// construction
	private JPanel contentPanel = new JPanel();
	private BorderLayout mainLayout = new BorderLayout();
	private JScrollPane scrollPane = new JScrollPane();
	private JPanel buttonPanel = new JPanel();
	private JButton noButton = new JButton( "No" );
	private JButton acceptButton = new JButton( "Yes, I Understand and  Accept" );
   	private FlowLayout buttonLayout = new FlowLayout();
	private JLabel questionLabel = new JLabel();
	private JEditorPane licenseText = new JEditorPane();
    
	/**
	 * Constructor
	 */
	public LicenseDialog(){		    
		try	{			
			setTitle(NorviNorApp.appName + " - License Agreement");
			questionLabel.setText("Do you accept the License ?");
			
			// Closing the window is handled by processWindowEvent instead of by the default close
			// action.
			setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );			
			// Modal, so showing the dialog blocks the caller until it is disposed.
			this.setModal( true );
			contentPanel.setLayout( mainLayout  );
			noButton.addActionListener(this); 
			acceptButton.addActionListener(this);
			buttonPanel.setLayout( buttonLayout );
			buttonLayout.setAlignment( FlowLayout.RIGHT );
			
			licenseText.setEditable(false);          
			licenseText.setContentType("text/html");
			
			// Sets the size that pack() below uses for the text area.
			scrollPane.setPreferredSize(new Dimension(700, 400));
			
			buttonPanel.add(questionLabel, null);
			getContentPane().add( contentPanel );
			contentPanel.add( scrollPane, BorderLayout.CENTER );
			scrollPane.getViewport().add(licenseText, null);
			contentPanel.add( buttonPanel, BorderLayout.SOUTH );
			buttonPanel.add( noButton, null );
			buttonPanel.add( acceptButton, null );
			
			pack();

            // laod the license text from resources		
            final URL man = getClass().getResource("/com/norvinor/resources/license.htm");
            // Without the license text there is nothing to accept, so the process ends.
            if ( man == null ){
                System.err.println("LicDialog - no license in resource ");
				rejectAndExit();
			} else {	
				licenseText.setPage(man);                                
			}			
		} catch(Exception e) {
			System.err.println("IniDialog error: "+e.toString());
			e.printStackTrace();
			// Any setup failure is treated as rejection.
			rejectAndExit();
		}
	}	

    /**
     * Closing
     */
    @Override
    protected final void processWindowEvent( final WindowEvent evt ){
			// Goes through super.dispose(), not this class's dispose(), then exits outright, so
			// closing counts as rejection even if accepted was set.
			if (evt.getID() == WindowEvent.WINDOW_CLOSING) {
				super.dispose();
				rejectAndExit();
			}
			super.processWindowEvent( evt );
	}


	/**
	 * 	Called by a click on one of the buttons
	 */
	public final void actionPerformed(final ActionEvent e)	{		
		// only the Accept Button marks the license as accepted
		if(e.getSource() == acceptButton) {
			accepted = true;
		}
		// For both buttons; the overridden dispose() then decides between returning and exiting.
		dispose();
	}


    /**
     * Call when dialog is disposed
     */
	@Override
	public final void dispose(){
		super.dispose();
		// Runs after the window is released, so the exit happens with the dialog already gone.
		if (! accepted ) rejectAndExit();
	}


	/**
     * @return true if user accept
	 */
	public final boolean isAccepted(){
		return accepted;			 
	}

	/**
	 * Exit without accept the terms of user license. 
	 */
	private static void rejectAndExit(){
		System.err.println("License rejected or expired");
		// Exit status 10 marks a rejected license.
		System.exit(10);
	}
}
