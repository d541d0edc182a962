/*
 * Builds a 3D surface with one PatchShape box per numeric cell. Each box spans to the next numeric
 * column, its height is scaled between the data minimum and maximum, and its depth is set by the
 * row. The view angle in chartOptions.hitFlags picks a packed face order, which is swapped per box
 * by the slope of its top edge, and end walls are kept only where a run of values ends.
 */
package com.brivelio.render;

import com.brivelio.UltraChart;
import com.brivelio.core.style.MarkerStyle;
import com.brivelio.core.style.RotationStyle;
import com.a.a.d.AbstractTableData;
import com.example.drawing.ChartPanel;
import com.example.drawing.ShapeList;
import com.example.drawing.shape.IndexedInts;
import com.example.drawing.shape.PatchShape;

public final class SurfaceChart extends ScaledRenderer {
	/**
	 * CONSTRUCTOR
	 */
	public SurfaceChart(
			UltraChart d, ChartPanel conf) {
		super(d, conf);
	}

	/**
	 * Paints itself on graphics.
	 */
	public final void render(ShapeList f) {
		super.render(f);

		MarkerStyle a = (MarkerStyle) context
				.getOptions(15);
		int rx = this.data.getRowCount2();
		int cx = this.data.getColumnCount2();
		double minZ = this.data.getMinValue();
		double maxZ = this.data.getMaxValue();
		// Column gaps, floored at 1 so a single-column table still has a non-empty range to scale
		// positions over.
		int cy = cx - 1 < 1 ? 1 : cx - 1;
		int s = a.getSize();
		if (s < 0)
			s = 0;

		// Half thickness, row depth and row gap of the surface
		float SY = (float) (size.coordY * s / 200.0);
		// Each row gets 90% of its share of depth plus a small offset: coordZ 100 over 5 rows
		// gives SZ 18 and OZ 0.9.
		float SZ = size.coordZ * 0.9f / rx;
		float OZ = SZ / 20;

		// Calculate angle and visible faces; negative codes mark side views
		int angleOption = this.chartOptions.hitFlags;
		int a1 = ChartPanel.getAngleBits(angleOption);
		if (a1 == 360)
			a1 = 0;
		// At 180 the rotation style decides: a start of 0 gives a2 = 180 and code -2 or -1 by
		// whether the end exceeds 90, while a start of 30 gives a2 = 210 and keeps 180.
		if (a1 == 180) {
			int a2 = ((RotationStyle) context
					.getOptions(24)).getStartAngle() + 180;
			int a3 = ((RotationStyle) context
					.getOptions(24)).getEndAngle();
			if (a2 >= 360)
				a2 -= 360;
			if (a2 != 0 && a2 != 180) {
				if (a3 == 90 && a2 < 180) {
					a1 = -3;
				}
			} else {
				a1 = a3 > 90 ? -2 : -1;
			}
		}

		int fa = ChartPanel.adjustFlagsSet(angleOption);
		for (int dx = 0; dx < rx; dx++) {
			int x = dx;
			if (this.chartOptions.hovered) {
				x = rx - 1 - dx;
			}

			for (int dy = 0; dy < cx; dy++) {
				int y = dy;
				if (this.chartOptions.pendingUpdate) {
					y = cx - 1 - dy;
				}
				// flag is the column step to the box's right partner; it is 0 for a single column
				// or the last column, which makes a zero-width box.
				int flag = 1;
				if (cx == 1)
					flag = 0;
				if (y + flag >= cx)
					flag = 0;

				Object nb = this.data.getValueAt2(x, y);
				double z11 = AbstractTableData.toDouble(nb);
				if (z11 != z11)
					continue;

				// Look up next right value
				double z21 = this.data.getDoubleValue(x, y + flag);
				// NaN columns are skipped so the box bridges the gap: numbers in columns 2 and 5
				// with NaN between them give flag 3.
				while (z21 != z21 && y + flag + 1 < cx) {
					flag++;
					z21 = this.data.getDoubleValue(x, y + flag);
				}
				// f1 marks a right end wall and f2 a left one: face 5 uses only sx1 corners and
				// face 1 only sx corners, and the face loop drops any wall not marked.
				int f1 = flag == 0 ? 1 : 0;
				int f2 = f1 == 0 ? 1 : 0;

				// Look up next left value
				if (y == 0)
					f2 = 1;
				else if (this.chartOptions.pendingUpdate) {
					int value = y;
					do {
						value--;
					} while (value >= 0
							&& (this.data.getDoubleValue(x, value) != this.data
									.getDoubleValue(x, value)));

					if (value < 0)
						f2 = 1;
				}

				if (y + flag >= cx - 1)
					f1 = 1;

				// No right value: flat segment
				if (z21 != z21) {
					flag = 0;
					z21 = z11;
				}
				PatchShape p = new PatchShape();
				p.mode = 8;
				float sx = (float) RendererBase.scale(0.0, cy, 0.0, size.coordX, y);
				float sz = (float) RendererBase.scale(minZ, maxZ, 0.0, SY, z11);
				float sd = (float) RendererBase.scale(0.0, rx, 0.0, size.coordZ, x) + OZ;
				float sx1 = (float) RendererBase.scale(0.0, cy, 0.0, size.coordX, y
						+ flag);
				float sz1 = (float) RendererBase
						.scale(minZ, maxZ, 0.0, SY, z21);
				p.corners = new float[] { sx, sz + SY, sd, sx1, sz1 + SY, sd,
						sx, sz + SY, sd + SZ, sx1, sz1 + SY, sd + SZ, sx,
						sz - SY, sd, sx1, sz1 - SY, sd, sx, sz - SY, sd + SZ,
						sx1, sz1 - SY, sd + SZ };

				// Look up and build visible faces
				int faces;
				// Slope of the top edge in whole degrees: rising 10 over 10 gives 45, while a
				// zero-width box with equal heights divides 0 by 0 and the NaN casts to 0.
				int n = (int) (Math.atan((sz1 - sz) / (sx1 - sx)) * 180.0 / Math.PI);

				// Compute flag for swapping
				boolean fn = false;
				if (a1 < 0) {
					if (a1 < -2)
						fn = n > 0;
					else
						fn = ((n > 0) == (a1 == -1));
				} else if (a1 < 90) {
					if (a1 - n < 0)
						fn = true;
				} else if (a1 < 180) {
					if (a1 - n > 180)
						fn = true;
				}

				if (a1 > 270) {
					if (a1 - n > 360)
						fn = true;
				} else if (a1 > 180) {
					if (a1 - n < 180)
						fn = true;
				}

				if (fn) {
					angleOption = this.chartOptions.hitFlags;
					angleOption = ChartPanel.swapFlagBits(angleOption);
					faces = ChartPanel.adjustFlagsSet(angleOption);
				} else {
					faces = fa;
				}

				int count = 4;
				if (f1 > 0)
					++count;
				if (f2 > 0)
					++count;
				p.curves = new IndexedInts[count];

				int skipped = 0;
				p.fillColor = this.colorMapper.colorAt(x, y);
				p.strokeColor = this.colorMapper.getOutlineColor();
				for (int k = 0; k < 6; k++) {
					boolean shaded = false;
					// Faces are packed four bits each, first face highest
					int face = (faces >> ((5 - k) << 2)) & 7;

					// Inner end walls are not drawn
					if (f1 == 0 || f2 == 0) {
						if (f2 > 0) {
							if (face == 5) {
								skipped++;
								continue;
							}
						} else if (f1 > 0) {
							if (face == 1) {
								skipped++;
								continue;
							}
						} else if (face == 1 || face == 5) {
							skipped++;
							continue;
						}
					}

					// Of the first three faces, every one except face 3, the top whose corners all
					// sit at +SY, gets the shaded code -2.
					if (k < 3 && face != 3 && face != 3)
						shaded = true;

					int[] vx;
					if (face == 0) {
						vx = new int[] { 4, 5, 7, 6 };
					} else if (face == 1) {
						vx = new int[] { 0, 4, 6, 2 };
					} else if (face == 2) {
						vx = new int[] { 0, 1, 5, 4 };
					} else if (face == 3) {
						vx = new int[] { 0, 2, 3, 1 };
					} else if (face == 4) {
						vx = new int[] { 2, 6, 7, 3 };
					} else {
						vx = new int[] { 1, 3, 7, 5 };
					}
					p.curves[k - skipped] = new IndexedInts(vx, shaded ? -2 : face);
				}
				p.column = y;
				p.row = x;
				f.addShape(p);

			}
		}
	}
}
