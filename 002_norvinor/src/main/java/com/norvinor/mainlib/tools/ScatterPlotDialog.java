/*
 * A modal dialog that plots two columns of a TableModel against each other as a scatter chart and
 * shows their correlation coefficient. The constructor fills the combos with column names, sizes 1
 * to 20 and marker shape names, builds the layout, then draws once. Afterwards the axis combos
 * call updateData, the size and shape combos call updateMarker, and the color button calls
 * updateColor. updateData rebuilds the chart data, re-applies color and marker, and writes both
 * axis titles and the correlation line. saveImage passes the chart and the series-options text to
 * ImageSaveHandler.
 */
package com.norvinor.mainlib.tools;

import com.brivelio.UltraChart;
import com.ui.widget.button.ColorButton;
import com.a.a.b.paint.GradientPattern;
import com.brivelio.core.style.DataLabelStyle;
import com.brivelio.core.style.TextStyle;
import com.brivelio.core.style.GradientStyle;
import com.brivelio.core.style.FontStyle;
import com.norvinor.mainlib.ImageSaveHandler;
import com.norvinor.mainlib.MainWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.TableModel;

public final class ScatterPlotDialog extends JDialog {
	/**
	 * updateMarker uses the selected index here plus 2 as the style code, so reordering or
	 * inserting entries changes which shape is drawn.
	 */
	public static final String[] markerShapes = { "X", "Plus", "Square",
			"diamond", "Triangle", "Upside down triangle", "Circle",
			"Vertical rectangle", "Horizontal rectangle" };
	/**
	 * Read only by updateData; while it is null, the chart shows the empty placeholder.
	 */
	private TableModel tableModel;

	private JPanel contentPanel = new JPanel();
	private BorderLayout borderLayout = new BorderLayout();
	private JPanel southPanel = new JPanel();
	private GridBagLayout southLayout = new GridBagLayout();
	private JButton closeButton = new JButton();
	private JButton saveButton = new JButton();
	private UltraChart chartPanel = new UltraChart();
	/**
	 * A combo change fires DESELECTED for the old item and SELECTED for the new one, so reacting
	 * only to SELECTED rebuilds the plot once per change.
	 */
	private ItemListener axisListener = new ItemListener() {
		public final void itemStateChanged(final ItemEvent event) {
			if (event.getStateChange() == ItemEvent.SELECTED) {
				updateData();
			}
		}
	};
	private ItemListener styleListener = new ItemListener() {
		public final void itemStateChanged(final ItemEvent event) {
			if (event.getStateChange() == ItemEvent.SELECTED) {
				updateMarker();
			}
		}
	};
	private JPanel axisPanel = new JPanel();
	private GridBagLayout axisLayout = new GridBagLayout();
	private JComboBox xAxisCombo = new JComboBox<>();
	private JLabel xAxisLabel = new JLabel();
	private JComboBox yAxisCombo = new JComboBox<>();
	private JLabel yAxisLabel = new JLabel();
	private JComboBox sizeCombo = new JComboBox<>();
	private JLabel sizeLabel = new JLabel();
	private JComboBox iconCombo = new JComboBox<>();
	private JLabel iconLabel = new JLabel();
	private ColorButton colorButton = new ColorButton();
	private JLabel colorLabel = new JLabel();

	/**
	 * Builds the layout without a table, so the combos stay empty and neither updateData nor
	 * updateMarker is called.
	 */
	@SuppressWarnings("unused")
	private ScatterPlotDialog() {
		try {
			buildUi();
		} catch (Exception e) {
			e.printStackTrace();
		}
		pack();
	}

	/**
	 * The combos are filled before buildUi attaches this dialog's listeners, so filling them
	 * cannot trigger updateData or updateMarker before the chart is set up; both are then called
	 * explicitly.
	 */
	public ScatterPlotDialog(final String title, final TableModel tableModel) {
		super(MainWindow.getFrame(), title, true);
		this.tableModel = tableModel;
		String[] columnNames = SwingUtils.getColumnNames(tableModel);
		ComboBoxUtils.fill(xAxisCombo, columnNames);
		ComboBoxUtils.fill(yAxisCombo, columnNames);
		// Sizes run from 1 to 20; selecting index 2 makes 3 the starting size.
		Integer[] sizeSelects = new Integer[20];
		for (int i = 0; i < sizeSelects.length; i++) {
			sizeSelects[i] = new Integer(i + 1);
		}
		ComboBoxUtils.fill(sizeCombo, sizeSelects);
		sizeCombo.setSelectedIndex(2);
		ComboBoxUtils.fill(iconCombo, markerShapes);
		// Index 3 selects "diamond", which updateMarker turns into style code 5.
		iconCombo.setSelectedIndex(3);
		// A failure while building or drawing is only printed; the dialog is still packed and can
		// be shown, possibly incomplete.
		try {
			buildUi();
			updateData();
			updateMarker();
		} catch (Exception e) {
			e.printStackTrace();
		}
		pack();
	}

	private void buildUi() {
		contentPanel.setLayout(borderLayout);
		contentPanel.setOpaque(true);
		southPanel.setLayout(southLayout);
		SwingUtils.setPreferredWidth(xAxisCombo, 175);
		SwingUtils.setPreferredWidth(yAxisCombo, 175);
		closeButton.setText("Close");
		closeButton.addActionListener(new ActionListener() {
			public final void actionPerformed(final ActionEvent event) {
				closeDialog();
			}
		});
		saveButton.addActionListener(new ActionListener() {
			public final void actionPerformed(final ActionEvent event) {
				saveImage();
			}
		});
		saveButton.setText("Save Scatter Plot");
		axisPanel.setLayout(axisLayout);
		xAxisCombo.addItemListener(axisListener);
		chartPanel.setChartType(6);
		xAxisLabel.setText("X axis :");
		yAxisCombo.addItemListener(axisListener);
		yAxisLabel.setText("Y axis :");
		sizeCombo.addItemListener(styleListener);
		sizeLabel.setText("Size :");
		iconCombo.addItemListener(styleListener);
		iconLabel.setVerifyInputWhenFocusTarget(true);
		iconLabel.setText("Icon :");
		SwingUtils.initColorButton(colorButton);
		colorButton.setColor(Color.blue);
		colorButton.addColorListener(new ActionListener() {
			public final void actionPerformed(final ActionEvent event) {
				final ColorButton colorButton = (ColorButton) event.getSource();
				SwingUtils.chooseColor(colorButton);
				updateColor();
			}
		});
		colorLabel.setText("Color :");
		chartPanel
				.setDataOptions(new DataLabelStyle(null, null, null, null, null, null, null, 0x14BCD904));
		getContentPane().add(contentPanel);
		contentPanel.add(southPanel, BorderLayout.SOUTH);
		// The save button in column 0 has weightx 1.0, so it takes up the extra width while Close
		// stays pinned to the east in column 1.
		southPanel.add(closeButton, new GridBagConstraints(1, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(10, 10, 10, 25), 0, 0));
		southPanel.add(saveButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
						10, 5, 10, 0), 0, 0));
		contentPanel.add(axisPanel, BorderLayout.NORTH);
		axisPanel.add(xAxisLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
						7, 0, 0), 0, 0));
		axisPanel.add(xAxisCombo, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7,
						2, 0, 0), 0, 0));
		axisPanel.add(yAxisCombo, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						2, 5, 0), 0, 0));
		axisPanel.add(iconLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7,
						15, 0, 0), 0, 0));
		axisPanel.add(sizeLabel, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						15, 5, 0), 0, 0));
		axisPanel.add(iconCombo, new GridBagConstraints(3, 0, 3, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7,
						2, 0, 5), 0, 0));
		axisPanel.add(sizeCombo, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						2, 5, 0), 0, 0));
		axisPanel.add(yAxisLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						7, 5, 0), 0, 0));
		axisPanel.add(colorLabel, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(
						0, 10, 0, 0), 0, 0));
		// This is the only control in the axis panel with a horizontal weight, so any extra width
		// of that panel goes to it.
		axisPanel.add(colorButton, new GridBagConstraints(5, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
						2, 5, 5), 0, 0));
		contentPanel.add(chartPanel, BorderLayout.CENTER);
	}

	/**
	 * Closing through the window frame goes through the same closeDialog path as the Close button
	 * before normal processing.
	 */
	protected final void processWindowEvent(final WindowEvent event) {
		if (event.getID() == WindowEvent.WINDOW_CLOSING) {
			closeDialog();
		}
		super.processWindowEvent(event);
	}

	/**
	 * Drops the references to the table and the chart when the dialog is finalized.
	 */
	protected final void finalize() throws Throwable {
		tableModel = null;
		chartPanel = null;
		super.finalize();
	}

	final void closeDialog() {
		dispose();
	}

	/**
	 * Every row must hold numbers in both chosen columns; one bad cell discards the whole plot.
	 * For example, with 3 rows and a String in row 2, the placeholder is shown and the correlation
	 * stays 0.
	 */
	public final void updateData() {
		DataTableModel model = null;
		double correlation = 0d;
		if (tableModel != null) {
			int xAxisIndex = xAxisCombo.getSelectedIndex();
			int yAxisIndex = yAxisCombo.getSelectedIndex();
			int rowCount;
			// Row 0 is checked for Number here and every row is checked again below. A non-numeric
			// cell in either chosen column, an empty table, or a combo with no selection,
			// falls through to the placeholder with correlation 0.
			if ((rowCount = tableModel.getRowCount()) >= 1
					&& xAxisIndex >= 0
					&& yAxisIndex >= 0
					&& tableModel.getValueAt(0, xAxisIndex) instanceof Number
					&& tableModel.getValueAt(0, yAxisIndex) instanceof Number) {
				// Each row keeps its x value in cell 0 and its y value in cell 1, boxed, for
				// DataTableModel; the primitive arrays feed the correlation.
				Object[][] data = new Object[rowCount][2];
				double[] x = new double[rowCount];
				double[] y = new double[rowCount];
				for (int i = 0; i < rowCount; i++) {
					Object xValue = tableModel.getValueAt(i, xAxisIndex);
					Object yValue = tableModel.getValueAt(i, yAxisIndex);
					if (!(xValue instanceof Number) || !(yValue instanceof Number)) {
						data = null;
						break;
					}
					x[i] = ((Number) xValue).doubleValue();
					y[i] = ((Number) yValue).doubleValue();
					data[i][0] = x[i];
					data[i][1] = y[i];
				}
				if (data != null) {
					// Reached only when every row was numeric, so x and y are fully filled to
					// rowCount.
					correlation = ShapeMoments.correlation(x, y);
					model = new DataTableModel(new String[] { "1", "2" }, data);
				}
			}
		}
		// A single empty cell under an empty column name stands in for data when nothing can be
		// plotted.
		if (model == null) {
			model = new DataTableModel(new String[] { "" },
					new Object[][] { { "" } });
		}
		chartPanel.getTitleOptions().setData(model);
		// Color and marker are set again after each data change, so the current button color and
		// combo choices apply to the new data.
		updateColor();
		updateMarker();
		// An axis combo has no selection when the table has no columns; the title then reads "No
		// parameter available".
		String xLabel = (xAxisCombo.getSelectedIndex() < 0) ? "No parameter available"
				: xAxisCombo.getSelectedItem().toString();
		String yLabel = (yAxisCombo.getSelectedIndex() < 0) ? "No parameter available"
				: yAxisCombo.getSelectedItem().toString();
		chartPanel
				.setFooterOptions(new FontStyle(xLabel, "SansSerif", 26, 5, 5, 5, 5, new Color(0, 0,
						0), 0x30A4B));
		chartPanel
				.setSeriesOptions2(new FontStyle(yLabel, "SansSerif", 26, 5, 5, 5, 5, new Color(0, 0,
						0), 0x10A4B));
		// The correlation line shows 0 in every fallback case, so a real zero and missing data
		// look the same.
		chartPanel.setSeriesOptions(new FontStyle("Correlation coefficient : "
				+ NumberFormats.formatPrecise(correlation), "SansSerif", 30, 5,
				5, 5, 5, new Color(0, 0, 0), 0x2A0B));
	}

	final void saveImage() {
		ImageSaveHandler exporter = new ImageSaveHandler(this);
		// The text passed as the second argument is read back from the series options that
		// updateData set with the correlation line.
		exporter.prepare(chartPanel, chartPanel.getSeriesOptions().getText());
	}

	public final void updateColor() {
		Color color = colorButton.getColor();
		// The chosen color is given as both the first and second color of the gradient style.
		chartPanel.setData(new GradientPattern(new GradientStyle(color, color, Color.black,
				0x10FF00)));
	}

	public final void updateMarker() {
		// Requires sizeCombo to hold a selected Integer; the public constructor ensures this by
		// filling it with 1 to 20 and selecting 3.
		int size = ((Integer) sizeCombo.getSelectedItem()).intValue();
		int index = iconCombo.getSelectedIndex();

		// marker shapes start at style code 2
		int shape = TextStyle.encodeFlags(index + 2, size, false, false, 0,
				0, false, false);
		chartPanel.setPaletteSelection(new TextStyle(
				0, 1, 1, shape,
				null));
	}
}
