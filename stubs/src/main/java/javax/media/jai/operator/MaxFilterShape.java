// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package javax.media.jai.operator;

/** The mask shape of the max filter. */
public final class MaxFilterShape {
	final String name;

	MaxFilterShape(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
