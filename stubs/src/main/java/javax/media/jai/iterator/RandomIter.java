// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package javax.media.jai.iterator;

/** Reads pixels at any position. */
public interface RandomIter {
	int[] getPixel(int x, int y, int[] array);

	/** Lets go of the image's data. */
	void done();
}
