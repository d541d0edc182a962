/*
 * Builds a three-tab Swing panel (Extraction, Classification, Objects) that starts object
 * extraction, classification and per-object inspection for a ProjectFrame. Buttons, radio buttons
 * and double-clicks in the method list open tool dialogs, and each one is kept in currentDialog.
 * Each opener calls disposeDialog first, so opening a new tool closes the one before it, and
 * commit does the same. setClasses pushes the class labels into the combo box, a colour table and
 * the document. Static helpers count classified objects inside a shape. They use the full object
 * area when an object's bounds lie inside the shape and a per-pixel mask test otherwise.
 */
package com.norvinor.mainlib;

import com.norvinor.classif.ClassEditorDialog;
import com.norvinor.classif.ClassLabel;
import com.norvinor.classif.ClassificationDialog;
import com.norvinor.classif.DelimitAreaDialog;
import com.norvinor.classif.ParameterRangeDialog;
import com.norvinor.drawing.DescriptorPanel;
import com.norvinor.drawing.DrawnObject;
import com.norvinor.drawing.ObjectExtractLayer;
import com.norvinor.drawing.TiledObjectLayer;
import com.norvinor.mainlib.tools.AppFonts;
import com.norvinor.mainlib.tools.ComboBoxUtils;
import com.norvinor.mainlib.tools.DataTableModel;
import com.norvinor.mainlib.tools.MappingPlotDialog;
import com.norvinor.mainlib.tools.ObjectColorDialog;
import com.norvinor.mainlib.tools.ShapeModifyDialog;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.measure.Calibration;
import com.norvinor.measure.FeatureExtractor;
import com.norvinor.measure.MeasureIndex;
import com.norvinor.measure.ShapeMoments;
import com.norvinor.segmentation.ObjectTreeDialog;
import com.norvinor.segmentation.SegmentationDialogFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Implements Committable, so the owner can call commit to close any open tool dialog before it
 * proceeds.
 */
public final class ClassificationTabs extends JTabbedPane implements Committable {
   
   /**
    * Holds true while the Objects tab is showing. onTabChanged recomputes it on every tab switch
    * and isObjectsTabSelected reads it.
    */
   private boolean objectsTabSelected;
   /**
    * Single selection, so startExtraction and the factory see exactly one segmentation method.
    */
   private DefaultListSelectionModel selectionModel = new DefaultListSelectionModel();
   private ProjectFrame document;
   private JPanel classificationPanel = new JPanel();
   private BorderLayout classificationLayout = new BorderLayout();
   private JButton classEditorButton = new JButton();
   private GridBagLayout classificationGrid = new GridBagLayout();
   private JPanel classificationControls = new JPanel();
   private JComboBox classComboBox = new JComboBox();
   private JPanel classificationBody = new JPanel();
   private TitledBorder methodsBorder;
   private JButton resultViewButton = new JButton();
   private JPanel extractionPanel = new JPanel();
   private JPanel objectsPanel = new JPanel();
   private GridBagLayout objectsGrid = new GridBagLayout();
   private JButton optionsButton = new JButton();
   private GridBagLayout objectsButtonGrid = new GridBagLayout();
   private JPanel objectButtonsPanel = new JPanel();
   private JButton deleteButton = new JButton();
   private JTable resultTable;
   private JScrollPane tableScroll = new JScrollPane();
   private JPanel selectedObjectPanel = new JPanel();
   private BorderLayout selectedObjectLayout = new BorderLayout();
   private TitledBorder allObjectsBorder;
   private TitledBorder selectedObjectBorder;
   private ButtonGroup modeGroup = new ButtonGroup();
   private JRadioButton manualRadio = new JRadioButton();
   private JRadioButton areaRadio = new JRadioButton();
   private JRadioButton singleParameterRadio = new JRadioButton();
   private JRadioButton supervisedRadio = new JRadioButton();
   /**
    * The tool dialog last opened through a tracked opener. disposeDialog closes it and sets it
    * back to null, and startExtraction compares its title with the selected method name.
    */
   private JDialog currentDialog = null;
   /**
    * One listener shared by all four mode radio buttons, so any mode change goes through
    * onModeChanged.
    */
   private ActionListener modeListener = new ActionListener() {
      public final void actionPerformed(ActionEvent e) { onModeChanged(); }
   };
   /**
    * Maps class id to class colour. setClasses replaces it with a new table rather than clearing
    * it, so a reference taken earlier from getClassColors keeps the old mapping.
    */
   private Hashtable<Integer, Color> classColors = new Hashtable<Integer, Color>();
   private JButton mapButton = new JButton();
   private JButton colorButton = new JButton();
   private BorderLayout extractionLayout = new BorderLayout();
   private JList extractionList = new JList();
   private JScrollPane extractionListScroll = new JScrollPane();
   private CompoundBorder listBorder;
   private JPanel extractionButtonsPanel = new JPanel();
   private JButton startButton = new JButton();
   private JButton extractionClassEditorButton = new JButton();
   private GridBagLayout extractionGrid = new GridBagLayout();
   private TitledBorder extractionBorder;
   private JButton modifyButton = new JButton();
   
   /**
    * Builds all three tabs around the given document. If any step throws, the exception is printed
    * and the rest of the layout is skipped, so the panel is only partly built.
    */
   public ClassificationTabs(ProjectFrame document) {
      this.document = document;
      try {
         // Runs before any layout work. It fills the class combo from the document's classes and
         // writes the same list back through setSecondaryMarkers.
         setClasses(document.getSecondaryMarkers());
         listBorder = BorderFactory.createCompoundBorder(BorderFactory
                  .createEtchedBorder(Color.white, new Color(178, 178, 178)),
                  BorderFactory.createEmptyBorder(5, 5, 5, 5));
         methodsBorder = new TitledBorder("Methods");
         selectedObjectBorder = new TitledBorder("Selected Object");
         allObjectsBorder = new TitledBorder("All Objects");
         extractionBorder = new TitledBorder("Methods");
         setUI(new ColoredTabbedPaneUI(Color.ORANGE));
         // The entries shown here are the names that startExtraction compares with the open
         // dialog's title.
         extractionList.setListData(SegmentationDialogFactory.segmentationMethods);
         selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
         extractionList.setSelectionModel(selectionModel);
         // A double-click takes the same path as the Start button.
         extractionList.addMouseListener(new MouseAdapter() {
            public final void mouseClicked(MouseEvent e) {
               if (e.getClickCount() == 2)
                  startExtraction();
            }
         });
         classificationPanel.setLayout(classificationLayout);
         classEditorButton.setFont(AppFonts.getFont11());
         classEditorButton.setText("Class Editor");
         classEditorButton.setIcon(new ImageIcon(getClass().getResource(
                  "/com/norvinor/resources/icon16/classEdit.png")));
         classEditorButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) { openClassEditor(); }
         });
         classificationControls.setLayout(classificationGrid);
         classificationControls.setBorder(methodsBorder);
         classComboBox.setFont(AppFonts.getFont11());
         resultViewButton.setFont(AppFonts.getFont11());
         resultViewButton.setToolTipText("Show the percentage of every class");
         resultViewButton.setText("Result View");
         resultViewButton.setIcon(new ImageIcon(getClass().getResource(
                  "/com/norvinor/resources/icon16/pie-chart.png")));
         resultViewButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) { showResultView(); }
         });
         extractionPanel.setLayout(extractionLayout);
         objectsPanel.setLayout(objectsGrid);
         optionsButton.setFont(AppFonts.getFont11());
         optionsButton.setToolTipText("Preferences of objects extraction");
         optionsButton.setText("Options");
         optionsButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) { openOptions(); }
         });
         objectButtonsPanel.setLayout(objectsButtonGrid);
         objectButtonsPanel.setBorder(allObjectsBorder);
         deleteButton.setFont(AppFonts.getFont11());
         deleteButton.setToolTipText("Delete all the objects");
         deleteButton.setText("Delete");
         deleteButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) { deleteAllObjects(); }
         });
         // The table starts with an empty model and gets real rows only when showObjectMeasures
         // runs.
         tableScroll.setPreferredSize(new Dimension(220, 80));
         resultTable = new JTable(new DataTableModel(null, null));
         resultTable.getColumnModel().setColumnMargin(5);
         resultTable.setPreferredScrollableViewportSize(new Dimension(500, 70));
         resultTable.getTableHeader().setReorderingAllowed(false);
         tableScroll.setViewportView(resultTable);
         selectedObjectPanel.setLayout(selectedObjectLayout);
         // Every tab switch goes through onTabChanged, which forces Manual mode and so closes any
         // open tool dialog.
         addChangeListener(new ChangeListener() {
            public final void stateChanged(ChangeEvent e) { onTabChanged(); }
         });
         manualRadio.setText("Manual :");
         manualRadio.addActionListener(modeListener);
         // Manual starts selected, so the class combo is usable without the user picking a mode
         // first.
         manualRadio.setSelected(true);
         areaRadio.setText("Delimit an area");
         areaRadio.addActionListener(modeListener);
         singleParameterRadio.setText("Single parameter");
         singleParameterRadio.addActionListener(modeListener);
         supervisedRadio.setText("Supervised classification");
         supervisedRadio.addActionListener(modeListener);
         selectedObjectPanel.setBorder(selectedObjectBorder);
         mapButton.setFont(AppFonts.getFont11());
         mapButton.setToolTipText("Map according to a selected parameter");
         mapButton.setText("Map");
         mapButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) { openMapDialog(); }
         });
         colorButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) { openColorDialog(); }
         });
         colorButton.setText("Color");
         colorButton.setFont(AppFonts.getFont11());
         colorButton.setToolTipText("Color all objects according to a selected parameter");
         extractionListScroll.setBorder(extractionBorder);
         extractionList.setBorder(listBorder);
         startButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) { startExtraction(); }
         });
         startButton.setText("Start");
         startButton.setFont(AppFonts.getFont11());
         startButton.setToolTipText("Start an object extraction process");
         startButton.setIcon(new ImageIcon(getClass().getResource(
                  "/com/norvinor/resources/icon16/play.png")));
         extractionClassEditorButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) { openClassEditor(); }
         });
         extractionClassEditorButton.setText("Class Editor");
         extractionClassEditorButton.setFont(AppFonts.getFont11());
         extractionClassEditorButton.setIcon(new ImageIcon(getClass().getResource(
                  "/com/norvinor/resources/icon16/classEdit.png")));
         extractionButtonsPanel.setLayout(extractionGrid);
         setPreferredSize(new Dimension(230, 195));
         modifyButton.setText("Modify");
         modifyButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) { openModifyDialog(); }
         });
         // The group keeps the four modes exclusive, so onModeChanged reaches at most one dialog
         // branch per call.
         modeGroup.add(manualRadio);
         modeGroup.add(areaRadio);
         modeGroup.add(singleParameterRadio);
         modeGroup.add(supervisedRadio);
         extractionListScroll.setPreferredSize(new Dimension(220, 150));
         extractionPanel.add(extractionListScroll, BorderLayout.CENTER);
         extractionPanel.add(extractionButtonsPanel, BorderLayout.SOUTH);
         extractionButtonsPanel.add(extractionClassEditorButton, new GridBagConstraints(0,
                  0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                  new Insets(10, 15, 10, 15), 0, 0));
         extractionButtonsPanel.add(startButton, new GridBagConstraints(1, 0, 1, 1, 0.0,
                  0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10,
                           15, 10, 15), 0, 0));
         extractionListScroll.setViewportView(extractionList);
         // Adds tabs in the order Extraction, Classification, Objects, which fixes their tab
         // indices at 0, 1 and 2.
         add("Extraction", extractionPanel);
         classificationPanel.add(classificationControls, BorderLayout.NORTH);
         classificationControls.add(classComboBox, new GridBagConstraints(1, 0, 2, 1, 0.0,
                  0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2,
                           0, 2), 2, 0));
         classificationControls.add(manualRadio, new GridBagConstraints(0, 0, 1, 1, 0.0,
                  0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5,
                           0, 0), 0, 0));
         classificationControls.add(areaRadio, new GridBagConstraints(0, 1, 2, 1, 0.0,
                  0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5,
                           0, 0), 0, 0));
         classificationPanel.add(classificationBody, BorderLayout.CENTER);
         addTab("Classification", classificationPanel);
         objectsPanel.add(selectedObjectPanel, new GridBagConstraints(0, 0, 1, 1, 1.0,
                  1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0,
                           0, 0), 0, 0));
         selectedObjectPanel.add(tableScroll, BorderLayout.CENTER);
         objectsPanel.add(objectButtonsPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                  GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0,
                           0, 0), 0, 0));
         classificationControls.add(supervisedRadio, new GridBagConstraints(0, 3, 3, 1,
                  0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                  new Insets(0, 5, 0, 0), 0, 0));
         classificationControls.add(singleParameterRadio, new GridBagConstraints(0, 2, 2,
                  1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                  new Insets(0, 5, 0, 0), 0, 0));
         classificationControls.add(classEditorButton, new GridBagConstraints(0, 4, 2, 1,
                  0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                  new Insets(15, 15, 10, 0), 0, 0));
         classificationControls.add(resultViewButton, new GridBagConstraints(2, 4, 1, 1,
                  1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                  new Insets(15, 5, 10, 5), 0, 0));
         objectButtonsPanel.add(deleteButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                  GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0,
                           5), 0, 0));
         objectButtonsPanel.add(colorButton, new GridBagConstraints(2, 1, 1, 1, 0.5, 0.0,
                  GridBagConstraints.CENTER, GridBagConstraints.NONE,
                  new Insets(7, 5, 5, 5), 0, 0));
         objectButtonsPanel.add(mapButton, new GridBagConstraints(0, 1, 2, 1, 0.5, 0.0,
                  GridBagConstraints.CENTER, GridBagConstraints.NONE,
                  new Insets(7, 5, 5, 5), 0, 0));
         objectButtonsPanel.add(modifyButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                  GridBagConstraints.CENTER, GridBagConstraints.NONE,
                  new Insets(0, 5, 0, 0), 0, 0));
         objectButtonsPanel.add(optionsButton, new GridBagConstraints(0, 0, 1, 1, 0.0,
                  0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                  new Insets(0, 5, 0, 5), 0, 0));
         addTab("Objects", objectsPanel);
      }
      catch (Exception ex) {
         ex.printStackTrace();
      }
   }
   
   /**
    * Drops the dialog and document references when the panel is finalized.
    */
   protected final void finalize() throws Throwable {
      currentDialog = null;
      document = null;
      super.finalize();
   }
   
   /**
    * Always reports success; the only work is closing the tracked dialog.
    */
   public final boolean commit() {
      disposeDialog();
      return true;
   }
   
   /**
    * Clearing the field after dispose lets the later null checks in startExtraction and the
    * openers treat no dialog as open.
    */
   public final void disposeDialog() {
      if (currentDialog != null) {
         currentDialog.dispose();
         currentDialog = null;
      }
   }
   
   /**
    * The class editor is not stored in currentDialog, so disposeDialog, mode changes and tab
    * switches leave it open.
    */
   final void openClassEditor() {
      SwingUtils.showDialog(new ClassEditorDialog(ClassificationTabs.this));
   }
   
   /**
    * getSelectedClass treats combo index 0 as no class, which matches the "none" entry passed to
    * fill here. The class list is then handed back to the document, so the static helpers that
    * read getSecondaryMarkers see the same classes.
    */
   public final synchronized void setClasses(ArrayList<ClassLabel> newClasses) {
      ComboBoxUtils.fill(classComboBox, "none", newClasses.toArray());
      classColors = new Hashtable<Integer, Color>(newClasses.size());
      // Rebuilds the colour table from scratch; if two labels share an id, the later one wins.
      for (ClassLabel clas : newClasses)
         classColors.put(clas.getId(), clas.getColor());
      document.setSecondaryMarkers(newClasses);
   }
   
   /**
    * Maps each class id to its ClassLabel, then paints every object on the object layer with the
    * colour of the label whose id equals the object's index. Every object index must therefore
    * match a class id in the document's list.
    */
   public static void applyClassColors(ProjectFrame document) {
      ArrayList _classes = document.getSecondaryMarkers();
      Hashtable _colors = new Hashtable(_classes.size());
      for (int i = 0; i < _classes.size(); i++) {
         ClassLabel lbl = (ClassLabel)_classes.get(i);
         _colors.put(lbl.getId(), lbl);
      }
      List objects = document.getDrawing().getObjectModel().getObjectLayer().getChildren();
      for (int j = objects.size() - 1; j >= 0; j--) {
         DrawnObject o = (DrawnObject)objects.get(j);
         o.setPaint(((ClassLabel)_colors.get(o.getIndex())).getColor());
      }
   }
   
   /**
    * Returns null when "none" (index 0) or nothing (index -1) is selected. It also returns null
    * when the selected item is not a ClassLabel, because the cast failure is swallowed.
    */
   public final ClassLabel getSelectedClass() {
      ClassLabel clas = null;
      if (classComboBox.getSelectedIndex() > 0)
         try {
            clas = (ClassLabel)classComboBox.getSelectedItem();
         }
         catch (Exception ex) {
            /* ignore */
         }
      return clas;
   }
   
   final void showResultView() {
      // Asks the document for the result popup of the object-extraction measure type, passing its
      // ordinal and 1.
      document.showPopup(MeasureType.OBJECTEXTRACT.ordinal(), 1);
   }
   
   public final ProjectFrame getDocument() {
      return document;
   }
   
   /**
    * Fills the Selected Object table with the chosen measures and the object's descriptor values.
    * The calibration is built from the calibration preferences and the frame height, and the value
    * column header shows the calibration unit.
    */
   public final void showObjectMeasures(DrawnObject object) {
      if (object == null) return;
      Calibration calibration = document.getCalibration().createMeasurement(
               document.getProjectPreferences().isCalKeepPos(),
               document.getProjectPreferences().isCalUpYAxis(),
               document.getFrameBounds().height);
      FeatureExtractor extractor = new FeatureExtractor(object, calibration);
      boolean[] selMea;
      // Without a selected-measure list the method returns before touching the table, so the
      // previous object's rows stay visible.
      if ((selMea = document.getProjectPreferences().getObjSelectMeasures()) == null)
         return;
      // The extractor gets both the flags and their count, and buildMeasureRows pairs its returned
      // values with the selected names by position.
      int selected = MeasureIndex.countSelected(selMea);
      String[] columnNames = {"Parameter", "Value (" + document.getCalibration().
               getUnitName() + ")"};
      Object[][] data = buildMeasureRows(extractor.extractFeatures(selMea, selected),
               object);
      resultTable.setModel(new DataTableModel(columnNames, data));
      NotesPanel.styleHeaders(resultTable);
   }
   
   /**
    * Builds one row per selected measure: name in column 0, value in column 1, in the order given
    * by MeasureIndex.selectedNames. The object's descriptor values are then appended as further
    * rows.
    */
   private Object[][] buildMeasureRows(ArrayList values, DrawnObject object) {
      Object[][] data;
      boolean[] selMea = document.getProjectPreferences().getObjSelectMeasures();
      {
         List names = MeasureIndex.selectedNames(selMea);
         // One row per selected name, paired with values at the same position. values must hold at
         // least as many entries as there are selected names.
         data = new Object[names.size()][];
         for (int i = 0; i < data.length; i++) {
            data[i] = new Object[2];
            data[i][0] = names.get(i);
            data[i][1] = values.get(i);
         }
      }
      DescriptorPanel descriptors = document.getDrawing().getObjectModel().getObjectLayer().getDescriptorPanel();
      // One profile list per descriptor group; group i here pairs with descriptors.getItem(i).
      ArrayList[] objValues = object.getOutline().getProfiles();
      // Each descriptor name and value gets its own row after the measure rows.
      int row = data.length;
      // The final row count is worked out first, so the array is resized only once. For example, 5
      // measure rows plus groups with 3 and 2 names give 10 rows.
      int total = row;
      for (int i = 0; i < objValues.length; i++)
         total += descriptors.getItem(i).getItems().size();
      // copyOf keeps the measure rows and leaves the new rows null until the loop below fills
      // them.
      data = Arrays.copyOf(data, total);
      for (int i = 0; i < objValues.length; i++) {
         ArrayList objNames = descriptors.getItem(i).getItems();
         ArrayList valList = objValues[i];
         for (int j = 0; j < objNames.size(); j++) {
            data[row] = new Object[2];
            data[row][0] = objNames.get(j).toString();
            // If a group's profile is shorter than its name list, the missing values show as 0.0
            // instead of failing.
            Double n = 0.0;
            try {
               n = (Double)valList.get(j);
            }
            catch (IndexOutOfBoundsException ex) {
               /* ignore */
            }
            data[row++][1] = n;
         }
      }
      return data;
   }
   
   /**
    * Opens the settings page named after the object-extraction measure type.
    */
   final void openOptions() {
      document.showSettings(MeasureType.OBJECTEXTRACT.getLabel());
   }
   
   /**
    * Asks for confirmation only when the layer holds objects; an empty layer makes the click do
    * nothing.
    */
   final void deleteAllObjects() {
      TiledObjectLayer extLayer = document.getDrawing().getObjectModel().getObjectLayer();
      if (extLayer.countObjects() > 0) {
         int ans = JOptionPane.showConfirmDialog(
                  deleteButton,
                  "All the objects will be deleted !\nDo you want to continue ?",
                  "Delete All", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
         // A return value of 0 is the Yes button of the YES_NO dialog; No or closing the dialog
         // keeps the objects.
         if (ans == 0) extLayer.removeAll();
      }
   }
   
   /**
    * Besides updating the flag, it resets the mode to Manual, which closes any tool dialog and
    * re-enables the class combo.
    */
   final void onTabChanged() {
      if (getSelectedComponent().equals(objectsPanel))
         objectsTabSelected = true;
      else objectsTabSelected = false;
      manualRadio.setSelected(true);
      onModeChanged();
   }
   
   /**
    * Returns a table from class id to int[2] holding {object count, pixel total} inside the shape.
    * Every document class starts at {0,0}, so classes with no hits are still present. Only objects
    * of classes checked in the display panel count. An object of 40 pixels fully inside adds [1,
    * 40], while one partly inside with 12 mask pixels in the shape adds [1, 12].
    */
   public static Hashtable countObjectsInShape(ProjectFrame document, Shape ok) {
      ObjectExtractLayer extLayer = document.getDrawing().getObjectModel().getObjectLayer();
      // The bounding-rectangle query only gives candidates; the exact tests below decide what
      // counts.
      List objects = extLayer.findIntersecting(ok.getBounds());
      ArrayList classLabels = document.getSecondaryMarkers();
      ImageViewPanel viewPanel = document.getDisplayPanel();
      Hashtable areaCov = new Hashtable(classLabels.size());
      for (int i = 0; i < classLabels.size(); i++) {
         int[] arr = {0, 0};
         areaCov.put(((ClassLabel)classLabels.get(i)).getId(), arr);
      }
      for (int i = 0; i < objects.size(); i++) {
         DrawnObject ob = (DrawnObject)objects.get(i);
         // The object index is used as the class id key, so it must be one of the ids added above.
         int clid = ob.getIndex();
         if (viewPanel.isObjectExtractChecked(clid))
            if (ok.intersects(ob.getShape().getBounds2D())) {
               // When the object's bounds lie wholly inside, its whole pixel area is counted
               // without a mask scan.
               if (ok.contains(ob.getShape().getBounds2D())) {
                  ((int[])areaCov.get(clid))[0]++;
                  ((int[])areaCov.get(clid))[1] += ob.getPixelArea();
               }else{
                  int objPixels;
                  // A partly overlapping object counts only if at least one of its mask pixels
                  // lies in the shape.
                  if ((objPixels = countPixelsInShape(ob, ok)) > 0) {
                     ((int[])areaCov.get(clid))[0]++;
                     ((int[])areaCov.get(clid))[1] += objPixels;
                  }
               }
            }
      }
      return areaCov;
   }
   
   /**
    * Counts the object's mask pixels whose image coordinates fall inside the shape. The mask rows
    * are as wide as the original bounding box, and the box is grown by one in each direction so
    * the intersection covers its last row and column. With a 10×6 box fully covered, the grown box
    * is 11×7, and the loops visit X 0–9 and Y 0–5, which is 60 cells at index Y*10+X.
    */
   private static int countPixelsInShape(DrawnObject object, Shape shape) {
      ShapeMoments sm = new ShapeMoments(object, 1);
      boolean[] msk = sm.buildMask();
      Rectangle objB = object.getBoundingBox();
      objB.width++;
      objB.height++;
      int objX = objB.x, objY = objB.y;
      Rectangle validB = shape.getBounds().intersection(objB);
      // Moves the clipped rectangle into box-local coordinates so X and Y index the mask directly.
      validB.translate(-objX, -objY);
      int pCount = 0;
      for (int Y = validB.y; Y < validB.y + validB.height - 1; Y++) {
         for (int X = validB.x; X < validB.x + validB.width - 1; X++) {
            // shape.contains is tested at image coordinates, while the mask lookup uses the local
            // X and Y.
            int ox = X + objX, oy = Y + objY;
            if (shape.contains(ox, oy))
               if (msk[Y * (objB.width - 1) + X]) pCount++;
         }
      }
      return pCount;
   }
   
   public final boolean isObjectsTabSelected() {
      return objectsTabSelected;
   }
   
   /**
    * Closes any tool dialog, then disables the class combo and resets it to index 0. Manual
    * re-enables the combo; each other mode opens its dialog and stores it as currentDialog. The
    * reset relies on the combo holding at least the "none" entry.
    */
   public final void onModeChanged() {
      disposeDialog();
      classComboBox.setEnabled(false);
      classComboBox.setSelectedIndex(0);
      if (manualRadio.isSelected())
         classComboBox.setEnabled(true);
      else if (areaRadio.isSelected()) {
         currentDialog = new DelimitAreaDialog(ClassificationTabs.this);
         SwingUtils.showDialog(currentDialog);
      }else if (singleParameterRadio.isSelected()) {
         currentDialog = new ParameterRangeDialog(ClassificationTabs.this);
         SwingUtils.showDialog(currentDialog);
      }else if (supervisedRadio.isSelected()) {
         currentDialog = new ClassificationDialog(ClassificationTabs.this);
         SwingUtils.showDialog(currentDialog);
      }
   }
   
   /**
    * Returns the live table, which the next setClasses replaces rather than updates.
    */
   public final Hashtable<Integer, Color> getClassColors() {
      return classColors;
   }
   
   /**
    * The current dialog is closed even when the layer is empty, so with no objects the click only
    * closes the open tool.
    */
   final void openMapDialog() {
      disposeDialog();
      ObjectExtractLayer extLay = document.getDrawing().getObjectModel().getObjectLayer();
      if (extLay.countObjects() > 0) {
         currentDialog = new MappingPlotDialog("Map all Objects",
                  ClassificationTabs.this);
         SwingUtils.showDialog(currentDialog);
      }
   }
   
   /**
    * Follows the same order as openMapDialog: close first, then open only if objects exist.
    */
   final void openColorDialog() {
      disposeDialog();
      ObjectExtractLayer extLay = document.getDrawing().getObjectModel().getObjectLayer();
      if (extLay.countObjects() > 0) {
         currentDialog = new ObjectColorDialog(ClassificationTabs.this);
         SwingUtils.showDialog(currentDialog);
      }
   }
   
   /**
    * When the open dialog's title equals the selected method name, the method returns, so
    * double-clicking the running method keeps its dialog and state. Otherwise the old dialog is
    * closed and the factory builds one for the current selection.
    */
   final void startExtraction() {
      if (currentDialog != null)
         if (extractionList.getSelectedValue().toString()
                  .equals(currentDialog.getTitle())) return;
      disposeDialog();
      currentDialog = SegmentationDialogFactory.createDialog(extractionList,
               ClassificationTabs.this);
      // The factory may return null, in which case nothing is shown and currentDialog stays null.
      if (currentDialog != null) {
         SwingUtils.showDialog(currentDialog);
         // Tree dialogs get their first row selected and expanded only after being shown.
         if (currentDialog instanceof ObjectTreeDialog) {
            ((ObjectTreeDialog)currentDialog).selectFirstRow();
            ((ObjectTreeDialog)currentDialog).expandFirstRow(0);
         }
      }
   }
   
   /**
    * Closes the current tool, then opens the shape editor only when the layer holds objects.
    */
   public final void openModifyDialog() {
      disposeDialog();
      ObjectExtractLayer extLay = document.getDrawing().getObjectModel().getObjectLayer();
      if (extLay.countObjects() > 0) {
         currentDialog = new ShapeModifyDialog(ClassificationTabs.this);
         SwingUtils.showDialog(currentDialog);
      }
   }
}
