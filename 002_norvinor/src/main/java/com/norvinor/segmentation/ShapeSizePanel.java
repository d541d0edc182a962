/*
 * A pipeline step for choosing the minimum and maximum scale of a shape, as percentages of its own
 * size, using one slider and two radio buttons that pick which bound the slider edits. Each slider
 * change rescales the shape, traces its outline into a Contour, updates the size label and
 * repaints the preview. computeContours turns the two bounds into contour weights and optional
 * tolerance ranges. Tracing rasterizes the shape, follows the outer boundary of the first pixel
 * found, and simplifies the boundary points into weighted nodes. setShape must come before
 * setSizes, execute or updatePreview, and the SeparationPanel context must be set, because these
 * methods dereference both.
 */
package com.norvinor.segmentation;

import com.norvinor.drawing.Canvas;
import com.norvinor.mainlib.tools.NumberFormats;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.measure.MomentStatistics;
import com.norvinor.operator.background.Contour;
import com.norvinor.operator.background.ContourSimplifier;
import com.norvinor.measure.GridCell2;
import com.norvinor.operator.background.GridNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Vector;

import javax.media.jai.PlanarImage;
import javax.media.jai.iterator.RandomIter;
import javax.media.jai.iterator.RandomIterFactory;
import javax.media.jai.iterator.RectIter;
import javax.media.jai.iterator.RectIterFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel for choosing the minimum and maximum size of a shape.
 */
public final class ShapeSizePanel extends PipelineStep {

  private Shape shape = null;
  private Contour contour;

  private Shape scaledShape;
  private SeparationPanel context;
  private Color background = new Color(0x93B6D2);
  private BorderLayout borderLayout1 = new BorderLayout();

  // user defined sizes
  private int minSize = 70;
  private int maxSize = 130;
  /**
   * The largest percentage at which the shape's longer side fits in half of the frame's longer
   * side; updateScale derives it.
   */
  private int maxScalePercent = 100;

  // UI
  private JPanel controlPanel = new JPanel();
  private JRadioButton minSizeButton = new JRadioButton();
  private JRadioButton maxSizeButton = new JRadioButton();
  private ButtonGroup sizeGroup = new ButtonGroup();
  private GridBagLayout gridLayout = new GridBagLayout();
  private JSlider sizeSlider = new JSlider();
  private JPanel previewPanel = new JPanel() {
    @Override
    public void paintComponent(Graphics g) {
      paintPreview(g);
    }
  };
  private ChangeListener sliderListener = new ChangeListener() {
    public void stateChanged(ChangeEvent e) {
      // Intermediate values during a drag are ignored; the preview updates only once the knob is
      // released.
      if (!sizeSlider.getValueIsAdjusting()) {
        updatePreview();
      }
    }
  };
  private JLabel sizeLabel = new JLabel();

  /**
   * This constructor leaves context null, so methods that read it cannot be used on such an
   * instance.
   */
  private ShapeSizePanel() {
    setLabel("Shape Size");
    try {
      buildUi();
    }
    catch (Exception e) {
    }
  }

  public ShapeSizePanel(SeparationPanel context) {
    this.context = context;
    super.setLabel("Shape Size");
    try {
      buildUi();
    }
    catch (Exception e) {
    }
  }

  private void buildUi() {
    this.setLayout(borderLayout1);
    this.setOpaque(false);
    controlPanel.setOpaque(false);
    controlPanel.setLayout(gridLayout);
    minSizeButton.setSelected(true);
    minSizeButton.setOpaque(false);
    minSizeButton.setText("Min size");
    minSizeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateSlider();
      }
    });
    maxSizeButton.setOpaque(false);
    maxSizeButton.setText("Max size");
    maxSizeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateSlider();
      }
    });
    SwingUtils.configureSlider(sizeSlider, 310);
    sizeSlider.setMinimum(0);
    sizeSlider.setOpaque(false);
    sizeSlider.addChangeListener(sliderListener);
    sizeGroup.add(minSizeButton);
    sizeGroup.add(maxSizeButton);
    this.add(controlPanel, BorderLayout.NORTH);
    this.add(previewPanel, BorderLayout.CENTER);
    controlPanel.add(sizeSlider, new GridBagConstraints(1, 0, 1, 2, 1.0, 0.0,
      GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    controlPanel.add(maxSizeButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
      GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
    controlPanel.add(minSizeButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
      GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
    controlPanel.add(sizeLabel, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,
      GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 10, 0), 0, 0));
  }

  @Override
  public void execute() {
    setSizes(70, 130);
  }

  @Override
  public void cleanup() {
  }

  @Override
  public void onHide() {
    updatePreview();
  }

  // sets the min and max sizes in percent of the shape
  public void setSizes(int minSize, int maxSize) {
    this.minSize = minSize;
    this.maxSize = maxSize;
    updateScale();
    updateSlider();
  }

  /**
   * Uses integer division, which truncates. Example: a shape whose longer side is 200 in a frame
   * whose longer side is 1000 gives halfFrame 500 and maxScalePercent 500*100/200 = 250. With
   * maxSize 130 the scaled side is 260, which is below 500, so maxSize is kept. In a 400 frame,
   * halfFrame is 200 and maxScalePercent is 100; the scaled side 260 is at least 200, so maxSize
   * is lowered to 100.
   */
  private void updateScale() {
    final double scale = maxSize / 100.0;
    AffineTransform at = AffineTransform.getScaleInstance(scale, scale);

    int unitSize = SwingUtils.maxSide(at.createTransformedShape(shape).getBounds());

    int halfFrame = SwingUtils.maxSide(context.getOwner().getFrameBounds()) / 2;

    maxScalePercent = halfFrame * 100 / SwingUtils.maxSide(shape.getBounds());

    if (halfFrame <= unitSize) {
      maxSize = maxScalePercent;
    }
  }

  /**
   * The listener is detached while the range and value change so these calls do not each trigger a
   * preview; one updatePreview runs at the end. When the two bounds collide, they are forced 2
   * apart; for example, min 120 and max 100 become min 98. The minimum of 10 set in max mode stays
   * in place when switching back to min mode.
   */
  public void updateSlider() {
    sizeSlider.removeChangeListener(sliderListener);
    if (minSizeButton.isSelected()) {
      sizeSlider.setMaximum(maxScalePercent - 10);
      if (maxSize <= minSize) {
        minSize = maxSize - 2;
      }
      sizeSlider.setValue(minSize);
    }
    else {
      sizeSlider.setMinimum(10);
      sizeSlider.setMaximum(maxScalePercent);
      if (maxSize <= minSize) {
        maxSize = minSize + 2;
      }
      sizeSlider.setValue(maxSize);
    }
    sizeSlider.addChangeListener(sliderListener);

    updatePreview();
  }

  /**
   * This is how slider input reaches minSize or maxSize: the value goes into whichever bound is
   * selected. When calibration is not in pixel mode, the label adds real sizes; for example, a
   * 100-pixel width at scale 0.5 shows 50 with the unit in brackets. The preferred width gets 11
   * extra pixels to cover the 10-pixel paint offset.
   */
  public void updatePreview() {
    int currentValue = sizeSlider.getValue();
    if (minSizeButton.isSelected()) {
      minSize = currentValue;
    }
    else {
      maxSize = currentValue;
    }

    double scale = currentValue / 100.0;

    AffineTransform at = AffineTransform.getScaleInstance(scale, scale);

    scaledShape = at.createTransformedShape(shape);
    contour = toPolygon(scaledShape, context.getApproximation());

    Rectangle bounds = scaledShape.getBounds();

    String realNum = "";
    String realHeight = "";
    if (!context.getOwner().getCalibration().isPixelMode()) {
      double multFactor = context.getOwner().getCalibration().getScale();
      String unit = " " + context.getOwner().getCalibration().getUnit() + ")";
      realNum = " (" +
        NumberFormats.formatDecimal(bounds.width * multFactor) + unit;
      realHeight = " (" +
        NumberFormats.formatDecimal(bounds.height * multFactor) + unit;
    }

    sizeLabel.setText("Width = " + bounds.width + realNum + ", Height = " +
                      bounds.height + realHeight);

    previewPanel.setPreferredSize(new Dimension(bounds.width + 11,
      bounds.height + 1));
    previewPanel.revalidate();
    previewPanel.repaint();
  }

  /**
   * Paints with the preview panel's Graphics. It clears the visible area to the blue background,
   * shifts right by 10, fills the scaled shape dark grey and draws the traced contour in green
   * when one exists. The red line is drawn 5 pixels right of the shape, is cut-length long and is
   * centred vertically but clamped to the top. For example, height 40 and length 60 give ypos -10,
   * which becomes 0.
   */
  public void paintPreview(Graphics gr) {
    super.paintComponent(gr);
    Graphics2D g2d = (Graphics2D) gr;

    g2d.setBackground(background);
    Rectangle b = previewPanel.getVisibleRect();
    g2d.clearRect(b.x, b.y, b.width, b.height);
    g2d.translate(10, 0);
    g2d.setPaint(Color.darkGray);
    g2d.fill(scaledShape);
    g2d.setPaint(Color.green);
    if (contour != null) {
      g2d.draw(contour);
    }

    Rectangle cut = scaledShape.getBounds();
    int length = context.getCutLength();
    int ypos = cut.height / 2 - length / 2;
    if (ypos < 0) {
      ypos = 0;
    }
    g2d.setPaint(Color.red);
    g2d.drawLine(cut.width + 5, ypos, cut.width + 5, ypos + length);
  }

  public int getMaxSize() {
    return maxSize;
  }

  public int getMinSize() {
    return minSize;
  }

  /**
   *
   * @return weights array for contours, either with one or two contours
   */
  public ArrayList computeContours() {
    // Each addContourValues call adds 0, 1 (weight only) or 5 (weight plus four bounds) entries. A
    // total of 2 becomes [weight, weight, null]. A total of 10 becomes [min weight, max weight,
    // four averaged bounds]. Any other total, including 0, 6 or an odd count, yields null.
    ArrayList result = new ArrayList(10);

    addContourValues(minSize / 100.0, result);
    addContourValues(maxSize / 100.0, result);

    if (result.size() % 2 != 0) {
      // one of the contours could not be built
      return null;
    }
    if (result.size() == 2) {
      result.add(null);
    }
    else if (result.size() == 10) {

      ArrayList list2 = new ArrayList(3);
      list2.add(result.get(0));
      list2.add(result.get(5));

      // compute average points
      double[] averages = new double[4];

      // Each bound is the mean of the min-size and max-size values at the same position; for
      // example, averages[0] is the mean of the two lower aspect-ratio bounds.
      averages[0] = ( (Double) result.get(1) + (Double) result.get(6)) / 2;
      averages[1] = ( (Double) result.get(2) + (Double) result.get(7)) / 2;
      averages[2] = ( (Double) result.get(3) + (Double) result.get(8)) / 2;
      averages[3] = ( (Double) result.get(4) + (Double) result.get(9)) / 2;

      list2.add(averages);
      result = list2;
    }
    else {
      // not implemented
      return null;
    }
    return result;
  }

  /**
   * Adds nothing when tracing fails, and only the rounded weight when there is no drawing or both
   * tolerances are 100. The weight is rounded half up; for example, 123.6 becomes 124. A tolerance
   * of 100 disables its range, and -1 pairs keep the slot count at 5. A ratio tolerance of 5 gives
   * aspect ratio ±0.5, and an area tolerance of 5 gives area ±0.05.
   */
  private void addContourValues(double scale, ArrayList list) {
    AffineTransform at = AffineTransform.getScaleInstance(scale, scale);
    Shape sizeShape = at.createTransformedShape(shape);

    Contour polygon = toPolygon(sizeShape, context.getApproximation());
    if (polygon != null) {
      list.add(new Integer( (int) (polygon.totalWeight() + 0.5f)));
      int ratioHalfStep = context.getListener().getEccentricityTolerance();
      int areaHalfStep = context.getListener().getShapeTolerance();
      if (context.getDrawing() != null) {
        if (ratioHalfStep != 100 || areaHalfStep != 100) {
          MomentStatistics statistics = new MomentStatistics(polygon);
          double area = statistics.getArea();
          double aspectRatio = statistics.getAspectRatio();
          if (ratioHalfStep < 100) {
            double step = ratioHalfStep / 10.0;
            list.add(new Double(aspectRatio - step));
            list.add(new Double(aspectRatio + step));
          }
          else {
            list.add(new Double( -1));
            list.add(new Double( -1));
          }
          if (areaHalfStep < 100) {
            double step = areaHalfStep / 100.0;
            list.add(new Double(area - step));
            list.add(new Double(area + step));
          }
          else {
            list.add(new Double( -1));
            list.add(new Double( -1));
          }
        }
      }
    }
  }

  /**
   * Accepts an AWT Shape and returns a polygon that approximates the
   * shape's outer boundary.
   *
   * @param canvas -- the shape to trace
   * @param approximationFactor -- Controls closeness of approximation of boundary.
   * @return returns a polygon describing the input shape.
   */
  public static Contour toPolygon(Shape canvas, int approximationFactor) {
    // Returns null when the boundary yields fewer than three points, for example for an empty or
    // single-pixel raster.
    ArrayList vectors = new ArrayList();

    PlanarImage img = Canvas.toImage(canvas);

    traceBoundary(img, vectors);
    Contour polygon = buildPolygon(vectors, approximationFactor);
    return polygon;
  }

  /**
   * Builds a weighted polygon from the traced boundary points.
   *
   * @param vectors -- traced boundary points
   * @param approximationFactor -- Controls closeness of approximation of boundary.
   * @return the polygon, or null if fewer than three points were traced.
   */
  private static Contour buildPolygon(ArrayList vectors, int approximationFactor) {
    Contour polygon = null;

    if (vectors.size() < 3) {
      return polygon;
    }

    // The simplifier returns index entries into vectors, not points, so every vertex is looked up
    // through its index.
    ContourSimplifier vc = new ContourSimplifier(vectors, approximationFactor);

    Vector valid = vc.simplify();

    GridCell2 v1 = ( (GridCell2) vectors.get(
      ( (ContourSimplifier.IndexEntry) valid.get(valid.size() - 1)).
      index));
    GridCell2 v2 = ( (GridCell2) vectors.get(
      ( (ContourSimplifier.IndexEntry) valid.get(0)).
      index));

    float distance = (float) Math.sqrt(
      (v1.x - v2.x) * (v1.x - v2.x) + (v1.y - v2.y) * (v1.y - v2.y));
    // A last kept point within 1.5 pixels of the first, whether the same point or an adjacent or
    // diagonal neighbour, is dropped so the closed polygon does not repeat its starting corner.
    if (distance < 1.5f) {
      valid.remove(valid.size() - 1);
    }

    polygon = new Contour();
    for (int i = 0; i < valid.size(); i++) {
      GridCell2 vec1 = ( (GridCell2) vectors.get(
        ( (ContourSimplifier.IndexEntry) valid.get(i)).
        index));
      GridCell2 vec2;
      if (i + 1 == valid.size()) {
        vec2 = ( (GridCell2) vectors.get(
          ( (ContourSimplifier.IndexEntry) valid.get(0)).
          index));
      }
      else {
        vec2 = ( (GridCell2) vectors.get(
          ( (ContourSimplifier.IndexEntry) valid.get(i + 1)).
          index));
      }

      // Each node's weight is the length of the edge to the next kept vertex, and the last node
      // wraps to the first.
      float weight = (float) Math.sqrt(
        (vec1.x - vec2.x) * (vec1.x - vec2.x) +
        (vec1.y - vec2.y) * (vec1.y - vec2.y));

      GridNode node = new GridNode(vec1.x, vec1.y);
      node.setWeight(weight);

      polygon.add(node);
    }
    polygon.trimToSize();

    return polygon;
  }

  /**
   * The raster scan reads band 0 and stops at the first non-zero pixel. That pixel is the
   * top-most, then left-most, so it lies on the outer boundary. If every pixel is zero, no points
   * are added.
   */
  private static void traceBoundary(PlanarImage img, ArrayList vectors) {
    // try to find a starting point on the boundary of the image
    // by scanning rasterwise until a non-zero pixel is found

    RectIter it1 = RectIterFactory.create(img, img.getBounds());
    final int[] one = new int[1];

    Point start = null;

    it1.startBands();
    it1.startLines();
    int y = 0;
    int x = 0;
    while (!it1.finishedLines()) {
      it1.startPixels();
      x = 0;
      while (!it1.finishedPixels()) {
        it1.getPixel(one);
        if (one[0] != 0) {
          start = new Point(x, y);
          break;
        }
        it1.nextPixel();
        x++;
      }
      if (start != null) {
        break;
      }
      it1.nextLine();
      y++;
    }

    if (start == null) {
      return;
    }

    // now trace the outer boundary
    // using compass-based neighbor-neighbor search

    RandomIter ri = RandomIterFactory.create(img, null);

    Rectangle rect = img.getBounds();

    x = start.x;
    y = start.y;

    int x0 = x;
    int y0 = y;

    // The eight neighbour directions run counter-clockwise from east (0) through north (2), west
    // (4) and south (6), with y growing downward.
    final int[] dx = new int[] {
      1, 1, 0, -1, -1, -1, 0, 1};

    final int[] dy = new int[] {
      0, -1, -1, -1, 0, 1, 1, 1
    };

    int[] data = new int[1];

    int i = 4, j = 0, q;
    int T = -1;
    int x2, y2;
    boolean found;

    ri.getPixel(x, y, data);
    // Neighbours must equal the start pixel's value exactly, not merely be non-zero.
    final int G = data[0];

    while (true) {
      found = false;
      // After a move in direction d, i becomes d+5, so the search tries d+6 through d+12 (mod 8).
      // The direction back to the previous pixel (d+4) is tried last, so it is taken only at a
      // dead end such as a one-pixel spur.
      for (j = i + 1; j < i + 8; j++) {
        q = j % 8;
        x2 = x + dx[q];
        y2 = y + dy[q];
        if (x2 < 0 || x2 >= rect.width || y2 < 0 || y2 >= rect.height) {
          continue;
        }
        ri.getPixel(x2, y2, data);
        if (data[0] != G) {
          continue;
        }
        else {
          i = q;
          found = true;
          break;
        }
      }

      // An isolated pixel has no matching neighbour, so tracing stops with no points recorded.
      if (!found) {
        break;
      }

      int x1 = x;
      int y1 = y;
      x = x + dx[i];
      y = y + dy[i];
      // A point is recorded only where the direction changes, so a straight run contributes only
      // its starting corner.
      if (i != T) {
        vectors.add(new GridCell2(x1, y1));
      }
      T = i;
      i = (i + 5) % 8;

      // Tracing ends on returning to the start pixel.
      if (x == x0 && y == y0) {
        break;
      }
    }
  }

  /**
   * Sets the shape and then recomputes the scale limit and the slider, which both need the new
   * shape; this has to run before the other size methods.
   */
  public void setShape(Shape shape) {
    this.shape = shape;
    updateScale();
    updateSlider();
  }
}
