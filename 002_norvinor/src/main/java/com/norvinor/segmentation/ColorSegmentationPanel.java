/*
 * Builds the object separation step from eight child steps (area, separation, shape size,
 * tolerances, border filter, fill, threshold and class assignment). The template combo pushes a
 * stored Template into all of them, and the save button writes the children's current values back
 * into the applied template or into a new one. The template field decides which of the two saving
 * paths is taken, and an info pane lists every setting. startSeparation checks that a class is
 * chosen and starts a thread. The thread thresholds the image, restricts it to the area, cuts
 * grains with the GrainCutting JAI operator and extracts the objects into the document under that
 * class.
 */
package com.norvinor.segmentation;

import com.norvinor.classif.ClassLabel;
import com.norvinor.mainlib.ClassificationTabs;
import com.norvinor.mainlib.ImageViewer;
import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.config.AppConfig;
import com.norvinor.mainlib.tools.AppFonts;
import com.norvinor.mainlib.tools.JmvThread;
import com.norvinor.mainlib.tools.NumberFormats;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.operator.background.ObjectFactory;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.renderable.ParameterBlock;
import java.util.ArrayList;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

/**
 * Configuration panel for separating objects within an area.
 */
public final class ColorSegmentationPanel
  extends PipelineStep
{
  private AreaPanel areaPanel;
  private SeparationPanel cutPanel;
  private ShapeSizePanel shapeParamsPanel;
  private BorderFilterPanel borderPanel;
  private FillObjectPanel fillPanel;
  private ThresholdPanel2 thresholdPanel;
  private ClassAssignPanel classPanel;
  private ToleranceSettingsPanel optionsPanel;
  private ClassificationTabs owner;
  private GridBagLayout layout = new GridBagLayout();
  private JComboBox templateCombo = AppConfig.createTemplateCombo();
  private JLabel templateLabel = new JLabel();
  private JButton saveButton = new JButton();
  private JButton editorButton = new JButton();
  /**
   * The template last applied from the combo. It is null for the first entry or after a failure,
   * and the save button uses it to decide between updating and creating.
   */
  private Template template;
  private ItemListener templateListener = new ItemListener()
  {
    public final void itemStateChanged(ItemEvent event)
    {
      if (event.getStateChange() == 1)
      {
        int index;
        // Entries from index 1 on are templates; index 0 resets every child through
        // executeChildren.
        if ((index = templateCombo.getSelectedIndex()) >= 1) {
          try
          {
            template = ((Template)templateCombo.getSelectedItem());
            areaPanel.applyTemplate(template.getMethod());
            // The template getters feed the children in the same mapping the save handler writes:
            // getBandCount, getScale, getLevel and getWindow hold the cut length, cut angle,
            // minimum perimeter and approximation, getIndex and getOrder hold the eccentricity and
            // shape tolerances.
            cutPanel.setValues(template
              .getRegion(), template
              .getBandCount(), template
              .getScale(), template
              .getLevel(), template
              .getWindow());
            shapeParamsPanel.setSizes(template.getMinValue(), template.getMaxValue());
            
            optionsPanel.setTolerances(template.getIndex(), template.getOrder());
            
            borderPanel.setSelection(template
              .getMask());
            
            // isVisible carries the fill-holes flag, getMask the border states and isEnabled the
            // delete-previous-objects flag.
            fillPanel.setFillHoles(template
              .isVisible());
            
            // The outline color is the threshold color, isFilled the IHS/RGB mode flag, and the
            // coefficients and offsets the low and high thresholds.
            thresholdPanel.applySettings(template
              .getOutlineColor(), 
              template.isFilled(), template
              .getCoefficients(), template
              .getOffsets());
            
            classPanel.setTemplateClass(template
              .getName(), template
              .getColor(), template.isEnabled());
          }
          catch (Exception ex)
          {
            template = null;
            JOptionPane.showMessageDialog(ColorSegmentationPanel.this, "Cannot applied this Template !", "Apply a Template", 
              0);
          }
        } else {
          executeChildren();
          template = null;
        }
        updateInfo();
      }
    }
  };
  private JTextPane infoPane = new JTextPane();
  private StyledDocument infoDocument;
  
  public ColorSegmentationPanel(ClassificationTabs owner)
  {
    this.owner = owner;
    
    setLabel("Separation Config");
    try
    {
      ColorSegmentationPanel jPanel = this;
      jPanel.setLayout(layout);
      jPanel.setOpaque(false);
      
      templateLabel.setText("Template :");
      templateLabel.setFont(AppFonts.getFont11());
      SwingUtils.setFixedWidth(templateCombo, 185);
      
      saveButton.setText("Save as Template");
      saveButton.setToolTipText("Save the current config as Template");
      
      saveButton.setFont(AppFonts.getFont11());
      saveButton.addActionListener(new ActionListener()
      {
        public final void actionPerformed(ActionEvent event)
        {
          // With a template applied, a Yes/No/Cancel question (type 1, question icon 3) follows.
          // Yes (0) overwrites that template from the children, No (1) saves a new template with
          // its color and an empty suggested name, and Cancel does nothing. Without a template,
          // the selected class supplies the name and color of a new one.
          if (template != null)
          {
            int res;
            if ((res = JOptionPane.showConfirmDialog(jPanel, "Do you want to upate the template ?", 
              "Update Template", 1, 3)) == 0) {
              try
              {
                template.setMethod(areaPanel.selectedArea());
                template.setMask(borderPanel.getSelectedStates());
                template.setVisible(fillPanel.isFillHoles());
                template.setRegion(cutPanel.getDrawing());
                template.setMinValue(shapeParamsPanel.getMinSize());
                template.setMaxValue(shapeParamsPanel.getMaxSize());
                template.setIndex(optionsPanel.getEccentricityTolerance());
                template.setOrder(optionsPanel.getShapeTolerance());
                template.setBandCount(cutPanel.getCutLength());
                template.setScale(cutPanel.getCutAngle());
                template.setLevel(cutPanel.getMinPerimeter());
                template.setWindow(cutPanel.getApproximation());
                template.setOutlineColor(thresholdPanel.getColor());
                template.setFilled(thresholdPanel.isRgbMode());
                template.setCoefficients(thresholdPanel.getLows());
                template.setOffsets(thresholdPanel.getHighs());
                template.setEnabled(classPanel.isDeleteSelected());
                
                // The edited template is changed in place, and the list is then passed back
                // through setSecondaryTemplates. Any exception during the update is ignored, which
                // can leave the template partly changed.
                AppConfig.setSecondaryTemplates(AppConfig.getSecondaryTemplates()); } catch (Exception ex) {}
            }
            if (res == 1) {
              saveTemplate("", template.getColor());
            }
          }
          else
          {
            ClassLabel sclass;
            if ((sclass = classPanel.getSelectedClass(false)) != null) {
              saveTemplate(sclass.getName(), sclass.getColor());
            } else {
              JOptionPane.showMessageDialog(jPanel, "No class is assigned !", "Save as Template", 0);
            }
          }
        }
      });
      editorButton.setText("Editor");
      
      editorButton.setFont(AppFonts.getFont11());
      editorButton.addActionListener(new ActionListener()
      {
        public final void actionPerformed(ActionEvent event)
        {
          TemplateEditor editor;
          // Once the editor call returns, the combo is rebuilt and set back to its first entry, so
          // the edits show up in the list.
          SwingUtils.showWindow(editor = new TemplateEditor(true, 1));
          
          reloadTemplates(null);
        }
      });
      // The initial index is set before the listener is attached, so building the panel does not
      // apply any template.
      templateCombo.setSelectedIndex(0);
      
      templateCombo.setFont(AppFonts.getFont11());
      templateCombo.addItemListener(templateListener);
      
      infoPane.setEditable(false);
      infoPane.setMargin(new Insets(5, 5, 5, 5));
      infoPane.setBackground(new Color(216, 233, 235));
      
      infoDocument = infoPane.getStyledDocument();
      SwingUtils.addStyles(infoDocument);
      
      jPanel.add(templateCombo, new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(10, 2,  0,  5), 0, 0));
      
      jPanel.add(templateLabel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(10,  5,  0,  0), 0, 0));
      
      jPanel.add(editorButton, new GridBagConstraints(2, 0, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(10,  5,  0,  0), 0, 0));
      
      jPanel.add(saveButton, new GridBagConstraints(0, 1, 2, 1, 0.0D, 0.0D, 17, 0, new Insets(15,  5,  0,  0), 0, 0));
      
      // The info pane spans all three columns and takes all extra space (fill 1 is BOTH).
      jPanel.add(infoPane, new GridBagConstraints(0, 2, 3, 1, 1.0D, 1.0D, 17, 1, new Insets(15,  0,  0,  0), 0, 0));
      
      // Construction order matters: ShapeSizePanel needs cutPanel and BorderFilterPanel needs
      // areaPanel. cutPanel is given its preview and listener before its execute runs.
      areaPanel = new AreaPanel(owner
        .getDocument());
      addChild(areaPanel);
      
      cutPanel = new SeparationPanel(owner.getDocument());
      addChild(cutPanel);
      
      shapeParamsPanel = new ShapeSizePanel(cutPanel);
      addChild(shapeParamsPanel);
      
      optionsPanel = new ToleranceSettingsPanel();
      addChild(optionsPanel);
      
      cutPanel.setPreview(shapeParamsPanel);
      cutPanel.setListener(optionsPanel);
      cutPanel.execute();
      
      borderPanel = new BorderFilterPanel(areaPanel);
      addChild(borderPanel);
      
      fillPanel = new FillObjectPanel();
      addChild(fillPanel);
      
      thresholdPanel = new ThresholdPanel2(owner
        .getDocument());
      addChild(thresholdPanel);
      
      classPanel = new ClassAssignPanel(owner, true);
      addChild(classPanel);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  @Override
  public final void execute() {}
  
  @Override
  public final void cleanup()
  {
    for (PipelineStep s : getChildren()) {
      s.cleanup();
    }
  }
  
  @Override
  public final void onHide()
  {
    updateInfo();
  }
  
  /**
   * Class name and color stay empty when no class is selected. items and tags are parallel arrays
   * of 42 entries, and each title tag lines up with a section heading, so any new line needs a tag
   * at the same index.
   */
  private void updateInfo()
  {
    ClassLabel sclass;
    String name = "";
    String color = "";
    if ((sclass = classPanel.getSelectedClass(false)) != null)
    {
      name = sclass.getName();
      color = SwingUtils.colorToHex(sclass.getColor());
    }
    
    String[] items = { "Area\n", "\tName = ", 
      areaPanel.selectedArea().toString() + "\n\n", 

      "Separation\n", "\tCustom shape = ", cutPanel
      .getDrawing() == null ? "no\n" : "yes\n", "\tMax cut length(pixels) = ", 
      
      cutPanel.getCutLength() + "\n", "\tMax cut angle(degrees) = ", 
      NumberFormats.formatInteger(Math.toDegrees(cutPanel.getCutAngle())) + "\n", "\tMin interobject perimeter (pixels) = ", 
      
      cutPanel.getMinPerimeter() + "\n", "\tOutline approximation(pixels) = ", 
      cutPanel.getApproximation() + "\n\n", "Border filter\n", "\tTop = ", 

      borderPanel.isTopSelected() + "\n", "\tBottom = ", 
      borderPanel.isBottomSelected() + "\n", "\tLeft = ", borderPanel
      .isLeftSelected() + "\n", "\tRight = ", borderPanel
      .isRightSelected() + "\n\n", "Fill object\n", "\tFilled = ", 
      
      fillPanel.isFillHoles() + "\n\n", "Threshold\n", "\tIHS = ", thresholdPanel
      .isRgbMode() + "\n", "\tLow Values =", thresholdPanel.getLowsText(), 
      
      "\n\tHigh Values =", thresholdPanel.getHighsText() + "\n", "\tColor = ", 
      SwingUtils.colorToHex(thresholdPanel.getColor()) + "\n\n", "Assign a class\n", 
      
      "\tName = ", name, "\n\tColor = ", color, "\n\tDelete all previous objects = ", 
      
      classPanel.isDeleteSelected() + "" };
    
    String[] tags = { "title", "regular", "bold", "title", "regular", "bold", 
      "regular", "bold", "regular", "bold", "regular", "bold", "regular", "bold", 
      "title", "regular", "bold", "regular", "bold", "regular", "bold", "regular", 
      "bold", "title", "regular", "bold", "title", "regular", "bold", "regular", 
      "bold", "regular", "bold", "regular", "bold", "title", "regular", "bold", 
      "regular", "bold", "regular", "bold" };
    
    infoPane.setText("");
    try
    {
      for (int i = 0; i < items.length; i++) {
        infoDocument.insertString(infoDocument.getLength(), 
          items[i], infoDocument.getStyle(tags[i]));
      }
    }
    catch (BadLocationException localBadLocationException1) {}
    
    // Inserting moves the caret to the end of the text, so it is put back at 0 to show the summary
    // from its first line.
    infoPane.setCaretPosition(0);
  }
  
  /**
   * Returns false without starting work when no class is assigned. Otherwise it returns true right
   * after starting the thread, before separation ends.
   */
  public final boolean startSeparation()
  {
    ClassLabel sclass;
    if ((sclass = classPanel.getSelectedClass(true)) == null)
    {
      JOptionPane.showMessageDialog(this, "No class is assigned !", "Color Segmentation", 0);
      
      return false;
    }
    if ((areaPanel == null) || (cutPanel == null) || (fillPanel == null) || (borderPanel == null) || (thresholdPanel == null)) {
      return false;
    }
    new ObjectSeparationThread(sclass).start();
    return true;
  }
  
  /**
   * The name argument is only the suggested text of the prompt. A cancelled or blank answer saves
   * nothing. A saved template is appended to the secondary list, the list is set back, and the
   * combo is rebuilt with the new template selected. Exceptions are ignored.
   */
  private void saveTemplate(String name, Color color)
  {
    String tname;
    if (((tname = (String)JOptionPane.showInputDialog(this, "Save as Template : ", "Saving Template", 
      -1, null, null, 
      name)) != null) && (!tname.trim().equalsIgnoreCase(""))) {
      try
      {
        Template temp;
        (temp = new Template(color, fillPanel.isFillHoles(), thresholdPanel.isRgbMode(), thresholdPanel.getColor(), thresholdPanel
          .getLows(), thresholdPanel.getHighs(), shapeParamsPanel
          .getMinSize(), shapeParamsPanel.getMaxSize(), cutPanel
          .getCutLength(), cutPanel.getCutAngle(), cutPanel
          .getMinPerimeter(), cutPanel.getApproximation(), cutPanel
          .getDrawing(), optionsPanel.getEccentricityTolerance(), optionsPanel.getShapeTolerance(), borderPanel
          .getSelectedStates(), areaPanel.selectedArea(), classPanel.isDeleteSelected())).setName(tname);
        AppConfig.getSecondaryTemplates().add(temp);
        AppConfig.setSecondaryTemplates(AppConfig.getSecondaryTemplates());
        
        reloadTemplates(temp);
      }
      catch (Exception localException) {}
    }
  }
  
  public final void reloadTemplates(Template selectedTemplate)
  {
    // The old combo loses the listener before it is removed, so only the new combo can trigger
    // template handling.
    templateCombo.removeItemListener(templateListener);
    remove(templateCombo);
    // The new combo is placed in the same cell with the same constraints as in the constructor.
    // The fixed width of 185 also repeats the constructor's value and must stay in step with it.
    add(templateCombo = AppConfig.createTemplateCombo(), 
      new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(10, 2, 0, 
      5), 0, 0));
    templateCombo.setFont(AppFonts.getFont11());
    SwingUtils.setFixedWidth(templateCombo, 185);
    // The listener is attached again before the selection is made, so a changed selection goes
    // through the usual template handler.
    templateCombo.addItemListener(templateListener);
    if (selectedTemplate != null) {
      templateCombo.setSelectedItem(selectedTemplate);
    } else
      templateCombo.setSelectedIndex(0);
    revalidate();
    repaint();
  }
  
  /**
   * Reads every child panel's values while it runs, not when it is started.
   */
  private final class ObjectSeparationThread extends JmvThread
  {
    private ClassLabel classDef;
    
    public ObjectSeparationThread(ClassLabel definition)
    {
      super("Object Separation...", true, true);
      classDef = definition;
    }
    
    @Override
    public final void doProcessing()
    {
      // Progress is shown as unknown through thresholding and cutting, then switched to a known
      // value for extraction.
      getStatusBar().setUnknownProgress(true);
      
      RenderedOp result;
      PlanarImage mask = SegmentationPanel.applyColorThreshold(thresholdPanel
        .getSourceImage(), thresholdPanel
        .getLows(), thresholdPanel.getHighs(), 
        false);
      
      // The thresholded mask is restricted to the selected area before cutting.
      PlanarImage source = RegionShape.applyArea(areaPanel.selectedArea(), mask);
      // A null contour list shows an error and ends the run before anything is built.
      ArrayList shapeContour; if ((shapeContour = shapeParamsPanel.computeContours()) == null) {
        JOptionPane.showMessageDialog(MainWindow.getInstance(), "Parameters cannot be applied !", "Object Separation...", 0);
        
        return;
      }
      
      // Parameters of the GrainCutting operator
      ParameterBlock pb;
      (pb = new ParameterBlock()).addSource(source);
      // The parameter list is positional and must keep this order: contours 0 and 1, cut length as
      // a float, minimum perimeter, approximation, cut angle, contour 2, this thread, then the
      // document.
      pb.addSource(null);
      pb.add(shapeContour.get(0));
      pb.add(shapeContour.get(1));
      pb.add((float) cutPanel.getCutLength());
      pb.add(cutPanel.getMinPerimeter());
      pb.add(cutPanel.getApproximation());
      pb.add(cutPanel.getCutAngle());
      pb.add(shapeContour.get(2));
      pb.add(this);
      pb.add(owner.getDocument());
      
      PlanarImage tiled;
      // When tiling returns null, no objects are extracted, but the mask is still disposed and the
      // views refreshed.
      if ((tiled = ImageViewer.tileImage(result = 
        JAI.create("GrainCutting", pb, null), this, null)) != null)
      {
        ObjectFactory factory = new ObjectFactory(owner.getDocument());
        // The class is passed to addClassification before extraction only when the delete option
        // is set.
        if (classPanel.isDeleteSelected()) {
          factory.addClassification(classDef);
        }
        
        getStatusBar().setUnknownProgress(false);
        
        // currentArea is used here rather than selectedArea, so the whole-image entry carries the
        // present frame bounds.
        factory.extractObjects(tiled, 10, Integer.MAX_VALUE, borderPanel
          .getSettings(), fillPanel
          .isFillHoles(), classDef, 
          this, areaPanel.currentArea());
        getStatusBar().setProgress(100);
        setMessage("End of Object Separation");
      }
      
      mask.dispose();
      
      // Canvas and multi-view panel are refreshed whether or not objects were extracted.
      owner.getDocument().getCanvas().repaint();
      owner.getDocument().getMultiViewPanel().refresh();
    }
  }
}
