/*
 * Holds the settings of one named template as plain mutable state. These are display options (fill
 * color, visibility, filling, outline color), numeric parameters (coefficient and offset arrays, a
 * min/max value pair, band count, scale, level and window size), a boolean mask, a RegionShape, a
 * Figure2 region, and index and order values. The constructor sets every field except the name,
 * which stays null until setName is called. Arrays and the region are stored and returned by
 * reference, so a caller that changes them changes the template.
 */
package com.norvinor.segmentation;

import com.norvinor.drawing.Figure2;

import java.awt.Color;
import java.io.Serializable;

public final class Template implements NamedItem, Serializable {

    /**
     * Fixed so that serialized templates stay readable while the field layout stays compatible;
     * serialization also needs the Figure2 and RegionShape values, when not null, to be
     * serializable themselves.
     */
    private static final long serialVersionUID = 7598448881483759672L;
    private String name;
    private boolean visible;
    /**
     * Set only through the constructor; the class has no setter for it.
     */
    private Color color;
    private boolean filled;
    private Color outlineColor;
    private double[] coefficients;
    private double[] offsets;
    private int minValue;
    private int maxValue;
    private int bandCount;
    private double scale;
    private int level;
    /**
     * Window size, read and written through getWindow and setWindow.
     */
    private int size;
    private boolean[] mask;
    private RegionShape method;
    private boolean enabled;
    private Figure2 region;
    private int index;
    private int order;

    /**
     * Each argument goes to the field of the same name, except bcount, which becomes bandCount,
     * and size, which becomes the window size.
     */
    public Template(Color color, boolean visible, boolean filled, Color outlineColor, double[] coefficients,
            double[] offsets, int minValue, int maxValue, int bcount, double scale, int level, int size,
            Figure2 region, int index, int order, boolean[] mask, RegionShape method, boolean enabled) {
        this.color = color;
        this.visible = visible;
        this.filled = filled;
        this.outlineColor = outlineColor;
        this.coefficients = coefficients;
        this.offsets = offsets;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.bandCount = bcount;
        this.scale = scale;
        this.level = level;
        this.size = size;
        this.region = region;
        this.index = index;
        this.order = order;
        this.mask = mask;
        this.method = method;
        this.enabled = enabled;
    }

    public void setName(String val) {
        this.name = val;
    }

    public void setOutlineColor(Color val) {
        this.outlineColor = val;
    }

    public void setCoefficients(double[] val) {
        this.coefficients = val;
    }

    public void setFilled(boolean val) {
        this.filled = val;
    }

    public void setOffsets(double[] val) {
        this.offsets = val;
    }

    public void setVisible(boolean val) {
        this.visible = val;
    }

    public void setMask(boolean[] val) {
        this.mask = val;
    }

    public void setMethod(RegionShape val) {
        this.method = val;
    }

    public void setEnabled(boolean val) {
        this.enabled = val;
    }

    public void setLevel(int val) {
        this.level = val;
    }

    public void setBandCount(int val) {
        this.bandCount = val;
    }

    public void setScale(double val) {
        this.scale = val;
    }

    public void setWindow(int val) {
        this.size = val;
    }

    public void setRegion(Figure2 val) {
        this.region = val;
    }

    public void setIndex(int val) {
        this.index = val;
    }

    public void setMaxValue(int val) {
        this.maxValue = val;
    }

    public void setOrder(int val) {
        this.order = val;
    }

    public void setMinValue(int val) {
        this.minValue = val;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the name so that lists showing templates, such as the editor's JList, display it;
     * gives null before setName is called.
     */
    public String toString() {
        return this.name;
    }

    public boolean isVisible() {
        return visible;
    }

    public Color getColor() {
        return color;
    }

    public boolean isFilled() {
        return filled;
    }

    public Color getOutlineColor() {
        return outlineColor;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public double[] getCoefficients() {
        return coefficients;
    }

    public double[] getOffsets() {
        return offsets;
    }

    public boolean[] getMask() {
        return this.mask;
    }

    public RegionShape getMethod() {
        return this.method;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public int getLevel() {
        return level;
    }

    public int getBandCount() {
        return bandCount;
    }

    public double getScale() {
        return scale;
    }

    public int getWindow() {
        return size;
    }

    public Figure2 getRegion() {
        return region;
    }

    public int getIndex() {
        return index;
    }

    public int getOrder() {
        return order;
    }
}
