/*
 * Edits the project's marker classes through ClassListDialog, set up with the image-factory
 * measure code. Closing hands the current marker class list to the tool bar, a merge into a
 * non-null class recolours the markers, and editing a class opens a ClassNameDialog2 centred on
 * screen.
 */
package com.norvinor.classif;

import com.norvinor.drawing.OrderedMarker;
import com.norvinor.mainlib.ProjectFrame;

import java.util.ArrayList;
import java.util.List;

public final class MarkerClassEditor
  extends ClassListDialog
{
  private ProjectFrame project2;
  
  public MarkerClassEditor(ProjectFrame project)
  {
    super(project, com.norvinor.mainlib.MeasureType.IMAGEFACTORY
      .getCode(), "Marker Class Editor");
    
    project2 = project;
    pack();
  }
  
  @Override
  protected final void finalize() throws Throwable {
    project2 = null;
    super.finalize();
  }
  
  @Override
  public final void close()
  {
    project2.getToolBar()
      .setClasses(project2.getMarkerClasses());
    super.close();
  }
  
  @Override
  public final void mergeSelectedInto(ClassLabel cl)
  {
    super.mergeSelectedInto(cl);
    if (cl != null) {
      applyMarkerClasses(project2);
    }
  }
  
  @Override
  public final void editClass(ClassLabel cl, boolean newClass, ArrayList existingClassLabels) {
    ClassNameDialog2 dlg;
    com.norvinor.mainlib.tools.WindowPositioner.centerOnScreen(dlg = new ClassNameDialog2(cl, newClass, project2));
    
    dlg.setVisible(true);
  }
  



  /**
   * Builds an id-to-class table and paints each image-factory marker with the colour of the class
   * whose id equals its index; every marker index must have a class, or the lookup yields null and
   * getColor() throws.
   */
  public static void applyMarkerClasses(ProjectFrame project)
  {
    ArrayList classes = project.getMarkerClasses();
    java.util.Hashtable clTab = new java.util.Hashtable(classes.size());
    
    for (int i = 0; i < classes.size(); i++) {
      ClassLabel cl = (ClassLabel)classes.get(i);
      clTab.put(cl.getId(), cl);
    }
    
    List markers = project.getDrawing().getObjectModel().getImageFactoryLayer().getChildren();
    for (int i = markers.size() - 1; i >= 0; i--) {
      OrderedMarker m = (OrderedMarker)markers.get(i);
      m.setPaint(((ClassLabel)clTab.get(Integer.valueOf(m.getIndex()))).getColor());
    }
  }
}
