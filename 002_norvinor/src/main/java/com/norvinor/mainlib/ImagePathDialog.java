/*
 * Lets the user point the project's main image (no entry given) or an existing image entry at a
 * file on disk. The constructor prefills the path and border title, browse only fills the text
 * field, and nothing in the project changes until confirm succeeds. Confirm disposes the dialog
 * once it has applied a choice, while Cancel and the window's close button both go through cancel.
 */
package com.norvinor.mainlib;

import com.norvinor.mainlib.config.AppConfig;
import com.norvinor.mainlib.tools.AppFonts;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.media.jai.PlanarImage;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public final class ImagePathDialog extends JDialog {
   /**
    * Source file of the entry's current image, found at construction; confirm compares the newly
    * chosen file with it, so picking the same file again leaves the entry untouched.
    */
   private File imageFile;
   private ImageProject document;
   /**
    * When true, confirm accepts an image of any width and height instead of requiring the
    * project's dimensions.
    */
   private boolean skipSizeCheck = false;
   private JPanel contentPanel = new JPanel();
   private BorderLayout contentLayout = new BorderLayout();
   private JPanel buttonPanel = new JPanel();
   private GridBagLayout buttonLayout = new GridBagLayout();
   private JButton cancelButton = new JButton();
   private JButton okButton = new JButton();
   private JPanel pathPanel = new JPanel();
   private GridBagLayout pathLayout = new GridBagLayout();
   private JLabel pathLabel = new JLabel();
   /**
    * Null means the dialog resolves the project's main image; otherwise it is the entry whose
    * image may be replaced.
    */
   private ImageEntry imageEntry;
   private TitledBorder pathBorder = new TitledBorder("Main Image");
   private JTextField pathField = new JTextField();
   private JButton browseButton = new JButton();
   private JLabel sizeLabel = new JLabel();
   private JLabel noteLabel = new JLabel();
   
   private ImagePathDialog() {
      try {
         this.initComponents(); 
         this.pack();
      } catch (Exception e) {
         e.printStackTrace();
      } 
   }
   
   /**
    * Modal over the main window, so showing it blocks the caller until it is disposed. The fields
    * are set before initComponents runs because that method reads the document size, the note text
    * and the border title.
    */
   public ImagePathDialog(ImageProject project, ImageEntry entry, boolean skipSizeCheck) {
      super(MainWindow.getMainWindow(), "Resolving Image Path", true);
      this.document = project;
      this.imageEntry = entry;
      this.skipSizeCheck = skipSizeCheck;
      if (entry == null) {
         this.noteLabel.setText("Note: Keeping the path empty enables to load the project with a white image");
      } else {
         this.imageFile = ImageSourceCombos.findSourceFile(entry.getImage());
         if (this.imageFile != null)
            this.pathField.setText(this.imageFile.getPath()); 
         if (!entry.equals(project.getMainLayer()))
            this.pathBorder.setTitle("Additional image"); 
      } 
      try {
         this.initComponents(); 
         this.pack();
      } catch (Exception e) {
         e.printStackTrace();
      } 
   }
   
   private void initComponents() {
      this.contentPanel.setLayout(this.contentLayout);
      this.contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
      this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      this.buttonPanel.setLayout(this.buttonLayout);
      this.cancelButton.setText("Cancel");
      this.cancelButton.setFont(AppFonts.getFont11());
      this.cancelButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
               ImagePathDialog.this.cancel(); 
            }
         });
      this.okButton.setFont(AppFonts.getFont11());
      this.okButton.setText("OK");
      this.okButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
               ImagePathDialog.this.confirm(); 
            }
         });
      this.pathPanel.setLayout(this.pathLayout);
      this.pathLabel.setText("Path :");
      this.pathLabel.setFont(AppFonts.getFont11());
      this.pathPanel.setBorder(this.pathBorder);
      this.browseButton.setText(" ... ");
      this.browseButton.addActionListener(new ActionListener() {
             public final void actionPerformed(ActionEvent ae) {
                ImagePathDialog.this.browse(); 
             }
          });
      this.pathField.setMinimumSize(new Dimension(270, 20));
      this.pathField.setPreferredSize(new Dimension(270, 20));
      this.sizeLabel.setText("Width : " + this.document.getWidth() + "  Height : " + this.document.getHeight());
      this.sizeLabel.setFont(AppFonts.getFont11());
      this.noteLabel.setFont(AppFonts.getFont11());
      this.contentPanel.add(this.pathPanel, "North");
      this.contentPanel.add(this.buttonPanel, "South");
      this.getContentPane().add(this.contentPanel, "Center");
      // Anchor 13 is east with no fill; the OK cell's horizontal weight of 1.0 takes the spare
      // width, so OK sits beside Cancel at the right.
      this.buttonPanel.add(this.okButton, new GridBagConstraints(0, 1, 1, 1, 1.0D, 0.0D, 13, 
               0, new Insets(30, 25, 10, 25), 0, 0));
      this.pathPanel.add(this.pathLabel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 17, 
               0, new Insets(10, 10, 0, 0), 0, 0));
      this.pathPanel.add(this.pathField, new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, 17, 
               0, new Insets(10, 2, 0, 0), 0, 0));
      this.pathPanel.add(this.browseButton, new GridBagConstraints(2, 0, 1, 1, 0.0D, 0.0D, 17, 
               0, new Insets(10, 5, 0, 10), 0, 0));
      this.pathPanel.add(this.sizeLabel, new GridBagConstraints(1, 1, 2, 1, 0.0D, 0.0D, 17, 
               0, new Insets(5, 0, 0, 0), 0, 0));
      this.pathPanel.add(this.noteLabel, new GridBagConstraints(0, 2, 3, 1, 0.0D, 0.0D, 17, 
               0, new Insets(10, 5, 10, 0), 0, 0));
      this.buttonPanel.add(this.cancelButton, new GridBagConstraints(1, 1, 1, 1, 0.0D, 1.0D, 14, 
               0, new Insets(30, 0, 10, 5), 0, 0));
   }
   
   @Override
   protected final void processWindowEvent(WindowEvent we) {
      super.processWindowEvent(we);
      // ID 201 is WindowEvent.WINDOW_CLOSING, so closing the window acts like the Cancel button.
      if (we.getID() == 201)
         cancel(); 
   }
   
   @Override
   protected final void finalize() throws Throwable {
      super.finalize();
   }
   
   /**
    * Cancelling in the main-image case still marks the main layer dirty before closing.
    */
   public final void cancel() {
      if (this.imageEntry == null)
         this.document.getMainLayer().setDirty(true); 
      this.dispose();
   }
   
   /**
    * A non-empty path that fails to load or fails the size check returns without disposing, so the
    * user can correct it. An empty path also returns without disposing when an entry is given.
    * With no entry, an empty path installs a blank image covering the project bounds.
    */
   public final void confirm() {
      String path = this.pathField.getText();
      PlanarImage result = null;
      PlanarImage image = null;
      if (!path.trim().equals("")) {
         image = ColorImages.loadImage(path);
         if (image != null) {
            // For example, a 1024 by 768 file in a 1024 by 1024 project is rejected here with a
            // message unless skipSizeCheck is set.
            if (!this.skipSizeCheck && (
               image.getWidth() != this.document.getWidth() || 
               image.getHeight() != this.document.getHeight())) {
                  JOptionPane.showMessageDialog(this, "Image does not have the same size as the main image of the project.", 
                        "Image Path", 
                        JOptionPane.ERROR_MESSAGE);
                  result = null;
               } else {
                  // Colour images are always retiled; other images are retiled only when their
                  // tiles are not 512 by 512, so a grey image already tiled at 512 is used as
                  // loaded.
                  if (ColorImages.isColorImage(image)) {
                     image = ColorImages.convertToTiled(image);
                  } else if (image.getTileWidth() != 512 || image.getTileHeight() != 512) {
                     image = ColorImages.convertToTiled(image);
                  } 
                  result = image;
            } 
         } else {
            result = null;
         } 
      } else {
         result = image;
      } 
      PlanarImage selected = result;
      if (result == null) {
         // Reaching here with a non-empty path means the load or the size check failed, so the
         // dialog stays open.
         if (this.imageEntry != null || !path.trim().equals(""))
            return; 
         PlanarImage blank = CalibrationTarget.createBlank(this.document.getBounds());
         this.document.setMainImage(blank);
      } else if (this.imageEntry == null) {
         this.document.setMainImage(selected);
      } else {
         File sourceFile = ImageSourceCombos.findSourceFile(selected);
         // A null source file or the same file as before leaves the entry unchanged but still
         // closes the dialog; otherwise the entry takes the new image and is renamed after the
         // file.
         if (sourceFile != null && !sourceFile.equals(this.imageFile)) {
            this.imageEntry.replaceImage(selected);
            this.imageEntry.setName(sourceFile.getName());
         } 
      } 
      this.dispose();
   }
   
   public final void browse() {
      String startPath = this.pathField.getText();
      if (startPath.equalsIgnoreCase(""))
         startPath = AppConfig.getLastDirectory(); 
      JFileChooser chooser = new JFileChooser(startPath);
      // Mode 0 is JFileChooser.FILES_ONLY, so directories cannot be chosen.
      chooser.setFileSelectionMode(0);
      chooser.setMultiSelectionEnabled(false);
      FileChooserUtil.configureImageChooser(chooser);
      File selectedFile = null;
      // 0 is JFileChooser.APPROVE_OPTION; the chosen path only fills the field, and nothing is
      // loaded until OK.
      if (chooser.showOpenDialog(this) == 0) {
         selectedFile = chooser.getSelectedFile();
         if (selectedFile != null) {
            this.pathField.setText(selectedFile.getPath());
            return;
         } 
      } 
      return;
   }
}
