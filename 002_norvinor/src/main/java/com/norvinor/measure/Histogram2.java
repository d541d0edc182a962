package com.norvinor.measure;

/**
 * The <code>Histogram2</code> is a container for histogram data.
 */
public final class Histogram2 {
	/* The histogram bins. */
	private int[] bins;
	/*
	 * The histogram bins count. The <code>length</code> field of
	 * <code>bins</code> field should reflect the value of this field.
	 */
	private int binCount;
	/* The minimum value range. */
	private double min;
	/* The maximum value range. */
	private double max;
	/* The difference between the maximum and minimum value range. */
	private double range;

	/**
	 * Labels for the general set of statistics. A value retrieved from
	 * <code>computeStatistics(int[], double, int)</code> is accessed using the
	 * indexes in the name table:
	 * <ol>
	 *   <li>Pixels</li>
	 *   <li>Min</li>
	 *   <li>Max</li>
	 *   <li>Mean</li>
	 *   <li>Median</li>
	 *   <li>Threshold ratio</li>
	 *   <li>Std deviation</li>
	 *   <li>Skewness</li>
	 *   <li>Kurtosis</li>
	 *   <li>Entropy</li>
	 * </ol>
	 *
	 * @see #computeStatistics(int[], double, int)
	 */
	public static final String[] LABELS = new String[] { "Pixels",
		"Min", "Max", "Mean", "Median", "Threshold ratio", "Std deviation",
		"Skewness", "Kurtosis", "Entropy"};

	/**
	 * Creates a new histogram.
	 * @param binCount The number of bins to create.
	 * @param min The minimum range value.
	 * @param max The maximum range value.
	 */
	public Histogram2(int binCount, double min, double max) {
		this.binCount = binCount;
		bins = new int[binCount];

		this.min = min;
		this.max = max;
		this.range = max - min;
	}

	/**
	 * Adds a value to the proper histogram bin, if it is contained in the
	 * histogram's value range.
	 *
	 * @param value The value to be added to the histogram.
	 * @return <code>true</code> if the value may be added to the histogram,
	 *   <code>false</code> otherwise.
	 */
	public final boolean add(double value) {
		if (value >= min && value <= max) {
			double pos = value - min;
			// The 1e-8 shift keeps the maximum value in the last bin: with 10 bins over 0 to 1, a
			// value of 1.0 gives bin 9 rather than 10. The minimum gives about -1e-7, which
			// truncates to bin 0.
			int bin = (int) (binCount * ((pos / range) - 1.E-8));

			bins[bin] = bins[bin] + 1;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Adds values to the histogram.
	 * @param values The value set to add in the histogram.
	 */
	public final void addValues(Object[] values) {
		// A single value, or values not of a Number type, add nothing.
		if (values != null && values.length > 1 && values[0] instanceof Number) {
			double value;
			double pos;

			for (int i = 0; i < values.length; i++) {
				if (!(values[i] instanceof Number)) {
					continue;
				}
				value = ((Number) values[i]).doubleValue();
				if (value >= min && value <= max) {
					pos = value - min;
					// The same bin mapping as add(), so the maximum value stays in the last bin.
					bins[(int) (binCount * ((pos / range) - 1.E-8))]++;
				}
			}
		}
	}

	/**
	 * Get the bare bins data.
	 * 
	 * @return The histogram's data.
	 */
	public final int[] getBins() {
		return bins;
	}

	/**
	 * Retrieve the histogram data as a Boxed integer array.
	 * @return The boxed histogram data.
	 */
	public final Integer[] getBoxedBins() {
		Integer[] data = new Integer[binCount];

		for (int i = 0; i < binCount; i++) {
			data[i] = bins[i];
		}

		return data;
	}

	/**
	 * Retrieves the maximal valid value of this histogram.
	 * 
	 * @return The maximal valid value.
	 */
	public final double getMax() {
		return max;
	}

	/**
	 * Retrieves the minimal valid value of this histogram.
	 * 
	 * @return The minimal valid value.
	 */
	public final double getMin() {
		return min;
	}

	/**
	 * Computes statistics on a histogram.
	 * @param values The data to an histogram to compute statistics on. Each
	 *   cell of this array is a bin.
	 * @param threshold The ratio between the background and the thresholded
	 *   area of the source image of the histogram.
	 * @param offset An offset for the statistics computations.
	 * @return The computed statistics as an array. See {@link #LABELS} for a
	 *   list of the computed statistics.
	 */
	public static double[] computeStatistics(int[] values, double threshold,
			int offset) {
		double[] stats = new double[LABELS.length];

		// Fewer than two bins returns all zeros.
		if (values != null && values.length > 1) {
			double temp, var;

			stats[1] = Double.MAX_VALUE;
			stats[2] = Double.MIN_VALUE;
			for (int i = 0; i < values.length; i++) {
				temp = values[i];
				// Min and max are bin indices of the first and last non-empty bins, shifted by
				// offset afterwards.
				if (temp != 0.0 && i < stats[1]) {
					stats[1] = i;
				}
				if (temp != 0.0 && i > stats[2]) {
					stats[2] = i;
				}
				stats[0] += temp;
				stats[3] += temp * (i + offset); // moment of order 1
			}

			stats[1] += offset;
			stats[2] += offset;
			stats[3] /= stats[0];
			// The median is the fractional bin where half the total count is reached.
			stats[4] = Histogram2.percentileIndex(values, (int) stats[0] / 2)
					+ offset;
			stats[5] = threshold;

			double sse = 0.0;

			// we calculate centered moments on the sample
			for (int i = 0; i < values.length; i++) {
				temp = values[i];
				var = temp * Math.pow(i + offset - stats[3], 2.0); // moment of order 2

				sse += var;
				stats[7] += temp * Math.pow(i + offset - stats[3], 3.0); // moment of order 3
				stats[8] += temp * Math.pow(i + offset - stats[3], 4.0); // moment of order 4
			}

			// Sample variance divides by n - 1.
			double variance = sse / (stats[0] - 1);
			stats[6] = Math.sqrt(variance);
			// Skewness and kurtosis use the sample corrections with n, n - 1, n - 2, n - 3, and
			// are set to 0 for fewer than four bins or near-zero variance.
			if (values.length > 3 && variance > 1E-19) {
				stats[7] = (stats[0] * stats[7]) /
				((stats[0] - 1) * (stats[0] - 2) * stats[6] * variance);
				stats[8] = (stats[0] * (stats[0] + 1) * stats[8] -
						sse * 3 * sse * (stats[0] - 1)) /
					((stats[0] - 1) * (stats[0] - 2) * (stats[0] - 3) * variance * variance);
			} else {
				stats[7] = 0.0;
				stats[8] = 0.0;
			}

			stats[9] = Histogram2.entropy(values, stats[0]);
		}

		return stats;
	}

	/**
	 * Computes the entropy of a histogram.
	 * @param values Integer values to compute their entropy.
	 * @param sum The sum of the values to compute the entropy on.
	 * @return The entropy of the fed data.
	 */
	public static double entropy(int[] values, double sum) {
		double entropy = 0.0;
		double temp;
		double Ln2;

		if (values != null && values.length >= 1) {
			Ln2 = Math.log(2.0);
			for (int i = 0; i < values.length; i++) {
				// Entropy is in bits; empty bins contribute nothing.
				temp = values[i] / sum;
				if (temp != 0.0) {
					entropy -= temp * (Math.log(temp) / Ln2);
				}
			}
		} else {
			return 0.0;
		}

		return entropy;
	}

	/**
	 * Given a histogram, computes the fractional bin position of the item at
	 * the given rank.
	 * @param values The histogram bins.
	 * @param position The rank of the sought item.
	 * @return The position of the sought item in the histogram.
	 */
	public static double percentileIndex(int[] values, int position) {
		if (values != null && values.length >= 1) {
			int sum = 0;
			int temp = 0;
			int missingItems;

			for (int i = 0; i < values.length; i++) {
				sum = sum + (temp = values[i]);
				if (sum >= position) {
					// Linear interpolation inside the bin: with bins {2, 4} and position 4, bin 1
					// is reached with 2 items missing, giving 1 + 2 / 4 = 1.5.
					missingItems = position - (sum - temp);

					return i + (temp > 0 ?
							((double) missingItems / temp) :
								0.0);
				}
			}

			// A position beyond the total count returns 0.0.
			return 0.0;
		} else {
			return 0.0;
		}
	}
}
