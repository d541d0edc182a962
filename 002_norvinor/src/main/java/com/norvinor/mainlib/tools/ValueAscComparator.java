/*
 * Orders DrawnObjects by ascending numeric value compared as doubles, and a non-DrawnObject throws
 * ClassCastException.
 */
package com.norvinor.mainlib.tools;

import com.norvinor.drawing.DrawnObject;

import java.util.Comparator;

public final class ValueAscComparator implements Comparator
{
	public final int compare(Object o1, Object o2)
	{
		int result =0;
		double val1 =0;
		double val2 =0;
		
		val1 =((DrawnObject)o1).getValue().doubleValue();
		val2 =((DrawnObject)o2).getValue().doubleValue();
				
		// A NaN value is neither less nor greater, so it compares equal to everything.
		if(val1 < val2)
			result =-1;
		else
			if(val1 > val2)
				result =1;
			else
				result =0;
		
		return result;
	}
	
	public final boolean equals(Object obj)
	{
		return false;
	}
}
