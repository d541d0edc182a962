package com.norvinor.classif;

import com.norvinor.mainlib.ClassificationTabs;
import com.norvinor.mainlib.MeasureType;
import com.norvinor.mainlib.tools.WindowPositioner;

import java.util.ArrayList;

/**
 * Dialog for editing the class list
 */

public final class ClassEditorDialog extends ClassListDialog 
{
	private ClassificationTabs project;
	
	public ClassEditorDialog(ClassificationTabs project) 
	{
		// The class list is the document's OBJECTEXTRACT markers.
		super(project.getDocument(), MeasureType.OBJECTEXTRACT.getCode(), "Class Editor");
		this.project = project;
		this.pack();
	}
	
	/**
	 * Clear memory when gc is called
	 */
	@Override
	protected final void finalize() throws Throwable
	{
		this.project = null;
		super.finalize();
	}
	
	/**
    * Closes dialog after sending new class list to controller
    */
   @Override
   public final void close()
   {
   	this.project.setClasses(this.project.getDocument().getSecondaryMarkers());
   	super.close();
   }
   
   /**
    * Merges selected classes into the target then reapplies class colors
    */
   @Override
   public final void mergeSelectedInto(ClassLabel targetLabel)
   {
   	super.mergeSelectedInto(targetLabel);
   	
   	// Colors are reapplied only when a merge target was given.
   	if (targetLabel != null)
   	{
   		ClassificationTabs.applyClassColors(this.project.getDocument());
   	}
   }
   
   /**
    * Opens a dialog for name and color retrieval
    */
   @Override
   public final void editClass(ClassLabel classToEdit, boolean newMarkerSet, ArrayList<ClassLabel> names)
   {
   	ClassNameDialog dlg = new ClassNameDialog(classToEdit, newMarkerSet, this.project);    
   	WindowPositioner.centerOnScreen(dlg);
   	dlg.setVisible(true);
   }
}
