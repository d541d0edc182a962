// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package javax.media.jai;

/** A rectangular kernel of weights, row by row, with the origin cell it is centred on. */
public class KernelJAI {
	private final int width, height, xOrigin, yOrigin;
	private final float[] data;

	public KernelJAI(int width, int height, int xOrigin, int yOrigin, float[] data) {
		this.width = width;
		this.height = height;
		this.xOrigin = xOrigin;
		this.yOrigin = yOrigin;
		// Unlike JAI, data shorter than width times height is not rejected.
		this.data = data.clone();
	}

	public int getWidth() { return width; }
	public int getHeight() { return height; }
	int getXOrigin() { return xOrigin; }
	int getYOrigin() { return yOrigin; }
	public float[] getKernelData() { return data.clone(); }
	public int getLeftPadding() { return xOrigin; }
	public int getRightPadding() { return width - xOrigin - 1; }
	public int getTopPadding() { return yOrigin; }
	public int getBottomPadding() { return height - yOrigin - 1; }
}
