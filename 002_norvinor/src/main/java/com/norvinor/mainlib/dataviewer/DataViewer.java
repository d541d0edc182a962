/*
 * Shows a project document's measurement results in a non-modal table dialog, where the user picks
 * a data type and a mode: one row per graphic, or one row per class. updateTable drives
 * everything. The combos' item listener calls it, and it chooses one of the build*Rows methods by
 * data index, wraps the result in ObjectTableModel, swaps the south panel and reinstalls
 * listeners. In graphics mode each row carries its drawn object after the visible values, which
 * links table rows to canvas figures both ways. The compute button appends region-restricted
 * columns to class tables, and static helpers turn any JTable into delimited text or XML.
 */
package com.norvinor.mainlib.dataviewer;

import com.norvinor.classif.ClassLabel;
import com.norvinor.drawing.Canvas;
import com.norvinor.drawing.DescriptorPanel;
import com.norvinor.drawing.DrawnObject;
import com.norvinor.drawing.Figure;
import com.norvinor.drawing.Figure2;
import com.norvinor.drawing.Layer;
import com.norvinor.drawing.NoteFigure;
import com.norvinor.drawing.OrderedMarker;
import com.norvinor.drawing.PointMarker;
import com.norvinor.mainlib.DescriptionPanel;
import com.norvinor.mainlib.DrawingToolPanel;
import com.norvinor.mainlib.ImageEntry;
import com.norvinor.mainlib.ImageViewPanel;
import com.norvinor.mainlib.ClassificationTabs;
import com.norvinor.mainlib.Calibration;
import com.norvinor.mainlib.MainWindow;
import com.norvinor.mainlib.MeasureType;
import com.norvinor.mainlib.NotesPanel;
import com.norvinor.mainlib.PointCountPanel;
import com.norvinor.mainlib.ProjectFrame;
import com.norvinor.mainlib.cell.CellRenderer;
import com.norvinor.mainlib.cell.CellValueRenderer;
import com.norvinor.mainlib.cell.RowHeaderRenderer;
import com.norvinor.mainlib.tools.ComboBoxUtils;
import com.norvinor.mainlib.tools.DataTableModel;
import com.norvinor.mainlib.tools.HistogramDialog3;
import com.norvinor.mainlib.tools.LabelDialog;
import com.norvinor.mainlib.tools.PieChartDialog;
import com.norvinor.mainlib.tools.ProgressDialog;
import com.norvinor.mainlib.tools.ScatterPlotDialog;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.measure.FeatureExtractor;
import com.norvinor.measure.LineMeasures;
import com.norvinor.measure.MeasureIndex;
import com.norvinor.measure.MeasureParams;
import com.norvinor.measure.MeasurementList;
import com.norvinor.operator.factory.BinaryOp;
import com.norvinor.operator.factory.ClassicFilterOp;
import com.norvinor.point.ClassEvolutionChart;
import com.norvinor.segmentation.RegionShape;
import com.norvinor.segmentation.Segment;
import com.norvinor.segmentation.SegmentationPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * Holds the document, the current mode and the Swing components; all table content and south-panel
 * layout are rebuilt by updateTable rather than edited in place, apart from the compute handlers,
 * which extend the current class table.
 */
public final class DataViewer extends JDialog {
    /**
     * Column titles for the fixed tables. The class and background row builders add one value per
     * header plus a trailing color, which sits past the last named column and is not shown as a
     * column.
     */
    private static String[] conversionHeaders = {"Conversion", "Factor"};
    private static String[] backgroundHeaders = {"Background", "Whole Image (%)",
                                                              "Whole sel. area"};
    private static String[] classHeaders = {"Class", "Whole Image (%)", "Whole Image"};
    private static String[] classAreaHeaders = {
                                                "Class", "Whole Image (image surface %)",
                                                "Whole Image (number of)"
                                               };
    private static String[] pointHeaders = {"Class", "Pos X", "Pos Y"};
    private static String[]
            boxHeaders = {"Class", "Box X min", "Box Y min", "Box X width", "Box Y height"};
    private static String[] modeNames = {"Graphics", "Classes"};
    /**
     * 0 for per-graphic rows and 1 for per-class summaries, matching modeNames order, and -1 when
     * neither applies. updateTable sets it, and the chart, labeling and scatter buttons and
     * showSelectedObject read it.
     */
    private int mode;
    private ProjectFrame document;
    private JPanel contentPane;
    private BorderLayout borderLayout1 = new BorderLayout();
    private JPanel topPanel = new JPanel();
    private JPanel bottomPanel = new JPanel();
    private JComboBox dataCombo = new JComboBox();
    private JLabel dataLabel = new JLabel();
    private CellValueRenderer numberRenderer = new CellValueRenderer();
    /**
     * Replaced on every updateTable; its getModel gives the inner model that the chart dialogs and
     * the compute handlers work on.
     */
    private ObjectTableModel tableModel;
    private JList rowHeaderList;
    private JTable dataTable;
    private JScrollPane tableScroll = new JScrollPane();
    private JCheckBox selectGraphicBox = new JCheckBox();
    private JButton exportButton = new JButton();
    private JButton refreshButton = new JButton();
    private GridBagLayout topLayout = new GridBagLayout();
    private GridBagLayout bottomLayout = new GridBagLayout();
    private JButton closeButton = new JButton();
    private JComboBox modeCombo = new JComboBox();
    private JLabel modeLabel = new JLabel();
    private JButton chartButton = new JButton();
    private JButton labelingButton = new JButton();
    private JButton scatterButton = new JButton();
    private JPanel southPanel = new JPanel();
    private BorderLayout southLayout = new BorderLayout();
    private JPanel tablePanel = new JPanel();
    private GridBagLayout tableLayout = new GridBagLayout();
    private JPanel areaPanel = new JPanel();
    private GridBagLayout areaLayout = new GridBagLayout();
    private JLabel areaLabel = new JLabel();
    /**
     * Supplied by the document in the public constructor rather than created here; the compute
     * handler casts its selected item to RegionShape.
     */
    private JComboBox areaCombo  ;
    private JButton computeButton = new JButton();
    private CellRenderer labelRenderer = new CellRenderer();
    /**
     * A combo fires a deselect and a select event for each change; state 1 is ItemEvent.SELECTED,
     * so the table is rebuilt once per change. updateTable detaches this listener from modeCombo
     * while it sets that combo itself.
     */
    private ItemListener itemListener = new ItemListener() {
            public final void itemStateChanged(ItemEvent event) {
                if (event.getStateChange() ==
                            1) {
                    updateTable();
                }

            }
        };
    /**
     * Registered on the table's selection model only while the Select graphic box is ticked and
     * the current table is selectable; each settled selection highlights the row's graphic on the
     * canvas.
     */
    private ListSelectionListener selectionListener = new ListSelectionListener() {
            public final void valueChanged(ListSelectionEvent event) {
                // Ignore intermediate events while the selection is still changing.
                if ((!event.getValueIsAdjusting()) &&
                            (selectGraphicBox.isSelected())) {
                    showSelectedObject();
                }

            }
        };

    /**
     * Builds the components without a document or combo contents, so no table is loaded.
     */
    private DataViewer() {
        try {

            this.initComponents();
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * dataIndex is a position in MeasureType.names() order and modeIndex a position in modeNames.
     * Exceptions are printed rather than thrown, so a failure leaves a partly built dialog.
     */
    public DataViewer(ProjectFrame document, int dataIndex, int modeIndex) {
        super(MainWindow.getMainFrame(), "Data Viewer", false);
        this.document = document;
        try {

            // Must be set before initComponents, which adds areaCombo to areaPanel.
            this.areaCombo = document.getHorizontalCombo();
            // The combos are filled and selected before initComponents registers itemListener, so
            // these selections trigger no update; the explicit updateTable below loads the first
            // table.
            ComboBoxUtils.fill(this.dataCombo, MeasureType.names());
            ComboBoxUtils.fill(this.modeCombo, modeNames);
            this.dataCombo.setSelectedIndex(dataIndex);
            this.modeCombo.setSelectedIndex(modeIndex);
            this.initComponents();
            this.updateTable();
            this.pack();
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Wires listeners and lays out the dialog. The table starts with an empty DataTableModel, and
     * the south panel contents placed here are later swapped by updateTable according to the mode.
     */
    private void initComponents() {
        this.contentPane = (JPanel)this.getContentPane();
        // Closing is routed through processWindowEvent so the project frame can release the popup.
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        this.contentPane.setLayout(this.borderLayout1);
        this.topPanel.setLayout(this.topLayout);
        this.dataLabel.setText("Data :");
        this.bottomPanel.setLayout(this.bottomLayout);
        this.contentPane.setEnabled(true);
        this.selectGraphicBox.setText("Select graphic");
        // Ticking the box attaches selectionListener to the table's selection model and unticking
        // detaches it. The selection model is not replaced when updateTable sets a new table
        // model, so the registration survives table rebuilds.
        this.selectGraphicBox.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent event) {
                    if (selectGraphicBox.isSelected()) {
                        dataTable.getSelectionModel().addListSelectionListener(selectionListener);
                    } else {
                        dataTable.getSelectionModel().removeListSelectionListener(selectionListener);
                    }

                }
            });
        this.exportButton.setText("Export Data");
        this.exportButton.setIcon(new ImageIcon(this.getClass().getResource("/com/norvinor/resources/icon16/export1.png")));
        this.exportButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent event) {
                    exportData();
                }
            });
        this.refreshButton.setText("Refresh");
        this.refreshButton.setIcon(new ImageIcon(this.getClass().getResource("/com/norvinor/resources/icon16/table_refresh.png")));
        this.refreshButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent event) {
                    refresh();
                }
            });
        this.dataCombo.addItemListener(this.itemListener);
        this.closeButton.setText("Close");
        this.closeButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent event) {
                    closeWindow();
                }
            });
        this.modeCombo.addItemListener(this.itemListener);
        this.modeLabel.setText("Mode :");
        // Mode 0 sends the inner model to a histogram and mode 1 to a pie chart; a mode -1 table
        // opens nothing.
        this.chartButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent event) {
                    if (mode == 0) {
                        HistogramDialog3 histogram;
                        SwingUtils.showDialog(histogram = new HistogramDialog3("Histogram",
                                                  tableModel.getModel()));
                    } else if (mode == 1) {
                        PieChartDialog pieChart;
                        SwingUtils.showDialog(pieChart = new PieChartDialog("Pie Chart",
                                                  tableModel.getModel()));
                    }

                }
            });
        this.chartButton.setText("Chart");
        this.chartButton.setIcon(new ImageIcon(this.getClass().getResource("/com/norvinor/resources/icon16/chart.png")));
        this.labelingButton.setText("Labeling");
        // Acts only in graphics mode; the dialog receives the document, the inner model and the
        // selected data index.
        this.labelingButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent event) {
                    if (mode == 0) {
                        LabelDialog labelDialog;
                        SwingUtils.showDialog(labelDialog = new LabelDialog(document,
                                                  tableModel.getModel(),
                                                  dataCombo.getSelectedIndex()));
                    }

                }
            });
        this.scatterButton.setText("Scatter Plot");
        // Acts only in graphics mode; the button sits in tablePanel, which updateTable shows only
        // in mode 0.
        this.scatterButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent event) {
                    if (mode == 0) {
                        ScatterPlotDialog scatterPlot;
                        SwingUtils.showDialog(scatterPlot = new ScatterPlotDialog("Scatter Plot",
                                                  tableModel.getModel()));
                    }

                }
            });
        this.southPanel.setLayout(this.southLayout);
        this.tablePanel.setLayout(this.tableLayout);
        this.areaPanel.setLayout(this.areaLayout);
        this.areaLabel.setText("Area :");
        this.computeButton.setText("Compute result from Area");
        // Appends two columns, computed inside the region chosen in areaCombo, to the current
        // class table. The data type decides how: object extraction is handled inline, background
        // by addSelectionColumns and point counting by addClassPercentColumns, and any other type
        // does nothing. The button lives in areaPanel, which is shown only in mode 1.
        this.computeButton.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent event) {
                    RegionShape region;
                    if (areaCombo.getSelectedIndex() >= 0) {
                        if ((region = (RegionShape)areaCombo.getSelectedItem()) != null) {
                            MeasureType type;
                            if ((type = MeasureType.fromIndex(dataCombo.getSelectedIndex())).getCode() == MeasureType.OBJECTEXTRACT.getCode()) {
                                ArrayList classes = document.getSecondaryMarkers();
                                ImageViewPanel displayPanel = document.getDisplayPanel();
                                Shape shape = region.toShape();
                                // counts maps each class id to an int pair for the region's shape,
                                // read below as [0] object count and [1] pixel total.
                                Hashtable counts = ClassificationTabs.countObjectsInShape(document, shape);
                                // A unit-scale calibration labelled pix keeps the region area in
                                // pixels, the same unit as the per-class pixel totals, so their
                                // ratio is a plain fraction.
                                com.norvinor.measure.Calibration pixelCalibration = new com.norvinor.measure
                                    .Calibration(1.0, false, 0, 0, false, 0, "pix");
                                MeasureParams areaParams = new MeasureParams(shape, pixelCalibration, null);
                                // Only the fifth measure flag is set, and the first returned value
                                // is taken as the region area. Example: a class with 1500 pixels
                                // in a region of 6000 pixels gets 1500 / 6000 = 0.25.
                                boolean[] flags;
                                (flags = new boolean[document
                                                     .getProjectPreferences().getMeasure2dSelectMeasures()
                                                     .length])[4] = true;
                                double area = (Double)areaParams.extractFeatures(flags, 1).get(0);
                                // Rows can be extended only when the inner model is a
                                // DefaultTableModel, as createTableModel builds for class mode.
                                if ((classes != null)
                                            &&
                                            (tableModel
                                                     .getModel() instanceof
                                                     DefaultTableModel)) {
                                    DefaultTableModel model;
                                    Vector dataVector = (model = (DefaultTableModel)tableModel.getModel()).getDataVector();
                                    int columnCount = model.getColumnCount();
                                    // The header is rebuilt from the current names plus the two
                                    // new titles. Pressing the button again adds another pair,
                                    // because columnCount then includes the earlier additions.
                                    Vector columns = new Vector(columnCount + 2);
                                    int index = 0;
                                    while (index < columnCount) {
                                        columns.add(model.getColumnName(index++));
                                    }
                                    columns.add(region.toString() + " (image surface %)");
                                    columns.add(region.toString() + " (count)");
                                    model.setColumnIdentifiers(columns);
                                    index = 0;
                                    int row = 0;
                                    // Rows were built only for checked classes in
                                    // getSecondaryMarkers order, so row advances only on checked
                                    // classes to stay aligned. Each row holds columnCount values
                                    // plus a trailing color, and inserting at columnCount and
                                    // columnCount + 1 keeps the color last.
                                    while (index < classes.size()) {
                                        ClassLabel label;
                                        if ((displayPanel.isObjectExtractChecked((label = (ClassLabel)
                                                classes.get(index)).getId()))) {
                                            double count = ((int[])counts.get(new Integer(label.getId())))[0];

                                            double pixels = ((int[])counts.get(new Integer(label.getId())))[1];

                                            ((Vector)dataVector.get(row)).insertElementAt(new Double(pixels / area), columnCount);
                                            ((Vector)dataVector.get(row)).insertElementAt(new Double(count), columnCount + 1);

                                            ++row;
                                        }

                                        ++index;
                                    }

                                    // From column 1, odd columns get labelRenderer and even ones
                                    // numberRenderer. With the three base columns, the fraction
                                    // columns 1 and 3 get labelRenderer and the count columns 2
                                    // and 4 get numberRenderer.
                                    int column = 1;

                                    while (column < columnCount + 2) {
                                        dataTable.getColumnModel().getColumn(column).setCellRenderer(column % 2 == 0 ? numberRenderer : labelRenderer);
                                        ++column;
                                    }

                                    dataTable.getColumnModel().getColumn(0).setPreferredWidth(150);
                                }
                            } else if (type.getCode() == MeasureType.BACKGROUND.getCode()) {
                                addSelectionColumns(region);
                            } else if (type.getCode() == MeasureType.POINTCOUNT.getCode()) {
                                addClassPercentColumns(region);
                            }

                        }
                    }
                }
            });
        // The table starts with an empty model that updateTable replaces. Several rows may be
        // selected, but getSelectedRow returns only the lowest selected index, so linking to the
        // canvas uses just that row.
        this.tableScroll.setPreferredSize(new Dimension(600, 250));
        this.dataTable = new JTable(new DataTableModel(null, null));
        this.dataTable.setPreferredScrollableViewportSize(new Dimension(500, 70));
        this.dataTable.getTableHeader().setReorderingAllowed(false);
        this.dataTable.getColumnModel().setColumnMargin(5);
        // Wide tables scroll horizontally instead of squeezing columns.
        this.dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        this.dataTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        this.dataTable.setColumnSelectionAllowed(false);
        this.dataTable.setRowSelectionAllowed(true);
        this.tableScroll.setViewportView(this.dataTable);
        this.topPanel.add(SwingUtils.createButton("Data_Viewer", true,
                this), new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, 10, 0, new Insets(7, 0, 7, 10), 0, 0));
        // tablePanel is only a starting placement; updateTable clears southPanel and puts
        // tablePanel, areaPanel or neither above the buttons.
        this.southPanel.add(this.tablePanel, "North");
        this.contentPane.add(this.tableScroll, "Center");
        this.contentPane.add(this.southPanel, "South");
        this.contentPane.add(this.topPanel, "North");
        this.southPanel.add(this.bottomPanel, "South");
        // Anchors 10, 13 and 17 are GridBagConstraints CENTER, EAST and WEST, and fill 0 is NONE.
        // The close button's 0.7 weight and the chart button's 0.3 weight share the bottom row's
        // spare width.
        this.bottomPanel.add(this.exportButton, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, 10, 0, new Insets(10, 25, 10, 0), 0, 0));
        this.bottomPanel.add(this.closeButton, new GridBagConstraints(3, 1, 1, 1, 0.7, 0.0, 10, 0, new Insets(10, 25, 10, 10), 0, 0));
        this.bottomPanel.add(this.refreshButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, 13, 0, new Insets(10, 25, 10, 0), 0, 0));
        this.bottomPanel.add(this.chartButton, new GridBagConstraints(0, 1, 1, 1, 0.3, 0.0, 13, 0, new Insets(10, 25, 10, 0), 0, 0));
        this.tablePanel.add(this.scatterButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, 13, 0, new Insets(5, 25, 5, 0), 0, 0));
        this.tablePanel.add(this.labelingButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, 13, 0, new Insets(5, 25, 5, 0), 0, 0));
        this.areaPanel.add(this.computeButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, 10, 0, new Insets(5, 10, 5, 15), 0, 0));
        this.areaPanel.add(this.areaCombo, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, 10, 0, new Insets(5, 2, 5, 0), 0, 0));
        this.areaPanel.add(this.areaLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 10, 0, new Insets(5, 15, 5, 0), 0, 0));
        this.topPanel.add(this.modeLabel, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, 17, 0, new Insets(7, 10, 7, 0), 0, 0));
        this.topPanel.add(this.selectGraphicBox, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, 17, 0, new Insets(7, 10, 7, 5), 0, 0));
        this.topPanel.add(this.dataCombo, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, 17, 0, new Insets(7, 2, 7, 0), 10, 0));
        this.topPanel.add(this.dataLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 17, 0, new Insets(7, 10, 7, 0), 4, 0));
        // modeCombo's weight of 1.0 gives it all the spare width of the top row.
        this.topPanel.add(this.modeCombo, new GridBagConstraints(4, 0, 1, 1, 1.0, 0.0, 17, 0, new Insets(7, 2, 7, 10), 0, 0));
    }

    /**
     * 201 is WindowEvent.WINDOW_CLOSING. Because the default close action does nothing, this is
     * where a title-bar close reaches the document, before normal processing continues.
     */
    @Override
    protected final void processWindowEvent(WindowEvent event) {

        if (event.getID() == 201) {
            this.document.closePopup();
        }

        super.processWindowEvent(event);
    }

    @Override
    protected final void finalize() throws Throwable {
        this.tableModel = null;
        this.dataTable = null;
        this.document = null;
        this.contentPane = null;
        super.finalize();
    }

    /**
     * Returns the layer whose layer index equals the code of the selected MeasureType, scanning
     * from the last layer back so the last match wins. It returns null when there is no document,
     * no layer array or no match, and the graphics branches of updateTable then pass null rows.
     */
    private Layer findSelectedResult() {
        Canvas canvas;
        Layer[] layers;
        if (((this
                .document == null) ||
                    ((layers =
                              (canvas = this.document.getDrawing().getObjectModel())
                                      .getLayers()) ==
                             null))) {
            return null;
        } else {
            MeasureType type = MeasureType.fromIndex(this.dataCombo.getSelectedIndex());
            int index = layers.length - 1;
            while (index >= 0) {
                if (type.getCode() == layers[index].getLayerIndex())
                    return layers[index];

                --index;
            }

            return null;
        }
    }

    /**
     * Builds the read-only DefaultTableModel used for class and background tables, the form the
     * compute handlers require. The setDataVector override turns null data or column vectors into
     * empty ones and fires a structure change.
     */
    private DefaultTableModel createTableModel(Vector columnNames, Vector rows) {
        return new DefaultTableModel(rows, columnNames) {
            public final boolean isCellEditable(int row, int column) {
                return false;
            }

            public final void setDataVector(Vector data, Vector columns) {
                this.dataVector = data != null ? data : new Vector();
                this.columnIdentifiers = columns != null ? columns : new Vector();
                this.fireTableStructureChanged();
            }
        };
    }

    /**
     * Returns null when no flags are set up or the note layer is hidden. Otherwise it builds one
     * row per note in layer order: the note's selected values followed by the note itself.
     */
    private Object[][] buildNoteRows(List notes, boolean[] flags) {
        if ((flags == null) || (!this.document.getDrawing().getObjectModel().getNoteLayer().isVisible())) {
            return null;
        }
        int selectedCount = MeasureIndex.countSelected(flags);

        // Every graphics builder makes its calibration the same way, from the keep-position and
        // upward-Y preferences and the frame height, so positions agree across tables.
        com.norvinor.measure.Calibration calibration = this
            .document
            .getCalibration()
            .createMeasurement(this.document.getProjectPreferences().isCalKeepPos(),
                           this.document.getProjectPreferences().isCalUpYAxis(),
                           this.document.getFrameBounds().height);

        Object[][] rows = new Object[notes.size()][];

        ArrayList values;
        for (int row = 0; row < rows.length; ++row) {
            NoteFigure note = (NoteFigure)notes.get(row);
            (values = NotesPanel.collectValues(note, flags, selectedCount + 1, calibration)).add(note);
            rows[row] = values.toArray();
        }

        return rows;
    }

    /**
     * Works like buildNoteRows for 1D figures. It returns null when flags are missing or the layer
     * is hidden; otherwise each figure gives a row of its LineMeasures values followed by the
     * figure.
     */
    private Object[][] buildMeasure1dRows(List figures, boolean[] flags) {
        if ((flags == null) || (!this.document.getDrawing().getObjectModel().getMeasure1dLayer().isVisible())) {
            return null;
        }
        Figure figure;
        LineMeasures measures;
        com.norvinor.measure.Calibration calibration = this
            .document
            .getCalibration()
            .createMeasurement(this.document.getProjectPreferences().isCalKeepPos(),
                           this.document.getProjectPreferences().isCalUpYAxis(),
                           this.document.getFrameBounds().height);

        int selectedCount = MeasureIndex.countSelected(flags);

        Object[][] rows = new Object[figures.size()][];

        for (int row = 0; row < rows.length; ++row) {
            java.util.ArrayList values = (measures = new LineMeasures(figure = (Figure)
                                                figures.get(row), calibration)).extractFeatures(flags,
                    selectedCount + 1);
            values.add(figure);
            rows[row] = values.toArray();
        }

        return rows;
    }

    /**
     * Returns null when flags are missing or the layer is hidden. Otherwise it builds one row per
     * 2D figure in layer order, and only figures whose shape bounds exceed 1 pixel in both width
     * and height are measured.
     */
    private Object[][] buildMeasure2dRows(List figures, boolean[] flags) {
        if ((flags == null) || (!this.document.getDrawing().getObjectModel().getMeasure2dLayer().isVisible())) {
            return null;
        }
        int selectedCount = MeasureIndex.countSelected(flags);
        com.norvinor.measure.Calibration calibration = this
            .document
            .getCalibration()
            .createMeasurement(this.document.getProjectPreferences().isCalKeepPos(),
                           this.document.getProjectPreferences().isCalUpYAxis(),
                           this.document.getFrameBounds().height);

        Object[][] rows = new Object[figures.size()][];

        for (int row = 0; row < rows.length; ++row) {
            Figure figure;
            java.awt.Rectangle bounds;
            if ((((bounds =
                            (figure = (Figure)figures.get(row)).getShape2().getBounds()).width  > 1) &&
                        (bounds.height > 1))) {
                MeasureParams params;
                java.util.List values = (params = new MeasureParams(figure.getShape(),
                        calibration, (Color)figure.getPaint())).extractFeatures(flags, selectedCount + 1);
                values.add(figure);
                rows[row] = values.toArray();
            } else {
                // Too small to measure: only the figure itself is kept
                rows[row] = new Object[selectedCount + 1];
                // Example: with 3 selected measures the row is {null, null, null, figure}, so the
                // figure sits at index selectedCount just as in measured rows.
                rows[row][selectedCount] = figure;
            }
        }

        return rows;
    }

    /**
     * Summarises the object layer by class for class mode. Each checked class, in
     * getSecondaryMarkers order, gives a row of name, pixel fraction of the whole frame, object
     * count and trailing color. Every class starts at zero, and only objects of checked classes
     * add 1 to slot 0 and their pixel area to slot 1.
     */
    private Vector buildClassAreaRows() {
        java.util.ArrayList classes = this.document.getSecondaryMarkers();
        ImageViewPanel displayPanel = this.document.getDisplayPanel();
        List objects = this
            .document
            .getDrawing()
            .getObjectModel()
            .getObjectLayer()
            .getChildren();

        java.util.ArrayList countClasses = this.document.getSecondaryMarkers();
        ImageViewPanel countPanel = this.document.getDisplayPanel();
        Hashtable counts = new Hashtable(countClasses.size());
        for (int index = 0; index < countClasses.size(); ++index) {
            int[] classCounts = new int[2];
            counts.put(((ClassLabel)countClasses.get(index)).getId(), classCounts);
        }
        for (int index = 0; index < objects.size(); ++index) {
            DrawnObject object;
            int classId = (object = (DrawnObject)objects.get(index)).getIndex();
            if (countPanel.isObjectExtractChecked(classId)) {
                ((int[])counts.get(classId))[0]++;
                ((int[])counts.get(classId))[1] += object
                        .getPixelArea();
            }
        }
        Hashtable totals = counts;
        // Example: 5000 pixels of one class in a 200 by 100 frame give 5000 / 20000 = 0.25, stored
        // as a fraction under the percent header.
        double imageArea = this.document.getFrameBounds().getHeight() *
                             this.document.getFrameBounds().getWidth();

        Vector rows = new Vector(classes.size());

        for (int index = 0; index < classes.size(); ++index) {
            ClassLabel label;
            if (displayPanel.isObjectExtractChecked((label =
                                                 (ClassLabel)classes.get(index)).getId())) {
                double count = ((int[])totals
                                       .get(new Integer(label.getId())))[0];

                double pixels = ((int[])totals
                                       .get(new Integer(label.getId())))[1];
                // The color follows the three named values; the compute handler inserts its values
                // before it.
                Vector row = new Vector(classAreaHeaders.length + 1);
                row.addElement(label.getName());
                row.addElement(new Double(pixels / imageArea));
                row.addElement(new Double(count));
                row.addElement(label.getColor());
                rows.addElement(row);
            }
        }

        rows.trimToSize();

        return rows;
    }

    /**
     * Builds one row per non-null segment: name, segment percent as a fraction, area in calibrated
     * units and the color. The scale is squared because it converts lengths and this is an area.
     * Example: 25 percent of a 200 by 100 frame at scale 0.5 gives 0.25 and 20000 * 0.25 * 0.5 *
     * 0.5 = 1250.
     */
    private Vector buildBackgroundRows() {
        java.util.ArrayList segments = this.document.getSegments();
        Vector rows = new Vector(segments.size());
        double scale = this.document.getCalibration().getScale();
        double imageArea = this.document.getFrameBounds().getWidth() *
                           this.document.getFrameBounds().getHeight();
        for (int index = 0; index < segments.size(); ++index) {
            Segment segment;
            if ((segment = (Segment)segments.get(index)) != null) {
                Vector row = new Vector(backgroundHeaders.length);
                row.addElement(segment.getName());
                double fraction = segment.getPercent() / 100.0D;
                row.addElement(new Double(fraction));
                row.addElement(new Double(imageArea * fraction * scale *
                                                   scale));

                row.addElement(segment.getColor());
                rows.addElement(row);
            }
        }
        rows.trimToSize();

        return rows;
    }

    /**
     * Returns null when flags are missing or the object layer is hidden. Objects whose class id is
     * absent from the id map are left out, so there can be fewer rows than layer children. Each
     * row holds the selected measures, then the visible descriptor values, then the class name and
     * the object, and must stay in step with the header list built in updateTable.
     */
    private Object[][] buildObjectExtractRows(List objects, boolean[] flags) {
        if ((flags == null) || (!this.document.getDrawing().getObjectModel().getObjectLayer().isVisible())) {
            return null;
        }
        com.norvinor.measure.Calibration calibration = this
            .document
            .getCalibration()
            .createMeasurement(this.document.getProjectPreferences().isCalKeepPos(),
                           this.document.getProjectPreferences().isCalUpYAxis(),
                           this.document.getFrameBounds().height);

        DescriptorPanel descriptors = this.document.getDrawing().getObjectModel().getObjectLayer().getDescriptorPanel();
        // featureCount adds the selected descriptors to the selected measures; the class name and
        // the object are appended after those features.
        int featureCount = MeasureIndex.countSelected(flags) + descriptors.getSelectedCount();

        Hashtable classNames = ClassLabel.buildIdMap(MeasureType.OBJECTEXTRACT.getCode(), this.document);
        Vector rows = new Vector(objects.size());
        for (int index = 0; index < objects.size(); ++index) {
            DrawnObject object = (DrawnObject)objects.get(index);
            Object className;
            if ((className = classNames.get(new Integer(object.getIndex()))) != null) {
                FeatureExtractor extractor;
                java.util.List values = (extractor = new FeatureExtractor(object, calibration)).extractFeatures(flags,
                        featureCount + 2);
                ArrayList[] measures;
                int group = 0;
                // The group index walks the object's profile lists; each visible descriptor group
                // contributes one value per item, read from the profile at the same position.
                for (measures =
                         object.getOutline().getProfiles(); group < measures
                                 .length; ++group) {
                    if (descriptors.getItem(group).isVisible()) {
                        java.util.ArrayList items = descriptors
                                .getItem(group).getItems();
                        int item = 0;
                        while (item < items.size()) {
                            // Missing descriptor values are reported as 0
                            Double value = new Double(0.0D);
                            try {
                                value = (Double)measures[group].get(item);

                            } catch (IndexOutOfBoundsException e) {
                            }

                            values.add(value);
                            ++item;
                        }
                    }
                }
                values.add(className.toString());
                values.add(object);

                rows.addElement(values.toArray());
            }
        }

        return (Object[][])rows.toArray(new Object[rows.size()][]);
    }

    /**
     * Returns null when the point layer is hidden. The passed list is first sorted by position in
     * place; then each point with a mapped class id gives its class name, calibrated x and y, and
     * the marker.
     */
    private Object[][] buildPointCountRows(List points) {
        if (!this.document.getDrawing().getObjectModel().getPointLayer().isVisible()) {
            return null;
        }
        ClassEvolutionChart.sortByPosition(points);

        Hashtable classNames = ClassLabel.buildIdMap(MeasureType.POINTCOUNT.getCode(), this
                .document);

        com.norvinor.measure.Calibration calibration = this
            .document
            .getCalibration()
            .createMeasurement(this.document.getProjectPreferences().isCalKeepPos(),
                           this.document.getProjectPreferences().isCalUpYAxis(),
                           this.document.getFrameBounds().height);

        Vector rows = new Vector(points.size());

        for (int index = 0; index < points.size(); ++index) {
            PointMarker point = (PointMarker)points.get(index);
            Object className;
            if ((className = classNames.get(new Integer(point.getIndex()))) !=
                        null) {
                rows.addElement(new Object[]{className, calibration.scaleX(point.getX()), calibration.scaleY(point.getY()), point});
            }
        }
        return (Object[][])rows.toArray(new Object[rows.size()][]);
    }

    /**
     * Builds one row per checked point class, in getPointClasses order: name, share of all counted
     * points, count and color. Example: 30 of 120 points gives 30 / 120 = 0.25. With a total of
     * zero the share becomes NaN.
     */
    private Vector buildClassCountRows() {
        java.util.ArrayList classes = this.document.getPointClasses();
        ImageViewPanel displayPanel = this.document.getDisplayPanel();
        Hashtable counts = PointCountPanel.countByClass(this.document, null);

        double total = PointCountPanel.totalCount(counts);

        Vector rows = new Vector(classes.size());

        for (int index = 0; index < classes.size(); ++index) {
            ClassLabel label;
            if (displayPanel.isPointCountChecked((label =
                                              (ClassLabel)classes.get(index)).getId())) {
                double count = ((int[])counts
                                       .get(new Integer(label.getId())))[0];
                Vector row = new Vector(classHeaders.length);
                row.addElement(label.getName());
                row.addElement(new Double(count / total));
                row.addElement(new Double(count));
                row.addElement(label.getColor());
                rows.addElement(row);
            }
        }
        rows.trimToSize();

        return rows;
    }

    /**
     * Returns null when the image-factory layer is hidden. Otherwise each marker with a mapped
     * class gives its class name, its bounds x, y, width and height each passed through the
     * calibration, and the marker.
     */
    private Object[][] buildImageFactoryRows(List markers) {
        if (!this.document.getDrawing().getObjectModel().getImageFactoryLayer().isVisible()) {
            return null;
        }
        Hashtable classNames = ClassLabel.buildIdMap(MeasureType.IMAGEFACTORY.getCode(), this
                .document);

        com.norvinor.measure.Calibration calibration = this
            .document
            .getCalibration()
            .createMeasurement(this.document.getProjectPreferences().isCalKeepPos(),
                           this.document.getProjectPreferences().isCalUpYAxis(),
                           this.document.getFrameBounds().height);

        Vector rows = new Vector(markers.size());

        for (int index = 0; index < markers.size(); ++index) {
            OrderedMarker marker = (OrderedMarker)markers.get(index);

            Object className;
            if ((className = classNames.get(new Integer(marker.getIndex()))) !=
                        null) {
                java.awt.Rectangle bounds = marker.getBounds2();
                rows.addElement(new Object[]{className, calibration.scaleX(bounds.getX()), calibration.scaleY(bounds.getY()), calibration.scaleX(bounds.getWidth()), calibration.scaleY(bounds.getHeight()), marker});
            }
        }
        return (Object[][])rows.toArray(new Object[rows.size()][]);
    }

    /**
     * Only graphics-mode rows carry a drawn object, so other modes are ignored; a row without one
     * leaves the canvas selection unchanged.
     */
    public final void showSelectedObject() {
        if (this.mode == 0) {
            Figure2 selected;
            if ((selected = this.getSelectedObject()) == null) {
                return;
            }
            DrawingToolPanel.selectGraphic(selected, this.document);
        }

    }

    /**
     * Uses the lowest selected row. A failed lookup or a non-Figure2 entry yields null, because
     * the exception is swallowed.
     */
    private Figure2 getSelectedObject() {

        int selectedRow;
        if ((selectedRow = this.dataTable.getSelectedRow()) < 0) {
            return null;
        } else {
            Figure2 selected = null;
            try {
                // The graphic is kept in a hidden column after the visible ones
                selected = (Figure2)this.tableModel.getValueAt(selectedRow, this.tableModel.getColumnCount());

            } catch (Exception e) {
            }

            return selected;
        }
    }

    /**
     * Hands the visible table to TableSaver together with this dialog.
     */
    final void exportData() {
        TableSaver saver;
        (saver = new TableSaver(this, this.dataTable)).save();
    }

    final void refresh() {
        this.updateTable();
    }

    /**
     * Highlights the row of a graphic picked on the canvas. It acts only when the graphic's layer
     * index equals the selected data type's code, that code is not the temp-drag layer, and class
     * mode is off. Rows are searched linearly, comparing with equals against the object kept after
     * the visible columns.
     */
    public final void selectRow(Figure2 object) {
        if (object == null) {
            return;
        }
        int layerId;
        if ((layerId =
                     (MeasureType.fromIndex(this.dataCombo.getSelectedIndex()))
                             .getCode()) ==
                    object.getLayer().getLayerIndex() &&
                    (layerId !=
                             MeasureType.TEMPDRAGLAYER.getCode())) {
            if (this.modeCombo.getSelectedIndex() == 1)
                return;

            int columnCount = this.dataTable.getColumnCount();

            int row = 0;
            while (row < this
                    .dataTable.getRowCount()) {
                if (object.equals(this.tableModel.getValueAt(row, columnCount))) {
                    this.dataTable.setRowSelectionInterval(row, row);
                    // Setting the rectangle's x to the current view x keeps the horizontal
                    // position, so scrolling moves only vertically.
                    JViewport viewport = (JViewport)this.dataTable.getParent();
                    Rectangle cellRect;
                    (cellRect = this.dataTable.getCellRect(row, 0, true)).x = viewport.getViewPosition().x;
                    this.dataTable.scrollRectToVisible(cellRect);

                    return;
                }

                ++row;
            }

        }
    }

    /**
     * Wraps each model column name in double quotes as it stands and joins the names with
     * separator. Example: Class and Pos X with ";" give "Class";"Pos X" and a newline.
     */
    public static String toQuotedHeader(JTable table, String separator) {
        StringBuffer buffer = new StringBuffer();
        TableModel model = table.getModel();
        int last = model.getColumnCount() - 1;
        for (int column = 0; column < last;
                    ++column) {
            buffer.append("\"" + model.getColumnName(column) + "\"");

            buffer.append(separator);
        }

        buffer.append("\"" + model.getColumnName(last) + "\"");

        buffer.append("\n");
        return buffer.toString();
    }

    /**
     * Writes one line per model row, with values joined by separator and formatted by
     * appendQuoted. Example: a row {"Cell", 2.5} with a comma gives "Cell",2.5.
     */
    public static String toDelimitedText(JTable table, String separator) {
        StringBuffer buffer = new StringBuffer();
        TableModel model = table.getModel();
        int last = model.getColumnCount() - 1;
        int row = 0;
        while (row < model.getRowCount()) {
            int column = 0;
            while (column < last) {
                appendQuoted(buffer, model.getValueAt(row,
                                                   column));
                buffer.append(separator);
                ++column;
            }
            appendQuoted(buffer, model.getValueAt(row, last));
            buffer.append("\n");
            ++row;
        }

        return buffer.toString();
    }

    /**
     * Numbers are written bare; any other value is wrapped in double quotes, and null becomes an
     * empty quoted string "".
     */
    private static void appendQuoted(StringBuffer buffer, Object value) {
        String text = "";
        if (value != null) {
            text = value.toString();
        }

        if ((value instanceof Number)) {
            buffer.append(text);
        } else {
            buffer.append("\"" + text +
                               "\"");
        }

    }

    /**
     * & must be replaced first, or the & of &lt; and &gt; would be escaped again.
     */
    private static String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Writes a data element holding a column-header list of mh entries, then one row element of mv
     * entries per model row. n is the 1-based column number, names and values pass through
     * escapeXml, and a null value gives an empty mv element.
     */
    public static String toXml(JTable table) {
        StringBuffer buffer;
        (buffer = new StringBuffer()).append("<?xml version=\"1.0\"?>\n");
        buffer.append("<data>\n");
        buffer.append("  <column-header>\n");
        TableModel model = table.getModel();

        int column = 0;
        while (column < model.getColumnCount()) {
            buffer.append("    <mh n=\"" +
                        (column + 1) + "\" cols=\"1\">");

            buffer.append(escapeXml(model.getColumnName(column)));

            buffer.append("</mh>\n");
            ++column;
        }

        buffer.append("  </column-header>\n");
        int columnCount = model.getColumnCount();

        int row = 0;
        while (row < model.getRowCount()) {
            buffer.append("  <row>\n");
            column = 0;
            while (column < columnCount) {
                buffer.append("    <mv n=\"" +
                            (column + 1) + "\">");

                buffer.append(model.getValueAt(row, column) == null ? "" : escapeXml(model.getValueAt(row, column).toString()));

                buffer.append("</mv>\n");
                ++column;
            }
            buffer.append("  </row>\n");
            ++row;
        }

        buffer.append("</data>\n");
        return buffer.toString();
    }

    /**
     * Rebuilds the table from the selected data index and the mode combo. It first detaches
     * selectionListener and re-attaches it at the end only when the table is selectable and the
     * box is ticked, so repeated rebuilds do not stack copies of it.
     */
    public final void updateTable() {
        try {

            this.dataTable.getSelectionModel().removeListSelectionListener(this.selectionListener);

            boolean selectable = true;
            // modeCombo starts disabled and is re-enabled only for object extraction and point
            // counting, the two types that have both a graphics and a classes view.
            this.modeCombo.setEnabled(false);
            this.mode = this.modeCombo.getSelectedIndex();
            int dataIndex = this.dataCombo.getSelectedIndex();
            AbstractTableModel model = null;
            Layer layer;
            if (dataIndex ==
                        MeasureType.G_DESCRIPTION.ordinal()) {
                selectable = false;
                // Description and calibration tables are fixed lists with no graphics behind them,
                // so they use mode -1 and disable selection.
                this.mode = -1;
                String[] headers = new String[]{"Property", "Value"};
                model = new DataTableModel(headers, DescriptionPanel.toRows(this.document.getGDescriptions()));
            } else if (dataIndex ==
                               MeasureType.CALIBRATION.ordinal()) {
                selectable = false;
                this.mode = -1;
                Calibration calibration;
                // The calibration table is a single row of the formatted ratio text and the raw
                // scale factor.
                model = new DataTableModel(conversionHeaders, (new Object[][]{{Calibration.formatRatio((calibration =
                                                  this.document.getCalibration()).getScaledValue(),
                                                  calibration.getUnitName()),
                                                 new Double(this.document.getCalibration()
                                                            .getScale())}}));
            } else {
                if (dataIndex == MeasureType.NOTE.ordinal()) {
                    // Each graphics branch builds headers from the preference flags and rows from
                    // the matching layer; with no layer found, rows are passed as null.
                    this.mode = 0;
                    boolean[] flags = this.document.getProjectPreferences().getNoteSelectMeasures();
                    layer = this.findSelectedResult();
                    model = new DataTableModel(NotesPanel.selectedColumnNames(flags),
                                              layer == null ? null : this.buildNoteRows(layer.getChildren(), flags));
                } else if (dataIndex ==
                                   MeasureType.MEASURE1D.ordinal()) {
                    this.mode = 0;
                    boolean[] flags = this.document.getProjectPreferences().getMeasure1dSelectMeasures();
                    layer = this.findSelectedResult();
                    model = new DataTableModel(LineMeasures.getColumnNames(flags),
                                              layer == null ? null : this.buildMeasure1dRows(layer.getChildren(), flags));
                } else if (dataIndex ==
                                   MeasureType.MEASURE2D.ordinal()) {
                    this.mode = 0;
                    boolean[] flags = this.document.getProjectPreferences().getMeasure2dSelectMeasures();
                    layer = this.findSelectedResult();
                    model = new DataTableModel(MeasureParams.getColumnNames(flags),
                                              layer == null ? null : this.buildMeasure2dRows(layer.getChildren(), flags));
                } else if (dataIndex ==
                                   MeasureType.OBJECTEXTRACT.ordinal()) {
                    this.modeCombo.setEnabled(true);
                    if (this.mode == 1) {
                        selectable = false;
                        model =
                                this.createTableModel(new Vector(Arrays.asList(classAreaHeaders)), this.buildClassAreaRows());
                    } else {
                        this.mode = 0;
                        boolean[] flags = this.document.getProjectPreferences().getObjSelectMeasures();
                        // Header order must match buildObjectExtractRows: selected measure names,
                        // then the items of each visible descriptor list, then Class.
                        ArrayList columnNames = MeasureIndex.selectedNames(this.document
                                .getProjectPreferences().getObjSelectMeasures());

                        DescriptorPanel descriptors;
                        MeasurementList[] lists = (descriptors = this.document.getDrawing().getObjectModel().getObjectLayer()
                                        .getDescriptorPanel()).getItems();
                        for (int list = 0; list < lists.length; ++list) {
                            if (lists[list].isVisible()) {
                                ArrayList items = lists[list].getItems();
                                for (int item = 0; item < items.size(); ++item) {
                                    columnNames.add(items.get(item).toString());
                                }

                            }
                        }
                        columnNames.add("Class");
                        layer = this.findSelectedResult();
                        model =
                                new DataTableModel((String[])columnNames.toArray(new String[columnNames.size()]),
                                                   layer == null ? null : this.buildObjectExtractRows(layer.getChildren(), flags));
                    }
                } else if (dataIndex ==
                                   MeasureType.POINTCOUNT.ordinal()) {
                    this.modeCombo.setEnabled(true);
                    if (this.mode == 1) {
                        selectable = false;
                        model =
                                this.createTableModel(new Vector(Arrays.asList(classHeaders)), this.buildClassCountRows());
                    } else {
                        this.mode = 0;
                        layer = this.findSelectedResult();
                        model =
                                new DataTableModel(pointHeaders, layer == null ? null : this.buildPointCountRows(layer.getChildren()));
                    }
                } else if (dataIndex ==
                                   MeasureType.BACKGROUND.ordinal()) {
                    // Background has only a class view, so the mode is forced to 1 with the combo
                    // disabled, which shows areaPanel and its compute button.
                    this.modeCombo.setEnabled(false);
                    selectable = false;
                    this.mode = 1;
                    model =
                            this.createTableModel(new Vector(Arrays.asList(backgroundHeaders)), this.buildBackgroundRows());
                } else if (dataIndex ==
                                   MeasureType.IMAGEFACTORY.ordinal()) {
                    this.mode = 0;
                    layer = this.findSelectedResult();
                    model =
                            new DataTableModel(boxHeaders, layer == null ? null : this.buildImageFactoryRows(layer.getChildren()));
                } else if (dataIndex ==
                                   MeasureType.VPROFILE.ordinal()) {
                    // A vertical profile gets mode -1 and no inner model.
                    this.mode = -1;
                }
            }
            this.tableModel = new ObjectTableModel(model);
            this.dataTable.setModel(this.tableModel);
            // In class mode the name column is widened, column 1 gets labelRenderer and every
            // later column numberRenderer; the compute handlers reapply a similar pattern after
            // adding columns.
            if ((this.mode == 1) && (this.dataTable.getColumnCount() > 1)) {
                this.dataTable.getColumnModel().getColumn(0).setPreferredWidth(150);
                this.dataTable.getColumnModel()
                         .getColumn(1).setCellRenderer(this.labelRenderer);
                int column = 2;
                while (column < this
                        .dataTable.getColumnCount()) {
                    this.dataTable.getColumnModel().getColumn(column)
                    .setCellRenderer(
                        this.numberRenderer);
                    ++column;
                }

            }
            this.tableModel.setTableHeader(this.dataTable.getTableHeader());
            // One label per row, at the table's row height, so each label sits beside its row. As
            // the scroll pane's row header view, the list stays in place when the table scrolls
            // sideways.
            this.rowHeaderList = new JList(ClassicFilterOp.createRowLabels(this.dataTable.getRowCount()));

            this.rowHeaderList.setBackground(this.tableScroll.getBackground());
            this.rowHeaderList.setFixedCellWidth(60);
            this.rowHeaderList.setFixedCellHeight(this.dataTable.getRowHeight());
            this.rowHeaderList.setCellRenderer(new RowHeaderRenderer(this.dataTable));
            this.tableScroll.setRowHeaderView(this.rowHeaderList);
            this.selectGraphicBox.setEnabled(selectable);

            if ((selectable) && (this.selectGraphicBox.isSelected())) {
                this.dataTable.getSelectionModel().addListSelectionListener(this.selectionListener);
            }

            // The mode chosen above is written back to modeCombo while itemListener is removed, so
            // the programmatic change does not call updateTable again; the listener is re-added at
            // the end.
            int selectedMode = this.mode;
            this.modeCombo.removeItemListener(this.itemListener);
            this.modeCombo.setSelectedIndex(selectedMode);
            // The south panel shows tablePanel in mode 0, areaPanel in mode 1 and only the buttons
            // in mode -1.
            this.southPanel.removeAll();
            if (selectedMode == 0) {
                this.southPanel.add(this.tablePanel, "North");
            } else if (selectedMode == 1) {
                this.southPanel.add(this.areaPanel, "North");
            }
            this.southPanel.add(this.bottomPanel, "South");

            this.southPanel.revalidate();
            this.southPanel.repaint();
            this.modeCombo.addItemListener(this.itemListener);
        } catch (Exception e) {

            // Errors are printed, and the dialog keeps whatever state was reached.
            e.printStackTrace();
        }

    }

    /**
     * The Close button leaves closing to the document, just like the window's own close event.
     */
    final void closeWindow() {
        this.document.closePopup();
    }

    /**
     * Point-count counterpart of the object-extraction compute branch. It counts points per class
     * inside the region and inserts a share column and a count column before each row's trailing
     * color. Rows are matched using the same getPointClasses order and isPointCountChecked filter
     * that buildClassCountRows uses.
     */
    private void addClassPercentColumns(RegionShape region) {
        java.util.ArrayList classes = this.document.getPointClasses();
        ImageViewPanel displayPanel = this.document.getDisplayPanel();
        Hashtable counts = PointCountPanel.countByClass(this.document,
                region);

        double total = PointCountPanel.totalCount(counts);

        if ((classes != null) &&
                    ((this
                              .tableModel.getModel() instanceof DefaultTableModel))) {
            DefaultTableModel model;
            Vector dataVector = (model = (DefaultTableModel)this.tableModel.getModel()).getDataVector();
            int columnCount = model.getColumnCount();
            Vector columns = new Vector(columnCount + 2);
            int index = 0;
            while (index < columnCount) {
                columns.add(model.getColumnName(index++));
            }
            columns.add(region.toString() + " (%)");
            columns.add(region.toString());
            model.setColumnIdentifiers(columns);
            index = 0;
            int row = 0;
            while (index < classes.size()) {
                ClassLabel label;
                if (displayPanel.isPointCountChecked((label =
                                                   (ClassLabel)classes.get(index)).getId())) {
                    // Shares are taken over the points counted in the region. Example: 30 of 120
                    // region points gives 0.25 and 30.
                    double count = ((int[])counts.get(new Integer(label.getId())))[0];

                    ((Vector)dataVector.get(row)).insertElementAt(new Double(count / total), columnCount);
                    ((Vector)dataVector.get(row)).insertElementAt(new Double(count), columnCount + 1);

                    ++row;
                }

                ++index;
            }
            int column = 1;

            while (column < columnCount + 2) {
                this.dataTable.getColumnModel().getColumn(column).setCellRenderer(column % 2 == 0 ? this.numberRenderer : this.labelRenderer);
                ++column;
            }

            this.dataTable.getColumnModel().getColumn(0).setPreferredWidth(150);

        }
    }

    /**
     * Background counterpart of the compute branch. For each segment it applies the segment's
     * color threshold to its image, counts pixels inside the region's ROI, and inserts the
     * selected share and the selected area in calibrated units before the trailing color. It
     * returns without change when there are no segments or the inner model is not a
     * DefaultTableModel.
     */
    private void addSelectionColumns(RegionShape region) {
        java.util.ArrayList segments;
        if (((segments = this.document.getSegments()) == null) ||
                    (
                            !(this
                                      .tableModel.getModel() instanceof DefaultTableModel))) {
            return;
        }
        DefaultTableModel model;
        Vector dataVector = (model = (DefaultTableModel)this.tableModel.getModel()).getDataVector();
        int columnCount = model.getColumnCount();
        double scale = this.document.getCalibration().getScale();

        Vector columns = new Vector(columnCount + 2);
        int index = 0;
        while (index < columnCount) {
            columns.add(model.getColumnName(index++));
        }
        columns.add(region.toString());
        columns.add(region.toString() + " sel. area");

        model.setColumnIdentifiers(columns);
        index = 0;

        // Rows match the non-null entries of getSegments, in order.
        int row = 0;
        while (index < segments.size()) {
            if (segments.get(index) == null) {
                ++index;
                continue;
            }
            Segment segment;
            ProgressDialog progress;
            // A progress dialog is shown for each segment and disposed once that segment's count
            // is done.
            SwingUtils.showDialog(progress = new ProgressDialog(0, 100));

            progress.setMessage(
                "  Please wait ... computing  background ");

            // A segment with no viewer item keeps both counts at 0, so its share is 0 / 0, which
            // is NaN, and its area is 0.
            double[] pixelCounts = new double[2];
            ImageEntry holder;
            if (((segment = (Segment)segments
                        .get(index)) != null) &&
                        ((holder =
                                  this
                                  .document.getViewerPanel().findItem(segment)) !=
                                 null)) {
                // counted[1] is used as the selected pixels and counted[0] as the rest. Example:
                // 100 selected and 300 others at scale 2 give 100 / 400 = 0.25 and 100 * 2 * 2 =
                // 400.
                long[] counted = BinaryOp.countPixels(SegmentationPanel.applyColorThreshold(holder
                .getImage(), segment.getXPoints(),
                segment.getYPoints(), segment.isInverted()), region.toRoi(), null);

                pixelCounts[0] = counted[0];

                pixelCounts[1] = counted[1];
            }

            progress.dispose();
            ((Vector)dataVector.get(row)).insertElementAt(new Double(pixelCounts[1] / (pixelCounts[0] + pixelCounts[1])), columnCount);
            ((Vector)dataVector
             .get(row)).insertElementAt(new Double(pixelCounts[1] * scale * scale), columnCount + 1);

            ++row;
            ++index;
        }
        int column = 1;

        while (column < columnCount + 2) {
            this.dataTable.getColumnModel().getColumn(column).setCellRenderer(column % 2 == 0 ? this.numberRenderer : this.labelRenderer);
            ++column;
        }

        this.dataTable.getColumnModel().getColumn(0).setPreferredWidth(150);
    }

    /**
     * Setting the combos fires itemListener only when an index actually changes; the explicit
     * updateTable refreshes in every case, so a change can rebuild the table more than once.
     */
    public final void selectIndices(int dataIndex, int modeIndex) {
        this.dataCombo.setSelectedIndex(dataIndex);
        this.modeCombo.setSelectedIndex(modeIndex);
        this.updateTable();
    }
}
