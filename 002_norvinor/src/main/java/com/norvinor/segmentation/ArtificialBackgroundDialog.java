/*
 * Builds a synthetic background image for a chosen source layer from points the user places on it.
 * PointListener relays the add, move and remove events of the user's crosshair figures to
 * pointAdded, pointMoved and pointRemoved. These keep a two-column table in step with the figures,
 * with column 0 holding the Crosshair itself and column 1 its y. After each change,
 * updateBackground averages a 3×3 block of source pixels around each point and fits a quadratic
 * surface per band with Jama. It then feeds the coefficients to the JAI operation
 * "BackgroundConstruct" and keeps the result for produceImage. onClose and dispose detach the
 * points and the shared add-point action.
 */
package com.norvinor.segmentation;

import Jama.Matrix;

import com.norvinor.drawing.Canvas;
import com.norvinor.drawing.Crosshair;
import com.norvinor.drawing.DragLayer;
import com.norvinor.drawing.ElementListener;
import com.norvinor.drawing.Figure2;
import com.norvinor.drawing.ProjectFileHandler;
import com.norvinor.mainlib.DrawingToolPanel;
import com.norvinor.mainlib.ImageEntry;
import com.norvinor.mainlib.actions.AddPointAction;
import com.norvinor.mainlib.actions.PointAdder;
import com.norvinor.mainlib.cell.CellValueRenderer;
import com.norvinor.mainlib.cell.RowHeaderRenderer;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.operator.factory.ClassicFilterOp;
import com.norvinor.operator.factory.ImageFactoryView;
import com.norvinor.operator.factory.ImageOpDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.image.renderable.ParameterBlock;
import java.util.List;
import java.util.Vector;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.iterator.RectIter;
import javax.media.jai.iterator.RectIterFactory;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Dialog to let the user add a few points in the image and compute the
 * background with a mathematical model based on those points.
 */
public final class ArtificialBackgroundDialog extends ImageOpDialog implements PointAdder{

  /**
   * Headers for the two table columns; createColumnNames copies them into the Vector that
   * DefaultTableModel's constructor takes.
   */
  private static String[] columnNames = {"Pos x", "Pos y"};

  /**
   * One listener instance is attached to every crosshair this dialog creates, and that same
   * instance is what removePoint and onClose pass to removeListener.
   */
  private PointListener pointListener = new PointListener();
  private JPanel controlPanel = new JPanel();
  private GridBagLayout controlLayout = new GridBagLayout();
  /**
   * Last background computed by updateBackground; null until six points exist, and left as it is
   * when the point count drops back below six.
   */
  private PlanarImage backgroundImage;

  private JButton addPointButton = new JButton();
  /**
   * Row labels shown in the scroll pane's row header; the list is not tied to the table model, so
   * its data is rebuilt from the row count after every add and remove.
   */
  private JList rowHeader;
  private JTable pointTable;
  private AddPointAction addPointAction;
  private JScrollPane tableScroll = new JScrollPane();
  private DefaultTableModel tableModel;
  private JComboBox  sourceCombo;
  private JLabel sourceLabel = new JLabel();

  private ListSelectionListener selectionListener = new ListSelectionListener() {

    public void valueChanged(ListSelectionEvent e) {

      // Only the final event of a selection change reaches buildUi, so the figure is selected once
      // rather than on each intermediate step.
      if (e.getValueIsAdjusting()) {
        return;
      }

      buildUi();
    }
  };
  
  private ItemListener comboListener = new ItemListener(){

    public void itemStateChanged(ItemEvent e) {
      
      // A JComboBox change fires DESELECTED for the old item and SELECTED for the new one;
      // reacting to SELECTED alone runs the fit once per change.
      if (e.getStateChange() == ItemEvent.SELECTED) {
        updateBackground();
      }
    }
  };
  private JLabel requirementLabel = new JLabel();
  private JPanel tablePanel = new JPanel();
  private Border panelBorder = BorderFactory.createEmptyBorder(0, 10, 0, 10);
  private BorderLayout tableLayout = new BorderLayout();

  /**
   * Constructor without parent view.
   */
  private ArtificialBackgroundDialog() {
    super();

    try {
      buildLayout();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Constructor.
   */
  public ArtificialBackgroundDialog(ImageFactoryView parent) {

    super(parent, false);

    try {

      // The chosen layer supplies both the image that is fitted and the image shown in the main
      // viewer while points are placed.
      this.sourceCombo = new JComboBox(parent.getApplication().getDocumentRef().getUnfilteredLayers());
      sourceCombo.addItemListener(comboListener);
      sourceCombo.setSelectedIndex(0);

      this.titleSuffix = "Artificial Background";

      addPointAction    = new AddPointAction(this);

      // Cells are read-only; coordinates change only when a crosshair is moved in the drawing,
      // which arrives through pointMoved.
      tableModel        = new DefaultTableModel(null, createColumnNames()){
                            public boolean isCellEditable(int row, int column) {
                              return false;
                            }
                          };

      pointTable        = new JTable(tableModel);
      pointTable.getColumnModel().setColumnMargin(5);

      DefaultTableCellRenderer rndr = new DefaultTableCellRenderer();
      rndr.setHorizontalAlignment(SwingConstants.RIGHT);
      pointTable.getColumnModel().getColumn(0).setCellRenderer(rndr);

      pointTable.getColumnModel().getColumn(1).setCellRenderer(new CellValueRenderer());
      
      SwingUtils.fitColumns(pointTable, 0);
      
      pointTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      pointTable.setColumnSelectionAllowed(false);
      pointTable.setRowSelectionAllowed(true);

      // Starts with labels for the current row count, zero here; the fixed cell height equals the
      // table row height so each label lines up with its row.
      rowHeader = new JList(ClassicFilterOp.createRowLabels(pointTable.getRowCount()));
      rowHeader.setBackground(tableScroll.getBackground());
      rowHeader.setFixedCellWidth(35);
      rowHeader.setFixedCellHeight(pointTable.getRowHeight());
      rowHeader.setCellRenderer(new RowHeaderRenderer(pointTable));
      tableScroll.setRowHeaderView(rowHeader);

      this.pointTable.getSelectionModel().addListSelectionListener(selectionListener);
      
      pointTable.addKeyListener(new KeyAdapter() {

            public void keyReleased(KeyEvent e) {

              if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                // Passing true also removes the figure from the drawing; with no row selected
                // getSelectedRow gives -1 and removePoint returns at once.
                removePoint(pointTable.getSelectedRow(), true);
              }
            }
          });
      
      // The accelerator is bound in both the dialog and the main window so the shortcut works
      // whichever has focus; dispose later removes the action from both action maps.
      InputMap windowsInputMap = view.getApplication().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
      InputMap dialogInputMap = this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
      dialogInputMap.put(addPointAction.getAcceleratorKey(), addPointAction.getName());
      windowsInputMap.put(addPointAction.getAcceleratorKey(), addPointAction.getName());
      this.getRootPane().getActionMap().put(addPointAction.getName(), addPointAction);
      this.view.getApplication().getActionMap().put(addPointAction.getName(), addPointAction);

      // With the table still empty this only shows the selected source layer in the main viewer.
      updateBackground();

      // Runs after the combo, table and action exist, because buildLayout places them in panels
      // and wires the button to the action.
      buildLayout();
      this.pack();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

//------------------------------------------------------------------------------

  /**
   * Creates the layout.
   */
  private void buildLayout() {

    // Grid of the control panel: row 0 holds the source label and combo, row 1 the requirement
    // label and the Add Point button in column 2.
    controlPanel.setLayout(controlLayout);
    addPointButton.setToolTipText("Add a new point (Alt-w)");
    addPointButton.setText("Add Point");
    addPointButton.addActionListener(addPointAction);
    tableScroll.setPreferredSize(new Dimension(230, 150));
    pointTable.setPreferredScrollableViewportSize(new Dimension(500, 70));
    pointTable.getTableHeader().setReorderingAllowed(false);
    tableScroll.setViewportView(pointTable);
    sourceLabel.setText("Source image :");
    requirementLabel.setText("Require at least 6 points");
    tablePanel.setBorder(panelBorder);
    tablePanel.setLayout(tableLayout);
    tablePanel.add(tableScroll, BorderLayout.CENTER);
    contentPanel.add(controlPanel, BorderLayout.NORTH);
    contentPanel.add(tablePanel, BorderLayout.CENTER);
    controlPanel.add(sourceLabel,
                     new GridBagConstraints(0,
                                            0,
                                            1,
                                            1,
                                            0.0,
                                            0.0,
                                            GridBagConstraints.WEST,
                                            GridBagConstraints.NONE,
                                            new Insets(10, 10, 0, 0),
                                            0,
                                            0));
    controlPanel.add(addPointButton,
                     new GridBagConstraints(2,
                                            1,
                                            1,
                                            1,
                                            0.0,
                                            0.0,
                                            GridBagConstraints.CENTER,
                                            GridBagConstraints.NONE,
                                            new Insets(10, 10, 10, 10),
                                            0,
                                            0));
    controlPanel.add(requirementLabel,
                     new GridBagConstraints(0,
                                            1,
                                            2,
                                            1,
                                            0.0,
                                            0.0,
                                            GridBagConstraints.WEST,
                                            GridBagConstraints.NONE,
                                            new Insets(10, 10, 10, 10),
                                            0,
                                            0));
    // A weightx of 1.0 gives the combo's column all spare horizontal width, keeping the label and
    // button columns at their natural size.
    controlPanel.add(sourceCombo,
                     new GridBagConstraints(1,
                                            0,
                                            2,
                                            1,
                                            1.0,
                                            0.0,
                                            GridBagConstraints.WEST,
                                            GridBagConstraints.NONE,
                                            new Insets(10, 2, 0, 10),
                                            0,
                                            0));
  }

//------------------------------------------------------------------------------

  protected void finalize() throws Throwable {

    this.backgroundImage = null;
    this.addPointAction = null;
    super.finalize();
  }

//------------------------------------------------------------------------------

  /**
   * Removes the add-point action and disposes the dialog.
   */
  public void dispose() {

    // Removes the add-point action from both action maps registered in the constructor and turns
    // off drawing mode before the window is released.
    getRootPane().getActionMap().remove(addPointAction.getName());
    this.view.getApplication().getActionMap().remove(addPointAction.getName());
    this.view.getApplication().getToolBar().setDrawingMode(false);

    super.dispose();
  }

//------------------------------------------------------------------------------

  /**
   * Adds a new point to the table.
   */
  public void pointAdded(Crosshair crosshair) {

    // remove old selection
    Canvas doc = view.getApplication().getDrawing().getObjectModel();
    // Clears the drawing selection and ends the drawing mode that addPoint switched on.
    doc.select((Figure2)null);
    view.getApplication().getToolBar().setDrawingMode(false);

    // add the point to the table
    pointTable.getSelectionModel().removeListSelectionListener(selectionListener);
    Vector rowData = new Vector(2);
    rowData.addElement(crosshair);
    // Column 1 stores y truncated to int, for example 41.8 becomes 41.
    rowData.addElement(Integer.valueOf((int)crosshair.getY()));
    tableModel.addRow(rowData);
    rowHeader.setListData(ClassicFilterOp.createRowLabels(pointTable.getRowCount()));

    // The new row is always the last one; it is selected and scrolled into view.
    int index = pointTable.getRowCount() - 1;
    pointTable.setRowSelectionInterval(index,index);
    pointTable.scrollRectToVisible(pointTable.getCellRect(index, 0, true));
    pointTable.getSelectionModel().addListSelectionListener(selectionListener);
    
    updateBackground();
  }

//------------------------------------------------------------------------------

  public void pointMoved(Crosshair crosshair) {

    int index = indexOfPoint(crosshair);
    // Column 0 already holds the same Crosshair object, so only the y column needs refreshing.
    tableModel.setValueAt(crosshair.getY(), index, 1);    
    tableModel.fireTableRowsUpdated(index, index);
    updateBackground();
    pointTable.clearSelection();
  }

  private int indexOfPoint(Crosshair crosshair) {
    
    for (int i=0; i<tableModel.getRowCount(); i++) {
      
      // Compares by identity, so only the very same Crosshair instance matches; -1 means the
      // figure is not in the table.
      if (this.getPointAt(i, 0) == crosshair) {
        
        return i;
      }
    }
    
    return -1;
  }
  
//------------------------------------------------------------------------------

  private static Vector createColumnNames() {

    Vector columns = new Vector(columnNames.length);

    for (int i=0; i<columnNames.length; i++) {

      columns.addElement(columnNames[i]);
    }

    return columns;
  }

//------------------------------------------------------------------------------

  /**
   * Removes a point from the table.
   */
  public void pointRemoved(Crosshair crosshair) {

    final int index = indexOfPoint(crosshair);
    // The figure has already left the drawing, so false removes only the table row.
    removePoint(index, false);
  }

//------------------------------------------------------------------------------

  /**
   * Removes the row at the specified index, and the point from the image
   * when <code>removePoint</code> is true.
   */
  private void removePoint(int selectedIndex, boolean removePoint) {

    // Ignores -1, which comes from an empty selection or a figure not found by indexOfPoint.
    if (selectedIndex < 0) {

      return;
    }

    if (removePoint) {

      Crosshair c = getPointAt(selectedIndex,0);

      if (c != null) {

        // The listener is detached before the figure leaves the drag layer, so a removal callback
        // from that layer cannot re-enter pointRemoved for this row.
        c.removeListener(pointListener);
        view.getApplication().getDrawing().getObjectModel().getDragLayer().removeElement(c);
      }
    }

    // Removing a row refreshes the row labels and the background; going below six points shows the
    // source layer again.
    tableModel.removeRow(selectedIndex);
    rowHeader.setListData(ClassicFilterOp.createRowLabels(pointTable.getRowCount()));
    updateBackground();
  }

//------------------------------------------------------------------------------

  /**
   * Returns the point held at specified row.
   */
  private Crosshair getPointAt(int rowIndex, int columnIndex) {

    Crosshair crosshair = null;

    try {

      // columnIndex is ignored and column 0 is always read; an out-of-range row or a cell that is
      // not a Crosshair yields null.
      crosshair = (Crosshair)tableModel.getValueAt(rowIndex, 0);
    }
    catch (Exception e) {
    }

    return crosshair;
  }

//------------------------------------------------------------------------------

  /**
   * Places a new point in the image.
   */
  public void addPoint() {

    // Shows the source layer in the main viewer so the new point is placed on that image.
    view.getApplication().getViewerPanel().getMainCombo().setSelectedItem(this.sourceCombo.getSelectedItem());
    ProjectFileHandler handler = view.getApplication().getDrawing();
    view.getApplication().getToolBar().setDrawingMode(true);
    handler.getObjectModel().setSelection((List)null);

    // The table row is created only later, when PointListener.onAdded reports this crosshair to
    // pointAdded.
    Crosshair crosshair = new Crosshair(1.0f, Color.yellow);
    crosshair.addListener(pointListener);
    handler.addObject(crosshair);
    handler.getObjectModel().setMode(Canvas.DEFAULT_MODE);
  }

//------------------------------------------------------------------------------

  /**
   * Update the background depending on the points in the table.
   */
  private void updateBackground() {

    // Six unknown coefficients need at least six points; exactly six give a square system, and
    // more give a least-squares fit.
    if (this.tableModel.getRowCount() > 5) { // requires at least 6 points

      Point[] points = new Point[tableModel.getRowCount()];

      for (int i=0; i<points.length; i++) {

        Crosshair h = this.getPointAt(i, 0);
        // Coordinates are truncated toward zero, for example (12.7, 30.2) becomes (12, 30).
        points[i] = new Point(Double.valueOf(h.getX()).intValue()
                             ,Double.valueOf(h.getY()).intValue()
                            );
      }

      PlanarImage image = ((ImageEntry)sourceCombo.getSelectedItem()).getImage();
      ParameterBlock pb = new ParameterBlock();
      pb.addSource(image);
      // The coefficient array, one row of six terms per band, is the operation's only parameter.
      pb.add(fitTransform(points, image));

      this.backgroundImage = JAI.create("BackgroundConstruct", pb, null);
      this.backgroundImage = this.view.getApplication().getCanvas().processImage(backgroundImage
                                                                        ,null
                                                                        ,"Artificial Background"
                                                                        );
    }
    else {
      // Too few points: nothing is fitted and the source layer is shown instead.
      this.view.getApplication().getViewerPanel().getMainCombo().setSelectedItem(this.sourceCombo.getSelectedItem());
    }
  }

//------------------------------------------------------------------------------

  /**
   * Fits, for each band, a polynomial surface of degree 2
   * (1, x, y, xy, x^2, y^2) to the pixel values averaged around the points.
   *
   * @return                        a float[max(3, bands)][6] with the coefficients of each band,
   *                                or null when the system cannot be solved.
   */
  private float[][]  fitTransform(Point[] points, PlanarImage image) {

    int numBands = image.getSampleModel().getNumBands();
    int numPoints = points.length;
    // One row per point and one column per polynomial term.
    Matrix systemMatrix   = new Matrix(numPoints, 6);
    // At least three right-hand columns are allocated, one per band; single-band images leave
    // columns 1 and 2 at zero.
    Matrix rightSideMatrix = new Matrix(numPoints, Math.max(3, numBands));
    int[] avgPix = new int[numBands];

    for (int i=0; i<numPoints; i++) {

      final int x =  points[i].x;
      final int y =  points[i].y;

      // 3×3 block centred on the point; for (20,15) it covers x 19..21 and y 14..16.
      avgPix = averageRegion(image, new Rectangle(x-1,y-1,3,3), new int[numBands]);

      for (int j=0; j<avgPix.length; j++) {

        rightSideMatrix.set(i, j, avgPix[j]);
      }

      // Column order fixes the coefficient order: value ≈ c0 + c1·x + c2·y + c3·xy + c4·x² +
      // c5·y².
      systemMatrix.set(i, 0, 1);
      systemMatrix.set(i, 1, x);
      systemMatrix.set(i, 2, y);
      systemMatrix.set(i, 3, x*y);
      systemMatrix.set(i, 4, x*x);
      systemMatrix.set(i, 5, y*y);
    }

    Matrix solution;

    try {
      // Jama solves a square system by LU and a taller one by QR least squares, throwing when the
      // matrix is singular or rank deficient.
      solution = systemMatrix.solve(rightSideMatrix);
    }
    catch (Exception e) {

      return null;
    }

    float[][] coeffs = new float[Math.max(3, numBands)][6];

    for (int i=0; i<coeffs.length; i++) {

      for (int j=0; j<6; j++) {
        // The solution is transposed: solution row j (term), column i (band) becomes coeffs[i][j].
        coeffs[i][j] = (float)solution.get(j, i);
      }
    }

    return coeffs;
  }

//------------------------------------------------------------------------------

  /**
   * Adds the average of the region to <code>pixels</code> and returns it.
   */
  private static int[] averageRegion(PlanarImage image, Rectangle region, int[] pixels){

    RectIter iter;

    try {

      iter = RectIterFactory.create(image, region);
    }
    catch (Exception e) {

      // When no iterator can be built, pixels comes back unchanged.
      iter = null;
    }

    if (iter != null) {

      final int[] avgPixel = new int[pixels.length];
      iter.startBands();
      iter.startLines();

      while (!iter.finishedLines()) {

        iter.startPixels();

        while (!iter.finishedPixels()){

          iter.getPixel(avgPixel);
          
          for (int i=0; i<pixels.length; i++) {
            
            // Sums each band over the block, for example nine values 10..18 add up to 126.
            pixels[i] += avgPixel[i];
          }
          
          iter.nextPixel();
        }

        iter.nextLine();
      }
      
      for (int i=0; i<pixels.length; i++) {
        
        // Integer division by the region area; 126 / 9 = 14, and any remainder is dropped.
        pixels[i] /= region.width*region.height;                
      }
    }

    return pixels;
  }

//------------------------------------------------------------------------------

  /**
   * Called when the dialog is closed.
   * Removes the listeners and the points from the image.
   */
  protected void onClose() {

    this.sourceCombo.removeItemListener(this.comboListener);
    view.getApplication().getToolBar().setDrawingMode(false);

    final DragLayer layer = view.getApplication().getDrawing().getObjectModel().getDragLayer();
    final List list = layer.getChildren();

    // Walks backwards so removing an element does not shift the indices still to be visited.
    for (int i=list.size()-1; i>=0; i--) {

      // Removes every Crosshair on the drag layer, not only the ones listed in the table.
      if (list.get(i) instanceof Crosshair) {

        Crosshair h = (Crosshair)list.get(i);
        h.removeListener(this.pointListener);
        layer.removeElement(h);
      }
    }

    super.onClose();
  }

//------------------------------------------------------------------------------

  /** Selects in the image the point of the selected row. */
  public void buildUi() {

    // -1 when no row is selected, in which case nothing is selected in the drawing.
    final int selectedIndex = this.pointTable.getSelectedRow();

    if (selectedIndex >= 0) {

      DrawingToolPanel.selectGraphic((Figure2)tableModel.getValueAt(selectedIndex, 0)
                                    , view.getApplication()
                                    );
    }
  }

//------------------------------------------------------------------------------

  public PlanarImage produceImage() {

    // Null until updateBackground has had at least six points.
    return this.backgroundImage;
  }

//------------------------------------------------------------------------------

  public String getDialogTitle() {

    return "Artificial Background";
  }

//------------------------------------------------------------------------------
/**
   * <code>ElementListener</code> callback class for adding and removing points from the table.
   */
  final class PointListener implements ElementListener {

    private ArtificialBackgroundDialog outer = ArtificialBackgroundDialog.this;

    public void onAdded(Figure2 g) {

      // Figures other than Crosshair are ignored; the same check guards all three callbacks.
      if (g instanceof Crosshair) {
        outer.pointAdded((Crosshair)g);
      }
    }

    public void onRemoved(Figure2 g) {

      if (g instanceof Crosshair) {
        outer.pointRemoved((Crosshair)g);
      }
    }

    public void onChanged(Figure2 g) {

      if (g instanceof Crosshair) {
        outer.pointMoved((Crosshair)g);
      }
    }
  }
}
