package com.norvinor.segmentation;

import java.awt.Color;
import java.io.Serializable;

/** The Class SegmentRecord. */
public final class SegmentRecord implements NamedItem, Serializable
{
    private static final long serialVersionUID = -370674422718515743L;

    private String name;

    private RegionShape region;

    private Color color;

    private Color borderColor;

    private boolean filled;

    private boolean hidden;

    private boolean locked;

    private int thickness;

    private int level;

    /**
     * The x and y arrays and the selected flags are held by reference; the setters and getters
     * neither copy them nor check that their lengths match.
     */
    private double[] xValues;

    private double[] yValues;

    private boolean[] selectedFlags;

    /**
     * Instantiates a new segment record.
     *
     * @param color
     *            the color
     * @param filled
     *            the filled
     * @param hidden
     *            the hidden
     * @param borderColor
     *            the border color
     * @param xValues
     *            the x values
     * @param yValues
     *            the y values
     * @param thickness
     *            the thickness
     * @param level
     *            the level
     * @param selectedFlags
     *            the selected flags
     * @param region
     *            the region
     * @param locked
     *            the locked
     */
    public SegmentRecord(Color color, boolean filled, boolean hidden, Color borderColor,
            double[] xValues, double[] yValues, int thickness, int level, boolean[] selectedFlags,
            RegionShape region, boolean locked)
    {
        // The name is not set by the constructor, so it stays null until setName is called;
        // toString then returns null.
        this.color = color;
        this.filled = filled;
        this.hidden = hidden;
        this.borderColor = borderColor;
        this.xValues = xValues;
        this.yValues = yValues;
        this.thickness = thickness;
        this.level = level;
        this.selectedFlags = selectedFlags;

        // The region may be null; nothing in this class checks it.
        this.region = region;

        /* If locked or not */
        this.locked = locked;
    }

    /**
     * Sets the name.
     *
     * @param name
     *            the new name
     */
    public final void setName(String name)
    {
        this.name = name;
    }

    /**
     * Sets the border color.
     *
     * @param borderColor
     *            the new border color
     */
    public final void setBorderColor(Color borderColor)
    {
        this.borderColor = borderColor;
    }

    /**
     * Sets the thickness.
     *
     * @param thickness
     *            the new thickness
     */
    public final void setThickness(int thickness)
    {
        this.thickness = thickness;
    }

    /**
     * Sets the level.
     *
     * @param level
     *            the new level
     */
    public final void setLevel(int level)
    {
        this.level = level;
    }

    /**
     * Sets the x values.
     *
     * @param values
     *            the new x values
     */
    public final void setXValues(double[] values)
    {
        xValues = values;
    }

    /**
     * Sets the checks if is hidden.
     *
     * @param hidden
     *            the new hidden
     */
    public final void setHidden(boolean hidden)
    {
        this.hidden = hidden;
    }

    /**
     * Sets the y values.
     *
     * @param values
     *            the new y values
     */
    public final void setYValues(double[] values)
    {
        yValues = values;
    }

    /**
     * Sets the checks if is filled.
     *
     * @param filled
     *            the new filled
     */
    public final void setFilled(boolean filled)
    {
        this.filled = filled;
    }

    /**
     * Sets the locked.
     *
     * @param locked
     *            the new locked
     */
    public final void setLocked(boolean locked)
    {
        this.locked = locked;
    }

    /**
     * Sets the selected flags.
     *
     * @param flags
     *            the new selected flags
     */
    public final void setSelectedFlags(boolean[] flags)
    {
        selectedFlags = flags;
    }

    /**
     * Sets the region.
     *
     * @param region
     *            the new region
     */
    public final void setRegion(RegionShape region)
    {
        this.region = region;
    }

    /**
     * Gets the name.
     *
     * @return the name
     */
    public final String getName()
    {
        return name;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString()
    {
        return name;
    }

    /**
     * Checks if is filled.
     *
     * @return true, if is filled
     */
    public final boolean isFilled()
    {
        return filled;
    }

    /**
     * Gets the color.
     *
     * @return the color
     */
    public final Color getColor()
    {
        return color;
    }

    /**
     * Checks if is hidden.
     *
     * @return true, if is hidden
     */
    public final boolean isHidden()
    {
        return hidden;
    }

    /**
     * Gets the border color.
     *
     * @return the border color
     */
    public final Color getBorderColor()
    {
        return borderColor;
    }

    /**
     * Gets the thickness.
     *
     * @return the thickness
     */
    public final int getThickness()
    {
        return thickness;
    }

    /**
     * Gets the level.
     *
     * @return the level
     */
    public final int getLevel()
    {
        return level;
    }

    /**
     * Gets the x values.
     *
     * @return the x values
     */
    public final double[] getXValues()
    {
        return xValues;
    }

    /**
     * Gets the y values.
     *
     * @return the y values
     */
    public final double[] getYValues()
    {
        return yValues;
    }

    /**
     * Gets the selected flags.
     *
     * @return the selected flags
     */
    public final boolean[] getSelectedFlags()
    {
        return selectedFlags;
    }

    /**
     * Gets the region.
     *
     * @return the region
     */
    public final RegionShape getRegion()
    {
        return region;
    }

    /**
     * Checks if is locked.
     *
     * @return true, if is locked
     */
    public final boolean isLocked()
    {
        return locked;
    }

}
