/*
 * Replaces each byte sample with the mean of whichever of four overlapping square sub-windows
 * around it has the lowest spread. The constructor pads the source through the border extender so
 * every window has data. computeRect maps the destination rectangle onto the padded source and
 * passes both accessors to applyMinVariance. When the destination accessor worked on a copy, the
 * results are clamped and copied back to the raster.
 */
package com.norvinor.operator.background;

import java.awt.Rectangle;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.Map;

import javax.media.jai.AreaOpImage;
import javax.media.jai.BorderExtender;
import javax.media.jai.ImageLayout;
import javax.media.jai.RasterAccessor;
import javax.media.jai.RasterFormatTag;

public final class MinVarianceOpImage extends AreaOpImage
{

    public MinVarianceOpImage(RenderedImage source, BorderExtender extender, 
    							Map config, ImageLayout layout, int size)
    {
        // For size 5 the padding is 2 on every side; an even size such as 4 pads 1 on the left and
        // top and 2 on the right and bottom.
        super(source, layout, config, true, extender, (size - 1) / 2, (size - 1) / 2, size / 2, size / 2);
        kernelSize = size;
    }

    protected final void computeRect(Raster sources[], WritableRaster dest, Rectangle destRect)
    {
        RasterFormatTag formatTags[] = getFormatTags();
        Raster source = sources[0];
        Rectangle srcRect = mapDestRect(destRect, 0);
        RasterAccessor srcAccessor = new RasterAccessor(source, srcRect, formatTags[0], getSourceImage(0).getColorModel());
        RasterAccessor dstAccessor;
        switch((dstAccessor = new RasterAccessor(dest, destRect, formatTags[1], getColorModel())).getDataType())
        {
        // 0 is DataBuffer.TYPE_BYTE; only byte data is filtered.
        case 0:
            applyMinVariance(srcAccessor, dstAccessor, kernelSize);
            break;
        }
        if(dstAccessor.isDataCopy())
        {
            dstAccessor.clampDataArrays();
            dstAccessor.copyDataToRaster();
        }
     }
    
    private void applyMinVariance(RasterAccessor src, RasterAccessor dst, int _kernelSize) {
        int dw=dst.getWidth();
        int dh=dst.getHeight();
        int dn=dst.getNumBands();
        byte dstData[][]=dst.getByteDataArrays();
        int dBO[]=dst.getBandOffsets();
        int dPS=dst.getPixelStride();
        int dSS=dst.getScanlineStride();
        byte sData[][]=src.getByteDataArrays();
        int sBO[]=src.getBandOffsets();
        int sPS=src.getPixelStride();
        int sSS=src.getScanlineStride();
        int sp,dp;
        double params[]=new double[2];
        
        //Upperleft,upperright,lowerleft,lowerright
        int size=((_kernelSize+1)/2);
        // Each quadrant is ((size+1)/2) squared. For size 5, four 3x3 windows share the centre
        // pixel.
        int offsets[][]=new int[4][size*size];
        //construct 4 neighborhood
        for (int i=0;i<size;i++){
            for (int j=0;j<size;j++){
                // With quadrant size 3 (kernel 5), quadrant 0 covers rows and columns 0 to 2 from
                // the window's top-left corner, quadrant 1 shifts the columns to 2 to 4, quadrant
                // 2 shifts the rows, and quadrant 3 shifts both.
                offsets[0][i*size+j]=(i*sSS+j*sPS);
                offsets[1][i*size+j]=(i*sSS+(j+size-1)*sPS);
                offsets[2][i*size+j]=((i+size-1)*sSS+j*sPS);
                offsets[3][i*size+j]=((i+size-1)*sSS+(j+size-1)*sPS);
            }
        }
        for (int b=0;b<dn;b++){
            byte dstB[]=dstData[b];
            byte srcB[]=sData[b];
            int srcOffset=sBO[b];
            int dstOffset=dBO[b];
            for (int h=0;h<dh;h++){
                // sp starts each row at the top-left of the first pixel's padded window, so the
                // offsets reach its whole neighbourhood.
                sp=srcOffset;
                dp=dstOffset;
                for (int w=0;w<dw;w++){
                    double min=0.0;
                    double vmin=Double.MAX_VALUE;
                    for (int i=0;i<4;i++){
                        {
                            byte data[]=srcB;
                            double param[]=params;
                            int offset=sp;
                            int ptr[]=offsets[i];
                            int sum=0;
                            // int sums are enough here: a 3x3 window of 255s gives sqrSum 585225.
                            int sqrSum=0;
                            for (int j=0;j<ptr.length;j++){
                                int tmp=(data[offset+ptr[j]]&0xFF);
                                sum+=tmp;
                                sqrSum+=tmp*tmp;
                            }
                            double mean=sum/(double)(ptr.length);
                            // This equals the sum of squares minus n times the squared mean, which
                            // is n times the variance; n is the same for all quadrants, so the
                            // smallest value marks the least variable one.
                            double sd=((double)ptr.length*sqrSum-sum*sum)/(double)(ptr.length);
                            param[0]=mean;
                            param[1]=sd;
                        }
                        // Strict less-than keeps the earlier quadrant on ties.
                        if (params[1]<vmin) {
                            min=params[0];
                            vmin=params[1];
                        }
                        // A variance of zero cannot be beaten, so the remaining quadrants are
                        // skipped.
                        if (vmin<=0) break;
                    }
                    // The cast truncates the mean, so 127.8 stores 127; means above 127 keep their
                    // bit pattern and read back unsigned.
                    dstB[dp]=(byte)min;
                    sp+=sPS;
                    dp+=dPS;
                }
                srcOffset+=sSS;
                dstOffset+=dSS;
            }
        }
    }//private void applyMinVariance(RasterAccessor src, RasterAccessor dst, int _kernelSize)

    private int kernelSize;
    
}//public final class MinVarianceOpImage extends AreaOpImage
