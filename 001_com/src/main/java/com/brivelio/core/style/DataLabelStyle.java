package com.brivelio.core.style;

import com.brivelio.UltraChart;
import com.a.a.b.text.ColorUtils;
import com.brivelio.core.ChartDefaults;

import java.awt.Color;
import java.awt.Font;

/**
 * holds style settings for the data label item labels.
 */
public final class DataLabelStyle
        extends ChartElement {
    /**
     * the type of the label.
     */
    private int labelType = ChartDefaults.barWidthMode;

    /**
     * the specifier of how the label format is determined.
     */
    private int formatType = ChartDefaults.columnCount;

    /**
     * If specified, the custom label format.
     */
    private String customFormat;

    /**
     * the font of the label.
     */
    private Font font = ChartDefaults.baseFont;

    /**
     * the color of the label.
     */
    private Color textColor = ChartDefaults.baseColor;

    /**
     * the label color for index 2.
     */
    private Color fillColor = ChartDefaults.titleColor;

    /**
     * the label color for index 0.
     */
    private Color outlineColor = ChartDefaults.shadowColor;

    /**
     * the label color for index 3.
     */
    private Color backgroundColor = ChartDefaults.highlightColor;

    /**
     * the label color for any other index.
     */
    private Color defaultColor = ChartDefaults.outlineColor;

    /**
     * the alpha applied to the label colors when above 0.
     */
    private int labelSize = ChartDefaults.alphaLevel;

    /**
     * the number of decimal digits to show for data label values.
     */
    private int precision = 0;

    /**
     * the anchor position of the label.
     */
    private int anchor = ChartDefaults.titleRows;

    /**
     * the offset of the label in relation to the item.
     */
    private int offset = ChartDefaults.offsetDefault;

    /**
     * the flag indicating whether the item's label should be shown.
     */
    private boolean showLabel = ChartDefaults.labelsVisible;

    /**
     * the flag indicating whether the item's value should be shown.
     */
    private boolean showValue = ChartDefaults.axesVisible;

    /**
     * the flag indicating whether this data label is suppressed.
     */
    private boolean suppressed = false;

    public DataLabelStyle() {
    }


    /**
     * Constructs an instance of DataLabelStyle for the given chart.
     *
     * @param owner the owner of this data label.
     */

    public DataLabelStyle(UltraChart owner) {
        super(owner);
    }


    /**
     * Constructs an instance of DataLabelStyle with the given arguments.
     *
     * @param fillColor            not used.
     * @param textColor            not used.
     * @param outlineColor         not used.
     * @param backgroundColor      not used.
     * @param labelSize            not used.
     * @param textFormattingString not used.
     * @param customFormat         the custom format of the data label.
     * @param flags                the encoded label settings.
     */

    public DataLabelStyle(Color fillColor, Color textColor, Color outlineColor, Color backgroundColor, Color labelSize, String textFormattingString, String customFormat, int flags) {
        // Each field comes from the packed flags through extractBits, called with an offset and a
        // mask value. Ranges overlap, for example offset 0 with mask 3 and offset 2 with mask 4,
        // so one bit pattern can feed two fields.
        this.labelType = ColorUtils.extractBits(flags, 0, 3);
        this.formatType = ColorUtils.extractBits(flags, 2, 4);
        this.customFormat = customFormat;
        // The alpha comes from the flags with mask 255. A decoded 0 means getColorAt leaves colors
        // at their own alpha.
        this.labelSize = ColorUtils.extractBits(flags, 12, 255);
        this.precision = ColorUtils.extractBits(flags, 5, 4);
        this.anchor = ColorUtils.extractBits(flags, 8, 7);
        // Bit 2048 is tested on its own, separately from the anchor field taken at offset 8.
        this.showLabel = ColorUtils.hasBits(flags, 2048);
        this.offset = ColorUtils.extractBits(flags, 25, 7);
        this.showValue = ColorUtils.hasBits(flags, 268435456);
    }


    /**
     * Returns the type of data label this represents.
     *
     * @return the type of data label this represents.
     */

    public final int getLabelType() {
        return labelType;
    }


    /**
     * Returns whether the value should be shown.
     *
     * @return true if the value should be shown.
     */

    public final boolean isShowValue() {
        return showValue;
    }


    /**
     * Returns whether the label should be shown.
     *
     * @return true if the label should be shown.
     */

    public final boolean isShowLabel() {
        return showLabel;
    }


    /**
     * Returns true if this data label is suppressed.
     *
     * @return true if this data label is suppressed.
     */

    public final boolean isSuppressed() {
        return suppressed;
    }


    /**
     * Returns the font of the data label.
     *
     * @return the font of the data label.
     */

    public final Font getFont() {
        return font;
    }


    /**
     * Returns the color of the data label based on the given index (0: outlineColor, 1: textColor, 2: fillColor, 3: backgroundColor, otherwise defaultColor). All but the text color take the label alpha when it is above 0.
     *
     * @param i the index of the desired color.
     * @return a Color object with the desired color.
     */

    public final Color getColorAt(int i) {
        // Any index outside 0 to 3, including negative ones, falls through to defaultColor.
        Color color = defaultColor;

        if (i == 0) {
            color = outlineColor;
        } else if (i == 1) {
            // The text color is returned unchanged and never takes the label alpha.
            return (textColor);
        } else if (i == 2) {
            color = fillColor;
        } else if (i == 3) {
            color = backgroundColor;
        }

        // When labelSize is above 0, a new Color is built with that alpha and the stored colors
        // stay untouched; a null color is returned as is. For example, with labelSize 205, an
        // outline of (224, 224, 240) comes back as (224, 224, 240, 205).
        if (color != null && labelSize > 0) {
            return (new Color(color.getRed(), color.getGreen(), color.getBlue(), labelSize));
        }

        return (color);
    }


    /**
     * Returns the number of decimal places in the data label value.
     *
     * @return the number of decimal places in the data label value.
     */

    public final int getPrecision() {
        return precision;
    }


    /**
     * Returns the anchor position of the label.
     *
     * @return the anchor position of the label.
     */

    public final int getAnchor() {
        return anchor;
    }


    /**
     * Returns the label's offset from the value item.
     *
     * @return the label's offset from the value item.
     */

    public final int getOffset() {
        return offset;
    }


    /**
     * Returns the format specifier for the text of the label.
     *
     * @return the format specifier for the text of the label.
     */

    public final String getLabelText() {
        // Format type 0 gives null, which means no text. Types 1 to 3 pick a shared template, and
        // any other value, including negative ones, returns customFormat, which may itself be
        // null.
        switch (formatType) {
            case 0:
                return (null);

            case 1:
                return (ChartDefaults.dataValueFormat);

            case 2:
                return (ChartDefaults.itemDataFormat);

            case 3:
                return (ChartDefaults.rowColumnFormat);

            default:
                return (customFormat);
        }
    }
}
