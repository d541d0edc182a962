package com.norvinor.operator.descriptors;

import java.awt.Rectangle;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.Map;

import javax.media.jai.ImageLayout;
import javax.media.jai.PointOpImage;
import javax.media.jai.RasterAccessor;
import javax.media.jai.RasterFormatTag;

/**
 * Bitwise inversion of a packed binary image, so the output pixel value of each bit is flipped.
 */
final class NotOpImage extends PointOpImage
{
	public NotOpImage(RenderedImage source, Map configuration, ImageLayout l)
	{
		super(source, l, configuration, true);
	}

	/** Inverts every bit of the binary source data into the destination.
	 * @param sources the source rasters
	 * @param dest the destination raster
	 * @param destRect the rectangle to be computed
	 */
	protected final void computeRect(Raster[] sources, WritableRaster dest, Rectangle destRect)
	{
		// Set the destination pixels (within the rectangle to be computed) to
		// opposite byte value
		RasterFormatTag[] formatTags = getFormatTags();
		
		// Source and destination use the same rectangle, so packed bytes line up one to one.
		RasterAccessor srcRA = new RasterAccessor(sources[0], destRect, formatTags[0],
		    getSourceImage(0).getColorModel());
		RasterAccessor dstRA = new RasterAccessor(dest, destRect, formatTags[1], getColorModel());

        final byte srcBin[] = srcRA.getBinaryDataArray();
        final byte dstBin[] = dstRA.getBinaryDataArray();
        // Loops over whole packed bytes; padding bits in a row's last byte are inverted too.
        final int pixelsToProcess = dstBin.length;
        
        for(int i = 0; i < pixelsToProcess; i++)
        {
            dstBin[i] = (byte)(~srcBin[i]);
        }

        // Needed to write the packed copy back into the destination raster.
        dstRA.copyBinaryDataToRaster();
	}
}
