/*
 * Lets the user draw polygons on the project's drag layer and mark every checked object they cover
 * with the class chosen in the secondary marker combo. Opening clears each object's pending target
 * class and puts the tool bar in drag-layer mode. Apply paints matches with the chosen class
 * colour and records its id as the target class, and Reset reverts pending marks to the colour of
 * their current class. dispose() commits pending marks whose class is in the frame's colour table,
 * reverts the others, and removes the drawn polygons.
 */
package com.norvinor.classif;

import com.norvinor.drawing.DrawnObject;
import com.norvinor.drawing.Figure2;
import com.norvinor.drawing.Layer;
import com.norvinor.drawing.PolylineShape;
import com.norvinor.mainlib.ClassificationTabs;
import com.norvinor.mainlib.ImageViewPanel;
import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.tools.AppFonts;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class DelimitAreaDialog
  extends JDialog
{
  /**
   * Children of the object layer as returned by getChildren(), each cast to DrawnObject; a target
   * class of 0 means the object carries no pending mark.
   */
  private List targets;
  private ClassificationTabs frame;
  private ProjectFrame project;
  /**
   * The project's own secondary marker combo, placed into this dialog's panel; a Swing component
   * has one parent, so adding it here takes it out of any container that held it before.
   */
  private JComboBox classCombo;
  private JPanel contentPanel = new JPanel();
  private BorderLayout borderLayout = new BorderLayout();
  private JPanel centerPanel = new JPanel();
  private GridBagLayout centerLayout = new GridBagLayout();
  private JLabel targetLabel = new JLabel();
  private JPanel buttonPanel = new JPanel();
  private JButton closeButton = new JButton();
  private GridBagLayout buttonLayout = new GridBagLayout();
  private JButton resetButton = new JButton();
  private JButton applyButton = new JButton();
  
  /**
   * Builds the widgets only; frame, project, targets and classCombo stay null.
   */
  private DelimitAreaDialog() {
    try {
      jbInit();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  public DelimitAreaDialog(ClassificationTabs frame)
  {
    super(MainWindow.getFrame(), "Delimit an Area", false);
    this.frame = frame;
    project = frame.getDocument();
    // targets and classCombo must be set before jbInit(), which adds classCombo to the layout, and
    // refreshSelection() needs targets; pack() comes last so the size fits the finished layout.
    targets = project.getDrawing().getObjectModel().getObjectLayer().getChildren();
    classCombo = project.getSecondaryMarkerCombo();
    try {
      jbInit();
      refreshSelection();
      pack();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  private void jbInit()
  {
    contentPanel.setLayout(borderLayout);
    // The window does not close itself; closing goes through frame.disposeDialog() instead.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    centerPanel.setLayout(centerLayout);
    targetLabel.setText("Target class :");
    targetLabel.setFont(AppFonts.getFont11());
    buttonPanel.setLayout(buttonLayout);
    
    closeButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        frame.disposeDialog();
      }
      
    });
    closeButton.setFont(AppFonts.getFont11());
    closeButton.setText("Close");
    
    resetButton.setFont(AppFonts.getFont11());
    resetButton.setText("Reset");
    resetButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        restoreColors();
      }
      
    });
    applyButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        applyClassification();
      }
      
    });
    applyButton.setText("Apply");
    applyButton.setFont(AppFonts.getFont11());
    centerPanel.setBackground(new Color(147, 182, 210));
    
    getContentPane().add(contentPanel);
    contentPanel.add(centerPanel, "Center");
    contentPanel.add(buttonPanel, "South");
    

    // Anchor 17 is GridBagConstraints.WEST, 13 is EAST and fill 0 is NONE; only the close button
    // has weightx 1.0, so its column takes the spare width and it sits at the right.
    centerPanel.add(targetLabel, new GridBagConstraints(0, 0, 1, 
      1, 0.0D, 0.0D, 17, 0, 
      new Insets(10, 15, 10, 0), 0, 0));
    centerPanel.add(classCombo, new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, 
      17, 0, new Insets(10, 2, 10, 15), 0, 0));
    buttonPanel.add(closeButton, new GridBagConstraints(2, 0, 1, 1, 1.0D, 
      0.0D, 13, 0, new Insets(15, 30, 15, 15), 0, 0));
    
    buttonPanel.add(applyButton, new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(15, 10, 15, 0), 0, 0));
    
    buttonPanel.add(resetButton, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(15, 15, 15, 0), 0, 0));
  }
  


  @Override
  protected final void processWindowEvent(WindowEvent event)
  {
    // 201 is WindowEvent.WINDOW_CLOSING; super still receives every event, but with
    // DO_NOTHING_ON_CLOSE it does not hide the window itself.
    if (event.getID() == 201)
    {

      frame.disposeDialog();
    }
    super.processWindowEvent(event);
  }
  

  @Override
  protected final void finalize()
    throws Throwable
  {
    targets = null;
    frame = null;
    project = null;
    classCombo = null;
    super.finalize();
  }
  



  /**
   * Clears leftover pending classes so Apply and dispose() only act on marks made while this
   * dialog is open, then switches the tool bar to the drag layer for drawing polygons.
   */
  private void refreshSelection()
  {
    for (int k = 0; k < targets.size(); k++) {
      DrawnObject obj = (DrawnObject)targets.get(k);
      obj.setTargetClass(0);
    }
    project.getToolBar().setDragLayer(true);
  }
  




  @Override
  public final void dispose()
  {
    project.getToolBar().setDragLayer(false);
    Hashtable ht = frame.getClassColors();
    for (int i = 0; i < targets.size(); i++)
    {
      DrawnObject obj;
      // A pending class found in the colour table becomes the object's class: an object of index 3
      // marked 5 gets index 5 and keeps the paint Apply gave it; if 5 is absent, the paint returns
      // to class 3's colour. Either way the mark is cleared.
      if ((obj = (DrawnObject)targets.get(i))
        .getTargetClass() != 0)
        if (ht.containsKey(new Integer(obj.getTargetClass())))
        {

          obj.setIndex(obj.getTargetClass());
          obj.setTargetClass(0);
        } else {
          obj.setPaint((Color)ht.get(new Integer(obj.getIndex())));
          
          obj.setTargetClass(0);
        }
    }
    // remove the delimiting polygons drawn while the dialog was open
    Layer layer;
    List figs=(layer = project.getDrawing().getObjectModel().getDragLayer()).getChildren();

    
    // Walks backwards so detaching an entry does not shift the ones still to visit; only
    // PolylineShape figures are removed.
    for (int i = figs.size() - 1; i >= 0; i--) {
      if ((figs.get(i) instanceof com.norvinor.drawing.PolylineShape))
      {
        layer.detach((Figure2)figs.get(i));
      }
    }
    project.getCanvas().repaint();
    project.getMultiViewPanel().refresh();
    super.dispose();
  }
  



  /**
   * Reverts each pending mark by painting the object with the colour table entry for its unchanged
   * index and resetting its target class to 0; unmarked objects are untouched.
   */
  final void restoreColors()
  {
    Hashtable ht = frame.getClassColors();
    for (int i = 0; i < targets.size(); i++)
    {
      DrawnObject obj;
      if ((obj = (DrawnObject)targets.get(i))
        .getTargetClass() != 0)
      {
        obj.setPaint((Color)ht.get(new Integer(obj.getIndex())));
        
        obj.setTargetClass(0);
      }
    }
    project.getCanvas().repaint();
    project.getMultiViewPanel().refresh();
  }
  

  public final void applyClassification()
  {
    List objs;
    // With no figure on the drag layer, Apply acts like Reset.
    if ((objs = project.getDrawing().getObjectModel().getDragLayer().getChildren()).size() < 1) {
      restoreColors();
      return;
    }
    ImageViewPanel disp = project.getDisplayPanel();
    ClassLabel sel = (ClassLabel)classCombo.getSelectedItem();
    Hashtable ht = frame.getClassColors();
    

    ArrayList polygList = new ArrayList(objs.size());
    
    for (int i = 0; i < objs.size(); i++) {
      Object f;
      if ((f = objs.get(i)) instanceof com.norvinor.drawing.PolylineShape) {
        polygList.add(f);
      }
    }
    for (int i = 0; i < targets.size(); i++)
    {
      DrawnObject prt = (DrawnObject)targets.get(i);
      // Objects not checked in the display panel's extract list keep whatever state they have.
      if (disp.isObjectExtractChecked(prt.getIndex()))
      {
        for (int j = 0; j < polygList.size(); j++)
        {
          PolylineShape poly;
          // The bounding-box test filters cheaply; the object then matches if its centre lies
          // inside the polygon or, failing that, if pathsOverlap finds a point of one inside the
          // other. The first matching polygon ends the polygon loop.
          if ((poly = (PolylineShape)polygList.get(j)).intersects2(prt.getBoundingBox()))
          {

            if (poly.getShape2().contains(prt
              .getCenter().getX(), prt.getCenter().getY())) {
              prt.setPaint(sel.getColor());
              
              prt.setTargetClass(sel.getId());
              break;
            }
            // Both shapes must be GeneralPath instances here, or the cast throws.
            java.awt.geom.GeneralPath shape1 = (java.awt.geom.GeneralPath)poly.getShape2();
            java.awt.geom.GeneralPath shape2 = (java.awt.geom.GeneralPath)prt.getShape();
            if (pathsOverlap(shape1, shape2))
            {
              prt.setPaint(sel.getColor());
              
              prt.setTargetClass(sel.getId());
              break;
            }
          }
          

          // Reached when this polygon did not take the object: a mark left from an earlier Apply
          // is reverted to the class colour, though a later polygon in the list can still mark it
          // again.
          if (prt.getTargetClass() != 0)
          {
            prt.setPaint((Color)ht.get(new Integer(prt
              .getIndex())));
            
            prt.setTargetClass(0);
          }
        }
      }
    }
    project.getCanvas().repaint();
    project.getMultiViewPanel().refresh();
  }
  


  // true if a point of either path's segments lies inside the other path
  private static boolean pathsOverlap(java.awt.geom.GeneralPath p1, java.awt.geom.GeneralPath p2)
  {
    // Tests the first coordinate pair of each p1 segment against p2; for SEG_LINETO that is the
    // end point, while SEG_CLOSE writes nothing, so the previous point is tested again.
    java.awt.geom.PathIterator iter = p1.getPathIterator(null);
    float[] coords = new float[6];
    while (!iter.isDone()) {
      iter.currentSegment(coords);
      if (p2.contains(coords[0], coords[1])) {
        return true;
      }
      iter.next();
    }
    
    // Second pass with the roles swapped, reusing the buffer; since only these points are tested,
    // shapes whose edges cross with no tested point inside the other give false.
    java.awt.geom.PathIterator iter2 = p2.getPathIterator(null);
    while (!iter2.isDone()) {
      iter2.currentSegment(coords);
      if (p1.contains(coords[0], coords[1])) {
        return true;
      }
      iter2.next();
    }
    

    return false;
  }
}
