// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package com.sun.media.jai.codec;

/** The values of one TIFF tag. */
public class TIFFField {
	private final javax.imageio.plugins.tiff.TIFFField field;

	TIFFField(javax.imageio.plugins.tiff.TIFFField field) {
		this.field = field;
	}

	public double getAsDouble(int index) {
		return field.getAsDouble(index);
	}

	/** Short values as chars. */
	public char[] getAsChars() {
		// Any field type converts here; JAI throws ClassCastException unless the field is
		// TIFF_SHORT.
		int n = field.getCount();
		char[] c = new char[n];
		for (int i = 0; i < n; i++)
			c[i] = (char) field.getAsInt(i);
		return c;
	}
}
