/*
 * Draws a 3D cube chart frame: three visible faces, six labelled edge series, and three axis lines
 * from the corner that the visible faces share. setChartType builds the six LabelSeries, as line
 * or bar projections depending on the type, and binds each opposite pair to one AxisStyle. render
 * returns early while faces[0] is null, which is the case before setChartType has built the series
 * or when only type 13 was set. render picks the visible faces from packed bits of hitFlags and
 * derives the shared corner and its neighbours along each axis. It then orients six edge lines and
 * hands each line to its label series before adding the axes, face borders and a box shape.
 */
package com.brivelio.render;

import com.brivelio.UltraChart;
import com.brivelio.core.ChartDefaults;
import com.brivelio.core.style.AxesStyle;
import com.brivelio.core.style.AxisStyle;
import com.example.drawing.ChartPanel;
import com.example.drawing.ShapeList;
import com.example.drawing.shape.BoxShape;
import com.example.drawing.shape.IndexedInts;
import com.example.drawing.shape.PatchShape;
import com.example.drawing.shape.Point3;
import com.example.drawing.shape.SegmentShape;
import com.brivelio.lib.model.format.TextStyle;

import java.awt.Color;

public final class Cube3DChart extends ScaledRenderer {
  private transient int chartType = 9;
  /**
   * Index i and i+3 form opposite pairs that share an AxisStyle: 0/3, 1/4 and 2/5.
   */
  private transient LabelSeries faces[] = new LabelSeries[6]; // Faces
  private transient TextStyle textBoxes[] = new TextStyle[6]; // Side labels

  public Cube3DChart(UltraChart chartOptions, ChartPanel chartDisplay) {
    super(chartOptions, chartDisplay);
  }

  // ---------------------------------------------------------- Public Methods

  public final void setChartType(final int chartType) {
    this.chartType = chartType;
    // Type 13 returns before building any series, so faces stays as it was.
    if (this.chartType == 13) return;

    // Label styles for the six face label series
    for (int index = 0; index < 6; index++) {
      textBoxes[index] = new TextStyle(ChartDefaults.smallFont, null, false, false, false, 2, 0, 0);
    }
    faces[0] = new ProjectedLineRenderer(context, chartOptions, 2);
    faces[3] = new ProjectedLineRenderer(context, chartOptions, 2);
    // Types 8 and 18 swap which pair (1/4 or 2/5) uses bar projections; faces 0/3 are line
    // projections for all types.
    if ((chartType != 8) && (chartType != 18)) {
      faces[2] = new ProjectedLineRenderer(context, chartOptions, 0);
      faces[5] = new ProjectedLineRenderer(context, chartOptions, 0);
      faces[1] = new ProjectedBarRenderer(context, chartOptions, 1);
      faces[4] = new ProjectedBarRenderer(context, chartOptions, 1);
      // Type 17 blanks the 2/5 labels, and in percent mode (selectedIndex 1) it labels the 1/4
      // series with a percent data-value pattern; type 18 below does the same with the pairs
      // exchanged.
      if (chartType == 17) {
        faces[2].labelText = faces[5].labelText = "";
        if (chartOptions.selectedIndex == 1) {
          faces[1].labelText = faces[4].labelText = "<DATA_VALUE:+0>%";
        }
      }
    } else {
      faces[2] = new ProjectedBarRenderer(context, chartOptions, 0);
      faces[5] = new ProjectedBarRenderer(context, chartOptions, 0);
      faces[1] = new ProjectedLineRenderer(context, chartOptions, 1);
      faces[4] = new ProjectedLineRenderer(context, chartOptions, 1);
      if (chartType == 18) {
        faces[1].labelText = faces[4].labelText = "";
        if (chartOptions.selectedIndex == 1) {
          faces[2].labelText = faces[5].labelText = "<DATA_VALUE:+0>%";
        }
      }
    }

    // Axis styles shared by opposite faces
    faces[2].config = faces[5].config = (AxisStyle) context.getOptions(9);
    faces[1].config = faces[4].config = (AxisStyle) context.getOptions(10);
    faces[0].config = faces[3].config = (AxisStyle) context.getOptions(11);
    // Only faces 0 to 2 are visited, because faces 3 to 5 share the same AxisStyle objects; the
    // label text is set between setSuspended(true) and setSuspended(false).
    for (int index = 0; index < 3; index++) {
      AxisStyle option = faces[index].config;
      option.setSuspended(true);
      option.getLabelStyle().setText(faces[index].labelText);
      option.setSuspended(false);
    }
  }

  /** {@inheritDoc} */
  public final void render(final ShapeList displayList) {
    if (!isEnabled() || (faces[0] == null)) return;
    super.render(displayList);

    final int rowCount = data.getRowCount2();
    int colCount = data.getColumnCount2();
    double minValueY = chartOptions.minValue;
    double maxValueY = chartOptions.maxValue;
    // Percent mode replaces the value range with 0..100, or with -100..0 when the maximum is not
    // positive.
    if (chartOptions.selectedIndex == 1) {
      // Percent Charts
      minValueY = maxValueY > 0 ? 0 : -100;
      maxValueY = maxValueY > 0 ? 100 : 0;
    }
    // Corner vertices of the cube
    float xWidth = size.coordX;
    float yHeight = size.coordY;
    float zDepth = size.coordZ;
    // Corner i has x = 0 when bit 4 is set, y = 0 when bit 2 is set and z = 0 when bit 1 is set,
    // and the full size otherwise; so corner 0 is (W,H,D) and corner 7 is the origin.
    Point3[] v = new Point3[] {
      new Point3(xWidth, yHeight, zDepth),
      new Point3(xWidth, yHeight, 0),
      new Point3(xWidth, 0, zDepth),
      new Point3(xWidth, 0, 0),
      new Point3(0, yHeight, zDepth),
      new Point3(0, yHeight, 0),
      new Point3(0, 0, zDepth),
      new Point3(0, 0, 0) };
    int faceBitMask = chartOptions.hitFlags;
    // Six faces of four corners each: faces 0 and 3 are y = 0 and y = H, faces 1 and 5 are x = 0
    // and x = W, and faces 2 and 4 are z = 0 and z = D.
    int[] faceCoordinates = new int[] { 2, 6, 7, 3, 4, 5, 7, 6, 1, 3, 7, 5, 0, 1, 5, 4, 0, 4, 6, 2, 0, 2, 3, 1 };
    int[][] f = new int[3][4];
    // Each visible face is selected by a 3-bit index packed into the face bit mask
    for (int face = 0; face < 3; face++) {
      // Visible face k reads bits 20-22, 16-18 or 12-14 of hitFlags; a value of 3 there selects
      // table entries 12..15, which is the face {0,1,5,4}.
      int interleavedValue = faceBitMask >> ((5 - face) << 2) & 7;
      for (int corner = 0; corner < 4; corner++) {
        f[face][corner] = faceCoordinates[(interleavedValue << 2) + corner];
      }
    }
    // Find the corner of the first face that is shared by the other two faces
    int ia = -1;
    // A corner of face 0 is kept when both other faces contain it; the inner loop leaves i at 4
    // when a face lacks the corner, which breaks out before j reaches 3. ia stays -1 if no corner
    // is common to all three faces.
    for (int point = 0; point < 4; point++) {
      int j;
      for (j = 1; j < 3; j++) {
        int i;
        for (i = 0; (i < 4) && (f[j][i] != f[0][point]); i++) {
        }
        if (i > 3) {
          break;
        }
      }
      if (j == 3) {
        ia = f[0][point];
        break;
      }
    }
    // Neighbouring corners of the shared corner along each axis
    int ic = ia + 4;
    // ia + 4 flips the x bit only when that bit is clear; otherwise ia - 4 gives the x neighbour.
    if (ic > 7) {
      ic = ia - 4;
    }
    int id = ia + 2;
    // ia + 2 is the y neighbour only when ia's y bit is clear; otherwise the carry gives a corner
    // differing in two bits, which lies on at most one visible face (or is above 7), so the test
    // falls back to ia - 2.
    if (!appearInMultipleFaces(f, id)) {
      id = ia - 2;
    }
    int ib = ia + 1;
    // The same test finds the z neighbour, which differs from ia in bit 1.
    if (!appearInMultipleFaces(f, ib)) {
      ib = ia - 1;
    }
    // Opposite corner of the face spanned by each pair of axes
    int ie = findRemainingThirdValue(f, ia, ic, id);
    int ig = findRemainingThirdValue(f, ia, ic, ib);
    int ih = findRemainingThirdValue(f, ia, id, ib);

    Color faceColor = ((AxesStyle) context.getOptions(27)).getBackgroundColor();
    // Each visible face becomes an unhittable patch, filled and outlined with the axes background
    // colour, with its four corners in table order.
    for (int face = 0; face < 3; face++) {
      Point3 a = v[f[face][0]];
      Point3 b = v[f[face][1]];
      Point3 c = v[f[face][2]];
      Point3 d = v[f[face][3]];
      PatchShape faceShape = new PatchShape();
      faceShape.strokeColor = faceColor;
      faceShape.fillColor = faceColor;
      faceShape.mode = 4;
      faceShape.corners = new float[] { a.coordX, a.coordY, a.coordZ, b.coordX, b.coordY, b.coordZ, c.coordX,
        c.coordY, c.coordZ, d.coordX, d.coordY, d.coordZ };
      faceShape.curves = new IndexedInts[] { new IndexedInts(new int[] { 0, 1, 2, 3 }, -1) };
      faceShape.hittable = false;
      displayList.addShape(faceShape);
    }
    // Six edges away from the axes: edges 0 and 3 run along z, 1 and 4 along y, and 2 and 5 along
    // x, each paired with an offset vector.
    Point3[] lineStart = new Point3[] {
      v[id], v[ib], v[ib], v[ic], v[ic], v[id]};
    Point3[] lineEnd = new Point3[] {
      v[ih], v[ih], v[ig], v[ig], v[ie], v[ie]};
    Point3[] offset = new Point3[] {
      new Point3(0, -yHeight, 0),
      new Point3(0, 0, -zDepth),
      new Point3(0, 0, -zDepth),
      new Point3(-xWidth, 0, 0),
      new Point3(-xWidth, 0, 0),
      new Point3(0, -yHeight, 0) };

    // Correct label lines based on the cube orientation
    if (!((id == 4) || (id == 5) || (id == 6) || (id == 7))) {
      // Each swap makes its edge start at the coordinate-0 end of its axis; for example, edge 5
      // runs along x, and when id has x = W (bit 4 clear) its start and end are exchanged.
      Point3 t = lineStart[5];
      lineStart[5] = lineEnd[5];
      lineEnd[5] = t;
      // When edge 5 is reversed, the x offsets of edges 3 and 4 become +W instead of -W; the y and
      // z swaps below change offsets 0/5 and 1/2 in the same way.
      offset[4].coordX = offset[3].coordX = xWidth;
    }
    if (!((ib == 4) || (ib == 5) || (ib == 6) || (ib == 7))) {
      Point3 t = lineStart[2];
      lineStart[2] = lineEnd[2];
      lineEnd[2] = t;
    }
    if (!((ic == 2) || (ic == 3) || (ic == 6) || (ic == 7))) {
      Point3 t = lineStart[4];
      lineStart[4] = lineEnd[4];
      lineEnd[4] = t;
      offset[5].coordY = offset[0].coordY = yHeight;
    }
    if (!((ib == 2) || (ib == 3) || (ib == 6) || (ib == 7))) {
      Point3 t = lineStart[1];
      lineStart[1] = lineEnd[1];
      lineEnd[1] = t;
    }
    if (!((ic == 1) || (ic == 3) || (ic == 5) || (ic == 7))) {
      Point3 t = lineStart[3];
      lineStart[3] = lineEnd[3];
      lineEnd[3] = t;
      offset[2].coordZ = offset[1].coordZ = zDepth;
    }
    if (!((id == 1) || (id == 3) || (id == 5) || (id == 7))) {
      Point3 t = lineStart[0];
      lineStart[0] = lineEnd[0];
      lineEnd[0] = t;
    }
    // Cube center followed by the first three label lines
    float[] facePoints = new float[3 * 7];
    // The layout is 21 floats: the centre in 0..2, then for edge k its start at 6k+3 and its end
    // at 6k+6, so edge 1 fills 9 to 14.
    facePoints[0] = xWidth / 2;
    facePoints[1] = yHeight / 2;
    facePoints[2] = zDepth / 2;
    for (int x = 0; x < 3; x++) {
      facePoints[(6 * x) + 3] = lineStart[x].coordX;
      facePoints[(6 * x) + 4] = lineStart[x].coordY;
      facePoints[(6 * x) + 5] = lineStart[x].coordZ;
      facePoints[(6 * x) + 6] = lineEnd[x].coordX;
      facePoints[(6 * x) + 7] = lineEnd[x].coordY;
      facePoints[(6 * x) + 8] = lineEnd[x].coordZ;
    }
    displayList.addShape(new PatchShape(facePoints));

    float[] sidePadding = new float[] { size.coordY, size.coordZ, size.coordZ, size.coordX, size.coordX, size.coordY };
    // Faces 0/3 get rowCount as gap. Faces 2/5, or 1/4 for types 8 and 18, get colCount, which is
    // forced to 0 for types 17 and 18, whose labels on that pair were blanked.
    if ((chartType != 8) && (chartType != 18)) {
      if (chartType == 17) {
        colCount = 0;
      }
      faces[0].gap = faces[3].gap = rowCount;
      faces[2].gap = faces[5].gap = colCount;
    } else {
      if (chartType == 18) {
        colCount = 0;
      }
      faces[0].gap = faces[3].gap = rowCount;
      faces[1].gap = faces[4].gap = colCount;
    }
    // Faces 0 and 3 share one array of row headers.
    faces[0].labelTexts = faces[3].labelTexts = new String[rowCount];
    for (int index = 0; index < rowCount; index++) {
      faces[0].labelTexts[index] = faces[3].labelTexts[index] = data.getRowHeader(index);
    }
    // Draw the six label series
    for (int index = 0; index < 6; index++) {
      // Each series gets its index as flags, the shared layout bounds, its own edge and anchor
      // offset, and the value range as offsetY (max) and offsetX (min) before it renders.
      faces[index].flags = index;
      faces[index].setData(data);
      faces[index].bounds = layoutBounds;
      faces[index].labelStyle = textBoxes[index];
      faces[index].lineStart = lineStart[index];
      faces[index].lineEnd = lineEnd[index];
      faces[index].anchor = offset[index];
      faces[index].offsetY = (float) maxValueY;
      faces[index].offsetX = (float) minValueY;
      faces[index].render(displayList);
    }
    // Axis lines from the shared corner
    AxisStyle xAxisStyle = (AxisStyle) context.getOptions(9);
    if (xAxisStyle.isVisible()) {
      int tickCount = xAxisStyle.getTickCount();
      if (tickCount == ChartDefaults.marginSize) {
        tickCount = ChartDefaults.padding;
      }
      displayList.addShape(new SegmentShape(v[ia], v[ic], tickCount, xAxisStyle.getDecimals(), xAxisStyle.getColor()));
    }
    AxisStyle yAxisStyle = (AxisStyle) context.getOptions(10);
    if (yAxisStyle.isVisible()) {
      int tickCount = yAxisStyle.getTickCount();
      if (tickCount == ChartDefaults.marginSize) {
        tickCount = ChartDefaults.padding;
      }
      displayList.addShape(new SegmentShape(v[ia], v[id], tickCount, yAxisStyle.getDecimals(), yAxisStyle.getColor()));
    }
    AxisStyle zAxisStyle = (AxisStyle) context.getOptions(11);
    if (zAxisStyle.isVisible()) {
      int tickCount = zAxisStyle.getTickCount();
      if (tickCount == ChartDefaults.marginSize) {
        tickCount = ChartDefaults.padding;
      }
      displayList.addShape(new SegmentShape(v[ia], v[ib], tickCount, zAxisStyle.getDecimals(), zAxisStyle.getColor()));
    }
    // Faces whose options include bit 256 also get their edge drawn as a segment.
    for (int index = 0; index <= 5; index++) {
      LabelSeries face = faces[index];
      if ((face.options & 256) > 0) {
        displayList.addShape(new SegmentShape(face.lineStart, face.lineEnd, face.borderStyle, face.labelSize,
            face.labelColor));
      }
    }
    displayList.addShape(new BoxShape());
  }

  // -------------------------------------------------------- Private Methods

  /**
   * Helper method to determine single point intersection
   *
   * @return true if location appears in more than one face, otherwise
   * false
   */
  private static boolean appearInMultipleFaces(final int[][] faces, final int location) {
    // Scanning stops once two faces contain the corner, and a corner counts only once per face.
    int count = 0;
    for (int x = -1; (++x < 3) && (count < 2);) {
      for (int y = 0; y != 4; y++) {
        if (faces[x][y] == location) {
          count++;
          break;
        }
      }
    }
    if (count > 1) return true;
    return false;
  }

  /**
   * Finds the face containing all three given corners and returns its
   * remaining corner, or -1 if there is none.
   */
  private static int findRemainingThirdValue(final int[][] faces, final int v1, final int v2, final int v3) {
    // Corners within a face are distinct, so more than two matches means all three given corners
    // are in this row; the one corner that does not match is returned.
    for (int row = 0; row < 3; row++) {
      int uniqueValue = -1;
      int matchCount = 0;
      for (int col = 0; col < 4; col++) {
        int value = faces[row][col];
        if ((value == v1) || (value == v2) || (value == v3)) {
          matchCount++;
        } else {
          uniqueValue = value;
        }
      }
      if (matchCount > 2) return uniqueValue;
    }
    return -1;
  }
}
