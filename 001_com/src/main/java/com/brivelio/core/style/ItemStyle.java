package com.brivelio.core.style;

import com.brivelio.core.ChartDefaults;

import java.awt.Color;
import java.awt.Font;

/**
 * Specifies options for an axis's items.
 */
public final class ItemStyle extends NestedStyle {
    /**
     * the format string for the text of the item.
     */
    String textFormattingString;

    /**
     * the position of the text in relation to the item.
     */
    int textPosition;

    /**
     * the font of the text in the item.
     */
    Font textFont;

    /**
     * the text color.
     */
    Color textColor;

    /**
     * the color of the border of the item.
     */
    Color borderColor;

    /**
     * the internal color of the item.
     */
    Color fillColor;

    /**
     * the shape of the item.
     */
    int shape;

    /**
     * the size of the item.
     */
    int size;

    /**
     * the offset in the x axis of the item.
     */
    int xOffset;

    /**
     * the offset in the y axis of the item.
     */
    int yOffset;

    /**
     * the flag indicating whether the item is enabled.
     */
    boolean xYeditable;

    /**
     * fillColor starts null, so callers of getFillColor must handle a missing fill.
     */
    public ItemStyle() {
        textFormattingString = ChartDefaults.percentFormat;
        textPosition = 0;
        textFont = ChartDefaults.labelFont;
        textColor = ChartDefaults.baseColor;
        borderColor = ChartDefaults.grayColor;
        fillColor = null;
        shape = 5;
        size = 1;
        xOffset = 0;
        yOffset = 0;
        xYeditable = true;
    }

    /**
     * Returns the shape of the point.
     *
     * @return the shape of the point.
     */

    public final int getShape() {
        return shape;
    }


    /**
     * Sets the shape of the point.
     *
     * @param psets the new shape of the point.
     */

    public final void setShape(int psets) {
        // The low three bits give 0 to 7, and the modulo folds 6 and 7 onto 0 and 1, so the stored
        // shape is always 0 to 5. For example, 14 gives 14 & 7 = 6, and 6 % 6 = 0.
        shape = (psets & 0x07) % 6;
        // The change is reported only when a parent was given; this class has no constructor that
        // sets one.
        fireChanged();
    }


    /**
     * Returns whether the data item is enabled.
     *
     * @return true if the data item is enabled.
     */

    public final boolean isEnabled() {
        return xYeditable;
    }


    /**
     * Returns the size of the data item.
     *
     * @return the size of the data item.
     */

    public final int getSize() {
        return size;
    }


    /**
     * Returns the font of the text label for the item.
     *
     * @return the font of the text label for the item.
     */

    public final Font getFont() {
        return textFont;
    }


    /**
     * Returns the color of the text label for the item.
     *
     * @return the color of the text label for the item.
     */

    public final Color getColor() {
        return textColor;
    }


    /**
     * Returns the text position of the text label for the item.
     *
     * @return the text position of the text label for the item.
     */

    public final int getPosition() {
        return textPosition;
    }


    /**
     * Returns the border color of item.
     *
     * @return the border color of item.
     */

    public final Color getBorderColor() {
        return borderColor;
    }


    /**
     * Returns the internal fill color of the item.
     *
     * @return the internal fill color of the item.
     */

    public final Color getFillColor() {
        return fillColor;
    }


    /**
     * Returns the y offset distance of the item.
     *
     * @return the y offset distance of the item.
     */

    public final int getYOffset() {
        return yOffset;
    }


    /**
     * Returns the x offset distance of the item.
     *
     * @return the x offset distance of the item.
     */

    public final int getXOffset() {
        return xOffset;
    }
}
