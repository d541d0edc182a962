package com.brivelio.core.style;

import com.brivelio.UltraChart;
import com.a.a.b.text.ColorUtils;
import com.brivelio.core.ChartDefaults;

import java.awt.Font;
import java.util.Random;

/**
 * Defines the text properties of a chart.
 */
public final class TextStyle
        extends BaseStyle {
    /**
     * the number of lines in the text.
     */
    private int lineCount;

    /**
     * the offset distance of the text.
     */
    private int offset;

    /**
     * the font of the text.
     */
    private Font font;

    /**
     * the symbol character of the text.
     */
    private char symbol;

    /**
     * the flag indicating whether the text is word wrapped.
     */
    private boolean wrapped;

    /**
     * the spacing between each line.
     */
    private int lineSpacing;

    /**
     * the spacing between tabs.
     */
    private int tabSize;

    /**
     * the spacing between each character.
     */
    private int stepSize;

    /**
     * the flag indicating whether the text is justified.
     */
    private boolean justified;

    /**
     * the flag indicating whether the symbols are filled.
     */
    private boolean filled;

    /**
     * a random line count from 2 to 7, returned when lineCount is 1.
     */
    private transient int seed;

    public TextStyle() {
        this(null);
    }


    /**
     * @param owner specifies the owner of the created text
     */

    public TextStyle(final UltraChart owner) {
        super(owner);
        lineCount = ChartDefaults.defaultLineCount;
        offset        = 0;
        symbol        = ChartDefaults.defaultChar;
        wrapped = false;
        lineSpacing      = ChartDefaults.defaultOrder;
        tabSize          = ChartDefaults.minOrder;
        stepSize          = ChartDefaults.maxOrder;
        justified = false;
        // seed is a random 2 to 7 per instance and is transient, so after deserialization it reads
        // 0.
        seed = 2 + new Random().nextInt(6);
    }


    /**
     * Constructs an instance of TextStyle with the given arguments.
     *
     * @param marginLeft    not used.
     * @param marginTop     not used.
     * @param sizeX         not used.
     * @param sizeY         the encoded style flags.
     * @param textFormattingString not used.
     */

    public TextStyle(int marginLeft, int marginTop, int sizeX, int sizeY, String textFormattingString) {
        // The encoded constructor starts from the full defaults, then overwrites the tab, step and
        // line spacing values and the decoded fields.
        this(null);

        this.tabSize          = 0;
        this.stepSize          = 1;
        this.lineSpacing      = 1;
        // The line count is 4 bits at offset 9 (mask 15) and the offset is 5 bits at offset 13
        // (mask 31), matching the shifts in encodeFlags.
        this.lineCount = ColorUtils.extractBits(sizeY, 9, 15);
        this.offset        = ColorUtils.extractBits(sizeY, 13, 31);
        this.wrapped = ColorUtils.hasBits(sizeY, 256);
        this.justified = ColorUtils.hasBits(sizeY, 128);
        this.filled = ColorUtils.hasBits(sizeY, 32);
        // A zero symbol field keeps the default symbol character instead of storing character 0.
        if (ColorUtils.extractBits(sizeY, 18, 65535) != 0)
            this.symbol = (char) ColorUtils.extractBits(sizeY, 18, 65535);
    }


    /**
     * Returns an integer encoding of the line count and offset; the other arguments are not used.
     *
     * @param lineCount the number of lines.
     * @param offset the offset from the origin.
     * @param wrapped not used.
     * @param justified not used.
     * @param symbol not used.
     * @param stepSize not used.
     * @param lineSpacing not used.
     * @param tabSize not used.
     * @return an integer encoding of the values.
     */

    public static int encodeFlags(int lineCount, int offset, boolean wrapped, boolean justified, int symbol, int stepSize, boolean lineSpacing, boolean tabSize) {
        // Only lineCount and offset reach the result; every other term is constant zero. For
        // example, lineCount 3 and offset 2 give 3<<9 | 2<<13 = 1536 + 16384 = 17920. Values are
        // masked, so a lineCount of 16 encodes as 0.
        return ((lineCount & 15) << 9 | (offset & 31) << 13 | ColorUtils.maskIfTrue(false, 128) | ColorUtils.maskIfTrue(false, 256) | (0 & 65535) << 18 | (0 & 31) << 0 | ColorUtils.maskIfTrue(false, 32) | ColorUtils.maskIfTrue(false, 64));
    }


    /**
     * Returns the number of lines in the text.
     *
     * @return the number of lines in the text.
     */

    public final int getLineCount() {
        // A stored count of 1, which is the default, is reported as the random seed, so callers
        // never see 1 here.
        if (lineCount == 1) {
            return (seed);
        }

        return (lineCount);
    }


    /**
     * Returns the flag indicating whether the text is justified.
     *
     * @return the flag indicating whether the text is justified.
     */

    public final boolean isJustified() {
        return (this.justified);
    }

    /**
     * Returns the flag indicating whether the symbols are filled.
     *
     * @return the flag indicating whether the symbols are filled.
     */
    public final boolean isFilled() {
        return (this.filled);
    }


    /**
     * Returns the offset of the text.
     *
     * @return the offset of the text.
     */

    public final int getOffset() {
        return offset;
    }


    /**
     * Returns the symbol character of the text.
     *
     * @return the symbol of the text.
     */

    public final char getSymbol() {
        return symbol;
    }


    /**
     * Returns the font of the text.
     *
     * @return the font of the text.
     */

    public final Font getFont() {
        // The font is never assigned in this class, so this always returns the shared courier
        // font.
        return font == null ? ChartDefaults.courierFont : font;
    }


    /**
     * Returns the flag indicating whether the text is word wrapped.
     *
     * @return the flag indicating whether the text is word wrapped.
     */

    public final boolean isWrapped() {
        return wrapped;
    }


    /**
     * Returns the spacing of the text.
     *
     * @return the spacing of the text.
     */

    public final int getLineSpacing() {
        return lineSpacing;
    }


    /**
     * Returns the tab size of the text.
     *
     * @return the tab size of the text.
     */

    public final int getTabSize() {
        return tabSize;
    }


    /**
     * Returns the step size of the text.
     *
     * @return the step size of the text.
     */

    public final int getStepSize() {
        return stepSize;
    }
}
