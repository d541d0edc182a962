/*
 * A modal dialog that edits one NoteFigure: its title, note text, line color and stroke width. The
 * constructor copies the note's current values into the fields. OK calls save(), which writes the
 * fields back, stamps the current date and tells listeners that the note changed. Cancel calls
 * cancel(), which leaves the note as it was. Both paths tell the note that the dialog closed and
 * then dispose the window. Closing the window compares the fields with the note and asks whether
 * to save only when something differs.
 */
package com.norvinor.drawing;

import com.ui.widget.button.ColorButton;
import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.tools.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.sql.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;

	public final class NoteDialog extends JDialog
	{				
		private JPanel mainPanel = new JPanel();
		private BorderLayout borderLayout = new BorderLayout();
		private JScrollPane scrollPane = new JScrollPane(  );
		private JTextArea noteText = new JTextArea();
		private NoteFigure note;
		private JPanel headerPanel = new JPanel();
		private JLabel nameLabel = new JLabel();
		private JTextField nameField = new JTextField();
		private GridBagLayout headerLayout = new GridBagLayout();
		private JPanel buttonPanel = new JPanel();
		private JButton okButton = new JButton();
		private JButton cancelButton = new JButton();
		private JSpinner widthSpinner = new JSpinner();
		private JLabel widthLabel = new JLabel();
		private JLabel colorLabel = new JLabel();
		private GridBagLayout buttonLayout = new GridBagLayout();
		private ColorButton colorChooser = new ColorButton();				
		
		/**
		 * Builds the layout without binding a note, so note stays null; any exception from
		 * buildLayout is ignored.
		 */
		private NoteDialog()
		{
			super();
			try
			{
				buildLayout();
			}
			catch (Exception e) {}
		}

		
		// ------- constructor ----------------------------------------------
		public NoteDialog(NoteFigure note)
		{
			// Modal and owned by the main window; the title reads "Note : " followed by the note's
			// title, or nothing when the title is null.
			super(MainWindow.getInstance(), "Note : " + (note.getTitle() == null ? "" : note.getTitle()), true);
			this.note = note;
			try
			{				
				buildLayout();
				if (this.note != null)
				{
				    noteText.setText(note.getNote());
				    nameField.setText(note.getTitle());
				    colorChooser.setColor((Color)note.getPaint());
				    // The float stroke width is truncated to an int for the spinner, so 2.7 shows
				    // as 2.
				    widthSpinner.setValue((int)note.getStrokeWidth());
				}				
				// Fields are filled before pack() so the window is sized from the filled
				// components; the scroll pane asks for 280x150.
				pack();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}

		// ------- components instanciation ---------------------------------
		private void buildLayout()
		{
			scrollPane.setPreferredSize(new Dimension(280, 150));
			mainPanel.setLayout(borderLayout);
			noteText.setBackground(new Color(255, 255, 140));
			noteText.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
			noteText.setLineWrap(true);
			noteText.setWrapStyleWord(true);
			nameLabel.setText("Name :");
			headerPanel.setLayout(headerLayout);
			okButton.setText("OK");
			okButton.addActionListener(new ActionListener()
			{
				public final void actionPerformed(ActionEvent ae)
				{
					save();
				}
			});
			widthLabel.setText("Width :");
			colorLabel.setText("Line color :");
			cancelButton.setText("Cancel");
			cancelButton.addActionListener(new ActionListener()
			{
				public final void actionPerformed(ActionEvent ae)
				{
					cancel();
				}
			});
			buttonPanel.setLayout(buttonLayout);
			SwingUtils.initSpinner(widthSpinner, 2, 1, 8, 1);
			
			SwingUtils.initColorButton(colorChooser);
			
			colorChooser.addColorListener(new ActionListener()
			{
				public final void actionPerformed(ActionEvent e)
				{
					SwingUtils.chooseColor((ColorButton)e.getSource());					
				}				
			});
			
			// Add Components
			
			mainPanel.add(buttonPanel, BorderLayout.SOUTH);
			// Row 0 holds the color label and button in columns 0-1 and the width label and
			// spinner in columns 2-3. Row 1 holds OK, spanning columns 0-1, and Cancel, spanning
			// columns 2-3.
			buttonPanel.add(colorLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 10, 0, 0), 0, 0));
			buttonPanel.add(cancelButton, new GridBagConstraints(2, 1, 2, 1, 1.0, 0.0
					,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(20, 25, 15, 25), 0, 0));
			buttonPanel.add(okButton, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0
					,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(20, 0, 15, 0), 0, 0));
			buttonPanel.add(widthLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 10, 0, 0), 0, 0));
			buttonPanel.add(widthSpinner, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 2, 0, 2), 0, 0));
			buttonPanel.add(colorChooser, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 2, 0, 0), 0, 0));
			
			mainPanel.add(scrollPane, BorderLayout.CENTER);
			mainPanel.add(headerPanel,  BorderLayout.NORTH);
			getContentPane().add(mainPanel);
			// The name field has weightx 1.0 and HORIZONTAL fill, so it takes all extra header
			// width; the label stays at its natural size in column 0.
			headerPanel.add(nameField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 2, 10, 10), 0, 0));
			headerPanel.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
					,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 0), 0, 0));
			scrollPane.getViewport().add(noteText, null);
		}
		
		
		// ------- window events --------------------------------------------
		@Override
	    protected final void processWindowEvent(WindowEvent e)
		{
	    	if (e.getID() == WindowEvent.WINDOW_CLOSING)
	    	{	    		
	    		boolean hasChanged = false;	    		
	    		// check if some changes have been made
	    		String noteContent = note.getNote() == null ? "" : note.getNote();
	    		String noteName = note.getTitle() == null ? "" : note.getTitle();
	    		
	    		// Text and name are compared ignoring case, so a change only in letter case counts
	    		// as no change and closes without a prompt. Null note values count as empty
	    		// strings. The stroke width is compared against the unboxed spinner Integer.
	    		if (! noteText.getText().equalsIgnoreCase(noteContent) 
	    				|| ! nameField.getText().equalsIgnoreCase(noteName)
	    				|| ! note.getPaint().equals(colorChooser.getColor())
	    				|| note.getStrokeWidth() != (Integer)widthSpinner.getValue())
	    		{	    			
	    			hasChanged = true;
	    		}
	    		
				if (hasChanged)
				{					
					int response = JOptionPane.showConfirmDialog(NoteDialog.this, "Do you want to save changes ?", "Save Changes", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
					// JOptionPane.OK_OPTION equals YES_OPTION, so Yes saves. No, or dismissing the
					// prompt, cancels.
					if (response == JOptionPane.OK_OPTION)
					{
						save();
					}
					else
					{
						cancel();
					}
				}		
				else
				{
					cancel();
				}					
	    	}
	    	// Runs after save() or cancel() has already disposed the dialog, so the default
	    	// closing handling still sees the event.
	    	super.processWindowEvent(e);
	    }
			
		@Override
		protected final void finalize() throws Throwable
		{
			note = null;			
			super.finalize();
		}
		
		//------- save & cancel --------------------------------------------
		public final void save()
		{
			note.setTitle(nameField.getText());
			note.setNote(noteText.getText());		
			// Each save stamps the current time as a java.sql.Date, even when nothing was edited
			// through OK.
			note.setDate(new Date(System.currentTimeMillis()));	    
			note.setStrokeWidth((Integer)widthSpinner.getValue());
			note.setPaint(colorChooser.getColor());
			// The note's values are set first, then it is told the dialog closed. The "updatePane"
			// event passes null for both old and new values, and PropertyChangeSupport still fires
			// when either value is null. Bounds listeners are notified last, since a new stroke
			// width can change the drawn extent.
			note.onInfoDialogClosed(null);
			note.changeSupport.firePropertyChange("updatePane", null, null);
			note.notifyBoundsChanged();
			this.dispose();
		}
		
		public final void cancel()
		{
			// Only tells the note the dialog closed; none of the edited fields are written back.
			note.onInfoDialogClosed(null);
			this.dispose();
		}
	    
	}
