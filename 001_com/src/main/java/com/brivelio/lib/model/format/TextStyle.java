/*
 * Mutable text style for chart labels: font, color, decoration flags, alignment, rotation, and a
 * side and digit precision used for 3D point labels. The no-argument constructor seeds font, color
 * and horizontal alignment from ChartDefaults. Setters accept any int, reducing alignment to 0..3
 * and rotation to 0..2.
 */
package com.brivelio.lib.model.format;

import com.brivelio.core.ChartDefaults;

import java.awt.Color;
import java.awt.Font;

public final class TextStyle
{

    private Font  font;

    private Color color;

    private boolean outline;

    private int horizontalAlign;

    private int verticalAlign;

    private int rotation;

    private boolean underline;

    private boolean strikethrough;
    /** side of its anchor point a 3D point label is placed on */
    private int side;
    /** decimal digits of the values shown in the text */
    private int precision;

    public TextStyle()
    {
        font = ChartDefaults.labelFont;
        color = ChartDefaults.baseColor;
        outline = false;
        underline = false;
        strikethrough = false;
        horizontalAlign = ChartDefaults.borderSize;
        verticalAlign = 0;
        rotation = 0;
    }

    public TextStyle(Font font, Color color, boolean outline, boolean underline, boolean strikethrough, int align,
                     int valign, int rotation)
    {
        this.font = font;
        this.color = color;
        this.outline = false;
        this.underline = false;
        this.strikethrough = false;
        horizontalAlign = align & 0x03;
        verticalAlign = 0;
        // Rotation is masked to 0..3, then taken modulo 3, so 3 maps to 0; for example 5 masks to
        // 1 and stays 1, and -1 masks to 3 and becomes 0.
        this.rotation = (rotation & 0x03) % 3;
    }

    public TextStyle(Font font, Color color, int align, int valign)
    {
        this.font = font;
        this.color = color;
        horizontalAlign = 2;
        verticalAlign = 2;
    }

    public final Font getFont()
    {
        return font;
    }

    public final void setFont(Font font)
    {
        this.font = font;
    }

    public final Color getColor()
    {
        return color;
    }

    public final void setColor(Color color)
    {
        this.color = color;
    }

    public final boolean isOutline()
    {
        return outline;
    }

    public final void setOutline(boolean outline)
    {
        this.outline = outline;
    }

    public final int getHorizontalAlign()
    {
        return horizontalAlign;
    }

    public final void setHorizontalAlign(int align)
    {
        // Only the two low bits are kept, so 4 wraps to 0 and 6 to 2; no other range check is
        // made.
        horizontalAlign = align & 0x03;
    }

    public final int getVerticalAlign()
    {
        return verticalAlign;
    }

    public final void setVerticalAlign(int valign)
    {
        // Uses the same two-bit masking as the horizontal alignment, giving 0..3.
        verticalAlign = valign & 0x03;
    }

    public final boolean isUnderline()
    {
        return underline;
    }

    public final int getRotation()
    {
        // The stored rotation is reported only while the global ChartDefaults.trueFlagB is set;
        // otherwise callers see 0, and the stored value stays for later.
        return ChartDefaults.trueFlagB ? rotation : 0;
    }

    public final void setRotation(int rotation)
    {
        // Uses the same folding as the constructor, so 3 becomes 0 and negative input is brought
        // into 0..2.
        this.rotation = (rotation & 0x03) % 3;
    }

    public final boolean isStrikethrough()
    {
        return strikethrough;
    }

    public final void setStrikethrough(boolean strikethrough)
    {
        this.strikethrough = strikethrough;
    }

    public final void setSide(int side)
    {
        this.side = side;
    }

    public final void setPrecision(int precision)
    {
        this.precision = precision;
    }

}
