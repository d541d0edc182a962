/*
 * Builds charts from small tables, paints each into a 400 by 300 RGB image and checks the drawn
 * data by counting the pixels where one colour channel dominates. palette gives each column, or
 * each row, a known pure colour; paint sizes and renders the chart; spot turns the image into a
 * pixel count and a mean position for one channel. The bar and pie tests compare pixel counts
 * against the value ratios, and the scatter test compares mean positions.
 */
package com.brivelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.a.a.b.paint.Pattern;
import com.a.a.b.text.TextMeasure;
import com.a.a.d.TableDataSource;
import com.brivelio.core.style.FontStyle;
import com.brivelio.core.style.LabelStyle2;
import com.brivelio.core.style.RangeStyle;
import com.brivelio.core.style.TextStyle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;

import javax.swing.table.DefaultTableModel;

import org.junit.Test;

/**
 * Builds the charts the program shows the way its dialogs do, paints them into an image and
 * checks that the data is drawn.
 */
public class UltraChartTest {
    private static final Color[] COLORS = {Color.red, Color.blue, Color.green};

    /** A palette colouring by column, or by row for the scatter points. */
    private static Pattern palette(final boolean byRow) {
        return new Pattern() {
            public Color getOutlineColor() { return Color.black; }
            // The index wraps modulo 3, so column 0 is red, 1 blue and 2 green; with byRow the
            // scatter rows 0, 1 and 2 get those colours.
            public Color colorAt(int row, int column) { return COLORS[(byRow ? row : column) % 3]; }
            public int getAlpha() { return 255; }
            public void setGridSize(TableDataSource data) { }
        };
    }

    private static BufferedImage paint(UltraChart chart) {
        // The chart is sized to the image before painting, so its layout fills the whole 400 by
        // 300 area.
        chart.setSize(400, 300);
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        chart.paint(g);
        g.dispose();
        return image;
    }

    /** Count and mean position of the pixels where the channel (0 red, 1 green, 2 blue) dominates. */
    private static double[] spot(BufferedImage image, int channel) {
        double n = 0, x = 0, y = 0;
        for (int i = 0; i < image.getWidth(); i++)
            for (int j = 0; j < image.getHeight(); j++) {
                int rgb = image.getRGB(i, j);
                int[] c = {(rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255};
                // A pixel counts only when its channel exceeds both others by more than 60: pure
                // red (255, 0, 0) counts for channel 0, while white, black or grey never counts.
                if (c[channel] - Math.max(c[(channel + 1) % 3], c[(channel + 2) % 3]) > 60) {
                    n++;
                    x += i;
                    y += j;
                }
            }
        // With no matching pixel, n is 0 and both means come out as NaN.
        return new double[] {n, x / n, y / n};
    }

    @Test
    public void histogramBarGrowsWithItsCount() {
        UltraChart chart = new UltraChart();
        chart.setChartType(0);
        chart.getTitleOptions().setData(new Object[][] {{3, 9}});
        chart.getTitleOptions().setHeaderNames(new String[] {"1", "2"});
        chart.getTitleOptions().setColumnNames(new String[] {""});
        chart.setStyleOptions(new RangeStyle(0, 10, -1));
        chart.setSeriesOptions(new FontStyle("Histogram of x", "SansSerif", 25, 5, 5, 5, 5, Color.black, 10828));
        chart.setData(palette(false));
        BufferedImage image = paint(chart);
        // Values 3 (column 0, red) and 9 (column 1, blue) should give a blue area three times the
        // red one, within 0.1.
        assertEquals(3.0, spot(image, 2)[0] / spot(image, 0)[0], 0.1);

        chart.setChartType(9);
        image = paint(chart);
        assertTrue(spot(image, 2)[0] > spot(image, 0)[0] + 1000);
    }

    @Test
    public void pieSliceGrowsWithItsShare() {
        UltraChart chart = new UltraChart();
        chart.setChartType(4);
        chart.getTitleOptions().setData(new Object[][] {{1.0, 3.0}});
        chart.getTitleOptions().setHeaderNames(new String[] {"a", "b"});
        chart.getTitleOptions().setColumnNames(new String[] {"1", "3"});
        chart.setGridOptions(new LabelStyle2(new Color(204, 204, 255), null, null, "<ITEM_LABEL>\n<DATA_VALUE:0.00>", null, 0, 32, 4823782155L));
        chart.setData(palette(false));
        BufferedImage image = paint(chart);
        // Values 1 (red) and 3 (blue) should give a blue slice of three times the red area.
        assertEquals(3.0, spot(image, 2)[0] / spot(image, 0)[0], 0.1);

        chart.setChartType(13);
        chart.getAxisOptions().setStartAngle(216);
        image = paint(chart);
        assertTrue(spot(image, 2)[0] > 2 * spot(image, 0)[0]);
    }

    @Test
    public void scatterPointsLandAtTheirValues() {
        UltraChart chart = new UltraChart();
        chart.setChartType(6);
        chart.getTitleOptions().setData(new DefaultTableModel(new Object[][] {{1.0, 1.0}, {3.0, 3.0}, {3.0, 1.0}}, new Object[] {"1", "2"}));
        chart.setPaletteSelection(new TextStyle(0, 1, 1, TextStyle.encodeFlags(8, 10, false, false, 0, 0, false, false), null));
        chart.setData(palette(true));
        BufferedImage image = paint(chart);
        double[] low = spot(image, 0), right = spot(image, 1), high = spot(image, 2);
        // Red is row 0 at (1, 1), green row 2 at (3, 1) and blue row 1 at (3, 3); green must lie
        // right of red at the same height, and blue above green, since image y grows downwards.
        assertTrue(right[1] > low[1] + 50);
        assertEquals(low[2], right[2], 1);
        assertEquals(right[1], high[1], 1);
        assertTrue(high[2] < right[2] - 50);
    }

    /** Pie labels are two lines, the item and its value; each line is measured whole. */
    @Test
    public void eachLineOfALabelIsMeasuredWhole() {
        Font font = new Font("SansSerif", Font.PLAIN, 12);
        FontRenderContext frc = new FontRenderContext(font.getTransform(), false, false);
        Dimension size = TextMeasure.getTextDimension("a\nWW", font);
        // The width is that of the widest line, "WW", and the height is two line heights, each
        // rounded down first.
        assertEquals((int) font.getStringBounds("WW", frc).getWidth(), size.width);
        assertEquals(2 * (int) font.getStringBounds("WW", frc).getHeight(), size.height);
    }
}
