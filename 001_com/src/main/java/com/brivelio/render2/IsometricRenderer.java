/*
 * Projects 3D shapes onto the screen and paints them as polygons through AWT Graphics. It draws
 * three kinds of shape: boxes spanned by a line's two corner points, patches drawn face by face
 * with optional recursive color subdivision, and arcs extruded into wedges with two caps and side
 * walls. Callers must set graphics, projector, points, screenX, screenY and faceVertices first.
 * Each draw call overwrites points with projected x, y, z triples and screenX/screenY with polygon
 * vertices, so those arrays are shared scratch space. faceOrder, shade and translucent choose
 * which faces are drawn, their order and their tint, and screen polygons are kept in each shape's
 * hitAreas for hit tests.
 */
package com.brivelio.render2;

import com.example.drawing.ChartPanel;
import com.example.drawing.shape.IndexedInts;
import com.example.drawing.shape.Line3DShape;
import com.example.drawing.shape.PatchShape;
import com.example.drawing.shape.PathElement;
import com.a.a.b.text.ColorUtils;
import com.a.a.b.text.Transform3D;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Stroke;

final class IsometricRenderer
{
	transient Graphics graphics;
	transient Transform3D projector;
	transient int[] screenX;
	transient int[] screenY;
	transient boolean translucent;
	/**
	 * Scratch buffer of x, y, z triples. drawBox writes 24 entries and drawFaces writes one per
	 * corner value, so the caller sizes it for those; drawArc enlarges it on demand.
	 */
	transient float[] points;

	private transient Transform3D transform;
	private transient boolean flipped;
	private transient int angle;
	/**
	 * Read as 4-bit groups: drawBox takes the low three bits of the groups at shifts 16, 12, 8, 4
	 * and 0 as face numbers, drawArc tests the 0x70 bits, and setFaceColor tests the 0x800 bit.
	 */
	transient int faceOrder;
	transient int shade;
	/**
	 * Four vertex indexes per face, starting at face number times four; each index selects a
	 * triple in points.
	 */
	transient int faceVertices[];
	/**
	 * Set by drawFaces for patches without curves: one 6-bit group per axis i at shift i*6, with
	 * the vertical flag in bit 0 and the side value 1 or 2 in bits 3 and 4.
	 */
	transient int sideFlags;

	IsometricRenderer()
	{
		faceOrder = 0x12345;
		shade = 0;
		flipped = false;
		angle = 0;
		translucent = false;
	}

	final void drawBox(Line3DShape line3d)
	{
		// Unit cube corners packed as bits: x, y, z for each of the 8 vertices
		int pathBits = 0x11635f;
		// Bit i becomes coordinate i, so each set of three bits is one corner of the unit cube.
		// That cube is then scaled to the box extent and moved to its lowest corner.
		for (int i = 24; i-- > 0;)
		{
			points[i] = (pathBits >> i) & 0x1;
		}

		// The transform is created once and reused by every later box.
		if (transform == null)
		{
			transform = new Transform3D();
		}

		// Reset so scale and translation from the previous box do not accumulate.
		transform.reset();
		// Absolute extents make the scaled cube always grow toward +x, +y and +z from the smaller
		// coordinate on each axis, whichever end of line3d holds it.
		transform.scaleAxes(Math.abs(line3d.end.coordX - line3d.start.coordX), Math.abs(line3d.end.coordY - line3d.start.coordY),
			Math.abs(line3d.end.coordZ - line3d.start.coordZ));
		transform.translate(Math.min(line3d.start.coordX, line3d.end.coordX), Math.min(line3d.start.coordY,
			line3d.end.coordY), Math.min(line3d.start.coordZ, line3d.end.coordZ));
		// Corners are first placed in world space, then projected, so points ends up holding
		// screen x and y for all 8 corners.
		transform.transformPoints(points, 8);
		projector.transformPoints(points, 8);

		Color c = line3d.fillColor;
		Color sc = line3d.strokeColor;
		Stroke nextStroke = null;

		// An owner overrides both colors: a thickness below 1 hides edges, and one above 1
		// installs a wider stroke whose predecessor is kept for restoring at the end.
		if (line3d.owner != null)
		{
			c = line3d.owner.fillColor;

			if ((sc = line3d.owner.strokeColor) != null)
			{
				if (line3d.owner.thickness < 1)
				{
					sc = null;
				}

				if (line3d.owner.thickness > 1)
				{
					nextStroke = ShapeRenderer.applyStroke(graphics, line3d.owner.thickness, null, false);
				}
			}
		}

		boolean trans = (translucent && c != null);

		// With an owner, the box counts as translucent only when the fill alpha is above 252.
		if (trans && (line3d.owner != null))
		{
			trans = (c.getAlpha() > 252);
		}

		// Only five of the six faces are visited. The face number comes from faceOrder at shift (5
		// - fi) * 4, so fi = 1 reads shift 16 and fi = 5 reads shift 0; times four it becomes the
		// offset into faceVertices.
		for (int fi = 1; fi < 6; fi++)
		{
			int face = (((faceOrder >> ((5 - fi) << 2)) & 7) << 2);

			for (int i = 0; i < 4; i++)
			{
				screenX[i] = (int) points[faceVertices[face + i] * 3];
				screenY[i] = (int) points[(faceVertices[face + i] * 3) + 1];
			}

			// Repeating the first vertex closes the 5-point polygon.
			screenX[4] = screenX[0];
			screenY[4] = screenY[0];

			// Only the last three faces are filled; the first two are at most outlined.
			if (fi > 2)
			{
				// The face number doubles as the shading side, and line3d.flipped goes into the
				// hittable parameter, which swaps side 0 with the highest side.
				if (setFaceColor(graphics, c, face / 4, line3d.flipped))
				{
					graphics.fillPolygon(screenX, screenY, 5);

					// With no stroke color on the shape, the outline is redrawn in the fill color
					// set by setFaceColor.
					if (line3d.strokeColor == null)
					{
						graphics.drawPolygon(screenX, screenY, 5);
					}
				}

				if (line3d.hittable)
				{
					// Three hit polygons are created on the first filled face, one per filled
					// face, indexed fi - 3.
					if ((fi == 3) && (line3d.hitAreas == null))
					{
						line3d.hitAreas = new Polygon[]
						{
							new Polygon(new int[4], new int[4], 4), new Polygon(new int[4], new int[4], 4),
								new Polygon(new int[4], new int[4], 4),
						};
					}

					for (int i = 0; i < 4; i++)
					{
						((Polygon[]) line3d.hitAreas)[fi - 3].xpoints[i] = screenX[i];
						((Polygon[]) line3d.hitAreas)[fi - 3].ypoints[i] = screenY[i];
					}
				}
			}

			// While translucent, the two unfilled faces get no edges.
			if ((sc != null) && ((fi > 2) || !trans))
			{
				graphics.setColor(sc);
				graphics.drawPolygon(screenX, screenY, 5);
			}
		}

		// Restores the stroke that was replaced for a thick owner outline.
		if (nextStroke != null)
		{
			((Graphics2D) graphics).setStroke(nextStroke);
		}
	}

	final void drawFaces(PatchShape patch)
	{
		// Copies corner values into points, which must hold at least patch.corners.length entries.
		for (int i = patch.corners.length; i-- > 0;)
		{
			points[i] = patch.corners[i];
		}

		// patch.mode is passed as the number of points to project.
		projector.transformPoints(points, patch.mode);

		// Without curves nothing is drawn; only sideFlags is computed from the projected points.
		if (patch.curves == null)
		{
			sideFlags = 0;

			for (int i = 0; i < 3; i++)
			{
				// For axis i, compares the segment between points 2i+1 and 2i+2: vertical is true
				// when its x extent exceeds its y extent.
				boolean vertical = (Math.abs(points[(i * 6) + 3] - points[(i * 6) + 6]) > Math.abs(points[(i * 6) + 4] -
					points[(i * 6) + 7]));
				int side;

				if (!vertical)
				{
					// Side 1 when the segment's x midpoint is at or left of point 0's x, else side
					// 2.
					if (!(((points[(i * 6) + 3] + points[(i * 6) + 6]) / 2) > points[0]))
					{
						side = 1;
					}
					else
					{
						side = 2;
					}
				}
				else if (((points[(i * 6) + 4] + points[(i * 6) + 7]) / 2) > points[1])
				{
					side = 1;
				}
				else
				{
					side = 2;
				}

				// Example: axis 1 with vertical set and side 2 yields bit 6 plus the value 2 at
				// bit 9.
				sideFlags |= ((vertical ? 0x1 : 0x0) | (side << 3)) << (i * 6);
			}

			return;
		}

		// Hit polygons are allocated once, one per curve; drawFace resets and refills them on
		// every call.
		if (patch.hittable)
		{
			int len = patch.curves.length;

			if (patch.hitAreas == null)
			{
				patch.hitAreas = new Polygon[len];

				for (int i = len; i-- > 0;)
				{
					((Polygon[]) patch.hitAreas)[i] = new Polygon(new int[4], new int[4], 4);
				}
			}
		}

		for (int i = 0; i < patch.curves.length; i++)
		{
			drawFace(graphics, patch, i, patch.hittable ? ((Polygon[]) patch.hitAreas)[i] : null);
		}
	}

	/**
	 * Takes diff = |degrees - angle|; reverse holds for diff below 90 or between 270 and 450, and
	 * flipped inverts the result. Example: angle 0, degrees 300 gives diff 300, reverse true, so
	 * false unless flipped.
	 */
	private boolean isVisibleAt(double degrees)
	{
		double diff = degrees;

		if ((degrees - angle) < 0)
		{
			diff = -(degrees - angle);
		}
		else
		{
			diff = (degrees - angle);
		}

		boolean reverse = ((diff < 90) || ((diff > 270) && (diff < 450)));

		if (flipped)
		{
			return reverse;
		}

		return (!reverse);
	}

	final void drawArc(PathElement path)
	{
		// A non-positive radius draws nothing and only moves the projector's translation to the
		// center.
		if (path.radius <= 0)
		{
			projector.translateX = path.center.coordX;
			projector.translateY = path.center.coordY;
			projector.translateZ = 0;

			return;
		}

		float startAngle = path.startAngle;
		float span = path.endAngle - startAngle;

		if (span <= 0)
		{
			return;
		}

		// angle and flipped are refreshed from faceOrder, and isVisibleAt depends on them.
		angle = ChartPanel.getAngleBits(faceOrder);
		flipped = ChartPanel.hasLabelFlag(faceOrder);

		// Only one turn is removed, so 370 becomes 10 but 730 stays above 360.
		if (startAngle >= 360)
		{
			startAngle -= 360;
		}

		// Segments are at most 10 degrees: a span of 95 gives 10 sides of 9.5 degrees.
		int sides = (int) (span / 10) + 1;
		float inc = (span / sides);
		// Each of the two rings holds a center plus sides + 1 rim points, three floats apiece: 10
		// sides need 72 floats.
		int offsets = (sides + 2) * 6;

		if (points.length < offsets)
		{
			points = new float[offsets];
		}

		// h is the wedge thickness as a percentage of the radius; the rings sit at z minus and
		// plus h/2.
		int h = (int) ((path.radius * path.percent) / 100);
		int p = 0;
		int ang = angle + 90;

		if (ang > 360)
		{
			ang -= 360;
		}

		// The low two flag bits pick the parts: 3 turns off arc edges, 1 turns off fills, 0 and 2
		// keep both.
		boolean drawArcs = ((path.flags & 0x3) < 0x3);
		boolean fillArcs = ((path.flags & 0x3) != 0x1);
		// start and end are termino counts marking where the visible side wall begins and ends;
		// termino counts points written so far.
		int start = -1;
		int end = -1;
		int termino = 0;

		if (isVisibleAt(startAngle))
		{
			start = 2;
		}

		for (int fi = 0; fi < 2; fi++)
		{
			float offset = (-0.5f + fi);

			termino++;
			points[p++] = path.center.coordX;
			points[p++] = path.center.coordY;
			points[p++] = path.center.coordZ + (offset * h);

			float from = startAngle;

			for (int j = 0; j <= sides; j++)
			{
				termino++;

				float to = (from + inc);

				// On the first ring only, an interior segment containing ang, ang + 360 or ang ±
				// 180 sets start, then end.
				if ((fi == 0) && (j > 0) && (j < sides) && ((((ang >= from) && (ang <= to))) || ((ang + 360 >= from) &&
					(ang + 360 <= to)) || ((ang + 180 >= from) && (ang + 180 <= to)) || ((ang - 180 >= from) &&
					(ang - 180 <= to))))
				{
					if (start < 0)
					{
						start = termino;
					}
					else if (end < 0)
					{
						end = (termino + 1);
					}
				}

				if (start < 0)
				{
					if (isVisibleAt(from))
					{
						start = termino;
					}
				}
				else if ((start == 2) && (end < 0))
				{
					if (!isVisibleAt(from))
					{
						end = (termino + 1);
					}
				}

				points[p++] = (path.center.coordX + (float) (path.radius * Math.cos((Math.PI * from) / 180)));
				points[p++] = (path.center.coordY + (float) (path.radius * Math.sin((Math.PI * from) / 180)));
				points[p++] = (path.center.coordZ + (offset * h));
				from = to;
			}
		}

		if ((start < 0) && isVisibleAt(path.endAngle))
		{
			start = 2;
		}

		// termino now equals 2 * (sides + 2), every point of both rings.
		projector.transformPoints(points, termino);

		Color c = path.fillColor;
		Color sc = path.strokeColor;
		Stroke nextStroke = null;

		if (path.owner != null)
		{
			c = path.owner.fillColor;

			if ((sc = path.owner.strokeColor) != null)
			{
				if (path.owner.thickness < 1)
				{
					sc = null;
				}

				if (path.owner.thickness > 1)
				{
					nextStroke = ShapeRenderer.applyStroke(graphics, path.owner.thickness, null, false);
				}
			}
		}

		boolean trans = (translucent && c != null);

		if (trans && (path.owner != null))
		{
			trans = (c.getAlpha() > 252);
		}

		// From here sides counts the points of one ring, center included.
		sides += 2;

		// The side wall band needs two vertices per ring point plus a closing one.
		if (screenX.length < ((((sides) << 1) + 1)))
		{
			screenX = new int[(((sides) << 1) + 1)];
			screenY = new int[(((sides) << 1) + 1)];
		}

		for (int fi = 0; fi < 2; fi++)
		{
			// Unless the 0x70 bits equal 0x40, the first pass reads the second ring and the second
			// pass the first.
			int face = (((faceOrder & 0x70) != 0x40) ? (1 - fi) : fi) * sides * 3;

			for (int i = 0; i < sides; i++)
			{
				screenX[i] = (int) points[(i * 3) + face];
				screenY[i] = (int) points[((i * 3) + face) + 1];
			}

			screenX[sides] = screenX[0];
			screenY[sides] = screenY[0];

			// Only the cap drawn in the second pass is filled.
			if (fillArcs && (c != null) && (fi > 0))
			{
				graphics.setColor(c);
				graphics.fillPolygon(screenX, screenY, sides + 1);

				if (sc == null)
				{
					graphics.drawPolygon(screenX, screenY, sides + 1);
				}
			}

			if ((sc != null) && (((fi == 0) && !trans && drawArcs) || ((fi == 1) && fillArcs)))
			{
				graphics.setColor(sc);
				graphics.drawPolygon(screenX, screenY, sides + 1);
			}

			if (fi == 0)
			{
				// Draw the connecting side edges
				path.hitAreas = new Polygon[]
				{
					null, null, null,
				};

				if (drawArcs)
				{
					// Compares the projected third coordinate of the first and last rim points of
					// the second ring to choose which radial wall is painted first, so the nearer
					// one covers the other.
					boolean reverse = points[(sides * 3) + 5] > points[((sides * 6) - 1)];

					// Each radial wall is a quad from the first ring's center to a rim point,
					// across to the second ring, back to its center, closed at slot 4.
					screenX[0] = screenX[4] = (int) points[0];
					screenY[0] = screenY[4] = (int) points[1];
					screenX[3] = (int) points[(sides * 3) + 0];
					screenY[3] = (int) points[(sides * 3) + 1];

					for (int f = 0; f < 2; f++)
					{
						if (reverse == (f == 0))
						{
							screenX[1] = (int) points[3];
							screenY[1] = (int) points[4];
							screenX[2] = (int) points[(sides * 3) + 3];
							screenY[2] = (int) points[(sides * 3) + 4];
						}
						else
						{
							screenX[1] = (int) points[((sides * 3) - 3)];
							screenY[1] = (int) points[((sides * 3) - 2)];
							screenX[2] = (int) points[((sides * 6) - 3)];
							screenY[2] = (int) points[((sides * 6) - 2)];
						}

						if (c != null)
						{
							graphics.setColor(ColorUtils.adjustColor(c, 0x7, shade));
							graphics.fillPolygon(screenX, screenY, 5);
						}

						if (sc != null)
						{
							graphics.setColor(sc);
						}

						graphics.drawPolygon(screenX, screenY, 5);
					}
				}

				// Builds the curved wall as one closed band: first-ring rim points forward from
				// slot 0, second-ring rim points backward from the top. With 12 points per ring, i
				// = 1 fills slots 0 and 21, and i = 11 fills slots 10 and 11.
				for (int i = 1; i < sides; i++)
				{
					screenX[i - 1] = (int) points[(i * 3)];
					screenY[i - 1] = (int) points[(i * 3) + 1];
					screenX[((sides * 2) - i) - 2] = (int) points[(i * 3) + (sides * 3)];
					screenY[((sides * 2) - i) - 2] = (int) points[((i * 3) + 1) + (sides * 3)];
				}

				screenX[((sides * 2) - 2)] = screenX[0];
				screenY[((sides * 2) - 2)] = screenY[0];

				if (fillArcs && (start >= 0))
				{
					int s = sides;

					// With fewer than 19 points per ring, end is dropped when the first rim
					// point's third coordinate exceeds the last rim point's on the first ring.
					if ((sides < 19) && (end >= 0) && (points[5] > points[(((sides - 1) * 3) + 2)]))
					{
						end = -1;
					}

					// The band is trimmed unless it is visible from the first rim point with no
					// end mark; offsets are made relative to the first rim point.
					if ((start != 2) || (end >= 2))
					{
						s = trimPolygon(s, start - 2, end - 2);
					}

					if (c != null)
					{
						graphics.setColor(ColorUtils.adjustColor(c, 0x6, shade));
						// trimPolygon returns half the vertex count plus one, so (s << 1) - 1
						// includes the closing vertex.
						graphics.fillPolygon(screenX, screenY, (s << 1) - 1);
					}

					if (sc != null)
					{
						graphics.setColor(sc);
					}

					graphics.drawPolygon(screenX, screenY, (s << 1) - 1);
					((Polygon[]) path.hitAreas)[0] = new Polygon(screenX, screenY, (s << 1) - 2);

					// A second visible stretch is drawn when at least 18 points remain after end.
					if ((sides >= (end + 18)) && (end > start))
					{
						end = trimPolygon(sides, end + 15, -1);

						if (c != null)
						{
							graphics.setColor(ColorUtils.adjustColor(c, 0x6, shade));
							graphics.fillPolygon(screenX, screenY, (end << 1) - 1);
						}

						if (sc != null)
						{
							graphics.setColor(sc);
						}

						graphics.drawPolygon(screenX, screenY, (end << 1) - 1);
						((Polygon[]) path.hitAreas)[2] = new Polygon(screenX, screenY, (end << 1) - 2);
					}
				}
			}
			else
			{
				// Store the second cap as a clickable region.
				((Polygon[]) path.hitAreas)[1] = new Polygon(screenX, screenY, sides);
			}
		}

		// When bit 0x1 is set, bit 0x2 toggles on each call, so flags alternate between 1 and 3
		// and the arc switches between edges only and fills only.
		if ((path.flags & 0x1) != 0)
		{
			if ((path.flags & 0x2) != 0)
			{
				path.flags &= ~0x2;
			}
			else
			{
				path.flags |= 0x2;
			}
		}

		if (nextStroke != null)
		{
			((Graphics2D) graphics).setStroke(nextStroke);
		}
	}

	/**
	 * Compacts the wall band in screenX/screenY to the slice between start and end, copying front
	 * points first and their mirrored back points after. It returns half the trimmed length plus
	 * one, and the closing vertex sits at that length.
	 */
	private int trimPolygon(int sides, int start, int end)
	{
		int trueLen = 0;

		if (start == 0)
		{
			// With start 0, the first end front points stay and the last end back points move down
			// right after them.
			trueLen = (end << 1);

			for (int k = end; k > 0; k--)
			{
				screenX[trueLen - k] = screenX[(sides << 1) - k - 2];
				screenY[trueLen - k] = screenY[(sides << 1) - k - 2];
			}
		}
		else
		{
			// start advances by one unless that reaches the last ring point.
			if ((start + 1) < sides)
			{
				++start;
			}

			int newLen = (sides - start);

			if (end++ > start)
			{
				newLen = (end - start);
			}

			// trueLen briefly holds the last slot index, which the mirrored copy counts down from,
			// and grows by one afterwards to the vertex count.
			trueLen = ((newLen << 1) - 1);
			newLen = 0;
			int limit = ((end <= start) ? sides : end);

			for (int i = start; i < limit; i++)
			{
				screenX[newLen] = screenX[i - 1];
				screenY[newLen] = screenY[i - 1];
				++newLen;
			}

			--newLen;

			for (int i = limit; i-- > start;)
			{
				screenX[trueLen - newLen] = screenX[(sides << 1) - i - 2];
				screenY[trueLen - newLen] = screenY[(sides << 1) - i - 2];
				--newLen;
			}

			++trueLen;
		}

		screenX[trueLen] = screenX[0];
		screenY[trueLen] = screenY[0];

		return ((trueLen / 2) + 1);
	}

	/**
	 * Projects one curve's vertex indexes into fresh arrays, not the shared screen buffers, so the
	 * shape's hit polygon can be refilled in step.
	 */
	private void drawFace(Graphics g, PatchShape patch, int type, Polygon polyShape)
	{
		IndexedInts ff = patch.curves[type];

		if (ff == null)
		{
			return;
		}

		int vertices = ff.values.length;
		int[] xPoints = new int[vertices + 1];
		int[] yPoints = new int[vertices + 1];

		if (polyShape != null)
		{
			polyShape.reset();
		}

		for (int j = 0; j < vertices; j++)
		{
			xPoints[j] = (int) points[ff.values[j] * 3];
			yPoints[j] = (int) points[(ff.values[j] * 3) + 1];

			if (polyShape != null)
			{
				polyShape.addPoint(xPoints[j], yPoints[j]);
			}
		}

		xPoints[vertices] = xPoints[0];
		yPoints[vertices] = yPoints[0];

		Color c = patch.fillColor;
		Color sc = patch.strokeColor;
		int lineWidth = 1;
		// Owner colors and thickness apply only when patch.isUnmarked() returns true.
		boolean overrideSC = ((patch.owner != null) && patch.isUnmarked());

		if (overrideSC)
		{
			c = patch.owner.fillColor;

			if ((sc = patch.owner.strokeColor) != null)
			{
				if ((lineWidth = patch.owner.thickness) < 1)
				{
					sc = null;
				}
			}
		}

		boolean flat = (overrideSC || (patch.patchColors == null));

		// Draw the face if it has a color, and
		// if this face isn't split into multiple colors.
		if (flat || (vertices != 4))
		{
			if ((c != null) && setFaceColor(g, c, ff.index, false))
			{
				g.fillPolygon(xPoints, yPoints, vertices + 1);
				g.drawPolygon(xPoints, yPoints, vertices + 1);
			}
		}

		// If this side is split into multiple colors,
		// figure out how much to split it up when drawing.
		if ((patch.selectedIndex > 0) && (vertices == 4))
		{
			// When flat, null colors are passed, and subdivision outlines are drawn only for more
			// than one division.
			subdivideQuad( //
				g, xPoints, yPoints, //
				(flat ? null : patch.patchColors[0]), //
				(flat ? null : patch.patchColors[1]), //
				(flat ? null : patch.patchColors[2]), //
				(flat ? null : patch.patchColors[3]), //
				patch.selectedIndex, //
				(patch.divisions > 1) ? sc : null //
				);
		}

		Stroke nextStroke = (lineWidth < 2) ? null : ShapeRenderer.applyStroke(g, lineWidth, null, false);

		// A single-division patch gets its outline here with the possibly widened stroke, which is
		// then restored.
		if ((sc != null) && (patch.divisions == 1))
		{
			g.setColor(sc);
			g.drawPolygon(xPoints, yPoints, vertices + 1);
		}

		if (nextStroke != null)
		{
			((Graphics2D) g).setStroke(nextStroke);
		}
	}

	/**
	 * Splits the quad at its edge midpoints and the midpoint of diagonal 0 to 2. Quadrant 1 holds
	 * corner 0, quadrant 2 corner 1, quadrant 3 corner 2 and quadrant 4 corner 3, and colors are
	 * averaged toward the center.
	 */
	private static void subdivideQuad( //	
		Graphics g, //
		int[] xPoints, //
		int[] yPoints, //
		Color c1, //
		Color c2, //
		Color c3, //
		Color c4, //
		int num, //
		Color sc)
	{
		Color c12 = ColorUtils.average(c1, c2);
		Color c34 = ColorUtils.average(c3, c4);
		Color c5 = ColorUtils.average(c12, c34);

		int[] xPoints1 = new int[5];
		int[] yPoints1 = new int[5];
		int[] xPoints2 = new int[5];
		int[] yPoints2 = new int[5];
		int[] xPoints3 = new int[5];
		int[] yPoints3 = new int[5];
		int[] xPoints4 = new int[5];
		int[] yPoints4 = new int[5];

		xPoints1[0] = xPoints1[4] = xPoints[0];
		yPoints1[0] = yPoints1[4] = yPoints[0];
		xPoints1[1] = xPoints2[0] = xPoints2[4] = ((xPoints[0] + xPoints[1]) / 2);
		yPoints1[1] = yPoints2[0] = yPoints2[4] = ((yPoints[0] + yPoints[1]) / 2);
		xPoints1[3] = xPoints4[0] = xPoints4[4] = ((xPoints[0] + xPoints[3]) / 2);
		yPoints1[3] = yPoints4[0] = yPoints4[4] = ((yPoints[0] + yPoints[3]) / 2);
		xPoints2[1] = xPoints[1];
		yPoints2[1] = yPoints[1];
		xPoints2[2] = xPoints3[1] = (xPoints[1] + xPoints[2]) / 2;
		yPoints2[2] = yPoints3[1] = (yPoints[1] + yPoints[2]) / 2;
		xPoints3[2] = xPoints[2];
		yPoints3[2] = yPoints[2];
		xPoints4[3] = xPoints[3];
		yPoints4[3] = yPoints[3];
		xPoints3[3] = xPoints4[2] = (xPoints[2] + xPoints[3]) / 2;
		yPoints3[3] = yPoints4[2] = (yPoints[2] + yPoints[3]) / 2;
		xPoints4[1] = xPoints3[4] = xPoints3[0] = xPoints2[3] = xPoints1[2] = ((xPoints[0] + xPoints[2]) /
			2);
		yPoints4[1] = yPoints3[4] = yPoints3[0] = yPoints2[3] = yPoints1[2] = ((yPoints[0] + yPoints[2]) /
			2);

		// A collapsed diagonal or a collapsed pair of opposite edges stops further splitting.
		if (arePointsClose(xPoints[0], xPoints[2], yPoints[0], yPoints[2]) ||
			arePointsClose(xPoints[1], xPoints[3], yPoints[1], yPoints[3]) ||
			(arePointsClose(xPoints[0], xPoints[1], yPoints[0], yPoints[1]) &&
			arePointsClose(xPoints[2], xPoints[3], yPoints[2], yPoints[3])) ||
			(arePointsClose(xPoints[0], xPoints[3], yPoints[0], yPoints[3]) &&
			arePointsClose(xPoints[2], xPoints[1], yPoints[2], yPoints[1])))
		{
			num = 0;
		}

		// num counts levels: num 2 recurses once with 1, giving 16 cells; num 1 or less paints 4
		// cells.
		if (num-- > 1)
		{
			Color c13 = ColorUtils.average(c1, c3);
			Color c24 = ColorUtils.average(c2, c4);

			subdivideQuad(g, xPoints1, yPoints1, c1, c12, c13, c5, num, sc);
			subdivideQuad(g, xPoints4, yPoints4, c12, c2, c5, c24, num, sc);
			subdivideQuad(g, xPoints2, yPoints2, c13, c5, c3, c34, num, sc);
			subdivideQuad(g, xPoints3, yPoints3, c5, c24, c34, c4, num, sc);
		}
		else
		{
			// Each cell gets the average of its corner color and the center color; nothing is
			// filled when c5 is null.
			if (c5 != null)
			{
				g.setColor(ColorUtils.average(c1, c5));
				g.fillPolygon(xPoints1, yPoints1, 5);

				if (sc == null)
				{
					g.drawPolygon(xPoints1, yPoints1, 5);
				}
			}

			if (c5 != null)
			{
				g.setColor(ColorUtils.average(c2, c5));
				g.fillPolygon(xPoints4, yPoints4, 5);

				if (sc == null)
				{
					g.drawPolygon(xPoints4, yPoints4, 5);
				}
			}

			if (c5 != null)
			{
				g.setColor(ColorUtils.average(c3, c5));
				g.fillPolygon(xPoints2, yPoints2, 5);

				if (sc == null)
				{
					g.drawPolygon(xPoints2, yPoints2, 5);
				}
			}

			if (c5 != null)
			{
				g.setColor(ColorUtils.average(c4, c5));
				g.fillPolygon(xPoints3, yPoints3, 5);

				if (sc == null)
				{
					g.drawPolygon(xPoints3, yPoints3, 5);
				}
			}

			// Outlines come after all four fills so they lie on top.
			if (sc != null)
			{
				g.setColor(sc);
				g.drawPolygon(xPoints1, yPoints1, 5);
				g.drawPolygon(xPoints2, yPoints2, 5);
				g.drawPolygon(xPoints3, yPoints3, 5);
				g.drawPolygon(xPoints4, yPoints4, 5);
			}
		}
	}

	/**
	 * Both coordinates must differ by at most 2: (10,10) and (12,8) are close, (10,10) and (13,10)
	 * are not. The argument order is x1, x2, y1, y2.
	 */
	private static boolean arePointsClose(int x1, int x2, int y1, int y2)
	{
		return (((x1 - x2) <= 2) && ((x2 - x1) <= 2) && ((y1 - y2) <= 2) && ((y2 - y1) <= 2));
	}

	private boolean setFaceColor(Graphics g, Color c, int side, boolean hittable)
	{
		// A null color or a side below -1 leaves the color unset and returns false, and callers
		// then skip the fill.
		if ((c == null) || (side < -1))
		{
			return false;
		}

		int max = 3;

		// Bit 0x800 swaps sides 0 and 1 and raises the highest side to 5. Example: side 5 with the
		// bit set and hittable true becomes 0.
		if ((faceOrder & 0x800) != 0)
		{
			side = ((side == 1) ? 0 : ((side == 0) ? 1 : side));
			max = 5;
		}

		if (hittable)
		{
			side = ((side == max) ? 0 : ((side == 0) ? max : side));
		}

		Color side1 = ColorUtils.adjustColor(c, side, shade);

		if (side1 == null)
		{
			return false;
		}

		g.setColor(side1);

		return true;
	}
}
