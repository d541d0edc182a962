/*
 * Shows a modal chart of how many data values fall into each of a chosen number of equal-width
 * bins between editable min and max bounds. The constructor fixes the data and the starting range
 * and builds the controls, then the 3d toggle triggers the first refreshChart. Every later change
 * to the bin spinner, either bound field or the 3d box leads to refreshChart, which rebuilds the
 * histogram from scratch and sends the counts and bin-centre labels to the chart. Resizing only
 * regenerates the labels from the last histogram, and Save passes the chart to an image save
 * handler.
 */
package com.norvinor.mainlib.tools;

import com.brivelio.UltraChart;
import com.brivelio.core.style.RangeStyle;
import com.brivelio.core.style.DataLabelStyle;
import com.brivelio.core.style.FontStyle;
import com.norvinor.mainlib.ImageSaveHandler;
import com.norvinor.mainlib.MainWindow;
import com.norvinor.measure.Histogram2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Displays a histogram of data values dispatched over a configurable
 * number of bins within a [min, max] range.
 */
public final class HistogramDialog extends JDialog {
   
    /**
     * Raw values given to the constructor; refreshChart and both Reset buttons read them, and a
     * null array makes the chart show a single empty cell.
     */
    private Object[]                    data          = null;
    /**
     * Two-element [min, max] array; refreshChart overwrites both entries from the fields on every
     * refresh, so an array passed to the constructor is changed in place.
     */
    private double[]                	range         = null;
    private JPanel                      mainPanel     = new JPanel();
    private BorderLayout                borderLayout = new BorderLayout();
    private JPanel                      buttonPanel = new JPanel();
    private GridBagLayout               buttonLayout = new GridBagLayout();
    private JButton                     closeButton = new JButton();
    private JButton                     saveButton = new JButton();
    private UltraChart    jFreeChartPlot = new UltraChart();
    /**
     * Each bin count change rebuilds the whole histogram.
     */
    private ChangeListener				spinnerListener	= new ChangeListener() {
    	public final void stateChanged(ChangeEvent evt) {
    		refreshChart();
    	}
    };
    /**
     * Attached only to the committed "value" property of the bound fields, so each accepted edit
     * rebuilds the histogram.
     */
    private PropertyChangeListener		changeListener	= new PropertyChangeListener() {
        public final void propertyChange(PropertyChangeEvent evt) {
            refreshChart();
        }
    };
   	/**
   	 * Result of the latest refreshChart; it stays null until the first refresh, and onResized
   	 * relies on that to skip relabelling.
   	 */
   	private Histogram2				histogram;
    private JCheckBox					threeDBox = new JCheckBox("3d Chart", false);
    private JPanel                      controlPanel = new JPanel();
    private JSpinner					binSpinner = new JSpinner();
    private GridBagLayout               controlLayout = new GridBagLayout();
    private JLabel                      binsLabel = new JLabel();
    private JLabel                      minLabel = new JLabel();
    private JLabel                      maxLabel = new JLabel();
    private JButton						resetMinButton = new JButton();
    private JButton						resetMaxButton = new JButton();
    private JFormattedTextField         minField = new JFormattedTextField(NumberFormats2.getDoubleFormatterFactory());
    private JFormattedTextField         maxField = new JFormattedTextField(NumberFormats2.getDoubleFormatterFactory());


    private HistogramDialog() {
        try {
            initComponents();
        }
        catch(Exception e) {
        }
    }

    public HistogramDialog(String histogramName, Object[] imageData) {
    	this(histogramName, imageData, null);
    }
    
    /**
     * Ranged histogram constructor.
     * @param rangeBuckets Values range [min, max], computed from the data if null.
     */
    public HistogramDialog(String histogramName, Object[] imageData, double[] rangeBuckets) {
        // Modal dialog owned by the main window and titled with the histogram name.
        super(MainWindow.getInstance(), histogramName, true);
        data = imageData;
        // The range must exist before initComponents, which copies range[0] and range[1] into the
        // min and max fields.
        range = rangeBuckets != null ? rangeBuckets : HistogramDialog3.computeRange(data);
        try {
            initComponents();
            // Chart inits
            onThreeDToggled();
            // The title read here is the name passed to super, so the chart headline matches the
            // window title.
            String title = getTitle();
            jFreeChartPlot.setSeriesOptions(new FontStyle(
                title, "SansSerif", 25, 5, 5, 5, 5, new Color(0, 0, 0), 10828
            ));
            jFreeChartPlot.setDataOptions(new DataLabelStyle(
                null, null, null, null, null, null,
                "bin: <DATA_COLUMN>\noccurrence: <DATA_VALUE:0>",				// shared
                347920657
            ));
        }
        catch (Exception e) {
            // Setup failures are only printed; pack still runs, so the dialog can be shown with
            // whatever was built.
            e.printStackTrace();
        }
        // The first refresh ran while the dialog still had zero width, so only the last bin got a
        // label; once pack gives the dialog a width, the resize listener can spread the labels
        // properly.
        pack();
    }

    private void initComponents() {
        mainPanel.setLayout(borderLayout);
        // A new width changes how many axis labels fit, so resizing recomputes them.
        this.addComponentListener(new ComponentAdapter() {
        	@Override
        	public final void componentResized(ComponentEvent event) {
                onResized();
        	}
        });
        buttonPanel.setLayout(buttonLayout);
        closeButton.setText("Close");
        closeButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                closeDialog();
            }
        });
        saveButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                saveHistogram();
            }
        });
        saveButton.setText("Save Histogram");
        
        // refreshChart casts the spinner value to Integer, so the spinner must hold integer
        // values.
        SwingUtils.initSpinner(binSpinner, 64, 16, 512, 16);
        binSpinner.addChangeListener(spinnerListener);
        threeDBox.addItemListener(new ItemListener() {
        	public final void itemStateChanged(ItemEvent evt) {
        		HistogramDialog.this.onThreeDToggled();
        	}
        });
        
        controlPanel.setLayout(controlLayout);
        jFreeChartPlot.setFooterOptions(new FontStyle(
               "", "SansSerif", 0 + 0x1A, 5, 5, 5, 5, new Color(0, 0, 0), 201227
        ));

        binsLabel.setText("Bins:");
        minLabel.setText("Min:");
        SwingUtils.setFieldWidth(maxField, 140);
        // The starting value is set before the value listener is attached, so filling the field
        // does not trigger a refresh.
        maxField.setValue(new Double(range[1]));

        SwingUtils.configureField(maxField);
        maxField.addPropertyChangeListener("value", changeListener);
        maxLabel.setText("Max:");
        SwingUtils.setFieldWidth(minField, 140);
        minField.setValue(new Double(range[0]));

        SwingUtils.configureField(minField);
        minField.addPropertyChangeListener("value", changeListener);
        resetMinButton.setToolTipText("Reset to original min value");
        resetMinButton.setText("Reset");
        resetMinButton.addActionListener(new java.awt.event.ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                // Recomputes the bound from the data, because refreshChart has overwritten range;
                // Reset therefore returns to the data's own minimum even when the constructor was
                // given an explicit range, and setting a different value fires the field's
                // listener and a refresh.
                minField.setValue(HistogramDialog3.computeRange(data)[0]);
            }
        });
        resetMaxButton.setToolTipText("Reset to original max value");
        resetMaxButton.setText("Reset");
        resetMaxButton.addActionListener(new java.awt.event.ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                // Same as the min reset, for the upper bound.
                maxField.setValue(HistogramDialog3.computeRange(data)[1]);
            }
        });
        this.getContentPane().add(mainPanel);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.add(closeButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE,
            new Insets(10, 10, 10, 25), 0, 0));
        // Save's cell takes all the extra horizontal weight, which pushes Close, anchored east in
        // column 2, to the right edge.
        buttonPanel.add(saveButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(10, 5, 10, 0), 0, 0));
        mainPanel.add(controlPanel, BorderLayout.NORTH);
        mainPanel.add(jFreeChartPlot, BorderLayout.CENTER);
        // The controls form two rows: the 3d box, Min label, min field and its Reset on top, and
        // the Bins label, spinner, Max label, max field and its Reset below; the max Reset cell
        // absorbs the spare width.
        controlPanel.add(minField, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(7, 2, 0, 0), 0, 0));
        controlPanel.add(binsLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(5, 7, 5, 0), 0, 0));
        controlPanel.add(binSpinner, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(5, 2, 5, 0), 0, 0));
        controlPanel.add(threeDBox, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(7, 7, 0, 0), 0, 0));
        controlPanel.add(maxLabel, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(5, 15, 5, 0), 0, 0));
        controlPanel.add(minLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE,
            new Insets(7, 0, 0, 0), 0, 0));
        controlPanel.add(resetMinButton, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(7, 5, 0, 7), 0, 0));
        controlPanel.add(maxField, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(5, 2, 5, 5), 0, 0));
        controlPanel.add(resetMaxButton, new GridBagConstraints(4, 1, 1, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(5, 5, 5, 7), 0, 0));
    }

    /** Disposes the dialog when the window is closing. */
    @Override
    protected final void processWindowEvent(WindowEvent e) {
        if (e.getID() == 0xC9) { // WINDOW_CLOSING
            closeDialog();
        }
        // The event still reaches the superclass after disposal, so default close handling and
        // window listeners see it too.
        super.processWindowEvent(e);
    }
    
    /**
     * Flushes memory.
     */
    @Override
    protected final void finalize() throws Throwable {
        histogram = null;
        data = null;
        jFreeChartPlot = null;
        super.finalize();
    }

    final void closeDialog() {
        this.dispose();
    }    

    public final void onThreeDToggled() {
    	boolean flag = threeDBox.isSelected();
    	// A selected box maps to chart type 9 and a cleared one to type 0; the chart is rebuilt
    	// afterwards so the new type shows the current data.
    	if(flag)
    		jFreeChartPlot.setChartType(9);
    	else
    		jFreeChartPlot.setChartType(0);
    	refreshChart();
    }    

    /**
     * Builds one label slot per bin, valued at the bin centre, but fills only every n-th slot,
     * where n is chosen so that labels lie at least 18 pixels apart across windowWidth. Example:
     * min 0, max 64, 64 bins and width 576 give 32 slots and n = 2, so labels read 0.5, 2.5 up to
     * 60.5, index 62 is cleared and index 63 shows 63.5. rawCount must be positive, because index
     * 0 and the last index are always written.
     */
    public static String[] createAxisLabels(double min, double max, int rawCount, int windowWidth) {
    	String      labels[] = new String[rawCount];
        int         valuesSpace = 18;
    	int         maxValues = 0;
    	// step is the bin width and first is the centre of bin 0, so slot i holds the centre of
    	// bin i.
    	double      step = (max - min) / rawCount;
    	double      first = min + step / 2;
        float       skipValuesLabels = 0;

        for(int i = 0; i < labels.length; i++)
            labels[i] = "";

        // Step between labelled bins, so that the labels fit into the window width
        skipValuesLabels = rawCount / (windowWidth / (float)valuesSpace);
        // Rounding up keeps labels from coming closer than valuesSpace; a zero width gives an
        // infinite ratio whose int cast is Integer.MAX_VALUE, which leaves only the last bin
        // labelled.
        maxValues = (int)Math.ceil(skipValuesLabels);
        int     lastUsedIndex = 0;
        
        // Label every maxValues-th bin, starting from the first one
        for(int i = 0; i < labels.length; i += maxValues) {
              labels[i] = NumberFormats.formatDecimal(first + step*i);
              lastUsedIndex = i;
        }
        // Clear the last stepped label and always label the last bin
        labels[lastUsedIndex] = "";
        labels[labels.length-1] = NumberFormats.formatDecimal(first + step*(labels.length-1));
        return labels;
    }

	/**
	 * Rebuilds everything from the current controls: it reads the bin count and bounds, fills a
	 * fresh Histogram2 with the data, and sends its counts as the chart's single data row with
	 * bin-centre labels as header names.
	 */
	public final void refreshChart() {
        // Without data the chart gets a single empty cell, so no stale bars remain.
        if(data == null) {
        	jFreeChartPlot.getTitleOptions().setData(new Object[][] {{""}});
        	return;
        }
        int                 nBins = (Integer)binSpinner.getValue();
        Vector       values = new Vector(nBins);
        
        // The bounds come from the fields, not from the original range, and are stored back into
        // range before the histogram is built.
        range[0] = SwingUtils.getNumber(minField).doubleValue();
    	range[1] = SwingUtils.getNumber(maxField).doubleValue();
    	histogram = new Histogram2(nBins, range[0], range[1]);
        histogram.addValues(data);
        Integer[]         bins = histogram.getBoxedBins();

        for(int j=0; j < bins.length; j++)
            values.add(new Integer(bins[j]));	
        String labels[] = new String[nBins];
        labels[0] = NumberFormats.formatDecimal(range[0]);
        Arrays.fill(labels, 1, bins.length-1, "");
        labels[nBins-1] = NumberFormats.formatDecimal(range[1]);

    	// The counts form one row; the per-bin labels go into the header names, sized for the
    	// current dialog width, while the column names get a single empty string.
    	jFreeChartPlot.getTitleOptions().setData(new Object[][] {bins});
    	jFreeChartPlot.getTitleOptions().setHeaderNames(
    	        createAxisLabels(range[0], range[1], bins.length, this.getSize().width));
        String[] xLabels = {""};
        jFreeChartPlot.getTitleOptions().setColumnNames(xLabels);
        jFreeChartPlot.setStyleOptions(new RangeStyle(
    		0, 10, -1
    	));
	}

	final void saveHistogram() {
		ImageSaveHandler p = new ImageSaveHandler(this);
        // Passes the chart together with the text of its series options, which the constructor
        // built from the dialog title.
        p.prepare(jFreeChartPlot, jFreeChartPlot.getSeriesOptions().getText());
	}    
    
	/**
	 * Axis labels are recomputed when the dialog is resized.
	 */
    final void onResized() {
    	// Before the first refresh there is no histogram, so nothing is relabelled; otherwise the
    	// bounds and bin count come from the last built histogram, even if the fields have been
    	// edited since.
    	if(histogram != null)
    		jFreeChartPlot.getTitleOptions().setHeaderNames(
    		    createAxisLabels(histogram.getMin(), histogram.getMax(), histogram.getBins().length, this.getSize().width));
    }    
}
