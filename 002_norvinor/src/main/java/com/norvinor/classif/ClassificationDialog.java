/*
 * Runs a supervised classification session over the drawn objects of the current project, in a
 * modeless dialog with a tab for starting a new learning session and a tab for working with the
 * current one. Three fields hold the shared learning state: samples (training records of feature
 * values followed by a class id), classObjects (the measurement parameters) and classTable (class
 * id to ClassLabel). setLearningList installs that state, and classifyObjects, trainClassifier and
 * classifyAdded read and extend it. Classification works through per-object marks, which are
 * cleared when the dialog opens. On dispose, each mark is either committed as the object's class
 * index or dropped after its paint is restored.
 */
package com.norvinor.classif;

import com.norvinor.drawing.DrawnObject;
import com.norvinor.mainlib.ClassificationTabs;
import com.norvinor.mainlib.ImageViewPanel;
import com.norvinor.mainlib.LearningFileHandler;
import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.tools.AppFonts;
import com.norvinor.mainlib.tools.ComboBoxUtils;
import com.norvinor.mainlib.tools.NumberFormats;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.measure.Calibration;
import com.norvinor.measure.FeatureExtractor;
import com.norvinor.measure.MeasureIndex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * <b>Supervised Classification</b>
 * Build a hashtable of learning objects
 *
 */

public final class ClassificationDialog extends JDialog
{
   /**
    * Maps a class id to its ClassLabel. It is rebuilt by toClassTable after training or replaced
    * through setLearningList, and its values fill the class combo.
    */
   private Hashtable classTable = null;
   /**
    * Training records, each a Vector holding the selected feature values and then a class id. It
    * stays null until setLearningList installs it, and classifyObjects and trainClassifier return
    * early while it is null.
    */
   private Vector samples = null;
   /**
    * Measurement parameters of the learning set. MeasureIndex.presenceMask turns them into the
    * feature mask, and in updateStats the i-th entry labels the i-th statistics row.
    */
   private ArrayList<ClassScore> classObjects = null;
   /**
    * Created on the first load or save and reused afterwards.
    */
   private LearningFileHandler fileHandler = null;
   /**
    * Children of the object layer, fetched once in the constructor. clearMarks, dispose and
    * resetClassification loop over this list, while the classify methods fetch the children again
    * on each call.
    */
   private List drawingObjects;
   private ClassificationTabs controller;
   private ProjectFrame mainView;
   private DefaultListSelectionModel selectionModel = new DefaultListSelectionModel();
   /**
    * Parameter list used by classifyAdded. That method appends extraObjects to it, so the caller's
    * list grows.
    */
   private ArrayList<ClassScore> learnObjects = null;
   /**
    * Extra parameters whose ids are used as outline sample positions for each object in
    * classifyAdded.
    */
   private ArrayList<ClassScore> extraObjects = null;
   private JTabbedPane tabs = new JTabbedPane();
   private JPanel newSessionPanel = new JPanel();
   private GridBagLayout newSessionLayout = new GridBagLayout();
   private JButton selectParamsButton = new JButton();
   private JScrollPane resultScroll = new JScrollPane();
   private JPanel currentSessionPanel = new JPanel();
   private BorderLayout currentSessionLayout = new BorderLayout();
   private GridBagLayout sessionButtonLayout = new GridBagLayout();
   private JPanel sessionButtonPanel = new JPanel();
   private JButton addObjectsButton = new JButton();
   private JPanel classPanel = new JPanel();
   private GridBagLayout classLayout = new GridBagLayout();
   private JButton loadButton = new JButton();
   private JComboBox classCombo = new JComboBox();
   private JButton saveButton = new JButton();
   /**
    * Kept in step with the selected tab by onTabChanged. It picks the mode passed to ClassUtils
    * and decides which colour table dispose uses.
    */
   private boolean newSessionSelected;
   private JTextArea statsArea = new JTextArea();
   /**
    * Stays null until trainClassifier builds it from the secondary markers. resetClassification
    * and classifyAdded set it back to null, and dispose sends it to the controller only when it is
    * non-null.
    */
   private ArrayList<ClassLabel> classList = null;
   private JLabel colorSwatch = new JLabel();
   private JPanel bottomPanel = new JPanel();
   private BorderLayout bottomLayout = new BorderLayout();
   private JButton applyButton = new JButton();
   private JButton resetButton = new JButton();
   private JPanel bottomButtonPanel = new JPanel();
   private JButton closeButton = new JButton();
   private GridBagLayout bottomButtonLayout = new GridBagLayout();
   
   
	/**
	 * Builds only the components and leaves controller, mainView and drawingObjects null, so any
	 * method that reaches them needs an instance made by the public constructor.
	 */
	private ClassificationDialog()
	{
	   try 
	   {
	      initComponents();
	   }     
	   catch(Exception e) 
	   {
	   }
	}
  
   /** 
    * Creates new form ClassificationDialog 
    */
   public ClassificationDialog(ClassificationTabs app)
   {
      // The dialog is owned by the main frame and is modeless (false), so the image stays usable
      // while the dialog is open.
      super(MainWindow.getFrame(),
            "Supervised Classification", 
            false);
      
      this.controller = app;
      this.mainView = this.controller.getDocument();
      // This must be assigned before clearMarks runs, because clearMarks loops over this list.
      this.drawingObjects = this.mainView.getDrawing().getObjectModel().getObjectLayer().getChildren();
      
      try 
      {
         initComponents();
         // Clearing marks at startup means no earlier mark can be taken for a classification
         // result when dispose commits marks.
         clearMarks();        
         pack();
      }     
      catch(Exception e) 
      {
         // The trace is printed and construction continues, so after a failure the dialog may be
         // only partly built.
         e.printStackTrace();
      }
   }

   /**
    * Only SELECTED events are handled. A combo fires a DESELECTED event for the old item as well,
    * and handling both would rebuild the statistics twice.
    */
   private ItemListener classChangeListener = new ItemListener()
   {
      public final void itemStateChanged(ItemEvent e)
      {
         if (e.getStateChange() == ItemEvent.SELECTED)
         {
            updateStats();
         }
      }
   };
   
   private void initComponents()
   { 
      // MULTIPLE_INTERVAL_SELECTION lets the user select several separate ranges in the list.
      this.selectionModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      
      this.newSessionPanel.setLayout(newSessionLayout);
      this.selectParamsButton.setFont(AppFonts.getFont11());
      this.selectParamsButton.setActionCommand("Select Parameters");
      this.selectParamsButton.setText("Select Parameters");
      this.selectParamsButton.addActionListener(new ActionListener()
      {
         public final void actionPerformed(ActionEvent e)
         {
            // The parameters dialog gets this dialog as its argument so it can call back into it.
            ParametersDialog dlg = new ParametersDialog(ClassificationDialog.this);        
            SwingUtils.showDialog(dlg);
         }
      });
      this.currentSessionPanel.setLayout(currentSessionLayout);
      this.sessionButtonPanel.setLayout(sessionButtonLayout);
      this.addObjectsButton.addActionListener(new ActionListener()
      {
         public final void actionPerformed(ActionEvent e)
         {
            addObjects();
         }
      });
      this.addObjectsButton.setText("Add Objects");
      this.addObjectsButton.setFont(AppFonts.getFont11());
      this.addObjectsButton.setToolTipText("Add learning objects to the selected class");
      this.classPanel.setLayout(classLayout);
      this.loadButton.addActionListener(new ActionListener()
      {
         public final void actionPerformed(ActionEvent e)
         {
            loadLearning();
         }
      });
      this.loadButton.setText("Load");
      this.loadButton.setFont(AppFonts.getFont11());
      this.loadButton.setToolTipText("Load a learning file");
      // Gives the class combo a width of 200 so class names stay readable.
      SwingUtils.setComboWidth(this.classCombo, 200);
      this.classCombo.setFont(AppFonts.getFont11());
      // setLearningList removes this listener while it refills the combo and then adds it back.
      this.classCombo.addItemListener(this.classChangeListener);
      this.saveButton.setToolTipText("Save learning");
      this.saveButton.setText("Save");
      this.saveButton.addActionListener(new ActionListener()
      {
         public final void actionPerformed(ActionEvent e)
         {
            saveLearning();
         }
      });
      // Keeps newSessionSelected in step with whichever tab the user picks.
      this.tabs.addChangeListener(new ChangeListener()
      {
         public final void stateChanged(ChangeEvent e)
         {
            onTabChanged();
         }
      });
      
      this.statsArea.setEditable(false);
      // The preferred width of 3 hardly matters because BorderLayout.CENTER stretches the scroll
      // pane across the panel. The height of 150 sets the initial size of the statistics area.
      this.resultScroll.setPreferredSize(new Dimension(3, 150));
      this.colorSwatch.setOpaque(true);
      this.colorSwatch.setPreferredSize(new Dimension(15, 15));
      this.colorSwatch.setText("");
      this.bottomPanel.setLayout(bottomLayout);
      this.applyButton.setFont(AppFonts.getFont11());
      this.applyButton.setText("Apply");
      this.applyButton.addActionListener(new ActionListener()
      {
         public final void actionPerformed(ActionEvent e)
         {
            applyClassification();
         }
      });
      this.resetButton.setFont(AppFonts.getFont11());
      this.resetButton.setText("Reset");
      this.resetButton.addActionListener(new ActionListener()
      {
         public final void actionPerformed(ActionEvent e)
         {
            resetClassification();
         }
      });
      this.bottomButtonPanel.setLayout(bottomButtonLayout);
      this.closeButton.addActionListener(new ActionListener()
      {
         public final void actionPerformed(ActionEvent e)
         {
            controller.disposeDialog();
         }
      });
      this.closeButton.setText("Close");
      // The same colour is set on the session button panel and on the two panels below.
      this.sessionButtonPanel.setBackground(new Color(147, 182, 210));
      this.newSessionPanel.setBackground(new Color(147, 182, 210));
      this.classPanel.setBackground(new Color(147, 182, 210));
      this.getContentPane().add(tabs, BorderLayout.CENTER);
      // New Learning Session is added first, so it is tab 0. Current Learning Session, added
      // below, is tab 1.
      this.tabs.add(this.newSessionPanel, "New Learning Session");
      this.newSessionPanel.add(this.selectParamsButton, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(15, 0, 25, 0), 0, 0));
      this.getContentPane().add(this.bottomPanel,  BorderLayout.SOUTH);
      this.bottomPanel.add(bottomButtonPanel,  BorderLayout.SOUTH);
      this.tabs.add(this.currentSessionPanel, "Current Learning Session");
      this.currentSessionPanel.add(this.resultScroll,  BorderLayout.CENTER);
      // The text area goes into the viewport so long statistics can scroll.
      this.resultScroll.getViewport().add(this.statsArea, null);
      this.currentSessionPanel.add(this.sessionButtonPanel,  BorderLayout.SOUTH);
      // Save is placed in column 1 and Load in column 0, so Load appears to the left.
      this.sessionButtonPanel.add(this.saveButton, new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 20, 10, 20), 0, 0));
      this.sessionButtonPanel.add(this.loadButton, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 20, 10, 20), 0, 0));
      this.currentSessionPanel.add(classPanel,  BorderLayout.NORTH);
      // In the class row, Add Objects is in column 0, the combo in column 1 and the colour swatch
      // in column 2.
      this.classPanel.add(classCombo, new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 15, 5, 5), 0, 0));
      this.classPanel.add(addObjectsButton, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 10, 5, 0), 0, 0));
      this.classPanel.add(colorSwatch, new GridBagConstraints(2, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 5, 10), 0, 0));
      // Close takes all the extra width (weightx 1) and is anchored EAST, which pushes it to the
      // right edge. Reset and Apply stay on the left in columns 0 and 1.
      this.bottomButtonPanel.add(closeButton, new GridBagConstraints(2, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(15, 0, 15, 15), 0, 0));
      this.bottomButtonPanel.add(resetButton, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 15, 15, 0), 0, 0));
      this.bottomButtonPanel.add(applyButton, new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 15, 15, 0), 0, 0));
   }
   
   /** 
    * Overriden 
    * Manages windows events
    */
   @Override
   protected final void processWindowEvent(WindowEvent e)
   {      
      // Only WINDOW_CLOSING is acted on, and the superclass handler is not called, so closing
      // always goes through controller.disposeDialog rather than the default close operation.
      if (e.getID() == WindowEvent.WINDOW_CLOSING)
      {
         this.controller.disposeDialog();
      }
   }
   
   /**
    * Overriden to clear memory
    */
   @Override
   protected final void finalize() throws Throwable
   {
      // Drops every reference held by the dialog, including those to the controller and the
      // project view.
      this.classTable = null;
      this.samples = null;
      this.classObjects = null;
      this.classList = null;
      this.fileHandler = null;
      this.drawingObjects = null;
      this.controller = null;
      this.mainView = null;
      super.finalize();
   }
   
   /**
    * Clear all markings
    */
   private void clearMarks()
   {
      // A mark of 0 means an object is not marked. dispose and resetClassification act only on
      // objects whose mark is not 0.
      DrawnObject curObj = null;    
      
      for (int i = 0; i < this.drawingObjects.size(); i++)
      {
         curObj = (DrawnObject) this.drawingObjects.get(i);
         curObj.setMark(0);
      }
   }
   
   /**
    * Overriden.
    * Reassigns objects class colors to their markers 
    */
   @Override
   public final void dispose()
   {
      // Decides the fate of every marked object before the window is released.
      DrawnObject curObj = null;
      Hashtable classHash;
      
      // Convert class list to hashtable
      if (this.newSessionSelected || this.classList == null)
      {
         // On the New Learning Session tab, or when no class list was built, the controller's
         // current class colours are used.
         classHash = this.controller.getClassColors();
      }
      else
      {
         // Otherwise a colour table is built from classList, mapping each id to its colour. A
         // duplicate id keeps the colour of the last label.
         classHash = new Hashtable(this.classList.size());
         
         for (int i = 0; i < this.classList.size(); i++)
         {
            ClassLabel curLabel = this.classList.get(i);
            classHash.put(curLabel.getId(), curLabel.getColor());
         }
      }
      
      // For each marked object there are two cases. If the mark is a known class id, the mark
      // becomes the object's index. For example, an object with index 2 and mark 5, where 5 is in
      // the table, ends with index 5 and mark 0. If the mark is unknown, the object keeps index 2
      // and its paint is reset to the colour of class 2.
      for (int i = 0; i < this.drawingObjects.size(); i++)
      {
         curObj = (DrawnObject) this.drawingObjects.get(i);
         
         if (curObj.getMark() != 0)
         {
            if (classHash.containsKey(curObj.getMark()))
            {
               curObj.setIndex(curObj.getMark());      
               curObj.setMark(0);
            }
            else
            {
               curObj.setPaint((Color)classHash.get(curObj.getIndex()));
               curObj.setMark(0);
            }
         }
      }
      
      // The class list is handed to the controller only when trainClassifier built one and nothing
      // cleared it afterwards.
      if (this.classList != null)
      {
         // send class list to controller
         this.controller.setClasses(this.classList);
      }
      
      // The superclass dispose runs last, so the marks and class list are settled before the
      // window is released.
      super.dispose();
   }
   
   /**
    * Reinitialize classification by assigning class
    * object markers 
    */
   final void resetClassification()
   {
      // reset classList
   	this.classList = null;
   	// Colours always come from the controller here, whatever tab is selected.
   	Hashtable classHash;
   	classHash = this.controller.getClassColors();
      
      // Every marked object gets back the colour of its current index and loses its mark. Object
      // indices are not changed, so no classification result is kept.
      for (int i = 0; i < this.drawingObjects.size(); i++)
      {
         DrawnObject curObj = (DrawnObject) this.drawingObjects.get(i);
         
         if (curObj.getMark() != 0)
         {
            curObj.setPaint((Color)classHash.get(curObj.getIndex()));
            curObj.setMark(0);
         }
      }
      
      // The canvas and the multi-view panel are both redrawn so the restored colours show at once.
      this.mainView.getCanvas().repaint();
      this.mainView.getMultiViewPanel().refresh();
   }
   
   /**
    * Estimate and mark objects according
    * to learned parameters
    */
   final void applyClassification()
   {
      // The mode is 0 when the New Learning Session tab is showing and 1 otherwise. addObjects
      // uses mode 2 for the same ClassUtils dialog.
      int mode = 0;
      
      if (!this.newSessionSelected)
      {
         mode = 1;
      }
      
      ClassUtils dlg = new ClassUtils(this, mode, "Apply Classification");
      SwingUtils.showDialog(dlg);
   }
   
   /**
    * Estimate and mark objects according
    * to their features and knowledge base
    * @param parameterLabels Table of objects to learn, keyed by object class
    */
   public final void classifyObjects(Hashtable parameterLabels)
   {
      // The object list is fetched again rather than taken from drawingObjects, so it reflects the
      // drawing as it is now.
      List objectList = this.mainView.getDrawing().getObjectModel().getObjectLayer().getChildren();
      
      // The method does nothing unless objects, parameters, labels and an existing samples vector
      // are all present and non-empty. New records are only ever appended to a learning list that
      // is already installed.
      if (objectList == null 
       || this.classObjects == null
       || parameterLabels == null
       || this.samples == null
       || objectList.size() < 1
       || this.classObjects.size() < 1
       || parameterLabels.size() < 1)
      {
         return;
      }
      
      DrawnObject curObj = null;
      // The mask selects which features the extractor computes, and totalMeas is the number of
      // values copied into each record.
      boolean[] selected = MeasureIndex.presenceMask(this.classObjects);
      int totalMeas = MeasureIndex.countSelected(selected);
      ImageViewPanel imgPan = this.mainView.getDisplayPanel();
      Object data = null;
      FeatureExtractor calculator = null;
      List measResults = null;
      Vector record = null;
      // Every record added in this call is labelled with the class selected in the combo.
      ClassLabel curClass = (ClassLabel) this.classCombo.getSelectedItem();
      
      if (curClass == null)
      {
      		// When no class is selected, only the statistics are refreshed and no samples are
      		// added.
      		updateStats();
      		return;
      }
      
      // A single calibration is built for the whole call from the project's keep-position and
      // Y-axis-up preferences and the frame height.
      Calibration calibration = this.mainView.getCalibration()
             .createMeasurement(this.mainView.getProjectPreferences().isCalKeepPos(), this.mainView.getProjectPreferences().isCalUpYAxis(), 
      			this.mainView.getFrameBounds().height);
      
      // An object is sampled only when both conditions hold: its class label is checked for
      // extraction in the display panel, and its index is a key in parameterLabels. The value
      // stored under that key is only tested for null.
      for (int i = 0; i < objectList.size(); i++)
      {
         curObj = (DrawnObject) objectList.get(i);
         
         //  Measurements are not taken if the class label is not visible
         if (imgPan.isObjectExtractChecked(curObj.getIndex()))
         {
            data = parameterLabels.get(curObj.getIndex());
            
            if (data != null)
            {
               // Extract features
               record = new Vector(totalMeas + 1);
               calculator = new FeatureExtractor(curObj, calibration);
               // Only the first totalMeas values of the result are copied into the record.
               measResults = calculator.extractFeatures(selected, totalMeas);
               
               for (int j = 0; j < totalMeas; j++)
               {
               	record.addElement(measResults.get(j));
               }
                
               // Add class index
               record.addElement(curClass.getId());
               // Save valuess and class label 
               this.samples.addElement(record);
            }
         }
      }
   
      // Update list of measurements
      this.updateStats();
   }
   
   /**
    * Classify objects with a classifier 
    * @param measuredObjs The measured objects
    * @param classifyAlgo Classification algorithm index:
    * 0 for DistanceClassifier, 1 for KnnClassifier
    */
   public final void trainClassifier(Hashtable measuredObjs, ArrayList classifyAlgo)
   {
      // This is the same object-list refresh as in classifyObjects.
      List objectList = this.mainView.getDrawing().getObjectModel().getObjectLayer().getChildren();
      
      // The method needs existing, non-empty learning data and a class table. Otherwise it returns
      // without training.
      if (objectList == null 
       || this.classObjects == null
       || this.samples == null
       || measuredObjs == null
       || this.classTable == null
       || objectList.size() < 1
       || this.classObjects.size() < 1
       || measuredObjs.size() < 1
       || this.classTable.size() < 1
       || this.samples.size() < 1)
      {
         return;
      }
      
      DrawnObject curObj = null;
      boolean[] selected = MeasureIndex.presenceMask(this.classObjects);
      int totalMeas = MeasureIndex.countSelected(selected);
      Object data = null;
      List measResults = null;
      Vector record = null;
      FeatureExtractor calculator = null;
   
      // The capacity is the object count because, at most, every object becomes a record to
      // classify.
      Vector toClassify = new Vector(objectList.size());

      Calibration calibration = this.mainView.getCalibration()
             .createMeasurement(this.mainView.getProjectPreferences().isCalKeepPos(), this.mainView.getProjectPreferences().isCalUpYAxis(), 
      			this.mainView.getFrameBounds().height);

      // Objects are chosen by whether their index is a key in measuredObjs. Unlike
      // classifyObjects, the display panel check is not applied here.
      for (int i = 0; i < objectList.size(); i++)
      {
         curObj = (DrawnObject) objectList.get(i);
         data = measuredObjs.get(curObj.getIndex());

         if (data != null)
         {
            record = new Vector(totalMeas + 1);
         
            // Extract features
            calculator = new FeatureExtractor(curObj, calibration);
            measResults = calculator.extractFeatures(selected, totalMeas);
            
            for (int j = 0; j < totalMeas; j++)
            {
            	record.addElement(measResults.get(j));
            }
            
            // Add index of object in object list
            record.addElement(curObj);
            // Save valuess and object index
            toClassify.addElement(record);    
         }
      }
      
      // Capacity left unused from the object-count sizing is released.
      toClassify.trimToSize();
      ArrayList<ClassLabel> names = new ArrayList<ClassLabel>();
      // classList takes its values from the markers list
      this.classList = new ArrayList<ClassLabel>(this.mainView.getSecondaryMarkers());
      ArrayList<ClassLabel> c2 = SwingUtils.toList(this.classTable);
      ClassListDialog.collectNames(this.classList, names);
      ClassListDialog.mergeClassLists(this.classList, c2, names, this.samples);
     
      // The class table is rebuilt from the merged learned list, so its ids match what
      // mergeClassLists produced.
      this.classTable = toClassTable(c2);
      Classifier classifier = null;
      // The first element of classifyAlgo must be an Integer. 0 picks DistanceClassifier, 1 picks
      // KnnClassifier with 8 neighbours, and any other value leaves classifier null, so nothing
      // runs.
      int action = ((Integer)classifyAlgo.get(0)).intValue();
      
      if (action == 0)
      {
      	 classifier = new DistanceClassifier(this.samples, toClassify, this.classTable, this.classObjects);
      }
      else if (action == 1)
      {
      	// k = 8 neighbours
         classifier = new KnnClassifier(8, this.samples, toClassify, this.classTable, this.classObjects);
      }
      
      if (classifier != null)
      {
         // The learning list is reinstalled only when both training and classification succeed.
         // That refills the combo from the new class table and refreshes the statistics.
         if (classifier.train())
         {
         	if (classifier.classify())
         	{
         		setLearningList(this.samples, this.classObjects, this.classTable);
         	}
         }
      }
   }
   
   /** 
    * Converts from a list of class data to a hashtable
    * indexed on object classes 
    * @param classList List of ClassLabels
    * @return A hashtable indexed on class object
    */
   private static Hashtable<Integer, ClassLabel> toClassTable(ArrayList classList)
   {
		// The table starts with capacity for every label. Labels that share an id collapse to the
		// last one put.
		Hashtable<Integer, ClassLabel> table = new Hashtable<Integer, ClassLabel>(classList.size());
		
		for (int i = 0; i < classList.size(); i++)
		{
			ClassLabel curLabel = (ClassLabel) classList.get(i);
			table.put(curLabel.getId(), curLabel);
		}
		
		return table;
	}

   /**
    * Classify added objects with a classifier 
    * @param measuredObjs The measured objects
    * @param classifyAlgo Classification algorithm index:
    * 0 for DistanceClassifier, 1 for KnnClassifier
    */
   public final void classifyAdded(Hashtable measuredObjs, ArrayList classifyAlgo)
   {
      // This is the same object-list refresh as the other classify methods.
      List objectList = this.mainView.getDrawing().getObjectModel().getObjectLayer().getChildren();

      // The method needs both parameter lists and at least one parameter between them. Otherwise
      // it returns without classifying.
      if (objectList == null       
       || this.learnObjects == null
       || measuredObjs == null
       || this.extraObjects == null       
       || objectList.size() < 1
       || (this.learnObjects.size() + this.extraObjects.size()) < 1
       || measuredObjs.size() < 1)
      {
         return;
      }
     
      // Clearing the class list makes dispose fall back to the controller's colours and skip
      // sending classes.
      this.classList = null;
      DrawnObject curObj = null;
      ImageViewPanel imgPan = this.mainView.getDisplayPanel();
      boolean[] selected = MeasureIndex.presenceMask(this.learnObjects);
      int totalMeas = MeasureIndex.countSelected(selected);
      Object data = null;
      List measResults = null;
      FeatureExtractor calculator = null;
      // Each extra parameter's id is used below as a sample position along an object's outline.
      int[] extraIndices = new int[this.extraObjects.size()];
      
      for (int i = 0; i < this.extraObjects.size(); i++)
      {
      	ClassScore curScore = (ClassScore) this.extraObjects.get(i);
      	extraIndices[i] = curScore.getId();
      }
   
      Vector measured = new Vector(objectList.size());
      // Stores added objects in a new vector
      Vector added = new Vector();
      Vector record = null;

      Calibration calibration = this.mainView.getCalibration()
             .createMeasurement(this.mainView.getProjectPreferences().isCalKeepPos(), this.mainView.getProjectPreferences().isCalUpYAxis(), 
      			this.mainView.getFrameBounds().height);

      for (int i = 0; i < objectList.size(); i++)
      {
         curObj = (DrawnObject) objectList.get(i);

         // Measurements are not taken if the class label is not displayed
         if (imgPan.isObjectExtractChecked(curObj.getIndex()))
         {
             // The capacity covers the features, one outline sample per extra parameter, and a
             // final slot. With 3 features and 2 extras, for example, a record has 6 slots.
             record = new Vector(totalMeas + extraIndices.length + 1);
         
             // Extract features
             calculator = new FeatureExtractor(curObj, calibration);
             measResults = calculator.extractFeatures(selected, totalMeas);
             
             // This copies every value the extractor returned, not just totalMeas of them.
             for (int j = 0; j < measResults.size(); j++)
             {
             	record.addElement(measResults.get(j));
             }
             
             for (int j = 0; j < extraIndices.length; j++)
             {
             	record.addElement(curObj.getOutline().sampleAt(extraIndices[j]));
             }
             
             // Objects listed in measuredObjs become training records ending with their index. All
             // other checked objects become records to classify, ending with the DrawnObject.
             data = measuredObjs.get(curObj.getIndex());
             
             if (data != null)
             {
             	record.addElement(curObj.getIndex());
                // Save valuess and class
                added.addElement(record);
             }
             else
             {
            	// Add index of object in object list                 
            	record.addElement(curObj);
            	// Save values and object index
            	measured.addElement(record);
             }
         }
      }
      
      // trim collections
      measured.trimToSize();
      // Capacity left unused in the added vector is released.
      added.trimToSize();

      // Add extra learn objects
      if (this.extraObjects.size() > 0)
      {
      	// The extras are appended so the parameter list lines up with the extra outline columns
      	// added to every record.
      	this.learnObjects.addAll(this.extraObjects);
      }
      
      Classifier classifier = null;
      int action = ((Integer)classifyAlgo.get(0)).intValue();
      
      if (action == 0)
      {
      	 // Here measuredObjs is passed where trainClassifier passes the class table.
      	 classifier = new DistanceClassifier(added, measured, measuredObjs, this.learnObjects);
      }
      else if (action == 1)
      {
      	// k = 8 neighbours
         classifier = new KnnClassifier(8, added, measured, measuredObjs, this.learnObjects);
      }
      
      if (classifier != null)
      {
         if (classifier.train())
         {
         	// The result of classify is ignored. The learning list is replaced only when there
         	// were no extra parameters.
         	classifier.classify();

         	if (this.extraObjects.size() < 1)
         	{
         		setLearningList(added, this.learnObjects, measuredObjs);
         	}         	
         }
      }
   }

   /**
    * Gets the host controller
    * @return The host controller
    */
   public final ClassificationTabs getApplication() 
   {
   	return this.controller;
   }

   /**
    * Add objects button action
    */
   final void addObjects()
   {  
      // A class must be selected before objects can be added to it.
      int idx = this.classCombo.getSelectedIndex();
      
      if (idx >= 0)
      {
         // Mode 2 marks this as adding objects, unlike the apply modes 0 and 1.
         ClassUtils dlg = new ClassUtils(this, 2, "Add Objects from");
         SwingUtils.showDialog(dlg);
      }
   }
   
   /**
    * Sets the two measurement parameter lists used
    * when classifying added objects
    * @param list1 Selected measurement parameters
    * @param list2 Additional parameters read from the objects
    */
   public final void setObjectLists(ArrayList<ClassScore> list1, ArrayList<ClassScore> list2)
   {
      // The lists are stored as given, so classifyAdded's append to list1 is seen by the caller.
      this.learnObjects = list1;
      this.extraObjects = list2;
   }
   
   /**
    * Loads learning data from a file
    */
   final void loadLearning()
   {
      // One handler is created and then shared by both load and save.
      if (this.fileHandler == null)
      {
         this.fileHandler = new LearningFileHandler(this);
      }

      this.fileHandler.openFile();
   }

   /**
    * Saves learning data to a file
    */
   final void saveLearning()
   {
      // Saving happens only when learning data, parameters and the class table are all non-empty.
      // Otherwise nothing happens and no message is shown.
      if (this.samples != null
       && this.classObjects != null 
       && this.classTable != null
       && this.classObjects.size() > 0
       && this.classTable.size() > 0
       && this.samples.size() > 0)
      {
         if (this.fileHandler == null)
         {
            this.fileHandler = new LearningFileHandler(this);
         }
         
         this.fileHandler.saveFile();
      }
   }
   
   /**
    * Returns a vector containing training objects
    * @return A vector containing training objects and classes
    */
   public final Vector getLearningData()
   {
      // This returns the live vector, so any change a caller makes alters the dialog's training
      // set.
      return this.samples;
   }
   
   /**
    * Returns the list of classification parameters
    * @return A list containing classification parameters
    */
   public final ArrayList<ClassScore> getObjects()
   {
   	return this.classObjects;
   }
   
   /**
    * Return a hashtable matching class index to class label
    * @return The class table
    */
   public final Hashtable getClassTable()
   {
   	// The table maps class ids to ClassLabels, as built by toClassTable or passed to
   	// setLearningList.
   	return this.classTable;
   }
   
   /**
    * Sets learning list. If parameters 
    * are provided the list must have valid content 
    * @param learningData Training objects and classes
    * @param objects Classification parameters
    * @param classes Class table
    */
   public final void setLearningList(Vector learningData, ArrayList<ClassScore> objects, Hashtable classes)
   {
      // All three arguments must be non-null. If any is null, the current state is kept and an
      // error message is shown instead.
      if (learningData != null
       && objects != null
       && classes != null)
      {
      	this.samples = learningData;
      	this.classObjects = objects;
      	this.classTable = classes;
      	// The listener is detached while the combo is refilled, so filling it does not trigger an
      	// update for each item. The single updateStats call below rebuilds the statistics once.
      	this.classCombo.removeItemListener(this.classChangeListener);
      	ComboBoxUtils.fill(this.classCombo, classes.values().toArray());
      	this.classCombo.addItemListener(this.classChangeListener);
         // pack lets the dialog resize to fit the refilled combo.
         this.pack();
      	this.updateStats();
      }
      else
      {
         JOptionPane.showMessageDialog(this, 
                                       "List is corrupted ! Unable to load it",
                                       "Load Learning List",
                                       JOptionPane.ERROR_MESSAGE);
      }
   }
   
   /**
    * Updates ui after tab selection change
    */
   final void onTabChanged()
   {
   	// Any tab other than New Learning Session counts as the current session.
   	if (this.tabs.getSelectedComponent().equals(this.newSessionPanel))
   	{
   		this.newSessionSelected = true;
   	}
   	else
   	{
   		this.newSessionSelected  = false;
   	}
   }
   
   /**
    * Updates list of measurements
    */
   private void updateStats()
   {
   	Object data = null;
   	
   	// The assignment inside the condition fetches the selected class only after the other checks
   	// have passed. When any check fails, the text and the swatch keep their previous contents.
   	if (this.samples != null 
    	 && this.classObjects != null
       && this.classObjects.size() > 0
       && (data = this.classCombo.getSelectedItem()) != null)
   	{
   		ClassLabel curLabel = (ClassLabel) data;
   		this.colorSwatch.setBackground(curLabel.getColor());
   		// This classifier is built only to compute statistics, so it gets no objects to classify.
   		DistanceClassifier classifier = new DistanceClassifier(this.samples, null,
   		                                          this.classTable, this.classObjects);
   		
   		if (classifier.computeStatistics(false))
   		{
   			// The statistics for the selected class form one row per parameter. Column 0 is the
   			// mean and column 2 the standard deviation, and the learning-object count is read from
   			// the first row's column 1.
   			double[][] stats = (double[][]) classifier.getClassStats().get(curLabel.getId());
   			StringBuffer buf = new StringBuffer();
   			buf.append("Number of learning objects : ");
   			buf.append(NumberFormats.formatInteger(stats[0][1]) + "\n\n");
   			
   			for (int i = 0; i < stats.length; i++)
   			{
   				// Row i is labelled with the i-th parameter of classObjects, so the row order must
   				// follow that list.
   				ClassScore curScore = (ClassScore) this.classObjects.get(i);
   				buf.append(" - " + curScore.toString() + "\n");
   				buf.append("     - Mean : " 
                       + NumberFormats.formatDecimal(stats[i][0]) + "\n");
   				buf.append("     - Standard deviation : " 
                       + NumberFormats.formatDecimal(stats[i][2]) + "\n\n");
   			}
   			
   			this.statsArea.setText(buf.toString());
   			// Moving the caret to 0 scrolls the statistics back to the top after each refresh.
   			this.statsArea.setCaretPosition(0);
   		}
   	}
   }
}
