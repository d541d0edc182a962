package com.norvinor.segmentation;

import com.norvinor.mainlib.ImageSourceCombos;
import com.norvinor.mainlib.tools.JmvThread;
import com.norvinor.mainlib.tools.NumberFormats;
import com.norvinor.mainlib.tools.ProjectSaver;
import com.norvinor.operator.factory.BinaryOp;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;

import javax.media.jai.PlanarImage;
import javax.media.jai.ROIShape;

/**
 * This class represents a single segment for segmentation.
 */
public final class Segment implements Serializable
{
    /**
     * Keeping this value fixed lets previously serialized segments still be read; changing it
     * makes them fail to deserialize.
     */
    private static final long serialVersionUID = -8639414896955682407L;

    private double[] xPoints;
    private double[] yPoints;
    private String name;
    private Color color;
    private double percent;
    private PlanarImage image;
    private ArrayList subSegments;
    private boolean inverted;

    /**
     * Constructor.
     * 
     * @param name
     *            Name of this segment
     * @param color
     *            Color of this segment
     * @param xPoints
     *            The x coordinates of the color threshold polygon
     * @param yPoints
     *            The y coordinates of the color threshold polygon
     * @param image
     *            The image that this segment uses for its threshold
     * @param inverted
     *            Whether to invert the color threshold polygon
     * @param percent
     *            The current percent coverage that this segment has in the image
     */
    public Segment(String name, Color color, double[] xPoints, double[] yPoints, PlanarImage image, boolean inverted, double percent)
    {
        this.name = name;
        this.color = color;
        // The arrays are stored by reference, so later changes by the caller alter this segment's
        // threshold polygon.
        this.xPoints = xPoints;
        this.yPoints = yPoints;
        this.image = image;
        this.inverted = inverted;
        this.percent = percent;
    }

    /**
     * Returns the percent coverage of this segment to the image.
     */
    public final double getPercent()
    {
        return this.percent;
    }

    /**
     * Returns the display color used for this segment.
     */
    public final Color getColor()
    {
        return this.color;
    }

    /**
     * Returns the name of this segment.
     */
    public final String getName()
    {
        return this.name;
    }

    /**
     * Returns the y coordinates of the color threshold polygon.
     */
    public final double[] getYPoints()
    {
        return this.yPoints;
    }

    /**
     * Returns the x coordinates of the color threshold polygon.
     */
    public final double[] getXPoints()
    {
        return this.xPoints;
    }

    @Override
    public final String toString()
    {
        // The percent is kept on a 0 to 100 scale, so it is shown directly with a percent sign.
        return this.name + " (" + NumberFormats.formatDecimal(this.percent) + "%)";
    }

    /**
     * Returns any sub-segments contained within this segment.
     */
    public final ArrayList getSubSegments()
    {
        // This is null until setSubSegments has been called.
        return this.subSegments;
    }

    /**
     * Returns the image that this segment uses for its threshold.
     */
    public final PlanarImage getImage()
    {
        return this.image;
    }

    /**
     * Gets whether this segment inverts the color threshold.
     */
    public final boolean isInverted()
    {
        return this.inverted;
    }

    /**
     * Sets any sub-segments contained within this segment.
     */
    public final void setSubSegments(ArrayList subSegments)
    {
        this.subSegments = subSegments;
    }

    /**
     * Sets the percent coverage of this segment to the image.
     */
    public final void setPercent(double percent)
    {
        this.percent = percent;
    }

    /**
     * Sets the image that this segment uses for its color threshold.
     */
    public final void setImage(PlanarImage image)
    {
        this.image = image;
    }

    /**
     * Recalculates this segment based on the image.
     */
    public final void recalculate()
    {
        // Nothing is recalculated when the image cannot be rebuilt, and the stored percent stays
        // as it was.
        if (ImageSourceCombos.canBeRebuilt(this.image))
        {
            // The calculation runs asynchronously, so this method returns before the percent is
            // updated.
            RecalcTask task = new RecalcTask();
            task.start();
        }
    }

    /**
     * Returns a copy of this Segment.
     */
    public final Segment copy()
    {
        Segment result = new Segment(this.name, this.color, this.xPoints, this.yPoints, this.image, this.inverted, this.percent);
        // The copy shares the sub-segment list and the coordinate arrays with this segment, so
        // changes to either are seen by both.
        result.subSegments = this.subSegments;
        // if the attached image is not serializable then set it to null
        if (!ProjectSaver.isSerializable(this.image))
        {
            // The copy drops an image that cannot be serialized, so getImage on a copy may return
            // null while the original keeps its image.
            result.image = null;
        }
        return result;
    }

    /**
     * Task that recalculates the percent coverage of this segment in the image.
     */
    private final class RecalcTask extends JmvThread
    {
        private Segment segment;

        public RecalcTask()
        {
            super("Recalculating " + Segment.this.name + "...", true, false);
            this.segment = Segment.this;
        }

        @Override
        public final void doProcessing()
        {
            // create a binary representation of the image
            PlanarImage binaryImage = SegmentationPanel.applyColorThreshold(this.segment.image, this.segment.xPoints, this.segment.yPoints, this.segment.inverted);
            // The ratio is treated as a fraction of the whole image bounds, so 0.25 becomes a
            // coverage of 25.0 percent; -1 means the calculation failed and leaves the old percent
            // in place.
            double ratio = BinaryOp.binaryRatio(binaryImage, new ROIShape(binaryImage.getBounds()), this);
            // if the calculation failed, don't set anything
            if (ratio != -1)
            {
                // This runs on the worker thread started by recalculate, so readers of getPercent
                // may see the old value until it finishes.
                this.segment.setPercent(ratio * 100);
            }
        }
    }
}
