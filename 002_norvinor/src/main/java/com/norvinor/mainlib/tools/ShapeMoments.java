/*
 * Computes, from a Vector of int pairs (x at index 0, y at index 1), the coordinate means and the
 * second central moment sums sxx, syy and sxy. orientation and eccentricity derive from those
 * sums. Static helpers cover arrays: moving average, min-max scaling, least-squares line fitting
 * over GridCell2 points, and correlation.
 */
package com.norvinor.mainlib.tools;

import com.norvinor.measure.GridCell2;

import java.util.ArrayList;
import java.util.Vector;

public final class ShapeMoments
{
	private double meanX = 0.0, meanY = 0.0;
	private double sxx = 0.0, syy = 0.0, sxy = 0.0;

	private int[] xs, ys ;



	public ShapeMoments(Vector v)
	{
		xs = new int[v.size()];
		ys = new int[v.size()];
		for(int l=0; l<v.size(); l++)
		{
			xs[l] = ((int[])v.elementAt(l))[0];
			ys[l] = ((int[])v.elementAt(l))[1];
		}
		meanX = meanInt(xs);
		meanY = meanInt(ys);

		// With fewer than two points the sums stay zero; an empty vector also gives means of 0.
		if (xs.length<2)
			return;

		for (int ii=0; ii<xs.length; ii++)
		{
			sxy += (xs[ii]-meanX) * (ys[ii]-meanY);
			sxx += (xs[ii]-meanX) * (xs[ii]-meanX);
			syy += (ys[ii]-meanY) * (ys[ii]-meanY);
		}
	}




	/**
	 * The window is clipped at the ends and count holds the elements actually summed; with radius
	 * 1, index 0 averages data[0] and data[1].
	 */
	public static final double[] movingAverage( double[] data, int radius )
	{
		double[] result = new double[ data.length ];

		for( int i=0; i<data.length; i++ )
		{
			int a = i-radius, b = i+radius;
			if( a<0 )
				a = 0;
			if( b>=data.length )
				b = data.length-1;

			int count = 0;
			double res = 0;
			for( int k=a; k<=b; k++, count++ )
				res += data[k];

			res /= (double)count;
			result[i] = res;
		}

		return result;
	}







	/**
	 * Maps the minimum to 0 and the maximum to 1, so {2, 4, 6} becomes {0, 0.5, 1}. If all values
	 * are equal, rg is 0 and every result is NaN.
	 */
	public static final double[] normalize(double[] v)
	{
		double mi = Double.MAX_VALUE;
		double ma = -Double.MAX_VALUE;
		double[] res = new double[v.length];
		for (int i=0; i<v.length; i++)
		{
			if (v[i]<mi) mi = v[i];
			if (v[i]>ma) ma = v[i];
		}
		double rg = ma-mi;
		for (int i=0; i<res.length; i++)
			res[i] = (v[i]-mi)/rg;
		return res;
	}


// Linear regression
//
// Finds line of type y(x) = ax + c
// Result[0] = a  and  Result[1] = c  regression coefficient
//
// Also gets correlation coefficient Result[2]
	public static final double[] linearRegression(ArrayList<GridCell2> pts)
	{
		// Using yi instead of yi-yMean in c12 gives the same sum, because the x deviations add to
		// zero; c22-yMean² is the variance of y. For (0,1), (1,3), (2,5): c11=2/3, c12=4/3, slope
		// 2, intercept 1, and the third result is 1.
		double xMean = 0, yMean = 0;
		for (int i=0; i<pts.size(); i++)
		{
			GridCell2 p = (GridCell2) pts.get(i);
			xMean += p.x;
			yMean += p.y;
		}
		xMean /= pts.size();
		yMean /= pts.size();
		double c11 = 0.0d;
		double c22 = 0.0d;
		double c12 = 0.0d;
		for (int i=0; i<pts.size(); i++)
		{
			GridCell2 p = (GridCell2) pts.get(i);
			double xi = p.x,
			       yi = p.y;
			c11 += (xi - xMean) * (xi - xMean);
			c22 += yi*yi;
			c12 += (xi - xMean) * yi;
		}
		c11 /= pts.size();
		c22 /= pts.size();
		c12 /= pts.size();
		double[] result = new double[3];
		result[0] = c12 / c11;
			// Points sharing one x make c11 zero, so the slope becomes 0 and the third result
			// falls back to 1.
			if (Double.isNaN(result[0]))
				result[0] = 0.0d;
		result[1] = yMean - xMean * result[0];
		result[2] = c12 / Math.sqrt(c11*(c22-yMean*yMean));
			if (Double.isInfinite(result[2]) || Double.isNaN(result[2]))
				result[2] = 1;
		return result;
	}


	public static final double correlation(double[] v1, double[] v2)
	{
		// Uses sample standard deviations and divides by n-1. v2 is indexed by v1's length, so it
		// must be at least as long.
		double c = 0.0, mean1 = mean(v1), mean2 = mean(v2), std1 = stdDev(v1, mean1), std2 = stdDev(v2, mean2);
		for (int i=0; i<v1.length; i++)
		c += (((v1[i]-mean1)*(v2[i]-mean2))/(std1*std2));
		c /= (v1.length-1);
		return c;
	}


	private static final double stdDev(double[] v, double mean)
	{
		if (v==null || v.length==0)
			return Double.NaN;
		double res = 0.0;
		for (int i=0; i<v.length; i++)
			res += ((v[i]-mean)*(v[i]-mean));
		// Divides by n-1; a single element gives 0/0, which is NaN.
		return Math.sqrt(res/(v.length-1.0));
	}


	private static final double mean(double[] v)
	{
		if (v==null || v.length==0)
			return Double.NaN;
		double res = 0.0;
		for (int i=0; i<v.length; i++)
			res += v[i];
		return res / v.length;
	}


	private static final double meanInt(int[] v)
	{
		if (v==null || v.length<1)
			return 0.0;
		double res = 0;
		for (int i=0; i<v.length; i++)
			res += v[i];
		return res/(double) v.length;
	}



//  *****|  P U B L I C  |***** P U B L I C  |***** P U B L I C  |***** //


	public final double orientation() {
		// Angle in radians of the principal axis, computed as half of atan2(2·sxy, sxx−syy).
		return (0.5*Math.atan2((2.0*sxy), sxx-syy));	}


	public final double eccentricity()
	{
		// eca and ecb are twice the larger and smaller eigenvalues of the scatter matrix, so their
		// ratio is the ratio of the eigenvalues.
		double eca = (sxx+syy+Math.sqrt((sxx-syy)*(sxx-syy)+4.0*sxy*sxy));
		double ecb = (sxx+syy-Math.sqrt((sxx-syy)*(sxx-syy)+4.0*sxy*sxy));
		return eca/ecb;
	}


	public final double getMeanX() {
		return meanX;	}


	public final double getMeanY() {
		return meanY;	}
}
