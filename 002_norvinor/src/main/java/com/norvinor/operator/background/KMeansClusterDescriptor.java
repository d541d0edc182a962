package com.norvinor.operator.background;

import com.norvinor.segmentation.RegionShape;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.PlanarImage;

/**
 * JAI descriptor and factory for the KMeansCluster operation, which takes one rendered source, a
 * cluster array and an optional region shape.
 */
public final class KMeansClusterDescriptor extends OperationDescriptorImpl implements RenderedImageFactory{

    // The resource strings that provide the general documentation and
    // specify the parameter list for this operation.
    private static final String[][] descriptorInfo = {
	    { "GlobalName",  "KMeansCluster"},
	    { "LocalName",   "KMeansCluster" },
	    { "Vendor",      "com.example" },
	    { "Description", "perform k-means clustering" },
	    { "DocURL",      "" },
	    { "Version",     "1.0" },
    };

    /** The name of the parameters used by the operation. */
    private static final String[] paramNames = {
	    "clusters",
        "Area"
    };


    /** The class types of the parameters used by the operation. */
    private static final Class[] paramClasses = {
	    double[][].class,
        RegionShape.class
    };

    /** The default values of the operation parameters. */
    private static Object[] defaultParams = new Object[2];

    /** The source names of the operation. */
    private static String[] sourceNames = {"rendered"};

    /** Constructor. */
    public KMeansClusterDescriptor(){
	    super(descriptorInfo, sourceNames, 1, paramNames, paramClasses,
	        defaultParams, null);
    }

    public RenderedImage create(ParameterBlock paramBlock, RenderingHints hints)
    { 
   	 	boolean rendered = paramBlock.getRenderedSource(0)!=null;

    	// Renderable-only sources are not supported and produce no image.
    	if (!rendered)  return null;

    	PlanarImage src =(PlanarImage)paramBlock.getRenderedSource(0);

    	// Adds the shared default tile cache when none is given. A null hints map throws here.
    	if (hints.get(JAI.KEY_TILE_CACHE) == null) {
    	    hints.add(new RenderingHints(JAI.KEY_TILE_CACHE,
    	        JAI.getDefaultInstance().getTileCache()));
    	}

    	return new PaletteMapImage(src, new ImageLayout(src), hints, 
					 (double[][])paramBlock.getObjectParameter(0), (RegionShape)paramBlock.getObjectParameter(1));

    }
    
}//public final class KMeansClusterDescriptor extends OperationDescriptorImpl implements RenderedImageFactory
