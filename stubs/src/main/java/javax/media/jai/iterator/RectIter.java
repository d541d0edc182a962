// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package javax.media.jai.iterator;

/** Walks the pixels of a rectangle line by line. */
public interface RectIter {
	void startBands();

	void startLines();

	void startPixels();

	void nextLine();

	void nextPixel();

	boolean finishedLines();

	boolean finishedPixels();

	/** The samples of the current pixel. */
	int[] getPixel(int[] array);

	/** The current band's sample of the current pixel. */
	int getSample();
}
