package com.brivelio.core.style;

import com.brivelio.core.ChartDefaults;

import java.awt.Color;
import java.awt.Font;

/**
 * holds the label style for an axis.
 */
public final class LabelStyle
        extends NestedStyle {
    /**
     * the text of the label.
     */
    private String text = ChartDefaults.dataValueTemplate;

    /**
     * the formatting string for the label.
     */
    private String textFormattingString = ChartDefaults.seriesLabelText;

    /**
     * the flag determining whether the label is visible.
     */
    private boolean visible = true;

    /**
     * the font of the label.
     */
    private Font font = ChartDefaults.smallFont;

    /**
     * the color of the label.
     */
    private Color color = ChartDefaults.textColor;

    /**
     * the alignment of the label.
     */
    private int align = ChartDefaults.lineWidth;

    /**
     * the label mode; 1 for a label of kind 1, otherwise 0.
     */
    private int mode = 0;

    /**
     * Builds a label with no parent, so setText and setFormat change the fields but notify no one.
     */
    public LabelStyle() {
    }


    /**
     * Constructs an instance of LabelStyle.
     *
     * @param parent the parent of this style.
     * @param kind   specifies the label kind.
     */

    LabelStyle(ChartElement parent, int kind) {
        super(parent);
        // Kind 1 gets alignment 0; every other kind takes ChartDefaults.lineWidth, which is 1
        // unless that static has been changed.
        align = kind == 1 ? 0 : ChartDefaults.lineWidth;
        // Mode only tells kind 1 apart from the rest, so kinds 0, 2 and higher all give mode 0.
        mode = kind == 1 ? 1 : 0;
    }


    /**
     * Returns true if the label is visible.
     *
     * @return true if the label is visible.
     */

    public final boolean isVisible() {
        return visible;
    }


    /**
     * Returns the text of the label.
     *
     * @return the text of the label.
     */

    public final String getText() {
        return text;
    }


    /**
     * Sets the text of the label.
     *
     * @param value the new text for the label.
     */

    public final void setText(String value) {
        text = value;
        // Runs after the field is set, so the parent's owner refreshes with the new text in place.
        fireChanged();
    }


    /**
     * Returns the formatting string for the label.
     *
     * @return the formatting string for the label.
     */

    public final String getFormat() {
        return textFormattingString;
    }


    /**
     * Sets the format string for the label
     *
     * @param format the new format string
     */

    public final void setFormat(String format) {
        textFormattingString = format;
        fireChanged();
    }


    /**
     * Returns the font of the label.
     *
     * @return the font of the label.
     */

    public final Font getFont() {
        // A null font is never returned; the shared small font stands in for it.
        return font == null ? ChartDefaults.smallFont : font;
    }


    /**
     * Returns the color of the label.
     *
     * @return the color of the label.
     */

    public final Color getColor() {
        return color == null ? ChartDefaults.textColor : color;
    }


    /**
     * Returns the label alignment flags.
     *
     * @return the label alignment flags.
     */

    public final int getAlignment() {
        return align;
    }


    /**
     * Returns the mode of this label.
     *
     * @return the mode of this label.
     */

    public final int getMode() {
        return mode;
    }
}
