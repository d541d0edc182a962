package com.norvinor.mainlib;

import com.norvinor.mainlib.tools.BandUtils;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.Raster;
import java.util.ArrayList;

import javax.media.jai.Interpolation;
import javax.media.jai.PlanarImage;

/**
 * The image a canvas shows: the image of an ImageEntry, or one of its bands, painted at the
 * canvas scale. Listeners are told when the shown image changes.
 */
public final class ImageHolder {

	private ImageEntry entry;
	/** 0 shows all bands, 1..n band n-1 of BandUtils.BAND_NAMES, 21.. the same band colorized. */
	private int bands;
	private PlanarImage image;
	private Raster raster;
	private Object interpolation = RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR;
	private ArrayList<Refreshable> listeners = new ArrayList<Refreshable>();

	public ImageHolder(ImageEntry entry) {
		setEntry(entry);
	}

	public final PlanarImage getImage() {
		return image;
	}

	/** The pixels of the shown image, read once and kept until the image changes. */
	public final synchronized Raster getRaster() {
		if (raster == null) {
			// Reads the pixels of the whole image into one Raster, so later calls avoid another
			// read until setImage clears it.
			raster = image.getData();
		}
		return raster;
	}

	public final ImageEntry getEntry() {
		return entry;
	}

	public final void setSource(ImageEntry source) {
		setEntry(source);
	}

	public final void setEntry(ImageEntry newEntry) {
		setEntry(newEntry, 0);
	}

	public final void setEntry(ImageEntry newEntry, int bandType) {
		entry = newEntry;
		bands = bandType;
		reset();
	}

	/** Takes the image of the entry again, as it is now. */
	public final void reset() {
		PlanarImage img = (entry == null) ? null : entry.getImage();
		// The band choice is applied only to images with color bands; any other image is shown
		// whole. For example, bands 3 gives channel 2, and bands 23 gives channel 2 colorized.
		if (img != null && bands > 0 && BandUtils.hasColorBands(img)) {
			img = (bands > 20) ? BandUtils.extractColorized(img, bands - 21) : BandUtils.extractChannel(img, bands - 1);
		}
		setImage(img);
	}

	public final synchronized void setImage(PlanarImage img) {
		image = img;
		// Dropped so the next getRaster reads the new image, not the old pixels.
		raster = null;
		// Listeners are refreshed while the holder's lock is held.
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).refresh();
		}
	}

	public final void setInterpolation(Interpolation interp) {
		int width = interp.getWidth();
		// Kernel width 1 gives nearest neighbour, width 2 bilinear, and any wider kernel bicubic.
		interpolation = (width == 1) ? RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR
				: (width == 2) ? RenderingHints.VALUE_INTERPOLATION_BILINEAR
				: RenderingHints.VALUE_INTERPOLATION_BICUBIC;
		// The same image is set again only to clear the raster and make listeners repaint with the
		// new hint.
		setImage(image);
	}

	public final void addListener(Refreshable listener) {
		listeners.add(listener);
	}

	/** Paints the image at the given scale, its origin at the current origin of the graphics. */
	public final void paint(Graphics2D g2, double scale) {
		if (image != null) {
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interpolation);
			g2.drawRenderedImage(image, AffineTransform.getScaleInstance(scale, scale));
		}
	}

	public final void paintImage(Graphics2D g2, double scale) {
		paint(g2, scale);
	}
}
