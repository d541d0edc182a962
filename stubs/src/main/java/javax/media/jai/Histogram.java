// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.Raster;

/**
 * Per-band pixel counts over equal bins from low (inclusive) to high (exclusive), with threshold
 * choices computed from them. A threshold is the low value of the first bin above the dark class.
 */
public class Histogram {
	private final int[][] bins;
	private final double[] low, high;

	/**
	 * Nothing is checked here, unlike JAI, which throws IllegalArgumentException for null or
	 * unequal-length arrays, a bin count below one, or a low value not below its high value.
	 */
	Histogram(int[] numBins, double[] low, double[] high) {
		bins = new int[numBins.length][];
		for (int b = 0; b < numBins.length; b++)
			bins[b] = new int[numBins[b]];
		this.low = low;
		this.high = high;
	}

	/** Counts the pixels of the raster that the ROI holds, on the sampling grid. */
	void countPixels(Raster r, ROI roi, int xStart, int yStart, int xPeriod, int yPeriod) {
		Rectangle b = r.getBounds();
		int[] px = new int[r.getNumBands()];
		for (int y = b.y; y < b.y + b.height; y++)
			if (Math.floorMod(y - yStart, yPeriod) == 0)
				for (int x = b.x; x < b.x + b.width; x++)
					if (Math.floorMod(x - xStart, xPeriod) == 0 && (roi == null || roi.contains(x, y))) {
						r.getPixel(x, y, px);
						for (int k = 0; k < bins.length; k++) {
							int i = (int) Math.floor((px[k] - low[k]) * bins[k].length / (high[k] - low[k]));
							if (i >= 0 && i < bins[k].length)
								bins[k][i]++;
						}
					}
	}

	public int getNumBands() {
		return bins.length;
	}

	public int[][] getBins() {
		return bins;
	}

	public int[] getBins(int band) {
		return bins[band];
	}

	private double value(int band, double bin) {
		return low[band] + bin * (high[band] - low[band]) / bins[band].length;
	}

	/** Ridler and Calvard: the threshold halfway between the means of the two classes it makes. */
	public double[] getIterativeThreshold() {
		double[] t = new double[bins.length];
		for (int b = 0; b < bins.length; b++) {
			int[] h = bins[b];
			double k = mean(h, 0, h.length - 1), last = -1;
			for (int n = 0; n < 100 && Math.abs(k - last) >= 0.5; n++) {
				last = k;
				int c = (int) k;
				k = (mean(h, 0, c) + mean(h, c + 1, h.length - 1)) / 2;
			}
			t[b] = value(b, (int) k);
		}
		return t;
	}

	/** Otsu: the threshold giving the largest variance between the two classes. */
	public double[] getMaxVarianceThreshold() {
		return best((h, k) -> {
			double w0 = count(h, 0, k), w1 = count(h, k + 1, h.length - 1);
			if (w0 == 0 || w1 == 0)
				return Double.NaN;
			double d = mean(h, 0, k) - mean(h, k + 1, h.length - 1);
			return w0 * w1 * d * d;
		}, true);
	}

	/** Kapur: the threshold giving the largest sum of the entropies of the two classes. */
	public double[] getMaxEntropyThreshold() {
		return best((h, k) -> {
			double w0 = count(h, 0, k), w1 = count(h, k + 1, h.length - 1);
			if (w0 == 0 || w1 == 0)
				return Double.NaN;
			double e = 0;
			for (int i = 0; i < h.length; i++)
				if (h[i] > 0) {
					double p = h[i] / (i <= k ? w0 : w1);
					e -= p * Math.log(p);
				}
			return e;
		}, true);
	}

	/** Kittler and Illingworth: the threshold with the least error between two normal classes. */
	public double[] getMinErrorThreshold() {
		return best((h, k) -> {
			double n = count(h, 0, h.length - 1), j = 1;
			for (int c = 0; c < 2; c++) {
				int a = c == 0 ? 0 : k + 1, z = c == 0 ? k : h.length - 1;
				double w = count(h, a, z) / n, m = mean(h, a, z), v = 0;
				for (int i = a; i <= z; i++)
					v += h[i] * (i - m) * (i - m);
				v = v / count(h, a, z) + 1.0 / 12; // a level spreads over its bin, so one level is not a zero variance
				if (w == 0)
					return Double.NaN;
				j += w * Math.log(v) - 2 * w * Math.log(w);
			}
			return j;
		}, false);
	}

	/** Huang: the threshold whose two classes leave the pixels' membership least fuzzy. */
	public double[] getMinFuzzinessThreshold() {
		return best((h, k) -> {
			int first = 0, last = h.length - 1;
			while (first < last && h[first] == 0)
				first++;
			while (last > first && h[last] == 0)
				last--;
			if (k < first || k >= last)
				return Double.NaN;
			double m0 = mean(h, first, k), m1 = mean(h, k + 1, last), e = 0;
			for (int i = first; i <= last; i++) {
				double mu = 1 / (1 + Math.abs(i - (i <= k ? m0 : m1)) / (last - first));
				if (mu < 1)
					e += h[i] * (-mu * Math.log(mu) - (1 - mu) * Math.log(1 - mu));
			}
			return e;
		}, false);
	}

	private interface Criterion {
		double at(int[] h, int k);
	}

	private double[] best(Criterion c, boolean max) {
		double[] t = new double[bins.length];
		for (int b = 0; b < bins.length; b++) {
			int[] h = bins[b];
			int bestK = 0;
			double bestV = Double.NaN;
			for (int k = 0; k < h.length - 1; k++) {
				double v = c.at(h, k);
				if (!Double.isNaN(v) && (Double.isNaN(bestV) || (max ? v > bestV : v < bestV))) {
					bestV = v;
					bestK = k;
				}
			}
			t[b] = value(b, bestK + 1);
		}
		return t;
	}

	private static double count(int[] h, int a, int z) {
		double n = 0;
		for (int i = a; i <= z; i++)
			n += h[i];
		return n;
	}

	/** The mean bin of bins a to z; their centre when they are empty. */
	private static double mean(int[] h, int a, int z) {
		double n = 0, s = 0;
		for (int i = a; i <= z; i++) {
			n += h[i];
			s += (double) h[i] * i;
		}
		return n == 0 ? (a + z) / 2.0 : s / n;
	}
}
