/*
 * Runs k-means over the pixels of a byte image inside a region, then returns a JAI "KMeansCluster"
 * operation built on the final centroids. The constructor sizes the centroid, sum and count arrays
 * from the band count. cluster must be the entry point because it seeds the centroids and sets roi
 * before calling clusterTile. Each iteration resets the shared sums and counts, and clusterTile
 * adds into them for every tile touching the region. cluster then averages them into new centroids
 * and stops early once the mean distance changes by less than tolerance. A stopped thread makes
 * cluster return null.
 */
package com.norvinor.operator.background;

import com.norvinor.mainlib.tools.JmvThread;
import com.norvinor.mainlib.tools.JmvThreadProgress;
import com.norvinor.mainlib.tools.SwingUtils;
import com.norvinor.segmentation.RegionShape;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.DataBuffer;
import java.awt.image.renderable.ParameterBlock;
import java.util.Arrays;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RasterAccessor;
import javax.media.jai.RasterFormatTag;
import javax.media.jai.RenderedOp;

/**
 * An operator that applies the Kmeans clustering algorithm to an image.
 */
public final class KMeansClusterer {

	private int clusterCount; // the number of centroids
	/**
	 * Tile loops run from zero, so these offsets turn loop indices into real tile coordinates.
	 */
	private int minTileX, minTileY, numBands;
	private int iterations;
	/**
	 * The spacing that seeds the centroids evenly from 0 to 255. With 5 clusters it is 63.75,
	 * giving starts of 0, 63.75, 127.5, 191.25 and 255.
	 */
	private double tolerance, intensityStep;
	/**
	 * Indexed [cluster][band]. The sums collect the pixel values assigned to each cluster during
	 * the current iteration only.
	 */
	private double[][] centroids, centroidSums;
	/**
	 * Counts the pixels assigned to each cluster over a whole iteration, not per tile. It is the
	 * divisor for the new centroid.
	 */
	private long tileCounts[];
	private PlanarImage image;
	/**
	 * Null means no per-pixel test, and every pixel of each clipped tile rectangle is used.
	 */
	private Shape roi = null;

	public KMeansClusterer(PlanarImage image, int clusterCount, int iterations,
			double tolerance) {
		this.image = image;
		this.minTileX = image.getMinTileX();
		this.minTileY = image.getMinTileY();
		this.clusterCount = clusterCount;
		this.iterations = iterations;
		this.tolerance = tolerance;
		numBands = image.getSampleModel().getNumBands();
		centroids = new double[clusterCount][numBands];
		centroidSums = new double[clusterCount][numBands];
		tileCounts = new long[clusterCount];
		intensityStep = 255.0 / (clusterCount - 1);
	}

	public final PlanarImage cluster(JmvThread thread, RegionShape region) {
		JmvThreadProgress pb = thread.getStatusBar();
		int nx = image.getNumXTiles();
		int ny = image.getNumYTiles();
		int doneTiles = 0;
		// This is the progress divisor, so the region must touch at least one tile.
		int totalTiles = SwingUtils.countIntersectingTiles(image, region);

		// evenly distribute centroids between 0,0,0 and 255,255,255.
		for (int i = 0; i < clusterCount; i++) {
			for (int j = 0; j < numBands; j++) {
				// Every band of centroid i gets the same value, so the seeds lie on the grey
				// diagonal.
				centroids[i][j] = intensityStep * i;
			}
		}

		// Initialization
		double meanDist = 0f;
		double previousMeanDist = 0f;
		double dist;

		// The region shape is applied per pixel unless the region equals the image bounds,
		// in which case every pixel of the image is used.
		roi = image.getBounds().equals(region) ? null : region.toShape();

		for (int iter = 0; iter < iterations; iter++) {
			doneTiles = 0;
			pb.setProgress(100 * doneTiles / totalTiles);
			pb.setMessage("Clustering...  iteration " + (1 + iter));

			// reset accumulators
			Arrays.fill(tileCounts, 0);
			for (int i = 0; i < clusterCount; i++) {
				Arrays.fill(centroidSums[i], 0);
			}
			dist = 0f;

			for (int ty = 0; ty < ny; ty++) {
				for (int tx = 0; tx < nx; tx++) {

					// Only tiles touching the region are visited. They are also the only ones
					// counted toward progress.
					if (region.intersects(image.getTileRect(tx + minTileX, ty + minTileY))) {
						dist += clusterTile(tx, ty, region);
						// Stopping abandons the run and returns null, leaving the centroids partly
						// updated.
						if (thread.checkStoppedThread()) return null;
						doneTiles++;
						pb.setProgress(100 * doneTiles / totalTiles);
					}
				}
			}

			// update all centroids.
			for (int i = 0; i < clusterCount; i++) {
				// A cluster that received no pixels keeps its previous centroid, which avoids
				// dividing by zero.
				if (tileCounts[i] > 0) {
					for (int j = 0; j < numBands; j++) {
						centroids[i][j] = centroidSums[i][j]
								/ (double) tileCounts[i];
					}
				}
			}
			
			// The divisor is the region's full area, including pixels the shape excludes. For
			// example, a total of 5000 over a 100 by 50 region gives 1.0.
			meanDist = dist / (region.width * region.height);
			// Iteration 0 never stops, since previousMeanDist still holds the starting 0.
			if (iter > 0 && Math.abs(previousMeanDist - meanDist) < tolerance) break;
			previousMeanDist = meanDist;
		}

		ParameterBlock pb2 = new ParameterBlock();
		pb2.addSource(image);
		pb2.add(centroids);
		// Passes null instead of the region when the region equals the image bounds. This matches
		// the rule used for roi.
		if (image.getBounds().equals(region)) pb2.add(null);
		else pb2.add(region);
		RenderedOp result = JAI.create("KMeansCluster", pb2, null);
		pb.setProgress(100);
		return result;
	}
	
	/**
	 * Compute the cluster tile by tile.
	 */
	private final double clusterTile(int tx, int ty, RegionShape region) {
		// Clipping to the region keeps the accessor over just the overlapping part of the tile.
		Rectangle tileRect = image.getTileRect(tx + minTileX, ty + minTileY)
				.intersection(region);

		// Create an accessor for the source data.
		RasterFormatTag tag = new RasterFormatTag(
				image.getSampleModel(),
				RasterAccessor.findCompatibleTag(null, image.getSampleModel())
				);
		byte[] bdata[];
		RasterAccessor src = new RasterAccessor(
				image.getTile(tx + minTileX, ty + minTileY),
				tileRect,	tag,	image.getColorModel()
			);

		// Temp accumulators for the pixels
		double[] pixels = new double[numBands];
		double dist;
		dist = 0f;

		switch (src.getDataType()) {
		case DataBuffer.TYPE_BYTE:
			int swidth = src.getWidth();
			int sheight = src.getHeight();
			bdata = src.getByteDataArrays();
			int[] bandOffsets = src.getBandOffsets();
			int pixelStride = src.getPixelStride();
			int lineStride = src.getScanlineStride();
			
			int minError = 0;
			int index;
			// The class array is new for each tile, so every pixel's "assigned centroid" starts at
			// 0. The accumulated distance is measured to the centroid the pixel is assigned to.
			byte[] classes = new byte[swidth * sheight];

			for (int y = 0; y < sheight; y++) {
				for (int x = 0; x < swidth; x++) {
					// x and y are relative to the clipped rectangle. Adding its origin gives the
					// image coordinates that roi expects.
					if (roi == null || roi.contains(x + tileRect.x, y + tileRect.y)) {

						// The index is relative to the accessor's data start. Each band then adds
						// its own offset.
						index = lineStride * y + pixelStride * x;

						// load the pixels
						for (int band = 0; band < pixels.length; band++) {
							pixels[band] = ((int) bdata[band][index + bandOffsets[band]]) & 0xFF;
						}

						// distance to assigned centroid, computed once the pixel is assigned.
						double pixelDist = 0f;

						// find nearest centroid
						minError = 0;
						// The nearest centroid is chosen by the sum of absolute band differences,
						// and a tie keeps the lower index. For example, the pixel (100,100,100) is
						// 108.75 from 63.75 and 82.5 from 127.5, so it joins the 127.5 cluster.
						double minDistance = Double.MAX_VALUE;
						for (int i = 0; i < clusterCount; i++) {
							double error = 0.0;
							for (int j = 0; j < numBands; j++) {
								final double diff = (centroids[i][j] - pixels[j]);
								error += Math.abs(diff);
							}
							if (error < minDistance) {
								minDistance = error;
								minError = i;
							}
						}
						classes[x + y * swidth] = (byte) minError;

						// accumulate
						for (int band = 0; band < numBands; band++) {
							centroidSums[minError][band] += pixels[band];
							final double diff = (pixels[band] - centroids[minError][band]);
							pixelDist += diff * diff;
						}
						dist += Math.sqrt(pixelDist);
						tileCounts[minError] += 1L;
					}
				}
			}
			break;

		default:
			throw new IllegalArgumentException("Unsupported DataBuffer type.");
		}

		return dist;
	}
}
