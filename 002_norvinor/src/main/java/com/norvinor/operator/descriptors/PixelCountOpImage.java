package com.norvinor.operator.descriptors;

import com.norvinor.mainlib.tools.JmvThread;
import com.norvinor.mainlib.tools.SwingUtils;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.media.jai.PixelAccessor;
import javax.media.jai.PlanarImage;
import javax.media.jai.ROI;
import javax.media.jai.StatisticsOpImage;
import javax.media.jai.UnpackedImageData;

/**
 * Counts the zero and non-zero pixels of a binary source image inside a ROI.
 * The "countpixels" statistic is a <code>long[2]</code> holding the two counts, swapped
 * when the palette of the source maps index 0 to a non-zero red value.
 * Progress is reported to an optional {@link JmvThread}, which may also stop the computation.
 *
 */
public final class PixelCountOpImage extends StatisticsOpImage
{
	/** The thread associated with the compute operation. */
	private JmvThread progressThread = null;
    private boolean initialized = false;
    /** Whether the sampling period may exceed the tile size. */
    private boolean periodExceedsTile;

	/**
	 * Constructs an PixelCountOpImage. The image dimensions are derived from the source image.
	 *
	 * @param source the source RenderedImage.
	 * @param roi Statistics ROI checked against source image bounds. May be null.
	 * @param xStart X sampling origin.
	 * @param yStart Y sampling origin.
	 * @param xPeriod X sampling period (not used, a period of 1 is applied).
	 * @param yPeriod Y sampling period (not used, a period of 1 is applied).
	 * @param threadObject the thread that will execute the operation.
	 */
	public PixelCountOpImage(RenderedImage source,
            ROI roi,
            int xStart, int yStart,
            int xPeriod, int yPeriod, Object threadObject)
	{
        // The periods passed in are ignored; a sampling period of 1 is always used.
        super(source, roi, xStart, yStart, 1, 1);
        if(threadObject instanceof JmvThread)
        {
            progressThread = (JmvThread)threadObject;
        }
        // With a period of 1 this is false unless tiles are smaller than one pixel.
        periodExceedsTile = (this.xPeriod > this.tileWidth ||
            this.yPeriod > this.tileHeight);
        
        if(source.getColorModel() instanceof IndexColorModel)
        {
            IndexColorModel colorModel = (IndexColorModel)source.getColorModel();
            byte[] reds = new byte[colorModel.getMapSize()];
            colorModel.getReds(reds);
            // When palette index 0 is non-zero red, the two counts are swapped in the result.
            if(reds[0] != 0)
            {
                invertedPalette = true;
            }
        }
	}

    protected final String[] getStatisticsNames()
    {
        String[]ret;
        ret = new String[1];
        ret[0] = "countpixels";
        return ret;
    }


    protected final Object createStatistics(String name)
    {
       Object accum;
       if(name.equalsIgnoreCase("countpixels"))
        {
            accum = new long[2];
        }
        else
        {
            accum = Image.UndefinedProperty;
        }
        return accum;
    }


    /**
     * Computes first coordinate  greater than or equal to <i>ix</i>
     * of the form x = j*period+origin, where x, period, origin, j are integers
     */
    private static int alignUp(int ix, int origin, int period)
    {
        // Example: ix 7, origin 2, period 3 gives remainder 2, so the result is 8.
        int rem = (ix - origin)%period;
        return rem == 0 ? ix : ix +(period-rem);
    }

    public final Object getProperty(String name)
    {
        PlanarImage src;

        Object accum;
	    if(name==null)
        {
		    throw new IllegalArgumentException("null name exception");
        }
        // Counting is serialised per image, since counters and progress state are instance fields.
        synchronized(this)
        {
            accum = createStatistics(name);
            if(!accum.equals(Image.UndefinedProperty))
		    {
		        src = getSourceImage(0);
                initialized = false;
                final int xMin = src.getMinTileX();
                final int xMax = src.getMaxTileX();
                final int yMin = src.getMinTileY();
                final int yMax = src.getMaxTileY();

                for (int ty = yMin; ty <= yMax; ty++)
                {
                    for (int tx = xMin; tx <= xMax; tx++)
                    {
                        if (this.progressThread != null && this.progressThread.checkStoppedThread())
                        {
                            // A stopped thread returns partial counts, and the property is not
                            // set.
                            return accum;
                        }

                        Rectangle bounds = getTileRect(tx, ty);

                        // Dereferences roi, so a null ROI fails here even though
                        // accumulateStatistics checks for it.
                        if(roi.intersects(bounds))
                        {
                            if (periodExceedsTile &&
                                bounds.x >= xStart &&
                                bounds.y >= yStart)
                            {
                                int xdist = (bounds.x-xStart)%xPeriod;
                                xdist = (xPeriod - xdist)%xPeriod;
                                int ydist = (bounds.y-yStart)%yPeriod;
                                ydist = (yPeriod - ydist)%yPeriod;

                                // do not compute tile if xdist or ydist
                                // is larger than the size of the tile
                                if (xdist >= bounds.width ||
                                    ydist >= bounds.height)
                                {
                                    continue;
                                }
                            }

                            // Each call returns the running totals, so stats holds the counts so
                            // far after every tile.
                            accumulateStatistics(name, src.getData(bounds), accum);
                        }
                    } // tx
                }  // ty
                setProperty(name, accum);
           } // has property
        } // sync
        return accum;
    }

    private int totalTiles, progressCount;
    private PixelAccessor pixelAccessor;

    /** Whether the palette maps index 0 to a non-zero red value. */
    private boolean invertedPalette = false;
    /** Pixel accumulators */
    private long zeroCount, nonZeroCount;
    protected final void accumulateStatistics(String name, Raster source,
        Object stats)
    {
        Rectangle bounds;
        LinkedList queue;

        // Counters reset on the first tile of each getProperty computation.
        if(!initialized)
        {
            pixelAccessor = new PixelAccessor(getSourceImage(0));

            zeroCount = 0;
            nonZeroCount = 0;

            initialized = true;
            // Used as a divisor for progress; zero tiles would divide by zero.
            totalTiles = SwingUtils.countTiles(getSourceImage(0), roi.getBounds());
            progressCount = 1;
        }
        
        bounds = getSourceImage(0).getBounds().intersection(source.getBounds());
	    if(roi == null)
        {
            // Statistics will be computed over area in the intersection of 
		    // source's bounds and the source parameter.
		    queue = new LinkedList();
		    queue.addLast(bounds);
	    }
        else
        {
            queue = roi.getAsRectangleList(bounds.x, bounds.y, bounds.width,
			    bounds.height);
            if(queue == null)
            {
                return;
            }
        }

        ListIterator it = queue.listIterator(0);
        while(it.hasNext())
        {
            // Each rectangle is aligned to the sampling grid, then shrunk by the amount moved.
            Rectangle rect = bounds.intersection((Rectangle)it.next());
            int rx = rect.x;
            int ry = rect.y;
            rect.x = alignUp(rx, xStart, xPeriod);
            rect.y = alignUp(ry, yStart, yPeriod);
            rect.width += rx - rect.x;
            rect.height += ry - rect.y;
        
            UnpackedImageData imageData = null;
            if(!rect.isEmpty())
            {
                imageData = pixelAccessor.getPixels (source, rect, 0, false);
                countPixels(imageData, rect.x, rect.y);
            }
        }

        if(progressThread != null)
        {
            // Percent of tiles done, based on the count from the first call.
            progressThread.getStatusBar().setProgress((100 * progressCount) / totalTiles);
            progressCount++;
        }

        if(name.equalsIgnoreCase("countpixels"))
        {
            long[] ret = (long[])stats;
            if(invertedPalette)
            {
                ret[0] = nonZeroCount;
                ret[1] = zeroCount;
            }
            else
            {
                ret[0] = zeroCount;
                ret[1] = nonZeroCount;
            }
        }
    }

    private void countPixels(UnpackedImageData imageData, int tx, int ty)
    {
        Rectangle rectangle = imageData.rect;
        byte tmpData[] = imageData.getByteData()[0];
        int lineStride = imageData.lineStride;
        int pixelStride = imageData.pixelStride;

        int newlinediff = lineStride*yPeriod;
        int newpixdiff = pixelStride*xPeriod;

        int right = imageData.bandOffsets[0] + rectangle.height*lineStride;
        int width = rectangle.width*pixelStride;

        // Count the sampled pixels lying inside the ROI
        for (int lineoff = imageData.bandOffsets[0]; lineoff < right; lineoff += newlinediff)
        {
            int lineEnd = lineoff + rectangle.width*pixelStride;
            for (int pixoff = lineoff; pixoff < lineEnd; pixoff += newpixdiff)
            {
                // The row is derived from lineoff / newlinediff, which gives the image row only
                // when the band offset is zero.
                if(roi.contains(pixoff%width + tx, lineoff/newlinediff + ty))
                {
                    if (tmpData[pixoff] == (byte)0)
                    {
		                ++zeroCount;
                    }
                    else
                    {
                        ++nonZeroCount;
                    }
                }
            }
        }
    }

}
