package com.norvinor.point;

import com.norvinor.classif.ClassLabel;
import com.norvinor.classif.ClassListDialog;
import com.norvinor.mainlib.MeasureType;
import com.norvinor.mainlib.PointCountPanel;
import com.norvinor.mainlib.tools.WindowPositioner;

import java.util.ArrayList;

/**
 * A point class is characterized by a name, a color and a keystroke. PointClassEditor is a
 * dialog window that displays point class information and allows to add new
 * classes, edit existing ones and remove ones that are no longer used for the counting
 * process.
 */
public final class PointClassEditor extends ClassListDialog
{

    /**
     * Public constructor : create the class dialog with a pointer to the document in which it
     * is opened.
     * 
     * @param project
     *            PointCountPanel reference.
     */
    public PointClassEditor(PointCountPanel project)
    {
        // The base list dialog is limited to classes of the point-count measure type.
        super(project.getProject(), MeasureType.POINTCOUNT.getCode(), "Point Counting Class Editor");

        this.project4 = project;
        pack();
    }

    /**
     * Interface method for cleanup action (overriden from super class).
     */
    @Override
    protected final void finalize() throws Throwable
    {
        project4 = null;
        super.finalize();
    }

    //
    // IMPLEMENTATION
    //

    /**
     * PointCountPanel reference.
     */
    private PointCountPanel project4;

    /**
     * Refreshes the point count panel, then closes the editor.
     */
    @Override
    public final void close()
    {
        // The panel is refreshed before the base close, so it reflects any class edits.
        project4.refresh();
        super.close();
    }

    /**
     * Overriden from base class to apply the modified class colors on the point count panel.
     * 
     * @param target
     *            A pointer to the ClassLabel the selected ones are merged into.
     */
    @Override
    public final void mergeSelectedInto(ClassLabel target)
    {
        // The base class performs the merge; colours are reapplied only when a target was given.
        super.mergeSelectedInto(target);
        if (target != null)
            project4.applyClassColors();
    }

    /**
     * Opens a keystroke chooser dialog box.
     * 
     * @param selectedClass
     *            The class to edit.
     */
    @Override
    public final void editClass(ClassLabel selectedClass, boolean isNew, ArrayList keystrokes)
    {
        // Blocks here until the dialog closes, since KeystrokeDialog is created modal; confirm
        // updates the class and the shared keystroke list.
        KeystrokeDialog dlg = new KeystrokeDialog(selectedClass, isNew, keystrokes, project4);
        WindowPositioner.centerOnScreen(dlg);
        dlg.setVisible(true);
    }
}
