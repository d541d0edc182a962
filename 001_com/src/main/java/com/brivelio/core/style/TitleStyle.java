package com.brivelio.core.style;

import com.brivelio.UltraChart;
import com.brivelio.core.ChartDefaults;

import java.awt.Color;
import java.awt.Font;

/**
 * holds the title style for a chart.
 */
public final class TitleStyle extends ChartElement {
    /**
     * the size of the border of the title.
     */
    private int borderWidth;

    /**
     * the font of the title.
     */
    private Font font;

    /**
     * the color of the title.
     */
    private Color color;

    /**
     * the spacing of the title.
     */
    private int spacing;

    /**
     * the shadow color of the title.
     */
    private Color shadowColor;

    /**
     * the color of the border of the title.
     */
    private Color borderColorAlt;

    /**
     * the alignment of the title.
     */
    private int alignment;

    /**
     * the rotation of the title.
     */
    private int rotation;

    /**
     * the visibility of the title.
     */
    private boolean visible;

    /**
     * the maximum width of the title.
     */
    private int maxWidth;

    /**
     * the contents of the title, which can be a template for dynamic titles.
     */
    private String text;

    /**
     * the padding of the title.
     */
    private PaddingStyle padding;

    /**
     * Delegates so that the no-owner build gets the same field defaults as the owner build.
     */
    public TitleStyle() {
        this(null);
    }

    /**
     * Constructs a TitleStyle for the given chart.
     *
     * @param owner the chart that owns this style.
     */

    public TitleStyle(UltraChart owner) {
        super(owner);
        // The fields come from shared statics whose names do not match their use here, so changing
        // one of those statics also changes title styles.
        this.borderWidth = ChartDefaults.defaultFontSize;
        this.font        = ChartDefaults.defaultAxisFont;
        this.color       = ChartDefaults.defaultAxisColor;
        this.spacing     = ChartDefaults.barPadding;
        this.shadowColor = ChartDefaults.lightGray;
        this.borderColorAlt  = ChartDefaults.blueColor;
        this.alignment = ChartDefaults.defaultCount;
        this.rotation  = 0;
        // A new title always starts hidden.
        this.visible       = false;
        this.maxWidth      = ChartDefaults.maxAlpha;
        this.text = ChartDefaults.itemLabelFormat;
        // The padding is nested with this title as its parent, so padding changes go through this
        // title's notifyChange.
        this.padding       = new PaddingStyle(this, ChartDefaults.defaultInsetsAlt);
    }

    /**
     * Returns the visibility status of the title.
     *
     * @return visibility status of the title.
     */

    public final boolean isVisible() {
        return (this.visible);
    }

    /**
     * Returns the border size of the title.
     *
     * @return the border size of the title.
     */

    public final int getBorderWidth() {
        return (this.borderWidth);
    }

    /**
     * Returns the spacing of the title.
     *
     * @return the spacing of the title.
     */

    public final int getSpacing() {
        return (this.spacing);
    }

    /**
     * Returns the font of the title.
     *
     * @return the font of the title.
     */

    public final Font getFont() {
        return (this.font);
    }

    /**
     * Returns the color of the title.
     *
     * @return the color of the title.
     */

    public final Color getColor() {
        return (this.color);
    }

    /**
     * Returns the shadow color of the title.
     *
     * @return the shadow color of the title.
     */

    public final Color getShadowColor() {
        return (this.shadowColor);
    }

    /**
     * Returns the alignment mode of the title.
     *
     * @return the alignment mode of the title.
     */

    public final int getAlignment() {
        return (this.alignment);
    }

    /**
     * Returns the border color of the title.
     *
     * @return the border color of the title.
     */

    public final Color getBorderColor() {
        return (this.borderColorAlt);
    }


    /**
     * Returns the padding of the title.
     *
     * @return the padding of the title.
     */

    public final PaddingStyle getPadding() {
        return (this.padding);
    }


    /**
     * Returns the rotation of the title.
     *
     * @return the rotation of the title.
     */

    public final int getRotation() {
        return (this.rotation);
    }


    /**
     * Returns the maximum width of the title.
     *
     * @return the maximum width of the title.
     */

    public final int getMaxWidth() {
        return (this.maxWidth);
    }


    /**
     * Returns the text of the title.
     *
     * @return the text of the title.
     */

    public final String getText() {
        return (this.text);
    }
}
