/*
 * Lets the user pick the class that segmented objects will receive, either from the document's
 * class combo or from a class fixed by a template. setTemplateClass switches to template mode by
 * storing a name and colour, hiding the combo and showing the name in infoLabel. execute switches
 * back to combo mode. getSelectedClass reads whichever mode is active. In template mode it may
 * reuse a matching project class or register the template class as a new one, depending on the
 * delete checkbox and on whether objects already use the class.
 */
package com.norvinor.segmentation;

import com.norvinor.classif.ClassEditorDialog;
import com.norvinor.classif.ClassLabel;
import com.norvinor.classif.ClassListDialog;
import com.norvinor.drawing.DrawnObject;
import com.norvinor.mainlib.ClassificationTabs;
import com.norvinor.mainlib.tools.AppFonts;
import com.norvinor.mainlib.tools.SwingUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Panel used to assign a class to the segmented objects.
 */
public final class ClassAssignPanel extends PipelineStep {

  private Component spacer;
  private GridBagLayout layout = new GridBagLayout();
  private JComboBox classCombo;
  private JLabel classLabel = new JLabel();
  private JButton editButton = new JButton();
  private ClassificationTabs project;
  private JLabel infoLabel = new JLabel();
  private JCheckBox deleteCheckBox = new JCheckBox();
  /**
   * className and classColor are both set only in template mode; getSelectedClass uses that to
   * choose its branch.
   */
  private String className = null;
  private Color classColor = null;

  /**
   * Constructor.
   */
  public ClassAssignPanel(ClassificationTabs project, boolean showDeleteOption) {

    super();

    setLabel("Assign a class");

    // The combo belongs to the document; a Swing component has only one parent, so adding it in
    // jbInit moves it out of any earlier container.
    classCombo = project.getDocument().getSecondaryMarkerCombo();
    this.project = project;
    // The delete option is shown only when the caller asks for it, but its state is read in
    // getSelectedClass either way.
    deleteCheckBox.setVisible(showDeleteOption);

    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  protected void finalize() throws Throwable {

    this.classCombo = null;
    this.project = null;
    super.finalize();
  }

//------------------------------------------------------------------------------

  /**
   * Resets the panel to its default state.
   */
  public void execute() {

    // Leaves template mode: clears the stored class and the info text and shows the combo again.
    infoLabel.setText("");
    classCombo.setVisible(true);
    classCombo.setEnabled(true);
    deleteCheckBox.setSelected(false);
    className = null;
    classColor = null;
  }

//------------------------------------------------------------------------------

  /**
   * Shows and enables the class combo again.
   */
  public void cleanup() {

    classCombo.setVisible(true);
    classCombo.setEnabled(true);
  }

//------------------------------------------------------------------------------

  /**
   * Indicate a class given by a template.
   * @param label the class name.
   * @param color the color of the class
   * @param deleteCurrent the initial state of the delete option. See
   * <code>isDeleteSelected()</code>.
   */
  public void setTemplateClass(String label, Color color, boolean deleteCurrent) {

    infoLabel.setText(label + " (from Template)");
    // The combo is hidden and disabled; infoLabel, which shares its grid cell, shows the template
    // name instead.
    classCombo.setEnabled(false);
    classCombo.setVisible(false);
    deleteCheckBox.setSelected(deleteCurrent);
    className = label;
    classColor = color;
  }

//------------------------------------------------------------------------------

  /**
   * Returns true when the objects of the selected class must be deleted.
   */
  public boolean isDeleteSelected() {

    return deleteCheckBox.isSelected();
  }

//------------------------------------------------------------------------------

  /**
   * Returns the selected instance of <code>ClassLabel</code>.
   * @param createIfRequired true to look the template class up in the project
   * and register it there when needed.
   */
  public ClassLabel getSelectedClass(boolean createIfRequired) {

    ClassLabel label = null;

    if (className != null && classColor != null) {

      label = new ClassLabel(className, classColor);

      if (createIfRequired) {

        int matchingClassIndex = -1;
        final ArrayList classList = project.getDocument().getSecondaryMarkers();

        // Searches from the end, so the last class matching by isSameAs wins.
        for (int i=classList.size()-1; i>=0; i--) {

          if (((ClassLabel)classList.get(i)).isSameAs(label)) {

            matchingClassIndex = i;
            break;
          }
        }

        if (matchingClassIndex > -1) {

          ClassLabel matchingLabel = (ClassLabel)classList.get(matchingClassIndex);

          if (deleteCheckBox.isSelected()) {

            // With deletion requested, the old objects of this class go away, so the existing
            // class is reused as is.
            return matchingLabel;
          }
          else {

            // count the objects that belong to the matching class
            List list = project.getDocument().getDrawing().getObjectModel().getObjectLayer().getChildren();
            final int labelId = matchingLabel.getId();
            int objectWithMatchingColor = 0;

            for (int i=0; i<list.size(); i++) {

              // Counts objects in the object layer whose index equals the class id.
              if (((DrawnObject)list.get(i)).getIndex() == labelId) {

                objectWithMatchingColor++;
              }
            }

            if (objectWithMatchingColor == 0) {

              // Reused only when no object carries it yet; otherwise execution falls through and a
              // separate class is added.
              return matchingLabel;
            }
          }
        }

        // the template class is registered as a new class
        ClassLabel.setCount(ClassListDialog.maxId(classList));

        classList.add(label);
        project.setClasses(classList);
        return label;
      }
    }
    else {

      // Combo mode: stays null when nothing is selected or the selected item is not a ClassLabel.
      if (classCombo.getSelectedIndex() >= 0) {

        try {

           label = (ClassLabel)classCombo.getSelectedItem();
        }
        catch (Exception ex) {

        }
      }
    }

    return label;
  }

//------------------------------------------------------------------------------

  private void jbInit() throws Exception {

    this.setLayout(layout);

    this.setOpaque(false);

    classLabel.setText("Class :");
    classLabel.setFont(AppFonts.getFont11());

    deleteCheckBox.setFont(AppFonts.getFont11());
    deleteCheckBox.setOpaque(false);
    deleteCheckBox.setText("Delete the objects of the selected class before adding new ones");

    spacer = Box.createHorizontalStrut(8);

    editButton.setText("Class Editor");
    editButton.setFont(AppFonts.getFont11());
    editButton.setIcon(new ImageIcon(this.getClass().getResource("/com/norvinor/resources/icon16/classEdit.png")));
    editButton.addActionListener(new ActionListener(){

          public void actionPerformed(ActionEvent e) {

            ClassEditorDialog dlg = new ClassEditorDialog(project);
            SwingUtils.showDialog(dlg);
          }
        });

    infoLabel.setFont(AppFonts.getFont11());

    // The combo and infoLabel share cell (1,0); only one of them shows anything at a time.
    this.add(classCombo,        new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0, 5), 0, 0));

    this.add(editButton,         new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));

    this.add(deleteCheckBox,    new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(20, 10, 0, 0), 0, 0));

    // The spacer's weight of 1.0 takes all spare space, keeping the controls packed at the top
    // left.
    this.add(spacer,       new GridBagConstraints(3, 3, 1, 1, 1.0, 1.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

    this.add(classLabel,    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));

    this.add(infoLabel,    new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 2, 0, 0), 0, 0));
  }
}
