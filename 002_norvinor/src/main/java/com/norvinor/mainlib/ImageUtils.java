package com.norvinor.mainlib;

import com.norvinor.drawing.Layer;
import com.norvinor.drawing.report.ReportWriter;
import com.norvinor.mainlib.config.AppConfig;

import java.awt.Rectangle;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.imageio.ImageIO;
import javax.media.jai.PlanarImage;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;


/**
 * Saves images chosen by the user: the viewer's image with its drawings (mode 1 as PNG or TIFF,
 * mode 4 as SVG) and the image of a project layer (tiled TIFF); plus file-name helpers.
 */
public final class ImageUtils {

	private MainWindow owner;

	public ImageUtils(MainWindow owner) {
		this.owner = owner;
	}

	/** Saves the viewer's image with its drawings in the file the user chooses. */
	public void saveImage(ImageViewer viewer, int mode) {
		JFileChooser chooser = new JFileChooser(AppConfig.getLastDirectory());
		// No "All Files", so getFileFilter is always a FileChooserUtil and the casts below hold.
		chooser.setAcceptAllFileFilterUsed(false);
		FileChooserUtil first = mode == 4 ? new FileChooserUtil("SVG images (*.svg)", "svg")
				: new FileChooserUtil("PNG images (*.png)", "png");
		chooser.addChoosableFileFilter(first);
		if (mode != 4) {
			chooser.addChoosableFileFilter(new FileChooserUtil("TIFF images (*.tif)", "tif", "tiff"));
		}
		chooser.setFileFilter(first);
		// The suggested name takes the extension of the preselected filter, ".svg" or ".png".
		String ext = "." + ((FileChooserUtil) chooser.getFileFilter()).getExtension();
		chooser.setSelectedFile(new File(ColorImages.changeExtension(viewer.getDocument().getTitle(), ext)));
		if (chooser.showSaveDialog(owner) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		// Read again after the dialog, because the user may have switched to the TIFF filter.
		ext = "." + ((FileChooserUtil) chooser.getFileFilter()).getExtension();
		// The extension is added only when missing, ignoring case, so "map.PNG" is kept as it is.
		File file = new File(appendExtension(chooser.getSelectedFile().getPath(), ext));
		if (file.exists() && JOptionPane.showConfirmDialog(owner, "The file \"" + file.getName()
				+ "\" already exists. Do you want to replace it?", "Save as", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return;
		}
		PlanarImage image = viewer.getImage();
		// Moves the image's min corner to 0,0 of the buffer. An image whose minX or minY is not 0
		// would otherwise be drawn partly outside it.
		AffineTransform origin = AffineTransform.getTranslateInstance(-image.getMinX(), -image.getMinY());
		try {
			if (mode == 4) {
				// The drawings go through the layers' export visitor, over the image stored in the document.
				BufferedImage picture = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
				Graphics2D g = picture.createGraphics();
				g.drawRenderedImage(image, origin);
				g.dispose();
				ReportWriter writer = new ReportWriter(image.getWidth(), image.getHeight());
				// The image is embedded as PNG and covers the whole drawing area.
				writer.writeImageRef(writer.addImage(ReportWriter.encodeImage(picture, "png", null)),
						new Rectangle(0, 0, image.getWidth(), image.getHeight()));
				// Drawings are exported only when they are checked on the display panel, and
				// hidden layers are skipped.
				if (viewer.getDocument().getDisplayPanel().isDrawingsChecked()) {
					for (Layer layer : viewer.getLayerModel().getLayers()) {
						if (layer.isVisible()) {
							layer.accept(writer);
						}
					}
				}
				Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
				writer.write(out);
				out.close();
			} else {
				BufferedImage out = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
				Graphics2D g = out.createGraphics();
				g.drawRenderedImage(image, origin);
				// Painted after the image, so the drawings lie over it.
				viewer.paintModel(g);
				g.dispose();
				// The format name passed to ImageIO is the extension without its dot, "png" or
				// "tif".
				ImageIO.write(out, ext.substring(1), file);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, whether in encoding or writing, ends in this one message.
			JOptionPane.showMessageDialog(owner, "Unable to save the file!", "Save", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Saves the layer's image as a tiled TIFF file the user chooses; returns the image read back
	 * from that file, or null when nothing was saved.
	 */
	public PlanarImage saveImage(ImageEntry entry) {
		JFileChooser chooser = new JFileChooser(AppConfig.getLastDirectory());
		// false: only the TIFF filter is offered.
		FileChooserUtil.addSaveFilters(chooser, false);
		chooser.setSelectedFile(new File(ColorImages.changeExtension(entry.getName(), ".tif")));
		if (chooser.showSaveDialog(owner) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		// ".tif" is added unless the name already ends with it, ignoring case.
		File file = new File(appendExtension(chooser.getSelectedFile().getPath(), ".tif"));
		// The image is read back so the caller gets the file-backed copy; null if saving failed.
		return ColorImages.saveImage(file, entry.getImage(), false) ? ColorImages.readImage(file) : null;
	}

	/** The name with the extension added, unless it already ends with it. */
	public static String appendExtension(String name, String ext) {
		return name.toLowerCase().endsWith(ext.toLowerCase()) ? name : name + ext;
	}

	public static String replaceExtension(String name, String ext) {
		return ColorImages.changeExtension(name, ext);
	}

	/** Writes the image as PNG. */
	public static void writeImage(BufferedImage image, OutputStream out) throws IOException {
		ImageIO.write(image, "png", out);
	}
}
