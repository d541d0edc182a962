/*
 * A modal dialog that shows every layer of the session's project document and lets the user
 * rename, remove, re-point the file path of, or crop and save the selected one. The constructor
 * builds the widgets, fills the list, installs a renderer that appends describeImage text, and
 * installs a listener that calls updateButtons once a selection settles. Every action reads the
 * current entry through getSelectedImage on a single-selection model. After changing the document,
 * an action refreshes the session's viewer combos, slide show, slider or canvas. cropImage is
 * static and needs no dialog instance.
 */
package com.norvinor.mainlib;

import com.norvinor.mainlib.tools.AppFonts;
import com.norvinor.mainlib.tools.GeometryUtils;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.segmentation.RegionShape;
import com.norvinor.segmentation.Segment;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.image.renderable.ParameterBlock;
import java.util.ArrayList;
import java.util.Arrays;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog listing the images of a project, allowing to rename, remove,
 * save (crop) them or edit their path.
 */
public final class ImageListEditor extends JDialog
{
  /**
   * Shared single-selection model: set to SINGLE_SELECTION in initComponents, installed on the
   * list in the constructor, and read by getSelectedImage, so at most one entry is ever selected.
   */
  private DefaultListSelectionModel selectionModel = new DefaultListSelectionModel();

  /**
   * Gives access to the document, viewer panel, slide show, canvas and segments; it stays null
   * when built through the no-argument constructor, which therefore never calls updateList.
   */
  private ProjectFrame session;
  
  private JPanel contentPanel = new JPanel();
  private BorderLayout contentLayout = new BorderLayout();
  private JList imageList = new JList();
  private JPanel buttonPanel = new JPanel();
  private JButton removeButton = new JButton();
  private JButton renameButton = new JButton();
  private GridBagLayout buttonLayout = new GridBagLayout();
  private JScrollPane scrollPane = new JScrollPane();
  private Border emptyBorder;
  private Border listBorder;
  private JButton closeButton = new JButton();
  private JButton editPathButton = new JButton();
  private JButton saveButton = new JButton();

  /**
   * Builds the components only, without any project.
   */
  @SuppressWarnings("unused")
protected ImageListEditor()
  {
    try
    {
      initComponents();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  /**
   * Order matters: components exist before updateList fills them, and the listener is added to the
   * model before the model is installed. Any exception here is swallowed, leaving a partly built
   * dialog.
   */
  public ImageListEditor(ProjectFrame session)
  {
    super(MainWindow.getInstance(), "Image List Editor", true);
    this.session = session;
    try
    {
      initComponents();
      updateList();
      imageList.setCellRenderer(new ImageCellRenderer());
      selectionModel.addListSelectionListener(new ListSelectionListener()
      {
        public final void valueChanged(ListSelectionEvent lse)
        {
          // Intermediate events are skipped while the user drags, so the button states are
          // recomputed once per finished selection change.
          if (!lse.getValueIsAdjusting())
            updateButtons();
        }
      });
      imageList.setSelectionModel(selectionModel);
      pack();
    }
    catch (Exception e)
    {}
  }
  
  private void initComponents()
  {
    emptyBorder = BorderFactory.createEmptyBorder(5,5,5,5);
    // An etched frame with 5 pixels of inner padding around the list items.
    listBorder = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(Color.white,new Color(178, 178, 178)),BorderFactory.createEmptyBorder(5,5,5,5));
    contentPanel.setLayout(contentLayout);
    selectionModel.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    imageList.setBorder(listBorder);
    buttonPanel.setLayout(buttonLayout);
    
    // Releasing Delete in the list runs the same confirm-and-remove sequence as the Remove button.
    imageList.getInputMap().put(KeyStroke.getKeyStroke("released DELETE"),"deleteCurItem");
    imageList.getActionMap().put("deleteCurItem",new AbstractAction("deleteCurItem")
      {

        public final void actionPerformed(ActionEvent e)
        {
          ImageEntry selectedImage = getSelectedImage();
          if ((!selectionModel.isSelectionEmpty()) && (selectedImage != null))
          {
            String message = "The selected image ";
            // The longer warning is used unless the entry is a document operation that is neither
            // persistent, modified nor a warp image; for example, a plain loaded file that is not
            // an operation gets "and all the linked images".
            if(!(session.getDocumentRef().containsOperation(selectedImage) && !selectedImage.isPersistent() && !selectedImage.isModified() && !RectifyDialog.isWarpImage(selectedImage.getImage())))
            {
              message += "and all the linked images ";
            }
            int resp = JOptionPane.showConfirmDialog(ImageListEditor.this, message + "will be deleted  !\nDo you want to continue ?", "Delete Image", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (resp == JOptionPane.YES_OPTION)
            {
              // Removal happens only after a Yes answer; No or closing the prompt leaves the
              // document untouched.
              session.getDocumentRef().removeLayer(selectedImage);
              updateList();
              session.getViewerPanel().refreshCombos();
              // After removal, the slide show keeps only items still present among the unfiltered
              // layers, and the slider is then updated to match.
              ArrayList video = new ArrayList(Arrays.asList(session.getDocumentRef().getUnfilteredLayers()));
              session.getSlideShow().retainItems(video);
              session.updateSlider();
            } 
          }
        }
      });
    // Duplicates the Delete key action, so a change to removal behaviour must be made in both
    // places.
    removeButton.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent e)
      {
        ImageEntry selectedImage = getSelectedImage();
        if ((!selectionModel.isSelectionEmpty()) && (selectedImage != null))
        {
          String message = "The selected image ";
          if(!(session.getDocumentRef().containsOperation(selectedImage) && !selectedImage.isPersistent() && !selectedImage.isModified() && !RectifyDialog.isWarpImage(selectedImage.getImage())))
          {
            message += "and all the linked images ";
          }
          int resp = JOptionPane.showConfirmDialog(ImageListEditor.this, message + "will be deleted  !\nDo you want to continue ?", "Delete Image", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
          if ( resp == JOptionPane.YES_OPTION)
          {
            session.getDocumentRef().removeLayer(selectedImage);
            updateList();
            session.getViewerPanel().refreshCombos();
            ArrayList video = new ArrayList(Arrays.asList(session.getDocumentRef().getUnfilteredLayers()));
            session.getSlideShow().retainItems(video);
            session.updateSlider();
          }
        }
      }
    });
    removeButton.setText("Remove");
    removeButton.setToolTipText("Remove the image from the list");
    removeButton.setFont(AppFonts.getFont11());
    renameButton.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent ae)
      {
        renameSelected();
      }
    });
    renameButton.setText("Rename");
    renameButton.setToolTipText("Rename the image");
    renameButton.setFont(AppFonts.getFont11());
    scrollPane.setBorder(emptyBorder);
    closeButton.setText("Close");
    closeButton.setFont(AppFonts.getFont11());
    closeButton.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent ae)
      {
        dispose();
      }
    });
    editPathButton.setText("Edit Path");
    editPathButton.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent ae)
      {
        updateImagePath();
      }
    });
    editPathButton.setFont(AppFonts.getFont11());
    editPathButton.setToolTipText("Edit the image path");
    saveButton.setFont(new Font("Dialog", Font.PLAIN, 11));
    saveButton.setToolTipText("Save the image");
    saveButton.setText("Save");
    saveButton.addActionListener(new ActionListener()
    {
      public final void actionPerformed(ActionEvent ae)
      {
        // With more than one segment choice the user is asked for an area first; a null result
        // from cancelling, an empty crop or a crop failure skips saving.
        ImageEntry entry = cropImage(saveButton, getSelectedImage(), session.getActionHandler().getSegmentChoices());
        if(entry != null) MainWindow.getInstance().getFileManager().saveImage(entry);
      }
    });
    
    contentPanel.add(buttonPanel, BorderLayout.EAST);
    contentPanel.add(scrollPane, BorderLayout.CENTER);
    imageList.setOpaque(true);
    scrollPane.setPreferredSize(new Dimension(290, 330));
    scrollPane.setViewportView(imageList);
    getContentPane().add(contentPanel, BorderLayout.CENTER);
    // Rows run Edit Path (0), Save (1), Rename (2), Remove (3) and Close (6); only Close has
    // weighty 1.0 with a SOUTH anchor, so it takes the spare height and sits at the bottom.
    buttonPanel.add(
      renameButton, 
      new GridBagConstraints(
        0, //gridx
        2, //gridy
        2, //gridwidth
        1, //gridheight
        0.0, //weightx
        0.0, //weighty
        GridBagConstraints.CENTER, //anchor
        GridBagConstraints.NONE, //fill
        new Insets(7, 5, 0, 10), //insets
        0, //ipadx
        0 //ipady
      ));
    buttonPanel.add(
      removeButton, 
      new GridBagConstraints(
        0, //gridx
        3, //gridy
        2, //gridwidth
        1, //gridheight
        0.0, //weightx
        0.0, //weighty
        GridBagConstraints.CENTER, //anchor
        GridBagConstraints.NONE, //fill
        new Insets(7, 5, 0, 10), //insets
        0, //ipadx
        0 //ipady
      ));
    buttonPanel.add(
      editPathButton, 
      new GridBagConstraints(
        0, //gridx
        0, //gridy
        1, //gridwidth
        1, //gridheight
        0.0, //weightx
        0.0, //weighty
        GridBagConstraints.CENTER, //anchor
        GridBagConstraints.NONE, //fill
        new Insets(15, 5, 0, 10), //insets
        0, //ipadx
        0 //ipady
      ));
    buttonPanel.add(
      saveButton, 
      new GridBagConstraints(
        0, //gridx
        1, //gridy
        1, //gridwidth
        1, //gridheight
        0.0, //weightx
        0.0, //weighty
        GridBagConstraints.CENTER, //anchor
        GridBagConstraints.NONE, //fill
        new Insets(7, 5, 0, 10), //insets
        0, //ipadx
        0 //ipady
      ));
    buttonPanel.add(
      closeButton, 
      new GridBagConstraints(
        0, //gridx
        6, //gridy
        2, //gridwidth
        1, //gridheight
        0.0, //weightx
        1.0, //weighty
        GridBagConstraints.SOUTH, //anchor
        GridBagConstraints.NONE, //fill
        new Insets(40, 5, 15, 10), //insets
        0, //ipadx
        0 //ipady
      ));
  }

  /**
   * Overridden so the dialog is disposed when the window is closing.
   */
  protected final void processWindowEvent(WindowEvent e)
  {
    // Closing disposes the dialog, and the event is still passed to the superclass afterwards.
    if (e.getID() == WindowEvent.WINDOW_CLOSING)
    {
      dispose();
    }
    super.processWindowEvent(e);
  }

  /**
   * Releases the reference to the session.
   * 
   * @throws Throwable if an error occurs.
   */
  protected final void finalize() throws Throwable
  {
    this.session = null;
    super.finalize();
  }

  private synchronized void updateList()
  {
    // When the document returns an array, it becomes the list data directly; the entries are the
    // ImageEntry objects the renderer and getSelectedImage cast to.
    ImageEntry[] entries = session.getDocumentRef().getAllLayers();
    if (entries != null)
      imageList.setListData(entries);
    else
      imageList.removeAll();
  }

  public final void renameSelected()
  {
    ImageEntry selectedImage = getSelectedImage();
    if (selectedImage == null)
      return;
    try
    {
      // The prompt is prefilled with the current name. Cancelling returns null, and blank or
      // whitespace-only input leaves the name unchanged. Otherwise the untrimmed text is stored
      // and the list repainted so the renderer shows it.
      String txt = (String) JOptionPane.showInputDialog(this, "Rename Area: ", "Rename", JOptionPane.PLAIN_MESSAGE, null, null, selectedImage.getName());
      if (txt == null || txt.trim().equalsIgnoreCase(""))
        return;
      selectedImage.setName(txt);
      imageList.repaint();
    }
    catch(Exception e){}
  }
  
  /**
   * Returns the first selected value, or null when nothing is selected or the cast fails.
   */
  private ImageEntry getSelectedImage()
  {
    ImageEntry image = null;
    if(!selectionModel.isSelectionEmpty())
    {
      try { return (ImageEntry)imageList.getSelectedValues()[0]; }
      catch(Exception e){}
    }
    return image;
  }

  /**
   * Builds the suffix shown after an entry's name. Operation entries get " : {Special Op}" when
   * persistent or modified, else " : {Rectified}" for a warp. For a non-operation RenderedOp, a
   * "format" op adds " (not optimized)" and its first source is examined; a LoadImage op inserts "
   * : {File}" at the front. A format over LoadImage therefore yields " : {File} (not optimized)".
   * A null entry or image yields "".
   */
  public final String describeImage(ImageEntry image)
  {
    StringBuffer buff = new StringBuffer();
    if ((image == null) || (image.getImage() == null))
      return buff.toString();
    if (session.getDocumentRef().containsOperation(image))
    {
      if(image.isPersistent() || image.isModified())
        buff.append(" : {Special Op}");
      else if (RectifyDialog.isWarpImage(image.getImage()))
        buff.append(" : {Rectified}");
    }
    else if (image.getImage() instanceof RenderedOp)
    {
      RenderedOp img = (RenderedOp)image.getImage();
      if(img.getOperationName().equalsIgnoreCase("format"))
      {
        buff.append(" (not optimized)");
        img = (RenderedOp)img.getSourceImage(0);
      }
      if(img.getOperationName().equalsIgnoreCase("LoadImage"))
        buff.insert(0, " : {File}");
    }
    return buff.toString();
  }

  public final void updateImagePath()
  {
    ImageEntry imageEntry = getSelectedImage();
    PlanarImage img = null;
    PlanarImage warpImg = null;
    if(imageEntry != null)
      img = imageEntry.getImage();
    // Special case for a warp image
    if ((img != null) && (RectifyDialog.isWarpImage(img)))
    {
      // For a warp image, the entry is switched to the warp's source so the path dialog edits the
      // underlying file image; the warp is kept here and put back at the end.
      warpImg = img;
      img = img.getSourceImage(0);
      imageEntry.replaceImage(img);
    }
    // Nothing is done without a selection or image, or for an operation entry that is not a warp;
    // this matches the Edit Path enabling rule in updateButtons.
    if ((imageEntry == null) || (img == null) || (session.getDocumentRef().containsOperation(imageEntry) && (warpImg == null)))
      return;
    // The flag tells the dialog a warp source is being edited. The dialog may replace the entry's
    // image, which is detected by comparing it with the image from before.
    ImagePathDialog dpd = new ImagePathDialog(session.getDocumentRef(), imageEntry, (warpImg != null));
    SwingUtils.showCentered(dpd);
    PlanarImage newImg = imageEntry.getImage();
    if ((img != null) && (!img.equals(newImg)))
    {
      ImageProject doc = session.getDocumentRef();
      // The new file image becomes the warp's source and the warp is put back on the entry and
      // renamed; img and newImg then both refer to the warp, so the calls below receive that same
      // image twice.
      if (warpImg != null)
      {
        ((RenderedOp)warpImg).setSource(newImg, 0);
        imageEntry.replaceImage(warpImg);
        imageEntry.setName("Rectified image, " + imageEntry.getShortName());
        img = imageEntry.getImage();
        newImg = img;
      }
      // Document layers are updated first, then linked segments, then the image itself. The
      // boolean from replaceImage decides whether the user is told to reopen the project, after
      // the enabled states, combos, canvas, list, buttons and dependent layers are refreshed.
      doc.replaceImageInLayers(img, newImg);
      refreshLinks(imageEntry);
      boolean exit = doc.replaceImage(img, newImg);
      doc.updateEnabledStates();
      session.getViewerPanel().refreshCombos();
      session.getCanvas().setImage(newImg);
      imageList.repaint();
      updateButtons();
      session.getDocumentRef().recomputeDependentLayers(newImg);
      if (exit)
        JOptionPane.showMessageDialog(this, "The project must be closed and reopen to upate all the images ! ", "Update Image Path", JOptionPane.INFORMATION_MESSAGE);
    }
    // Restores the warp on the entry even when the dialog left the path unchanged, undoing the
    // temporary swap made above.
    if (warpImg != null)
      imageEntry.replaceImage(warpImg);
  }

  /**
   * Recalculates only the first segment whose viewer item is this very entry (reference
   * comparison), then stops; with no segments nothing happens.
   */
  private void refreshLinks(ImageEntry im)
  {
    ArrayList segments = session.getSegments();
    if(segments != null)
    {
      for(int i = 0; i < segments.size(); i++)
      {
        if(im == session.getViewerPanel().findItem((Segment)segments.get(i)))
        {
          ((Segment)segments.get(i)).recalculate();
          return;
        }
      }
    }
  }

  /**
   * Returns null for a missing entry or image. With at most one area the entry itself is returned
   * without asking. Otherwise the user picks an area: cancelling gives null, choosing areas[0]
   * returns the entry unchanged, and any other area is cropped into a new entry.
   */
  public static ImageEntry cropImage(Component comp, ImageEntry image, RegionShape[] areas)
  {
    ImageEntry cropImg = null;
    if (image == null || image.getImage() == null)
      return cropImg;
    if (areas.length > 1)
    {
      RegionShape area = null;
      try
      {
        area = (RegionShape)JOptionPane.showInputDialog(comp,
                                                        "Area : ",
                                                        "Cropping",
                                                        JOptionPane.PLAIN_MESSAGE,
                                                        new ImageIcon(MainWindow.getInstance().getClass().getResource("/com/norvinor/resources/icon16/areaEditor.png")),
                                                        areas,
                                                        "");
      }
      catch(Exception e){}
      if (area == null)
        return cropImg;
      if ((area != null) && (!area.equals(areas[0])) ) 
      { 
        PlanarImage source = image.getImage();
        // The crop rectangle comes from the chosen area combined with the source size through the
        // GeometryUtils helpers; width and height are the differences of the far and near edges.
        float x0 = GeometryUtils.clampNonNegative(area.x);
        float y0 = GeometryUtils.clampNonNegative(area.y);
        float x1 = GeometryUtils.minValue(area.x + area.width, source.getWidth());
        float y1 = GeometryUtils.minValue(area.y + area.height, source.getHeight());
        float w = x1 - x0;
        float h = y1 - y0;
        // Degenerate results are rejected: for example x0 = 10 and x1 = 10.5 give w = 0.5, below
        // one pixel, so null is returned, as it is when the origin lies past the image edge.
        if(x0 > source.getWidth() || y0 > source.getHeight() || w < 1 ||  h < 1)
          return null;
        // The JAI "crop" operation takes x, y, width and height as floats plus the source;
        // getRendering creates the image here, so a failure is caught and turned into null.
        ParameterBlock pb = new ParameterBlock();
        pb.add(x0).add(y0);
        pb.add(w).add(h);
        pb.addSource(source);
        PlanarImage crop = null;
        try{
          crop = JAI.create("crop", pb).getRendering(); 
          // The cropped entry keeps the original's name and persistent flag.
          cropImg = new ImageEntry(crop, image.getName(), image.isPersistent());
        }
        catch(Exception e){ return null; }
      }
      else
        cropImg = image;
    }
    else
      cropImg = image;
    return cropImg; 
  }
  
  /**
   * Leaves both buttons as they were when nothing is selected. Save is disabled for dirty entries.
   * Edit Path is off for the main layer, on for non-operation or warp entries, and off for other
   * operations.
   */
  private void updateButtons()
  {
    ImageEntry image = getSelectedImage();
    if(image == null)
      return;
    if(image.isDirty())
      saveButton.setEnabled(false);
    else
      saveButton.setEnabled(true);
    if(image.equals(session.getDocumentRef().getMainLayer()))
      editPathButton.setEnabled(false);
    else if(!session.getDocumentRef().containsOperation(image) || RectifyDialog.isWarpImage(image.getImage()))
      editPathButton.setEnabled(true);
    else
      editPathButton.setEnabled(false);
  }
  
  /**
   * Renderer that represent images as objects with a 
   * descriptive string and an icon.
   *
   */
  final class ImageCellRenderer extends DefaultListCellRenderer
  {
    /**
     * Outer-instance reference used to reach describeImage for each cell.
     */
    private ImageListEditor owner = ImageListEditor.this;
    
    public final Component getListCellRendererComponent(JList list,
                                                   Object value,
                                                   int index,
                                                   boolean isSelected,
                                                   boolean cellHasFocus)
    {
      if (isSelected)
      {
        setBackground(list.getSelectionBackground());
        setForeground(list.getSelectionForeground());
      }
      else
      {
        setBackground(list.getBackground());
        setForeground(list.getForeground());
      }
      // Assumes every list element is an ImageEntry, as supplied by updateList.
      ImageEntry entry = (ImageEntry)value;
      setText(entry.toString() + owner.describeImage(entry));
      setIcon(entry.getIcon());
      // Dirty entries are drawn in red, overriding the selection foreground set above.
      if (entry.isDirty())
        setForeground(Color.red);
      setEnabled(list.isEnabled());
      setFont(list.getFont());
      // The no-focus border is always applied, so a focused cell gets no focus outline.
      setBorder(noFocusBorder);
      return this;
    }
  }
}
