package com.norvinor.point;

import com.norvinor.classif.ClassLabel;
import com.norvinor.classif.ClassPropertiesDialog;
import com.norvinor.mainlib.PointCountPanel;

import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * Edits a point class's name, colour and keystroke, keeping the shared keystroke list free of
 * duplicates.
 */
public final class KeystrokeDialog extends ClassPropertiesDialog
{

    /**
     * Constructor : creates a dialog used to edit class object properties.
     * 
     * @param aObjectClass
     *            Class object to edit.
     * @param aflag
     *            Boolean flag to indicate whether the class is being created or simply edited.
     * @param note
     *            A list containing all activated keystroke message strings.
     * @param panel
     *            Point count panel reference.
     */
    public KeystrokeDialog(ClassLabel aObjectClass, boolean aflag, ArrayList note, PointCountPanel panel)
    {
        super(aObjectClass, true);
        isNew = aflag;
        keystrokes = note;
        document = panel;
    }

    //
    // IMPLEMENTATION
    //

    /**
     * Flag used to specify if the class is being created (true) or simply edited (false).
     */
    private boolean isNew;

    /**
     * Container tracking all activated keystrokes.
     */
    private ArrayList keystrokes;

    /**
     * Reference to the point count panel.
     */
    private PointCountPanel document;

    @Override
    protected final void confirm()
    {
        String s = null;

        try
        {
            // A missing or out-of-range selection is swallowed, leaving s null, which clears the
            // class's keystroke below.
            s = (String) keystrokeCombo.getItemAt(keystrokeCombo.getSelectedIndex());
        }
        catch (Exception e)
        {
        }

        // A keystroke already in the list is rejected for a new class, or when it differs from
        // this class's own keystroke; re-confirming an edited class with its unchanged keystroke
        // is allowed.
        if (s != null && keystrokes.contains(s)
                && (isNew == true || s.equalsIgnoreCase(classInfo.getNote()) == false))
        {
            JOptionPane.showMessageDialog(this, "Keystroke already used ! Choose another one",
                    "Keystroke Choice", JOptionPane.ERROR_MESSAGE);
            return;
        }

        String olds;
        // The old keystroke is released before the new one is added, so keeping the same keystroke
        // leaves exactly one entry.
        if ((olds = classInfo.getNote()) != null)
        {
            keystrokes.remove(olds);
        }

        if (s != null)
        {
            keystrokes.add(s);
        }

        classInfo.setNote(s);

        // Class colours are reapplied on the panel only when the colour actually changed.
        if (classInfo.getColor().equals(colorButton.getColor()) == false)
        {
            classInfo.setColor(colorButton.getColor());
            document.applyClassColors();
        }
        classInfo.setName(nameField.getText());

        // Add class to list
        if (isNew == true)
            document.getProject().getPointClasses().add(classInfo);

        dispose();
    }
}
