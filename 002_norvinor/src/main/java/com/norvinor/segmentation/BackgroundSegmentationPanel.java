/*
 * Configures and launches segmentation of the image background. A threshold child step and a
 * name/color child step hold the settings. A template combo can fill them in, and an info pane
 * summarises them when the panel is hidden or a template changes. When built with an existing
 * Segment, the children start from that segment's values and channel. startSegmentation checks the
 * name and runs a worker thread that thresholds the source image, measures the mask's ratio,
 * builds a new Segment and passes it to the owner in place of the old one.
 */
package com.norvinor.segmentation;

import com.norvinor.mainlib.BackgroundPanel;
import com.norvinor.mainlib.ImageEntry;
import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.config.AppConfig;
import com.norvinor.mainlib.tools.AppFonts;
import com.norvinor.mainlib.tools.JmvThread;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.operator.factory.BinaryOp;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.media.jai.PlanarImage;
import javax.media.jai.ROIShape;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

public final class BackgroundSegmentationPanel
  extends PipelineStep
{
  private ProjectFrame host;
  /**
   * May be null when a new background is being defined; it is handed unchanged to
   * replaceBackground as the segment to replace.
   */
  private Segment backgroundParams;
  private NameColorPanel nameColorPanel;
  private ThresholdPanel2 thresholdPanel;
  private BackgroundPanel owner;
  private GridBagLayout layout = new GridBagLayout();
  private JComboBox templateCombo = AppConfig.createBackgroundCombo();
  private JLabel templateLabel = new JLabel();
  /**
   * Null while the first combo entry is selected or after a template failed to apply.
   */
  private SegmentRecord selectedTemplate;
  private ItemListener templateListener = new ItemListener()
  {
    public final void itemStateChanged(ItemEvent event)
    {
      // JComboBox fires a DESELECTED event as well as a SELECTED one (state 1), so only SELECTED
      // is handled and each change is processed once.
      if (event.getStateChange() == 1)
      {
        int index;
        // Index 0 is the no-template entry: the children are reset through their execute methods
        // instead of being filled.
        if ((index = templateCombo.getSelectedIndex()) >= 1) {
          try
          {
            selectedTemplate = ((SegmentRecord)templateCombo.getSelectedItem());
            thresholdPanel.applySettings(selectedTemplate
              .getBorderColor(), 
              selectedTemplate.isHidden(), selectedTemplate
              .getXValues(), selectedTemplate
              .getYValues());
            
            nameColorPanel.setValues(selectedTemplate
              .getName(), selectedTemplate.getColor());
          }
          catch (Exception ex)
          {
            // Any exception while reading or applying the template drops the selection and shows
            // an error, but children already updated keep the new values.
            selectedTemplate = null;
            JOptionPane.showMessageDialog(BackgroundSegmentationPanel.this, "Cannot applied this Template !", "Apply a Template", 
              0);
          }
        } else {
          thresholdPanel.execute();
          nameColorPanel.execute();
          selectedTemplate = null;
        }
        updateInfo();
      }
    }
  };
  private JTextPane infoPane = new JTextPane();
  private StyledDocument infoDocument;
  
  public BackgroundSegmentationPanel(BackgroundPanel owner, Segment backgroundParams)
  {
    setLabel("Background Config");
    
    this.owner = owner;
    host = owner.getProject();
    this.backgroundParams = backgroundParams;
    try
    {
      BackgroundSegmentationPanel jPanel = this;
      
      templateLabel.setText("Template :");
      templateLabel.setFont(AppFonts.getFont11());
      
      jPanel.setLayout(layout);
      jPanel.setOpaque(false);
      
      // The initial index is set before the listener is attached, so building the panel does not
      // run the template handler.
      templateCombo.setSelectedIndex(0);
      
      templateCombo.setFont(AppFonts.getFont11());
      templateCombo.addItemListener(templateListener);
      
      infoPane.setEditable(false);
      infoPane.setMargin(new Insets(5, 5, 5, 5));
      infoPane.setBackground(new Color(216, 233, 235));
      
      infoDocument = infoPane.getStyledDocument();
      SwingUtils.addStyles(infoDocument);
      
      jPanel.add(templateCombo, new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(10, 2, 0, 5), 0, 0));
      jPanel.add(templateLabel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(10, 5, 0, 0), 0, 0));
      
      jPanel.add(infoPane, new GridBagConstraints(0, 1, 2, 1, 1.0D, 1.0D, 17, 1, new Insets(10, 0, 0, 0), 0, 0));
      
      thresholdPanel = new ThresholdPanel2(owner.getProject());
      // Registered children are what cleanup later iterates.
      addChild(thresholdPanel);
      
      nameColorPanel = new NameColorPanel();
      addChild(nameColorPanel);
      // Without an existing segment the children keep their default values.
      if (backgroundParams == null)
        return;
      nameColorPanel.setValues(backgroundParams.getName(), backgroundParams
        .getColor());
      
      // Gets the viewer item for the existing segment, creating it if needed, so the threshold
      // panel works on that segment's channel.
      ImageEntry channel = host.getViewerPanel().getOrCreateItem(backgroundParams);
      
      thresholdPanel.setChannel(channel);
      thresholdPanel.applySettings(backgroundParams.getColor(), 
        backgroundParams.isInverted(), backgroundParams
        .getXPoints(), backgroundParams
        .getYPoints());
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  @Override
  public final void onHide()
  {
    updateInfo();
  }
  
  /**
   * items and tags are parallel arrays of 12 entries: tags[i] names the style for items[i]. Adding
   * a line of text means adding a matching tag at the same position.
   */
  private void updateInfo()
  {
    String[] items = { "Threshold\n", "\tIHS = ", thresholdPanel
      .isRgbMode() + "\n", "\tLow Values =", thresholdPanel
      .getLowsText(), "\n\tHigh Values =", 
      thresholdPanel.getHighsText() + "\n\n", 
      "Name, Color\n", "\tName = ", nameColorPanel
      .getName2(), "\n\tColor = ", SwingUtils.colorToHex(nameColorPanel.getColor()) };
    
    String[] tags = { "title", "regular", "bold", "regular", "bold", "regular", "bold", 
      "title", "regular", "bold", "regular", "bold" };
    
    infoPane.setText("");
    // Each piece is appended at the current document length, so the offset is always valid and a
    // BadLocationException is ignored.
    try
    {
      for (int i = 0; i < items.length; i++) {
        infoDocument.insertString(infoDocument.getLength(), 
          items[i], infoDocument.getStyle(tags[i]));
      }
    }
    catch (BadLocationException localBadLocationException1) {}
  }
  
  public final boolean startSegmentation()
  {
    String name;
    // A null or empty name shows an error and returns false without starting any work.
    if (((name = nameColorPanel.getName2()) == null) || (name.length() < 1) || (name == ""))
    {
      JOptionPane.showMessageDialog(this, "No name for background, set a name !", "Background Segmentation", 0);
      
      return false;
    }
    if ((thresholdPanel != null) && (nameColorPanel != null)) {
      // The work runs on a separate JmvThread, so true only means it was started, not that
      // segmentation finished.
      new BackgroundSegmentationThread(name).start();
    }
    return true;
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
  
  private final class BackgroundSegmentationThread
    extends JmvThread
  {
    private String name;
    
    public BackgroundSegmentationThread(String name)
    {
      super("Computing " + name + "...", true, true);
      this.name = name;
    }
    
    @Override
    public final void doProcessing()
    {
      // The same low and high arrays go into both the mask and the stored Segment, so the saved
      // thresholds match the mask measured.
      double[] lows = thresholdPanel.getLows();
      double[] highs = thresholdPanel.getHighs();
      
      PlanarImage mask = SegmentationPanel.applyColorThreshold(thresholdPanel
        .getSourceImage(), lows, highs, 
        false);
      
      double ratio;
      // binaryRatio runs over the mask's full bounds. A result of -1 skips building the segment.
      // Otherwise the ratio is scaled by 100, so 0.25 is stored as 25.0.
      if ((ratio = BinaryOp.binaryRatio(mask, new ROIShape(mask
        .getBounds()), this)) != -1.0D)
      {
        // A stop requested while the ratio was computed ends the run before the owner is changed.
        if (checkStoppedThread()) {
          return;
        }
        Segment segment = new Segment(name, nameColorPanel
          .getColor(), lows, highs, thresholdPanel
          .getSelectedChannel().getImage(), 
          thresholdPanel.isRgbMode(), 
          ratio * 100.0D);
        
        owner.replaceBackground(segment, backgroundParams);
      }
    }
  }
}
