// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package com.sun.media.jai.codec;

import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;

/** The tags of a TIFF image, read from the image metadata of the JDK's TIFF reader. */
public class TIFFDirectory {
	private final javax.imageio.plugins.tiff.TIFFDirectory dir;

	/**
	 * Takes Image I/O metadata, whereas the JAI class reads a SeekableStream.
	 */
	public TIFFDirectory(IIOMetadata tiffImageMetadata) throws IIOInvalidTreeException {
		dir = javax.imageio.plugins.tiff.TIFFDirectory.createFromMetadata(tiffImageMetadata);
	}

	/** The field of the tag, or null when the image has none. */
	public TIFFField getField(int tag) {
		javax.imageio.plugins.tiff.TIFFField f = dir.getTIFFField(tag);
		return f == null ? null : new TIFFField(f);
	}
}
