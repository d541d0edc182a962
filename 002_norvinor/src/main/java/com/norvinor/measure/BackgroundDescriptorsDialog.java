package com.norvinor.measure;

import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.segmentation.HomogeneityPanel;
import com.norvinor.segmentation.ObjectTreeDialog;
import com.norvinor.segmentation.PipelineStep;

import java.awt.Dimension;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Handles measurement on the background.
 * This dialog employs the ObjectTreeDialog model.
 * @see ObjectTreeDialog
 */
public final class BackgroundDescriptorsDialog extends ObjectTreeDialog {

	private ProjectFrame source;
	
	/**
	 * Creates a new Background Descriptors dialog with all its panels.
	 */
	public BackgroundDescriptorsDialog(String title, ProjectFrame source) {
		super(MainWindow.getInstance(), title, true, "Compute", "Compute the selected parameter", "Close", "", new Dimension(300, 280));
		this.source = source;
		root.add(new DefaultMutableTreeNode(new HomogeneityPanel(this.source)));
		
		populateTree();
		pack();
	}
	
	/** 
	 * Closes the window.
	 */
    @Override
    public final void onCancel() {
		dispose();
	}
    
    /**
	 * Saves the panels and closes the dialog.
	 */
	@Override
	public final void dispose() {
		// Panels are saved on every dispose, including Cancel, so edits are kept however the
		// dialog closes.
		saveAllPanels(); 
		super.dispose();
	}


    /**
	 * Performs the operation from the selected panel.
	 */
    @Override
    public final void onOk() {
		PipelineStep step = getCurrentPanel();
		// Steps that are not computable descriptors are ignored when Compute is pressed.
		if(step instanceof ComputableDescriptor)
			((ComputableDescriptor)step).computeValues();
	}
    
    /**
	 * Returns the string used by the application to return to the right help page.
	 */
	@Override
	public final String getHelpTopic() {
		return "Background_Descriptors";
	}
}
