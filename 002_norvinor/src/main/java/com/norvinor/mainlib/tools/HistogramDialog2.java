/*
 * Shows a non-modal histogram of pixel intensities inside a region of interest taken from the
 * drawing, for the channel picked in the viewer's channel combo. A channel change runs
 * refreshChart, which sets the chart colors, recomputes the JAI histogram and then calls
 * applyRange. applyRange fills the side table through fillTable and copies the counts for min..max
 * into the one-row tableModel that the chart draws from. These methods share histogram, roi,
 * chartType and tableModel. While no region is set, no histogram is computed.
 */
package com.norvinor.mainlib.tools;

import com.brivelio.UltraChart;
import com.brivelio.core.style.RangeStyle;
import com.brivelio.core.style.DataLabelStyle;
import com.brivelio.core.style.GradientStyle;
import com.brivelio.core.style.FontStyle;
import com.norvinor.drawing.Figure;
import com.norvinor.drawing.Figure2;
import com.norvinor.mainlib.ImageSaveHandler;
import com.norvinor.mainlib.DrawingPropertiesPanel;
import com.norvinor.mainlib.GradientColorMap;
import com.norvinor.mainlib.ImageSourceCombos;
import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.MeasureType;
import com.norvinor.mainlib.NotesPanel;
import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.dataviewer.TableSaver;
import com.norvinor.measure.Histogram2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.image.renderable.ParameterBlock;
import java.util.List;
import java.util.Vector;

import javax.media.jai.Histogram;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.ROIShape;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public final class HistogramDialog2 extends JDialog {
    /**
     * Index selected in the channel combo. It picks the chart colors and the band given to
     * BandUtils.extractChannel; at 5 it switches the chart to a GradientColorMap and label mode 3.
     */
    private int chartType = 0;
    /**
     * Chart data: one row of 256 columns, where column n holds the count for intensity n.
     * applyRange writes it and the chart reads it through getTitleOptions().setData.
     */
    private TableModel tableModel = new DefaultTableModel(new Object[1][256], new Object[256]);
    private DrawingPropertiesPanel host;
    private ProjectFrame session;
    /**
     * Region the histogram is measured over; while it is null, recomputeHistogram does nothing and
     * the histogram keeps its last value.
     */
    private ROIShape roi;
    /**
     * Last histogram computed for the selected channel. When it is null, applyRange zeroes the
     * chart and fillTable shows an empty table.
     */
    private Histogram histogram;
    // UI Components
    private JButton closeButton = new JButton();
    private JPanel contentPanel = new JPanel();
    private JPanel sidePanel = new JPanel();
    private JLabel channelLabel = new JLabel();
    private JComboBox channelCombo;
    private JPanel buttonPanel = new JPanel();
    private JButton saveHistogramButton = new JButton();
    private BorderLayout contentLayout = new BorderLayout();
    private GridBagLayout buttonLayout = new GridBagLayout();
    private GridBagLayout controlsLayout = new GridBagLayout();
    private BorderLayout sideLayout = new BorderLayout();
    private JPanel controlsPanel = new JPanel();
    private UltraChart chartPanel = new UltraChart();
    private JLabel minLabel = new JLabel();
    private JLabel maxLabel = new JLabel();
    /**
     * Only the SELECTED event triggers a refresh, so the deselect event of the old item does not
     * cause a second refresh.
     */
    private ItemListener channelListener = new ItemListener() {
        public final void itemStateChanged(ItemEvent event) {
            if (event.getStateChange() == ItemEvent.SELECTED) {
                HistogramDialog2.this.refreshChart();
            }
        }
    };
    /**
     * Fired by both spinners. applyRange detaches it from minSpinner while it corrects that
     * spinner, so the correction does not re-enter.
     */
    private ChangeListener rangeListener = new ChangeListener() {
        public final void stateChanged(ChangeEvent event) {
            int selectedIndex;
            // the "All data" view ignores the min/max range
            if ((selectedIndex = HistogramDialog2.this.viewCombo.getSelectedIndex()) != 3)
                HistogramDialog2.this.applyRange();
        }
    };
    private JSpinner maxSpinner = new JSpinner();
    private JSpinner minSpinner = new JSpinner();
    private JTable dataTable;
    private JButton saveTableButton = new JButton();
    private Component sideSpacer = Box.createHorizontalStrut(10);
    private JLabel tableLabel = new JLabel();
    private JScrollPane tableScroll = new JScrollPane();
    /**
     * By index: 0 hides the side table, 1 shows statistics, 2 shows per-level counts over
     * min..max, and 3 shows every level, with the range spinners disabled.
     */
    private JComboBox viewCombo = new JComboBox(new String[] { "None", "Statistics", "Data", "All data" });

    public HistogramDialog2(DrawingPropertiesPanel panel, String title) {
        super(MainWindow.getFrame(), title, false);
        this.host = panel;
        this.session = panel.getDocument();

        try {
            // The combo comes from the session's viewer panel rather than being created here, so
            // it is refilled here and the listener added here is removed again in dispose.
            this.channelCombo = this.session.getViewerPanel().getChannelCombo();
            ImageSourceCombos.fillChannelComboWithAll(this.session.getCanvas().getImage(), this.channelCombo);
            this.channelCombo.addItemListener(this.channelListener);
            HistogramDialog2 dialog = this;
            this.contentPanel.setLayout(dialog.contentLayout);
            dialog.contentPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 0, 15));
            dialog.buttonPanel.setLayout(dialog.buttonLayout);
            dialog.closeButton.setText("Close");
            dialog.closeButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent event) {
                    dialog.closeDialog();
                }
            });
            dialog.saveHistogramButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent event) {
                    dialog.saveHistogram();
                }
            });
            dialog.saveHistogramButton.setText("Save Histogram");
            dialog.sidePanel.setLayout(dialog.sideLayout);
            dialog.channelLabel.setText("Image channel :");
            dialog.controlsPanel.setLayout(dialog.controlsLayout);
            SwingUtils.configureSpinner(dialog.minSpinner, 0, 0, 254, 1);
            dialog.minSpinner.addChangeListener(dialog.rangeListener);
            SwingUtils.configureSpinner(dialog.maxSpinner, 255, 1, 255, 1);
            dialog.maxSpinner.addChangeListener(dialog.rangeListener);
            dialog.chartPanel.setBackground(new Color(235, 236, 210));
            dialog.chartPanel.setStyleOptions(new RangeStyle(0, 0, -1));
            dialog.chartPanel.setFooterOptions(new FontStyle("", "SansSerif", 26, 5, 5, 5, 5, new Color(0, 0, 0), 201227));
            // The table starts with an empty model; fillTable replaces the model each time the
            // view or the range changes.
            dialog.dataTable = new JTable(new DataTableModel(null, null));
            dialog.dataTable.getColumnModel().setColumnMargin(5);
            dialog.dataTable.setPreferredScrollableViewportSize(new Dimension(500, 70));
            dialog.dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            dialog.dataTable.getTableHeader().setReorderingAllowed(false);
            // 190 pixels is the amount the view-combo listener adds to or removes from the dialog
            // width when the table is shown or hidden.
            dialog.tableScroll.setPreferredSize(new Dimension(190, 100));
            dialog.minLabel.setText("Min :");
            dialog.maxLabel.setText("Max :");
            dialog.saveTableButton.setText("Save Table");
            dialog.saveTableButton.setVisible(false);
            dialog.saveTableButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent event) {
                    dialog.saveTable();
                }
            });
            dialog.tableLabel.setText("Table:");
            dialog.viewCombo.addItemListener(new ItemListener() {
                public final void itemStateChanged(ItemEvent event) {
                    if (event.getStateChange() == ItemEvent.SELECTED) {
                        int selectedIndex = dialog.viewCombo.getSelectedIndex();
                        boolean tableShown = dialog.saveTableButton.isVisible();
                        boolean rangeEnabled = true;
                        // The "All data" view always lists levels 0 to 255, so the range spinners
                        // are turned off for it.
                        if (selectedIndex == 3)
                            rangeEnabled = false;

                        dialog.minSpinner.setEnabled(rangeEnabled);
                        dialog.maxSpinner.setEnabled(rangeEnabled);
                        // tableShown is read before the visibility changes, so the width changes
                        // only when the table switches between hidden and shown. Going from
                        // Statistics to Data keeps the width, while going from None to Data widens
                        // the dialog by 190.
                        if (selectedIndex < 1) {
                            dialog.saveTableButton.setVisible(false);
                            dialog.sidePanel.remove(dialog.tableScroll);
                            if (tableShown)
                                dialog.setSize(dialog.getWidth() - 190, dialog.getHeight());

                        } else {
                            dialog.saveTableButton.setVisible(true);
                            dialog.sidePanel.add(dialog.tableScroll, "West");
                            if (!tableShown)
                                dialog.setSize(dialog.getWidth() + 190, dialog.getHeight());

                            dialog.fillTable(selectedIndex, (Integer)dialog.minSpinner.getValue(), (Integer)dialog.maxSpinner.getValue());
                        }
                    }
                }
            });
            this.getContentPane().add(this.contentPanel);
            this.contentPanel.add(this.buttonPanel, "South");
            this.contentPanel.add(this.chartPanel, "Center");
            this.contentPanel.add(this.controlsPanel, "North");
            // All controls sit on one GridBag row: the channel label and combo, then Min and its
            // spinner, then Max and its spinner. Only the max spinner has weight, so spare width
            // goes to its cell.
            this.controlsPanel.add(this.minLabel, new GridBagConstraints(2, 0, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(0, 20, 10, 0), 0, 0));
            this.controlsPanel.add(this.maxLabel, new GridBagConstraints(4, 0, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(0, 15, 10, 0), 0, 0));
            this.controlsPanel.add(this.minSpinner, new GridBagConstraints(3, 0, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(0, 2, 10, 0), 0, 0));
            this.controlsPanel.add(this.channelLabel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(0, 0, 10, 0), 0, 0));
            this.controlsPanel.add(this.channelCombo, new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(0, 0, 10, 0), 0, 0));
            this.controlsPanel.add(this.maxSpinner, new GridBagConstraints(5, 0, 1, 1, 1.0D, 0.0D, 17, 0, new Insets(0, 2, 10, 0), 0, 0));
            this.contentPanel.add(this.sidePanel, "West");
            this.sidePanel.add(this.sideSpacer, "East");
            // Button row, left to right: Save Table, the Table label, the view combo, Save
            // Histogram and Close. Close takes the spare width and is anchored EAST (13).
            this.buttonPanel.add(this.closeButton, new GridBagConstraints(4, 0, 1, 1, 1.0D, 0.0D, 13, 0, new Insets(15, 10, 15, 25), 0, 0));
            this.buttonPanel.add(this.saveTableButton, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(15, 10, 15, 0), 0, 0));
            this.buttonPanel.add(this.tableLabel, new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(15, 15, 15, 0), 0, 0));
            this.buttonPanel.add(this.viewCombo, new GridBagConstraints(2, 0, 1, 1, 0.0D, 0.0D, 10, 0, new Insets(15, 2, 15, 0), 0, 0));
            this.buttonPanel.add(this.saveHistogramButton, new GridBagConstraints(3, 0, 1, 1, 0.0D, 0.0D, 17, 0, new Insets(15, 25, 15, 25), 0, 0));
            this.tableScroll.getViewport().add(this.dataTable);
            // a single selected 2D measure figure becomes the region of interest
            Figure2 figure;
            List selected;
            // The first figure's class is checked before it is cast to Figure2 and its layer is
            // read, so a one-figure selection of another class leaves the region unset.
            if ((selected = this.session.getDrawing().getObjectModel().getFigures()).size() == 1 && selected.get(0) instanceof Figure2 && (figure = (Figure2)selected.get(0)).getLayer().getLayerIndex() == MeasureType.MEASURE2D.getCode())
                this.roi = new ROIShape(((Figure)figure).getShape2());

            UltraChart chart = this.chartPanel;
            TableModel model = this.tableModel;
            // The one-row tableModel becomes the chart's data; the header labels show a number
            // only at every 25th level.
            chart.getTitleOptions().setData(model);
            this.chartPanel.getTitleOptions().setHeaderNames(buildIntensityLabels());
            this.chartPanel.getTitleOptions().setColumnNames(new String[] { "Level of pixel Intensity (0-255)" });
            this.chartPanel.setDataOptions(new DataLabelStyle(null, null, null, null, null, null, "intensity: <DATA_COLUMN>\noccurrences: <DATA_VALUE:0>", 280811793));
            // The first refresh computes the histogram, when a region was found, and sets the
            // title before pack sizes the dialog.
            this.refreshChart();
            this.pack();
        } catch (Exception ex) {
            // Any exception while building is printed, and the constructor returns normally.
            ex.printStackTrace();
        }

    }

    @Override
    protected final void processWindowEvent(WindowEvent event) {
        // Closing from the window frame goes to the host, as the Close button does, before the
        // default handling runs.
        if (event.getID() == WindowEvent.WINDOW_CLOSING) {
            this.host.disposeHistogram();
        }

        super.processWindowEvent(event);
    }

    @Override
    protected final void finalize() throws Throwable {
        this.channelCombo = null;
        this.histogram = null;
        this.roi = null;
        this.host = null;
        this.session = null;
        this.tableModel = null;
        super.finalize();
    }

    @Override
    public final void dispose() {
        // Removes the listener from the viewer's combo, which this dialog did not create;
        // otherwise selections there would keep calling refreshChart on this dialog.
        this.channelCombo.removeItemListener(this.channelListener);
        super.dispose();
    }

    final void closeDialog() {
        this.host.disposeHistogram();
    }

    public final void saveTable() {
        TableSaver saver;
        (saver = new TableSaver(this, this.dataTable)).save();
    }

    private void refreshChart() {
        // chartType follows the combo index; an index of -1 (no selection) leaves the chart
        // unchanged.
        this.chartType = this.channelCombo.getSelectedIndex();
        if (this.chartType >= 0) {
            Color lowColor = new Color(0, 0, 0);
            Color highColor = new Color(255, 255, 255);
            // Channels 1, 2 and 3 grade from black to red, green and blue; every index other than
            // these and 5 grades from black to white.
            switch(this.chartType) {
                case 1:
                    lowColor = new Color(0, 0, 0);
                    highColor = new Color(255, 0, 0);
                    break;
                case 2:
                    lowColor = new Color(0, 0, 0);
                    highColor = new Color(0, 255, 0);
                    break;
                case 3:
                    lowColor = new Color(0, 0, 0);
                    highColor = new Color(0, 0, 255);
                    break;
                case 5:
                    UltraChart chart = this.chartPanel;
                    this.chartPanel.getLabelOptions();
                    chart.setData(new GradientColorMap());
                    break;
                default:
                    break;
            }
            // channel 5 uses its own color map instead of a gradient renderer
            if (this.chartType != 5) {
                this.chartPanel.setData(new com.a.a.b.paint.GradientPattern(new GradientStyle(lowColor, highColor, Color.black, 1113856)));
            }

            // The histogram is recomputed before the title is set; the title text is also what
            // saveHistogram passes to ImageSaveHandler.
            this.recomputeHistogram();
            this.chartPanel.setSeriesOptions(new FontStyle(new StringBuilder("Histogram of ").append(this.channelCombo.getSelectedItem().toString()).toString(), "SansSerif", 33, 5, 5, 5, 5, new Color(0, 0, 0), 10763));
        }

    }

    private static String[] buildIntensityLabels() {
        // Labels for the 256 chart columns are blank except every 25th, so only 0, 25, ..., 250
        // (11 labels) appear.
        String[] labels = new String[256];

        int index;
        for(index = 0; index < labels.length; ++index) {
            labels[index] = "";
        }

        for(index = 0; index < labels.length; index += 25) {
            labels[index] = (new StringBuilder()).append(index).toString();
        }

        return labels;
    }

    /**
     * Builds rows for levels from..to inclusive, each row being [level, count]. For example, from
     * 10 to 12 gives 3 rows taken from bins[10..12].
     */
    private static Object[][] buildRows(int[] bins, int from, int to) {
        Object[][] rows = new Object[to - from + 1][];
        int level = from;
        int row = 0;

        while(level <= to) {
            rows[row] = new Object[]{level, bins[level]};
            ++level;
            ++row;
        }

        return rows;
    }

    /**
     * The header count matches the row width fillTable builds: 2 columns for the statistics and
     * single-channel views, and 7 for the all-channel view when the combo has more than 6 items,
     * named after combo items 1 to 6.
     */
    private String[] columnHeaders(int view) {
        Vector<String> headers = new Vector<String>(3);
        if (view == 1) {
            headers.addElement("Parameter");
            headers.addElement("Value");
        } else {
            headers.addElement("Pixel intensity");
            if (view == 3 && this.channelCombo.getItemCount() > 6) {
                for(int item = 1; item < 7; ++item) {
                    headers.addElement(this.channelCombo.getItemAt(item).toString());
                }
            } else {
                headers.addElement(this.channelCombo.getSelectedItem().toString());
            }
        }

        return (String[])headers.toArray(new String[headers.size()]);
    }

    private Histogram computeHistogram(PlanarImage image) {
        // 256 bins over [0, 256) inside the region of interest, sampling every pixel
        ParameterBlock block;
        (block = new ParameterBlock()).add(this.roi).add(1).add(1).add(new int[]{256});
        block.add(new double[]{0.0D}).add(new double[]{256.0D});
        block.addSource(image);
        // The counts come back as the "histogram" property of the operation's result image, not as
        // its pixels.
        image = (PlanarImage)JAI.create("histogram", block);
        return (Histogram)image.getProperty("histogram");
    }

    private void fillTable(int view, int min, int max) {
        // View 0 shows no table, so the current model is left as it is.
        if (view == 0) {
            return;
        }
        Object[][] rows;
        // A table needs a histogram whose band 0 has at least two bins and a range with min below
        // max; otherwise the new headers get zero rows.
        if (this.histogram != null && this.histogram.getBins(0) != null && this.histogram.getBins(0).length >= 2 && min < max) {
            if (view == 1) {
                int[] bins = this.histogram.getBins(0);
                double fraction = 1.0D;
                double[] stats;
                // A narrowed range is measured on its own bins. For example, min 10 and max 20
                // copies the 11 bins at 10..20, and fraction is their share of all counted pixels;
                // both are passed to computeStatistics with min as the offset.
                if (min != 0 || max != 255) {
                    double total = 0.0D;
                    for(int index = 0; index < bins.length; ++index) {
                        total += bins[index];
                    }

                    int[] rangeBins = new int[max - min + 1];
                    System.arraycopy(bins, min, rangeBins, 0, rangeBins.length);
                    double rangeTotal = 0.0D;
                    for(int index = 0; index < rangeBins.length; ++index) {
                        rangeTotal += rangeBins[index];
                    }

                    // An empty range yields one zero per statistic label instead of a call to
                    // computeStatistics.
                    if (rangeTotal == 0.0D) {
                        stats = new double[Histogram2.LABELS.length];
                    } else {
                        fraction = rangeTotal / total;
                        bins = rangeBins;
                        stats = Histogram2.computeStatistics(bins, fraction, min);
                    }
                } else {
                    stats = Histogram2.computeStatistics(bins, fraction, min);
                }

                String[] labels = Histogram2.LABELS;
                rows = new Object[stats.length][];

                for(int index = 0; index < stats.length; ++index) {
                    rows[index] = new Object[]{labels[index], stats[index]};
                }
            } else if (view == 3) {
                // With more than 6 combo items, each row is the level followed by the counts of
                // bands 0 to 2 of the canvas image and then of its IHS conversion, both measured
                // inside the current region.
                if (this.channelCombo.getItemCount() > 6) {
                    PlanarImage image = this.session.getCanvas().getImage();
                    int[][] rgbBins = this.computeHistogram(image).getBins();
                    int[][] ihsBins = this.computeHistogram(ImageSourceCombos.toIHS(image)).getBins();
                    Object[][] allRows = new Object[256][];

                    for(int level = 0; level < allRows.length; ++level) {
                        allRows[level] = new Object[]{level, rgbBins[0][level], rgbBins[1][level], rgbBins[2][level], ihsBins[0][level], ihsBins[1][level], ihsBins[2][level]};
                    }

                    rows = allRows;
                } else {
                    // Otherwise the table shows band 0 of the current histogram over all 256
                    // levels.
                    rows = buildRows(this.histogram.getBins(0), 0, 255);
                }
            } else {
                // View 2 lists the counts for min..max only.
                rows = buildRows(this.histogram.getBins(0), min, max);
            }
        } else {
            rows = new Object[0][];
        }

        this.dataTable.setModel(new DataTableModel(this.columnHeaders(view), rows));
        // The statistics and single-channel views get fixed widths for both columns and styled
        // headers; the seven-column view sets only the width of the first column.
        if (view < 3) {
            this.dataTable.getColumnModel().getColumn(0).setPreferredWidth(85);
            this.dataTable.getColumnModel().getColumn(1).setPreferredWidth(80);
            NotesPanel.styleHeaders(this.dataTable);
        } else {
            SwingUtils.setColumnWidth(this.dataTable, 0, 55);
        }

    }

    public final void applyRange() {
        int min = (Integer)this.minSpinner.getValue();
        int max = (Integer)this.maxSpinner.getValue();
        // A range where min is not below max is corrected by moving min to max - 1; for example,
        // min 200 with max 150 becomes 149. The listener is detached so that setting the spinner
        // does not call applyRange again.
        if (min >= max) {
            min = max - 1;
            this.minSpinner.removeChangeListener(this.rangeListener);
            this.minSpinner.setValue(min);
            this.minSpinner.addChangeListener(this.rangeListener);
        }

        this.fillTable(this.viewCombo.getSelectedIndex(), min, max);
        // With no histogram, every chart column is zeroed.
        if (this.histogram == null) {
            for(int level = 0; level < 256; ++level) {
                this.tableModel.setValueAt(0, 0, level);
            }

        } else {
            if (this.chartType == 5) {
                this.chartPanel.getLabelOptions().setMode(3);
            }

            int[][] bins;
            // Columns below min and above max are zeroed, and columns min..max take band 0's
            // counts; for example, min 50 and max 100 copies 51 levels. The chart is skipped
            // unless band 0 has exactly 256 bins, because columns are indexed by level.
            if ((bins = this.histogram.getBins()) != null && bins.length > 0 && bins[0].length == 256) {
                int level;
                for(level = 0; level < min; ++level) {
                    this.tableModel.setValueAt(0, 0, level);
                }

                for(level = min; level <= max; ++level) {
                    this.tableModel.setValueAt(bins[0][level], 0, level);
                }

                for(level = max + 1; level < 256; ++level) {
                    this.tableModel.setValueAt(0, 0, level);
                }

            }
        }
    }

    /**
     * Lets the owner replace the region and recompute for the selected channel; a null region
     * leaves the histogram and the chart as they were.
     */
    public final void setRoi(ROIShape newRoi) {
        this.roi = newRoi;
        this.recomputeHistogram();
    }

    private void recomputeHistogram() {
        // The update runs only with a region that has a shape, and it ends in applyRange, so the
        // table and the chart follow the new histogram.
        if (this.roi != null && this.roi.getAsShape() != null) {
            // A region lying entirely outside the frame bounds is dropped, applyRange then zeroes
            // the chart, and later recomputes do nothing until setRoi supplies a new region.
            if (this.session.getFrameBounds().createIntersection(this.roi.getBounds()).isEmpty()) {
                this.roi = null;
                this.histogram = null;
            } else {
                // Only the selected channel's band is measured, so getBins(0) elsewhere always
                // refers to that channel.
                this.histogram = this.computeHistogram(BandUtils.extractChannel(this.session.getCanvas().getImage(), this.chartType));
            }

            this.applyRange();
        }
    }

    final void saveHistogram() {
        ImageSaveHandler saver;
        (saver = new ImageSaveHandler(this)).prepare(this.chartPanel, this.chartPanel.getSeriesOptions().getText());
    }
}
