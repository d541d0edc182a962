/*
 * Picks one representative drawing from a set the user chooses and configures the host separation
 * panel from it. The combo offers the 2D measurement layer or one of the owner's secondary marker
 * classes, and the radio buttons choose between all drawings and visible ones only. On OK a single
 * candidate is handed to the host directly, while two or more go through applyClosestShape. That
 * method measures each shape, takes the one nearest the average, and derives preview sizes and
 * tolerances from the spread. The host must be set before populateTypes runs, because the type
 * list is read from the host's owner.
 */
package com.norvinor.segmentation;

import com.norvinor.classif.ClassLabel;
import com.norvinor.drawing.DrawnObject;
import com.norvinor.drawing.Figure2;
import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.measure.MomentStatistics;
import com.norvinor.operator.background.Contour;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Dialog that picks a representative drawing among the chosen ones and
 * sets the host's drawing, preview sizes and ranges from their statistics.
 */
public final class CustomShapeDialog extends JDialog {

  /**
   * Target of every result (drawing, preview sizes, tolerances) and also the source of the drawing
   * model and polygon approximation; cleared in finalize.
   */
  private SeparationPanel host;

  private JPanel contentPanel = new JPanel();
  private BorderLayout borderLayout = new BorderLayout();
  private JPanel buttonPanel = new JPanel();
  private JButton okButton = new JButton();
  private JButton cancelButton = new JButton();
  private GridBagLayout buttonLayout = new GridBagLayout();
  /**
   * Item 0 is always the "2D Measurement" string; every later item comes from the owner's
   * secondary markers and is read back as a ClassLabel by the OK handler.
   */
  private JComboBox typeCombo = new JComboBox();
  private JPanel typePanel = new JPanel();
  private GridBagLayout typeLayout = new GridBagLayout();
  private JLabel typeLabel = new JLabel();
  private JRadioButton allRadio = new JRadioButton();
  private JRadioButton selectedRadio = new JRadioButton();
  private ButtonGroup radioGroup = new ButtonGroup();

  /**
   * Builds the layout only: host stays null and populateTypes is not called, so the combo is
   * empty.
   */
  private CustomShapeDialog(){
    try{
      jbInit();
    } catch(Exception ex){
      ex.printStackTrace();
    }
  }

  public CustomShapeDialog(SeparationPanel host){
    // populateTypes reads host, so it runs after the assignment, and it fills the combo before
    // jbInit lays it out; pack sizes the dialog last.
    super(MainWindow.getFrame(), "Custom Shape", true);
    this.host = host;
    try{
      populateTypes();
      jbInit();
      pack();
    } catch(Exception ex){
      ex.printStackTrace();
    }
  }

  private void jbInit(){
    contentPanel.setLayout(borderLayout);
    SwingUtils.setPreferredWidth(typeCombo, 185);
    okButton.setText("OK");
    okButton.addActionListener(new ActionListener(){

      public final void actionPerformed(ActionEvent ae){

        ArrayList shapes = new ArrayList();
        DrawnObject cll;
        Figure2 shp;
        // Index 0 means the measurement layer; any other index means the selected item is a
        // ClassLabel.
        if(typeCombo.getSelectedIndex() != 0){
          List drawings = host.getOwner().getDrawing().getObjectModel().getObjectLayer().
                  getChildren();
          // Keeps only object-layer drawings whose getIndex equals the chosen label's id.
          int index = ( (ClassLabel) typeCombo.getSelectedItem()).getId();
          for(int i = 0; i < drawings.size(); i++){
            cll = (DrawnObject) drawings.get(i);
            if(cll.getIndex() == index){
              // "Only selected" is tested through isVisible.
              if(selectedRadio.isSelected()){
                if(cll.isVisible()) shapes.add(cll);
              } else{
                shapes.add(cll);
              }
            }
          }
        } else{
          List drawings = host.getOwner().getDrawing().getObjectModel().getMeasure2dLayer().
                  getChildren();
          if(selectedRadio.isSelected()){
            for(int i = 0; i < drawings.size(); i++){
              shp = (Figure2) drawings.get(i);
              if(shp.isVisible()) shapes.add(shp);
            }
          } else{
            shapes.addAll(drawings);
          }
        }

        // Two or more shapes go to the statistical choice, which sets tolerances but does not call
        // execute; exactly one is used as is and the listener executes; none leaves the host
        // untouched.
        if(shapes.size() >= 2) applyClosestShape(shapes);
        else{
          if(shapes.size() == 1){
            host.setDrawing( (Figure2) shapes.get(0));
            host.getListener().execute();
          }
        }
        // Closes the dialog on every outcome, including an empty selection.
        dispose();
      }
    });
    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new ActionListener(){

      public final void actionPerformed(ActionEvent e){
        dispose();
      }
    });
    buttonPanel.setLayout(buttonLayout);
    typePanel.setLayout(typeLayout);
    typeLabel.setText("Drawing Type :");
    allRadio.setSelected(true);
    allRadio.setText("All");
    selectedRadio.setText("Only selected");
    radioGroup.add(allRadio);
    radioGroup.add(selectedRadio);

    this.getContentPane().add(contentPanel);
    buttonPanel.add(okButton,
                    new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                                           , GridBagConstraints.CENTER,
                                           GridBagConstraints.NONE,
                                           new Insets(30, 25, 15, 15), 0, 0));
    buttonPanel.add(cancelButton,
                    new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
                                           , GridBagConstraints.CENTER,
                                           GridBagConstraints.NONE,
                                           new Insets(30, 15, 15, 25), 0, 0));
    contentPanel.add(typePanel, BorderLayout.CENTER);
    this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    typePanel.add(typeLabel,
                  new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                                         , GridBagConstraints.EAST,
                                         GridBagConstraints.NONE,
                                         new Insets(10, 15, 0, 0), 0, 0));
    typePanel.add(typeCombo,
                  new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
                                         , GridBagConstraints.WEST,
                                         GridBagConstraints.HORIZONTAL,
                                         new Insets(10, 2, 0, 15), 0, 0));
    typePanel.add(allRadio,
                  new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0
                                         , GridBagConstraints.WEST,
                                         GridBagConstraints.NONE,
                                         new Insets(10, 15, 0, 0), 0, 0));
    typePanel.add(selectedRadio,
                  new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0
                                         , GridBagConstraints.WEST,
                                         GridBagConstraints.NONE,
                                         new Insets(5, 15, 0, 0), 0, 0));
  }

  @Override
  protected final void processWindowEvent(WindowEvent e){
    // Disposes on a close request before the default handling runs.
    if(e.getID() == WindowEvent.WINDOW_CLOSING){
      this.dispose();
    }
    super.processWindowEvent(e);
  }

  @Override
  protected final void finalize() throws Throwable{
    host = null;
    super.finalize();
  }

  /**
   * Rebuilds the list from scratch: the fixed measurement entry first, then the owner's secondary
   * markers in their stored order.
   */
  private void populateTypes(){
    typeCombo.removeAllItems();
    typeCombo.addItem("2D Measurement");
    ArrayList labels = host.getOwner().getSecondaryMarkers();
    for(int i = 0; i < labels.size(); i++){
      typeCombo.addItem(labels.get(i));
    }
  }

  /**
   * Scores each shape by its weight, aspect ratio and area and sets the lowest-scoring one as the
   * host drawing. Preview sizes come from the lightest and heaviest shapes' major axes relative to
   * the chosen one, and tolerances from the aspect and area spreads.
   */
  private void applyClosestShape(ArrayList shapes){
    int size = shapes.size();
    double[] areas = new double[size];
    double[] aspects = new double[size];
    double[] weights = new double[size];
    double[] diameters = new double[size];
    double minW = Double.MAX_VALUE;
    double maxW = Double.MIN_VALUE;
    double minA = Double.MAX_VALUE;
    double maxA = Double.MIN_VALUE;
    double minT = Double.MAX_VALUE;
    double maxT = Double.MIN_VALUE;
    Contour c;
    Figure2 shp;
    int idxW = 0;
    int idxMaxW = 0;

    for(int i = 0; i < size; i++){
      shp = (Figure2) shapes.get(i);
      // A null contour leaves all four values at 0 for that shape, and it still counts in the
      // averages and extremes below.
      c = ShapeSizePanel.toPolygon(shp.getShape(), host.getApproximation());
      if(c != null){
        MomentStatistics stats = new MomentStatistics(c);
        weights[i] = c.totalWeight();
        aspects[i] = stats.getAspectRatio();
        areas[i] = stats.getArea();
        diameters[i] = stats.getMajorAxis();
      }
    }

    double moyW = 0;
    double moyA = 0;
    double moyT = 0;

    for(int i = 0; i < size; i++){
      moyW += weights[i];
      moyA += aspects[i];
      moyT += areas[i];
      // Strict comparisons keep the first index on ties: idxW ends on the lightest shape and
      // idxMaxW on the heaviest.
      if(weights[i] < minW){
        minW = weights[i];
        idxW = i;
      }
      if(weights[i] > maxW){
        maxW = weights[i];
        idxMaxW = i;
      }
      if(aspects[i] < minA) minA = aspects[i];
      if(aspects[i] > maxA) maxA = aspects[i];
      if(areas[i] < minT) minT = areas[i];
      if(areas[i] > maxT) maxT = areas[i];
    }

    moyW /= size;
    moyA /= size;
    moyT /= size;
    int idx = 0;
    double md = Double.MAX_VALUE;
    double tmp;
    double diffW = maxW - minW;
    double diffA = maxA - minA;
    double diffT = maxT - minT;
    // Each term is the distance from the mean divided by the range; for weights 10, 20 and 30
    // (mean 20, range 20), a weight of 20 adds 0 and a weight of 10 adds 0.5.
    for(int i = 0; i < size; i++){
      tmp = Math.abs(weights[i] - moyW) / diffW +
              Math.abs(aspects[i] - moyA) / diffA +
              Math.abs(areas[i] - moyT) / diffT;
      if(tmp < md){
        md = tmp;
        idx = i;
      }
    }

    host.setDrawing( (Figure2) shapes.get(idx));
    // Example: diameters of 8 for the lightest, 10 for the chosen and 12 for the heaviest give
    // sizes 80 and 121, the +1 lifting the upper bound past the truncated 120.
    host.getPreview().setSizes( (int) (100.0 * diameters[idxW] /
                                    diameters[idx]),
                                (int) (100.0 * diameters[idxMaxW] /
                                       diameters[idx]) + 1);
    // Aspect ratios are scaled by 10 and areas by 100, so small area spreads already reach the 100
    // cap.
    host.getListener().setTolerances(toPercent(minA, maxA, moyA, 10),
                                   toPercent(minT, maxT, moyT, 100));
  }

  /**
   * Takes the larger deviation of min or max from the mean, scales it by w, truncates and clamps
   * to 0..100; for min 1.2, max 2.0, mean 1.5 and w 10 the deviations are 0.3 and 0.5, giving 5.
   */
  private static int toPercent(double min, double max, double moy, double w){
    double dmax = max - moy;
    double dmin = moy - min;
    int tmp;
    if(dmin > dmax){
      dmax = dmin;
    }
    tmp = (int) (dmax * w);
    if(tmp < 0) tmp = 0;
    if(tmp > 100) tmp = 100;
    return tmp;
  }

}
