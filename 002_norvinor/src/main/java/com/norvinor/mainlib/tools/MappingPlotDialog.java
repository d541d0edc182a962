/*
 * Plots every object whose extraction is checked in the display panel as a marker at its centre,
 * with Y negated, and colours each marker by one measured feature. refreshPlot builds a
 * three-column table (x, y, feature value) and stores it in the chart. It then calls updateLut,
 * which wraps that same table in a LutColorMapper, and updateSize, which sets marker shape and
 * size, so the table must exist before either of them runs. The parameter combo is shared with the
 * object layer's descriptor panel: its listener drives refreshPlot and is removed in dispose.
 * Closing is routed through the workspace.
 */
package com.norvinor.mainlib.tools;

import com.a.a.b.paint.Pattern;
import com.brivelio.core.style.DataLabelStyle;
import com.brivelio.core.style.FontStyle;
import com.norvinor.classif.ParameterRangeDialog;
import com.norvinor.drawing.DrawnObject;
import com.norvinor.mainlib.ClassificationTabs;
import com.norvinor.mainlib.ImageSaveHandler;
import com.norvinor.mainlib.ImageViewPanel;
import com.norvinor.mainlib.MainWindow;
import com.norvinor.measure.Calibration;
import com.norvinor.measure.FeatureExtractor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *  Plot object parameter vs. coordinates in a map (X = Y parameter value vs. X / Y axes) with
 *	size and/or color lut mapping
 */
public final class MappingPlotDialog extends JDialog
{
	/**
	 * Supplies the document, drawing, calibration and image used by refreshPlot, showHistogram and
	 * constrainProportions, and receives the close request from onClose.
	 */
	private ClassificationTabs workspace;

	private JPanel contentPanel = new JPanel();
	private BorderLayout contentLayout = new BorderLayout();

	private JPanel buttonPanel = new JPanel();
	private GridBagLayout buttonLayout = new GridBagLayout();

	private JButton closeButton = new JButton();
	private JButton saveButton = new JButton();
	private com.brivelio.UltraChart chartPanel = new com.brivelio.UltraChart();

	private JPanel optionsPanel = new JPanel();
	private GridBagLayout optionsLayout = new GridBagLayout();
  	/**
  	 * Not created here: the constructor takes the combo instance owned by the object layer's
  	 * descriptor panel, so its selection is shared with that panel.
  	 */
  	private JComboBox parameterCombo;
	private JLabel parameterLabel = new JLabel();
	private JLabel iconLabel = new JLabel();
	private JComboBox sizeCombo = new JComboBox();
	private JComboBox iconCombo = new JComboBox();
	private JLabel sizeLabel = new JLabel();
	private JButton histogramButton = new JButton();
	private JPanel northPanel = new JPanel();
	private BorderLayout northLayout = new BorderLayout();
	private JPanel eastPanel = new JPanel();
	private GridBagLayout eastLayout = new GridBagLayout();
	private JComboBox lutCombo = new JComboBox();
	private JLabel lutLabel = new JLabel();
	private JLabel lutPreview = new JLabel();
	private JComboBox functionCombo = new JComboBox();
	private JLabel functionLabel = new JLabel();
	private JButton constrainButton = new JButton();

	/**
	 *  Action when lut or transfer function is selected
	 */
	private ItemListener lutListener = new ItemListener()
		{
			public final void itemStateChanged(ItemEvent e)
			{
				// Only SELECTED events act, since a selection change also fires a DESELECTED event
				// for the old item.
				if(e.getStateChange() == ItemEvent.SELECTED)
				{
					// updateLut also reads the transfer function, so lutCombo and functionCombo
					// share this listener.
					updateLut();
				}
			}
		};

	/**
	 *  Action when marker size or icon is selected
	 */
	private ItemListener sizeListener = new ItemListener()
		{
			public final void itemStateChanged(ItemEvent e)
			{
				if(e.getStateChange() == ItemEvent.SELECTED)
				{
					// Shared by sizeCombo and iconCombo because updateSize reads both combos on
					// every call.
					updateSize();
				}
			}
		};

  	/**
  	 * A new parameter selection rebuilds the table, the colours and the title through refreshPlot.
  	 */
  	private ItemListener parameterListener = new ItemListener()
		{
			public final void itemStateChanged(ItemEvent e)
			{
				if(e.getStateChange() == ItemEvent.SELECTED)
				{
					refreshPlot();
				}
			}
		};

	private MappingPlotDialog()
	{
		try
		{
			buildLayout();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public MappingPlotDialog(String title, ClassificationTabs w)
	{
		super(MainWindow.getMainFrame(), title, false);

		workspace = w;
		parameterCombo = w.getDocument().getDrawing().getObjectModel().getObjectLayer().getDescriptorPanel().getCombo();

		// Index i holds size i + 1, so the sizes offered run from 1 to 20.
		Integer[] sizes = new Integer[20];
		for(int i = 0; i < sizes.length; i++)
		{
			sizes[i] = new Integer(i + 1);
		}
		ComboBoxUtils.fill(sizeCombo, sizes);
		// The defaults are set before buildLayout attaches the item listeners, so these selections
		// trigger no chart update before refreshPlot has created the data table.
		sizeCombo.setSelectedIndex(2);

		ComboBoxUtils.fill(iconCombo, ScatterPlotDialog.markerShapes);
		iconCombo.setSelectedIndex(3);

		ComboBoxUtils.fill(lutCombo, ColorPalettes.paletteNames);

		ComboBoxUtils.fill(functionCombo, ObjectColorDialog.transferFunctions);

		try
		{
			// buildLayout must come before refreshPlot because it registers the listeners and
			// places the chart. An exception in either is only printed, and pack still runs.
			buildLayout();
			refreshPlot();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		pack();
	}

	private void buildLayout()
	{
  		// Build layout
  		contentPanel.setLayout(contentLayout);
  		buttonPanel.setLayout(buttonLayout);
  		// dispose removes this listener again, so a closed dialog stops reacting to selections
  		// made in the shared combo.
  		parameterCombo.addItemListener(parameterListener);

		closeButton.setText("Close");
  		closeButton.addActionListener(new ActionListener()
			{
				public final void actionPerformed(ActionEvent e)
				{
					onClose();
				}
			});

  		saveButton.addActionListener(new ActionListener()
			{
				public final void actionPerformed(ActionEvent e)
				{
					saveMappingPlot();
				}
			});
  		saveButton.setText("Save Mapping Plot");
  		optionsPanel.setLayout(optionsLayout);
  		chartPanel.setChartType(6);
		FontStyle chartTitle = new FontStyle("Copyright 2003 Infragistics Inc.", "SansSerif", 26, 5, 5, 5, 5, Color.black, 201227);
  		chartPanel.setFooterOptions(chartTitle);
		DataLabelStyle chartLegend = new DataLabelStyle(null, null, null, null, null, null, null, 347920644);
  		chartPanel.setDataOptions(chartLegend);
  		parameterLabel.setText("Parameter :");
  		iconLabel.setText("Icon :");
	  	iconLabel.setVerifyInputWhenFocusTarget(true);
  		sizeCombo.addItemListener(sizeListener);
  		iconCombo.addItemListener(sizeListener);
  		sizeLabel.setText("Size :");
		histogramButton.setFont(AppFonts.getFont11());
  		histogramButton.setText("Histogram");
  		histogramButton.addActionListener(new ActionListener()
			{
				public final void actionPerformed(ActionEvent e)
				{
					showHistogram();
				}
			});
  		northPanel.setLayout(northLayout);
  		eastPanel.setLayout(eastLayout);
 		lutCombo.addItemListener(lutListener);
  		lutCombo.setFont(AppFonts.getFont11());
  		lutLabel.setText("LUT :");
  	  	functionCombo.setFont(AppFonts.getFont11());
  		functionCombo.addItemListener(lutListener);
  		functionLabel.setText("Function :");
  		functionLabel.setFont(AppFonts.getFont11());
  		constrainButton.addActionListener(new ActionListener()
			{
				public final void actionPerformed(ActionEvent e)
				{
					constrainProportions();
				}
			});
  		constrainButton.setText("Constrain Proportions");
		constrainButton.setFont(AppFonts.getFont11());

		this.getContentPane().add(contentPanel);

		contentPanel.add(buttonPanel, BorderLayout.SOUTH);

		// Button row from left to right: Histogram (column 0), Constrain Proportions (1), Save
		// (2), Close (3). Save is the only column with horizontal weight, so it takes the spare
		// width.
		buttonPanel.add(closeButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 10, 10, 25), 0, 0));
		buttonPanel.add(saveButton, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 0, 10, 0), 0, 0));
		buttonPanel.add(histogramButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 25, 10, 25), 0, 0));
		buttonPanel.add(constrainButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 10, 20), 0, 0));
		optionsPanel.add(parameterLabel, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 7, 7, 0), 0, 0));

		optionsPanel.add(sizeCombo, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 2, 0, 0), 0, 0));
		optionsPanel.add(iconLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 7, 0, 0), 0, 0));
		// Adding the shared combo here moves it into this panel, since a Swing component has only
		// one parent. It spans grid columns 2 to 5 of the second row.
		optionsPanel.add(parameterCombo, new GridBagConstraints(2, 1, 4, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 2, 7, 0), 0, 0));
		optionsPanel.add(iconCombo, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 2, 0, 0), 0, 0));
		optionsPanel.add(sizeLabel, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 15, 0, 0), 0, 0));
		contentPanel.add(chartPanel, BorderLayout.CENTER);
		contentPanel.add(northPanel, BorderLayout.NORTH);
		northPanel.add(optionsPanel, BorderLayout.WEST);
		northPanel.add(eastPanel, BorderLayout.EAST);
		// The LUT preview spans the second row, under the LUT and Function selectors.
		eastPanel.add(lutPreview, new GridBagConstraints(0, 1, 4, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 25, 7, 5), 0, 0));
		eastPanel.add(functionCombo, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 4, 0, 5), 0, 0));
		eastPanel.add(functionLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 15, 0, 0), 0, 0));
		eastPanel.add(lutLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 20, 0, 0), 0, 0));
		eastPanel.add(lutCombo, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 2, 0, 0), 0, 0));
	}

	protected final void processWindowEvent(WindowEvent e)
	{
		// Closing from the window frame takes the same path as the Close button before the default
		// handling runs.
		if(e.getID() == WindowEvent.WINDOW_CLOSING)
		{
			onClose();
		}
		super.processWindowEvent(e);
	}

	protected final void finalize() throws Throwable
	{
  		workspace = null;
  		chartPanel = null;
  		parameterCombo = null;
  		super.finalize();
	}

	public final void dispose()
	{
  		// Detaches from the shared parameter combo before the normal disposal; otherwise
  		// selections there would keep calling refreshPlot on this dialog.
  		parameterCombo.removeItemListener(parameterListener);

		super.dispose();
	}
	/**
	 *  Handle window close action
	 */
	final void onClose()
	{
		// Closing is handed to the workspace; nothing in this method hides or disposes the dialog
		// itself.
		workspace.disposeDialog();
	}

	/**
	 *  Compute values and update chart
	 */
	public final void refreshPlot()
	{
		// ivp decides which objects are plotted: only those whose extraction is checked there.
		ImageViewPanel ivp = workspace.getDocument().getDisplayPanel();
		java.util.List objects = workspace.getDocument().getDrawing().getObjectModel().getObjectLayer().getChildren();

		// The calibration is built from the project's keep-position and up-Y-axis preferences and
		// the frame height, and each FeatureExtractor measures with it.
		Calibration c = workspace.getDocument().getCalibration().createMeasurement(workspace.getDocument().getProjectPreferences().isCalKeepPos(),
  			workspace.getDocument().getProjectPreferences().isCalUpYAxis(), workspace.getDocument().getFrameBounds().height);
		// The same combo index selects the feature for every object.
		int param = parameterCombo.getSelectedIndex();

		Vector data = new Vector(objects.size());

		for(int i = 0; i < objects.size(); i++)
		{
			DrawnObject obj = (DrawnObject)objects.get(i);
			if(ivp.isObjectExtractChecked(obj.getIndex()))
			{
				Vector entry = new Vector(3);
				// The location is subtracted here and added back below, so the plotted point is
				// the object's centre. For example, centre (120, 80) gives x = 120 and y = -80, so
				// larger Y values plot lower.
				ArrayList coords = new ArrayList(java.util.Arrays.asList(obj.getCenter().getX() - obj.getLocation().x, obj.getCenter().getY() - obj.getLocation().y));
				FeatureExtractor fe = new FeatureExtractor(obj, c);
				// Each row holds x, y and the feature value; column 2 is the one LutColorMapper
				// reads for colour.
				data.addElement
					(
                        new Object[]
                        {
								new Double(((Double)coords.get(0)).doubleValue() + obj.getLocation().x)
                            ,new Double(-(((Double)coords.get(1)).doubleValue() + obj.getLocation().y))
                            ,fe.getFeature(param)
						}
					);
			}
		}
		// The table is stored through getTitleOptions().setData and updateLut reads it back from
		// there, so this step must come before the two update calls.
		chartPanel.getTitleOptions().setData(new DataTableModel
			(new String[]{"1", "2", "3"}
		  		,(Object[][])data.toArray(new Object[data.size()][])));
		updateLut();
		updateSize();
		FontStyle chartTitle = new FontStyle("Mapping of "
			+ parameterCombo.getSelectedItem().toString()
			, "SansSerif", 30, 5, 5, 5, 5
		  	, Color.black, 10763);
  		chartPanel.setSeriesOptions(chartTitle);
	}

	/**
	 *  Save as image
	 */
	final void saveMappingPlot()
	{
		ImageSaveHandler ied = new ImageSaveHandler(this);
		// The second argument is the text of the chart's series-options style, which refreshPlot
		// replaces on every refresh with one naming the parameter.
		ied.prepare(chartPanel, chartPanel.getSeriesOptions().getText());
	}


	/**
	 *  Apply colormap
	 */
	public final void updateLut()
	{
		// Draw palette to a lut image
		Color[] newLut = ColorPalettes.getPalette(lutCombo.getSelectedIndex());
		// One pixel column per palette entry: entry i fills the 1-by-30 strip at x = i, so a
		// 256-entry palette fills the 256-pixel-wide preview exactly.
		BufferedImage lutImage = new BufferedImage(256, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = lutImage.createGraphics();
		for(int i = 0; i < newLut.length; i++)
		{
			g.setPaint(newLut[i]);
			g.fillRect(i, 0, 1, 30);
		}
		lutPreview.setIcon(new ImageIcon(lutImage));
		// A new mapper is built on every call, so it captures the current table's range and the
		// current functionCombo selection.
		chartPanel.setData(new LutColorMapper
			((DataTableModel)chartPanel.getTitleOptions().getData(), newLut));
	}

	/**
	 *  Set marker size and shape
	 */
	public final void updateSize()
	{
		int pointSize = ((Integer)sizeCombo.getSelectedItem()).intValue();
		// The icon index is offset by 2 before encoding; the default index 3 gives 5, and the
		// default size index gives a pointSize of 3.
		int dash = iconCombo.getSelectedIndex() + 2;
  		// Shape and size are combined by encodeFlags into the single marker value passed to the
  		// TextStyle; the remaining arguments are fixed.
  		int markerImage = com.brivelio.core.style.TextStyle.encodeFlags(dash, pointSize
        	, false, false, 0, 0, false, false);
  		com.brivelio.core.style.TextStyle series = new com.brivelio.core.style.TextStyle
	  			(0, 1, 1, markerImage, null);
		chartPanel.setPaletteSelection(series);
	}

	/**
	 *  Show histogram of the selected parameter
	 */
	final void showHistogram()
	{
		List objects = workspace.getDocument().getDrawing().getObjectModel().getObjectLayer().getChildren();
		// Values come from ParameterRangeDialog.computeValues for the same parameter index and
		// display panel, not from the chart table.
		Object[] values = ParameterRangeDialog.computeValues(parameterCombo.getSelectedIndex(), objects,
			workspace.getDocument().getDisplayPanel()).toArray();
		String title = "Histogram of " + parameterCombo.getSelectedItem().toString();
		HistogramDialog histogram = new HistogramDialog(title, values);
		SwingUtils.showWindow(histogram);
	}

	/**
	 * Colours each chart point from column 2 of the table. The constructor fixes the value range
	 * and transfer function once, and colorAt applies the same function to each value and maps the
	 * result onto a palette index.
	 */
	final class LutColorMapper implements Pattern
	{
		/**
		 * Minimum and maximum of column 2, after the transfer function has been applied to them.
		 */
		private double[] range = new double[]{0.0, 0.0};
		/**
		 * Width of one palette cell in transformed units: (max - min) / 256.
		 */
		private double step = 1.0;
		/**
		 * Index from functionCombo: 1 is logarithmic, 2 is square, and any other index leaves
		 * values unchanged.
		 */
		private int function = 0;
		private Color[] palette;
		private DataTableModel data;

		/**
		 *  Create LUT
		 */
		public LutColorMapper(DataTableModel d, Color[] pal)
		{
			data = d;
			palette = pal;
			Object[] values =
				HistogramDialog3.extractColumn(data, 2);
			range = HistogramDialog3.computeRange(values);
			// Read once here; changing functionCombo fires lutListener, which builds a new mapper.
			function = functionCombo.getSelectedIndex(); // LUT transfer function
			// Log and square are applied to the range bounds here and to each value in colorAt(), so
			// both sides stay on the same scale. Under the log function, zero or negative values
			// give -Infinity or NaN.
			if(function == 1) // logarithmic
			{
				range[0] = Math.log(range[0]);
				range[1] = Math.log(range[1]);
			}
			else if(function == 2) // square
			{
				// Squaring keeps the order of the bounds only when both are non-negative, so the
				// squared bounds are ordered and a range spanning zero starts at 0.
				double lowSquare = range[0] * range[0];
				double highSquare = range[1] * range[1];
				// Examples: bounds -3 and 2 square to 9 and 4 and become 0 to 9; bounds -5 and -2
				// become 4 to 25.
				range[0] = (range[0] < 0.0 && range[1] > 0.0) ? 0.0 : Math.min(lowSquare, highSquare);
				range[1] = Math.max(lowSquare, highSquare);
			}
			// The range is split into 256 cells, one per palette entry. Equal minimum and maximum
			// give a step of 0, and the division in colorAt() then yields NaN or infinity instead of an
			// index.
			step = (range[1] - range[0]) / 256.0;
		}

		/**
		 *  Handle color mapping for each value
		 */
		public final Color colorAt(int row, int column)
		{
			// Only column 2 decides the colour; the column argument is not read.
			double value = ((Number)data.getValueAt(row, 2)).doubleValue();
			if(function == 1) // logarithmic
			{
				value = Math.log(value);
			}
			else if(function == 2) // square
			{
				value = value * value;
			}
			// Example: a range of 0 to 512 gives step 2, and the value 300 gives 150 - 0.5 =
			// 149.5, truncated to 149. The minimum gives -0.5, which the int cast truncates toward
			// zero to 0, and the maximum gives 255.5, which becomes 255.
			return new Color(palette[
				// shifted by half a cell
				(int)((value - range[0]) / step - 0.5)
					].getRGB());
		}

		public final Color getOutlineColor()
		{
			return Color.black;
		}

		/**
		 * No-op: colours come only from the table captured in the constructor.
		 */
		public final void setGridSize(com.a.a.d.TableDataSource source)
		{
		};

		public final int getAlpha()
		{
			return com.brivelio.core.ChartDefaults.maxAlpha;
		}
	}

	/**
	 *  Enlarge while keeping proportions
	 */
	final void constrainProportions()
	{
		Dimension chartDim = chartPanel.getSize();
		// A chart that has not been laid out yet has no height to measure borders from, so nothing
		// is changed.
		if(chartDim == null || chartDim.height <= 0)
		{
			return;
		}
		// The largest allowed size is the screen size less a 50-pixel margin in each direction.
		Dimension maxSize = WindowPositioner.getScreenSize2();
		maxSize.width -= 50;
		maxSize.height -= 50;
		Dimension dialogDim = this.getSize();
		// Borders are the dialog space not used by the chart; the vertical border is reduced by a
		// further 30.
		int xBorder = dialogDim.width - chartDim.width;
		int yBorder = dialogDim.height - chartDim.height - 30;

		int rawHeight = workspace.getDocument().getCanvas().getImage().getHeight();
		int rawWidth = workspace.getDocument().getCanvas().getImage().getWidth();
		// Moved to the top-left corner so the enlarged dialog fits within the computed screen
		// area.
		this.setLocation(0, 0);
		// Example: a 1280x1024 screen gives 1230x974, and an 800x600 dialog with a 780x500 chart
		// gives borders of 20 and 70. For a 1000x500 image, 1210/904 ≈ 1.34 is below 2, so the
		// else branch sets 1230 by 1210*500/1000 = 605. When the available area is wider than the
		// image ratio, the full height is kept and the width is scaled instead.
		if((float)(maxSize.width - xBorder) / (float)(maxSize.height - yBorder)
				> (float)rawWidth /	(float)rawHeight)
		{
			setSize((int)((float)(maxSize.height - yBorder) * (float)rawWidth
				/ (float)rawHeight), maxSize.height);
		}
		else
		{
				setSize(maxSize.width, (int)((float)(maxSize.width - xBorder)
					* (float)rawHeight / (float)rawWidth));
		}
	}
}
