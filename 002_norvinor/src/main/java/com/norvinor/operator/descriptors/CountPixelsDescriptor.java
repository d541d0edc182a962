package com.norvinor.operator.descriptors;

import com.sun.media.jai.util.ImageUtil;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;

import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.PlanarImage;
import javax.media.jai.ROI;

/**
 * Descriptor for the "countpixels" operator: one binary rendered source, an optional ROI and a
 * progress object.
 */
public final class CountPixelsDescriptor extends OperationDescriptorImpl
        implements RenderedImageFactory {
    
	/** The resource strings that provide the general documentation and specify the parameter list. */
    private static final String[][] resources = {
        {"GlobalName",  "countpixels"},
        {"LocalName",   "countpixels"},
        {"Vendor",      "vendor.example"},
        {"Description", "Calculate the number of black pixels and other pixels"},
        {"DocURL",      "http://www.mycompany.com/SampleDescriptor.html"},
        {"Version",     "1.0"},
        {"arg0Desc",    "The region of the image to scan"},
        {"arg1Desc",    "Pogress bar"}
    };

    /** The source names. */
    private static final String[] sourceNames = {"rendered"};

    /** The parameter names. */
    private static final String[] paramNames = {"roi", "Pogress bar"};

    /** The parameter classes. */
    private static final Class[] paramClasses = {ROI.class, Object.class};

    /** The parameter default values. */
    private static final Object[] paramDefaults = new Object[2];

	/**  Constructor. */
    public CountPixelsDescriptor() {
    	// One rendered source. Both parameters default to null.
    	super(resources, 
    		  sourceNames, 
    		  1,
			  paramNames,
			  paramClasses,
    		  paramDefaults, 
    		  null);
    }


	public final RenderedImage create(ParameterBlock paramBlock,
			RenderingHints renderHints) {

		PlanarImage source = (PlanarImage) paramBlock.getRenderedSource(0);

		// check to see whether the source is a binary image or not
		boolean validSource = (source != null && ImageUtil
				.isBinary(source.getSampleModel()));
		if (validSource == false)
			return null;

		//It must be a ROI that wants to be counted
		Object param = paramBlock.getObjectParameter(0);
		// A null ROI is allowed; any other non-ROI object makes create return null.
		boolean validROI = (param instanceof ROI || param== null);
		if(validROI==false){
			return null;
		}

		Object pBar = paramBlock.getObjectParameter(1);
		// The progress object is handed on directly, and its slot in the caller's block is cleared
		// to null.
		paramBlock.set(null,1);
		
		RenderedImage im = paramBlock.getRenderedSource(0);
		int x = im.getMinX();
		// The source's minimum x and y are passed on, so the image origin need not be 0, 0.
		int y = im.getMinY();
		
		
		return new PixelCountOpImage(im, 
									(ROI)paramBlock.getObjectParameter(0),
									x,y,1,1,pBar);
	}
}
