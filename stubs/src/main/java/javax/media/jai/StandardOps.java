// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package javax.media.jai;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.image.AffineTransformOp;
import java.awt.image.BandCombineOp;
import java.awt.image.BufferedImage;
import java.awt.image.ByteLookupTable;
import java.awt.image.ColorConvertOp;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.LookupOp;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.awt.image.renderable.RenderedImageFactory;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.function.IntBinaryOperator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import com.sun.media.jai.codec.FileSeekableStream;
import com.sun.media.jai.codec.TIFFDirectory;

/**
 * The library operations the program creates by name. Each computes its whole result when
 * created. Unless said otherwise a result keeps the layout of its first source (a 1-bit image stays
 * 1-bit) with values clamped to what that layout holds, and neighbourhoods reaching past the image
 * edge read the nearest edge pixel.
 */
final class StandardOps {
	private StandardOps() {
	}

	static void register(OperationRegistry r) {
		op(r, "lookup", StandardOps::lookup);
		op(r, "bandcombine", StandardOps::bandCombine);
		op(r, "bandSelect", StandardOps::bandSelect, "bandIndices", null);
		op(r, "bandMerge", StandardOps::bandMerge);
		op(r, "composite", StandardOps::composite);
		op(r, "crop", StandardOps::crop);
		op(r, "histogram", StandardOps::histogram, "roi", null, "xPeriod", 1, "yPeriod", 1, "numBins", new int[] { 256 },
				"lowValue", new double[] { 0 }, "highValue", new double[] { 256 });
		op(r, "transpose", StandardOps::transpose);
		op(r, "rotate", StandardOps::rotate);
		op(r, "scale", StandardOps::scale);
		op(r, "ColorConvert", StandardOps::colorConvert);
		op(r, "stream", StandardOps::stream);
		op(r, "convolve", StandardOps::convolve);
		op(r, "gradientmagnitude", StandardOps::gradientMagnitude);
		op(r, "medianfilter", (pb, h) -> filter(pb, h, 0));
		op(r, "minfilter", (pb, h) -> filter(pb, h, -1));
		op(r, "maxfilter", (pb, h) -> filter(pb, h, 1));
		op(r, "Dilate", (pb, h) -> morphology(pb, h, true));
		op(r, "Erode", (pb, h) -> morphology(pb, h, false));
		op(r, "Add", (pb, h) -> point(pb, h, (a, b) -> a + b));
		op(r, "Subtract", (pb, h) -> point(pb, h, (a, b) -> a - b));
		op(r, "Multiply", (pb, h) -> point(pb, h, (a, b) -> a * b));
		op(r, "Divide", (pb, h) -> point(pb, h, (a, b) -> b == 0 ? (a == 0 ? 0 : Integer.MAX_VALUE) : a / b));
		op(r, "And", (pb, h) -> point(pb, h, (a, b) -> a & b));
		op(r, "Or", (pb, h) -> point(pb, h, (a, b) -> a | b));
		op(r, "Xor", (pb, h) -> point(pb, h, (a, b) -> a ^ b));
		op(r, "Not", (pb, h) -> point(pb, h, null));
		op(r, "binarize", StandardOps::binarize);
		op(r, "format", StandardOps::format);
		op(r, "warp", StandardOps::warp, "warp", null, "interpolation",
				Interpolation.getInstance(Interpolation.INTERP_NEAREST));
	}

	/** Registers the operation with its parameter names and defaults, given in pairs. */
	private static void op(OperationRegistry r, String name, RenderedImageFactory f, Object... params) {
		String[] names = new String[params.length / 2];
		Object[] defaults = new Object[names.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = (String) params[2 * i];
			defaults[i] = params[2 * i + 1];
		}
		r.registerDescriptor(new OperationDescriptorImpl(new String[][] { { "GlobalName", name } }, null, 0, names,
				null, defaults, null) {
		});
		r.registerFactory(name, f);
	}

	// ---------------------------------------------------------------- helpers

	private static PlanarImage source(ParameterBlock pb, int i) {
		return PlanarImage.wrapRenderedImage(pb.getRenderedSource(i));
	}

	/** The image's pixels in a raster whose corner is (0, 0). */
	private static Raster data0(PlanarImage im) {
		return im.getData().createTranslatedChild(0, 0);
	}

	/** A byte raster of interleaved bands with its corner at (0, 0). */
	private static WritableRaster bytes(int width, int height, int bands) {
		return Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, width, height, bands, null);
	}

	/** The samples of a raster band by band, each band a plane of rows. */
	private static int[][] planes(Raster r) {
		int[][] p = new int[r.getNumBands()][];
		for (int b = 0; b < p.length; b++)
			p[b] = r.getSamples(r.getMinX(), r.getMinY(), r.getWidth(), r.getHeight(), b, (int[]) null);
		return p;
	}

	private static int maxSample(Raster r, int band) {
		return (int) Math.min(Integer.MAX_VALUE, (1L << r.getSampleModel().getSampleSize(band)) - 1);
	}

	/** A raster laid out like the image, over the rectangle, holding the planes clamped to its range. */
	private static WritableRaster like(PlanarImage src, Rectangle r, int[][] planes) {
		WritableRaster w = Raster.createWritableRaster(src.getSampleModel().createCompatibleSampleModel(r.width, r.height),
				new Point(r.x, r.y));
		for (int b = 0; b < planes.length; b++) {
			int max = maxSample(w, b);
			for (int i = 0; i < planes[b].length; i++)
				planes[b][i] = Math.max(0, Math.min(max, planes[b][i]));
			w.setSamples(r.x, r.y, r.width, r.height, b, planes[b]);
		}
		return w;
	}

	/**
	 * The result image over the raster's own bounds, with its corner moved to (x, y); tiles as
	 * the layout in the hints asks, else as the source's, else one tile.
	 */
	private static TiledImage result(WritableRaster r, int x, int y, ColorModel cm, PlanarImage src,
			RenderingHints hints) {
		WritableRaster placed = r.getMinX() == x && r.getMinY() == y ? r : r.createWritableTranslatedChild(x, y);
		Object l = hints == null ? null : hints.get(JAI.KEY_IMAGE_LAYOUT);
		int tw = src == null ? r.getWidth() : src.getTileWidth(), th = src == null ? r.getHeight() : src.getTileHeight();
		if (l instanceof ImageLayout) {
			tw = ((ImageLayout) l).get(ImageLayout.TILE_W, tw);
			th = ((ImageLayout) l).get(ImageLayout.TILE_H, th);
		}
		return new TiledImage(placed, cm, tw, th);
	}

	/** A result laid out like its source, over the rectangle. */
	private static TiledImage same(PlanarImage src, Rectangle r, int[][] planes, RenderingHints hints) {
		WritableRaster w = like(src, r, planes);
		return result(w, r.x, r.y, src.getColorModel(), src, hints);
	}

	/** A byte result with a grey or colour model for its band count. */
	private static TiledImage byteResult(WritableRaster r0, Rectangle bounds, PlanarImage src, RenderingHints hints) {
		return result(r0, bounds.x, bounds.y, PlanarImage.createColorModel(r0.getSampleModel()), src, hints);
	}

	// ---------------------------------------------------------------- band and value operations

	/** Table lookup; a one-band source with an n-row table gives n bands. */
	private static RenderedImage lookup(ParameterBlock pb, RenderingHints h) {
		PlanarImage src = source(pb, 0);
		byte[][] table = ((LookupTableJAI) pb.getObjectParameter(0)).getByteData();
		Raster in = data0(src);
		int sb = in.getNumBands(), n = table.length == 1 ? sb : table.length;
		if (sb != n) {
			float[][] pick = new float[n][sb];
			for (int i = 0; i < n; i++)
				pick[i][Math.min(i, sb - 1)] = 1;
			WritableRaster spread = bytes(in.getWidth(), in.getHeight(), n);
			new BandCombineOp(pick, null).filter(in, spread);
			in = spread;
		}
		WritableRaster out = bytes(in.getWidth(), in.getHeight(), n);
		// The table's offset is taken as 0 and the output is always bytes; JAI subtracts the
		// table's offset and keeps the table's data type.
		new LookupOp(new ByteLookupTable(0, table), null).filter(in, out);
		return byteResult(out, src.getBounds(), src, h);
	}

	/** Each output band the sum of the source bands times a matrix row, plus the row's last entry when it has one more. */
	private static RenderedImage bandCombine(ParameterBlock pb, RenderingHints h) {
		PlanarImage src = source(pb, 0);
		double[][] m = (double[][]) pb.getObjectParameter(0);
		int[][] in = planes(src.getData());
		int[][] out = new int[m.length][in[0].length];
		for (int r = 0; r < m.length; r++)
			for (int i = 0; i < out[r].length; i++) {
				double v = m[r].length > in.length ? m[r][in.length] : 0;
				for (int c = 0; c < in.length; c++)
					v += m[r][c] * in[c][i];
				out[r][i] = (int) Math.max(0, Math.min(255, Math.round(v)));
			}
		return bandResult(src, out, h);
	}

	private static TiledImage bandResult(PlanarImage src, int[][] planes, RenderingHints h) {
		// The result is always bytes, whatever the source's type; JAI's bandcombine and bandSelect
		// keep the source's data type.
		WritableRaster out = bytes(src.getWidth(), src.getHeight(), planes.length);
		for (int b = 0; b < planes.length; b++)
			out.setSamples(0, 0, src.getWidth(), src.getHeight(), b, planes[b]);
		return byteResult(out, src.getBounds(), src, h);
	}

	/** The listed bands, in the listed order. */
	private static RenderedImage bandSelect(ParameterBlock pb, RenderingHints h) {
		PlanarImage src = source(pb, 0);
		int[] bands = (int[]) pb.getObjectParameter(0);
		int[][] in = planes(src.getData());
		int[][] out = new int[bands.length][];
		for (int i = 0; i < bands.length; i++)
			out[i] = in[bands[i]];
		return bandResult(src, out, h);
	}

	/** The bands of all sources, in source order, over their common area. */
	private static RenderedImage bandMerge(ParameterBlock pb, RenderingHints h) {
		PlanarImage first = source(pb, 0);
		Rectangle r = first.getBounds();
		for (int i = 1; i < pb.getNumSources(); i++)
			r = r.intersection(source(pb, i).getBounds());
		int n = 0;
		for (int i = 0; i < pb.getNumSources(); i++)
			n += source(pb, i).getSampleModel().getNumBands();
		// Always bytes; JAI's bandMerge keeps the sources' data type.
		WritableRaster out = bytes(r.width, r.height, n);
		int band = 0;
		for (int i = 0; i < pb.getNumSources(); i++)
			for (int[] p : planes(source(pb, i).getData(r)))
				out.setSamples(0, 0, r.width, r.height, band++, p);
		return byteResult(out, r, first, h);
	}

	/**
	 * source1 times alpha plus source2 times (1 - alpha), alpha being the alpha image's sample
	 * over its largest value (its band 0 for every band when it has one band); no alpha band out.
	 */
	private static RenderedImage composite(ParameterBlock pb, RenderingHints h) {
		// Only parameter 0 is read, so a source2 alpha, premultiplied alpha and an alpha band out
		// are ignored; JAI's composite honours all of them.
		PlanarImage s1 = source(pb, 0), s2 = source(pb, 1);
		PlanarImage alpha = PlanarImage.wrapRenderedImage((RenderedImage) pb.getObjectParameter(0));
		Rectangle r = s1.getBounds().intersection(s2.getBounds()).intersection(alpha.getBounds());
		Raster ar = alpha.getData(r);
		int[][] p1 = planes(s1.getData(r)), p2 = planes(s2.getData(r)), pa = planes(ar);
		int[][] out = new int[p1.length][p1[0].length];
		for (int b = 0; b < out.length; b++) {
			int ab = Math.min(b, pa.length - 1);
			double max = maxSample(ar, ab);
			for (int i = 0; i < out[b].length; i++) {
				double a = pa[ab][i] / max;
				out[b][i] = (int) Math.round(p1[b][i] * a + p2[Math.min(b, p2.length - 1)][i] * (1 - a));
			}
		}
		WritableRaster w = bytes(r.width, r.height, out.length);
		for (int b = 0; b < out.length; b++)
			w.setSamples(0, 0, r.width, r.height, b, out[b]);
		return byteResult(w, r, s1, h);
	}

	/** The rectangle of the source, keeping the source's coordinates. */
	private static RenderedImage crop(ParameterBlock pb, RenderingHints h) {
		PlanarImage src = source(pb, 0);
		Rectangle r = new Rectangle(Math.round(pb.getFloatParameter(0)), Math.round(pb.getFloatParameter(1)),
				Math.round(pb.getFloatParameter(2)), Math.round(pb.getFloatParameter(3))).intersection(src.getBounds());
		if (r.isEmpty())
			throw new IllegalArgumentException("crop outside the image");
		WritableRaster w = (WritableRaster) src.getData(r);
		return result(w, r.x, r.y, src.getColorModel(), src, h);
	}

	/** The source's pixels with the property "histogram" counted over the ROI. */
	private static RenderedImage histogram(ParameterBlock pb, RenderingHints h) {
		return new HistogramImage(source(pb, 0), (ROI) pb.getObjectParameter(0), pb.getIntParameter(1),
				pb.getIntParameter(2), (int[]) pb.getObjectParameter(3), (double[]) pb.getObjectParameter(4),
				(double[]) pb.getObjectParameter(5));
	}

	private static final class HistogramImage extends StatisticsOpImage {
		private final ROI area;
		private final int[] bins;
		private final double[] low, high;

		HistogramImage(PlanarImage src, ROI roi, int xPeriod, int yPeriod, int[] bins, double[] low, double[] high) {
			super(src, roi, src.getMinX(), src.getMinY(), xPeriod, yPeriod);
			int n = src.getSampleModel().getNumBands();
			this.area = roi;
			this.bins = new int[n];
			this.low = new double[n];
			this.high = new double[n];
			for (int b = 0; b < n; b++) {
				this.bins[b] = bins[Math.min(b, bins.length - 1)];
				this.low[b] = low[Math.min(b, low.length - 1)];
				this.high[b] = high[Math.min(b, high.length - 1)];
			}
		}

		protected String[] getStatisticsNames() {
			return new String[] { "histogram" };
		}

		protected Object createStatistics(String name) {
			return new Histogram(bins, low, high);
		}

		protected void accumulateStatistics(String name, Raster source, Object stats) {
			((Histogram) stats).countPixels(source, area, xStart, yStart, xPeriod, yPeriod);
		}
	}

	/** Sets each sample to 1 where the source is at least the threshold, into a 1-bit image. */
	private static RenderedImage binarize(ParameterBlock pb, RenderingHints h) {
		PlanarImage src = source(pb, 0);
		double t = pb.getDoubleParameter(0);
		Rectangle r = src.getBounds();
		int[] p = planes(src.getData())[0];
		for (int i = 0; i < p.length; i++)
			p[i] = p[i] >= t ? 1 : 0;
		WritableRaster w = Raster.createWritableRaster(RasterFactory.binarySampleModel(r.width, r.height), null);
		w.setSamples(0, 0, r.width, r.height, 0, p);
		return result(w, r.x, r.y, RasterFactory.binaryColorModel(), src, h);
	}

	/**
	 * Sample by sample over the sources' common area: f(source0, source1), band b of source1 being
	 * its last band when it has fewer; with no function, the complement of source0.
	 */
	private static RenderedImage point(ParameterBlock pb, RenderingHints h, IntBinaryOperator f) {
		// The result always has source0's band count; in JAI a one-band source pairs with every
		// band of the other, and otherwise the smaller band count wins.
		PlanarImage s0 = source(pb, 0);
		Rectangle r = s0.getBounds();
		PlanarImage s1 = f == null ? null : source(pb, 1);
		if (s1 != null)
			r = r.intersection(s1.getBounds());
		Raster r0 = s0.getData(r);
		int[][] a = planes(r0), b = s1 == null ? null : planes(s1.getData(r));
		for (int k = 0; k < a.length; k++) {
			int max = maxSample(r0, k);
			for (int i = 0; i < a[k].length; i++)
				a[k][i] = f == null ? max - a[k][i] : f.applyAsInt(a[k][i], b[Math.min(k, b.length - 1)][i]);
		}
		return same(s0, r, a, h);
	}

	/** Converts the source's colours to the colour space of the given colour model. */
	private static RenderedImage colorConvert(ParameterBlock pb, RenderingHints h) {
		PlanarImage src = source(pb, 0);
		ColorModel cm = (ColorModel) pb.getObjectParameter(0);
		Raster in = data0(src);
		WritableRaster out = cm.createCompatibleWritableRaster(in.getWidth(), in.getHeight());
		new ColorConvertOp(src.getColorModel().getColorSpace(), cm.getColorSpace(), null).filter(in, out);
		return result(out, src.getMinX(), src.getMinY(), cm, src, h);
	}

	/** Decodes the stream with ImageIO; a TIFF image gets its tags as property "tiff_directory". */
	private static RenderedImage stream(ParameterBlock pb, RenderingHints h) {
		FileSeekableStream stream = (FileSeekableStream) pb.getObjectParameter(0);
		try {
			stream.seek(0);
			ImageInputStream in = ImageIO.createImageInputStream(stream);
			Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
			if (!readers.hasNext())
				throw new IllegalArgumentException("Unknown image format");
			ImageReader reader = readers.next();
			try {
				reader.setInput(in);
				BufferedImage im = reader.read(0);
				TiledImage out = result(im.getRaster(), 0, 0, im.getColorModel(), null, h);
				if (reader.getFormatName().toLowerCase().startsWith("tif"))
					out.setProperty("tiff_directory", new TIFFDirectory(reader.getImageMetadata(0)));
				return out;
			} finally {
				reader.dispose();
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot decode the image: " + e.getMessage(), e);
		}
	}

	// ---------------------------------------------------------------- geometry

	/** ROTATE_90, the only type asked for: a quarter turn clockwise, keeping the source's corner. */
	private static RenderedImage transpose(ParameterBlock pb, RenderingHints h) {
		PlanarImage src = source(pb, 0);
		int x = src.getMinX(), y = src.getMinY();
		// The type parameter is never read, so every transpose is ROTATE_90; JAI also flips and
		// rotates by 180 and 270 degrees.
		AffineTransform t = new AffineTransform(0, 1, -1, 0, x + y + src.getHeight(), y - x);
		return affine(src, t, Interpolation.getInstance(Interpolation.INTERP_NEAREST), h);
	}

	/** Rotates by the angle in radians (clockwise on screen) about the origin point. */
	private static RenderedImage rotate(ParameterBlock pb, RenderingHints h) {
		return affine(source(pb, 0), AffineTransform.getRotateInstance(pb.getFloatParameter(2),
				pb.getFloatParameter(0), pb.getFloatParameter(1)), (Interpolation) pb.getObjectParameter(3), h);
	}

	/** x' = xScale x + xTrans, y' = yScale y + yTrans. */
	private static RenderedImage scale(ParameterBlock pb, RenderingHints h) {
		return affine(source(pb, 0), new AffineTransform(pb.getFloatParameter(0), 0, 0, pb.getFloatParameter(1),
				pb.getFloatParameter(2), pb.getFloatParameter(3)), (Interpolation) pb.getObjectParameter(4), h);
	}

	/**
	 * Each result pixel takes the source pixel that the warp, an AffineTransform from result to
	 * source, gives for it. The result covers the bounds of the layout in the hints, else the
	 * source mapped the other way.
	 */
	private static RenderedImage warp(ParameterBlock pb, RenderingHints h) {
		AffineTransform t;
		try {
			t = ((AffineTransform) pb.getObjectParameter(0)).createInverse();
		} catch (NoninvertibleTransformException e) {
			throw new IllegalArgumentException("The warp cannot be inverted");
		}
		PlanarImage src = source(pb, 0);
		Rectangle d = t.createTransformedShape(src.getBounds()).getBounds();
		Object l = h == null ? null : h.get(JAI.KEY_IMAGE_LAYOUT);
		if (l instanceof ImageLayout) {
			ImageLayout il = (ImageLayout) l;
			d = new Rectangle(il.get(ImageLayout.MIN_X, d.x), il.get(ImageLayout.MIN_Y, d.y),
					il.get(ImageLayout.WIDTH, d.width), il.get(ImageLayout.HEIGHT, d.height));
		}
		int type = ((Interpolation) pb.getObjectParameter(1)).affineType();
		WritableRaster out = Raster.createWritableRaster(src.getSampleModel().createCompatibleSampleModel(d.width,
				d.height), null);
		ColorModel cm = src.getColorModel();
		Graphics2D g = new BufferedImage(cm, out, cm.isAlphaPremultiplied(), null).createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				type == AffineTransformOp.TYPE_NEAREST_NEIGHBOR ? RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR
						: type == AffineTransformOp.TYPE_BILINEAR ? RenderingHints.VALUE_INTERPOLATION_BILINEAR
						: RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g.translate(-d.x, -d.y);
		g.drawRenderedImage(src, t);
		g.dispose();
		return result(out, d.x, d.y, cm, src, h);
	}

	/**
	 * The source's pixels in samples of the given data type, clamped to what that type holds,
	 * tiled as the layout in the hints asks.
	 */
	private static RenderedImage format(ParameterBlock pb, RenderingHints h) {
		PlanarImage src = source(pb, 0);
		int type = pb.getIntParameter(0);
		if (type == src.getSampleModel().getDataType()) {
			WritableRaster copy = src.copyData(null);
			return result(copy, copy.getMinX(), copy.getMinY(), src.getColorModel(), src, h);
		}
		Raster in = data0(src);
		// Any target type but byte is clamped to 0..65535, so short, int, float and double results
		// lose negatives and larger values; JAI's format covers each type's full range.
		int bands = in.getNumBands(), max = type == DataBuffer.TYPE_BYTE ? 255 : 65535;
		WritableRaster out = Raster.createBandedRaster(type, in.getWidth(), in.getHeight(), bands, null);
		double[] v = null;
		for (int y = 0; y < in.getHeight(); y++) {
			for (int x = 0; x < in.getWidth(); x++) {
				v = in.getPixel(x, y, v);
				for (int b = 0; b < bands; b++) {
					out.setSample(x, y, b, (int) Math.max(0, Math.min(max, Math.round(v[b]))));
				}
			}
		}
		return result(out, src.getMinX(), src.getMinY(), PlanarImage.createColorModel(out.getSampleModel()), src, h);
	}

	/** The source mapped through the transform, over the bounds of the mapped source. */
	private static TiledImage affine(PlanarImage src, AffineTransform t, Interpolation interp, RenderingHints h) {
		Rectangle d = t.createTransformedShape(src.getBounds()).getBounds();
		AffineTransform t0 = AffineTransform.getTranslateInstance(-d.x, -d.y);
		t0.concatenate(t);
		t0.translate(src.getMinX(), src.getMinY());
		Raster in = data0(src);
		WritableRaster out = in.createCompatibleWritableRaster(Math.max(1, d.width), Math.max(1, d.height));
		new AffineTransformOp(t0, interp.affineType()).filter(in, out);
		return result(out, d.x, d.y, src.getColorModel(), src, h);
	}

	// ---------------------------------------------------------------- neighbourhoods

	private interface Reducer {
		int apply(int[] values);
	}

	/**
	 * For every pixel of every band, the reducer applied to the samples at the offsets from it
	 * (nearest edge pixel past the edges); the result laid out like the source.
	 */
	private static TiledImage around(PlanarImage src, int[] dx, int[] dy, Reducer f, RenderingHints h) {
		// Past the edge this reads the nearest edge pixel and keeps the source's size; JAI's area
		// operations, given no BorderExtender hint, leave out the border the kernel would reach
		// past.
		Rectangle r = src.getBounds();
		int w = r.width, ht = r.height;
		int[][] in = planes(src.getData()), out = new int[in.length][w * ht];
		int[] v = new int[dx.length];
		for (int b = 0; b < in.length; b++)
			for (int y = 0; y < ht; y++)
				for (int x = 0; x < w; x++) {
					for (int k = 0; k < v.length; k++)
						v[k] = in[b][Math.max(0, Math.min(ht - 1, y + dy[k])) * w + Math.max(0, Math.min(w - 1, x + dx[k]))];
					out[b][y * w + x] = f.apply(v);
				}
		return same(src, r, out, h);
	}

	/** The offsets of the kernel's cells from its origin, and their weights, zero weights left out. */
	private static int[][] cells(KernelJAI k) {
		float[] data = k.getKernelData();
		int n = 0;
		for (float f : data)
			if (f != 0)
				n++;
		int[][] c = new int[3][n];
		for (int i = 0, j = 0; i < data.length; i++)
			if (data[i] != 0) {
				c[0][j] = i % k.getWidth() - k.getXOrigin();
				c[1][j] = i / k.getWidth() - k.getYOrigin();
				c[2][j++] = Float.floatToIntBits(data[i]);
			}
		return c;
	}

	private static double weigh(int[] values, int from, int[] weights) {
		double s = 0;
		for (int i = 0; i < weights.length; i++)
			s += values[from + i] * Float.intBitsToFloat(weights[i]);
		return s;
	}

	/** Sum of the kernel's weights times the samples under them, the kernel's origin on the pixel. */
	private static RenderedImage convolve(ParameterBlock pb, RenderingHints h) {
		int[][] c = cells((KernelJAI) pb.getObjectParameter(0));
		return around(source(pb, 0), c[0], c[1], v -> (int) Math.round(weigh(v, 0, c[2])), h);
	}

	/** The square root of the sum of the squares of the two kernels' convolutions. */
	private static RenderedImage gradientMagnitude(ParameterBlock pb, RenderingHints h) {
		int[][] a = cells((KernelJAI) pb.getObjectParameter(0)), b = cells((KernelJAI) pb.getObjectParameter(1));
		int n = a[0].length;
		int[] dx = Arrays.copyOf(a[0], n + b[0].length), dy = Arrays.copyOf(a[1], n + b[1].length);
		System.arraycopy(b[0], 0, dx, n, b[0].length);
		System.arraycopy(b[1], 0, dy, n, b[1].length);
		return around(source(pb, 0), dx, dy, v -> (int) Math.round(Math.hypot(weigh(v, 0, a[2]), weigh(v, n, b[2]))), h);
	}

	/** Dilate: the largest sample under the kernel's non-zero cells; erode: the smallest. */
	private static RenderedImage morphology(ParameterBlock pb, RenderingHints h, boolean dilate) {
		int[][] c = cells((KernelJAI) pb.getObjectParameter(0));
		return around(source(pb, 0), c[0], c[1], v -> {
			int m = v[0];
			for (int x : v)
				m = dilate ? Math.max(m, x) : Math.min(m, x);
			return m;
		}, h);
	}

	/**
	 * Median (kind 0), minimum (-1) or maximum (1) over the mask: SQUARE size x size,
	 * SQUARE_SEPARABLE the same taken row by row then over the rows' results, PLUS the centre row
	 * and column, X the two diagonals.
	 */
	private static RenderedImage filter(ParameterBlock pb, RenderingHints h, int kind) {
		String shape = String.valueOf(pb.getObjectParameter(0));
		int size = pb.getIntParameter(1), half = size / 2;
		boolean square = shape.startsWith("SQUARE"), plus = shape.equals("PLUS");
		int[] dx = new int[square ? size * size : 2 * size - 1], dy = new int[dx.length];
		for (int i = 0, k = 0; i < size; i++)
			for (int j = 0; j < size; j++)
				if (square || (plus ? i == half || j == half : i == j || i + j == size - 1)) {
					dx[k] = j - half;
					dy[k++] = i - half;
				}
		boolean separable = shape.equals("SQUARE_SEPARABLE");
		return around(source(pb, 0), dx, dy, v -> {
			if (!separable)
				return rank(v.clone(), kind);
			int[] rows = new int[size];
			for (int i = 0; i < size; i++)
				rows[i] = rank(Arrays.copyOfRange(v, i * size, i * size + size), kind);
			return rank(rows, kind);
		}, h);
	}

	private static int rank(int[] v, int kind) {
		Arrays.sort(v);
		return kind < 0 ? v[0] : kind > 0 ? v[v.length - 1] : v[v.length / 2];
	}
}
