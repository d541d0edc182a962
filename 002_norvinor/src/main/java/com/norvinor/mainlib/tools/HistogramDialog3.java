/*
 * Modal dialog that plots a histogram of one numeric column of a table model, with the column
 * picked from a combo box of column names. Picking a column resets the min and max fields to that
 * column's range. Changing the bin count, min, max or the 3D box rebuilds the chart through
 * updateHistogram, which extracts the column, bins it with Histogram2 over the field range and
 * pushes counts, axis labels and title into the chart. Resizing recomputes the axis labels for the
 * new width from the last histogram built.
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

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableModel;

public final class HistogramDialog3 extends JDialog
{
	private TableModel tableModel;
	private JPanel contentPanel;
	private BorderLayout contentLayout;
	private JPanel buttonPanel;
	private GridBagLayout buttonLayout;
	private JButton closeButton;
	private UltraChart chartView;
	/**
	 * Last histogram built by updateHistogram; it stays null until the first successful build, so
	 * refreshAxis does nothing before then.
	 */
	private Histogram2 histogramData;
	private JButton saveButton;
	/**
	 * Listener on the bins spinner; it always rebuilds for whichever column is selected at that
	 * moment.
	 */
	private ChangeListener sliderListener =new ChangeListener()
		{
			public final void stateChanged(final ChangeEvent e)
			{
				updateHistogram(columnCombo.getSelectedIndex());
			}
		};		
	/**
	 * Registered on the "value" property of both range fields, so each committed edit rebuilds the
	 * histogram with the field values as the bin range.
	 */
	private PropertyChangeListener propertyListener =new PropertyChangeListener()
		{
			public final void propertyChange(final PropertyChangeEvent e)
			{
				updateHistogram(columnCombo.getSelectedIndex());
			}
		};
	private JCheckBox threeDBox;
	private JPanel controlPanel;
	private JSpinner binsSpinner;
	private GridBagLayout controlLayout;
	private JComboBox columnCombo;
	private JLabel parameterLabel;
	private JLabel binsLabel;
	private JLabel minLabel;
	private JLabel maxLabel;
	private JFormattedTextField minField;
	private JFormattedTextField maxField;
	
	private HistogramDialog3()
	{
		contentPanel = new JPanel();
		contentLayout = new BorderLayout();
		buttonPanel = new JPanel();
		buttonLayout = new GridBagLayout();
		closeButton = new JButton();
		chartView = new UltraChart();
		saveButton =new JButton();
		threeDBox =new JCheckBox("3d Chart", false);
		controlPanel =new JPanel();
		binsSpinner =new JSpinner();
		controlLayout =new GridBagLayout();
		columnCombo =new JComboBox();
		parameterLabel =new JLabel();
		binsLabel =new JLabel();
		minLabel =new JLabel();
		maxLabel =new JLabel();
		minField = new JFormattedTextField(NumberFormats2.getDoubleFormatterFactory());
		maxField = new JFormattedTextField(NumberFormats2.getDoubleFormatterFactory());		
		
		try
		{
			buildUi();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The combo box is filled before buildUi adds its item listener, so filling fires no rebuild,
	 * and buildUi can read the selected index to seed the min and max fields. The label style is
	 * set before updateBins draws the first histogram, and pack comes last so it sizes the
	 * finished layout. Any exception is printed and leaves a partly built dialog.
	 */
	public HistogramDialog3(final String title, final TableModel model)
	{
		super(MainWindow.getMainFrame(), title, true);

		contentPanel = new JPanel();
		contentLayout = new BorderLayout();
		buttonPanel = new JPanel();
		buttonLayout = new GridBagLayout();
		closeButton = new JButton();
		chartView = new UltraChart();
		saveButton =new JButton();
		threeDBox =new JCheckBox("3d Chart", false);
		controlPanel =new JPanel();
		binsSpinner =new JSpinner();
		controlLayout =new GridBagLayout();
		columnCombo =new JComboBox();
		parameterLabel =new JLabel();
		binsLabel =new JLabel();
		minLabel =new JLabel();
		maxLabel =new JLabel();
		minField = new JFormattedTextField(NumberFormats2.getDoubleFormatterFactory());
		maxField = new JFormattedTextField(NumberFormats2.getDoubleFormatterFactory());
		
		tableModel =model;
		ComboBoxUtils.fill(columnCombo, 
				SwingUtils.getColumnNames(model));

		try
		{
			buildUi();
			
			chartView.setDataOptions(new DataLabelStyle(null, null
					, null, null, null, null, 
					"bin: <DATA_COLUMN>\n" + "occurrence: <DATA_VALUE:0>", 
					347920657));
			
			updateBins();
			
			pack();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Wires the listeners, sets up the controls and lays out the control strip at the top, the
	 * chart in the center and Save and Close at the bottom.
	 */
	private void buildUi()
	{
		contentPanel.setLayout(contentLayout);
		addComponentListener(new ComponentAdapter()
		{	
			public final void componentResized(final ComponentEvent e)
			{
				refreshAxis();
			}
		});
		
		SwingUtils.setPreferredWidth(columnCombo, 175);
		buttonPanel.setLayout(buttonLayout);
		columnCombo.addItemListener(new ItemListener()
		{
			public final void itemStateChanged(final ItemEvent e)
			{
				int index;
				Object[] column =null; 
				double[] range =null;
				
				// Only the SELECTED event acts, so a switch that fires both a deselect and a
				// select rebuilds once.
				if(e.getStateChange() == ItemEvent.SELECTED)
				{
					// The listeners come off before setValue, so writing the new range does not
					// start two extra rebuilds, one of them with a half-updated range. They are
					// added back before the single explicit rebuild.
					minField.removePropertyChangeListener("value", propertyListener);
					maxField.removePropertyChangeListener("value", propertyListener);
											
					index =columnCombo.getSelectedIndex();
					column =extractColumn(tableModel, index);
					range =computeRange(column);
					// For a non-numeric column, extractColumn returns null and computeRange gives
					// {0, 0}, so both fields show 0.
					minField.setValue(new Double(range[0]));
					maxField.setValue(new Double(range[1]));
					
					minField.addPropertyChangeListener("value", propertyListener);
					maxField.addPropertyChangeListener("value", propertyListener);
					
					updateHistogram(index);
				}
			}
		});
		closeButton.setText("Close");
		closeButton.addActionListener(new ActionListener()
		{
			public final void actionPerformed(final ActionEvent e)
			{
				close();
			}
		});
		saveButton.addActionListener(new ActionListener()
		{	
			public final void actionPerformed(final ActionEvent e)
			{
				saveHistogram();
			}
		});
		saveButton.setText("Save Histogram");
		SwingUtils.configureSpinner(binsSpinner, 64, 16, 512, 16);
		binsSpinner.addChangeListener(sliderListener);
		// Fires on both check and uncheck, and each time updateBins switches the chart type and
		// rebuilds.
		threeDBox.addItemListener(new ItemListener()
		{
			public final void itemStateChanged(final ItemEvent e)
			{
				updateBins();
			}
		});
		
		controlPanel.setLayout(controlLayout);
		chartView.setFooterOptions(new FontStyle("", "SansSerif", 26, 5, 5, 5, 5, Color.black, 201227));
		parameterLabel.setText("Parameter:");
		binsLabel.setText("Bins:");
		minLabel.setText("Min:");		
		SwingUtils.setPreferredWidth(minField, 140);
		
		// Seeds min and max from the column selected while the UI is built; with a null model or a
		// non-numeric column both start at 0.
		double[] range = computeRange(extractColumn(tableModel, columnCombo.getSelectedIndex()));
		minField.setValue(new Double(range[0]));
		SwingUtils.configureField(minField);
		minField.addPropertyChangeListener("value", propertyListener);
		maxLabel.setText("Max:");
		SwingUtils.setPreferredWidth(maxField, 140);
		maxField.setValue(new Double(range[1]));
		SwingUtils.configureField(maxField); 
		maxField.addPropertyChangeListener("value", propertyListener);
		
		getContentPane().add(contentPanel);
		contentPanel.add(buttonPanel, BorderLayout.SOUTH);
		// Save sits in grid column 0 with weightx 1.0 and takes the spare width, which keeps Close
		// at the right edge in column 2.
		buttonPanel.add(closeButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(
						10, 10, 10, 25), 0, 0));
		buttonPanel.add(saveButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
				10, 5, 10, 0), 0, 0));
		// Control grid: row 0 holds the 3D box (columns 0-1), the bins label and spinner (2-3) and
		// the min label and field (4-5). Row 1 holds the parameter label (0), the combo (1-3) and
		// the max label and field (4-5). Only the max field has weightx 1.0, so it takes the spare
		// width.
		controlPanel.add(threeDBox, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						7, 7, 0, 0), 0, 0));
		controlPanel.add(binsSpinner, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						7, 2, 0, 0), 0, 0));
		controlPanel.add(binsLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						7, 25, 0, 0), 0, 0));
		controlPanel.add(minLabel, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(
						7, 15, 0, 0), 0, 0));
		controlPanel.add(maxLabel, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						5, 15, 0, 0), 0, 0));
		controlPanel.add(minField, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						7, 2, 0, 5), 0, 0));
		contentPanel.add(chartView, BorderLayout.CENTER);
		contentPanel.add(controlPanel, BorderLayout.NORTH);
		controlPanel.add(maxField, new GridBagConstraints(5, 1, 1, 1, 1.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						5, 2, 5, 5), 0, 0));
		controlPanel.add(parameterLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
				5, 7, 5, 0), 0, 0));
		controlPanel.add(columnCombo, new GridBagConstraints(1, 1, 3, 1, 0.0, 0.0
				, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
				5, 2, 5, 0), 0, 0));
	}
	
	/**
	 * Sends the window close box through close, so it disposes the same way as the Close button,
	 * and then does the normal handling.
	 */
	protected final void processWindowEvent(final WindowEvent e)
	{
		if (e.getID() == WindowEvent.WINDOW_CLOSING)
		{
			close();
		}
		
		super.processWindowEvent(e);
	}
	
	protected final void finalize() throws Throwable
	{
		histogramData =null;		
		tableModel =null;		
		chartView =null;

		super.finalize();
	}

	final void close()
	{
		dispose();
	}
	
	private void setChartTitle(final String name)
	{
		chartView.setSeriesOptions(new FontStyle("Histogram of " + name, 
				"SansSerif", 25, 5, 5, 5, 5, Color.black, 
				10828));
	}
	
	/**
	 * Chooses chart type 9 when the 3D box is checked and 0 otherwise, then rebuilds for the
	 * current column.
	 */
	public final void updateBins()
	{		
		if(threeDBox.isSelected())
		{
			chartView.setChartType(9);
		}
		else
		{
			chartView.setChartType(0);
		}
		updateHistogram(columnCombo.getSelectedIndex());
	}
	
	/**
	 * Returns {min, max} of the column. An empty or null column, or one whose first cell is not a
	 * Number, gives {0, 0}. Later cells that are not a Number are skipped.
	 */
	public final static double[] computeRange(final Object[] column)
	{
		double[] range =new double[2];
		
		if((column == null) || (column.length < 1))
			return range;
		
		if(column[0] instanceof Number)
		{
			range[0] =((Number)column[0]).doubleValue();
			range[1] =range[0];
			
			// Example: {3, "x", 7, 1} starts at {3, 3}, skips "x", raises max to 7, then lowers
			// min to 1, giving {1, 7}.
			for(int i=1; i<column.length; i++)
			{
				if(!(column[i] instanceof Number))
					continue;
				double val =((Number)column[i]).doubleValue();
				if(val < range[0])
					range[0] =val;
				
				if(val > range[1])
					range[1] =val;
			}
		}
		return range;
	}
	
	/**
	 * Returns every row of the column, or null if the model is null, has one row or fewer, the
	 * index is at or past the column count, or the first cell is not a Number. Only the first cell
	 * is checked, so later cells may be of any type. A one-row table therefore shows "invalid
	 * parameter".
	 */
	public final static Object[] extractColumn(final TableModel model, final int columnIndex)
	{
	    Object[] column =null; 

			if(model == null)
				return column;
			int count =model.getRowCount();
			
			if((count <= 1) || (model.getColumnCount() <= columnIndex))
				return column;
			
			if(!(model.getValueAt(0, columnIndex) instanceof Number))
				return column;
			
			column =new Object[count];
			for (int i = 0; i < column.length; i++)
				column[i]=model.getValueAt(i, columnIndex);
		
		return column;
	}
	
	/**
	 * Rebuilds the chart for one column. Without a usable column it clears the data and titles the
	 * chart "invalid parameter". Otherwise it bins the column with the spinner's bin count over
	 * the range in the min and max fields, not the column's own range.
	 */
	public final void updateHistogram(final int columnIndex)
	{ 
	    Object[] column =extractColumn(tableModel, columnIndex);
	    if(column == null)
	    {
	    	chartView.getTitleOptions().setData(new Object[][]{{""}});
	    	chartView.getTitleOptions().setHeaderNames(new String[]{""});
	    	setChartTitle("invalid parameter");
	    	return;
	    }
	    
	    int bins =((Integer)binsSpinner.getValue()).intValue();	    
	    Object[] values =null;
	    Object[][] yData =new Object[1][];
	    final double[] range =new double[]{
	    		SwingUtils.getNumber(minField).doubleValue()
	    		, SwingUtils.getNumber(maxField).doubleValue()};	    
	    
	    histogramData =new Histogram2(bins, range[0], range[1]);
	    histogramData.addValues(column);
	    
	    yData[0] = histogramData.getBoxedBins();	    

	    //on fait les valeurs manuellement 
	    values =new String[bins];
	    values[0]= NumberFormats.formatDecimal(range[0]);
	    // seulement montrer 2 valeurs
	    Arrays.fill(values, 1, yData[0].length - 1, "");
	    values[bins - 1]= NumberFormats.formatDecimal(range[1]);
	    
	    chartView.getTitleOptions().setData(yData);
	    // Axis labels depend on the range, the bin count and the dialog's current width;
	    // refreshAxis redoes them on resize using the stored histogram.
	    chartView.getTitleOptions().setHeaderNames(HistogramDialog.createAxisLabels(range[0], range[1]
	                                                                  , yData[0].length, getSize().width));
	    
	    // conserver le nom des series masque
	    String[] seriesLabel =new String[] { "" };
	    chartView.getTitleOptions().setColumnNames(seriesLabel);
	    
	    chartView.setStyleOptions(new RangeStyle(0, 10, -1));
	    
	    // With no selection the index is -1 and the title reads "No parameter available".
	    if(columnCombo.getSelectedIndex() >= 0)
	    	setChartTitle(columnCombo.getSelectedItem().toString());
	    else
	    	setChartTitle("No parameter available");
	}
	
	/**
	 * Hands the chart to ImageSaveHandler together with the text of its series options, which
	 * setChartTitle sets to "Histogram of" plus the column name.
	 */
	final void saveHistogram()
	{
    	ImageSaveHandler renderer =new ImageSaveHandler(this);
    	renderer.prepare(chartView, chartView.getSeriesOptions().getText());
	}
	
	/**
	 * Rebuilds the axis labels from the last histogram's min, max and bin count at the new width;
	 * before the first build it does nothing.
	 */
	final void refreshAxis()
	{
		if(histogramData != null)
			chartView.getTitleOptions().setHeaderNames(HistogramDialog.createAxisLabels(
					histogramData.getMin(), histogramData.getMax()
					, histogramData.getBins().length, getSize().width));
	}
}
