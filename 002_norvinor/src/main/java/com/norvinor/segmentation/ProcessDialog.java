package com.norvinor.segmentation;

import com.norvinor.mainlib.BackgroundPanel;
import com.norvinor.mainlib.MainWindow;

import java.awt.Dimension;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The ProcessDialog class provides a convenience wrapper for the background 
 * segmentation panel, when it is part of a stand-alone window. The window is
 * based on the ObjectTreeDialog component, and contains a single panel: the
 * BackgroundSegmentationPanel controller. 
 */

final public class ProcessDialog extends ObjectTreeDialog {
	
	private BackgroundSegmentationPanel editor;
	private BackgroundPanel manager;
		
		
	/**
	 * Creates a new window, with the BackgroundSegmentationPanel controller
	 * presented as dialog.
	 * 
	 * @param addressee  The title passed to the dialog.
	 * @param result_tab The reference to the background panel for which 
	 *                   this scan is performed.
	 * @param modified   The reference to the segment we are possibly 
	 *                   modifying, or null (add scan).
	 */
	public ProcessDialog(String addressee, BackgroundPanel result_tab, 
			Segment modified) {
		
		// The "Process and" button text becomes "Add" when no segment is supplied and "Modifiy"
		// when one is being edited.
		super(MainWindow.getInstance(), addressee, false, 
				"Process and " + (modified==null ? "Add" : "Modifiy"), "",
				"Close", "", new Dimension(400, 295));
		manager = result_tab;
		// The editor field is set inside the node creation, so onOk() can start segmentation on
		// the only panel in the tree.
		root.add(new DefaultMutableTreeNode(editor = new BackgroundSegmentationPanel(result_tab, modified)));
		populateTree();
		this.pack();
	}
	
	
	/**
	 * The method is invoked when the dialog is cancelled by the user.
	 */
	@Override
	public void onCancel() {
		
		// Cancelling resets the background panel this scan was performed for; it must not be null.
		manager.reset();
	}
	
	
	/**
	 * The method is invoked when the dialog is accepted by the user.
	 */
	@Override
	public void onOk() {
		
		editor.startSegmentation();
	}
	
	
	/**
	 * Saves the parameters of the panels before disposing the dialog.
	 */
	@Override
	public void dispose() {
		
		// Panel parameters are saved before the superclass disposes the window, so the panels are
		// still available when saved.
		this.saveAllPanels();
		super.dispose();
	}	
	
	/**
	 * Returns the help topic associated to this dialog.
	 * 
	 * @return  The label "Background".
	 */
	@Override
	public String getHelpTopic() { 	
		
		return "Background";
	}
}
