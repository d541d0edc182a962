/*
 * Marks objects of the project's object layer whose value of one measured parameter lies within a
 * min–max range, using the chosen class as their pending target. The parameter combo comes from
 * the object layer's descriptor panel; choosing a parameter refills Min and Max with the extremes
 * over all checked objects, measured by FeatureExtractor with a Calibration built from project
 * preferences and frame height. Apply paints matching objects and records the class id as their
 * target class, Reset reverts pending marks, and Histogram shows the current parameter's
 * distribution. Disposing commits pending marks whose class is in the frame's colour table and
 * reverts the others.
 */
package com.norvinor.classif;

import com.norvinor.drawing.DrawnObject;
import com.norvinor.measure.Calibration;
import com.norvinor.measure.FeatureExtractor;
import com.norvinor.mainlib.ClassificationTabs;
import com.norvinor.mainlib.ImageViewPanel;
import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.tools.AppFonts;
import com.norvinor.mainlib.tools.HistogramDialog;
import com.norvinor.mainlib.tools.NumberFormats2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class ParameterRangeDialog
  extends JDialog
{
  /**
   * Object-layer children, each cast to DrawnObject; a target class of 0 means no pending mark.
   */
  private List targets;
  private ClassificationTabs frame;
  private ProjectFrame project;
  private JComboBox classCombo;
  private JPanel contentPanel = new JPanel();
  private BorderLayout borderLayout = new BorderLayout();
  private JLabel paramLabel = new JLabel();
  private JPanel rangePanel = new JPanel();
  private JFormattedTextField minField = new JFormattedTextField(NumberFormats2.getDoubleFormatterFactory());
  private JFormattedTextField maxField = new JFormattedTextField(NumberFormats2.getDoubleFormatterFactory());
  private JLabel minLabel = new JLabel();
  private GridBagLayout rangeLayout = new GridBagLayout();
  private JLabel maxLabel = new JLabel();
  /**
   * Belongs to the descriptor panel rather than this dialog, so paramListener is kept in a field
   * for dispose() to remove it.
   */
  private JComboBox paramCombo;
  private JLabel targetLabel = new JLabel();
  /**
   * When selected, Apply keeps marks from earlier runs on objects that now fall outside the range.
   */
  private JCheckBox keepLastCheck = new JCheckBox();
  private ItemListener paramListener = new java.awt.event.ItemListener()
  {
    public void itemStateChanged(ItemEvent e) {
      // 1 is ItemEvent.SELECTED; a selection change also fires DESELECTED for the old item, which
      // is ignored so the range is computed once per change.
      if (e.getStateChange() == 1)
      {
        updateRangeFields();
      }
    }
  };
  private JPanel buttonPanel = new JPanel();
  private GridBagLayout buttonLayout = new GridBagLayout();
  private JButton closeButton = new JButton();
  private JButton histogramButton = new JButton();
  private JButton resetButton = new JButton();
  private JButton applyButton = new JButton();
  private JButton resetMinButton = new JButton();
  private JButton resetMaxButton = new JButton();
  private JPanel centerPanel = new JPanel();
  private BorderLayout centerLayout = new BorderLayout();
  private JPanel hintPanel = new JPanel();
  private FlowLayout hintLayout = new FlowLayout();
  
  /**
   * Lays out fresh empty combos with no project; any exception is swallowed.
   */
  private ParameterRangeDialog() { try {
      classCombo = new JComboBox();
      paramCombo = new JComboBox();
      jbInit();
    }
    catch (Exception exception) {}
  }
  
  public ParameterRangeDialog(ClassificationTabs frame)
  {
    super(MainWindow.getFrame(), "Select a Parameter Range", false);
    this.frame = frame;
    project = frame.getDocument();
    targets = project.getDrawing().getObjectModel().getObjectLayer().getChildren();
    classCombo = project.getSecondaryMarkerCombo();
    // All four fields must be set before jbInit() places the combos and wires the reset buttons;
    // initRange() then needs targets and paramCombo.
    paramCombo = project.getDrawing().getObjectModel().getObjectLayer().getDescriptorPanel().getCombo();
    try {
      jbInit();
      initRange();
      pack();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  private void jbInit()
  {
    contentPanel.setLayout(borderLayout);
    rangePanel.setLayout(rangeLayout);
    buttonPanel.setLayout(buttonLayout);
    centerPanel.setLayout(centerLayout);
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    paramLabel.setFont(AppFonts.getFont11());
    paramLabel.setText("Parameter:");
    minField.setFont(AppFonts.getFont11());
    maxField.setFont(AppFonts.getFont11());
    minLabel.setText("Min:");
    minLabel.setFont(AppFonts.getFont11());
    com.norvinor.mainlib.tools.SwingUtils.setFieldWidth(maxField, 120);
    com.norvinor.mainlib.tools.SwingUtils.configureNumberField(maxField);
    maxLabel.setText("Max:");
    maxLabel.setFont(AppFonts.getFont11());
    com.norvinor.mainlib.tools.SwingUtils.setFieldWidth(minField, 120);
    com.norvinor.mainlib.tools.SwingUtils.configureNumberField(minField);
    resetMinButton.setToolTipText("Reset to original min value");
    resetMinButton.setText("Reset");
    resetMinButton.setFont(AppFonts.getFont11());
    resetMinButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        // Recomputes the whole range for the selected parameter and keeps only the lower bound,
        // replacing any edit made to Min.
        minField.setValue(computeRange(paramCombo.getSelectedIndex(), targets, project.getDisplayPanel())[0]);
      }
    });
    resetMaxButton.setToolTipText("Reset to original max value");
    resetMaxButton.setText("Reset");
    resetMaxButton.setFont(AppFonts.getFont11());
    resetMaxButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        maxField.setValue(computeRange(paramCombo.getSelectedIndex(), targets, project.getDisplayPanel())[1]);
      }
    });
    paramCombo.addItemListener(paramListener);
    targetLabel.setText("Target class : ");
    targetLabel.setFont(AppFonts.getFont11());
    keepLastCheck.setText("Keep the last result");
    keepLastCheck.setFont(AppFonts.getFont11());
    keepLastCheck.setOpaque(false);
    closeButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        frame.disposeDialog();
      }
      

    });
    closeButton.setFont(AppFonts.getFont11());
    closeButton.setText("Close");
    histogramButton.setFont(AppFonts.getFont11());
    histogramButton.setToolTipText("Histogram of the selected parameter");
    histogramButton.setText("Histogram");
    histogramButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        showHistogram();
      }
      
    });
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
        applyRange();
      }
      
    });
    applyButton.setText("Apply");
    applyButton.setFont(AppFonts.getFont11());
    rangePanel.setBackground(new Color(147, 182, 210));
    hintPanel.setBackground(new Color(147, 182, 210));
    hintPanel.setBorder(BorderFactory.createEmptyBorder(10, 15, 10, 15));
    hintPanel.setLayout(hintLayout);
    // Alignment 0 is FlowLayout.LEFT; with zero gaps the label and class combo sit flush at the
    // left of the hint strip.
    hintLayout.setAlignment(0);
    hintLayout.setHgap(0);
    hintLayout.setVgap(0);
    buttonPanel.add(applyButton, new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(15, 10, 15, 0), 0, 0));
    

    buttonPanel.add(resetButton, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(15, 15, 15, 0), 0, 0));
    


    getContentPane().add(contentPanel);
    contentPanel.add(buttonPanel, "South");
    

    buttonPanel.add(closeButton, new GridBagConstraints(2, 0, 1, 1, 1.0D, 
      0.0D, 13, 0, new Insets(15, 30, 15, 15), 0, 0));
    centerPanel.add(rangePanel, "Center");
    centerPanel.add(hintPanel, "South");
    contentPanel.add(centerPanel, "Center");
    hintPanel.add(targetLabel, null);
    hintPanel.add(classCombo, null);
    rangePanel.add(maxLabel, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, 13, 0, new Insets(5, 0, 0, 0), 0, 0));
    rangePanel.add(maxField, new GridBagConstraints(1, 2, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(5, 2, 0, 0), 0, 0));
    rangePanel.add(minLabel, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, 13, 0, new Insets(7, 0, 0, 0), 0, 0));
    rangePanel.add(minField, new GridBagConstraints(1, 1, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(7, 2, 0, 0), 0, 0));
    rangePanel.add(resetMinButton, new GridBagConstraints(2, 1, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(7, 10, 0, 0), 0, 0));
    rangePanel.add(resetMaxButton, new GridBagConstraints(2, 2, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(7, 10, 0, 0), 0, 0));
    rangePanel.add(histogramButton, new GridBagConstraints(2, 3, 1, 1, 1.0D, 0.0D, 17, 0, new Insets(20, 10, 0, 15), 0, 0));
    rangePanel.add(keepLastCheck, new GridBagConstraints(0, 3, 2, 1, 0.0D, 0.0D, 17, 0, new Insets(20, 15, 0, 0), 0, 0));
    rangePanel.add(paramLabel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 
      0.0D, 10, 0, new Insets(15, 15, 0, 0), 0, 0));
    
    rangePanel.add(paramCombo, new GridBagConstraints(1, 0, 2, 1, 0.0D, 0.0D, 
      17, 0, new Insets(15, 2, 0, 0), 0, 0));
  }
  


  @Override
  protected final void processWindowEvent(WindowEvent event)
  {
    // 201 is WindowEvent.WINDOW_CLOSING. This override passes no event on to
    // super.processWindowEvent.
    if (event.getID() == 201)
    {
      frame.disposeDialog();
    }
  }
  

  @Override
  protected final void finalize()
    throws Throwable
  {
    frame = null;
    project = null;
    classCombo = null;
    paramCombo = null;
    targets = null;
    super.finalize();
  }
  



  @Override
  public final void dispose()
  {
    // Detaches from the combo first so a later selection change no longer refills this dialog's
    // fields.
    paramCombo.removeItemListener(paramListener);
    Hashtable ht = frame.getClassColors();
    for (int i = 0; i < targets.size(); i++)
    {

      // A pending class found in the colour table becomes the object's index; otherwise the paint
      // returns to the colour of its index. Either way the mark is cleared, and no repaint happens
      // here.
      if (((DrawnObject)targets.get(i))
        .getTargetClass() != 0)
      {
        if (ht.containsKey(new Integer(((DrawnObject)targets.get(i))
          .getTargetClass())))
        {
          ((DrawnObject)targets.get(i))
            .setIndex(((DrawnObject)targets.get(i)).getTargetClass());
          
          ((DrawnObject)targets.get(i)).setTargetClass(0);
        } else {
          ((DrawnObject)targets.get(i)).setPaint((Color)ht.get(new Integer(((DrawnObject)targets.get(i))
            .getIndex())));
          
          ((DrawnObject)targets.get(i)).setTargetClass(0);
        }
      }
    }
    super.dispose();
  }
  



  private void initRange()
  {
    // Clears stale pending marks before the first range is computed, so Apply and dispose() only
    // act on this dialog's marks.
    for (int i = 0; i < targets.size(); i++) {
      ((DrawnObject)targets.get(i)).setTargetClass(0);
    }
    
    updateRangeFields();
  }
  



  final void restoreColors()
  {
    Hashtable ht = frame.getClassColors();
    for (int i = 0; i < targets.size(); i++)
    {
      if (((DrawnObject)targets.get(i))
        .getTargetClass() != 0)
      {
        ((DrawnObject)targets.get(i)).setPaint((Color)ht.get(new Integer(((DrawnObject)targets.get(i))
          .getIndex())));
        
        ((DrawnObject)targets.get(i)).setTargetClass(0);
      }
    }
    project.getCanvas().repaint();
    project.getMultiViewPanel().refresh();
  }
  


  final void applyRange()
  {
    double min = com.norvinor.mainlib.tools.SwingUtils.getNumber(minField).doubleValue();
    double max = com.norvinor.mainlib.tools.SwingUtils.getNumber(maxField).doubleValue();
    
    // Both bounds 0 counts as no range; computeRange gives exactly that when no object is checked,
    // and also when every checked value is 0, in which case Apply does nothing.
    if ((min == 0.0D) && (max == 0.0D)) {
      return;
    }
    Hashtable ht = frame.getClassColors();
    ImageViewPanel disp = project.getDisplayPanel();
    // Same calibration recipe as computeRange, so compared values match the ones shown in the
    // fields.
    Calibration calib = project.getCalibration().createMeasurement(
      project.getProjectPreferences().isCalKeepPos(), project.getProjectPreferences().isCalUpYAxis(), project.getFrameBounds().height);
    
    ClassLabel sel = (ClassLabel)classCombo.getSelectedItem();
    
    int param = paramCombo.getSelectedIndex();
    for (int i = 0; i < targets.size(); i++)
    {


      if (disp.isObjectExtractChecked(((DrawnObject)targets.get(i)).getIndex()))
      {
        FeatureExtractor feats;
        
        double v = (feats = new FeatureExtractor((DrawnObject)targets.get(i), calib)).getFeature(param);
        // Bounds are inclusive: with Min 2 and Max 5, values 2 and 5 are marked and 5.1 is not.
        if ((v < min) || (v > max))
        {
          // An out-of-range object is reverted only if it already carries a mark and Keep the last
          // result is off; with it on, marks from earlier Apply runs accumulate.
          if ((!keepLastCheck.isSelected()) && (((DrawnObject)targets.get(i))
            .getTargetClass() != 0))
          {
            ((DrawnObject)targets.get(i)).setPaint((Color)ht.get(new Integer(((DrawnObject)targets.get(i))
              .getIndex())));
            
            ((DrawnObject)targets.get(i)).setTargetClass(0);
          }
        } else {
          ((DrawnObject)targets.get(i)).setPaint(sel.getColor());
          
          ((DrawnObject)targets.get(i)).setTargetClass(sel.getId());
        }
      }
    }
    project.getCanvas().repaint();
    project.getMultiViewPanel().refresh();
  }
  


  private void updateRangeFields()
  {
    double[] range = computeRange(paramCombo.getSelectedIndex(), targets, project.getDisplayPanel());
    
    minField.setValue(range[0]);
    maxField.setValue(range[1]);
  }
  


  /**
   * Returns {min, max} of the parameter over checked objects; for checked values 4, 1, 7 the first
   * loop seeds {4, 4} and the second widens it to {1, 7}. With an empty list or no checked object
   * the array stays {0, 0}: the first loop ends at i = size and the second starts past the end.
   * The targets parameter hides the field of the same name.
   */
  private double[] computeRange(int parameter, List targets, ImageViewPanel disp)
  {
    double[] range = new double[2];
    
    if ((targets == null) || (targets.size() < 1)) {
      return range;
    }
    
    Calibration calib = project.getCalibration().createMeasurement(
      project.getProjectPreferences().isCalKeepPos(), project.getProjectPreferences().isCalUpYAxis(), project.getFrameBounds().height);
    
    DrawnObject obj;
    
    // the first checked object initialises both bounds
    int i = 0; for (; i < targets.size(); i++) {
      obj = (DrawnObject)targets.get(i);
      
      if (disp.isObjectExtractChecked(obj.getIndex()))
      {
        range[0] = new FeatureExtractor(obj, calib)
          .getFeature(parameter);
        range[1] = range[0];
        break;
      }
    }
    

    FeatureExtractor feats;
    
    double v;
    
    // Starts just after the object that seeded both bounds.
    for (i = i + 1; i < targets.size(); i++) {
      obj = (DrawnObject)targets.get(i);
      
      if (disp.isObjectExtractChecked(obj.getIndex()))
      {
        v = (feats = new FeatureExtractor(obj, calib))
          .getFeature(parameter);
        if (v < range[0]) {
          range[0] = v;
        }
        if (v > range[1]) {
          range[1] = v;
        }
      }
    }
    return range;
  }
  



  /**
   * Gets the project through disp.getDocument() and returns the parameter values of checked
   * objects in list order, autoboxed to Double; a null or empty list gives an empty result.
   */
  public static ArrayList computeValues(int parameter, List targets, ImageViewPanel disp)
  {
    ArrayList values = new ArrayList();
    
    if ((targets == null) || (targets.size() < 1)) {
      return values;
    }
    
    Calibration calib = disp.getDocument().getCalibration().
      createMeasurement(disp.getDocument().getProjectPreferences().isCalKeepPos(), disp
      .getDocument().getProjectPreferences().isCalUpYAxis(), disp
      .getDocument().getFrameBounds().height);
    
    for (int i = 0; i < targets.size(); i++) {
      DrawnObject feats;
      FeatureExtractor fe;
      if (disp.isObjectExtractChecked((feats = (DrawnObject)targets.get(i))
        .getIndex())) {
        values.add((fe = new FeatureExtractor(feats, calib)).getFeature(parameter));
      }
    }
    

    return values;
  }
  






  final void showHistogram()
  {
    // The values become an Object[] of Double in target order, which HistogramDialog receives
    // together with a title built from the selected parameter's toString().
    Object[] dataPtr = computeValues(paramCombo
      .getSelectedIndex(), targets, project.getDisplayPanel()).toArray();
    

    String title = "Histogram of " + paramCombo.getSelectedItem().toString();
    




    com.norvinor.mainlib.tools.SwingUtils.showCentered(new HistogramDialog(title, dataPtr));
  }
}
