/*
 * Offers a settings panel for histogram texture statistics and computes them for every region of
 * the drawing's object layer on a background thread. The user picks an image layer, a channel
 * entry and any of eight statistics, and changing the image refills the channel list.
 * computeValues starts a TextureThread, which builds an ImageSettings from the selections, hands
 * matching column labels to the descriptor panel, then calls computeTextures. That method
 * histograms each region's pixels, turns the histogram into per-band statistics, and stores the
 * selected values, or zeros, as the region outline's profile at index 2.
 */
package com.norvinor.measure;

import com.norvinor.drawing.DrawnObject;
import com.norvinor.drawing.ObjectExtractLayer;
import com.norvinor.mainlib.ImageEntry;
import com.norvinor.mainlib.ImageSourceCombos;
import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.tools.ComboBoxUtils;
import com.norvinor.mainlib.tools.GeometryUtils;
import com.norvinor.mainlib.tools.JmvThread;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.segmentation.ImageSettings;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.renderable.ParameterBlock;
import java.util.ArrayList;
import java.util.List;

import javax.media.jai.Histogram;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.ROIShape;
import javax.media.jai.RenderedOp;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

public final class TextureMeasurePanel extends ComputableDescriptor {
	
    private ProjectFrame session;
    private JLabel channelLabel;
    private JLabel imageLabel;
    private Component verticalStrut;
    private JCheckBox[] statBoxes;
    private JComboBox imageCombo;
    private JComboBox channelCombo;
    private GridBagLayout layout = new GridBagLayout();
    
    /**
     * Order matters: a name's position is its checkbox index, its column in computeStatistics
     * rows, and its index in the channel mask used for both labels and values.
     */
    private static String[] statNames = {"Min", "Max", "Mean", "Median", "Std deviation", "Skewness", "Kurtosis", "Entropy"};

    
    public TextureMeasurePanel(ProjectFrame _session) {
        super();
        this.imageCombo = new JComboBox();
        this.channelLabel = new JLabel();
        this.channelCombo = new JComboBox();
        this.imageLabel = new JLabel();

        setLabel("Texture");
        this.session = _session;
        // The components above must exist before buildUi adds them; any exception from building or
        // filling the panel is printed and the constructor still returns.
        try {
            buildUi();
            populateImages();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void buildUi() {
        verticalStrut = Box.createVerticalStrut(8);
        setLayout(layout);
        setOpaque(false);
        channelLabel.setText("Channel:");
        imageLabel.setText("Image:");
        
        // checkboxes
        statBoxes = new JCheckBox[statNames.length];
        for (int i=0; i<statBoxes.length; i++) {
        	statBoxes[i] = new JCheckBox(statNames[i]);
        	statBoxes[i].setOpaque(false);
        	// The first four boxes sit in column 0 spanning three columns, the rest in column 3,
        	// each in row i%4 + 3; box 5, Skewness, lands at column 3, row 4.
        	add(statBoxes[i], new GridBagConstraints(i>3? 3 : 0, i%4 + 3, (i>3? 1 : 3), 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
        }
        
        // main UI
        SwingUtils.setFixedWidth(imageCombo, 185);
        add(channelCombo, new GridBagConstraints(2, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 5, 0), 0, 0));
        add(channelLabel, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 5, 0), 0, 0));
        add(imageCombo, new GridBagConstraints(1, 0, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 2, 0, 0), 0, 0));
        add(imageLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0, 0));
        // The strut is the only cell with nonzero weights, so it absorbs the spare space and keeps
        // the other controls packed toward the top left.
        add(verticalStrut, new GridBagConstraints(3, 7, 2, 2, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    }
    
    private void populateImages() {
        ImageEntry[] images = session.getDocumentRef().getUnfilteredLayers();
        for (int i = 0; i < images.length; i++) {
            imageCombo.addItem(images[i]);
        }
        // The listener is attached only after the first selection, so that selection does not fire
        // it; the direct call below fills the channel list instead.
        imageCombo.setSelectedIndex(0);
        imageCombo.addItemListener(this.channelListener);
        updateChannelNames();
    }
    
    @Override
	public final void cleanup() {
        // DO NOTHING
    }
    
    private void updateChannelNames() {
        ImageEntry image = (ImageEntry) this.imageCombo.getSelectedItem();
        Object[] channelNames = ImageSourceCombos.getColorModelNames(image.getImage()).toArray();
        ComboBoxUtils.fill(this.channelCombo, channelNames);
    }
    
    /**
     * Built in a field initializer, so it exists before the constructor body reaches
     * populateImages. Combo boxes report both the deselected and the selected item; only the
     * selection refills the channels.
     */
    private ItemListener channelListener = new ItemListener() {
        public final void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                updateChannelNames();
            }
        }
    };
    
    @Override
	public final void execute() {
        // DO NOTHING
    }
    
    @Override
	public final void computeValues() {
        (new TextureThread()).start();
    }
    
    
    private final class TextureThread extends JmvThread {
        private TextureMeasurePanel owner;

        public TextureThread() {
            super("Computing texture descriptor...", true, false);
            this.owner = TextureMeasurePanel.this;
        }

        @Override
		public final void doProcessing() {
            ObjectExtractLayer olayer = owner.session.getDrawing().getObjectModel().getObjectLayer();
            ImageEntry image = (ImageEntry) owner.imageCombo.getSelectedItem();
            // More than one band counts as colour, which fixes the label set at three channels;
            // channel entry 1 is what sets the hsb flag given to ImageSettings.
            boolean rgb = (image.getImage().getSampleModel().getNumBands() > 1);
            boolean hsb = (owner.channelCombo.getSelectedIndex() == 1);
            boolean[] src = new boolean[owner.statBoxes.length];
            for (int i=0; i<src.length; i++) src[i] = owner.statBoxes[i].isSelected();
            ImageSettings imset = new ImageSettings(image.getImage(), hsb, src);
            ArrayList labels = new ArrayList();
            int channels = 1;
            String[] channelNames = {owner.channelCombo.getSelectedItem().toString()};
            if (rgb) {
                channels = 3;
                if (imset.getEnabled()) {
                    channelNames = new String[]{"Intensity", "Hue", "Saturation"};
                }
                else {
                    channelNames = new String[]{"Red", "Green", "Blue"};
                }
            }
            
            // Labels follow the order in which computeTextures writes values: for each selected
            // statistic, one label per channel. For example, Mean and Entropy over RGB give Red
            // Mean, Green Mean, Blue Mean, Red Entropy, and so on.
            boolean[] ms = imset.getChannelMask();
            for (int i=0; i<ms.length; i++) {
            	if (ms[i]) {
	                for (int j = 0; j < channels; j++) {
	                    labels.add(channelNames[j] + " " + statNames[i]);
	                }
            	}
            }
            labels.trimToSize();
            
            // Descriptor item 2 receives the labels while each region's values go to profile index
            // 2, so the two indices must stay in step.
            olayer.getDescriptorPanel().getItem(2).setItemsAndData(labels, imset);
    
            owner.computeTextures(imset, image.getImage(), olayer.getChildren(), this);
        }
    }

	
    public static void computeTextures(ImageSettings imset, PlanarImage image, List regions, JmvThread process) {
    	int i, j, maskCounter;
    			
    	int numBands = image.getSampleModel().getNumBands();
    	// If the image can't be rebuilt, image becomes null and every region below gets the zero
    	// buffer.
    	if (!ImageSourceCombos.canBeRebuilt(image)) image = null;

        for (maskCounter = 0; maskCounter<regions.size(); maskCounter++) {
			Histogram histogram = null;
	        DrawnObject currObject = (DrawnObject) regions.get(maskCounter);
	        boolean[] chanMask = imset.getChannelMask();
	        ArrayList<Double> apValues = null;
			
        	if (image != null) {
				// clip region bounds by image bounds and shift by image origin
	        	ROIShape roi = new ROIShape(currObject.getShape());
	        	if (roi.getAsShape() != null) {
		        	Rectangle bounds = roi.getBounds();
		        	
		        	// A region whose right or bottom edge is below 1 lies wholly left of or above
		        	// the image; x = -30 with width 20 ends at -10, so that region falls through
		        	// to zeros.
		        	if (bounds.x + bounds.width < 1 || bounds.y + bounds.height < 1) {
		    			apValues = null;
		    		} else {
			        	float startX = GeometryUtils.clampNonNegative(bounds.x);
			        	float startY = GeometryUtils.clampNonNegative(bounds.y);
			        	float endX = GeometryUtils.minValue(bounds.x + bounds.width, image.getWidth());
			        	float endY = GeometryUtils.minValue(bounds.y + bounds.height, image.getHeight());
			        	float width = endX - startX;
			        	float height = endY - startY;
			    		
			    		// roi on image
			        	if (startX > image.getWidth() || startY > image.getHeight() || width < 1 || height < 1) {
			    			apValues = null;
			    		} else {
			    			// crop image		
				        	ParameterBlock pb1 = new ParameterBlock();
				    		// The JAI crop operation takes Float origin and size, which these
				    		// float locals autobox to.
				    		pb1.add(startX).add(startY);
				    		pb1.add(width).add(height);
				    		pb1.addSource(image);
				    		// Crop keeps the source's coordinate space, so the ROI built from the
				    		// region shape still lines up with the cropped pixels.
				    		RenderedOp cropped = JAI.create("crop", pb1);
			
				    		// histogram of the cropped image inside the roi
				    		ParameterBlock pb2 = new ParameterBlock();
				    		// The parameters are the region as ROI, sampling of every pixel in x
				    		// and y, and 256 bins spanning 0 to 256. Each bin therefore holds one
				    		// integer level and its index equals the pixel value; a single entry
				    		// is applied to every band.
				    		pb2.add(roi).add(1).add(1).add(new int[]{256});	// bins
				    		pb2.add(new double[] {0D}).add(new double[] {256D});
				    		pb2.addSource(cropped);
				    		RenderedOp histImage = JAI.create("histogram", pb2);
				    		histogram = (Histogram) histImage.getProperty("histogram");
			    		}
		    		}
	    		}
        	}
        	
        	if (histogram != null) {
        		ArrayList values = new ArrayList();
	    		// calculate descriptors over given histogram
	    		double[][] stats = computeStatistics(histogram.getBins());
	        	// stats is [band][statistic], so reading stats[j][i] for each selected statistic i
	        	// and band j yields the same statistic-major order as the labels.
	        	for (i=0; i<chanMask.length; i++) {
	        		if (chanMask[i]) {
	        			for (j=0; j<stats.length; j++) {
	        				values.add(Double.valueOf(stats[j][i]));
	        			}
	        		}
	    		}
	        	values.trimToSize();
	        	apValues = values;
	    	} else {
	    		apValues = null;
	    	}
    		
    		// if image is not appropriate or error occurred OR this is DrawnObject out of image then use defaults
    		if (apValues == null) {
    			// The zero list has the same length as a computed one, selected statistics times
    			// bands, so label and value counts still match.
    			apValues = createZeroBuffer(imset.getChannelMask(), numBands);
        	}
        	
            currObject.getOutline().setProfile(apValues, 2);
	        // inform about progress
	        if (maskCounter % 5 == 0) {
	        	process.getStatusBar().setProgress(maskCounter * 100 / regions.size());
	        }
        }
        process.getStatusBar().setProgress(100);
    }
    
    
    /**
	 * Creates a list of zeros, one per selected statistic and band.
	 */
	private static ArrayList<Double> createZeroBuffer(boolean[] chanMask, int numBands) {
		// Example: three selected statistics over a three-band image give nine zeros.
		int chanCount = 0;
		for (int i=0; i<chanMask.length; i++)
			if (chanMask[i]) chanCount++;
		
		ArrayList retArray = new ArrayList(chanCount * numBands);
        for (int i=0; i<chanCount * numBands; i++) {
        	retArray.add(Double.valueOf(0.0));
        }
        return retArray;
	}

    
	/**
	 * This routine calculates <b>various statistical parameters</b> about image
	 * @param histo - histogram bins of the input image, one array per band
	 * @return array with one row per band, containing the calculated values
	 */
	private static double[][] computeStatistics(int[][] histo) {
		// Columns follow statNames: 0 min, 1 max, 2 mean, 3 median, 4 standard deviation, 5
		// skewness, 6 kurtosis, 7 entropy; a band whose bins are null or shorter than two stays
		// all zeros.
		double[][] imValues = new double[histo.length][statNames.length];
		
		for (int chan = 0; chan<imValues.length; chan++) {
			int[] bins = histo[chan];
			
			// routine will skip this if histogram data were not received
			if (null != bins && bins.length > 1) {
	
				double numRecs = 0;
				
				// first loop gets min, max, pixel count and mean sum
				imValues[chan][0] = Double.MAX_VALUE;
				imValues[chan][1] = Double.MIN_VALUE;
				for (int i=0; i < bins.length; i++) {
					numRecs += bins[i];
					
					// Min and max are bin indices, which equal pixel levels given the 256-bin
					// histogram built in computeTextures.
					if (bins[i] != 0 && i < imValues[chan][0]) imValues[chan][0] = i;
					if (bins[i] != 0 && i > imValues[chan][1]) imValues[chan][1] = i;
					// compute intensity average
					imValues[chan][2] += (double) bins[i] * i;
				}
				// correct average value with number of all pixels
				imValues[chan][2] = imValues[chan][2] / numRecs;
				// get the histogram median
				imValues[chan][3] = Histogram2.percentileIndex(bins, (int) numRecs / 2);
				
				// compute other parameters
				double sumSqr = 0;
				for (int i=0; i<bins.length; i++) {
					// Slots 5 and 6 collect the raw third and fourth moment sums here and are
					// normalised below.
					sumSqr += bins[i] * Math.pow(i - imValues[chan][2], 2d);
					imValues[chan][5] += bins[i] * Math.pow(i - imValues[chan][2], 3d);
					imValues[chan][6] += bins[i] * Math.pow(i - imValues[chan][2], 4d);
				}
				// standard deviation and variance
				double variance = sumSqr / (numRecs - 1);
				imValues[chan][4] = Math.sqrt(variance);
	
				// skewness and kurtosis functions		
				if (bins.length > 3 && variance > 1.0e-19D) {
					// These are the sample-adjusted skewness and excess kurtosis, with
					// imValues[chan][4] * variance as the cubed standard deviation; the guard
					// keeps a near-flat histogram from dividing by a zero variance and reports 0
					// for both.
					imValues[chan][5] = numRecs * imValues[chan][5] / ((numRecs - 1) * (numRecs - 2) * imValues[chan][4] * variance);
					imValues[chan][6] = (numRecs * (numRecs + 1) * imValues[chan][6] - 3 * sumSqr * sumSqr * (numRecs - 1))
							/ ((numRecs - 1) * (numRecs - 2) * (numRecs - 3) * variance * variance);
				} else {
					imValues[chan][5] = 0;
					imValues[chan][6] = 0;
				}
				
				// entropy
				imValues[chan][7] = Histogram2.entropy(bins, numRecs);
			}
		}
		return imValues;
	}
}
