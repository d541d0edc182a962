/*
 * Labels regions in a single-band byte image and grows each label outward over unlabeled pixels,
 * leaving the result in the destination raster. computeImage copies the second source, or the
 * first if there is only one, into the destination and then takes one of three paths. With two
 * sources and labelRegions set, destination values above 1 are used as ready labels. With two
 * sources otherwise, floodFill numbers the 8-connected nonzero components. With one source, values
 * are first inverted and traceRegion turns plateaus with no higher neighbour into 255 markers
 * before the same numbering. Label borders are queued in a BucketQueue with first-source values as
 * priority, and dequeuing hands each label to neighbouring pixels that hold 1. The layout fields
 * and pixels are set inside computeImage and shared with floodFill and traceRegion, so those
 * helpers only work during that call.
 */
package com.norvinor.operator.labeling;

import com.norvinor.mainlib.tools.JmvThread;
import com.norvinor.segmentation.RegionShape;

import java.awt.Rectangle;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import javax.media.jai.ImageLayout;
import javax.media.jai.RasterAccessor;
import javax.media.jai.RasterFormatTag;
import javax.media.jai.UntiledOpImage;

/**
 * As an UntiledOpImage, computeImage receives the whole destination at once, so the floods and
 * label growth below can cross the full image instead of stopping at tile edges.
 */
public final class RegionLabelingImage extends UntiledOpImage {

	/**
	 * Layout of the destination accessor, set in the byte case of computeImage: pixel (x,y) sits
	 * at bandOffset + y*scanlineStride + x*pixelStride, and floodFill and traceRegion index pixels
	 * the same way.
	 */
	private int width, height, bandOffset, pixelStride, scanlineStride;

	/**
	 * Band 0 of the destination accessor; every pass edits it in place.
	 */
	private byte[] pixels;

	/**
	 * eightConnected picks the neighbour tables, skipZero skips pixels whose first-source value is
	 * 0 when seeding, labelRegions takes the second source as ready labels, and pruneSpurs zeroes
	 * lower labels met while growing.
	 */
	private boolean eightConnected, labelRegions, pruneSpurs, skipZero;

	/**
	 * Row and column tables are read in pairs at the same index: entry 0 of the 8-connected pair
	 * is (-1,-1), up and to the left, and the 4-connected pair lists up, left, right, down.
	 */
	private static int[] rowOffsets8 = { -1, -1, -1, 0, 0, 1, 1, 1 };

	private static int[] colOffsets8 = { -1, 0, 1, -1, 1, -1, 0, 1 };

	private static int[] rowOffsets4 = { -1, 0, 0, 1 };

	private static int[] colOffsets4 = { 0, -1, 1, 0 };

	/**
	 * When non-null, computeImage clips destRect to this area.
	 */
	private RegionShape validArea = null;

	/**
	 * Null unless the constructor got a JmvThread; while null, no cancellation checks run.
	 */
	private JmvThread worker = null;

	public RegionLabelingImage(Vector sources, ImageLayout layout, Map configuration, RegionShape validArea,
			boolean eightConnected, boolean skipZero, boolean labelRegions, boolean pruneSpurs, Object worker) {

		super(sources, configuration, layout);
		this.eightConnected = eightConnected;
		this.labelRegions = labelRegions;
		this.pruneSpurs = pruneSpurs;
		this.skipZero = skipZero;
		this.validArea = validArea;

		// Any other object, null included, leaves worker null.
		if(worker instanceof JmvThread) this.worker = (JmvThread)worker;

		setProperty("untiled operation", Boolean.TRUE);
	}

	public final void computeImage(Raster[] sources, WritableRaster dest, Rectangle destRect) {

		// Clipping narrows only the accessors; copyData below still fills the whole dest raster.
		if(!(validArea==null)) destRect = destRect.intersection(validArea);

		boolean hasSource2 = sources.length > 1;
		RasterFormatTag[] formatTags = getFormatTags();

		// Band 0 of the first source supplies the skipZero test and the priority passed to bq on
		// every path.
		RasterAccessor srcB = new RasterAccessor(sources[0], mapDestRect(destRect, 0), formatTags[0], getSourceImage(0).getColorModel());

		String errorMessage = "Unsupported DataBuffer type.";

		/* Copy the source data into the destination. */
		if(hasSource2) getSourceImage(1).copyData(dest);
		else getSourceImage(0).copyData(dest);

		/* Create a RasterAccessor for the destination raster. */
		RasterAccessor dst = new RasterAccessor(dest, destRect, formatTags[sources.length], getColorModel());

		// Only TYPE_BYTE is handled; any other data type reaches default and throws
		// IllegalArgumentException.
		switch (dst.getDataType()) {
		case DataBuffer.TYPE_BYTE:
			width = dst.getWidth();
			height = dst.getHeight();

			bandOffset = dst.getBandOffsets()[0];
			pixelStride = dst.getPixelStride();
			scanlineStride = dst.getScanlineStride();

			pixels = dst.getByteDataArray(0);

			byte srcData[] = srcB.getByteDataArrays()[0];
			int srcBandOffset = srcB.getBandOffsets()[0];
			int srcPixelStride = srcB.getPixelStride();
			int srcScanlineStride = srcB.getScanlineStride();

			int x, y, level, pos;

			// The 256 buckets equal the count of values a masked byte can take, 0 to 255, the
			// range of the third enqueue argument on every call here.
			BucketQueue bq = new BucketQueue(256);
			// Interior bounds: for width 10, destWidth is 8, so x in 1..8 has all neighbours in
			// 0..9 and needs no bounds check; border pixels take the checked loop.
			int destWidth = width - 2;
			int destHeight = height - 2;

			int rowOffsets[] = eightConnected ? rowOffsets8 : rowOffsets4;
			int colOffsets[] = eightConnected ? colOffsets8 : colOffsets4;

			// When the worker reports stopped, RuntimeException("OFF") aborts the computation
			// after the copy into dest has already happened.
			if(!(worker==null) && worker.checkStoppedThread()) throw new RuntimeException("OFF");

			// regions stays null only on the labelRegions path; the growth and write-back passes
			// test it to pick between labels in pixels and labels in regions.
			int regions[] = null;
			HashMap<Integer,Byte> colors = null;

			// Values above 1 are labels; 0 and 1 both become 1, the unlabeled mark that growth
			// fills. A label pixel is enqueued once per differing neighbour, so one touching three
			// other values enters bq three times. Pixels skipped by skipZero keep their copied
			// value and never seed.
			if(hasSource2 && labelRegions) for(y=0; y<height; y++) {

				for(x=0; x<width; x++) {

					int alpha = srcData[srcBandOffset + x * srcPixelStride + y * srcScanlineStride];
					alpha = alpha & 0xFF;

					if(skipZero && alpha == 0) continue;
					int colorsLevel;

					if((colorsLevel = pixels[bandOffset + y * scanlineStride + x * pixelStride] & 0xFF) > 1) {

						if(!(worker==null) && worker.checkStoppedThread()) throw new RuntimeException("OFF");

						if(x >= 1 && x <= destWidth
								&& y >= 1 && y <= destHeight) {

							for(pos=0; pos<rowOffsets.length; pos++) {

								if(colorsLevel != (pixels[bandOffset + (x + colOffsets[pos]) * pixelStride + (y + rowOffsets[pos]) * scanlineStride] & 0xFF)) bq.enqueue(x, y, alpha, colorsLevel);
							}

						} else {

							for(pos=0; pos<rowOffsets.length; pos++) {

								if(colOffsets[pos] + x >= 0 && colOffsets[pos] + x < width
										&& rowOffsets[pos] + y >= 0 && rowOffsets[pos] + y < height
										&& colorsLevel != (pixels[bandOffset + (x + colOffsets[pos]) * pixelStride + (y + rowOffsets[pos]) * scanlineStride] & 0xFF)) bq.enqueue(x, y, alpha, colorsLevel);
							}
						}

					} else pixels[bandOffset + y * scanlineStride + x * pixelStride] = 1;
				}
			} else {

				// Inversion maps 254 to 1 and 255 to 0, so only input pixels of 254 start the
				// region search below.
				if(!hasSource2) {

					/* Invert pixel values. */
					for(y=0; y<height; y++) {
						for(x=0; x<width; x++) {

							pos = bandOffset + y * scanlineStride + x * pixelStride;
							pixels[pos] = (byte)(255-(pixels[pos] & 0xFF));
						}
					}

					/* Process regions. */
					ArrayList inPoints = new ArrayList();
					ArrayList puntos;
					int levelAnt;

					// From each level-1 pixel, traceRegion floods levels up to levelAnt; the
					// higher neighbours it reports seed the next round at levelAnt+1. The loop
					// stops when a round reports no points.
					for(y=0; y<height; y++) {
						for(x=0; x<width; x++) {

							if((level = pixels[bandOffset + y * scanlineStride + x * pixelStride] & 0xFF) == 1) {

								if(!(worker==null) && worker.checkStoppedThread()) throw new RuntimeException("OFF");

								inPoints.clear();
								inPoints.add(x);
								inPoints.add(y);
								levelAnt = 1;

								while(inPoints.size() > 0) {

									puntos = new ArrayList();

									for(pos=0; pos<inPoints.size();) {

										// inPoints is a flat list of x,y pairs, so pos advances by
										// two per point.
										int epx = (Integer)inPoints.get(pos++);
										int epy = (Integer)inPoints.get(pos++);

										// A point is traced only if it still holds exactly
										// levelAnt; points zeroed earlier in the round, or holding
										// another value, are dropped.
										if((level = pixels[bandOffset + epy * scanlineStride + epx * pixelStride] & 0xFF) == levelAnt) puntos.addAll(traceRegion(epx, epy, levelAnt));
									}

									inPoints = puntos;
									levelAnt++;
								}
							}
						}
					}
				}

				// Labels start at 2 because the edge and growth passes use 1 for unlabeled entries
				// and 0 for entries growth must not enter.
				int grupos = 2;

				/* Color regions. */
				colors = new HashMap<Integer,Byte>();
				// regions is indexed y*width+x with no band offset or stride. The flood fill and
				// tracing index pixels through the band offset and strides.
				regions = new int[width*height];

				// floodFill zeroes what it visits, so each 8-connected nonzero component starts
				// one label; components are numbered 2, 3, ... in row-major order of their first
				// pixel.
				for(y=0; y<height; y++) {
					for(x=0; x<width; x++) {

						byte valor;
						if((valor = pixels[bandOffset + y * scanlineStride + x * pixelStride]) != 0) {

							floodFill(regions, x, y, grupos);
							colors.put(grupos, valor);
							grupos++;
						}
					}
				}

				/* Process Edges. */
				for(y=0; y<height; y++) {
					// Same seeding as the labelRegions path, but on regions. Because this scan
					// rewrites 0 to 1 as it goes, a neighbour may read 0 or 1, and both differ
					// from any label of 2 or more. Entries skipped by skipZero stay 0, so growth
					// never enters them.
					for(x=0; x<width; x++) {

						int alpha = srcData[srcBandOffset + x * srcPixelStride + y * srcScanlineStride];
						alpha = alpha & 0xFF;

						if(skipZero && alpha == 0) continue;

						int grupo;

						if((grupo = regions[x + y*width]) != 0) {

							if(!(worker==null) && worker.checkStoppedThread()) throw new RuntimeException("OFF");

							if(x >= 1 && x <= destWidth
									&& y >= 1 && y <= destHeight) {

								for(pos=0; pos<rowOffsets.length; pos++) {

									if(grupo != regions[x + colOffsets[pos] + (y + rowOffsets[pos]) * width]) bq.enqueue(x, y, alpha, grupo);
								}

							} else {

								for(pos=0; pos<rowOffsets.length; pos++) {

									if(colOffsets[pos] + x >= 0 && colOffsets[pos] + x < width
											&& rowOffsets[pos] + y >= 0 && rowOffsets[pos] + y < height) {

										if(grupo != regions[x + colOffsets[pos] + (y + rowOffsets[pos]) * width]) bq.enqueue(x, y, alpha, grupo);
									}
								}
							}

						} else regions[x + y*width] = 1;

					}
				}
			}

			/* Expand edges. */
			PixelEntry pe;

			// A neighbour holding 1 takes pe.level and is queued with its own first-source value;
			// with pruneSpurs, one labeled from 2 to pe.level-1 becomes 0. Neighbours at 0 are
			// left alone.
			if(regions == null) {
				while((pe=bq.dequeue()) != null) {

					if(!(worker==null) && worker.checkStoppedThread()) throw new RuntimeException("OFF");

					for(pos=0; pos<rowOffsets.length; pos++) {

						x = pe.x + colOffsets[pos];
						y = pe.y + rowOffsets[pos];

						// nei_idx can fall outside the array for border neighbours, but it is read
						// only after the bounds check.
						int nei_idx = bandOffset + y * scanlineStride + x * pixelStride;

						if(x>=0 && x<width
								&& y>=0 && y<height) {

							if((level = pixels[nei_idx] & 0xFF) == 1) {

								pixels[nei_idx] = (byte)pe.level;
								bq.enqueue(x, y, srcData[srcBandOffset + x * srcPixelStride + y * srcScanlineStride] & 0xFF, pe.level);

							} else if(pruneSpurs && level > 1 && level < pe.level) {

								pixels[nei_idx] = (byte)0;
							}
						}
					}
				}

			} else {

				// Same growth on regions; labels here are ints, so more than 254 groups stay
				// distinct until mapped through colors.
				while((pe=bq.dequeue()) != null) {

					if(!(worker==null) && worker.checkStoppedThread()) throw new RuntimeException("OFF");

					for(pos=0; pos<rowOffsets.length; pos++) {

						x = pe.x + colOffsets[pos];
						y = pe.y + rowOffsets[pos];

						int nei_idx = y * width + x;

						if(x>=0 && x<width
								&& y>=0 && y<height) {

							if((level = regions[nei_idx]) == 1) {

								regions[nei_idx] = (int)pe.level;
								bq.enqueue(x, y, srcData[srcBandOffset + x * srcPixelStride + y * srcScanlineStride] & 0xFF, pe.level);

							} else if(pruneSpurs && level > 1 && level < pe.level) {

								regions[nei_idx] = (int)0;
							}
						}
					}
				}
			}

			// Entries of 0 or 1 keep their current byte in pixels; only labels of 2 or more are
			// replaced by their colors value.
			if(!(regions==null)) for(y=0; y<height; y++) {
				for(x=0; x<width; x++) {
					int grupo;
					if((grupo=regions[y*width + x]) > 1) {

						byte color = 0;
						// For a label with no map entry, get returns null, unboxing throws
						// NullPointerException, and the catch leaves color at 0.
						try {color = colors.get(grupo);} catch (Exception e) {}
						pixels[bandOffset + y * scanlineStride + x * pixelStride] = color;
					}
				}
			}

			/* Write the results back when the accessor works on a copy of the raster data. */
			if (dst.isDataCopy()) {
				// When the accessor worked on a copy, the edits above exist only in that copy and
				// must be clamped and pushed back to dest.
				dst.clampDataArrays();
				dst.copyDataToRaster();
			}

			break;
		default:
			throw new IllegalArgumentException(errorMessage);
		}

	}

	/**
	 * Depth-first 8-connected fill over nonzero pixels using an explicit stack, so large
	 * components cannot overflow the call stack. Each pixel is zeroed as it is pushed, which stops
	 * a second push, and each pushed neighbour's entry y*width+x in etiquetado gets grupos.
	 */
	private void floodFill(int[] etiquetado, int x, int y, int grupos) {

		int pos = bandOffset + y * scanlineStride + x * pixelStride;

		// The seed index uses the band offset and strides, like the neighbour tests below.
		pixels[pos] = 0;

		Stack<int[]> puntos = new Stack<int[]>();
		puntos.push(new int[]{x,y});

		while(!puntos.empty()) {

			int[] punto = puntos.pop();
			x = punto[0];
			y = punto[1];

			// Hacia arriba
			if(x>=0 && x<width
					&& y-1>=0 && y-1<height
					&& pixels[(pos = bandOffset + (y-1) * scanlineStride + x * pixelStride)] != 0) {

				// Zeroing here, before the push, is what keeps a pixel from being pushed twice by
				// two different neighbours.
				pixels[pos] = 0;
				etiquetado[x+(y-1)*width] = grupos;
				puntos.push(new int[]{x, y-1});
			}

			// Hacia abajo
			if(x>=0 && x<width
					&& y+1>=0 && y+1<height
					&& pixels[(pos = bandOffset + (y+1) * scanlineStride + x * pixelStride)] != 0) {

				pixels[pos] = 0;
				etiquetado[x+(y+1)*width] = grupos;
				puntos.push(new int[]{x, y+1});
			}

			// Hacia derecha
			if(x+1>=0 && x+1<width
					&& y>=0 && y<height
					&& pixels[(pos = bandOffset + y * scanlineStride + (x+1) * pixelStride)] != 0) {

				pixels[pos] = 0;
				etiquetado[(x+1)+y*width] = grupos;
				puntos.push(new int[]{x+1, y});
			}

			// Hacia izquierda
			if(x-1>=0 && x-1<width
					&& y>=0 && y<height
					&& pixels[(pos = bandOffset + y * scanlineStride + (x-1) * pixelStride)] != 0) {

				pixels[pos] = 0;
				etiquetado[(x-1)+y*width] = grupos;
				puntos.push(new int[]{x-1, y});
			}

			// Hacia arriba derecha
			if(x+1>=0 && x+1<width
					&& y-1>=0 && y-1<height
					&& pixels[(pos = bandOffset + (y-1) * scanlineStride + (x+1) * pixelStride)] != 0) {

				pixels[pos] = 0;
				etiquetado[(x+1)+(y-1)*width] = grupos;
				puntos.push(new int[]{x+1, y-1});
			}

			// Hacia abajo izquierda
			if(x-1>=0 && x-1<width
					&& y+1>=0 && y+1<height
					&& pixels[(pos = bandOffset + (y+1) * scanlineStride + (x-1) * pixelStride)] != 0) {

				pixels[pos] = 0;
				etiquetado[(x-1)+(y+1)*width] = grupos;
				puntos.push(new int[]{x-1, y+1});
			}

			// Hacia abajo derecha
			if(x+1>=0 && x+1<width
					&& y+1>=0 && y+1<height
					&& pixels[(pos = bandOffset + (y+1) * scanlineStride + (x+1) * pixelStride)] != 0) {

				pixels[pos] = 0;
				etiquetado[(x+1)+(y+1)*width] = grupos;
				puntos.push(new int[]{x+1, y+1});
			}

			// Hacia arriba izquierda
			if(x-1>=0 && x-1<width
					&& y-1>=0 && y-1<height
					&& pixels[(pos = bandOffset + (y-1) * scanlineStride + (x-1) * pixelStride)] != 0) {

				pixels[pos] = 0;
				etiquetado[(x-1)+(y-1)*width] = grupos;
				puntos.push(new int[]{x-1, y-1});
			}
		}
	}

	/**
	 * Floods from (x,y) through pixels valued 1 to nivel, zeroing each as pushed and collecting
	 * those equal to nivel. A neighbour above nivel is not entered; it drops region and its
	 * coordinates go into inPoints, returned as x,y pairs. If none was met, the collected pixels
	 * become 255. Example with nivel 1: a plateau of 1s touching a 3 returns the 3's coordinates
	 * and stays zeroed; an isolated plateau of 1s becomes 255.
	 */
	private ArrayList<Integer> traceRegion(int x, int y, int nivel) {

		int pos = bandOffset + y * scanlineStride + x * pixelStride, level;
		Stack<int[]> puntos = new Stack<int[]>();
		ArrayList<Integer> region = new ArrayList<Integer>(), inPoints = new ArrayList<Integer>();

		// The seed is recorded without a level check; the caller passes only pixels equal to
		// nivel.
		pixels[pos] = 0;
		region.add(x);
		region.add(y);
		puntos.push(new int[]{x,y});

		while(!puntos.empty()) {

			int[] punto = puntos.pop();
			x = punto[0];
			y = punto[1];

			// Hacia arriba
			if(x>=0 && x<width
					&& y-1>=0 && y-1<height) {

				pos = bandOffset + (y-1) * scanlineStride + x * pixelStride;

				if((level = pixels[pos] & 0xFF) > 0) {

					if(level <= nivel) {

						if(!(region==null) && level == nivel) {

							region.add(x);
							region.add(y-1);
						}

						pixels[pos] = 0;
						puntos.push(new int[]{x, y-1});

					} else {

						// Once null, region stays null, but the flood goes on and still zeroes
						// every pixel up to nivel it reaches.
						region = null;
						inPoints.add(x);
						inPoints.add(y-1);
					}
				}
			}

			// Hacia abajo
			if(x>=0 && x<width
					&& y+1>=0 && y+1<height) {

				pos = bandOffset + (y+1) * scanlineStride + x * pixelStride;

				if((level = pixels[pos] & 0xFF) > 0) {

					if(level <= nivel) {

						if(!(region==null) && level == nivel) {

							region.add(x);
							region.add(y+1);
						}

						pixels[pos] = 0;
						puntos.push(new int[]{x, y+1});

					} else {

						region = null;
						inPoints.add(x);
						inPoints.add(y+1);
					}
				}
			}

			// Hacia derecha
			if(x+1>=0 && x+1<width
					&& y>=0 && y<height) {

				pos = bandOffset + y * scanlineStride + (x+1) * pixelStride;

				if((level = pixels[pos] & 0xFF) > 0) {

					if(level <= nivel) {

						if(!(region==null) && level == nivel) {

							region.add(x+1);
							region.add(y);
						}

						pixels[pos] = 0;
						puntos.push(new int[]{x+1, y});

					} else {

						region = null;
						inPoints.add(x+1);
						inPoints.add(y);
					}
				}
			}

			// Hacia izquierda
			if(x-1>=0 && x-1<width
					&& y>=0 && y<height) {

				pos = bandOffset + y * scanlineStride + (x-1) * pixelStride;

				if((level = pixels[pos] & 0xFF) > 0) {

					if(level <= nivel) {

						if(!(region==null) && level == nivel) {

							region.add(x-1);
							region.add(y);
						}

						pixels[pos] = 0;
						puntos.push(new int[]{x-1, y});

					} else {

						region = null;
						inPoints.add(x-1);
						inPoints.add(y);
					}
				}
			}

			// Hacia arriba derecha
			if(x+1>=0 && x+1<width
					&& y-1>=0 && y-1<height) {

				pos = bandOffset + (y-1) * scanlineStride + (x+1) * pixelStride;

				if((level = pixels[pos] & 0xFF) > 0) {

					if(level <= nivel) {

						if(!(region==null) && level == nivel) {

							region.add(x+1);
							region.add(y-1);
						}

						pixels[pos] = 0;
						puntos.push(new int[]{x+1, y-1});

					} else {

						region = null;
						inPoints.add(x+1);
						inPoints.add(y-1);
					}
				}
			}

			// Hacia abajo izquierda
			if(x-1>=0 && x-1<width
					&& y+1>=0 && y+1<height) {

				pos = bandOffset + (y+1) * scanlineStride + (x-1) * pixelStride;

				if((level = pixels[pos] & 0xFF) > 0) {

					if(level <= nivel) {

						if(!(region==null) && level == nivel) {

							region.add(x-1);
							region.add(y+1);
						}

						pixels[pos] = 0;
						puntos.push(new int[]{x-1, y+1});

					} else {

						region = null;
						inPoints.add(x-1);
						inPoints.add(y+1);
					}
				}
			}

			// Hacia abajo derecha
			if(x+1>=0 && x+1<width
					&& y+1>=0 && y+1<height) {

				pos = bandOffset + (y+1) * scanlineStride + (x+1) * pixelStride;

				if((level = pixels[pos] & 0xFF) > 0) {

					if(level <= nivel) {

						if(!(region==null) && level == nivel) {

							region.add(x+1);
							region.add(y+1);
						}

						pixels[pos] = 0;
						puntos.push(new int[]{x+1, y+1});

					} else {

						region = null;
						inPoints.add(x+1);
						inPoints.add(y+1);
					}
				}
			}

			// Hacia arriba izquierda
			if(x-1>=0 && x-1<width
					&& y-1>=0 && y-1<height) {

				pos = bandOffset + (y-1) * scanlineStride + (x-1) * pixelStride;

				if((level = pixels[pos] & 0xFF) > 0) {

					if(level <= nivel) {

						if(!(region==null) && level == nivel) {

							region.add(x-1);
							region.add(y-1);
						}

						pixels[pos] = 0;
						puntos.push(new int[]{x-1, y-1});

					} else {

						region = null;
						inPoints.add(x-1);
						inPoints.add(y-1);
					}
				}
			}
		}

		if(!(region==null)) for(pos=0; pos<region.size();) {

			int px = region.get(pos++);
			int py = region.get(pos++);

			pixels[bandOffset + py * scanlineStride + px * pixelStride] = (byte)255;
		}

		// inPoints may hold the same pixel more than once; the caller rechecks each value before
		// tracing.
		return inPoints;
	}
}
