/*
 * Lets the user pick an image file and a saved project file, then copies chosen parts of that
 * project's settings into the given ImageProject and opens it as a new document. The two browse
 * methods only fill the path fields, and the checkboxes only mark which settings slots to keep;
 * nothing is read until OK calls performImport. That method loads the image, loads the settings
 * array, blanks each unchecked slot by its ParamKey index, drops areas that lie outside the image,
 * and may swap the project field for an ImageProject held in the settings before opening it.
 */
package com.norvinor.mainlib;

import com.norvinor.drawing.Layer;
import com.norvinor.mainlib.config.AppConfig;
import com.norvinor.mainlib.tools.AppFonts;
import com.norvinor.segmentation.RegionShape;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.media.jai.PlanarImage;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * <p>Title: ImportProjectDialog</p>
 * <p>Description: Used to import data from one document into a new ImageProject</p>
 */
public final class ImportProjectDialog extends JDialog
{
    /** The graphic components container */
    private JPanel mainPanel = new JPanel();

    /** The layout to arrange the main panel */
    private BorderLayout borderLayout = new BorderLayout();

    /** The button panel */
    private JPanel buttonPanel = new JPanel();

    /** The layout to arrange the command buttons */
    private GridBagLayout buttonLayout = new GridBagLayout();


    /** Button to cancel dialog */
    private JButton cancelButton = new JButton();

    /** Button to import data into a new document */
    private JButton okButton = new JButton();

    /** Panel for opening main image */
    private JPanel imagePanel = new JPanel();

    /** Layout panel for opening main image */
    private GridBagLayout imageLayout = new GridBagLayout();

    /** Label for text field containing full path to main image source */
    private JLabel imagePathLabel = new JLabel();

    /** Title border for main image panel */
    private TitledBorder imageBorder = new TitledBorder("Main Image");

    /** Text field containing full path to the main image filename */
    private JTextField imagePathField = new JTextField();

    /** Button to browse to the main image filename */
    private JButton imageBrowseButton = new JButton();

    /** Panel containing the data to import */
    private JPanel dataPanel = new JPanel();

    /** Layout for data panel */
    private GridBagLayout dataLayout = new GridBagLayout();

    /** Text field containing the file path of the data file */
    private JTextField dataPathField = new JTextField();

    /** Label for data path text field */
    private JLabel dataPathLabel = new JLabel();

    /** Button to browse to the data file */
    private JButton dataBrowseButton = new JButton();

    /** Checkbox to select 'File description' items in the Metadata */
    private JCheckBox descriptionCheckBox = new JCheckBox();

    /** Checkbox to select 'Calibration' items in the Metadata */
    private JCheckBox calibrationCheckBox = new JCheckBox();

    /** Checkbox to select 'Background' items in the Metadata */
    private JCheckBox backgroundCheckBox = new JCheckBox();

    /** Checkbox to select 'Image Factory' items in the Metadata */
    private JCheckBox imageFactoryCheckBox = new JCheckBox();

    /** Checkbox to select the Area List */
    private JCheckBox areaListCheckBox = new JCheckBox();

    /** Checkbox to select the Point Counting Classes */
    private JCheckBox pointCountingCheckBox = new JCheckBox();

    /** Checkbox to select the Object Extraction Classes */
    private JCheckBox objectExtractionCheckBox = new JCheckBox();

    /** Checkbox to select the Markers Extraction Classes */
    private JCheckBox markerCheckBox = new JCheckBox();

    /** Checkbox to select Project Preferences */
    private JCheckBox preferencesCheckBox = new JCheckBox();

    /** The project to import data in */
    private ImageProject project;


    /**
     * Create an uninitialised dialog box
     * 
     * @see #ImportProjectDialog(ImageProject project)
     */
    private ImportProjectDialog()
    {
        // Builds the same components but leaves project null, with no owner and no title; only the
        // public constructor stores a project for performImport to fill.
        try
        {
            this.initComponents();
            this.pack();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Create a dialog used to import data from a project into 
     * this new ImageProject
     * 
     * @param project The project to import data in
     */
    public ImportProjectDialog(final ImageProject project)
    {
        // Modal and owned by the main window, so showing it blocks input to the main window until
        // the dialog is disposed.
        super(MainWindow.getInstance(), "New Project from another Project", true);

        // Stored before the components exist; it is read only by performImport, which may later
        // replace it with the image project found in the loaded settings.
        this.project = project;
        try
        {
            this.initComponents();
            // Packed after every component is added so the window takes the preferred sizes of the
            // three panels.
            this.pack();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }    

    /** Initialise components of dialog */
    private void initComponents()
    {
        this.mainPanel.setLayout(borderLayout);

        // Closing from the title bar disposes the dialog without importing anything.
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        this.buttonPanel.setLayout(buttonLayout);
        this.cancelButton.setText("Cancel");
        this.cancelButton.setFont(AppFonts.getFont11());
        this.cancelButton.addActionListener(new java.awt.event.ActionListener () 
        {
            public void actionPerformed(final ActionEvent e) 
            {
                // Cancel discards the dialog only; the project passed in is left untouched.
                dispose();
            }
        }
        );
        
        this.okButton.setFont(AppFonts.getFont11());
        this.okButton.setText("OK");
        this.okButton.addActionListener(new java.awt.event.ActionListener () 
        {
            public void actionPerformed(final ActionEvent e) 
            {
                // The dialog closes itself only when a settings array was loaded; if the image or
                // the project file fails to load, it stays open with no message.
                performImport();
            }
        }
        );
        
        this.imagePanel.setLayout(imageLayout);
        this.imagePathLabel.setText("File path :");
        this.imagePathLabel.setFont(AppFonts.getFont11());
        this.imagePanel.setBorder(imageBorder);
        this.imageBrowseButton.setText(" ... ");
        this.imageBrowseButton.addActionListener(new java.awt.event.ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                browseImagePath();
            }
        }
        );

        // Fixed minimum and preferred sizes keep the empty path field 270 pixels wide instead of
        // shrinking to its text.
        this.imagePathField.setMinimumSize(new Dimension(270, 20));
        this.imagePathField.setPreferredSize(new Dimension(270, 20));

        this.dataPanel.setBorder(new TitledBorder("Importing Project Data"));
        this.dataPanel.setLayout(dataLayout);
        this.dataPathField.setMinimumSize(new Dimension(270, 20));
        this.dataPathField.setPreferredSize(new Dimension(270, 20));
        this.dataPathLabel.setFont(AppFonts.getFont11());
        this.dataPathLabel.setText("File path :");
        this.dataBrowseButton.setText(" ... ");
        this.dataBrowseButton.addActionListener(new java.awt.event.ActionListener () 
        {
            public void actionPerformed(final ActionEvent e) 
            {
                browseDataPath();
            }
        }
        );

        // Every checkbox starts selected, so by default every category is kept; each cleared box
        // later sets one settings slot to null.
        this.descriptionCheckBox.setSelected(true);
        this.descriptionCheckBox.setText(MeasureType.G_DESCRIPTION.getLabel());
        this.calibrationCheckBox.setSelected(true);
        this.calibrationCheckBox.setText(MeasureType.CALIBRATION.getLabel());
        this.backgroundCheckBox.setSelected(true);
        this.backgroundCheckBox.setText(MeasureType.BACKGROUND.getLabel());
        this.imageFactoryCheckBox.setSelected(true);
        this.imageFactoryCheckBox.setText(MeasureType.IMAGEFACTORY.getLabel());
        this.areaListCheckBox.setSelected(true);
        this.areaListCheckBox.setText("Area list");
        this.objectExtractionCheckBox.setSelected(true);
        this.objectExtractionCheckBox.setText("Object Extraction classes");
        this.pointCountingCheckBox.setSelected(true);
        this.pointCountingCheckBox.setText("Point Counting classes");
        this.markerCheckBox.setSelected(true);
        this.markerCheckBox.setText("Markers classes");
        this.preferencesCheckBox.setSelected(true);
        this.preferencesCheckBox.setText("Project Preferences");

        // Cancel sits in column 1 with no horizontal weight, while OK in column 0 takes all spare
        // width and anchors east, so both buttons end up together on the right.
        this.buttonPanel.add(cancelButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0
            ,GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(30, 0, 10, 25), 0, 0));

        this.mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        this.getContentPane().add(mainPanel, BorderLayout.CENTER);
        this.buttonPanel.add(okButton, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(30, 25, 10, 25), 0, 0));
        // The image panel stays at its preferred height at the top, and the data panel in the
        // centre receives any extra space.
        this.mainPanel.add(imagePanel, java.awt.BorderLayout.NORTH);
        this.mainPanel.add(dataPanel, BorderLayout.CENTER);
        // Image row: label in column 0, path field spanning columns 1 and 2 and taking all
        // horizontal weight, browse button in column 3.
        this.imagePanel.add(imagePathLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
        this.imagePanel.add(imagePathField, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 2, 5, 0), 0, 0));
        this.imagePanel.add(imageBrowseButton, new GridBagConstraints(3, 0, 1, 1, 0, 0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        // Data grid: row 0 holds the path, rows 1 to 4 hold the metadata boxes in columns 0 and 1
        // and the class and area boxes in column 2, and row 5 holds the preferences box.
        this.dataPanel.add(dataPathLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        this.dataPanel.add(descriptionCheckBox, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        this.dataPanel.add(calibrationCheckBox, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        this.dataPanel.add(backgroundCheckBox, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        this.dataPanel.add(imageFactoryCheckBox, new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        this.dataPanel.add(dataBrowseButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        this.dataPanel.add(dataPathField, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 2, 0, 0), 0, 0));
        this.dataPanel.add(objectExtractionCheckBox, new GridBagConstraints(2, 2, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
        this.dataPanel.add(areaListCheckBox, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0, 0));
        this.dataPanel.add(pointCountingCheckBox, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
        this.dataPanel.add(markerCheckBox, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
        this.dataPanel.add(preferencesCheckBox, new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
    }


    /**
     * Process window events for this dialog
     * 
     * @param e The window event to process
     */
    protected final void processWindowEvent(final WindowEvent e)
    {
        // The superclass runs first so window listeners still receive the event before the dialog
        // is disposed on closing.
        super.processWindowEvent(e);

        if (e.getID() == WindowEvent.WINDOW_CLOSING)
        {
            this.dispose();
        }
    }

    /**
     * Finalizes this dialog
     * 
     * @see java.lang.Object#finalize
     */
    protected final void finalize() throws Throwable
    {
        // Only delegates to the superclass; the dialog keeps no resources of its own to release.
        super.finalize();
    }



    /**
     * Implement data import from one project into a new empty project.<br>
     * 
     * Nothing is imported if the main image cannot be loaded.
     */
    public final void performImport()
    {
        final String path = this.imagePathField.getText();
        final PlanarImage newImage;
        // Returns null when the file cannot be loaded, which ends the import before the project
        // file is even read.
        PlanarImage image = ColorImages.loadImage(path); 
        if (image == null) 
        {
            newImage = null;
        }
        else
        {
            // Images that need conversion go through convertToTiled; others are retiled only when
            // a tile side differs from 512, so a 256 by 256 tiled image is retiled and a 512 by
            // 512 one is kept as loaded.
            if (ColorImages.needsConversion(image))
            {
                image = ColorImages.convertToTiled(image);
            }
            else if (image.getTileWidth() != 512 || image.getTileHeight() != 512)
            {
                image = ColorImages.retile(image);
            }
            newImage = image;
        }

        if (newImage == null)
        {
            // No image means nothing is imported and the dialog remains open for another try.
            return;
        }

        // The project file is read from the data path field; a null or empty array skips the whole
        // import, again leaving the dialog open.
        final Object[] settings = ProjectFileHandler.loadProject(dataPathField.getText());      
        if (settings != null && settings.length >= 1)
        {
            // The loaded settings are applied first and then read back, so every later step edits
            // the array the project returned, slot by slot through ParamKey indices.
            this.project.setSettings(settings);
            final Object[] newSettings = this.project.getSettings();

            // importing 'File description'
            if (descriptionCheckBox.isSelected() == false)
            {
                newSettings[ParamKey.GDESCRIPTION_LIST.getIndex()] = null;
            }

            // importing 'Calibration'
            if (calibrationCheckBox.isSelected() == false)
            {
                newSettings[ParamKey.CALIBRATION.getIndex()] = null;
            }

            // importing 'Background correction'
            if (backgroundCheckBox.isSelected() == false)
            {
                // The Background checkbox controls the MATRIX_LIST slot.
                newSettings[ParamKey.MATRIX_LIST.getIndex()] = null;
            }

            // importing Area list
            if (areaListCheckBox.isSelected() == false)
            {
                // Unchecking Area list drops the whole zone list; otherwise it is kept but
                // filtered below.
                newSettings[ParamKey.ZONE_LIST.getIndex()] = null;
            }
            else
            {
                // Remove from the imported region all regions which are not entirely contained by the image
                final ArrayList areas = (ArrayList) ParamKey.get(
                  newSettings, ParamKey.ZONE_LIST.getIndex(), ArrayList.class);
                // Null when the zone slot yields no list, in which case there is nothing to
                // filter.
                if (areas != null)
                {
                    final Rectangle imageBounds = newImage.getBounds();
                    boolean removedSomething = false;
                    // Walks from the end so remove(i) never shifts an element not yet visited;
                    // with three areas, removing index 2 leaves indices 1 and 0 where they were.
                    for (int i = areas.size() - 1; i >= 0; i--)
                    {
                        final RegionShape region = (RegionShape) areas.get(i);
                        // Regions of type 3 are tested by the bounds of their drawing form, others
                        // as they are; a region must lie wholly inside the image, so one crossing
                        // the border by a single pixel is removed.
                        if (imageBounds.contains((region.getType() == 3) ? 
                            region.toDrawing().getBounds2() : region) == false)
                        {
                            areas.remove(i);
                            removedSomething = true;
                        }
                    }
                    if (removedSomething)
                    {
                        // Shown once after the loop, however many areas were dropped.
                        JOptionPane.showMessageDialog(this, 
                          "Areas with a region outside the image cannot be imported",
                          "Importing Area", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }

            // importing 'Object extraction classes'
            if (objectExtractionCheckBox.isSelected() == false)
            {
                newSettings[ParamKey.OBJECT_EXTRACTION_CLASSES_LIST.getIndex()] = null;
            }

            // importing 'Point counting classes'
            if (pointCountingCheckBox.isSelected() == false)
            {
                newSettings[ParamKey.POINT_COUNTING_CLASSES_LIST.getIndex()] = null;
            }
            
            // importing 'Project Preferences'
            if (preferencesCheckBox.isSelected() == false)
            {
                // When unchecked, the loaded preferences slot is cleared and the project keeps no
                // imported preferences.
                newSettings[ParamKey.PROJECT_PREFERENCES.getIndex()] = null;
            }
            else
            {
                // Import specific project preferences settings, since they are
                // stored in the first layer
                final List layers = (List) ParamKey.get(
                  newSettings, ParamKey.LAYERS.getIndex(), List.class);
                if (layers != null)
                {
                    // The preferences slot is overwritten with the configuration of the first
                    // layer; this reads the LAYERS slot, which must happen before that slot is
                    // nulled further down.
                    newSettings[ParamKey.PROJECT_PREFERENCES.getIndex()] = ((Layer)layers.get(0)).getConfig();
                }
            }

            // importing 'Markers classes'
            if (markerCheckBox.isSelected() == false)
            {
                newSettings[ParamKey.MARKER_CLASSES_LIST.getIndex()] = null;
            }

            // importing Image factory
            ImageProject dstImageProject = null;
            if (!imageFactoryCheckBox.isSelected())
            {
                // Without the image factory the stored image project is discarded and the chosen
                // image becomes the main image of the project passed to the dialog.
                newSettings[ParamKey.IMAGE_LIST.getIndex()] = null;
                this.project.setMainImage(newImage);
            }
            else
            {
                // With the image factory the slot is expected to hold an ImageProject; when it is
                // null the project passed in keeps its own main image.
                dstImageProject = (ImageProject) newSettings[ParamKey.IMAGE_LIST.getIndex()];
                if (dstImageProject != null)
                {
                    // The stored project receives the edited settings, takes the new main image,
                    // and has every layer that used the old main image switched to the new one.
                    dstImageProject.setSettings(newSettings);
                    final PlanarImage oldImage = dstImageProject.getMainLayer().getImage();
                    dstImageProject.setMainImage(newImage);
                    dstImageProject.replaceImageInLayers(
                      oldImage, dstImageProject.getMainLayer().getImage());
                    
                    // Forget the src of each layer
                    final ArrayList layers = dstImageProject.getLayers();
                    for (int i = 0; i < layers.size(); i++)
                    {
                        final ImageEntry layer = (ImageEntry) layers.get(i);
                        // Each layer's source is set to an empty File, so no layer still points at
                        // the files of the imported project.
                        ImageSourceCombos.setSourceFile(layer.getImage(), new File(""));
                    }
                    // From here on the stored image project replaces the one given to the
                    // constructor, so the settings and document below apply to it.
                    this.project = dstImageProject;
                }
            }

            // Empty out components that are related to a non-imported component
            newSettings[ParamKey.LAYERS.getIndex()] = null;
            // Layers, grid and profiles are always cleared whatever the checkboxes say, because
            // they belong to the image of the imported project.
            newSettings[ParamKey.GRID.getIndex()] = null;
            newSettings[ParamKey.PROFILE_LIST.getIndex()] = null;

            // Set this new settings to the Project
            this.project.setSettings(newSettings);

            // Finally reload the project main image
            if (this.project.reloadMainSource())
            {
                // Clearing the file path makes the imported project a new, unsaved one instead of
                // overwriting the file it came from.
                this.project.setFilePath((String) null);
                final ProjectFrame document = ColorImages.openDocument(this.project);
                document.clearSegmentHighlights();
                dstImageProject = this.project;
                final ArrayList visibleLayers = dstImageProject.getVisibleLayers();
                // The temporary-image task starts only when at least one layer is visible.
                if (visibleLayers.size() > 0)
                {
                    dstImageProject.new SaveTempImagesTask(visibleLayers).start();
                }
            }

            // Reached whenever settings were loaded, whether or not a document was opened.
            this.dispose();
        }
    }


    /** Browse to get the image path */
    public final void browseImagePath()
    {
        // The chooser starts in the default directory when the data path field is empty, otherwise
        // at the text of the data path field.
        final String current = (this.dataPathField.getText().equalsIgnoreCase("")) ? 
            AppConfig.getDefaultDirectory() : this.dataPathField.getText();
        final JFileChooser fileChooser = new JFileChooser(current);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setMultiSelectionEnabled(false);
        // Limits the chooser to image files.
        FileChooserUtil.configureImageChooser(fileChooser);

        File file = null;
        int result = fileChooser.showOpenDialog(this);
        // The field changes only when the user approves a selection; cancelling leaves the
        // previous path in place.
        if (result == JFileChooser.APPROVE_OPTION)
        {
            file = fileChooser.getSelectedFile();
            if (file != null)
            {                                    
                imagePathField.setText(file.getPath());
                return;
            }
        }
    }
    
    /** Browse to get the data path */
    public final void browseDataPath()
    {
        // Same start rule as the image browser: default directory for an empty data path field,
        // otherwise its current text.
        final String current = (this.dataPathField.getText().equalsIgnoreCase("")) ? 
            AppConfig.getDefaultDirectory() : this.dataPathField.getText();
        final JFileChooser fileChooser = new JFileChooser(current);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setMultiSelectionEnabled(false);
        // Limits the chooser to project files.
        FileChooserUtil.configureProjectChooser(fileChooser, false);

        File file = null;
        int result = fileChooser.showOpenDialog(this);
        if (result == JFileChooser.APPROVE_OPTION)
        {
            file = fileChooser.getSelectedFile();
            if (file != null)
            {                                    
                // Only the path is stored here; the file is not opened until OK runs
                // performImport.
                dataPathField.setText(file.getPath());
                return;
            }
        }
    }
}
