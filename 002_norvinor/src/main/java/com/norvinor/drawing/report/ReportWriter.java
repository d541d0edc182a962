package com.norvinor.drawing.report;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.PathIterator;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.util.Base64;

import javax.imageio.ImageIO;

/**
 * Writes the drawings of the layers as an SVG document: each layer passes its figures through
 * Layer.accept. Shapes are drawn in image coordinates; the legend (one row per entry) is placed to
 * the right of the image.
 */
public final class ReportWriter {
	/**
	 * Height of one legend row, also used as the top margin of the legend group.
	 */
	private static final int ROW_HEIGHT = 20;

	private final int width;
	private final int height;
	private final StringBuilder defs = new StringBuilder();
	private final StringBuilder body = new StringBuilder();
	private final StringBuilder legend = new StringBuilder();
	private int imageCount = 0;
	/**
	 * Baseline of the current legend row, relative to the legend group, which is moved down by
	 * ROW_HEIGHT.
	 */
	private int rowY = 0;
	/**
	 * rowY only advances past a row that holds something, so repeated newRow calls add no blank
	 * rows.
	 */
	private boolean rowUsed = false;
	private Color paint = Color.black;
	/**
	 * Stroke of the last legend entry, used by writeEntry(Shape, ...) so those shapes keep its
	 * width and dashes; null before any entry.
	 */
	private Stroke entryLine = null;
	private boolean entryGroupOpen = false;

	/** A writer for an image of the given size. */
	public ReportWriter(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** Writes the whole document. */
	public final void write(Writer out) throws IOException {
		// Closes the last entry group before the body is written, and moves rowY past the last
		// used row.
		newRow();
		// Example: three used rows leave rowY at 60, giving 100: 20 for the translate plus 20 of
		// bottom margin.
		int legendHeight = rowY + 2 * ROW_HEIGHT;
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		// The extra 250 pixels on the right hold the legend, which starts 20 pixels after the
		// image.
		out.write("<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" width=\""
				+ (width + 250) + "\" height=\"" + Math.max(height, legendHeight) + "\">\n");
		out.write("<defs>\n" + defs + "</defs>\n");
		out.write("<g id=\"drawings\">\n" + body + "</g>\n");
		out.write("<g id=\"legend\" font-family=\"SansSerif\" font-size=\"12\" transform=\"translate("
				+ (width + 20) + "," + ROW_HEIGHT + ")\">\n" + legend + "</g>\n");
		out.write("</svg>\n");
		out.flush();
	}

	// ------------------------- drawing -------------------------

	public final void startGroup(Font font, String name) {
		// The name must not be null, since escape calls replace on it. Each startGroup needs one
		// endGroup.
		body.append("<g id=\"").append(escape(name)).append("\"");
		if (font != null) {
			body.append(" font-family=\"").append(escape(font.getFamily())).append("\" font-size=\"")
					.append(font.getSize()).append("\"");
			if (font.isBold()) {
				body.append(" font-weight=\"bold\"");
			}
		}
		body.append(">\n");
	}

	public final void startStyledGroup(String id, Color stroke, Color fill, Stroke line) {
		body.append("<g id=\"").append(escape(id)).append("\"").append(style(stroke, fill, line)).append(">\n");
	}

	public final void endGroup() {
		body.append("</g>\n");
	}

	/** Colour of the text drawn next. */
	public final void setPaint(Color color) {
		paint = color;
	}

	public final void drawString(String text, int x, int y) {
		body.append("<text x=\"").append(x).append("\" y=\"").append(y).append("\"")
				.append(attribute("fill", paint)).append(">").append(escape(text)).append("</text>\n");
	}

	/** Writes a shape in the style of its group; filled fills it with the text colour. */
	public final void writeShape(Shape shape, boolean filled) {
		// Without filled, no fill attribute is written, so the fill comes from the enclosing
		// group.
		body.append("<path d=\"").append(path(shape)).append("\"")
				.append(filled ? attribute("fill", paint) : "").append("/>\n");
	}

	/** Writes a shape with its own colours. */
	public final void writeEntry(Shape shape, Color stroke, Color fill) {
		// Width and dashes come from the last legend entry; before any entry none are written.
		body.append("<path d=\"").append(path(shape)).append("\"")
				.append(style(stroke, fill, entryLine)).append("/>\n");
	}

	/** Stores an image (see encodeImage) and returns the id to reference it by. */
	public final String addImage(String data) {
		// Ids run image1, image2, ... per writer, so they are unique within one document.
		String id = "image" + (++imageCount);
		// The unit viewBox with preserveAspectRatio none lets each use stretch the image to its
		// own bounds.
		defs.append("<symbol id=\"").append(id).append("\" viewBox=\"0 0 1 1\" preserveAspectRatio=\"none\">")
				.append("<image width=\"1\" height=\"1\" preserveAspectRatio=\"none\" xlink:href=\"")
				.append(data).append("\"/></symbol>\n");
		return id;
	}

	public final void writeImageRef(String id, Rectangle bounds) {
		body.append("<use xlink:href=\"#").append(id).append("\" x=\"").append(bounds.x).append("\" y=\"")
				.append(bounds.y).append("\" width=\"").append(bounds.width).append("\" height=\"")
				.append(bounds.height).append("\"/>\n");
	}

	/**
	 * Encodes an image as a data URI, keeping its transparency (no caller gives a background). A
	 * null format means PNG.
	 */
	public static String encodeImage(Image image, String format, Color background) {
		// The type is both the ImageIO format name and the subtype of the data URI.
		String type = (format == null) ? "png" : format;
		// getWidth(null) is -1 while the size is not known; the floor of 1 keeps BufferedImage
		// from throwing on a non-positive size.
		BufferedImage buffer = new BufferedImage(Math.max(1, image.getWidth(null)),
				Math.max(1, image.getHeight(null)), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = buffer.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			ImageIO.write(buffer, type, bytes);
		} catch (IOException e) {
			// A failed write gives an empty string rather than an exception.
			return "";
		}
		return "data:image/" + type + ";base64," + Base64.getEncoder().encodeToString(bytes.toByteArray());
	}

	// ------------------------- legend -------------------------

	/**
	 * Closes the current legend row, and the group of shapes drawn in the style of its entry; the
	 * next entry or text starts a new row.
	 */
	public final void newRow() {
		// Closes the style group opened by writeEntry(String, ...), so later shapes no longer take
		// its style.
		if (entryGroupOpen) {
			body.append("</g>\n");
			entryGroupOpen = false;
		}
		if (rowUsed) {
			rowY += ROW_HEIGHT;
			rowUsed = false;
		}
	}

	/**
	 * Adds a legend row with a sample of the style and its description. The shapes written until
	 * the next row take this style.
	 */
	public final void writeEntry(String description, Color stroke, Color fill, Stroke line) {
		// The previous entry's group is closed first, so entry groups never nest.
		newRow();
		entryLine = line;
		body.append("<g").append(style(stroke, fill, line)).append(">\n");
		entryGroupOpen = true;
		// The 10-pixel sample sits on the text baseline: rowY 20 gives a rectangle from y 10 to
		// 20.
		legend.append("<rect x=\"0\" y=\"").append(rowY - 10).append("\" width=\"20\" height=\"10\"")
				.append(style(stroke, fill, line)).append("/>\n");
		legend.append("<text x=\"30\" y=\"").append(rowY).append("\">").append(escape(description))
				.append("</text>\n");
		rowUsed = true;
	}

	/** Adds a line of text to the legend. */
	public final void addText(String text, boolean bold) {
		newRow();
		// Text rows have no sample but start at x 30, like entry descriptions.
		legend.append("<text x=\"30\" y=\"").append(rowY).append("\"")
				.append(bold ? " font-weight=\"bold\"" : "").append(">")
				.append(escape(text == null ? "" : text)).append("</text>\n");
		rowUsed = true;
	}

	// ------------------------- SVG helpers -------------------------

	private static String style(Color stroke, Color fill, Stroke line) {
		StringBuilder s = new StringBuilder();
		// A null colour writes "none" explicitly, so the value is not inherited from an enclosing
		// group.
		s.append(stroke == null ? " stroke=\"none\"" : attribute("stroke", stroke));
		s.append(fill == null ? " fill=\"none\"" : attribute("fill", fill));
		// Only a BasicStroke gives a width and dashes; with any other stroke the width is
		// inherited.
		if (line instanceof BasicStroke) {
			BasicStroke basic = (BasicStroke) line;
			s.append(" stroke-width=\"").append(basic.getLineWidth()).append("\"");
			float[] dash = basic.getDashArray();
			if (dash != null) {
				s.append(" stroke-dasharray=\"");
				for (int i = 0; i < dash.length; i++) {
					s.append(i == 0 ? "" : ",").append(dash[i]);
				}
				s.append("\"");
			}
		}
		return s.toString();
	}

	private static String attribute(String name, Color color) {
		// The hex form holds only RGB, so alpha goes into a separate opacity attribute: alpha 128
		// gives about 0.502.
		String value = String.format(" %s=\"#%02x%02x%02x\"", name, color.getRed(), color.getGreen(),
				color.getBlue());
		if (color.getAlpha() < 255) {
			value += " " + name + "-opacity=\"" + (color.getAlpha() / 255f) + "\"";
		}
		return value;
	}

	private static String path(Shape shape) {
		StringBuilder d = new StringBuilder();
		// A null shape gives an empty path.
		if (shape == null) {
			return "";
		}
		// Six floats hold the three points of a cubic segment, the largest segment.
		float[] c = new float[6];
		for (PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next()) {
			switch (it.currentSegment(c)) {
			case PathIterator.SEG_MOVETO:
				d.append("M").append(c[0]).append(" ").append(c[1]).append(" ");
				break;
			case PathIterator.SEG_LINETO:
				d.append("L").append(c[0]).append(" ").append(c[1]).append(" ");
				break;
			case PathIterator.SEG_QUADTO:
				d.append("Q").append(c[0]).append(" ").append(c[1]).append(" ").append(c[2]).append(" ")
						.append(c[3]).append(" ");
				break;
			case PathIterator.SEG_CUBICTO:
				d.append("C").append(c[0]).append(" ").append(c[1]).append(" ").append(c[2]).append(" ")
						.append(c[3]).append(" ").append(c[4]).append(" ").append(c[5]).append(" ");
				break;
			// Only SEG_CLOSE is left, written as Z.
			default:
				d.append("Z ");
			}
		}
		// Drops the space after the last segment.
		return d.toString().trim();
	}

	private static String escape(String text) {
		// The ampersand is replaced first, so the entities added after it are not escaped again.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
