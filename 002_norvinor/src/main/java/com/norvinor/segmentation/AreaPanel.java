/*
 * Lets the user pick the area to process from a combo box supplied by the host frame, and turns
 * templates' areas into combo selections. Other panels read the choice through selectedArea or
 * currentArea. The entry at index 0 stands for the whole image, and currentArea resizes it to the
 * frame bounds. applyTemplate either falls back to that entry, reuses an equal region already in
 * the host's list, or appends the template's region to the list and selects it.
 */
package com.norvinor.segmentation;

import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.tools.AppFonts;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public final class AreaPanel
  extends PipelineStep
{
  private ProjectFrame host;
  private Component strut;
  private GridBagLayout layout = new GridBagLayout();
  private JComboBox areaCombo;
  private JLabel areaLabel = new JLabel();
  private JButton editorButton = new JButton();
  
  public AreaPanel(ProjectFrame host)
  {
    this.host = host;
    
    setLabel("Area");
    try
    {
      // The combo is not built here: the host supplies it, and it already holds the regions to
      // choose from.
      areaCombo = host.getWholeImageCombo();
      areaCombo.setSelectedIndex(0);
      AreaPanel jPanel1 = this;
      jPanel1.setLayout(layout);
      jPanel1.setOpaque(false);
      
      strut = Box.createHorizontalStrut(8);
      
      areaLabel.setText("Area :");
      areaLabel.setFont(AppFonts.getFont11());
      
      editorButton.setText("Area Editor");
      editorButton.setFont(AppFonts.getFont11());
      editorButton.addActionListener(new ActionListener()
      {
        public final void actionPerformed(ActionEvent event)
        {
          // Opening the editor is left entirely to the host; the panel itself does not refresh
          // after it.
          host.showAreaEditor();
        }
      });
      jPanel1.add(areaLabel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(
        10, 10, 0, 0), 0, 0));
      
      jPanel1.add(areaCombo, new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(
        10, 2, 0, 5), 0, 0));
      
      jPanel1.add(editorButton, new GridBagConstraints(0, 1, 2, 1, 0.0D, 0.0D, 17, 0, new Insets(
        10, 10, 0, 0), 0, 0));
      
      // The strut sits in a spare cell with weight 1.0 on both axes, so it takes all extra space
      // and the label, combo and button stay packed at the top left (anchor 17 is WEST).
      jPanel1.add(strut, new GridBagConstraints(3, 2, 1, 1, 1.0D, 1.0D, 17, 0, new Insets(
        0, 0, 0, 0), 0, 0));
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  @Override
  protected final void finalize()
    throws Throwable
  {
    host = null;
    areaCombo = null;
    super.finalize();
  }
  
  @Override
  public final void execute()
  {
    // Running the step resets the choice to the first entry, the whole image.
    areaCombo.setSelectedIndex(0);
  }
  
  @Override
  public final void cleanup() {}
  
  public final RegionShape selectedArea()
  {
    return (RegionShape)areaCombo.getSelectedItem();
  }
  
  /**
   * Unlike selectedArea, this overwrites the bounds of the first entry with the current frame
   * bounds on each call, so the whole-image choice always matches the frame's present size.
   */
  public final RegionShape currentArea()
  {
    RegionShape selected = (RegionShape)areaCombo.getSelectedItem();
    if (areaCombo.getSelectedIndex() < 1) {
      selected.setBounds(host.getFrameBounds());
    }
    return selected;
  }
  
  /**
   * A template area with zero width or height, such as 0x50, means the whole image. An area that
   * is not fully inside the frame is refused with a dialog and also replaced by the whole image.
   */
  public final void applyTemplate(RegionShape sarea)
  {
    if ((sarea.width < 1) || (sarea.height < 1))
    {
      areaCombo.setSelectedIndex(0);
      
      return;
    }
    if (!host.getFrameBounds().contains(sarea.getBounds()))
    {
      JOptionPane.showMessageDialog(this, 
        "The selected template has a part of an area outside the image !\nThe template area is replaced with the whole image area.", 
        "Template Area", 0);
      areaCombo.setSelectedIndex(0);
      
      return;
    }
    ArrayList<RegionShape> areas;
    RegionShape existing = null;
    // The first region that isSameAs the template's area is reused, so applying the same template
    // twice does not add a duplicate region.
    for (RegionShape area : areas = host.getRegionList()) {
      if (area.isSameAs(sarea))
      {
        existing = area;
        break;
      }
    }
    if (existing == null)
    {
      areas.add(sarea);
      
      host.setRegions(areas);
      
      // The combo is fetched again after setRegions, so the field refers to the combo the host
      // returns for the updated list.
      areaCombo = host.getWholeImageCombo();
      areaCombo.setSelectedItem(sarea);
    } else {
      areaCombo.setSelectedItem(existing);
    }
  }
}
