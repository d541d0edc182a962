package com.norvinor.mainlib;

import com.sun.media.jai.util.ImageUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.util.Arrays;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.LookupTableJAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RasterFactory;
import javax.media.jai.RenderedOp;
import javax.media.jai.TiledImage;

/**
 * Image helpers: reading images, writing tiled TIFF files, bringing images to the layouts the
 * program works with (binary, 8-bit grey or RGB in 512 x 512 tiles), building images, and file
 * names. A project frame is put on the desktop by openDocument.
 */
public final class ColorImages {

	/** Output types of generated images; the index is the type given to createImage. */
	public static final String[] TYPE_NAMES = { "Binary", "Gray Level", "Color" };

	private static final int TILE_SIZE = 512;

	private ColorImages() {
	}

	/* Reading and writing */

	/** The image of the file, through the "LoadImage" operation; null when it cannot be read. */
	public static PlanarImage readImage(File file) {
		try {
			// Any failure gives null, so callers must handle a null image.
			return JAI.create("LoadImage", new ParameterBlock().add(file));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static PlanarImage loadImage(String path) {
		return readImage(new File(path));
	}

	/**
	 * Writes the image as a TIFF file in 512 x 512 tiles, Deflate-compressed when asked. Returns
	 * false when it could not be written.
	 */
	public static boolean saveImage(File file, PlanarImage image, boolean compressed) {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		try {
			// Deleted first: the output stream writes over the file without truncating it, so a
			// shorter image would keep the old trailing bytes.
			file.delete();
			ImageWriteParam param = writer.getDefaultWriteParam();
			param.setTilingMode(ImageWriteParam.MODE_EXPLICIT);
			// Tiles of 512 x 512 starting at offset 0, 0.
			param.setTiling(TILE_SIZE, TILE_SIZE, 0, 0);
			if (compressed) {
				param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				param.setCompressionType("Deflate");
			}
			ImageOutputStream out = ImageIO.createImageOutputStream(file);
			try {
				writer.setOutput(out);
				writer.write(null, new IIOImage(image, null, null), param);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			writer.dispose();
		}
	}

	public static boolean writeImage(File file, PlanarImage image, boolean compressed) {
		return saveImage(file, image, compressed);
	}

	/* Layouts */

	public static boolean isColorImage(PlanarImage image) {
		// Three or more bands count as colour, so RGBA does too.
		return image.getSampleModel().getNumBands() >= 3;
	}

	/** True unless the image is binary, or 8-bit grey or RGB without a palette. */
	public static boolean needsConversion(PlanarImage image) {
		SampleModel sm = image.getSampleModel();
		// Checked first: a binary image with a palette would otherwise count as needing
		// conversion.
		if (ImageUtil.isBinary(sm)) {
			return false;
		}
		// Example: 16-bit grey, 2-band and 4-band byte images all need conversion.
		return sm.getDataType() != DataBuffer.TYPE_BYTE || image.getColorModel() instanceof IndexColorModel
				|| (sm.getNumBands() != 1 && sm.getNumBands() != 3);
	}

	/** The image in 512 x 512 tiles, as a "format" operation on it. */
	public static PlanarImage retile(PlanarImage image) {
		return format(image, image.getSampleModel().getDataType(), TILE_SIZE, TILE_SIZE);
	}

	/** The image as one tile. */
	public static PlanarImage untile(PlanarImage image) {
		return format(image, image.getSampleModel().getDataType(), image.getWidth(), image.getHeight());
	}

	private static PlanarImage format(PlanarImage image, int dataType, int tileWidth, int tileHeight) {
		ImageLayout layout = new ImageLayout().setTileWidth(tileWidth).setTileHeight(tileHeight);
		return JAI.create("format", new ParameterBlock().addSource(image).add(dataType),
				new RenderingHints(JAI.KEY_IMAGE_LAYOUT, layout));
	}

	/**
	 * The image in 512 x 512 tiles; a palette is first turned into RGB, an alpha channel is left
	 * out and samples of another size become bytes.
	 */
	public static PlanarImage convertToTiled(PlanarImage image) {
		ColorModel cm = image.getColorModel();
		// The palette is expanded to RGB: one lookup row per band, indexed by the pixel value.
		if (needsConversion(image) && cm instanceof IndexColorModel) {
			IndexColorModel palette = (IndexColorModel) cm;
			byte[][] table = new byte[3][palette.getMapSize()];
			palette.getReds(table[0]);
			palette.getGreens(table[1]);
			palette.getBlues(table[2]);
			image = JAI.create("lookup", new ParameterBlock().addSource(image).add(new LookupTableJAI(table)), null);
		} else if (needsConversion(image) && cm.hasAlpha()) {
			int[] bands = new int[cm.getNumColorComponents()];
			for (int i = 0; i < bands.length; i++) {
				bands[i] = i;
			}
			image = JAI.create("bandSelect", new ParameterBlock().addSource(image).add(bands), null);
		}
		// needsConversion is asked again of the image as changed above; only if it still needs
		// conversion is the data type forced to bytes.
		return format(image, needsConversion(image) ? DataBuffer.TYPE_BYTE : image.getSampleModel().getDataType(),
				TILE_SIZE, TILE_SIZE);
	}

	/** A decoded image as the program can use it. */
	public static PlanarImage toPlanarImage(RenderedOp op) {
		return needsConversion(op) ? convertToTiled(op) : op;
	}

	public static PlanarImage prepareImage(TiledImage image) {
		return retile(image);
	}

	/* Building images */

	/** An 8-bit image whose bands hold the given values everywhere. */
	public static TiledImage createFilledImage(Byte[] values, int width, int height) {
		SampleModel sm = RasterFactory.createPixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, TILE_SIZE, TILE_SIZE,
				values.length);
		TiledImage image = new TiledImage(0, 0, width, height, 0, 0, sm, PlanarImage.createColorModel(sm));
		// One row of width samples is filled once and copied into every row of the image.
		WritableRaster raster = Raster.createWritableRaster(sm.createCompatibleSampleModel(width, 1), null);
		for (int b = 0; b < values.length; b++) {
			int[] row = new int[width];
			// The mask turns the signed byte back into 0 to 255: (byte) 200 is -56 and is written
			// as 200.
			Arrays.fill(row, values[b] & 0xff);
			raster.setSamples(0, 0, width, 1, b, row);
		}
		for (int y = 0; y < height; y++) {
			// The translated child places the same row at line y without refilling it.
			image.setData(raster.createTranslatedChild(0, y));
		}
		return image;
	}

	public static PlanarImage createConstant(Byte[] values, int width, int height) {
		return createFilledImage(values, width, height);
	}

	/** An RGB image of one colour. */
	public static TiledImage createSolidImage(Color color, int width, int height) {
		return createFilledImage(new Byte[] { (byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue() },
				width, height);
	}

	/**
	 * An image the size of the source, of the type at the index in TYPE_NAMES: binary and grey give
	 * a grey image, black for binary. It holds the source when asked, else the background colour.
	 */
	public static TiledImage createImage(PlanarImage source, int type, boolean withSource, Color background) {
		// Grey is the integer mean of the background channels, so (255 + 0 + 0) / 3 gives 85;
		// binary ignores the background and is black.
		int gray = type == 0 ? 0 : (background.getRed() + background.getGreen() + background.getBlue()) / 3;
		TiledImage image = type == 2 ? createSolidImage(background, source.getWidth(), source.getHeight())
				: createFilledImage(new Byte[] { (byte) gray }, source.getWidth(), source.getHeight());
		if (withSource) {
			Graphics2D g = image.createGraphics();
			// The translation puts the source's minimum corner at 0, 0 of the new image.
			g.drawRenderedImage(source, AffineTransform.getTranslateInstance(-source.getMinX(), -source.getMinY()));
			g.dispose();
		}
		return image;
	}

	public static TiledImage createOutputImage(PlanarImage source, int type, boolean withSource, Color background) {
		return createImage(source, type, withSource, background);
	}

	/** Paints the visible drawings of the project over the image, without the drag layer (selection handles). */
	public static void paintDrawings(TiledImage image, ProjectFrame frame) {
		Graphics2D g = image.createGraphics();
		for (com.norvinor.drawing.Layer layer : frame.getCanvas().getLayerModel().getLayers())
			if (frame.getDisplayPanel().isDrawingsChecked() && layer.isVisible() && !(layer instanceof com.norvinor.drawing.DragLayer))
				layer.paint(g);
		g.dispose();
	}

	/* Names */

	/** The name with its extension replaced by the suffix ("a.png", ".tif" gives "a.tif"). */
	public static String changeExtension(String name, String suffix) {
		int dot = name.lastIndexOf('.');
		// A dot before the last separator belongs to a directory, so "x.d" + separator + "a" keeps
		// its name and gets the suffix added. No dot adds the suffix, and a leading dot as in ".a"
		// leaves only the suffix.
		return (dot > name.lastIndexOf(File.separatorChar) ? name.substring(0, dot) : name) + suffix;
	}

	public static String withExtension(String name, String suffix) { return changeExtension(name, suffix); }
	public static String withSuffix(String name, String suffix) { return changeExtension(name, suffix); }
	public static String formatName(String name, String suffix) { return changeExtension(name, suffix); }
	public static String buildName(String name, String suffix) { return changeExtension(name, suffix); }

	/* Projects */

	/** Shows the project in a new frame on the desktop, maximized and listed in the Windows menu. */
	public static ProjectFrame openDocument(ImageProject project) {
		ProjectFrame frame = new ProjectFrame(project);
		frame.setTitle(project.getFileName());
		MainWindow.getInstance().getDesktop().add(frame);
		frame.loadProject();
		MainWindow.getWindowManager().addFrame(frame, null);
		return frame;
	}
}
