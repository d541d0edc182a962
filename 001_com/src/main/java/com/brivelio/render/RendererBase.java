package com.brivelio.render;

import com.brivelio.UltraChart;
import com.brivelio.core.style.AxisStyle;
import com.brivelio.core.style.LabelStyle;
import com.brivelio.lib.model.format.TextStyle;
import com.example.drawing.ChartPanel;
import com.example.drawing.ShapeList;
import com.example.drawing.shape.LineShape;

import java.awt.Color;
import java.awt.Point;

/**
 * One axis of a 2-D chart: reserves its label band at the edge of the plot, draws the axis line,
 * ticks and labels, and holds the value-to-pixel geometry shared by the 2-D and 3-D renderers.
 * orientation 0 is the horizontal axis (style flag 0x8000), 1 the vertical one; the axis settings
 * come from option 9 + orientation.
 */
abstract class RendererBase extends ChartElement {
  /** length of a major tick in pixels; minor ticks are half as long */
  private static final int TICK = 4;

  double minValue, maxValue;
  /** user step between value labels; 0 lets the axis choose a readable step */
  double defaultStep;
  int mode, orientation, flags;
  /** distance from a tick to its label */
  int labelOffset = TICK + 2;
  int fixedThickness = -1, fixedExtent = -1;
  int lineHeight = TICK + 2;
  /** bar group spacing and bar gap in percent, taken from scaleRange and graphRange */
  int extent, offset;
  int percent, radius, scaleType;
  int graphRange, scaleRange;
  Point plotStart, plotEnd;
  boolean textHidden, summaryOnly;
  /** label template of the items and of the series, copied into the axis label style */
  String text, format;
  String labelTemplate, itemTemplate, seriesTemplate;
  String[] labelTexts, labels;
  Point startPoint, endPoint, axisStart, axisEnd;
  TextStyle labelStyle = new TextStyle();
  TextStyle dataLabelStyle = new TextStyle();
  TextStyle seriesLabelStyle = new TextStyle();

  private transient int styleFlags;
  private transient Color axisColor = Color.black;

  RendererBase(UltraChart context, ChartPanel panel, int orientation, int mode) {
    super(context, panel);
    this.orientation = orientation;
    this.mode = mode;
  }

  /**
   * Stores the direction bits (0x8000 horizontal axis, 0x10000 vertical axis) and fills the
   * templates the dual renderer copies into the axis label style.
   */
  final void setStyleFlags(int style) {
    styleFlags = style;
    flags = style;
    // Only unset templates are filled: mode 4 falls back to the item template, any other mode to
    // the label template.
    if (text == null) text = (mode == 4) ? itemTemplate : labelTemplate;
    if (format == null) format = seriesTemplate;
  }

  /**
   * Reads the axis settings and takes the room of the labels from the shared layout bounds, at
   * the bottom for the horizontal axis and at the left for the vertical one.
   */
  void updateLayout() {
    AxisStyle axis = (AxisStyle) context.getOptions(9 + orientation);
    LabelStyle style = axis.getLabelStyle();
    axisColor = axis.getColor();
    // value axes pick their own step; labels are shown when the axis and its labels are visible
    flags = styleFlags | 2;
    if (axis.isVisible() && style.isVisible() && !textHidden) flags |= 0x40000;
    if (style.getText() != null) {
      // A template from the style replaces the item template in mode 4 and the label template
      // otherwise.
      if (mode == 4) itemTemplate = style.getText();
      else labelTemplate = style.getText();
    }
    if (style.getFormat() != null) seriesTemplate = style.getFormat();
    boolean horizontal = (flags & 0x8000) != 0;
    TextStyle[] all = {labelStyle, dataLabelStyle, seriesLabelStyle};
    for (int i = 0; i < all.length; i++) {
      all[i].setFont(style.getFont());
      all[i].setColor(style.getColor());
      all[i].setRotation(0);
      // labels below a horizontal axis, right-aligned left of a vertical one; series labels
      // sit at the outer edge of the band
      all[i].setHorizontalAlign(horizontal ? 0 : (i == 2 ? 2 : 1));
      all[i].setVerticalAlign(horizontal ? (i == 2 ? 1 : 2) : 0);
    }
    // A hidden axis reserves no room, but its flags and text styles are still updated above.
    if (!axis.isVisible()) return;
    // Every subclass must be a ColumnLabelRenderer or a TickAxisRenderer, or this cast throws.
    int room = (this instanceof ColumnLabelRenderer) ? ((ColumnLabelRenderer) this).measureLabels()
        : ((TickAxisRenderer) this).measureThickness();
    if (orientation == 0) {
      layoutBounds.height -= room;
    } else {
      // The vertical band is taken from the left, so x moves right by the same amount the width
      // shrinks and the right edge stays.
      layoutBounds.x += room;
      layoutBounds.width -= room;
    }
  }

  /** Clamps the category slot spacing the way the bar renderers do, then draws the axis. */
  public void render(ShapeList list) {
    // Both percentages are clamped to 0..100: 150 becomes 100 and -5 becomes 0.
    extent = Math.max(0, Math.min(100, scaleRange));
    offset = Math.max(0, Math.min(100, graphRange));
    if (((AxisStyle) context.getOptions(9 + orientation)).isVisible()) draw(list);
  }

  /** The value labels run along the plot edge between the start and end points. */
  public void draw(ShapeList list) {
    plotStart = startPoint;
    plotEnd = endPoint;
  }

  /** Draws the axis line, which crosses the other axis at its zero value. */
  final void drawLabels(ShapeList list) {
    // Draws nothing until axisStart has been set.
    if (axisStart == null || !((AxisStyle) context.getOptions(9 + orientation)).isVisible()) return;
    LineShape line = new LineShape(new Point(axisStart), new Point(axisEnd));
    line.strokeColor = axisColor;
    list.addShape(line);
  }

  /** Adds a tick below a horizontal axis or left of a vertical one. */
  final void addTick(ShapeList list, int x, int y, boolean major, boolean horizontal) {
    // TICK / 2 makes minor ticks 2 pixels long.
    int len = major ? TICK : TICK / 2;
    // Screen y grows downwards, so horizontal ticks hang below y and vertical ones reach left of
    // x.
    LineShape tick = horizontal ? new LineShape(new Point(x, y), new Point(x, y + len))
        : new LineShape(new Point(x - len, y), new Point(x, y));
    tick.strokeColor = axisColor;
    list.addShape(tick);
  }

  final void drawLabel(ShapeList list, int x, int y, boolean major, boolean horizontal) {
    addTick(list, x, y, major, horizontal);
  }

  // ------------------------------------------------------------ geometry

  /**
   * The distance of v from min, measured in the units of outMin..outMax: a value on a scale of
   * min..max becomes a length in model or screen units.
   */
  static double scale(double min, double max, double outMin, double outMax, double v) {
    // This is a length, not a position; callers add the start. With min 0, max 10, out 100..300
    // and v 5 it gives 100. An empty value range gives 0.
    return (max == min) ? 0 : (v - min) * (outMax - outMin) / (max - min);
  }

  /**
   * Same result as scale.
   */
  static double mapValue(double min, double max, double outMin, double outMax, double v) {
    return scale(min, max, outMin, outMax, v);
  }

  static double interpolate(double min, double max, double outMin, double outMax, double v) {
    return scale(min, max, outMin, outMax, v);
  }

  /** The point at value v on the line from start (min) to end (max). */
  static Point valueToPoint(double min, double max, Point start, Point end, double v) {
    // With start (10,200), end (110,0), range 0..10 and v 5 this gives (60,100).
    return new Point(start.x + (int) Math.round(scale(min, max, start.x, end.x, v)),
        start.y + (int) Math.round(scale(min, max, start.y, end.y, v)));
  }

  /**
   * These three names all return valueToPoint.
   */
  static Point toValuePoint(double min, double max, Point start, Point end, double v) {
    return valueToPoint(min, max, start, end, v);
  }

  static Point horizontalPoint(double min, double max, Point start, Point end, double v) {
    return valueToPoint(min, max, start, end, v);
  }

  static Point verticalPoint(double min, double max, Point start, Point end, double v) {
    return valueToPoint(min, max, start, end, v);
  }

  /** Data (x, y) to the pixel in the rectangle topLeft..bottomRight, y growing upwards. */
  static Point projectPoint(double xMin, double xMax, double yMin, double yMax, Point topLeft,
                            Point bottomRight, double x, double y) {
    // Scaling from bottomRight.y towards topLeft.y gives a negative length, so larger y values go
    // up. With corners (0,0)..(100,100), both ranges 0..10 and (5,2), the point is (50,80).
    return new Point(topLeft.x + (int) Math.round(scale(xMin, xMax, topLeft.x, bottomRight.x, x)),
        bottomRight.y + (int) Math.round(scale(yMin, yMax, bottomRight.y, topLeft.y, y)));
  }

  /**
   * These three names all return projectPoint.
   */
  static Point mapBounds(double xMin, double xMax, double yMin, double yMax, Point topLeft,
                         Point bottomRight, double x, double y) {
    return projectPoint(xMin, xMax, yMin, yMax, topLeft, bottomRight, x, y);
  }

  static Point mapPoint(double xMin, double xMax, double yMin, double yMax, Point topLeft,
                        Point bottomRight, double x, double y) {
    return projectPoint(xMin, xMax, yMin, yMax, topLeft, bottomRight, x, y);
  }

  static Point toPoint(double xMin, double xMax, double yMin, double yMax, Point topLeft,
                       Point bottomRight, double x, double y) {
    return projectPoint(xMin, xMax, yMin, yMax, topLeft, bottomRight, x, y);
  }

  /**
   * The point at distance radius from p in direction angle (radians from the x axis towards the
   * y axis, which is clockwise on screen, the way the pie sectors run).
   */
  static Point offsetPoint(Point p, double radius, double angle) {
    // With angle pi/2 and radius 10, the point is 10 pixels below p.
    return new Point(p.x + (int) Math.round(radius * Math.cos(angle)),
        p.y + (int) Math.round(radius * Math.sin(angle)));
  }

  static Point polarOffset(Point p, double radius, double angle) {
    return offsetPoint(p, radius, angle);
  }

  /**
   * Slot geometry of count bars laid out in groups of groups bars over extent pixels. Each group
   * leaves spacing percent of its width free around it, each bar gap percent of its slot.
   * Index -1 gives the bar width, -3 the offset of a bar in its slot, count the pixels left over
   * after the whole groups (the far end when count is less than one group), and any other index
   * the start of that bar's slot.
   */
  static int barPosition(int count, int groups, int spacing, int gap, int extent, int index) {
    // Counts below 1 are taken as 1, which keeps the divisions defined.
    if (groups < 1) groups = 1;
    if (count < 1) count = 1;
    // Example: count 4, groups 2, spacing 20, gap 50, extent 200 give width 100, pad 10, slot 40
    // and free 20. The bar width is then 20 and the bar offset 10. Bar 3 starts at 150, and index
    // 4 leaves 0 pixels over.
    int width = extent * groups / count;
    int pad = width * spacing / 200;
    int slot = (width - 2 * pad) / groups;
    int free = slot * gap / 100;
    // A bar is never narrower than one pixel.
    if (index == -1) return Math.max(1, slot - free);
    if (index == -3) return free / 2;
    // This is checked before the general case, so index count never returns a slot start.
    if (index == count) return extent - (count / groups) * width;
    return (index / groups) * width + pad + (index % groups) * (width - 2 * pad) / groups;
  }

  /**
   * These two names return barPosition with the same arguments.
   */
  static int computeBarLayout(int count, int groups, int spacing, int gap, int extent, int index) {
    return barPosition(count, groups, spacing, gap, extent, index);
  }

  static int computeOffset(int count, int groups, int spacing, int gap, int extent, int index) {
    return barPosition(count, groups, spacing, gap, extent, index);
  }

  /** Bar width of the slot layout. */
  static int barThickness(int count, int groups, int spacing, int gap, int extent) {
    return barPosition(count, groups, spacing, gap, extent, -1);
  }

  /**
   * These names all return the bar width. The int mapValue overload is picked by its parameter
   * types and does not map a value like the double one.
   */
  static int computeBarWidth(int count, int groups, int spacing, int gap, int extent) {
    return barThickness(count, groups, spacing, gap, extent);
  }

  static int stepSize(int count, int groups, int spacing, int gap, int extent) {
    return barThickness(count, groups, spacing, gap, extent);
  }

  static int mapValue(int count, int groups, int spacing, int gap, int extent) {
    return barThickness(count, groups, spacing, gap, extent);
  }

  /** Slot start without spacing. */
  static int tickOffset(int count, int groups, int extent, int index) {
    // With spacing and gap 0 there is no pad, and each slot is width / groups.
    return barPosition(count, groups, 0, 0, extent, index);
  }

  /**
   * These two names return tickOffset.
   */
  static int computeSlotPosition(int count, int groups, int extent, int index) {
    return tickOffset(count, groups, extent, index);
  }

  static int stepOffset(int count, int groups, int extent, int index) {
    return tickOffset(count, groups, extent, index);
  }
}
