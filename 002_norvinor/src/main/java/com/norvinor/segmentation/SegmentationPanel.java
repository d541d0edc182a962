/*
 * A pipeline step that collects object-extraction settings from six child panels (area, surface,
 * border, fill, threshold, class). It shows those settings as a styled text summary, saves and
 * restores them as named templates, and runs a background extraction. Picking a template in the
 * combo pushes the record's values into the children, and the save button reads the children back
 * into a record. Extraction thresholds the threshold panel's source image, masks it with the
 * selected area and hands the result to an ObjectFactory for the main window's document. The
 * children are created in the constructor, and every later method reads them.
 */
package com.norvinor.segmentation;

import com.norvinor.classif.ClassLabel;
import com.norvinor.mainlib.ClassificationTabs;
import com.norvinor.mainlib.ImageSourceCombos;
import com.norvinor.mainlib.config.AppConfig;
import com.norvinor.mainlib.tools.AppFonts;
import com.norvinor.mainlib.tools.JmvThread;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.operator.background.ObjectFactory;
import com.norvinor.operator.factory.BinaryOp;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

/**
 * The parent step for extraction: it owns the child settings panels, the template controls and the
 * summary pane, and it does no processing of its own in execute.
 */
public final class SegmentationPanel extends PipelineStep {
    
    /**
     * Child steps, all created at the end of the constructor; refreshSummary, saveTemplate and the
     * extraction thread read them directly.
     */
    private AreaPanel areaPanel;
    private ClassAssignPanel classPanel;
    private SurfaceFilterPanel surfacePanel;
    private FillObjectPanel fillPanel;
    private BorderFilterPanel borderPanel;
    private ThresholdPanel2 thresholdPanel;
    private ClassificationTabs mainWindow;
    
    /**
     * Record currently applied from the combo, or null when the first entry is chosen or applying
     * failed; the save button updates it in place when set and creates a new record otherwise.
     */
    private SegmentRecord template;
    
    private GridBagLayout layout = new GridBagLayout();
    /**
     * Index 0 is treated as the "no template" entry, and later items are cast to SegmentRecord;
     * refreshTemplateList replaces this combo, so other code must not keep a reference to it.
     */
    private JComboBox templateCombo = AppConfig.createBackgroundCombo();//templates list
    private JLabel templateLabel = new JLabel();//Template :
    private JButton saveTemplateButton = new JButton();//Save as Template
    private JButton editorButton = new JButton();//Editor
    
    /**
     * Shared by every combo instance, because refreshTemplateList moves it from the old combo to
     * the new one.
     */
    private ItemListener templateListener = new ItemListener(){
        public final void itemStateChanged(ItemEvent e){
            // A selection change also fires a DESELECTED event for the old item; only SELECTED is
            // handled, so the work runs once per change.
            if(e.getStateChange() == ItemEvent.SELECTED){
                SegmentationPanel panel= SegmentationPanel.this;
                int selectedIndex = panel.templateCombo.getSelectedIndex();
                
                // Real templates start at index 1; index 0, and -1 when nothing is selected, go to
                // the else branch.
                if(selectedIndex>=1){
                    try {
                	// A ClassCastException here, or any failure in the apply calls below, is
                	// caught by the handler further down.
                	panel.template = (SegmentRecord) 
			panel.templateCombo.getSelectedItem();
                	
                	//Apply the Template values on Panels
                	panel.areaPanel.applyTemplate(panel.template.getRegion() );
                	
                	// The record's thickness holds the minimum surface and its level the maximum,
                	// the reverse of what the save button writes.
                	panel.surfacePanel.setValues(
                	    panel.template.getThickness(),
                	    panel.template.getLevel() );
                	    
                	// Stored flags go straight to the border panel; they come from
                	// getSelectedStates when saved.
                	panel.borderPanel.setSelection(
                	    panel.template.getSelectedFlags() );
                	    
			panel.fillPanel.setFillHoles(
                	    panel.template.isFilled() );
                	    
                	// The hidden flag carries the threshold panel's RGB mode, the X values the low
                	// bounds and the Y values the high bounds.
                	panel.thresholdPanel.applySettings(
                	    panel.template.getBorderColor(),
                	    panel.template.isHidden(),
                	    panel.template.getXValues(),
                	    panel.template.getYValues() );
                	    
                	// The locked flag restores the "delete all previous objects" choice of the
                	// class panel.
                	panel.classPanel.setTemplateClass(
                	    panel.template.getName(),
                	    panel.template.getColor(),
                	    panel.template.isLocked() );
                } catch (Exception exc) {
                    // Panels updated before the failing call keep the new values, but the template
                    // is dropped, so the next save creates a new record instead of offering an
                    // update.
                    panel.template = null;
                    JOptionPane.showMessageDialog(panel, 
                "Cannot applied this Template !", "Apply a Template",
                JOptionPane.ERROR_MESSAGE );
                }
                }else{
                    
                    //first entry: no template selected
                    panel.executeChildren();
                    // With no template in view, a later save asks for a new template instead of
                    // offering to update one.
                    panel.template = null;
                }
                
                
                // Runs after both branches, so the summary shows whatever the panels now hold.
                panel.refreshSummary();
            }
        }
    };
    private JTextPane summaryPane = new JTextPane();
    /**
     * Fetched from summaryPane in the constructor after SwingUtils.addStyles gives it the named
     * styles that refreshSummary looks up.
     */
    private StyledDocument summaryDocument;
    
    
    
    /**
     * Segmentation Panel
     */
    public SegmentationPanel(final ClassificationTabs mainWindow) {
    	super();
        this.mainWindow = mainWindow;
        setLabel("Extraction Config");
        
        // Every setup step is inside one try; an exception only prints its stack trace, so later
        // child fields can stay null.
        try {
            final SegmentationPanel panel  = this;
            
            //###################################################################
            //####### Configured panels and components ###########################
            //###################################################################
            
            panel.setLayout(panel.layout);
            panel.setOpaque(false);
            
            //Template :
            panel.templateLabel.setText("Template :");
            panel.templateLabel.setFont(AppFonts.getFont11());
            
            // The same width is applied again when refreshTemplateList rebuilds the combo.
            SwingUtils.setComboWidth(panel.templateCombo, 185);
            
            //Save as Template
            panel.saveTemplateButton.setText("Save as Template");
            panel.saveTemplateButton.setToolTipText("Save the current config as Template");
            panel.saveTemplateButton.setFont(AppFonts.getFont11());
            panel.saveTemplateButton.addActionListener(
                    new ActionListener(){
                        public final void actionPerformed(ActionEvent e){
                            
                            //Is a Template on view ?
                            SegmentationPanel f = panel;
                            // With a template in view, Yes updates that record in place, No saves
                            // a copy under a new name, and Cancel or closing the dialog does
                            // nothing.
                            if(f.template != null){

                                //Save the new data on the current Template ?
                                int result = JOptionPane.showConfirmDialog(f,
                                    "Do you want to upate the template ?",
                                    "Update Template",
                                    JOptionPane.YES_NO_CANCEL_OPTION,
                                    JOptionPane.QUESTION_MESSAGE);

                                // Writes each child value into the record, the inverse of the
                                // mapping in templateListener; an exception stops the copying
                                // partway and is ignored.
                                if(result == JOptionPane.YES_OPTION){
                                    try{
                                        f.template.setThickness(
                                                f.surfacePanel.getMinSurface());
                                        f.template.setLevel(
                                                f.surfacePanel.getMaxSurface());
                                        f.template.setFilled(
                                                f.fillPanel.isFillHoles());
                                        f.template.setBorderColor(
                                                f.thresholdPanel.getColor());
                                        f.template.setHidden(
                                                f.thresholdPanel.isRgbMode());
                                        f.template.setXValues(
                                                f.thresholdPanel.getLows());
                                        f.template.setYValues(
                                                f.thresholdPanel.getHighs());
                                        f.template.setSelectedFlags(
                                                f.borderPanel.getSelectedStates() );
                                        f.template.setRegion(
                                                f.areaPanel.selectedArea() );
                                        f.template.setLocked(
                                                f.classPanel.isDeleteSelected() );
                                        // Passes the same list back to the setter so that
                                        // AppConfig handles it again after the record has changed.
                                        AppConfig.setPrimaryTemplates(AppConfig.getPrimaryTemplates());
                                    }catch(Exception exp){}
                                }

                                //or instead save a copy
                                if(result == JOptionPane.NO_OPTION)
                                    f.saveTemplate("", f.template.getColor());

                            }else{

                                //Else, save a new Template
                                ClassLabel clazz = 
                                    f.classPanel.getSelectedClass(false);
                                // Without a template, a class must be selected, because its name
                                // becomes the default template name and its colour the record
                                // colour.
                                if(clazz != null){
                                    //The default name is the class name
                                    f.saveTemplate(clazz.getName(),
                                        clazz.getColor());
                                }else JOptionPane.showMessageDialog(f,
                                    "No class is assigned !", "Save as Template",
                                    JOptionPane.ERROR_MESSAGE);
                            }
                        }
                    });
                    
            //Editor
            panel.editorButton.setText("Editor");
            panel.editorButton.setFont(AppFonts.getFont11());
            panel.editorButton.addActionListener(new ActionListener(){
            
            	// Once showWindow returns, the combo is rebuilt so templates edited there are
            	// listed, and the first entry is selected.
            	public void actionPerformed(ActionEvent e) {
                    //Open the Template Editor
                    TemplateEditor editor = new TemplateEditor(true, 0);
                    
                    SwingUtils.showWindow(editor);
                    
                    //no selected template
                    panel.refreshTemplateList(null);
            	}
            });

            
            //Create the Templates list
            panel.templateCombo.setSelectedIndex(0);
            panel.templateCombo.setFont(AppFonts.getFont11());
            // Attached only after index 0 is set, so that initial selection does not fire the
            // listener while the child panels are still null.
            panel.templateCombo.addItemListener(panel.templateListener);
            
            //Create the summary pane
            panel.summaryPane.setEditable(false);
            panel.summaryPane.setMargin(new Insets(5,5,5,5));
            panel.summaryPane.setBackground(new Color(216, 233, 235));
            panel.summaryDocument = panel.summaryPane.getStyledDocument();
            // The grid has three columns: the label, combo and editor button fill row 0, the save
            // button spans two columns in row 1, and the summary spans all three in row 2, taking
            // all spare space through its weights of 1.0.
            SwingUtils.addStyles(panel.summaryDocument);
            
            
            
            
            //###################################################################
            //####### Added the Component on the Panel ###########################
            //###################################################################
            
            
            //Template Combobox
            panel.add(panel.templateCombo, new GridBagConstraints(
                    1, 0, 1, 1,
                    0.0, 0.0,
                    GridBagConstraints.WEST,
                    GridBagConstraints.NONE,
                    new Insets(10, 2, 0, 5),
                    0, 0) );
                    
            //Template Label
            panel.add(panel.templateLabel, new GridBagConstraints(
                    0, 0, 1, 1,
                    0.0, 0.0,
                    GridBagConstraints.WEST,
                    GridBagConstraints.NONE,
                    new Insets(10, 5, 0, 0),
                    0, 0) );
                    
            //Edition Button
            panel.add(panel.editorButton, new GridBagConstraints(
                    2, 0, 1, 1,
                    0.0, 0.0,
                    GridBagConstraints.WEST,
                    GridBagConstraints.NONE,
                    new Insets(10, 5, 0, 0),
                    0, 0) );
                    
            //Save as Template Button
            panel.add(panel.saveTemplateButton, new GridBagConstraints(
                    0, 1, 2, 1,
                    0.0, 0.0,
                    GridBagConstraints.WEST,
                    GridBagConstraints.NONE,
                    new Insets(15, 5, 0, 0),
                    0, 0) );
                    
            //Summary Pane
            panel.add(panel.summaryPane, new GridBagConstraints(
                    0, 2, 3, 1,
                    1.0, 1.0,
                    GridBagConstraints.WEST,
                    GridBagConstraints.BOTH,
                    new Insets(15, 0, 0, 0),
                    0, 0) );
                    
                    
            
            
            //###################################################################
            //######## Added sub-steps on the pipeline ##########################
            //###################################################################
            
            addChild( this.areaPanel = 
	            new AreaPanel(mainWindow.getDocument()) );
            
            // Children are added in the order area, surface, border, fill, threshold, class.
            addChild( this.surfacePanel =
                new SurfaceFilterPanel(mainWindow.getDocument()) );
            
            // The border panel receives the area panel, so it must be built after it.
            addChild( this.borderPanel = 
	            new BorderFilterPanel(this.areaPanel) );
            
            addChild( this.fillPanel = new FillObjectPanel() );
            
            addChild( this.thresholdPanel =
                new ThresholdPanel2(mainWindow.getDocument()) );
                
            // The class panel is created last, yet refreshSummary and startExtraction call it
            // first.
            addChild( this.classPanel =
                new ClassAssignPanel(mainWindow, true ));
            

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    
    /* (non-Javadoc)
     * @see com.norvinor.segmentation.PipelineStep#execute()
     */
    @Override
    public final void execute(){
    }
    
    
    /* (non-Javadoc)
     * @see com.norvinor.segmentation.PipelineStep#cleanup()
     */
    @Override
    public final void cleanup(){
        // Cleanup is only delegated: each child cleans itself, in getChildren order.
        PipelineStep[] childs = getChildren();
        for(int i=0; i<childs.length; i++){
            PipelineStep child = childs[i];
            child.cleanup();
        }
    }
    
    
    /* (non-Javadoc)
     * @see com.norvinor.segmentation.PipelineStep#onHide()
     */
    @Override
    public final void onHide() {
        // Rebuilds the summary when the step is hidden, so edits made in the child panels appear
        // in it.
        this.refreshSummary();
    }
    
    /**
     * Refresh the summary text from configuration panels state
     */
    private void refreshSummary(){
        
    	// With no class selected, the name and colour show as empty strings.
    	ClassLabel selectedClass = classPanel.getSelectedClass(false);
        String className = "";
        String classColor = "";
        if(selectedClass != null) {
            className = selectedClass.getName();
            classColor = SwingUtils.colorToString(selectedClass.getColor() );
        }

        
        //text to display
        String [] text = new String[] {
            "Area\n",
            "\tName = ", 
            areaPanel.selectedArea().toString() + "\n\n",
            
            "Surface filter\n",
            "\tMin (square pixels) = ",
            surfacePanel.getMinSurface() + "\n",
            "\tMax (square pixels) = ",
            surfacePanel.getMaxSurface() + "\n\n",
            
            "Border filter\n",
            "\tTop = ",
            this.borderPanel.isTopSelected() + "\n",
            "\tBottom = ",
            this.borderPanel.isBottomSelected() + "\n",
            "\tLeft = ",
            this.borderPanel.isLeftSelected() + "\n",
            "\tRight = ",
            this.borderPanel.isRightSelected() + "\n\n",
            
            "Fill object\n",
            "\tFilled = ",
            fillPanel.isFillHoles() + "\n\n",
            
            "Threshold\n",
            "\tIHS = ",
            thresholdPanel.isRgbMode() + "\n",
            "\tLow Values =", thresholdPanel.getLowsText(),
            "\n\tHigh Values =", thresholdPanel.getHighsText() + "\n",
            "\tColor = ",
            SwingUtils.colorToString(thresholdPanel.getColor() ) + "\n\n",
            
            "Assign a class\n",
            "\tName = ", 
            className, "\n\tColor = ",classColor,
            "\n\tDelete all previous objects = ",
            classPanel.isDeleteSelected() + ""
        };
        
        //styles of Text to display
        String [] styles = new String[] {
            "title",
            "regular",
            "bold",
            "title",
            "regular",
            "bold",
            "regular",
            "bold",
            "title",
            "regular",
            "bold",
            "regular",
            "bold",
            "regular",
            "bold",
            "regular",
            "bold",
            "title",
            "regular",
            "bold",
            "title",
            "regular",
            "bold",
            "regular",
            "bold",
            "regular",
            "bold",
            "regular",
            "bold",
            "title",
            "regular",
            "bold",
            "regular",
            "bold",
            "regular",
            "bold"
        };
        
        //Display the text
        summaryPane.setText("");
        // The text and styles arrays are parallel, with 36 entries each, and text[i] is drawn with
        // styles[i]; adding a line to one without the other shifts the styles or throws
        // ArrayIndexOutOfBoundsException.
        try{
            for(int i=0; i<text.length; i++){
                // Each piece is appended at the current end of the document, so the array order is
                // the display order.
                summaryDocument.insertString(summaryDocument.getLength(),
                    text[i], summaryDocument.getStyle(styles[i]) );
            }
        }catch(BadLocationException e){}
        
        // Moves the caret back to the start so the pane shows the first line instead of the end of
        // the inserted text.
        summaryPane.setCaretPosition(0);
    }
    
    
    /**
     * @param source
     * @param lows
     * @param highs
     * @param rgbMode
     *
     * @return	An image with color threshold applying
     */
    public static PlanarImage applyColorThreshold(
                PlanarImage source,
                double[] lows, double[] highs, boolean rgbMode){
                    
        // Stays null when the source is null.
        PlanarImage result = null;
        
        if(source != null){
            
            //Convert to IHS if it's a color image ?
            if(source.getSampleModel().getNumBands() == 1){
                // A single-band image uses only the first low and high, truncated to int, for
                // example 12.9 and 200.4 become 12 and 200.
                result = BinaryOp.thresholdToBinary(source,
                        (int)lows[0], (int)highs[0]);
            }else{
                
                // Multi-band images are converted to IHS first when rgbMode is true, and a failed
                // conversion returns null with no threshold.
                if(rgbMode){
                    source = ImageSourceCombos.toIHS(source);
                    if(source == null) return null;
                }
                // The source and the full lows and highs arrays go, in that order, to the JAI
                // operation named ColorThreshold.
                ParameterBlock pb = new ParameterBlock();
	            pb.addSource(source);
	            pb.add(lows);
	            pb.add(highs);
	            result = JAI.create("ColorThreshold", pb);
            }
        }
        
        // Null source gives null; otherwise a binary result from BinaryOp, or the ColorThreshold
        // output.
        return result;
    }
    

    /**
     * Start the Extraction Thread
     * @return true if the extraction thread was started
     */
    public final boolean startExtraction(){

        // Without a class the user is told and no thread starts, because the extracted objects
        // need a class.
        ClassLabel selectedClass = classPanel.getSelectedClass(true);
        if(selectedClass == null){
            JOptionPane.showMessageDialog(this,
                "No class is assigned !", "Color Segmentation",
                JOptionPane.ERROR_MESSAGE);
                return false;
        }
        
        //Is all registered ?
        if(areaPanel != null
            && surfacePanel != null
            && borderPanel != null
            && fillPanel != null
            && thresholdPanel != null ){

            
            
            //Launch the Extraction Thread
            ExtractionThread exThread =
                new ExtractionThread(selectedClass);
            // Starting the thread returns at once; true means only that extraction was launched,
            // not that it finished.
            exThread.start();
            
            return true;
        }
        
        return false;
    }
    
    
    
    /**
     * @param defaultName
     * @param defaultColor
     */
    private void saveTemplate(String defaultName, Color defaultColor){
        
        // A prompt pre-filled with the default name; Cancel or closing returns null.
        String name = (String)JOptionPane.showInputDialog(
                this,
                "Save as Template : ",
                "Saving Template",
                JOptionPane.PLAIN_MESSAGE, null, null,
                defaultName);
        // Null, empty or whitespace-only names abort the save silently.
        if(name == null || name.trim().equalsIgnoreCase(""))
            return;
            
        //Create and save the new template
        try{
	        // Builds the record from the current panel values, with defaultColor as its colour;
	        // the argument order must match the SegmentRecord constructor.
	        SegmentRecord record =
	            new SegmentRecord(defaultColor,
	                fillPanel.isFillHoles(),
	                thresholdPanel.isRgbMode(),
	                thresholdPanel.getColor(),
	                thresholdPanel.getLows(),
	                thresholdPanel.getHighs(),
	                surfacePanel.getMinSurface(),
	                surfacePanel.getMaxSurface(),
	                this.borderPanel.getSelectedStates(),
                    areaPanel.selectedArea(),
                    classPanel.isDeleteSelected() );
	        // The trimmed check above does not change the stored name, so surrounding spaces are
	        // kept.
	        record.setName(name);
	        
	        //Save the template
	        AppConfig.getPrimaryTemplates().add(record);
	        // Adds the record to the shared list and passes the list back to the setter so
	        // AppConfig handles the change.
	        AppConfig.setPrimaryTemplates(AppConfig.getPrimaryTemplates());
	        // Selecting the new record in the rebuilt combo fires templateListener when it changes
	        // the selection, which applies the record back to the panels and refreshes the
	        // summary.
	        this.refreshTemplateList(record);
        }catch(Exception e){}
    }
    
    
    /**
     * Replace the actual templates list
     * @param record the record to select, or null
     */
    public final void refreshTemplateList(SegmentRecord record){
        
        //Remove Templates combobox
        templateCombo.removeItemListener(templateListener);
        // The listener comes off first so the old combo fires nothing more while it is discarded.
        remove(templateCombo);
        
        //Replace Another Template combobox
        templateCombo = AppConfig.createBackgroundCombo();
        // The constraints repeat the constructor's, so the new combo takes the same cell at column
        // 1, row 0.
        add(templateCombo, new GridBagConstraints(
            1, 0, 1, 1,
            0.0, 0.0,
            GridBagConstraints.WEST,
            GridBagConstraints.NONE,
            new Insets(10, 2, 0, 5),
            0, 0) );
        templateCombo.setFont(AppFonts.getFont11());
        SwingUtils.setComboWidth(templateCombo, 185);
        // Attached before the selection below, so the listener runs whenever that selection
        // changes the new combo's current item.
        templateCombo.addItemListener(templateListener);
        
        // A null record falls back to index 0, the "no template" entry.
        if(record != null){
            //select the record
            templateCombo.setSelectedItem(record);
        }else{
            templateCombo.setSelectedIndex(0);
        }
        
        // A component was removed and another added, so the layout must be recomputed and
        // repainted.
        revalidate();
        repaint();
    }
    
    
    /**
     * Thread for objects extraction
     */
    private final class ExtractionThread extends JmvThread{

        /**
         * Class the extracted objects receive, fixed when the thread is created.
         */
        private ClassLabel assignedClass;
        /**
         * The enclosing panel, read for its children and main window while the thread runs.
         */
        private SegmentationPanel segmentationPanel;
        
        /**
         * @param classLabel the class assigned to the extracted objects
         */
        public ExtractionThread(ClassLabel classLabel) {
		// Passes the progress label shown while the thread runs to JmvThread.
		super("Extracting objects...", true, true);
        	this.segmentationPanel = SegmentationPanel.this;
        	this.assignedClass = classLabel;
        }
        
        
        /* (non-Javadoc)
         * @see com.norvinor.mainlib.tools.JmvThread#doProcessing()
         */
        @Override
        public final void doProcessing() {
            
            //Apply the color Threshold onto the source image
            PlanarImage thresh = applyColorThreshold(
            	    segmentationPanel.thresholdPanel.getSourceImage(),
	            segmentationPanel.thresholdPanel.getLows(),
	            segmentationPanel.thresholdPanel.getHighs(), false);
            
            //Apply the selected area
            PlanarImage region = RegionShape.applyArea(
            	    segmentationPanel.areaPanel.selectedArea(), thresh);
            
            //Extract the objects
            ObjectFactory f =
                new ObjectFactory(segmentationPanel.mainWindow.getDocument());
            // The summary calls this option "Delete all previous objects"; when it is set, the
            // class is given to addClassification before the new objects are extracted.
            if(segmentationPanel.classPanel.isDeleteSelected())
                f.addClassification(this.assignedClass);
            
            // The masked binary image is passed with the surface bounds, border settings, fill
            // flag, class, this thread and the area panel's current area.
            f.extractObjects(region,
                segmentationPanel.surfacePanel.getMinSurface(),
                segmentationPanel.surfacePanel.getMaxSurface(),
                segmentationPanel.borderPanel.getSettings(),
                segmentationPanel.fillPanel.isFillHoles(),
                this.assignedClass, this, segmentationPanel.areaPanel.currentArea());
                
            
            // Both intermediate images are disposed only after extractObjects has used them.
            thresh.dispose();
            region.dispose();
            
            // Reports completion through the thread's message.
            setMessage("End of extraction");
            // Repaints the canvas and refreshes the multi-view panel so the newly extracted
            // objects show.
            segmentationPanel
                .mainWindow.getDocument().getCanvas().repaint();
            segmentationPanel
                .mainWindow.getDocument().getMultiViewPanel().refresh();
        }
    }
}
