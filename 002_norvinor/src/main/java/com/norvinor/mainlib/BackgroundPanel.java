/*
 * Lets the user manage the project's list of Segment backgrounds: it shows them in a
 * single-selection list, adds, edits or deletes them, and can preview the selected one over the
 * project image. The list is read from the project in init, and every change goes through
 * refreshList, which passes it back with project.setSegments. Adding and editing open a
 * ProcessDialog held in extractor until reset disposes it. replaceBackground is the public way a
 * new or changed segment enters the list. Previews replace the canvas image with a thresholded
 * colouring built with JAI, and applyToProject puts the project image back; commit does this and
 * then calls reset.
 */
package com.norvinor.mainlib;

import com.norvinor.mainlib.tools.AppFonts;
import com.norvinor.mainlib.tools.ByteLutCollection;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.operator.factory.BinaryOp;
import com.norvinor.segmentation.ProcessDialog;
import com.norvinor.segmentation.Segment;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.renderable.ParameterBlock;
import java.util.ArrayList;

import javax.media.jai.JAI;
import javax.media.jai.LookupTableJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;
import javax.media.jai.operator.CompositeDescriptor;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** 
 * Panel used to handle a list of background used during segmentation analysis
 */
public final class BackgroundPanel extends JPanel implements Committable
    {

        private ProjectFrame project;
        private JPanel listPanel = new JPanel();
        private GridBagLayout listLayout = new GridBagLayout();
        private BorderLayout borderLayout = new BorderLayout();
        private JList backgroundList = new JList();
        private JScrollPane listScroll = new JScrollPane();
        private JPanel buttonPanel = new JPanel();
        private GridBagLayout buttonLayout = new GridBagLayout();
        private JButton deleteButton = new JButton();
        private JButton editButton = new JButton();
        private JButton addButton = new JButton();
        /**
         * The segments shown in the list, taken from project.getSegments() in init and handed back
         * to the project by every refreshList call; null is allowed and gives an empty list.
         */
        private ArrayList<Segment> backgrounds;
        /**
         * The open extraction dialog, or null. While it is non-null, startExtraction opens
         * nothing, so at most one dialog exists until reset disposes it.
         */
        private ProcessDialog extractor = null;
        /**
         * Set to single selection in init, so getSelectedValue identifies the one segment that
         * edit, delete and preview act on.
         */
        private DefaultListSelectionModel selectionModel = new DefaultListSelectionModel();
        private CompoundBorder panelBorder;
        private JPanel optionPanel = new JPanel();
        /**
         * When ticked, changing the selection recomputes the preview; when unticked, the selection
         * listener passes false to updatePreview, which then does nothing.
         */
        private JCheckBox displayCheck = new JCheckBox();
        private FlowLayout optionLayout = new FlowLayout();

        /**
         * Creates a new Panel
         * 
         * @param project the project whose backgrounds are handled
         */
        public BackgroundPanel(ProjectFrame project)
          {
              this.project = project;
              // Any exception from init is only printed, so the constructor still returns a panel,
              // possibly only partly built.
              try
                {
                    init();
                }
              catch(Exception e)
                {
                    e.printStackTrace();
                }
          }
        
        /**
         * Initialize GUI 
         */
        private void init()
          {
              // Captured so the anonymous listeners below can call this panel's package-private
              // methods.
              final BackgroundPanel panel = this;
              panelBorder = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(Color.white, new Color(178, 178, 178)), BorderFactory.createEmptyBorder(5, 5, 5, 5));
              selectionModel.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
              listPanel.setLayout(borderLayout);
              this.setLayout(listLayout);
              buttonPanel.setLayout(buttonLayout);
              // The Delete key, bound on key release, runs the same confirm-and-delete path as the
              // Delete button.
              backgroundList.getInputMap().put(KeyStroke.getKeyStroke("released DELETE"), "deleteCurItem");
              backgroundList.getActionMap().put("deleteCurItem", new AbstractAction("deleteCurItem")
                {
            
                public void actionPerformed(ActionEvent event)
                {
                    panel.deleteSelectedItem();
                }}
                  );
              deleteButton.addActionListener(new ActionListener()
                  {
                      public void actionPerformed(ActionEvent e)
                        {
                            panel.deleteSelectedItem();
                        }
                  });
              
              deleteButton.setText("Delete");
              deleteButton.setToolTipText("Delete the selected background");
              editButton.addActionListener(new ActionListener()
                  {
                      public void actionPerformed(ActionEvent e)
                        {
                            panel.editSelected();
                        }
                  });
              editButton.setText("Edit");
              editButton.setToolTipText("Modify a background");
              addButton.addActionListener(new ActionListener()
                  {
                      public void actionPerformed(ActionEvent e)
                        {
                            panel.addBackground();
                        }
                  });
              addButton.setText("Add");
              addButton.setToolTipText("Add a new background to the list");
              backgroundList.setBorder(panelBorder);
              backgroundList.setSelectionModel(selectionModel);
              backgroundList.addMouseListener(new MouseAdapter()
                  {
                      @Override
                      public void mouseClicked(MouseEvent e)
                        {
                            // Only a double click opens the editor; a single click just changes
                            // the selection.
                            if(e.getClickCount() == 2)
                              {
                                  panel.editSelected();
                              }
                        }
                  });
              listScroll.setPreferredSize(new Dimension(200, 100));
              displayCheck.setFont(AppFonts.getFont11());
              displayCheck.setText("Display when selecting");
              displayCheck.addActionListener(new ActionListener()
                  {
                      public void actionPerformed(ActionEvent e)
                        {
                            panel.displayToggled();
                        }
                  });
              optionPanel.setLayout(optionLayout);
              optionLayout.setAlignment(FlowLayout.LEFT);
              optionLayout.setHgap(5);
              optionLayout.setVgap(2);
              this.add(listPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
              listPanel.add(listScroll, BorderLayout.CENTER);
              listPanel.add(buttonPanel, BorderLayout.SOUTH);
              buttonPanel.add(addButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 15, 5, 0), 0, 0));
              buttonPanel.add(editButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 15, 5, 0), 0, 0));
              buttonPanel.add(deleteButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 15, 5, 15), 0, 0));
              listPanel.add(optionPanel, BorderLayout.NORTH);
              optionPanel.add(displayCheck);
              listScroll.getViewport().add(backgroundList, null);
              // The list must be fetched from the project before refreshList, which both fills the
              // JList and writes the same list back to the project.
              backgrounds = project.getSegments();
              refreshList();
              selectionModel.addListSelectionListener(new ListSelectionListener()
                  {
                      public void valueChanged(ListSelectionEvent e)
                        {
                            // Ignores events fired while the selection is still moving, so a drag
                            // across rows triggers one preview rather than one per row, each of
                            // which would build a new JAI image.
                            if(!e.getValueIsAdjusting())
                              {
                                  updatePreview(displayCheck.isSelected());
                              }
                        }
                  });
          }
        
        /**
         * Refresh image preview displayed in the viewer panel
         * 
         * @param redoProcess true to compute and display the preview of the selected background
         */
        private void updatePreview(boolean redoProcess)
          {
            // With false nothing changes, so the canvas keeps whatever image it shows now.
            if(redoProcess)
              {
                Segment wHolder = getSelectedBackground();
                if(wHolder != null)
                  {
                    
                    ImageEntry sInfo = project.getViewerPanel().findItem(wHolder);
                    // If the viewer has no image entry for this segment, there is nothing to
                    // threshold, so the plain project image is shown instead.
                    if(sInfo == null)
                      {
                        applyToProject();
                        return;
                      }
                    PlanarImage segSource = sInfo.getImage();
                    
                    // These arrays are used as threshold bounds: colorizeGray reads only their
                    // first elements, and colorThresholdComposite passes them whole to the mask
                    // operation.
                    double[] lowValues = wHolder.getXPoints();
                    double[] highValues = wHolder.getYPoints();

                    PlanarImage modifiedImage = null;
                    int sourceImageBandCount = segSource.getSampleModel().getNumBands();
                    // Images with one band get a lookup-table colouring and images with three
                    // bands get a masked composite. For any other band count modifiedImage stays
                    // null and the canvas is left unchanged.
                    if(sourceImageBandCount == 1)
                      {
                        modifiedImage = colorizeGray(segSource, lowValues, highValues, wHolder.getColor());
                      }
                    else if(sourceImageBandCount == 3)
                      {
                        PlanarImage ihsImage = null;
                        // An inverted segment's threshold is applied to the image returned by
                        // ImageSourceCombos.toIHS; otherwise the source image is thresholded as it
                        // is.
                        if(wHolder.isInverted())
                          {
                            ihsImage = ImageSourceCombos.toIHS(segSource);
                          }
                        else
                          {
                            ihsImage = segSource;
                          }
                        if(ihsImage != null)
                          {
                            // The composite is painted over the project's own image, not over the
                            // viewer entry's image that was thresholded.
                            PlanarImage originalImage = project.getImage();
                            modifiedImage = colorThresholdComposite(originalImage, ihsImage, lowValues, highValues, wHolder.getColor());
                          }
                      }
                    if(modifiedImage != null)
                      {
                        // Rendering a JAI chain can fail only when the canvas pulls pixels, so on
                        // any exception the canvas falls back to the unmodified entry image.
                        try
                          {
                            this.project.getCanvas().setImage(modifiedImage);
                          }
                        catch(Exception e)
                          {
                            this.project.getCanvas().setImage(segSource);
                          }
                      }
                  }
              }
          }

        /**
         * Fills the JList from backgrounds and always passes the list back with
         * project.setSegments, even when it is null. Every method that changes backgrounds calls
         * this afterwards so the JList and the project hold the same content.
         */
        private synchronized void refreshList()
          {
              if(backgrounds == null) 
                {
                  backgroundList.removeAll();
                }
              else
                {
                  backgroundList.setListData(backgrounds.toArray());
                }
              project.setSegments(backgrounds);
          }

        /**
         * @see com.norvinor.mainlib.Committable#commit()
         * 
         */
        public final boolean commit()
          {
            // The canvas may be showing a preview; putting the project image back first means
            // committing never leaves a preview on screen.
            if(!selectionModel.isSelectionEmpty()) // if a background is selected, restore the project image
              {
                applyToProject();
              }
              reset();
              return true;
          }

        /**
         * Reset component state (clears current selection). 
         * 
         */
        public final void reset()
          {
              // Clearing the selection fires the selection listener, but with nothing selected
              // updatePreview finds no segment and does nothing.
              selectionModel.clearSelection();
              if(extractor != null)
                {
                  // Disposing and clearing the field is what allows the next Add or Edit to open a
                  // new dialog.
                  extractor.dispose();
                  extractor = null;
                }
          }

        protected final void finalize()  throws Throwable
          {
              // Drops the references to the project and the segment list when the panel is
              // finalized.
              project = null;
              backgrounds = null;
              super.finalize();  
          }

        /**
         * 
         * @return the current selected background (if any). Null if nothing is selected.
         */
        private Segment getSelectedBackground()
          {
              // Checks the selection model first, so null means nothing is selected, not a null
              // entry in the list.
              if(!selectionModel.isSelectionEmpty())
                {
                  return (Segment) backgroundList.getSelectedValue();
                }
              return null;
          }

        /**
         * Called when a background is required to perform action.
         * If nothing is selected displays a message dialog.
         * @param actionName
         * @return true if a dialog was displayed, reporting that nothing was selected
         */
        private boolean requireSelection(String actionName)
          {
              // The return value is inverted from what the name suggests: true means nothing is
              // selected, the error was shown, and the caller must stop.
              if(selectionModel.isSelectionEmpty())
                {
                  JOptionPane.showMessageDialog(this, "No background is selected !", actionName, JOptionPane.ERROR_MESSAGE);
                  return true;
                }
              return false;
          }

        /**
         * Delete the current selected background
         * A confirmation dialog is displayed before deletion
         */
        final void deleteSelectedItem()
          {
            if(requireSelection("Delete a Background"))
              {
                return;
              }
            int confirmation = JOptionPane.showConfirmDialog(this, "The selected background will be deleted  !\n" +
                                                                           "         Do you want to continue ?", "Delete Background",
                                                                   JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            // Any answer other than Yes, including closing the dialog, leaves the list unchanged.
            if(confirmation == JOptionPane.YES_OPTION)
              {
                Segment wHolder = getSelectedBackground();
                if(wHolder != null)
                  {
                      backgrounds.remove(wHolder);
                      refreshList();
                      // With previews on, the canvas may still show the deleted segment, so the
                      // project image is put back.
                      if(displayCheck.isSelected())
                        {
                          applyToProject();
                        }
                  }
              }
          }

        /**
         * Opens the extraction dialog on the selected segment. Returns silently without a message
         * when the viewer has no entry for it or when the lookup or dialog start throws.
         */
        final void editSelected()
          {
            // The segment is read before the selection check; when nothing is selected the check
            // below returns before this null value is used.
            final Segment wHolder = getSelectedBackground();
            if(requireSelection("Modify a Background"))
              {
                return;
              }  
            try
              {
                ImageEntry sInfo = project.getViewerPanel().findItem(wHolder);
                if(sInfo == null)
                  {
                    return;
                  }
                startExtraction(wHolder); // starts extraction process
              }
            catch(Exception e)
              {
                return;
              }
          }
        
        /**
         * A null segment starts a new extraction, as addBackground does. The call is ignored while
         * a dialog is already open; the first row is selected and expanded only after the dialog
         * is visible.
         */
        private void startExtraction(Segment wHolder)
          {
            if(extractor == null)
              {
                extractor = new ProcessDialog("Background Extraction", this, wHolder);
                SwingUtils.centerWindow(extractor);
                extractor.setVisible(true);
                extractor.selectFirstRow();
                extractor.expandFirstRow(0);
              }
                
          }

        final void addBackground()
          {
            startExtraction((Segment) null);
          }

        /**
         * Returns the actual project
         * @return the actual project
         */
        public final ProjectFrame getProject()
          {
              return project;
          }

        /**
         * Replaces or add a background  by the input new Holder
         * @param newHolder holder to be added in the list.
         * @param oldHolder the holder to be removed when inserting newHolder in the list.
         *        If oldHolder is null, newHolder is added at the end of the list
         */
        public final void replaceBackground(Segment newHolder, Segment oldHolder)
          {
              // Replacing keeps the old position. For example, with [A, B, C] and old B, indexOf
              // gives 1, B is removed and new D is inserted at 1, giving [A, D, C]. If oldHolder
              // is not in the list, remove returns false and newHolder is not added at all.
              if(oldHolder != null)
                {
                  int oldIndex = backgrounds.indexOf(oldHolder);
                  if(backgrounds.remove(oldHolder))
                    {
                      backgrounds.add( oldIndex, newHolder);
                    }
                }
              else
                {
                  // With no old segment the new one is appended, so it appears last in the JList.
                  backgrounds.add(newHolder);
                }
              refreshList();
          }

        /**
         * Discards any preview by showing the project's unmodified image on the canvas.
         */
        private synchronized void applyToProject()
          {
            project.getCanvas().setImage(project.getImage());
          }
    
        /**
         * Applies a simple thresholding on a gray image
         * The returned image is obtained by applying a color lookup table on the source image
         * @param sourceImage must be a one band image
         * @param lowValues lower bounds of the threshold
         * @param highValues upper bounds of the threshold
         * @param maskColor color used to display the mask of gray in the result
         * @return a colorized gray image with the input mask color in the ragion of values
         */
        public static PlanarImage colorizeGray(PlanarImage sourceImage, double[] lowValues, 
                                   double[] highValues, Color maskColor)
            {
                // Starts from the gray table, which this method indexes as three rows of 256
                // entries, so values outside the threshold keep their gray output.
                byte[][] binaryLUT = ByteLutCollection.grays(); // 8 bit LUT
                boolean reverted = false;
                // Only the first element of each bounds array is used. A low bound above the high
                // bound selects a wrapped range: with low 200 and high 50, the values 0..50 and
                // 200..255 are coloured. With low 50 and high 200, only 50..200 are coloured.
                if(lowValues[0] > highValues[0])
                  {
                    reverted = true;
                  }
                // apply threshold values on each element of the LUT
                for(int i = 0; i < 256; i++)
                  {
                    boolean belongsToThreshold;
                    if(reverted)
                      {
                        belongsToThreshold = (i >= lowValues[0]) || (i <= highValues[0]);
                      }
                    else
                      {
                        belongsToThreshold = (i >= lowValues[0]) && (i <= highValues[0]);
                      }
                    if(belongsToThreshold)
                      {
                        // The int colour components (0..255) are cast to byte, so values above 127
                        // become negative bytes; the lookup reads them back as 128..255.
                        binaryLUT[0][i] = (byte) maskColor.getRed();
                        binaryLUT[1][i] = (byte) maskColor.getGreen();
                        binaryLUT[2][i] = (byte) maskColor.getBlue();
                      }
                  }
                LookupTableJAI lookup = new LookupTableJAI(binaryLUT);
                ParameterBlock pb;
                pb = new ParameterBlock();
                // The source is passed through BinaryOp.toBinaryFormat before the lookup. Because
                // the table has three rows, the one-band input gives a three-band coloured output.
                pb.addSource(BinaryOp.toBinaryFormat(sourceImage));
                pb.add(lookup);
                PlanarImage modifiedImage = JAI.create("lookup", pb, null);
                return modifiedImage;       
            }
    
        
        /**
         * Builds a mask from the threshold bounds on sourceImage, then blends originalImage with a
         * solid image in maskColor, using the mask as the first source's alpha. The solid image
         * takes sourceImage's size, so both inputs are meant to cover the same area.
         */
        public static PlanarImage colorThresholdComposite( PlanarImage originalImage, PlanarImage sourceImage, double[] lowValues, double[] highValues, Color maskColor)
            {
                PlanarImage modifiedImage;
                ParameterBlock pb;
                
                pb = new ParameterBlock();
                pb.addSource(sourceImage);
                pb.add(lowValues);
                pb.add(highValues);
                // The mask comes from a JAI operation looked up by the registered name
                // ColorTresholdMask, with the low and high arrays as its two parameters.
                RenderedOp mask = JAI.create("ColorTresholdMask", pb);

                PlanarImage solidImage = ColorImages.createSolidImage(maskColor, sourceImage.getWidth(), sourceImage.getHeight());
                
                pb = new ParameterBlock();
                pb.addSource(originalImage); //first Source
                pb.addSource(solidImage); // second Source
                pb.add(mask); // mask
                // The null is the second source's alpha and the false marks the alpha as not
                // premultiplied; the composite parameters must be added in this order.
                pb.add(null);
                pb.add(Boolean.valueOf(false));
                                
                // composition alpha in first source, no alpha in second source, no alpha in destination
                pb.add(CompositeDescriptor.NO_DESTINATION_ALPHA);
                modifiedImage = JAI.create("composite", pb, null);
                return modifiedImage;
            }
    
        /**
         * Invoked when the 'display' check box is toggled
         * 
         */
        public final void displayToggled()
          {
            // Ticking the box shows the preview for the current selection at once instead of
            // waiting for the next selection change; unticking restores the project image.
            if(displayCheck.isSelected())
              {
                updatePreview(true);
              }
            else
              {
                applyToProject();
              }
          }


    }
