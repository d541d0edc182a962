package com.brivelio.core.style;

import com.brivelio.UltraChart;
import com.brivelio.core.ChartDefaults;

import java.util.Random;

/**
 * holds style settings for an axis's markers.
 */
public final class MarkerStyle
        extends BaseStyle {
    /**
     * the size of the marker.
     */
    private int size;

    /**
     * the width of the marker.
     */
    private int width;

    /**
     * the height of the marker.
     */
    private int height;

    /**
     * the shape of the marker.
     */
    private int shape;

    /**
     * the type of marker.
     */
    private int type;

    /**
     * a random value from 2 to 7.
     */
    public transient int sides;

    /**
     * the fill flag of the marker.
     */
    private boolean filled;

    public MarkerStyle() {
        this(null);
    }

    /**
     * Constructs an instance of MarkerStyle.
     *
     * @param owner the chart that owns this marker style.
     */

    public MarkerStyle(UltraChart owner) {
        super(owner);
        size        = ChartDefaults.fourCount;
        width       = ChartDefaults.fourCountB;
        height      = ChartDefaults.sevenCountB;
        shape       = 0;
        type        = ChartDefaults.fiveCount;
        // sides is set once per instance from nextInt(6), giving 2 to 7. It is transient, so a
        // deserialized marker has 0.
        sides = 2 + new Random().nextInt(6);
        filled  = false;
    }


    /**
     * Returns the size of the marker.
     *
     * @return the size of the marker.
     */

    public final int getSize() {
        return (this.size);
    }


    /**
     * Returns whether the marker has a solid fill.
     *
     * @return whether the marker has a solid fill.
     */

    public final boolean isFilled() {
        return (this.filled);
    }


    /**
     * Returns the width of the marker.
     *
     * @return the width of the marker.
     */

    public final int getWidth() {
        return (this.width);
    }


    /**
     * Returns the height of the marker.
     *
     * @return the height of the marker.
     */

    public final int getHeight() {
        return (this.height);
    }


    /**
     * Returns the shape of the marker.
     *
     * @return the shape of the marker.
     */

    public final int getShape() {
        return (this.shape);
    }


    /**
     * Returns the type of marker.
     *
     * @return the type of marker.
     */

    public final int getType() {
        return (this.type);
    }
}
