// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package javax.media.jai;

/** Byte lookup tables, one row per band, indexed by the sample value. */
public class LookupTableJAI {
	private final byte[][] data;

	public LookupTableJAI(byte[][] data) {
		this.data = data;
	}

	final byte[][] getByteData() {
		return data;
	}
}
