// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package com.sun.media.jai.util;

import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.media.jai.TileCache;

/** Computed tiles by image (images compare by identity) and tile index, least recently used dropped first past the capacity. */
public final class SunTileCache implements TileCache {
	private final LinkedHashMap<List<Object>, Raster> tiles = new LinkedHashMap<List<Object>, Raster>(64, 0.75f, true);
	private long capacity = 64L << 20, used;

	/**
	 * This code accepts any value, a negative one included; JAI's SunTileCache rejects a negative
	 * capacity with IllegalArgumentException.
	 */
	public synchronized void setMemoryCapacity(long bytes) {
		capacity = bytes;
		trim();
	}

	public synchronized Raster getTile(RenderedImage owner, int tx, int ty) {
		return tiles.get(key(owner, tx, ty));
	}

	public synchronized void add(RenderedImage owner, int tx, int ty, Raster tile) {
		Raster old = tiles.put(key(owner, tx, ty), tile);
		used += size(tile) - (old == null ? 0 : size(old));
		trim();
	}

	public synchronized void removeTiles(RenderedImage owner) {
		for (Iterator<Map.Entry<List<Object>, Raster>> it = tiles.entrySet().iterator(); it.hasNext();) {
			Map.Entry<List<Object>, Raster> e = it.next();
			if (e.getKey().get(0) == owner) {
				used -= size(e.getValue());
				it.remove();
			}
		}
	}

	public synchronized void flush() {
		tiles.clear();
		used = 0;
	}

	private void trim() {
		for (Iterator<Raster> it = tiles.values().iterator(); used > capacity && it.hasNext();) {
			used -= size(it.next());
			it.remove();
		}
	}

	private static List<Object> key(RenderedImage owner, int tx, int ty) {
		return List.of(owner, tx, ty);
	}

	private static long size(Raster r) {
		DataBuffer db = r.getDataBuffer();
		return (long) db.getSize() * db.getNumBanks() * Math.max(1, DataBuffer.getDataTypeSize(db.getDataType()) / 8);
	}

}
