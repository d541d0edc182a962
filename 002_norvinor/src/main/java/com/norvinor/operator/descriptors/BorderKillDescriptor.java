package com.norvinor.operator.descriptors;

import com.norvinor.segmentation.RegionShape;
import com.sun.media.jai.util.ImageUtil;

import java.awt.RenderingHints;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;
import java.util.List;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.OperationDescriptorImpl;
import javax.media.jai.PlanarImage;

/**
 * <p>This class defines the properties of the BorderKill operator.</p>
 * 
 */
public final class BorderKillDescriptor extends OperationDescriptorImpl
        implements RenderedImageFactory {

	/** The resource strings that provide the general documentation and specify the parameter list. */
    private static final String[][] resources = {
        {"GlobalName",  "BorderKill"},
        {"LocalName",   "BorderKill"},
        {"Vendor",      "com.norvinor"},
        {"Description", "Performs a border kill of an image"},
        {"DocURL",      ""},
        {"Version",     "1.0"}
    };
    
    /** The parameter class list for this operator. */
    private static final Class[] paramClasses = {
        Boolean.class, 
        Boolean.class, 
        Boolean.class, 
        Boolean.class,
        List.class,
        RegionShape.class
   	};
    
    /** The parameter name list for this operator. */
    private static final String[] paramNames = {
        "left", 
        "top", 
        "right", 
        "bottom", 		
        "tileFramework",		
        "Area"
    };
    
    /** The parameter default value list for this operator. */
    private static final Object[] paramDefaults = {
        new Boolean(true),
        new Boolean(true),
        new Boolean(true),
        new Boolean(true),
        null,
        null
    };

    /**  Constructor. */
    public BorderKillDescriptor() {
			
		// One rendered source. No valid-range array is given for the parameters.
		super(resources, 
			  new String[]{"rendered"}, 
			  1,
			  paramNames,
			  paramClasses,
			  paramDefaults,
			  null);					
    }
    
		/**
		 * Creates the border kill image, or returns null if the source is
		 * missing or not binary.
		 * 
		 * @param paramBlock
		 *            contains the input rendered image .
		 * @param hints
		 *            contains rendering hints.
		 */
		public final RenderedImage create(ParameterBlock paramBlock,
				RenderingHints hints) {

			// A source that is not a PlanarImage fails this cast with a ClassCastException.
			PlanarImage source = (PlanarImage) paramBlock.getRenderedSource(0);

			// check to see whether the source is a binary image or not
			boolean validSource = (source != null && ImageUtil
					.isBinary(source.getSampleModel()));
			// A missing or non-binary source yields null and no image is built.
			if (validSource == false)
				return null;

			PlanarImage im = (PlanarImage) paramBlock.getRenderedSource(0);

			// Supplies the default JAI tile cache when the caller gave none. add changes the hints
			// object the caller passed in.
			if (hints.get(JAI.KEY_TILE_CACHE) == null) {
				hints.add(new RenderingHints(JAI.KEY_TILE_CACHE, JAI.getDefaultInstance()
						.getTileCache()));
			}

			// new ImageLayout(im) takes its tile layout from the source. The parameters are passed
			// in descriptor order: left, top, right, bottom, tile framework list, area.
			return new BorderFillTiledOperation(im, new ImageLayout(im), hints,

			(Boolean) paramBlock.getObjectParameter(0),

			(Boolean) paramBlock.getObjectParameter(1),

			(Boolean) paramBlock.getObjectParameter(2),

			(Boolean) paramBlock.getObjectParameter(3),

			(List) paramBlock.getObjectParameter(4),

			(RegionShape) paramBlock.getObjectParameter(5));
		}
}
