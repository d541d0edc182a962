package com.norvinor.classif;

import com.norvinor.mainlib.ProjectFrame;

/**
 * Class naming dialog.
 */
public final class ClassNameDialog2 extends ClassPropertiesDialog {
    
    private ProjectFrame project;
    private boolean addToClasses;
    
    
    
    
    /**
     * Class naming dialog constructor.
     *
     * @param classInfo the original class info.
     * @param addToClasses when true the class is added to the classes of the project.
     * @param parent the project of the class.
     */
    public ClassNameDialog2(ClassLabel classInfo, boolean addToClasses,
            ProjectFrame parent) {
        super( classInfo, false);
        this.addToClasses = addToClasses;
        this.project = parent;
    }
    
    
    
    
    /**
     * Pressed OK button, sets the parameters and if need adds the new class to the project.
     */
    @Override
    protected final void confirm() {
        // sets the new color
        if (!this.classInfo.getColor().equals(
                this.colorButton.getSelectedColor())) {
            // Only a changed color reapplies the marker classes; a name change alone does not.
            this.classInfo.setColor(
                    this.colorButton.getSelectedColor());
            // Runs before the name is set and before a new class is added to the project.
            MarkerClassEditor.applyMarkerClasses( this.project);
        }
        this.classInfo.setName( this.nameField.getText());
        // The same label object is added, so later edits to it show in the project's list.
        if (this.addToClasses) {
            // adds the new class to the project
            this.project.getMarkerClasses().add( this.classInfo);
        }
        this.dispose();
    }
}
