// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package javax.media.jai.operator;

/** The mask shape of the median filter. */
public final class MedianFilterShape {
	final String name;

	MedianFilterShape(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
