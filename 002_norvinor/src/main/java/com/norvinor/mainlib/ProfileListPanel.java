/*
 * Docking-panel section that lists the profiles held in the project frame's profile layer and lets
 * the user add, edit and delete them. Each change this panel makes to the layer is followed by
 * reloadList. That call resets the list from the layer's children and refreshes the frame's
 * vertical profiles and views. A single editor dialog is held in editorDialog: addNew opens a
 * ProfileDialog only when none is held, editSelected replaces any held dialog with a
 * ProfileEditDialog, and closeEditor disposes it. The constructor registers a refresher on the
 * canvas viewport and turns the side bar on, and commit undoes both.
 */
package com.norvinor.mainlib;

import com.norvinor.drawing.RotatedLabel;
import com.norvinor.mainlib.tools.ProfileEditDialog;
import com.norvinor.mainlib.tools.WindowPositioner;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.CompoundBorder;

/**
 * This class is used to manage the section of the docking panel displaying the
 * list of available profiles. <br>
 * 
 */

public final class ProfileListPanel extends JPanel implements Committable {

	/**
	 * Owns the profile layer, canvas, views and side bar that this panel reads and updates.
	 */
	private ProjectFrame drawingContext;

	/*
	 * Dialog for editing a profile.
	 */
	private JDialog editorDialog;

	private JButton editButton = new JButton();
	private GridBagLayout buttonLayout = new GridBagLayout();
	private JPanel buttonPanel = new JPanel();
	private JList profileList = new JList();
	private JScrollPane listScroll = new JScrollPane();
	/**
	 * Shared with the list and checked directly by the delete actions. Single selection means at
	 * most one profile is affected.
	 */
	private DefaultListSelectionModel selectionModel = new DefaultListSelectionModel();
	private CompoundBorder listBorder;
	private JButton deleteButton = new JButton();
	private JButton addButton = new JButton();
	private BorderLayout mainLayout = new BorderLayout();
	/**
	 * Kept in a field so that commit can remove the same listener the constructor added.
	 */
	private ProfileListRefresher refresher;

	/**
	 * Constructor.
	 * 
	 * @param drawingContext The project frame
	 */
	
	public ProfileListPanel(ProjectFrame drawingContext) {
		super();
		listBorder = BorderFactory.createCompoundBorder(BorderFactory
				.createEtchedBorder(Color.white, new Color(178, 178, 178)),
				BorderFactory.createEmptyBorder(5, 5, 5, 5));
		this.drawingContext = drawingContext;
		refresher = new ProfileListRefresher();
		// The listener stays on the viewport until commit removes it.
		drawingContext.getCanvas().getViewport().addListener(refresher);

		try {
			this.setLayout(mainLayout);
			buttonPanel.setLayout(buttonLayout);
			selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			
			// The Delete key acts on key release, through the action registered just below.
			InputMap imap = profileList.getInputMap();
			imap.put(KeyStroke.getKeyStroke("released DELETE"), "deleteCurItem");
		    // Runs the same confirm-and-delete steps as the Delete button's listener.
		    profileList.getActionMap().put("deleteCurItem", new AbstractAction("deleteCurItem") {
		    	public void actionPerformed(ActionEvent evt) {
		    		String title = "Delete a Profile";
		    		boolean isEmpty = false;
		    		
					// With nothing selected, an error message is shown and no confirmation is
					// asked.
					if (selectionModel.isSelectionEmpty()) {
						JOptionPane.showMessageDialog(ProfileListPanel.this,
								"No profile is selected !", title, JOptionPane.ERROR_MESSAGE);
						isEmpty = true;
					}
		    		
		    		if (!isEmpty) {
						String message = "The selected profile will be deleted  !"
								+ "\n" + "         Do you want to continue ?";

						int res =
							JOptionPane.showConfirmDialog(ProfileListPanel.this, 
								(Object) message, "Delete Profile", JOptionPane.YES_NO_OPTION,
								JOptionPane.WARNING_MESSAGE);

						if (res == JOptionPane.YES_OPTION) {
							// The selection is read again after the dialog closes; if it is empty
							// by then, nothing is removed.
							RotatedLabel line = getSelectedProfile();

							if (line != null) {
								// After removal, the canvas and multi-view panel are refreshed,
								// then reloadList drops the profile from the list.
								ProfileListPanel.this.drawingContext.getDrawing().getObjectModel()
										.getProfileLayer().removeElement(line);
								ProfileListPanel.this.drawingContext.getCanvas().repaint();
								ProfileListPanel.this.drawingContext.getMultiViewPanel().refresh();
								reloadList();
							}
						}
		    		}
		    	}
		    });

			addButton.setText("Add");
			addButton.setToolTipText("Add a new profile to the list");
			addButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							addNew();
						}
					});
			editButton.setText("Edit");
			editButton.setToolTipText("Edit the selected profile");
			editButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							editSelected();
						}
					});
			deleteButton.setText("Delete");
			deleteButton.setToolTipText("Delete the selected profile");
			// Same steps as the Delete key action.
			deleteButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							String title = "Delete a Profile";
				    		boolean isEmpty = false;
				    		
							if (selectionModel.isSelectionEmpty()) {
								JOptionPane.showMessageDialog(ProfileListPanel.this,
										"No profile is selected !", title, JOptionPane.ERROR_MESSAGE);
								isEmpty = true;
							}
				    		
				    		if (!isEmpty) {
								String message = "The selected profile will be deleted  !"
										+ "\n" + "         Do you want to continue ?";
	
								int res =
									JOptionPane.showConfirmDialog(ProfileListPanel.this, 
										(Object) message, "Delete Profile", JOptionPane.YES_NO_OPTION,
										JOptionPane.WARNING_MESSAGE);
	
								if (res == JOptionPane.YES_OPTION) {
									RotatedLabel line = getSelectedProfile();
	
									if (line != null) {
										ProfileListPanel.this.drawingContext.getDrawing().getObjectModel()
												.getProfileLayer().removeElement(line);
										ProfileListPanel.this.drawingContext.getCanvas().repaint();
										ProfileListPanel.this.drawingContext.getMultiViewPanel().refresh();
										reloadList();
									}
								}
				    		}
						}
					});
			listScroll.setPreferredSize(new Dimension(200, 100));
			profileList.setBorder(listBorder);
			profileList.setSelectionModel(selectionModel);
			// A double click edits the selected profile, the same as pressing Edit.
			profileList.addMouseListener(new MouseAdapter() {
						public void mouseClicked(MouseEvent e) {
							if (e.getClickCount() == 2)
								editSelected();
						}
					});
			this.add(listScroll, BorderLayout.CENTER);
			this.add(buttonPanel, BorderLayout.SOUTH);
			buttonPanel.add(addButton, new GridBagConstraints(0, 0, 1, 1, 0.0
									, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
					new Insets(5, 15, 5, 0), 0, 0));
			buttonPanel.add(editButton, new GridBagConstraints(1, 0, 1, 1, 0.0
									, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
									new Insets(5, 15, 5, 0), 0, 0));
			buttonPanel.add(deleteButton, new GridBagConstraints(2, 0, 1, 1, 0.0
									, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
									new Insets(5, 15, 5, 15), 0, 0));
			// The list goes inside the scroll pane's viewport, so long lists scroll within the 200
			// by 100 preferred size.
			listScroll.getViewport().add(profileList, null);
			// Fills the list from the profile layer as it is when the panel is built.
			reloadList();
			// The side bar stays on until commit turns it off.
			this.drawingContext.setSideBar(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Override of the commit() method of the Committable interface. Invoked
	 * before the panel switches to another mode. <br>
	 * 
	 * @return true always
	 */
	
	public boolean commit() {
		// Closes any open editor first, then detaches the refresher and hides the side bar. It
		// always returns true.
		closeEditor();
		this.drawingContext.getCanvas().getViewport().removeListener(refresher);
		this.drawingContext.setSideBar(false);
		
		return true;
	}

	/**
	 * @see java.lang.Object#finalize()
	 */
	
	protected void finalize() throws Throwable {
		// Drops references to the frame and editor before the superclass finalizer runs.
		drawingContext = null;
		editorDialog = null;
		super.finalize();
	}

	/**
	 * Reload the list container.
	 */
	
	synchronized private void reloadList() {
		// The list is given an array of the layer's children, so it shows the layer as it is at
		// this call.
		profileList.setListData(drawingContext.getDrawing().getObjectModel().getProfileLayer().getChildren().toArray());
		drawingContext.getDisplayPanel().refreshVProfiles();
		drawingContext.repaintViews();
		drawingContext.repaint();
	}

	/**
	 * Repaint the items of the list.
	 */
	
	public void repaintList() {
		profileList.repaint();
	}

	/**
	 * Get the profile selected in the list.
	 * 
	 * @return the selected profile if any, null otherwise
	 */

	private RotatedLabel getSelectedProfile() {
		// The cast assumes every list item is a RotatedLabel, which holds as long as the list is
		// filled from the profile layer.
		if (!selectionModel.isSelectionEmpty())
			return (RotatedLabel) profileList.getSelectedValue();
		else
			return null;
	}

	/**
	 * @param line Add a profile to the list
	 */
	
	public void addProfile(RotatedLabel line) {
		// The profile is added to the layer first, so reloadList picks it up.
		drawingContext.getDrawing().getObjectModel().getProfileLayer().addItem(line);
		reloadList();
	}

	/**
	 * @return drawingContext The project frame associated to this panel
	 */
	
	public ProjectFrame getDrawingContext() {
		return drawingContext;
	}
	
	/**
	 * Close the dialog for editing a profile.
	 */
	public void closeEditor() {
		if (editorDialog != null) {
			editorDialog.dispose();
			editorDialog = null;
		}
	}
	
	/**
	 * Edit the profile selected from the list.
	 */

	public synchronized void editSelected() {
		RotatedLabel label = getSelectedProfile();
		
		if  (label != null) {
			// Any open editor, whether an add or an edit dialog, is disposed before the new edit
			// dialog replaces it.
			closeEditor();
			editorDialog = new ProfileEditDialog(this, label);
			showEditor();
		}
	}

	/**
	 * Open the dialog to add a new profile to the list.
	 */
	
	public synchronized void addNew() {
		// Add does nothing while any editor is held, including an edit dialog, until closeEditor
		// clears the field.
		if (editorDialog == null) {
			editorDialog = new ProfileDialog(this);
			showEditor();		
		}
	}	

	private void showEditor() {
		if (editorDialog != null) {
			// getLocationOnScreen needs the list to be showing on screen. The dialog is offset by
			// 50 pixels on each axis, so a list at (300, 200) gives (350, 250) before
			// setLocationClamped places it.
			Point relLoc = profileList.getLocationOnScreen();
			relLoc.x += 50;
			relLoc.y += 50;

			WindowPositioner.setLocationClamped(editorDialog, relLoc);
			editorDialog.setVisible(true);
		}
	}

    /**
     * Task added to the canvas viewport's listeners. Each time it executes, it repaints the
     * frame's views and the frame.
     */
    private final class ProfileListRefresher implements Task {
    	private ProfileListPanel panel;
    	
    	private ProfileListRefresher() {
    		// Holds the enclosing panel so that execute can reach its project frame.
    		panel = ProfileListPanel.this;
    	}
    	
		public void execute() {
			panel.drawingContext.repaintViews();
			// the side bar rulers draw the profiles too
			panel.drawingContext.repaint();
		}
    }	

}
