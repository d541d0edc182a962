// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package javax.media.jai;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.LinkedList;

/** A region of interest given by a shape: the pixels whose centre lies inside it. */
public class ROIShape extends ROI {
	private final Shape shape;

	public ROIShape(Shape shape) {
		this.shape = shape;
	}

	public Shape getAsShape() {
		return shape;
	}

	public Rectangle getBounds() {
		return shape.getBounds();
	}

	public boolean contains(int x, int y) {
		return shape.contains(x + 0.5, y + 0.5);
	}

	public boolean intersects(Rectangle r) {
		return shape.intersects(r);
	}

	public LinkedList getAsRectangleList(int x, int y, int width, int height) {
		Rectangle area = new Rectangle(x, y, width, height).intersection(getBounds());
		LinkedList<Rectangle> list = new LinkedList<Rectangle>();
		if (shape.getClass() == Rectangle.class) {
			if (!area.isEmpty())
				list.add(area);
		} else
			for (int j = area.y; j < area.y + area.height; j++)
				for (int i = area.x; i < area.x + area.width; i++)
					if (contains(i, j)) {
						int start = i;
						while (i + 1 < area.x + area.width && contains(i + 1, j))
							i++;
						list.add(new Rectangle(start, j, i - start + 1, 1));
					}
		return list.isEmpty() ? null : list;
	}

	/** A 1-bit image over the bounds, 1 inside the region. */
	public PlanarImage getAsImage() {
		Rectangle b = getBounds();
		TiledImage mask = new TiledImage(b.x, b.y, Math.max(1, b.width), Math.max(1, b.height), b.x, b.y,
				RasterFactory.binarySampleModel(Math.max(1, b.width), Math.max(1, b.height)), RasterFactory.binaryColorModel());
		Graphics2D g = mask.createGraphics();
		g.setColor(java.awt.Color.WHITE);
		g.fill(shape);
		g.dispose();
		return mask;
	}
}
