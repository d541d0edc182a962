/*
 * Priority queue of pixel entries keyed by a level from 0 to 255. Dequeue drains the buckets in
 * ascending level order, and enqueue sends any level not above the bucket being drained into that
 * bucket, so removal never goes back to a lower level.
 */
package com.norvinor.operator.labeling;

import java.util.ArrayList;
import java.util.LinkedList;

public final class BucketQueue
{
	private LinkedList<PixelEntry>[] buckets = (LinkedList<PixelEntry>[]) new LinkedList<?>[256];

	private int overflowLeft;

	private ArrayList<LinkedList> overflow = new ArrayList<LinkedList>(256);

	private LinkedList<PixelEntry> current;

	public BucketQueue(int levels)
	{
		for (int b = 0; b < 256; b++)
			buckets[b] = new LinkedList<PixelEntry>();

		// Overflow holds buckets 255 down to 1, so removing from its end hands out bucket 1, then
		// 2, and so on.
		for (int b = 255; b > 0; b--)
			overflow.add(buckets[b]);

		current = buckets[0];
		overflowLeft = overflow.size();
	}

	public final void enqueue(int x, int y, int level, int chainCode)
	{
		// levels already passed go into the bucket being drained
		if (level < buckets.length - overflowLeft)
		{
			// The threshold is one more than the level being drained: while bucket 3 drains,
			// overflowLeft is 252, so levels 0 to 3 land here.
			current.addLast(new PixelEntry(x, y, chainCode));
		}
		else
		{
			buckets[level].addLast(new PixelEntry(x, y, chainCode));
		}
	}

	public final PixelEntry dequeue()
	{
		while (current.isEmpty())
		{
			if (overflowLeft > 0)
			{
				current = (LinkedList<PixelEntry>) overflow.remove(--overflowLeft);
			}
			else
			{
				// Reached only when the current bucket is empty and no bucket is left to switch
				// to.
				return null;
			}
		}
		return (PixelEntry) current.removeFirst();
	}
}
