/*
 * Builds Swing DefaultFormatterFactory objects for formatted fields that hold Integer or Double
 * values. The get methods create one shared full-range factory on first call and return that same
 * instance afterwards. The create methods build a fresh factory on every call, with the caller's
 * bounds. In each factory one formatter fills both the default and display slots, and a separate
 * edit formatter carries the value class, minimum and maximum.
 */
package com.norvinor.mainlib.tools;

import java.text.DecimalFormat;

import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public final class NumberFormats2 {

  private static DefaultFormatterFactory integerFormatterFactory = null;
  private static DefaultFormatterFactory doubleFormatterFactory = null;

  public static DefaultFormatterFactory getIntegerFormatterFactory() {
    if (integerFormatterFactory == null) {
      integerFormatterFactory = createIntegerFormatterFactory(Integer.MIN_VALUE,
          Integer.MAX_VALUE);
    }
    return integerFormatterFactory;
  }

  public static DefaultFormatterFactory createIntegerFormatterFactory(int min,
                                                                      int max) {
    NumberFormatter defaultFormatter = new NumberFormatter(new
        DecimalFormat("#,###"));
    defaultFormatter.setValueClass(Integer.class);

    NumberFormatter formatter = new NumberFormatter(new DecimalFormat(
        "#,###"));
    ( (NumberFormatter) formatter).setValueClass(Integer.class);
    ( (NumberFormatter) formatter).setMinimum(new Integer(min));
    ( (NumberFormatter) formatter).setMaximum(new Integer(max));
    ( (NumberFormatter) formatter).setAllowsInvalid(true);

    // Arguments are the default, display and edit formatters, so the bounds apply only while
    // editing. setAllowsInvalid(true) lets out-of-range text be typed, and it is rejected when the
    // value is committed.
    DefaultFormatterFactory factory = new DefaultFormatterFactory(
      defaultFormatter
        , defaultFormatter, formatter);

    return factory;

  }

  public static DefaultFormatterFactory getDoubleFormatterFactory() {
    if (doubleFormatterFactory == null) {
      // -Double.MAX_VALUE is the most negative finite double, which gives a lower bound that does
      // not restrict normal input.
      doubleFormatterFactory = createDoubleFormatterFactory( -Double.MAX_VALUE,
          Double.MAX_VALUE);
    }
    return doubleFormatterFactory;
  }

  public static DefaultFormatterFactory createDoubleFormatterFactory(double
      min, double max) {
    NumberFormatter defaultFormatter = new NumberFormatter(new
        DecimalFormat("#,##0.##"));
    defaultFormatter.setValueClass(Double.class);

    // The edit pattern keeps one to fourteen fraction digits, while the display pattern keeps at
    // most two. For example, 2.0 displays as 2 but edits as 2.0, and 1234.567 displays as
    // 1,234.57.
    NumberFormatter formatter = new NumberFormatter(new DecimalFormat(
        "#,##0.0#############"));
    ( (NumberFormatter) formatter).setValueClass(Double.class);
    ( (NumberFormatter) formatter).setMinimum(new Double(min));
    ( (NumberFormatter) formatter).setMaximum(new Double(max));
    ( (NumberFormatter) formatter).setAllowsInvalid(true);

    DefaultFormatterFactory factory = new DefaultFormatterFactory(
      defaultFormatter
        , defaultFormatter, formatter);
    return factory;
  }
}
