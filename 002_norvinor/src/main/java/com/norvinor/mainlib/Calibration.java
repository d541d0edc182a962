package com.norvinor.mainlib;

import com.norvinor.drawing.LineShape;
import com.norvinor.mainlib.tools.FileIOBase;
import com.norvinor.mainlib.tools.NumberFormats;
import com.norvinor.mainlib.tools.Unit;
import com.sun.media.jai.codec.TIFFDirectory;
import com.sun.media.jai.codec.TIFFField;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import javax.media.jai.PlanarImage;

/**
 * Class helping handle some issue about calibration.
 */
public class Calibration implements Serializable {

    /**
     * This is our serial id
     */
    private static final long serialVersionUID = 1203108209450089159L;

    /**
     * The scale factor of one pixel.
     */
    private double scaleFactor = 1;

    /**
     * The line drawing used for the ruler calibration.
     */
    private LineShape drawing = null;

    /**
     * Default calibration mode is pixel-mode 0, means no calibration, 1: resolution, 2 calibration using ruler.
     */
    private int mode = 0;

    /**
     * Stored dpi value found in the image TIFF properties.
     */
    private int resolution = 4000;

    /**
     * Stores the units used, See Unit class for valid unit types.
     */
    private int units = 1;

    /**
     * This offset x is used for moving the ruler inside an image.
     */
    private int offsetX = 0;

    /**
     * This offset y is used for moving the ruler inside an image.
     */
    private int offsetY = 0;

    /**
     * This constructor builds from a PlanarImage.
     *
     * @param image the image with TIFF properties
     */
    public Calibration(final PlanarImage image) {

	// Try for the dpi
	final int dpi = readTiffResolution(image);

	// OK dpi found
	if (dpi > 0) {
	    // Mode 1 is resolution calibration. getScale and getScaledValue use scaleFactor only when
	    // the mode is not 0.
	    mode = 1;
	    resolution = dpi;
	    // Sets the just read dpi...
	    scaleFactor = CalibrationPanel.dpiToScale(resolution);
	}

	// Remained in pixel mode
	else {
	    // In pixel mode scaleFactor stays 1, so the default resolution of 4000 is never turned
	    // into a scale here.
	    mode = 0;
	}
    }

    /**
     * Reads the tiff resolution tag if any
     *
     * @param image the image that can contain tiff file info
     * @return DPI or zero if not possible to get this info
     */
    public static int readTiffResolution(final PlanarImage image) {

	// instanceof is false for a missing property, so images without a TIFF directory fall through
	// and return zero.
	if (image.getProperty("tiff_directory") instanceof com.sun.media.jai.codec.TIFFDirectory) { //$NON-NLS-1$

	    // Test the dpi value
	    final TIFFDirectory directory = (TIFFDirectory) image.getProperty("tiff_directory"); //$NON-NLS-1$

	    // Reads the resolution (XResolution, YResolution and ResolutionUnit tags)
	    final TIFFField widthDPI = directory.getField(282);
	    // All three tags must be present; if any is absent, the null check below returns zero.
	    final TIFFField heightDPI = directory.getField(283);
	    final TIFFField resolutionUnits = directory.getField(296);

	    // Found resolution units to dpi
	    if (widthDPI != null && heightDPI != null && resolutionUnits != null) {

		// Get the units.
		final char resolutionUnit = resolutionUnits.getAsChars()[0];

		// Should be in inch
		if (resolutionUnit == '2' || resolutionUnit == '\2') {

		    // Reads dpi in inch
		    final int resolution = (int) widthDPI.getAsDouble(0);
		    // Both values are truncated before the comparison, so 300.4 and 300.0 both become 300
		    // and count as equal.
		    final int heightResolution = (int) heightDPI.getAsDouble(0);

		    // Gets resolution for inches
		    if (resolution == heightResolution) {
			// Only square pixels yield a dpi. A 300 by 600 image returns zero, and the constructor
			// then stays in pixel mode.
			return resolution;
		    }
		}
	    }
	}
	// Zero means no usable resolution; the constructor treats any non-positive result that way.
	return 0;
    }

    /**
     * Gets the scale value without unit information.
     * @return the plain scale factor in the specifed unit
     */
    public final double getScale() {

    	// Not in pixel return the valid scale factor
    	if (!(this.scaleFactor <= 0) && !this.isPixelMode()) {
    		// A zero or negative factor, or pixel mode, gives a scale of 1.
    		return this.scaleFactor;
    	}
    	return (double)1;
    }

    /**
     * Gets the scale value.
     * @return the scaled measurement
     */
    public final double getScaledValue() {
    	
    	// Get our unit in the right order.
    	final Unit unit = Unit.fromIndex(units);

    	// We fallback to default pixel mode
    	if (!(this.scaleFactor <= 0) && !this.isPixelMode()) {
    		double scale = this.scaleFactor;

        	// Check the unit used to get a valid double
        	if (unit.equals(Unit.PIXEL)) {
        		// The PIXEL unit ignores the calibrated factor and always converts 1.
        		scale = (double)1;
        	}
        	return unit.convert(scale);
    	}
    	else {
    		// Fall back to pixel !
    		this.scaleFactor = 1;
    		// The assignment above overwrites the stored factor with 1. After leaving pixel mode,
    		// setScale must be called again or the scale stays 1.
    		return Unit.PIXEL.convert(scaleFactor);
    	}
    }

    /**
     * Sets the scale value.
     */
    public final void setScale(final double scale) {
	this.scaleFactor = scale;
    }

    /**
     * @return true is we use pixel mode, this field is independent from the unit used.
     */
    public final boolean isPixelMode() {
	// Only mode 0 counts as pixel mode; modes 1, 2 and any other value are treated as calibrated.
	return (mode == 0);
    }

    /**
     * Repaints the ruler area at the bottom of the viewer.
     */
    public static void repaintRuler(final ImageViewer viewer) {
	// This is a 35-pixel strip at the bottom. Its width is the longest ruler plus 120 pixels for
	// the label.
	viewer.repaint(0, viewer.getHeight() - 35, viewer.getDocument().getProjectPreferences().getCalMaxLength() + 120, 35);
    }

    /**
     * @return the factor (2 or 5) to reach the next step of the 1, 2, 5, 10, 20, 50, .. series.
     */
    private static double niceStep(final double step, final boolean up) {
	String stepStr = String.valueOf(step);
	// The choice depends on the decimal text: a '5' anywhere, or "4.9" from float rounding, marks
	// a 5-type value.
	int idx = stepStr.indexOf("5"); //$NON-NLS-1$
	if (idx == -1) {
	    idx = stepStr.indexOf("4.9"); //$NON-NLS-1$
	}
	// Stepping down from 100 gives 50 (divide by 2), then 10 (divide by 5). Stepping up from 10
	// gives 50 (multiply by 5), and from 50 gives 100 (multiply by 2).
	if ((idx != -1 && up) || (idx == -1 && !up)) {
	    return 2;
	} else {
	    return 5;
	}
    }

    /**
     * Draws the ruler in the viewer (maybe we should put this code into ImageCanvas)
     */
    public final void drawRuler(final Graphics2D g, final double y, final double z) {

	// We draw the ruler
	final double unit = getScaledValue();

	// We check the zoom factor
	double zoom = z;

	// For better display
	final int minTickSize = minTickLength;

	// The unit that we have to draw.
	double perPixel = unit / zoom;
	// Start from a power of ten near the span covered by minTickSize pixels; the int cast
	// truncates the exponent toward zero. Example: 0.5 units per pixel and 200 pixels give 100
	// units, which is a 200-pixel bar.
	double interval =
	    Math.pow(10, (int) (Math.log(minTickSize * perPixel) / Math.log(10)));
	double ticks = interval / perPixel;
	int i = 0;

	// Find a fitting tick size by stepping the interval down
	while ((int) ticks > minTickSize) {
	    // Each pass shrinks the interval, and the loop stops once the bar is at most minTickSize
	    // pixels wide.
	    interval /= niceStep(interval, false);
	    ticks = interval / perPixel;
	    i++;
	    // This caps the number of passes, so a bar that never fits is skipped rather than looping
	    // forever.
	    if (i > 100) {
		// No fitting tick size found
		return;
	    }
	}

	// A bar narrower than 20 pixels is widened by one step, which may take it past minTickSize.
	if ((int) ticks < 20) {
	    ticks = (interval * niceStep(interval, true)) / perPixel;
	}

	// Should not occur
	if (ticks <= 0) {
	    // A negative zoom or scale makes ticks negative; nothing is drawn then.
	    return;
	}

	// perPixel * ticks is the chosen interval in units. Below 0.001 or above 50000 it is shown in
	// scientific form, and below 1 with extra precision.
	String values;
	// Get a suiting text for the values
	if (perPixel * ticks < 1) {
	    if (perPixel * ticks < 0.001) {
		values = NumberFormats.formatScientific(perPixel * ticks);
	    } else {
		values = NumberFormats.formatPrecise(perPixel * ticks);
	    }
	} else {
	    if (perPixel * ticks > 50000) {
		values = NumberFormats.formatScientific(perPixel * ticks);
	    } else {
		values = NumberFormats.formatDecimal(perPixel * ticks);
	    }
	}

	final String display = values + " " + this.getUnitName(); //$NON-NLS-1$

	// The 5 extra pixels keep the white background a little wider than the label text.
	final int valueLength =
	    (int) g.getFont().getStringBounds(display, g.getFontRenderContext()).getBounds().width + 5;
	double x = 5;

	// Creates a rectangle to identify the ruler
	g.setColor(Color.white);
	// The background starts 2 pixels left of the bar at x = 5 and spans from 26 above y to 2
	// below. Its width covers the bar plus the label drawn at the bar's right end.
	g.fillRect(3, (int) y - 26, (int) ticks + valueLength, 28);
	g.setColor(Color.black);

	g.drawString("0", (int) x, (int) y - 15); //$NON-NLS-1$
	g.drawString(display, (int) x + (int) ticks, (int) y - 15);

	// Creates the ruler
	g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	final Line2D line = new Line2D.Double();
	// First the baseline, then two end caps 15 pixels tall.
	line.setLine(x, y, x + ticks, y);
	g.setStroke(new BasicStroke(1));
	g.draw(line);
	line.setLine(x, y - 15, x, y);
	g.draw(line);
	line.setLine(x + ticks, y - 15, x + ticks, y);
	g.draw(line);

	// Draws the tick marks...
	final double interval2 = ticks / (double) (5);
	final Rectangle2D r = new Rectangle2D.Double();
	r.setRect(x, y - 11, interval2, 10);
	for (i = 0; i < 5; i++) {
	    r.setRect(x + (i * interval2), y - 10, interval2, 10);
	    if ((i % 2) == 0) {
		g.setColor(Color.darkGray);
	    } else {
		g.setColor(Color.lightGray);
	    }
	    g.fill(r);
	}
	// Antialiasing is switched off before returning, so it does not carry over into later drawing
	// on the same Graphics2D.
	g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    /**
     * @return Returns the ratio information.
     */
    public static String formatRatio(final double ratio, final String unit) {
    	
    	// Use some formatting
    	String values;
    	// Ratios outside 0.01 to 1000 use scientific form, so 0.005 and 2500 are both shown that
    	// way.
    	if (ratio < 0.01 || ratio > 1000) {
    		values = NumberFormats.formatScientific(ratio);
    	}
    	else {
    		values = NumberFormats.formatFull(ratio);
    	}

    	return "Ratio: 1 pix  = " + values + " " + unit; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * @return Gets the unit name to display.
     */
    public final String getUnitName() {
    	String value = null;
    	
    	// This uses the same mode 0 test as isPixelMode, so pixel mode always shows the pixel
    	// label.
    	if (mode == 0) {
    		value = Unit.PIXEL.getLabel();
    	}
    	else {
    		final Unit unit = Unit.fromIndex(units);
    		value = unit.getLabel();
    	}
    	return value;
    }

    /**
     * @return Returns the calibration mode.
     */
    public final int getMode() {
	return mode;
    }

    /**
     * Sets the calibration mode.
     */
    public final void setMode(final int mode) {
	this.mode = mode;
    }

    /**
     * @return Returns the pixel ratio value.
     */
    public final double getRatio() {
	// getScale does not read pixelRatio. Here it is used only to rebuild scaleFactor for ruler
	// calibrations from files before 1.10.
	return pixelRatio;
    }

    /**
     * Sets the pixel ratio value.
     */
    public final void setRatio(final double ratio) {
	this.pixelRatio = ratio;
    }

    /**
     * @return Returns the units type.
     */
    public final int getUnitType() {
	return unitType;
    }

    /**
     * Sets the units type.
     */
    public final void setUnitType(final int unit) {
	// unitType is separate from units. getUnit and getUnitName read units; unitType is read only
	// when old files are rebuilt.
	this.unitType = unit;
    }

    /**
     * @return Returns the drawing.
     */
    public final LineShape getDrawing() {
	return drawing;
    }

    /**
     * Sets the drawing to be used to calculate the resolution.
     */
    public final void setDrawing(final LineShape drawing) {
	this.drawing = drawing;
    }

    /**
     * Sets the resolution-dpi-value.
     */
    public final void setResolution(final int resolution) {
	this.resolution = resolution;
    }

    /**
     * @return Returns the resolution.
     */
    public final int getResolution() {
	return resolution;
    }

    /**
     * Sets the X-Offset value.
     */
    public final void setOffsetX(final int offsetX) {
	this.offsetX = offsetX;
    }

    /**
     * @return Returns the X-offset value.
     */
    public final int getOffsetX() {
	return offsetX;
    }

    /**
     * Sets the Y-Offset value.
     */
    public final void setOffsetY(final int offsetY) {
	this.offsetY = offsetY;
    }

    /**
     * @return Returns the Y-offset value.
     */
    public final int getOffsetY() {
	return offsetY;
    }

    /**
     * Creates the measurement calibration from this calibration.
     */
    public final com.norvinor.measure.Calibration createMeasurement(
	final boolean inverted, final boolean cylindric, final int center) {
	// The scaled value and unit name are read now and passed as values, so later changes to this
	// object do not reach the new measurement calibration.
	return new com.norvinor.measure.Calibration(getScaledValue(), inverted, offsetX, offsetY, cylindric, center,
		getUnitName());
    }

    /**
     * Gets the unit. See {@see Unit}
     *
     * @return the user selected unit
     */
    public final Unit getUnit() {
    	// Pixel mode forces the PIXEL unit whatever units holds.
    	if (this.mode == 0) {
    		return Unit.PIXEL;
    	}
    	return Unit.fromIndex(units);
    }

    /**
     * Sets the unit type. See {@see Unit}
     */
    public final void setUnits(int units) {
	this.units = units;
    }

    // Minimal tick length.
    private transient int minTickLength = 200;

    /**
     * Sets the minimum tick length.
     *
     * @param length The tick length in pixels
     */
    public final void setMinTickLength(int length) {
	// This value is not serialized; readObject resets it to 200 after every load.
	this.minTickLength = length;
    }

    /**
     * Updates calibrations read from older file versions.
     *
     * @param in The object input stream
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
	in.defaultReadObject();
	// Transient fields are not restored, and field initializers do not run during deserialization,
	// so minTickLength would otherwise be 0.
	this.minTickLength = 200;

	// The version is read from shared FileIOBase state, so it must be set before this object is
	// read. A null version throws on unboxing.
	final Float version = FileIOBase.getFileVersion();

	// For files before 1.10, scaleFactor is recomputed from the stored resolution or ruler values.
	if (version < 1.10f) {
	    switch (this.mode) {
	    // Pixel mode do nothing
	    case 0:
		break;
	    // Calibration using resolution
	    case 1:
		scaleFactor = CalibrationPanel.dpiToScale(resolution);
		break;
	    // Calibration using ruler
	    case 2:
		final Unit myUnit = Unit.fromIndex(this.unitType);
		// Mode 2 needs a non-null drawing here; otherwise the exception fails the whole read.
		scaleFactor = CalibrationPanel.computeScale(this.pixelRatio, this.drawing.getLength(), myUnit);
		break;
	    default:
		//
	    }
	}

	// Use new default unit for older files
	if (version < 1.20001f) {
		// 1.2f is below 1.20001f, so files written as 1.2 also have units reset to 1.
		this.units = 1;
	}
    }

    /**
     * The unit type used by the ruler calibration.
     *
     * @serial unitType
     */
    private int unitType = 1;

    /**
     * The pixel ratio used by the ruler calibration.
     *
     * @serial pixelRatio
     */
    private double pixelRatio = 1;
}
