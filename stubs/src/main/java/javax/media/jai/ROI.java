// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package javax.media.jai;

import java.awt.Rectangle;
import java.util.LinkedList;

/** A region of interest: a set of pixels. */
public abstract class ROI {
	/** Whether the pixel is in the region. */
	public abstract boolean contains(int x, int y);

	/**
	 * JAI's ROI is a concrete class built from a mask image.
	 */
	public abstract boolean intersects(Rectangle r);

	public abstract Rectangle getBounds();

	/** Rectangles that together cover the region inside the given one, or null when none does. */
	public abstract LinkedList getAsRectangleList(int x, int y, int width, int height);
}
