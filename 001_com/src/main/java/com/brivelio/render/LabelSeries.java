/*
 * Holds the label and leader-line settings for one series and turns them into shapes. applyConfig
 * copies an AxisStyle into the options bit set and into the colour, size, alignment and template
 * fields. setLabelAt fills labelGlyphs with template-rendered text, and emitLabel and drawLabels
 * add segment and label shapes to a ShapeList. Bits in options gate each step: 0x20 and 0x100
 * allow the segment, and 0x40000 keeps labels.
 */
package com.brivelio.render;

import com.brivelio.UltraChart;
import com.brivelio.lib.model.format.CellAddress;
import com.brivelio.lib.model.format.TextStyle;
import com.brivelio.core.ChartDefaults;
import com.brivelio.core.style.AxisStyle;
import com.example.drawing.ChartPanel;
import com.example.drawing.ShapeList;
import com.example.drawing.shape.Point3;
import com.example.drawing.shape.PointLabelShape;
import com.example.drawing.shape.SegmentShape;
import com.a.a.b.text.MarkupFormatter;

import java.awt.Color;

class LabelSeries extends ScaledRenderer {
  int flags;
  int seriesIndex;
  AxisStyle config;
  
  int gap = 10;
  Point3 lineStart;
  Point3 lineEnd;
  float offsetX;
  float offsetY;
  Point3 anchor;
  TextStyle labelStyle = new TextStyle();
  String[] labelTexts;
  String labelText = ChartDefaults.dataValueTemplate;
  /**
   * Starting bit set; applyConfig sets and clears bits in place, so bits it does not touch keep
   * these defaults.
   */
  int options = 0x140206;
  CellAddress borderStyle = new CellAddress();
  Color labelColor = ChartDefaults.plotBackground;
  int labelSize = ChartDefaults.stepSize;
  double labelAngle = ChartDefaults.tickInterval;
  double labelRadius = 0.0D;
  PointLabelShape[] labelGlyphs;
  
  LabelSeries(UltraChart context, ChartPanel panel, int index) {
    super(context, panel);
    this.lineStart = new Point3();
    this.lineEnd = new Point3();
    this.seriesIndex = index;
  }
  
  
  final void emitLabel(ShapeList shapes, Point3 point) {
    // Draws nothing unless bit 0x20 or 0x100 is set; for example, options 0x100 alone passes,
    // while 0x200 alone returns.
    if ((this.options & 0x120) == 0x0) {
      return;
    }
    Point3 end = point;
    // With option 0x100 the segment reaches out to the anchor offset
    if (((this.options & 0x100) != 0x0) && (this.labelSize > 0)) {
      end = Point3.add(point, this.anchor);
    }
    // Without bit 0x100, or when labelSize is 0, the segment starts and ends at point.
    SegmentShape segment = new SegmentShape(point, end, this.borderStyle, this.labelSize, this.labelColor);
    if ((this.options & 0x20) != 0x0) {
      segment.fillColor = this.labelColor;
    }
    shapes.addShape(segment);
  }
  
  final void setLabelAt(Point3 point, int labIndex) {
    // labelGlyphs must already hold an array that reaches labIndex.
    String str = MarkupFormatter.renderTemplate(this.labelText);
    // Any flags value of 16 or more, with rendered text longer than two characters, keeps only its
    // low three bits; for example, 0x15 becomes 0x5.
    if ((this.flags >= 16) && (str.length() > 2)) {
      this.flags &= 0x7;
    }
    this.labelGlyphs[labIndex] = new PointLabelShape(point, str, this.labelStyle);
  }
  
  final void drawLabels(ShapeList shapes) {
    if (this.labelGlyphs == null) {
      return;
    }
    int i = this.labelGlyphs.length;
    while (i-- > 0) {
      if (this.labelGlyphs[i] != null) {
        // Each glyph receives the current flags at draw time, and glyphs are added from the last
        // index to the first.
        this.labelGlyphs[i].index = this.flags;
        shapes.addShape(this.labelGlyphs[i]);
      }
    }
  }
  
  final void applyConfig() {
    if (this.config == null) {
      return;
    }
    // Enabled is set first because setFlagIf only sets a bit when the series is enabled; a hidden
    // config clears 786432, 256 and 32.
    setEnabled(this.config.isVisible());
    // 786432 covers bits 0x40000 and 0x80000, so a visible label style turns on the label gate
    // checked below.
    setFlagIf(786432, this.config.getLabelStyle().isVisible());
    setFlagIf(256, this.config.getStartLine().isUnderlined());
    setFlagIf(32, this.config.getStartLine().isItalic());
    this.labelColor = this.config.getStartLine().getShadowColor();
    this.borderStyle.setType(this.config.getStartLine().getOffset());
    this.labelSize = this.config.getStartLine().getSize();
    this.labelStyle.setHorizontalAlign(this.config.getLabelStyle().getAlignment());
    this.labelStyle.setVerticalAlign(this.config.getLabelStyle().getMode());
    this.labelText = this.config.getLabelStyle().getText();
    this.labelRadius = this.config.getScaleOffset();
    this.labelAngle = this.config.getScaleStep();
    // Angle 0 sets bit 8 and clears 4 and 16; angle 1 sets 4 and clears 8 and 16; other angles
    // leave those bits alone.
    switch (this.config.getAngle()) {
      case 0:
        setFlag(8);
        clearFlag(20);
        break;
      case 1:
        setFlag(4);
        clearFlag(24);
        break;
    }
    this.flags |= 16;
    // Without bit 0x40000 the glyphs are dropped; otherwise the label location is published to the
    // panel's shared map.
    if ((this.options & 0x40000) == 0x0) {
      this.labelGlyphs = null;
      return;
    }
    ChartPanel.sharedValues.put("LABEL_RENDER_LOCATION", LabelLocation.LABEL);
  }
  
  private void setFlag(int flag) {
    this.options |= flag;
  }
  
  private void clearFlag(int flag) {
    // XOR with all ones is bitwise NOT, so only the given bits are cleared.
    this.options &= (flag ^ 0xFFFFFFFF);
  }
  
  private void setFlagIf(int flag, boolean condition) {
    if ((condition) && (isEnabled())) {
      setFlag(flag);
    } else {
      clearFlag(flag);
    }
  }
}
