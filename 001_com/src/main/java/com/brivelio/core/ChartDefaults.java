package com.brivelio.core;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

/**
 * holds the default settings for the chart as static fields.
 */
public final class ChartDefaults {
    /**
     * The default size of the chart.
     */
    public static Dimension defaultSize = new Dimension(400, 300);

    /**
     * The default message for no data.
     */
    public static String noDataMessage = "No Data. Please use JFCChart.getData().setDataSource(data)";

    /**
     * The default message for a stacked chart error.
     */
    public static String stackedErrorMessage = "Stacked Chart Error: data should be either all positive or negative";

    /**
     * The default title font.
     */
    public static Font titleFont = new Font("SansSerif", Font.BOLD, 15);

    /**
     * The default title color.
     */
    public static Color titleColor = Color.black;

    /**
     * The default title rows.
     */
    public static int titleRows = 1;

    /**
     * The default label font.
     */
    public static Font labelFont = new Font("SansSerif", Font.PLAIN, 11);

    /**
     * The default base font.
     */
    public static Font baseFont = labelFont;

    /**
     * The default base color.
     */
    public static Color baseColor = Color.black;

    /**
     * The default border size.
     */
    public static int borderSize = 2;

    /**
     * The default origin X coordinate.
     */
    public static int originX = 0;

    /**
     * The default origin Y coordinate.
     */
    public static int originY = 0;

    /**
     * The default margin size.
     */
    public static int marginSize = 5;

    /**
     * The default padding.
     */
    public static int padding = 2;

    /**
     * The default axis mode.
     */
    public static int axisMode = 0;

    /**
     * The default tick interval.
     */
    public static double tickInterval = 10;

    /**
     * The default axis origin.
     */
    public static double axisOrigin = 0;

    /**
     * The default decimal places.
     */
    public static int decimalPlaces = 2;

    /**
     * The index value indicating no index.
     */
    public static int noIndex = -1;

    /**
     * The default for grid visibility.
     */
    public static boolean gridVisible = true;

    /**
     * The default for legend visibility.
     */
    public static boolean legendVisible = false;

    /**
     * The default for tooltip enablement.
     */
    public static boolean tooltipsEnabled = true;

    /**
     * The default for zoom enablement.
     */
    public static boolean zoomEnabled = false;

    /**
     * The default grid color.
     */
    public static Color gridColor = new Color(200, 200, 200);

    /**
     * The default plot area background.
     */
    public static Color plotBackground = new Color(160, 210, 210);

    /**
     * The default selection state.
     */
    public static int defaultSelection = 0;

    /**
     * The default selection count.
     */
    public static int selectionCount = 0;

    /**
     * The default small font.
     */
    public static Font smallFont = new Font("SansSerif", Font.PLAIN, 10);

    /**
     * The default text color.
     */
    public static Color textColor = Color.black;

    /**
     * The default line width.
     */
    public static int lineWidth = 1;

    /**
     * The default first index.
     */
    public static int firstIndex = 0;

    /**
     * The default step size.
     */
    public static int stepSize = 1;

    /**
     * The default tick count.
     */
    public static int tickCount = 3;

    /**
     * The default maximum ticks.
     */
    public static int maxTicks = 10;

    /**
     * The default animation state.
     */
    public static boolean animated = false;

    /**
     * The default bar width mode.
     */
    public static int barWidthMode = 1;

    /**
     * The default for label visibility.
     */
    public static boolean labelsVisible = true;

    /**
     * The default for axes visibility.
     */
    public static boolean axesVisible = true;

    /**
     * The default alpha/transparency level.
     */
    public static int alphaLevel = 205;

    /**
     * The default column count.
     */
    public static int columnCount = 1;

    /**
     * The default shadow color.
     */
    public static Color shadowColor = new Color(0xE0E0F0);

    /**
     * The default highlight color.
     */
    public static Color highlightColor = Color.yellow;

    /**
     * The default outline color.
     */
    public static Color outlineColor = Color.black;

    /**
     * The default offset.
     */
    public static int offsetDefault = 2;

    /**
     * The default animation disabled flag.
     */
    public static boolean animationDisabled = false;

    /**
     * The default data value format string.
     */
    public static String dataValueFormat = "<DATA_VALUE:0.00>";

    /**
     * The default item data format string.
     */
    public static String itemDataFormat = "<ITEM_LABEL>: <DATA_VALUE:0.00>";

    /**
     * The default row/column format string.
     */
    public static String rowColumnFormat = "<DATA_ROW>,<DATA_COLUMN>: <DATA_VALUE:0.00>";

    /**
     * The default null text.
     */
    public static String nullText = "null";

    /**
     * The default empty text.
     */
    public static String emptyText = "(none)";

    /**
     * The default zero value.
     */
    public static int zeroValue = 0;

    /**
     * The default title template for text.
     */
    public static String titleTemplate = "Sample Co Sales for <TODAY_DATE>";

    /**
     * The default series name.
     */
    public static String defaultSeriesName = "Component Market";

    /**
     * The default chart title.
     */
    public static String defaultChartTitle = "Chart for Java";

    /**
     * The default copyright notice.
     */
    public static String copyrightNotice = "Copyright 2003 Sample Co.";

    /**
     * The default label font (duplicate of labelFont).
     */
    public static Font defaultLabelFont = labelFont;

    /**
     * The default label color (duplicate of baseColor).
     */
    public static Color defaultLabelColor = baseColor;

    /**
     * The default legend size.
     */
    public static int legendSize = 33;

    /**
     * The default legend row height.
     */
    public static int legendRowHeight = 26;

    /**
     * The default legend item height.
     */
    public static int legendItemHeight = 26;

    /**
     * The default legend entry height.
     */
    public static int legendEntryHeight = 26;

    /**
     * The default legend enabled flag.
     */
    public static boolean legendEnabled = true;

    /**
     * The default legend outline flag.
     */
    public static boolean legendOutline = false;

    /**
     * The default tooltip border flag.
     */
    public static boolean tooltipBorder = false;

    /**
     * The default grid shown flag.
     */
    public static boolean gridShown = true;

    /**
     * The default insets.
     */
    public static Insets defaultInsets = new Insets(5, 5, 5, 5);

    /**
     * The default line count.
     */
    public static int defaultLineCount = 1;

    /**
     * The default character.
     */
    public static char defaultChar = 'A';

    /**
     * The default zero position.
     */
    public static int zeroPosition = 0;

    /**
     * The default courier font.
     */
    public static Font courierFont = new Font("Courier", Font.BOLD, 20);

    /**
     * The default minimum order.
     */
    public static int minOrder = 1;

    /**
     * The default maximum order.
     */
    public static int maxOrder = 2;

    /**
     * The default order.
     */
    public static int defaultOrder = 1;

    /**
     * The default axis font (duplicate of labelFont).
     */
    public static Font defaultAxisFont = labelFont;

    /**
     * The default item label format string.
     */
    public static String itemLabelFormat = "<ITEM_LABEL>";

    /**
     * The default axis color (duplicate of baseColor).
     */
    public static Color defaultAxisColor = baseColor;

    /**
     * The light gray color.
     */
    public static Color lightGray = new Color(0xF0F0F0);

    /**
     * The blue color.
     */
    public static Color blueColor = Color.blue;

    /**
     * The default count.
     */
    public static int defaultCount = 1;

    /**
     * The default insets (duplicate of defaultInsets).
     */
    public static Insets defaultInsetsAlt = new Insets(5, 5, 5, 5);

    /**
     * The default unused flag.
     */
    public static boolean unusedFlag = false;

    /**
     * The bar padding.
     */
    public static int barPadding = 25;

    /**
     * The default font size.
     */
    public static int defaultFontSize = 2;

    /**
     * The default zero index.
     */
    public static int zeroIndexAlt = 0;

    /**
     * The gold color.
     */
    public static Color goldColor = new Color(245, 192, 106);

    /**
     * The blue color (duplicate of blueColor).
     */
    public static Color blueAlt = Color.blue;

    /**
     * The black color.
     */
    public static Color blackColor = Color.black;

    /**
     * The maximum alpha.
     */
    public static int maxAlpha = 255;

    /**
     * The default for flag A.
     */
    public static boolean flagA = false;

    /**
     * The default for flag B.
     */
    public static boolean flagB = true;

    /**
     * The default zero mode.
     */
    public static int zeroMode = 0;

    /**
     * The default one count.
     */
    public static int oneCount = 1;

    /**
     * The default one count (duplicate).
     */
    public static int oneCountAlt = 1;

    /**
     * The default hash seed.
     */
    public static int hashSeed = -1753929334;

    /**
     * The default zero for count.
     */
    public static int zeroB = 0;

    /**
     * The default ten count.
     */
    public static int tenCount = 10;

    /**
     * The default thirty count.
     */
    public static int thirtyCount = 30;

    /**
     * The default three count.
     */
    public static int threeCount = 3;

    /**
     * The default for flag C.
     */
    public static boolean flagC = false;

    /**
     * The default for flag D.
     */
    public static boolean flagD = false;

    /**
     * The default for flag E.
     */
    public static boolean flagE = false;

    /**
     * The gray color.
     */
    public static Color grayColor = Color.gray;

    /**
     * The default percent format string.
     */
    public static String percentFormat = "<PERCENT_VALUE:0.00>%";

    /**
     * The default value format string.
     */
    public static String valueFormat = "<DATA_VALUE:0.00>";

    /**
     * The default item label text.
     */
    public static String itemLabelText = "<ITEM_LABEL>";

    /**
     * The default tooltip template string.
     */
    public static String tooltipTemplate = new StringBuffer().append(itemLabelText).append('\n').append(percentFormat).toString();

    /**
     * The default series label text.
     */
    public static String seriesLabelText = "<SERIES_LABEL>";

    /**
     * The default data value template.
     */
    public static String dataValueTemplate = "<DATA_VALUE:0.00>";

    /**
     * The simple item label text.
     */
    public static String itemLabelSimple = "<ITEM_LABEL>";

    static {
        // builds a label template whose result is not kept
        new StringBuffer().append(itemLabelSimple).append(" (").append(dataValueTemplate).append(")").toString();
    }

    /**
     * The white fill color.
     */
    public static Color whiteColor = Color.white;

    /**
     * The default black fill.
     */
    public static Color blackFill = Color.black;

    /**
     * The peach color.
     */
    public static Color peachColor = new Color(255, 222, 192);

    /**
     * The default blue fill.
     */
    public static Color blueFill = Color.blue;

    /**
     * The default one count for field.
     */
    public static int oneCountB = 1;

    /**
     * The default false flag.
     */
    public static boolean falseFlag = false;

    /**
     * The default true flag.
     */
    public static boolean trueFlag = true;

    /**
     * The default true flag (alternative).
     */
    public static boolean trueFlagAlt = true;

    /**
     * The default one count for field C.
     */
    public static int oneCountC = 1;

    /**
     * The default time format for text.
     */
    public static String timeFormat = "<ITEM_LABEL:MM-dd-yy>";

    /**
     * The default zero index for field.
     */
    public static int zeroIndexB = 0;

    /**
     * The default one index for field B.
     */
    public static int oneIndexB = 1;

    /**
     * The default two index.
     */
    public static int twoIndex = 2;

    /**
     * The default minus one.
     */
    public static int minusOne = -1;

    /**
     * The default one index for field C.
     */
    public static int oneIndexC = 1;

    /**
     * The default two index for field B.
     */
    public static int twoIndexB = 2;

    /**
     * The default four index.
     */
    public static int fourIndex = 4;

    /**
     * The default seven index.
     */
    public static int sevenIndex = 7;

    /**
     * The default zero index for field C.
     */
    public static int zeroIndexC = 0;

    /**
     * The default ten index.
     */
    public static int tenIndex = 10;

    /**
     * The default fifteen index.
     */
    public static int fifteenIndex = 15;

    /**
     * The default false flag (alternative).
     */
    public static boolean falseFlagAlt = false;

    /**
     * The default four count for field.
     */
    public static int fourCount = 4;

    /**
     * The default four count for field B.
     */
    public static int fourCountB = 4;

    /**
     * The default seven count for field B.
     */
    public static int sevenCountB = 7;

    /**
     * The default zero index for field D.
     */
    public static int zeroIndexD = 0;

    /**
     * The default five count.
     */
    public static int fiveCount = 5;

    /**
     * The default three count for field B.
     */
    public static int threeCountB = 3;

    /**
     * The default one count for field D.
     */
    public static int oneCountD = 1;

    /**
     * The default empty string.
     */
    public static String emptyString = "";

    /**
     * The default one count for field E.
     */
    public static int oneCountE = 1;

    /**
     * The white field color.
     */
    public static Color whiteFill = Color.white;

    /**
     * The cream color.
     */
    public static Color creamColor = new Color(255, 240, 205);

    /**
     * The default wide size.
     */
    public static int wideSize = 324;

    /**
     * The default twelve count.
     */
    public static int twelveCount = 12;

    /**
     * The default zero for count (alternative).
     */
    public static int zeroCountB = 0;

    /**
     * The default fifty for float.
     */
    public static float floatValue = 50;

    /**
     * The default true flag for field B.
     */
    public static boolean trueFlagB = true;

    /**
     * Whether 3D point labels keep their alignment instead of turning it into a margin.
     */
    public static boolean preserveLabelAlign = false;
}
