/*
 * Draws an axis with major and minor ticks and labels, and measures how much room it needs. Each
 * label is made by storing DATA_VALUE and ITEM_LABEL in ChartPanel.sharedValues and rendering a
 * template, so these shared entries are overwritten label by label. measureThickness fills
 * labelTexts, which draw reads back for the row-name and column-name modes. Dates come from the
 * sort column of a SortableTableModel source, or are generated one day apart from startDate.
 */
package com.brivelio.render;

import com.brivelio.UltraChart;
import com.brivelio.core.ChartDefaults;
import com.brivelio.core.style.AxesStyle;
import com.a.a.d.SortableTableModel;
import com.example.drawing.ChartPanel;
import com.example.drawing.ShapeList;
import com.example.drawing.shape.LabelShape;
import com.a.a.b.text.MarkupFormatter;
import com.a.a.b.text.TextMeasure;

import java.awt.Point;
import java.util.Date;

/*
 Axis with tick marks and labels.
 mode: 0 = values, 1 = row names, 2 = column names, 3 = dates
 flags: 0x40000 = labels visible, 0x8000 = vertical axis
 */
final class TickAxisRenderer extends RendererBase {
  /**
   * startDate is set on first use and then kept, so generated dates stay the same across calls.
   */
  private Date startDate, now;
  // number of ticks skipped between two date ticks
  int tickSkip = 0;


  /**
   * The label template is chosen by mode; value mode takes the format from the axes style when one
   * exists.
   */
  TickAxisRenderer(UltraChart context, ChartPanel panel, int orientation,int mode) {
    super(context, panel, orientation,mode);
    if (mode == 3) {
      labelTemplate = ChartDefaults.timeFormat;
    }
    else if (mode == 0) {
      AxesStyle axesStyle = (AxesStyle) context.getOptions(27);
      labelTemplate = (axesStyle == null) ? ChartDefaults.dataValueTemplate : axesStyle.getValueFormat();
    }
    else {
      labelTemplate = ChartDefaults.itemLabelSimple;
    }
  }


  /*
   Screen space needed by the axis: the fixed thickness if set, otherwise
   the label offset plus the widest label or the font height.
  */
  final int measureThickness() {
    int thickness = fixedThickness;

    // u is the base thickness: the fixed thickness when it is set, otherwise 6 plus the label
    // offset.
    int u = 6 + labelOffset;
    if (thickness >= 0) u = thickness;

    if ((flags & 0x40000) == 0) return u;

    int longestW=0;
    // Label widths are measured only when no thickness is fixed and the label's width runs across
    // the axis. That is the case for rotated labels on a vertical axis and for unrotated ones
    // otherwise.
    boolean guess = (thickness < 0);
    boolean wrap = (flags & 0x8000) != 0;
    if (guess) {
      if (wrap) {
        guess = (labelStyle.getRotation() != 0);
      }
      else {
        guess = (labelStyle.getRotation() == 0);
      }
    }
    // short labels on a vertical axis with spacing can be laid out flat
    boolean fits = wrap;
    if (labelStyle.getRotation() == 0) fits = false;
    // Value mode produces three sample labels: min, max and a third of the range. For 0 to 90
    // these are 0, 90 and 30.
    int rows=3;
    long step = 0;
    int rowCount = data.getRowCount2();
    int timeColompod = -1;
    if (mode == 3) {
      rows = rowCount;
      timeColompod = data.getSortColumn();
      if (timeColompod < 0) {
        step = initStartDate(rows);
      }
    }
    else if (mode == 1) {
      rows = rowCount;
    }
    else if (mode == 2) {
      rows = data.getColumnCount2();
    }
    // The array only grows and is reused between calls.
    if (labelTexts == null || labelTexts.length < rows) {
      labelTexts = new String[rows];
    }

    int w;
    Date date =null;
    ChartPanel.sharedValues.put("LABEL_RENDER_LOCATION", LabelLocation.position);
    // Runs from the last index down. In row mode, slot r holds the header of row rows-r-1, so with
    // 3 rows slot 0 holds row 2's header.
    for (int r = rows; --r >= 0; ) {

      // determine values to be replaced in template
      if (mode == 3) {
        if (timeColompod > -1) {
          // A sort column of 0 or more requires data to be a SortableTableModel.
          date = (Date) ((SortableTableModel) data).getSource().getValueAt2(r, timeColompod);
        }
        else {
          date = new Date(startDate.getTime() + (r * step));
        }
        // A null date leaves that slot as it was from an earlier call.
        if (date == null) continue;
        ChartPanel.sharedValues.put("ITEM_LABEL", date);
        ChartPanel.sharedValues.put("DATA_VALUE", date);
      }
      else if (mode == 1) {
        ChartPanel.sharedValues.put("DATA_VALUE", new Double(rows - r - 1));
        ChartPanel.sharedValues.put("ITEM_LABEL", data.getRowHeader(rows - r - 1));
      }
      else if (mode == 2) {
        ChartPanel.sharedValues.put("DATA_VALUE", new Double(r));
        ChartPanel.sharedValues.put("ITEM_LABEL", data.getColumnHeader(r));
      }
      else {
        double v = (r == 0) ? minValue : ((r == 1) ? maxValue : (maxValue - minValue) / 3);
        ChartPanel.sharedValues.put("DATA_VALUE", new Double(v));
        ChartPanel.sharedValues.put("ITEM_LABEL", new Integer(10));
      }
      String str = MarkupFormatter.renderTemplate(labelTemplate);
      labelTexts[r] = str;

      // One label longer than 2 characters is enough to rule out the flat layout.
      if (fits && str.length() > 2) fits = false;
      if (guess) {
        w = (int) TextMeasure.getTextBounds(labelTexts[r], labelStyle.getFont()).getWidth();
        if (w > longestW) {longestW=w;}
      }
    }
    // The labels are still filled before a fixed thickness is returned.
    if (fixedThickness >= 0) return fixedThickness;
    if (fits) {
      // Changes the shared label style, which draw later uses as well.
      labelStyle.setVerticalAlign(0);
      labelStyle.setRotation(2);
      labelStyle.setHorizontalAlign(0);
    }
    else if (guess) { // widest label plus 12.5% padding
      // For u=10 and a widest label of 80, the result is 10 + 90 = 100.
      return (u + 9 * longestW / 8);
    }
    // For a 16-point font and u=10, the result is 18 + 10 = 28.
    return labelStyle.getFont().getSize() * 9 / 8 + u; // font height plus 12.5% padding
  }


  // start date lies tm days back; returns the length of one day in milliseconds
  private long initStartDate(long tm) {
    if (startDate == null) {
      now = new Date();
      // Starts tm days before now, adjusted by a fixed offset; the returned step does not depend
      // on tm.
      startDate = new Date(now.getTime() - tm * 60000L * 60L * 24L + 72000000L);
    }
    return 86400000L;
  }


  public final void draw(ShapeList list) {
    super.draw(list);
    boolean vertical = (flags & 0x8000) != 0;
    int len, offset;
    ChartPanel.sharedValues.put("LABEL_RENDER_LOCATION", LabelLocation.position);

    if (mode == 3) {
      int w = data.getRowCount2();
      int r;
      len = vertical ? bounds.width : bounds.height;
      // tick interval
      int tickInterval = (int) RendererBase.stepSize(w, 1, 0, 0, len);
      int timeColompod = data.getSortColumn();
      // tm is one day in milliseconds for generated dates and 0 when dates come from the sort
      // column.
      long tm = (timeColompod < 0) ? initStartDate(w) : 0L;
      Date date;

      for (r = 0; r < w; r = r + 1 + tickSkip) {
        offset = RendererBase.tickOffset(w, 1, len, r) + (tickInterval / 2);
        Point p = RendererBase.verticalPoint(0, len, plotStart, plotEnd, offset);
        addTick(list, p.x, p.y, true, vertical);
        if (timeColompod > -1) {
          date = (Date) ((SortableTableModel) data).getSource().getValueAt2(r, timeColompod);
        }
        else {
          date = new Date(startDate.getTime() + (r * tm));
        }
        if (date == null) continue;
        if (vertical) {
          p.y = p.y + labelOffset;
        }
        else {
          p.x = p.x - labelOffset;
        }
        if ((flags & 0x40000) > 0) {
          ChartPanel.sharedValues.put("ITEM_LABEL", date);
          ChartPanel.sharedValues.put("DATA_VALUE", date);
          list.addShape(new LabelShape(p, MarkupFormatter.renderTemplate(labelTemplate), labelStyle));
        }
      }
      return;
    }


    double v, step = 1, epsilon, range = Math.abs(maxValue - minValue);
    // Flag 2 turns on a computed step; without it, every unit of the range gets a tick.
    if ((flags & 2) != 0) {
      // v estimates how many labels fit, for example 300 pixels over a 12-point font plus 3 gives
      // 20.
      v = (orientation == 0) ? layoutBounds.width : layoutBounds.height;
      v = v / (labelStyle.getFont().getSize() + 3);   // +3 for padding between labels.
      // Row and column modes get one tick per row or column.
      if (mode == 1) step = range / (data.getRowCount2() - 1);
      else if (mode == 2) step = range / (data.getColumnCount2() - 1);
      else {
        // Unless selectedIndex is 1 or flag 4 is set, defaultStep is kept unless it would produce
        // more than v labels, capped at 11.
        if ((chartOptions.selectedIndex != 1) && (flags & 4) == 0) {
          step = defaultStep;
          if (v > 11) v = 11;
          if (v < 1) v = 1;
          // if default step is smaller than computed step
          if (step < range / v) {
            // Scales range/v into 1 to 10 and tracks the exponent. For range 1000 and v=11, 90.9
            // becomes 9.09 with exp 0, rounds to 10, and scales back to a step of 100.
            v = range / v;
            int exp = 1;
            while (v < 1) {
              exp++;
              v *= 10;
            }
            while (v > 10) {
              v /= 10;
              exp--;
            }
            // round to a readable step
            if (v < 1.1) v = 1;
            else if (v < 1.7) v = 1.5;
            else if (v < 2.2) v = 2;
            else if (v < 2.8) v = 2.5;
            else if (v < 3.5) v = 3;
            else if (v < 4.5) v = 4;
            else if (v < 6) v = 5;
            else if (v < 8) v = 8;
            else v = 10;
            // scale back to the original magnitude
            while (exp != 1) {
              if (exp > 1) {
                exp--;
                v /= 10;
              }
              else {
                exp++;
                v *= 10;
              }
            }
            // The step is never larger than the whole range.
            step = (v > range) ? range : v;
          }
        }
        else {
          // v becomes 10, 5, 2 or 1, and values from 4 up to 5 stay unchanged. percent is then
          // used as a share of the range, at least 1/v; percent 10 with v=5 gives a step of 0.2
          // times the range.
          if (v >= 10) v = 10;
          else if (v <= 1) v = 1;
          else if (v >= 5) v = 5;
          else if (v < 4) v = 2;
          double share = (double) percent / 100;
          if (share < 1 / v) share = 1 / v;
          step = share * range;
        }
      }
    }
    double minG = minValue;
    // On a value axis that spans zero, the start is cut toward zero to a multiple of the step so
    // that a tick lands on 0. Min -23 with step 10 starts at -20.
    if (mode == 0 && minValue < 0 && maxValue >= 0) {
      minG = -((int) (-minG / step));
      minG *= step;
    }
    double off = minG;                   // major tick position
    double onTick = minG + (step / 2);    // minor tick position
    // The tolerance keeps the last tick at max from being lost to rounding.
    epsilon = step / 1000;
    offset = 0;
    if ( vertical) {
      while (off < (maxValue + epsilon)) {
        Point p2 = (RendererBase.verticalPoint(minValue, maxValue, plotStart, plotEnd, onTick));
        Point p = (RendererBase.verticalPoint(minValue, maxValue, plotStart, plotEnd, off));
        addTick(list, p.x, p.y,  true, vertical);
        // The minor tick after the last major one is skipped once it passes max.
        if (onTick <= maxValue) addTick(list, p2.x, p2.y,  false, vertical);
        if ((flags & 0x40000) != 0) {
          p.y += labelOffset;
          String str;
          if (mode != 1 && mode != 2) {
            ChartPanel.sharedValues.put("DATA_VALUE", new Double(off));
            // ITEM_LABEL carries the 1-based tick number.
            ChartPanel.sharedValues.put("ITEM_LABEL", new Integer(offset + 1));
            str = MarkupFormatter.renderTemplate(labelTemplate);
          } else {
            // Reads the text stored by measureThickness, so it needs at least as many entries as
            // there are ticks.
            str=labelTexts[offset];
          }
          LabelShape label = new LabelShape(p,str, labelStyle);
          list.addShape(label);
        }
       off += step;
       onTick += step;
       offset++;
      }
    }
    else {
      while (off < (maxValue + epsilon)) {
        Point p2 = RendererBase.horizontalPoint(minValue, maxValue, plotStart, plotEnd, onTick);
        Point p = RendererBase.horizontalPoint(minValue, maxValue, plotStart, plotEnd, off);
        addTick(list, p.x, p.y, true, vertical);
        if (onTick <= maxValue) addTick(list, p2.x, p2.y,  false, vertical);

        if ((flags & 0x40000) != 0) {
          p.x -= labelOffset;
          String str;
          if (mode != 1 && mode != 2) {
            ChartPanel.sharedValues.put("DATA_VALUE", new Double(off));
            ChartPanel.sharedValues.put("ITEM_LABEL", new Integer(offset + 1));
            str = MarkupFormatter.renderTemplate(labelTemplate);
          }  else {
            str=labelTexts[offset];
          }
            LabelShape label = new LabelShape(p,str, labelStyle);
           list.addShape(label);
        }
         off += step;
         onTick += step;
         offset++;

      }

    }

  }


}
