package com.example.drawing.shape;

import com.brivelio.core.ChartDefaults;

import java.awt.Font;

/**
 * Text shape with handles*/
public final class TextShape extends PointShape {
    /**
     * Font type of this text */
    public Font font;
    /**
     * Mnemonic character */
    public char mnemonic = '\0';
    public HandleShape[] handles;

    /**
     * @param p_Position the handles of the shape
     * @param p_Font the font, its size is used as the shape size
     * @param p_Mnemonic mnemonic character*/
    public TextShape(HandleShape[] p_Position, java.awt.Font p_Font, char
            p_Mnemonic) {
        // A null font falls back to the default font, so the size below is always read from a real
        // font.
        if (p_Font == null) p_Font = ChartDefaults.courierFont;
        size = p_Font.getSize();

        handles = p_Position;
        font = p_Font;
        mnemonic = p_Mnemonic;
        hittable = true;
    }

    public TextShape(HandleShape[] p_Position, int x, int y) {
        super(x, y);
        handles = p_Position;
        hittable = true;
    }

    /**
     * The handles are searched as children before the text itself during hit tests.
     */
    public final Shape[] getChildren() {
        return handles;
    }

    public final int getType() {
        return Shape.T_TEXT_MARK;
    }
}
