package com.norvinor.mainlib;

import com.norvinor.mainlib.tools.BandUtils;
import com.norvinor.operator.factory.BinaryOp;
import com.sun.media.jai.util.ImageUtil;

import java.awt.color.ColorSpace;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import javax.media.jai.PlanarImage;
import javax.swing.ImageIcon;

/**
 * Simple container class for images.
 */
public final class ImageEntry implements Serializable {

	//*** parameters

	/** The serialVersionUID */
	private static final long serialVersionUID = -6615563205999122417L;
	/** image name */
	private String			name;
	/** Dirty flag */
	private boolean			dirty;
	/** Contained image */
	private PlanarImage		image;
	/** Persistent flag. */
	private boolean			persistent;
	/** Modified flag. */
	private boolean         modified;

	//*** constructors

	/** Constructor */
	public ImageEntry(PlanarImage image, String name, boolean canBeLost) {
		// The image is stored as given, not copied; release() and setImage() later dispose this
		// same object.
		this.image = image;
		this.name = name;
		this.dirty = false;
		// The flag is stored as passed, so persistent is true exactly when canBeLost is true.
		this.persistent = canBeLost;
		this.modified = false;
		// The result is discarded; detectType() only reads the image and returns a code.
		ImageEntry.detectType(image);
	}
	
	//*** methods

	/**
	 * Use when an image entry should be forgotten.
	 * Disposes the image and clears the name.
	 */
	public final void release() {
		
		// Disposing first frees the image resources before the reference is dropped; calling
		// release() again is harmless because image is then null.
		if ( image != null ) image.dispose();
		
		this.image = null;		
		this.name = null;
	}

	/** Returns this item's image. */
	public final PlanarImage getImage() {
		return image;
	}

	/**
	 * Gets the icon.
	 *
	 * @return the icon
	 */
	public final ImageIcon getIcon() {
		
		// A null image or an unrecognised type (-1) falls to the default branch, so callers must
		// accept a null icon.
		switch ( ImageEntry.detectType(image) ) {
			case  0 : return new ImageIcon( getClass().getResource("/com/norvinor/resources/icon16/binary.png"));
			case  1 : return new ImageIcon( getClass().getResource("/com/norvinor/resources/icon16/gray.png"));
			case  2 : return new ImageIcon( getClass().getResource("/com/norvinor/resources/icon16/color.png"));
			default : return null;
		}		
	}
	
	/**
	 * Detect image type : binary, grayscale, color.
	 *
	 * @param pi the image to inspect
	 * @return the image type
	 *         0 : binary 
	 *         1 : grayscale single band
	 *         2 : RGB color
	 *        -1 : unknown
	 */
	private static int detectType ( PlanarImage pi ) {
		
		if ( pi == null ) return -1;
		
		try {
			// Three bands is tested first, so any three-band image counts as color whatever its
			// color space.
			if ( pi.getSampleModel().getNumBands() == 3 ) return 2;
			
			// Binary is checked before gray, so a packed one-bit image reports 0, not 1.
			if ( ImageUtil.isBinary(pi.getSampleModel()) ) return 0;
			
			// A single-band image that is neither binary nor in a gray color space reports -1.
			if ( pi.getColorModel().getColorSpace().getType() != ColorSpace.TYPE_GRAY) return -1;
			
			return 1;
			
		} catch ( Exception e ) { return -1; }
	}
	
	/** Gets thie item's name. */
	public final String getName() {
		return name;
	}
	
	/**
	 * Returns the truncated name of the image emtry
	 *
	 * @return the short name
	 */
	public final String getShortName() {
	
		// Names over 30 characters keep their first 29 characters plus "_", so the result is
		// always 30 long; a null name throws here.
		if ( name.length() > 30 ) return name.substring(0, 29) + "_" ;
		else                      return name;
	}

	/** Is this item dirty? */
	public final boolean isDirty() {
		return dirty;
	}

	/**
	 * Returns the persistent flag.
	 */
	public final boolean isPersistent() {
		return persistent;
	}
	
	/**
	 * Returns the modified flag.
	 *
	 * @return true, if checks if is modified
	 */
	public final boolean isModified () {
		
		return modified;
	}

	@Override
	public final String toString() {
		return name;
	}

	/** Setter name. */
	public final void setName(String name) {
		
		this.name = name;
	}

	/**
	 * Replace image, converting the new image to the type of the current one.
	 *
	 * @param image the image
	 */
	public final void replaceImage(PlanarImage image) {
		
		if ( image == null ) return;
		
		// The type is read before disposal, because the old image is no longer usable once
		// disposed.
		int destTp = detectType(this.image); /* Initial type detection */
		
		if ( this.image != null ) this.image.dispose(); /* Release old image */
	
		int origTp = detectType(image);
		
		// Conversion runs only when both types are known and differ; otherwise the new image is
		// kept as given.
		if ( origTp >= 0 && destTp >= 0 && destTp != origTp ) { 		
			
			switch ( origTp ) {
		
				case 0 : {				
					switch ( destTp ) {	
					
						case 1 : image = BinaryOp.toBinaryFormat(image); break;				
						case 2 : image = BinaryOp.toThreeBands(image);	 break;						
					}} break;
			
				case 1 : {				
					switch ( destTp ) {
				
						// Gray or color becomes binary at a fixed threshold of 128, the midpoint
						// of the 0..255 byte range.
						case 0 : image = BinaryOp.binarize(image,128.0);   break;						
						case 2 : image = BinaryOp.toThreeBands(image);   break;
					}} break;
			
				case 2 : {
					switch ( destTp ) {
				
						case 0 : image = BinaryOp.binarize(image,128.0);   break;
						case 1 : image = BandUtils.toGray(image);		 break;
					}} break;
			}	
		} 
		
		this.image = image;
		// The result is discarded, as in the constructor.
		detectType(this.image);
	}
	
	/**
	 * Replace image.
	 *
	 * @param image the image
	 */
	public final void setImage(PlanarImage image) {
		
		// A null image is ignored, so the current image is neither disposed nor replaced.
		if ( image == null ) return;
		
		if ( this.image != null ) this.image.dispose();
		
		this.image = image;
		detectType(image);
	}

	/** Set the dirty flag. */
	public final void setDirty(boolean dirty) {
		
		this.dirty = dirty;
	}

	/**
	 * Mark not persistent. The argument is ignored.
	 *
	 * @param b ignored
	 */
	public final void markNotPersistent(boolean b) {
		
		persistent = false;
	}
	
	/**
	 * Sets the modified flag.
	 *
	 * @param b the new modified
	 */
	public final void setModified(boolean b) {
	
		modified = b;
	}

	/*** static */
	
	/**
	 * Copies an image: saves it in the temp folder, then reloads it.
	 *
	 * @param pi the actual image
	 * @return the planar image
	 */
	public static PlanarImage copyThroughTempFile ( PlanarImage pi ) {
				
		try {
			File tmpFile = File.createTempFile("img", ".tif");
			// The file is removed only when the JVM exits, so each copy keeps its temp file until
			// then.
			tmpFile.deleteOnExit();
			
			// The return value is not used.
			MainWindow.getInstance().getProject();
			
			ColorImages.writeImage(tmpFile, pi, true); 
			return ColorImages.readImage(tmpFile);
			
		} catch (IOException e) { return null; }				
	}
}
