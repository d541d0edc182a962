package com.norvinor.classif;

import com.norvinor.mainlib.ClassificationTabs;

/**
 * Name and colour dialog of an object class.
 */
public final class ClassNameDialog extends ClassPropertiesDialog {

    private ClassificationTabs project;
    private boolean addToClasses;

    /**
     * @param classInfo the class to edit.
     * @param addToClasses when true the class is added to the object classes of the project.
     * @param project the classification tabs of the project.
     */
    public ClassNameDialog(ClassLabel classInfo, boolean addToClasses, ClassificationTabs project) {
        super( classInfo, false);
        this.addToClasses = addToClasses;
        this.project = project;
    }

    /**
     * Pressed OK button: sets the name and colour, and adds a new class to the project.
     */
    @Override
    protected final void confirm() {
        // The name is stored before the class is added, so it enters the project under the typed
        // name.
        this.classInfo.setName( this.nameField.getText());
        if (this.addToClasses) {
            // Only when addToClasses is true; with false, the class object is only edited.
            this.project.getDocument().getSecondaryMarkers().add( this.classInfo);
        }
        // a changed colour is shown at once on the objects of the class
        if (!this.classInfo.getColor().equals( this.colorButton.getSelectedColor())) {
            this.classInfo.setColor( this.colorButton.getSelectedColor());
            ClassificationTabs.applyClassColors( this.project.getDocument());
        }
        // Closes the dialog only after the project has been updated.
        this.dispose();
    }
}
