// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package javax.media.jai.operator;

/** The mask shape of the min filter. */
public final class MinFilterShape {
	final String name;

	MinFilterShape(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
