/*
 * Registers a JAI operation with one single-band rendered source and nine parameters, and acts as
 * its own RenderedImageFactory. create checks the band count, adds a tile cache hint if none is
 * present and builds a one-tile layout matching the source. It then wraps the source in a
 * TiledImage and passes that image, the layout, the hints and every parameter, in order, to a
 * GrainOutliner.
 */
package com.norvinor.operator.background;

import com.norvinor.mainlib.ProjectFrame;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.TiledImage;

public final class GrainCuttingDescriptor extends OperationDescriptorImpl implements RenderedImageFactory
{



    /**
     * Keys follow the OperationDescriptorImpl resource format; each argNDesc lines up with
     * paramNames by position.
     */
    private static final String descriptorInfo[][] = {
        {
            "GlobalName", "GrainCutting"
        }, {
            "LocalName", "GrainCutting"
        }, {
            "Vendor", "com.mycompany"
        }, {
            "Description", "A sample operation that thresholds source pixels"
        }, {
            "DocURL", "http://www.mycompany.com/SampleDescriptor.html"
        }, {
            "Version", "1.0"
        }, {
            "arg0Desc", "minPerimeter"
        }, {
            "arg1Desc", "maxPerimeter"
        }, {
        	"arg2Desc", "bridgeLength"
        }, {
            "arg3Desc", "holeSize"
        },{
            "arg4Desc", "ApproximationError"
        },{
            "arg5Desc", "CutAngle"
        },{
            "arg6Desc", "ShapeLimit"
        },{
        		"arg7Desc", "Pogress bar"
        },{
            "arg8Desc", "temp"
        }
    };
    
    private static String sourceNames[] = {
        "rendered"
    };
    
    /**
     * Only the first six slots get defaults in the static block; the three Object slots stay null.
     */
    private static Object defaultParams[] = new Object[9];
    private static final String paramNames[] = {
        "minPerimeter", "maxPerimeter","bridgeLength","holeSize","ApproximationError","CutAngle","ShapeLimit","Pogress bar", "temp"
    };
    
    /**
     * Lines up with paramNames: positions 6 to 8 accept any Object, and create casts 6 to double[]
     * and 8 to ProjectFrame.
     */
    private static final Class paramClasses[] = {
        Integer.class, Integer.class, Float.class,Integer.class, Integer.class,Double.class,Object.class,Object.class,Object.class
    };
    
    static  {
        defaultParams[0] = Integer.valueOf(30);
        defaultParams[1] = Integer.valueOf(300);
        defaultParams[2] = new Float(25);
        defaultParams[3] = Integer.valueOf(10);
        defaultParams[4] = Integer.valueOf(3);
        defaultParams[5] = Double.valueOf(2.88);
    }
    
    public GrainCuttingDescriptor()
    {
        // The second array is passed as the supported modes, so only rendered mode is registered,
        // with one source.
        super(descriptorInfo, sourceNames, 1, paramNames, paramClasses, defaultParams, null);
    }
    
    public RenderedImage create(ParameterBlock paramBlock, RenderingHints rh)
    {

        RenderedImage src;
        boolean ok;
        // A multi-band source yields null instead of an image.
        ok = paramBlock.getRenderedSource(0).getSampleModel().getNumBands() == 1;
        if(!ok)
            return null;
        src = paramBlock.getRenderedSource(0);

        // The second source is optional; without it the mask stays null.
        RenderedImage mask=paramBlock.getNumSources() > 1 ? paramBlock.getRenderedSource(1) : null;
        if (mask !=null) mask=new TiledImage(src,src.getWidth(),src.getHeight());
        // rh must be non-null; the default tile cache is added only when the caller gave none.
        if(rh.get(JAI.KEY_TILE_CACHE) == null)
            rh.add(new RenderingHints(JAI.KEY_TILE_CACHE, JAI.getDefaultInstance().getTileCache()));
        // Tile size equals image size, so the layout has a single tile at origin 0,0 with the
        // source's sample and color models.
        ImageLayout l = new ImageLayout(0, 0, src.getWidth(), src
                                        .getHeight(), 0, 0, src.getWidth(), src.getHeight(), src
                                        .getSampleModel(), src.getColorModel());
                TiledImage toutliner = new TiledImage(src,src.getWidth(), src.getHeight());
        Object toutRunner = paramBlock.getObjectParameter(7);
        Object tFrame = paramBlock.getObjectParameter(8);
        // Parameters 7 and 8 are read first, then cleared in the block, so it no longer refers to
        // them.
        paramBlock.set(null,7);
        paramBlock.set(null,8);
        return new GrainOutliner(toutliner,mask, l,rh,paramBlock.getIntParameter(0),paramBlock.getIntParameter(1),paramBlock.getFloatParameter(2),paramBlock.getIntParameter(3),paramBlock.getIntParameter(4),paramBlock.getDoubleParameter(5),(double[]) paramBlock.getObjectParameter(6),toutRunner, (ProjectFrame)tFrame);
    }
    
}//public final class GrainCuttingDescriptor extends OperationDescriptorImpl implements RenderedImageFactory
