/*
 * Thresholds the image chosen in the viewer's channel combo, band by band, and shows the coloured
 * result on the canvas. loadHistogram takes the selected channel, converts it to IHS when mode
 * index 1 is chosen, and builds a 256-bin histogram over the visible canvas area. It feeds up to
 * three HistogramThresholdPanel tabs, and their low and high thresholds drive applyThreshold.
 * Picked pixel samples arrive in onMask, which derives new thresholds from their min, max and mean
 * scaled by the tolerance slider, and keeps the previous ones for undoSelection. The channel and
 * mode listeners are detached during programmatic combo changes, so execute, applySettings and
 * loadHistogram do not re-enter themselves.
 */
package com.norvinor.segmentation;

import com.ui.widget.button.ColorButton;
import com.norvinor.drawing.Canvas;
import com.norvinor.mainlib.BackgroundPanel;
import com.norvinor.mainlib.ColoredTabbedPaneUI;
import com.norvinor.mainlib.ImageEntry;
import com.norvinor.mainlib.ImageSourceCombos;
import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.tools.AppFonts;
import com.norvinor.mainlib.tools.BandUtils;
import com.norvinor.mainlib.tools.ComboBoxUtils;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.operator.factory.BinaryOp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.renderable.ParameterBlock;

import javax.media.jai.Histogram;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.ROIShape;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A PipelineStep that overrides execute, cleanup, onShow and onHide; as a MaskConsumer it gets
 * picked pixel samples through onMask.
 */
@SuppressWarnings("all")
public final class ThresholdPanel2 extends PipelineStep implements MaskConsumer
{

// Constants 
        
    /** Combo box entries */
    public static final String[] THRESHOLD_METHODS = {
    	"Iterative bisection", 
        "Max variance", "Max entropy", "Min error", 
        "Min fuzziness"
    };
     
    /**
     * windowSizeCombo's selected index plus one goes to pickerTool.setPixelSize, so "3 x 3" gives
     * 1 and "9 x 9" gives 4.
     */
    public static final String[] WINDOW_SIZES = {
        "3 x 3", "5 x 5", "7 x 7", "9 x 9"
    };
    
    /**
     * Index 1 ("Add") makes onMask widen the current thresholds instead of replacing them, unless
     * the selection was just cleared.
     */
    public static final String[] SELECTION_MODES = {
        "New", "Add",
    };
 
// Parent
    
    private ProjectFrame app;
      
// Listeners
   	
    private ItemListener stateListener = new ItemListener() {
        
        /** when User changes the channel or mode selection */
        public final void itemStateChanged(ItemEvent evt) {
        	// A combo change also fires DESELECTED for the old item, so acting only on SELECTED
        	// keeps the reload from running twice.
        	if(evt.getStateChange() == ItemEvent.SELECTED){     			
        		// A channel change needs init true so the mode combo is refilled from the new
        		// image and the picker gets the new source; a mode change keeps both.
        		boolean init = 
        			(evt.getSource().equals(channelCombo)) ? true : false;

        		loadHistogram( init );
        		updateTabTitles();
        		applyThreshold();
        	}
        }
    };

    private ActionListener repaintListener = new ActionListener() {
        public final void actionPerformed(ActionEvent evt) {
            // After a new colour is picked, the thresholded canvas image and all three band panels
            // are redrawn with it.
            SwingUtils.pickColor((ColorButton)evt.getSource());
            applyThreshold();
            for(int i = 0; i < 3; i++) bandPanels[i].repaint();
        }
    };
    
// GUI
       
    private JPanel topPanel = new JPanel();
	private BorderLayout topLayout = new BorderLayout();
    private JTabbedPane bandTabs = new JTabbedPane();
    private GridBagLayout topGridLayout = new GridBagLayout();
    // channel combo
    private JComboBox channelCombo;
    private JLabel channelLabel = new JLabel();
    // Mode combo
    private JComboBox modeCombo = new JComboBox();
    private JLabel imageLabel = new JLabel();  
    /**
     * Set by loadHistogram to a snapshot of the selected channel, IHS-converted in mode 1;
     * applyThreshold reads its band count.
     */
    private PlanarImage sourceImage;
    /**
     * Set by clearSelection so the next "Add" pick in onMask starts fresh instead of merging with
     * thresholds the user discarded.
     */
    private boolean selectionCleared = false;
    private GridLayout bandTabLayout = new GridLayout();
    /**
     * Always three panels; loadHistogram removes the tabs of bands the image lacks but keeps the
     * panels.
     */
    private HistogramThresholdPanel[] bandPanels;
        
// --- Histogram panel 
    private JButton refreshButton = new JButton();
    private ColorButton colorSwatch = new ColorButton();
    private JLabel selectionLabel = new JLabel();
    private JLabel autoLabel = new JLabel();
    private JComboBox methodCombo = new JComboBox();
    private JPanel histogramPanel = new JPanel();
    private GridBagLayout histogramGridLayout = new GridBagLayout();
    private JPanel bottomPanel = new JPanel();
    private BorderLayout bottomLayout = new BorderLayout();
    private JPanel pickerPanel = new JPanel();
    private GridBagLayout pickerGridLayout = new GridBagLayout();
    // Color Picker elements
    private PixelPreviewPanel pickerTool;
    private BorderLayout pickerBorderLayout = new BorderLayout();
    private JPanel colorPickerBox = new JPanel();
    private JButton pickButton = new JButton();
    private JLabel sizeLabel = new JLabel();
    private JComboBox windowSizeCombo = new JComboBox();
    private JSlider toleranceSlider = new JSlider();
    private JButton clearButton = new JButton();
    private JLabel selectionCaption = new JLabel();
    private JComboBox selectionModeCombo = new JComboBox();
    private JButton undoButton = new JButton();
    /**
     * The title is rewritten by the slider's change listener with the current percentage.
     */
    private TitledBorder toleranceBorder = new TitledBorder("Tolerance : 0%");
    
    /**
     * Thresholds from just before the last onMask, restored by undoSelection; null until the first
     * pick, so undo does nothing before then.
     */
    private int[] savedLows = null;
    private int[] savedHighs = null;

    
//=========== Constructor  
    
    public ThresholdPanel2(ProjectFrame app) {
    	super();
    	this.app = app;
    	
    	setLabel("Threshold");
    	
        try {
            // channel combo
    		channelCombo = app.getViewerPanel().getChannelCombo();
            if(channelCombo.getItemCount() > 0) channelCombo.setSelectedIndex(0);
            channelCombo.addItemListener(stateListener);

            modeCombo.addItemListener(stateListener);
            ComboBoxUtils.fill(methodCombo, THRESHOLD_METHODS);
            ComboBoxUtils.fill(windowSizeCombo, WINDOW_SIZES);
            ComboBoxUtils.fill(selectionModeCombo, SELECTION_MODES);
            // Created before jbInit, which places pickerTool in the colour picker box, and before
            // createBandPanels, whose loadHistogram hands it images.
            pickerTool = new PixelPreviewPanel(this);

            jbInit();
            
            createBandPanels();
            
        } catch(Exception e) { 
        	// Any failure is only printed, which can leave the panel half built.
        	e.printStackTrace();      
        }
    }    
    
//------------ GUI initializer     
        
    private void jbInit()  {    	
        setLayout(topLayout);
        setOpaque(false);
        
        pickerPanel.setFont(AppFonts.getFont11());
        histogramPanel.setLayout(histogramGridLayout);
        topPanel.setLayout(topGridLayout);
        channelLabel.setText("Channel:");
        imageLabel.setText("Image:");
        bandTabLayout.setColumns(1);
        bandTabLayout.setRows(3);
        bandTabLayout.setVgap(5);
        
        refreshButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                refreshHistogram();
            }
        });
        refreshButton.setText("Refresh");
        refreshButton.setFont(AppFonts.getFont11());
        refreshButton.setToolTipText("Refresh histogram from the visible part of the image");
 
        SwingUtils.initColorButton(colorSwatch);
        colorSwatch.setColor(Color.red);
        colorSwatch.addColorListener(repaintListener);
        
        selectionLabel.setText("Selection :");
        topPanel.setOpaque(false);
        bandTabs.setOpaque(false);
        bandTabs.setUI(new ColoredTabbedPaneUI(Color.ORANGE));
        autoLabel.setText("Auto :");
        histogramPanel.setBorder(new TitledBorder("Histogram"));
        bottomPanel.setLayout(bottomLayout);
        colorPickerBox.setBorder(new TitledBorder("Color Picker"));
        
        pickButton.setPreferredSize(SwingUtils.getIconButtonSize());
        pickButton.setToolTipText("Pick colors in the image");
        pickButton.setIcon(new ImageIcon(getClass().getResource("/com/norvinor/resources/icon24/picker.png")));
        pickButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                startPicking();
          }
        });
        
        pickerPanel.setLayout(pickerGridLayout);
        colorPickerBox.setLayout(pickerBorderLayout);
        sizeLabel.setText("Size :");
        
        // The range 100 to 800 becomes a gain of value/100 in onMask: 100% keeps the sampled
        // spread, and 800% stretches it eightfold around the mean.
        toleranceSlider.setMajorTickSpacing(100);
        toleranceSlider.setMaximum(800);
        toleranceSlider.setMinimum(100);
        toleranceSlider.setValue(100);
        toleranceSlider.addChangeListener(new ChangeListener() {
            public final void stateChanged(ChangeEvent evt) {
                toleranceBorder.setTitle("Tolerance : "+toleranceSlider.getValue()+"%");                
            }
        });
        toleranceSlider.setPaintTicks(true);
        toleranceSlider.setBorder(toleranceBorder);
        SwingUtils.initSlider(toleranceSlider, 100);
        windowSizeCombo.addItemListener(new ItemListener() {
            public final void itemStateChanged(ItemEvent evt) {
                // Index 0 to 3 maps to pixel size 1 to 4, matching the mapping used in
                // startPicking.
                pickerTool.setPixelSize(windowSizeCombo.getSelectedIndex()+1);
            }
        });
        selectionCaption.setToolTipText("");
        selectionCaption.setText("Selection :");
        
        clearButton.setPreferredSize(SwingUtils.getIconButtonSize());
        clearButton.setToolTipText("Clear the selection");
        clearButton.setIcon(new ImageIcon(getClass().getResource("/com/norvinor/resources/icon24/delete2.png")));
        clearButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                clearSelection();
            }
        });
        
        undoButton.setPreferredSize(SwingUtils.getIconButtonSize());
        undoButton.setToolTipText("Undo the selection");
        undoButton.setIcon(new ImageIcon(getClass().getResource("/com/norvinor/resources/icon24/undo.png")));
        undoButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                undoSelection();
            }
        });
        
        bottomPanel.setOpaque(false);
        add(bandTabs, BorderLayout.CENTER);
        histogramPanel.add(colorSwatch, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 10, 0), 0, 0));
        histogramPanel.add(methodCombo,
            new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(0, 2, 10, 0), 0, 0));
        add(topPanel, BorderLayout.NORTH);
        add(bottomPanel, BorderLayout.SOUTH);
        histogramPanel.add(autoLabel,
        new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(0, 5, 10, 0), 0, 0));
        histogramPanel.add(selectionLabel,
        new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(0, 15, 10, 0), 0, 0));
        histogramPanel.add(refreshButton,
        new GridBagConstraints(4, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 10, 10, 10), 0, 0));
        topPanel.add(imageLabel,
        new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
        colorPickerBox.add(pickerPanel, BorderLayout.CENTER);
        colorPickerBox.add(pickerTool, BorderLayout.WEST);
        bottomPanel.add(colorPickerBox, BorderLayout.SOUTH);
        bottomPanel.add(histogramPanel, BorderLayout.NORTH);
        pickerPanel.add(undoButton,
        new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        pickerPanel.add(sizeLabel,
        new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
        GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
        topPanel.add(channelLabel,
                     new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
        GridBagConstraints.NONE, new Insets(5, 15, 5, 0), 0, 0));
        topPanel.add(channelCombo,
                     new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(5, 2, 5, 0), 0, 0));
        topPanel.add(modeCombo,
                     new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(5, 2, 5, 5), 0, 0));
        pickerPanel.add(pickButton,
        new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        pickerPanel.add(clearButton,
        new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        pickerPanel.add(selectionModeCombo,
        new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
        pickerPanel.add(selectionCaption,
        new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
        pickerPanel.add(toleranceSlider,
        new GridBagConstraints(4, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(5, 2, 10, 5), 0, 0));
        pickerPanel.add(windowSizeCombo,
        new GridBagConstraints(1, 1, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
        GridBagConstraints.NONE, new Insets(5, 2, 5, 0), 0, 0));
    }
       
//=========== Create the bands tab  
    
    private void createBandPanels() {
        // Three panels are made whatever the band count; loadHistogram then drops the tabs for
        // bands the image does not have.
        bandPanels = new HistogramThresholdPanel[3];
        
        for(int i = 0; i < 3; i++) {
            bandPanels[i] = new HistogramThresholdPanel(this);
            bandTabs.addTab("", bandPanels[i]);
        }
        
        loadHistogram(true);
        // execute then resets the colour and mode and stretches each band's histogram.
        this.execute();
    }
        
//------------ resets color, mode and thresholds  
    
    @Override
    public final void execute() {
        // Both listeners are detached so setColor and setSelectedIndex below do not trigger
        // applyThreshold or a reload with half-reset state; they are reattached at the end.
        colorSwatch.removeColorListener(repaintListener);
        modeCombo.removeItemListener(stateListener);
        colorSwatch.setColor(Color.red);
        // With the mode listener off, going back to mode 0 needs an explicit reload so the
        // histograms match the unconverted image.
        if (modeCombo.getSelectedIndex() > 0) {
            modeCombo.setSelectedIndex( 0 ); 
            loadHistogram(false);
        }
        updateTabTitles();
        for(int i = 0; i < 3; i++) {          
        	bandPanels[i].stretchHistogram( true ); 
        }    
        colorSwatch.addColorListener(repaintListener);
        modeCombo.addItemListener(stateListener);        
    }    
      
  
//------------ applies saved parameters  
    
    public final void applySettings(Color col, boolean isRgb, double[] lows, double[] highs) {   	
        colorSwatch.removeColorListener(repaintListener);
        modeCombo.removeItemListener(stateListener);
        colorSwatch.setColor(col);
        
        // isRgb maps to mode index 1, the same index isRgbMode reports.
        int index = isRgb ? 1 : 0;
        if(modeCombo.getSelectedIndex() != index){
        	modeCombo.setSelectedIndex( index );
        	loadHistogram(false);
        }
        
        // Thresholds are set only when both arrays hold exactly three values; otherwise the panels
        // keep their current ones. The cast truncates, so 12.9 becomes 12.
        if((lows != null) && (highs != null) && (lows.length == 3) 
        		&& (highs.length == 3)) {
            for(int i = 0; i < 3; i++) {
                bandPanels[i].setThresholds((int)lows[i], (int)highs[i]);
            }
        }
        // Nothing is redrawn here; the canvas changes on the next applyThreshold, for example from
        // onHide.
        updateTabTitles();       
        colorSwatch.addColorListener(repaintListener);
        modeCombo.addItemListener(stateListener);
    }  

//------------ removes listeners and the color picker  
    
    @Override
    public final void cleanup() {
        // Both listeners are detached first, so the shared channel combo no longer reloads this
        // panel. onShow then puts the unthresholded image back, and the picking state and overlay
        // set by startPicking are undone.
        channelCombo.removeItemListener(stateListener);
        modeCombo.removeItemListener(stateListener);       
        onShow();
        // ColorPicker stuff
        app.getToolBar().setPicking(false);
        app.getCanvas().setOverlay((PixelPreviewPanel)null);
    }

//------------ shows the selected channel image (or the project image)  
    
    @Override
    public final void onShow() {
		PlanarImage img;
		img = getSelectedChannel().getImage();
		// Falls back to the project image when the channel entry holds no image.
		if (img == null) img = app.getImage();
    	app.getCanvas().setImage(img);
    }
    
//------------ shows the thresholded image
        
    @Override
    public final void onHide() {
        applyThreshold();
    }
     
 
//------------ returns lower thresholds

	public final double[] getLows(){
		double[] lows = new double[3];
		for(int i = 0; i < 3; i++){			
			lows[i] = bandPanels[i].getLowThreshold();
		}
		return lows;
	}
	
//------------ returns lower thresholds as string 
	
	public final String getLowsText(){
		// Produces a leading space and comma-separated values, e.g. " 10, 20, 30"; getHighsText
		// uses the same format.
		StringBuffer s = new StringBuffer(" "+bandPanels[0].getLowThreshold());
		for(int i = 1; i < 3; i++){			
			s.append(", "+bandPanels[i].getLowThreshold());
		}
		return s.toString();
	}
	
//------------ returns upper thresholds

	public final double[] getHighs(){
		double[] highs = new double[3];
		for(int i = 0; i < 3; i++){			
			highs[i] = bandPanels[i].getHighThreshold();
		}
		return highs;
	}
	
//------------ returns upper thresholds as string

	public final String getHighsText(){
		StringBuffer s = new StringBuffer(" "+bandPanels[0].getHighThreshold());
		for(int i = 1; i < 3; i++){			
			s.append(", "+bandPanels[i].getHighThreshold());
		}
		return s.toString();
	}
	
//------------- called to update displayed image
    
    public final void applyThreshold() {
    	// All three panels are read even for a one-band image.
    	double[] lows =  getLows();
    	double[] highs = getHighs();
    	// Only one or three bands produce output; for any other count the canvas is left as it
    	// was.
    	int bands = sourceImage.getSampleModel().getNumBands();
    	PlanarImage output = null;
    	
    	if(bands == 1) {  // grey
    		output = BackgroundPanel.
    			colorizeGray(sourceImage, lows, highs, colorSwatch.getColor());

    	}else if(bands == 3) {  // color
    		// Passes both the unconverted channel image and the histogram source, which may be
    		// IHS-converted, along with the thresholds and swatch colour.
    		output = BackgroundPanel.
    			colorThresholdComposite(getSelectedChannel().getImage(), 
    					sourceImage, lows, highs, colorSwatch.getColor());
    	} 
    	// show the thresholded image
    	if(output != null) {
    		try {
    			app.getCanvas().setImage(output);  
    		} catch(Exception e) {
    			// If the canvas rejects the thresholded image, the plain channel image is shown
    			// instead.
    			app.getCanvas().setImage(getSelectedChannel().getImage());
    		}
    	}
    }

//------------ Load the histogram of the selected channel and mode
    
    public final void loadHistogram(boolean init) {  	
    	int mode, i;
        ImageEntry holder;
        
        // With no channel selected, nothing changes and sourceImage keeps its previous value.
        if((holder=(ImageEntry)channelCombo.getSelectedItem())==null)
        	return;
    
        sourceImage = holder.getImage();

        if( init == true) {
            // The picker gets the unconverted image here and the converted sample image further
            // down.
            pickerTool.setSourceImage(sourceImage);

            // save current mode
            mode = modeCombo.getSelectedIndex();
            // Refilling the combo changes its selection, which would otherwise call back into
            // loadHistogram.
            modeCombo.removeItemListener(stateListener);
            // fill mode combo with the image color modes			                
            ImageSourceCombos.fillColorModelCombo(sourceImage, modeCombo);
            // restore the saved mode if it still exists
            if(modeCombo.getItemCount() > mode && mode != -1) {
            	// The previous index is restored only if the new image offers that many modes; -1
            	// means nothing was selected before.
            	modeCombo.setSelectedIndex( mode );            	
            } 
            modeCombo.addItemListener(stateListener); 
        }
        
        mode = modeCombo.getSelectedIndex();

        // In mode 1 the histograms and thresholds work on IHS values rather than raw band values.
        if(mode == 1)	sourceImage = ImageSourceCombos.toIHS(sourceImage);
        
        // make a copy of the image
        sourceImage=sourceImage.createSnapshot(); 
        
        // The picker samples the same image the histograms come from, so picked values are on the
        // threshold scale.
        pickerTool.setSampleImage(sourceImage);
                
        Rectangle r = app.getCanvas().getBounds();
        // If the canvas has no extent, the method returns before the histograms are rebuilt,
        // though sourceImage has already been replaced.
        if( r == null || r.x + r.width < 1 || r.y + r.height < 1)
        	return;
        // use the visible area of the canvas
        r.x = app.getCanvas().getViewX();
        r.y = app.getCanvas().getViewY();

        if(r.x < 0) r.x = 0;
        if(r.y < 0) r.y = 0;
        if(r.width > sourceImage.getWidth())	r.width = sourceImage.getWidth();
        if(r.height > sourceImage.getHeight())	r.height = sourceImage.getHeight();

        ROIShape shape = new ROIShape(r);
        int bands = sourceImage.getSampleModel().getNumBands();
    	int[] bins =new int[bands];
        double[] low = new double[bands];
        double[] high = new double[bands];
    	
        // fill the arrays        
        for(i = 0; i < bands; i++) {
            // 256 bins over [0, 256) make each bin one integer level, so a sample of 37 counts in
            // bin 37.
            bins[i] = 256;  
            low[i] = 0.0D;
            high[i] = 256.0D;
        }
                     
        PlanarImage image;
        Histogram histogram;
        int histBands;

        ParameterBlock pb = new ParameterBlock();
        // JAI's histogram operation takes the ROI, the x and y sampling periods (1 means every
        // pixel), then bin counts and the low and high bounds.
        pb.add(shape).add(1).add(1).add(bins);
        pb.add(low).add(high);
        pb.addSource(BinaryOp.toBinaryFormat(sourceImage));
       
        // create an ROI histogram
        image = JAI.create("histogram", pb);
        histogram = (Histogram)image.getProperty("histogram");
        histBands = histogram.getNumBands();
        // at most 3 bands
        if(histBands > 3) histBands = 3;
        bandTabLayout.setRows(histBands);

        int idx = bandTabs.getSelectedIndex();
       
        for(i = 0; i < 3; i++) {
            // band name index used for the tab
            int k = mode; 

        	if( k == 0 && histBands == 3) {
                k = i+1;
            } else if(k == 1 && histBands == 3) {
                k = i+4;
            }
            if(i < histBands) {
            	bandPanels[i].setHistogram( histogram, i, k);
                // addTab on a panel already in the pane first removes it, so re-adding in band
                // order keeps tabs in order but blanks their titles; callers run updateTabTitles
                // afterwards.
                bandTabs.addTab("", bandPanels[i]);
            } else bandTabs.remove(bandPanels[i]);
        } 

        // If the old tab no longer exists, the first is selected: tab 2 on a one-band image
        // becomes 0.
        if(idx >= histBands) idx = 0;
        bandTabs.setSelectedIndex(idx);
        bandTabs.revalidate();
        bandTabs.repaint();
    }
    
//------------ called when User presses the Refresh button

    final void refreshHistogram() {
        // Reloading with init false keeps the mode list and picker source and only re-reads the
        // viewport; the titles blanked by loadHistogram are rebuilt, and the tab choice is
        // restored. The thresholded image is not redrawn.
        int idx = bandTabs.getSelectedIndex();
        this.loadHistogram( false );
        updateTabTitles();
        bandTabs.setSelectedIndex( idx );
    }
    
//----------- getColor
    
	public final Color getColor(){
		return colorSwatch.getColor();
	}

//----------- getSelectedChannel
    
    public final ImageEntry getSelectedChannel(){
    	return (ImageEntry)channelCombo.getSelectedItem();
    }

//----------- getSourceImage
    
    public final PlanarImage getSourceImage() {
    	return sourceImage;
    }
   
//----------- isRgbMode
    
    public final boolean isRgbMode() {
    	// true if the second mode is selected
    	if(modeCombo.getSelectedIndex() == 1) {
    		return true;
    	}else return false;
    }
 
//------------ setChannel

    public final void setChannel(ImageEntry holder){
		if(holder != null){
			// Choosing a different item fires stateListener, which reloads with init true; null
			// selects the first channel, if there is one.
			channelCombo.setSelectedItem(holder);
		}
		else if(channelCombo.getItemCount() > 0) channelCombo.setSelectedIndex(0);
	}
  
//---------- getMethodIndex
    
	public final int getMethodIndex() {
		return methodCombo.getSelectedIndex();
	}
	  
//---------- updateTabTitles
	
    private void updateTabTitles() {
    	// The title follows the mode text. "RGB" uses BAND_NAMES 1 to 3 and "IHS" uses 4 to 6, so
    	// the third IHS tab reads BAND_NAMES[6]; any other mode puts its own text on every tab.
    	Object selected = modeCombo.getSelectedItem();
    	if(selected == null) return;
    	String mode = selected.toString();
    	int idx;
    	if(mode.equals("RGB")) {
    		idx = 1;
    	}else if(mode.equals("IHS")) {
    		idx = 4;
    	}else {
    		idx = 0;
    	}
        for(int i = 0; i < bandTabs.getTabCount(); i++) {
            if(idx == 0) 
            	bandTabs.setTitleAt(i, mode);
            else bandTabs.setTitleAt(i, BandUtils.BAND_NAMES[idx+i]);
        }            
    }
    
//------------ startPicking 
    
    public final void startPicking() {
        // Sets the window size, puts the toolbar and drawing model into picker mode, and installs
        // the overlay; cleanup turns picking off and removes the overlay.
        int size = windowSizeCombo.getSelectedIndex()+1;
        pickerTool.setPixelSize(size);       
        app.getToolBar().setPicking(true);
        app.getDrawing().getObjectModel().setTool(Canvas.PICKER);
        app.getCanvas().setOverlay(pickerTool);
    }

//------------ clearSelection
    
    public final void clearSelection() {
        // Only the plain channel image is shown and the thresholds are kept; the flag makes the
        // next "Add" pick replace rather than merge.
        selectionCleared = true;
        app.getCanvas().setImage(getSelectedChannel().getImage());
    }

//------------ undoSelection
    
    public final void undoSelection() {
    	// The saved arrays are kept after use, so undo can be repeated and restores the same
    	// values each time.
    	if( savedLows == null || savedHighs == null) return;
    
        for(int i = 0; i < bandPanels.length; i++) {
            bandPanels[i].setThresholds(savedLows[i], savedHighs[i]);
        }
        
        selectionCleared = false;
        applyThreshold();
    }
    
//==============Interface method
    //------------ onMask
    
    public final void onMask(int[][] data, Rectangle r) {
    	// Each row holds one sample's band values, and only the first three are read; an empty
    	// array changes nothing, including the undo state.
    	if( data == null || data.length == 0) return;
    	
        savedLows = new int[3];
        savedHighs = new int[3];

        // remember the current thresholds for undo
        for(int i = 0; i < bandPanels.length; i++) {
            savedLows[i] = bandPanels[i].getLowThreshold();
            savedHighs[i] = bandPanels[i].getHighThreshold();
        }
        
        int mode = selectionModeCombo.getSelectedIndex();
        // Extremes start at the int limits so the first sample sets min and max for each band.
        int[] min = new int[] {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE};
        int[] max = new int[] {Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        double[] mean = new double[] {0.0, 0.0, 0.0};
        
        for(int i = 0; i < data.length; i++) {
            for(int j = 0; j < Math.min(3, data[i].length); j++) {
                if(data[i][j] < min[j]) min[j] = data[i][j];
                if(data[i][j] > max[j]) max[j] = data[i][j];
                mean[j] += data[i][j];
            }
        }
                
        // E.g. a slider at 150 gives a gain of 1.5.
        double gain = toleranceSlider.getValue()/100D;
        
        for(int i = 0; i < bandPanels.length; i++) {
            mean[i] /= data.length;
            // The spread on each side of the mean is scaled by the gain. Samples 10, 20, 30 with
            // gain 1.5 give mean 20, low (int)(20 - (10*1.5 - 0.5)) = 5 and high (int)(10*1.5 +
            // 0.5 + 20) = 35.
            int low = (int)(mean[i]-((mean[i]-min[i])*gain-0.5D));
            int high = (int)((max[i]-mean[i])*gain+0.5D+mean[i]);
            // In "Add" mode the new range is merged with the current one, so repeated picks can
            // only widen it.
            if(mode == 1 && !selectionCleared) {
                low = Math.min(bandPanels[i].getLowThreshold(), low);
                high = Math.max(bandPanels[i].getHighThreshold(), high);
            }
            bandPanels[i].setThresholds(low, high);
        }
        
        // Cleared so that further "Add" picks merge with this one.
        selectionCleared = false;
        applyThreshold();
    }
    
    /**
     * Drops the references to the frame and combos.
     */
    @Override
    protected final void finalize() throws Throwable {
       app = null;
       channelCombo = null;
       modeCombo = null;
      
       super.finalize();
    }
		   
}
