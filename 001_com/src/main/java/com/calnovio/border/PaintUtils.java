/*
 * Paints small AWT decorations (bevelled arrows, chevron squares, check boxes and dotted
 * patterns), computes the size such a decoration takes, and loads images. All methods are static
 * and share no state. shadeColor lightens or darkens a color, and drawBevel uses it to build a
 * highlight and shade pair when none is given. drawBevel and drawPatternOrSize unpack packed int
 * flags with a type in bits 8 to 11. loadImage tries a class resource first, then an applet or the
 * default toolkit, and waitForImage blocks until the image is ready or a timeout passes.
 */
package com.calnovio.border;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.InputStream;

public final class PaintUtils
{
	/**
	 * Scales each 8-bit channel of base. A num of 0 keeps 4/5 of it, a positive num multiplies it
	 * by 2/(num+2) so 2 halves it, and a negative num moves it -num/8 of the way toward 255. A
	 * channel of 200 gives 160, 100 (num 2) or 227 (num -4). Alpha is dropped, and a null base
	 * yields gray.
	 */
	public final static Color shadeColor(Color base, int num)
	{
		if (base == null)
		{
			return Color.gray;
		}
		else
		{
			int	i	= -1, col[] = new int[3];
			col[2]	= base.getRGB();
			// col[2] holds the packed RGB until the last pass, which reads it before overwriting
			// it with red; col[0] ends as blue and col[1] as green.
			while (i++ < 2)
			{
				col[i] = (col[2] >> (i << 3)) & 0xff;
				if (num == 0)
				{
					col[i] = (col[i] << 2) / 5;
				}
				else if (num > 0)
				{
					col[i] = (col[i] << 1) / (num + 2);
				}
				else
				{
					col[i] += (((col[i] - 0xff) * num) >> 3);
				}
			}

			return (new Color(col[2] << 16 | col[1] << 8 | col[0]));
		}
	}

	/**
	 * bflags packs the type in bits 8 to 11, the shape in bits 4 to 7 and a direction in bits 0 to
	 * 2. Direction values 2 to 5 give an arrow (def 1 to 4); any other value gives a square with a
	 * chevron and keeps only shape bit 0. Squares under size 4 become def 4 arrows, and sizes
	 * below 2 draw nothing.
	 */
	public final static void drawBevel(
		Graphics g,
		Color shade,
		Color hilite,
		int xx,
		int yy,
		int size,
		int bflags)
	{

		Polygon	p	= null;

		int	bdType	= (bflags >> 8) & 15;
		int	bdShape	= ((bflags >> 4) & 15);
		int	def		= (bflags & 7) - 1;
		int	out		= 0;

		if (def < 1 || def > 4)
		{
			def		= 0;
			bdShape	&= 1;
		}

		if (def == 0 && size < 4)
		{
			def = 4;
		}

		if (size < 2)
		{
			return;
		}
		else if (bdType == 4)
		{
			if (shade == null)
			{
				shade = Color.lightGray;
			}

			// Type 4 ignores the hilite argument: hilite becomes shade at half strength and shade
			// moves 5/8 toward white, starting from light gray when shade is null.
			hilite	= PaintUtils.shadeColor(shade, 2);
			shade	= PaintUtils.shadeColor(shade, -5);
		}

		if (shade == null)
		{
			hilite = shade = Color.black;
		}

		// Without a hilite both colors come from shade. out stays 0, a 4/5 darkening, unless the
		// def and shape bits pick another factor; shape value 8 sets shade to 2/3 of itself.
		if (hilite == null)
		{
			if (((def == 0) && ((bdShape & 12) == 0)) || ((def != 0) && ((bdShape & 12) != 4)))
			{
				if (def == 0)
				{
					if ((bdShape & 1) == 0)
					{
						out = -6;
					}
					else
					{
						out = 4;
					}
				}
				else if ((bdShape & 2) == 0)
				{
					out = -(6 + ((bdShape & 1) << 1));
				}
				else
				{
					out = (9 * (bdShape & 1)) - 7;
				}
			}

			hilite	= PaintUtils.shadeColor(shade, out);
			shade	= PaintUtils.shadeColor(shade,
				((bdShape & 8) != 0) ? (1) :
				(
					
					(def == 0) ? (((bdShape & 1) == 0) ? 4 : -6) :
					( 
						(3 - ((bdShape & 1) * (2 + ((bdShape & 2) << 2))))
					)
				)
			);
		}

		if (def == 0)
		{
			/** square frame with a chevron mark inside **/

			if ((bdShape & 12) == 0)
			{
				g.setColor(hilite);
			}
			else
			{
				g.setColor(shade);
			}

			g.drawLine(xx, yy, xx + size - 2, yy);
			g.drawLine(xx, yy, xx, yy + size - 2);

			// For size 12, half is 4 and the horizontal stroke runs along row 3 from x+2 to x+9;
			// the diagonal below it and the two shade diagonals from x+6 form a V whose arms are
			// half pixels long.
			int	half	= (size - 4) / 2;

			out		= (size - half - 1) / 2;

			g.drawLine(xx + 2, yy + out, xx + 1 + half + half, yy + out);
			out++;
			g.drawLine(xx + 2, yy + out, xx + 2 + half, yy + out + half);

			g.setColor(shade);

			g.drawLine(xx + 1, yy + size - 1, xx + size - 1, yy + size - 1);
			g.drawLine(xx + size - 1, yy + 1, xx + size - 1, yy + size - 1);

			xx = xx + half + 2;
			yy = yy + out;

			g.drawLine(xx, yy + half, xx + half, yy);
			g.drawLine(xx + 1, yy + half, xx + half, yy + 1);
			return;
		}
		else
		{
			/** arrow shape, direction given by def **/

			int	sdx[], sdy[];

			// Rounds size down to even, so 11 becomes 10; arrows under 6 pixels always use the
			// filled polygon.
			size	= size / 2;
			size	+= size;

			if (size / 2 < 3)
			{
				bdType = 0;
			}

			sdx = new int[7];
			sdy = new int[7];

			if (bdType == 4)
			{
				/** arrow drawn with outline lines **/

				sdx[0]	= 0;
				sdx[1]	= 1;
				sdx[2]	= size;
				sdx[3]	= sdx[2] - 1;
				sdx[5]	= sdx[4] = size / 2;

				sdy[2]	= sdy[0] = 0;
				sdy[3]	= sdy[1] = 1;

				sdy[4]	= size;
				sdy[5]	= sdy[4] - 2;

				// def below 3 mirrors the arrow vertically and an odd def swaps the axes, so def 1
				// points left, 2 up, 3 right and 4 down.
				if (def < 3)
				{
					for (int i = 0; i < 6; i++)
					{
						sdy[i] = size - sdy[i];
					}
				}

				if ((def & 1) == 1)
				{
					for (int i = 0; i < 6; i++)
					{
						out		= sdx[i];
						sdx[i]	= sdy[i];
						sdy[i]	= out;
					}
				}

				g.setColor(shade);

				// Shade draws the two-pixel leg from points 0/1 to the tip, plus the base when def
				// is above 2; hilite draws the other leg, plus the base when def is below 3.
				for (int i = 0; i < 2; i++)
				{
					if (def > 2)
					{
						g.drawLine(sdx[i] + xx, sdy[i] + yy, sdx[i + 2] + xx, sdy[i + 2] + yy);
					}

					g.drawLine(sdx[i] + xx, sdy[i] + yy, sdx[i + 4] + xx, sdy[i + 4] + yy);
				}

				g.setColor(hilite);

				for (int i = 0; i < 2; i++)
				{
					if (def < 3)
					{
						g.drawLine(sdx[i] + xx, sdy[i] + yy, sdx[i + 2] + xx, sdy[i + 2] + yy);
					}

					g.drawLine(sdx[i + 2] + xx, sdy[i + 2] + yy, sdx[i + 4] + xx, sdy[i + 4] + yy);
				}

				if (def == 4 && size / 2 > 3)
				{
					g.drawLine(sdx[3] + xx - 1, sdy[3] + yy, sdx[5] + xx, sdy[5] + yy);
				}

				return;
			}
			else
			{
				/** arrow drawn as a filled polygon **/

				out = (bdType > 5) ? (2) : (1);

				// Seven points, the last repeating the first, trace the arrow; out is the stroke
				// thickness, 2 for types above 5, and type bit value 2 moves the base to row 0.
				sdy[4] = sdy[6] = sdy[0] = (bdType & 2) == 0 ? out : 0;
				sdy[3] = sdy[1] = 0;
				sdx[0] = sdx[6] = 0;
				sdx[2] = sdx[5] = size / 2;
				sdx[4] = size;

				sdx[1] = out + ((sdy[0] == 0) ? out : 0);
				sdx[3] = sdx[4] - sdx[1];

				sdy[5] = sdy[0] + size / 2;
				sdy[2] = sdy[5] - out - out;

				// Type 0 flattens points 1 to 3 onto the base, giving a solid triangle: for size
				// 10 the points are (0,1),(1,1),(5,1),(9,1),(10,1),(5,6), a downward arrow.
				if (bdType < 1)
				{
					for (int i = 1; i < 4; sdy[i++] = sdy[0])
					{
					}
				}

				// Mirrors around size/2 plus the base row so the arrow points up while staying in
				// the same rows.
				if (def < 3)
				{
					out = size / 2 + sdy[6];

					for (int i = 0; i < 7; i++)
					{
						sdy[i] = out - sdy[i];
					}
				}

				p = new Polygon(
					((def & 1) == 1) ? sdy : sdx,
					((def & 1) == 1) ? sdx : sdy,
					7);
			}

			// Shifts left (and up for small arrows) so that after the final one-pixel shift the
			// shade copy starts at xx, or at xx, yy for small arrows.
			xx--;

			if (size / 2 < 3)
			{
				xx--;
				yy--;
			}

			p.translate(xx, yy);

			// The hilite copy is skipped for small arrows and for shape value 4 in bits 2-3.
			// Otherwise it sits 2 pixels down-right, or in place when shape value 8 is set, and
			// the shade copy is drawn over it one pixel down-right.
			if (size / 2 >= 3 && ((bdShape & 12) != 4))
			{
				g.setColor(hilite);

				if ((bdShape & 8) != 0)
				{
					g.fillPolygon(p);
					g.drawPolygon(p);
				}
				else
				{
					p.translate(2, 2);

					g.fillPolygon(p);
					g.drawPolygon(p);

					p.translate(-2, -2);
				}
			}

			p.translate(1, 1);
			g.setColor(shade);

			g.fillPolygon(p);
			g.drawPolygon(p);
		}
	}


	/**
	 * The low nibble of flags minus one selects the result. Types 9 to 12 paint a dotted pattern
	 * and return null; 8, 13 and 14 return the image size; 5 to 7 return 13x13. Types 1 to 4
	 * return an arrow size unless bits 8-11 equal 4, the value drawBevel draws as an outline
	 * arrow; any other type returns an odd square.
	 */
	public final static Dimension drawPatternOrSize(
		Graphics g,
		Color back,
		Object img,
		int xx,
		int yy,
		int tw,
		int th,
		int min,
		int flags)
	{
		int	w	= 0, h	= 0;
		int	bt	= (flags & 15) - 1;
		int	fnt	= (flags & 255) > 15 ? 1 : 0;

		if (bt >= 9 && bt <= 12)
		{
			//  dotted pattern

			int rw, rh;

			// The pattern starts at min, min whatever xx and yy are; the grid step is bt - 7 (2 to
			// 5), and rw, rh count the steps that fit in tw, th less 2*min+2.
			xx = min;
			yy = min;

			min	= min + (min + 2);
			rw	= (tw - min) / (bt -= 7);
			rh	= (th - min) / bt;

			if (fnt != 0)
			{
				xx++;
				yy++;
			}

			int i = -1, j;

			back = PaintUtils.shadeColor(null, -4);

			Color	fg	= PaintUtils.shadeColor(null, 2);

			// Two passes are made, the second shifted one pixel down-right, and fnt (any of flags
			// bits 4-7) swaps which color goes first. An even step draws only points whose row and
			// column share parity, a checkerboard; an odd step draws every grid point.
			while (++i < 2)
			{
				g.setColor((i == 0 ? 1 : 0) == fnt ? (fg) : (back));

				for (j = 0; j <= rw; j++) for (int k = 0; k <= rh; k++)
				{
					if ((k & 1) == (j & 1) || (bt & 1) != 0)
					{
						g.drawLine(xx + (j * bt), yy + (k * bt), xx + (j * bt), yy + (k * bt));
					}
				}

				xx++;
				yy++;
			}

			return null;
		}
		else if (bt > 7)
		{
			//  image size, clamped to the available area and to min

			w = ((Image)img).getWidth(null);
			// getWidth and getHeight give -1 while the size is unknown, which the final check
			// turns into 0x0.
			h = ((Image)img).getHeight(null);

			if (w > tw)
			{
				w = tw;
			}

			if (w > min)
			{
				w = min;
			}

			if (h > th)
			{
				h = th;
			}

			if (h > min)
			{
				h = min;
			}
		}
		else if (bt > 4)
		{
			w = h = 13;	//  fix the check box at 13x13 specifically
		}
		else if (bt > 0 && (flags & 0xf00) != 0x400)
		{
			// arrow: one side from min, the other about half of it

			if ((bt & 1) == 0)
			{
				// Even types take an odd width below min, clamped by tw and so that th*2 is at
				// least min+3, and a height of about half plus 2 kept below the width; min 11 with
				// room gives 11x7.
				if (tw < min)
				{
					min = tw;
				}

				if ((th * 2) < min + 3)
				{
					min = th * 2 - 3;
				}

				w = min - 1 | 1;
				h = min / 2 + 2;

				h = (h >= w) ? (w - 1) : (h);
			}
			else
			{
				// Odd types swap the roles, so the same min gives 7x11.
				if (th < min)
				{
					min = th;
				}

				if ((tw * 2) < min + 3)
				{
					min = tw * 2 - 3;
				}

				h = min - 1 | 1;
				w = min / 2 + 2;

				w = (w >= h) ? (h - 1) : (w);
			}
		}
		else
		{
			/* square of odd size */

			if (tw < min)
			{
				min = tw;
			}

			if (th < min)
			{
				min = th;
			}

			// min 10 gives 9 and min 12 gives 11.
			h = w = (min - 1) | 1;
		}

		if (w < 0 || h < 0)
		{
			w = h = 0;
		}

		return (new Dimension(w, h));
	}

	/**
	 * Paints a 13x13 box at xx, yy: a bg fill, a bevel through BevelPainter with bt and bd
	 * (default gray), extra edge lines for bt 0xA002E, then a mark 3 pixels in when checked. The
	 * mark uses fg, or else green for type 5, gray for other types above 3 and black otherwise.
	 * Type 1 draws a bar and a stroke, type 2 a filled polygon, and the rest a three-pixel-thick
	 * check.
	 */
	public static final void drawCheckBox(
		Graphics g,
		Color bg,
		Color fg,
		Color bd,
		int	bt,
		int	xx,
		int	yy,
		boolean	checked,
		int type)
	{
		Polygon	p;

		bd = bd == null ? new Color(0xFF707070) : bd;

		// The post-increments leave xx, yy one pixel inside the box for the edge lines.
		Rectangle bounds = new Rectangle(xx++, yy++, 13, 13);

		if (bg != null)
		{
			g.setColor(bg);
			g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
		}

		// The bg fills the 13x13 area before the bevel is painted over it.
		BevelPainter.paintBevel(g, bounds, (bt), bd);

		if (bt == 0xA002E)
		{
			// Types 0 and 3 get a dark top-left inner edge, and every type gets a light
			// bottom-right one.
			if (type == 3 || type == 0)
			{
				g.setColor(new Color(0xff252525));
				g.drawLine(xx, yy, xx, yy + 8);
				g.drawLine(xx, yy, xx + 8, yy);
			}

			g.setColor(new Color(0xffeaeada));

			g.drawLine(xx + 10, yy + 1, xx + 10, yy + 10);
			g.drawLine(xx + 1, yy + 10, xx + 10, yy + 10);
		}

		if (checked)
		{
			xx++;
			yy++;

			xx++;
			yy++;

			g.setColor(fg == null ? (type > 3 ? (new Color(type == 5 ? (0xff009a00) : (0xff606060))) : (Color.black)) : (fg));

			if (type == 1)
			{
				g.fillRect(xx, yy + 2, 2, 5);
				g.drawLine(xx + 6, yy, xx + 2, yy + 4);
				g.drawLine(xx + 6, yy + 1, xx + 2, yy + 5);
			}
			else if (type == 2)
			{
				// Eight points, the last repeating the first.
				p = new Polygon(new int[8], new int[8], 8);

				p.xpoints[7] = p.xpoints[0] = xx;
				p.ypoints[0] = p.ypoints[7] = yy + 2;

				p.xpoints[1] = xx - 2;
				p.ypoints[1] = yy + 3;

				p.xpoints[2] = xx + 3;
				p.ypoints[2] = yy + 8;

				p.xpoints[3] = xx + 5;
				p.ypoints[3] = yy + 2;

				p.xpoints[4] = xx + 8;
				p.ypoints[4] = yy - 1;

				p.xpoints[5] = xx + 8;
				p.ypoints[5] = yy - 2;

				p.xpoints[6] = xx + 2;
				p.ypoints[6] = yy + 4;

				g.fillPolygon(p);
				g.drawPolygon(p);
			}
			else
			{
				//  default: draw a checkmark
				g.drawLine(xx, yy + 2, xx + 2, yy + 4);
				g.drawLine(xx, yy + 3, xx + 2, yy + 5);
				g.drawLine(xx, yy + 4, xx + 2, yy + 6);

				g.drawLine(xx + 2, yy + 4, xx + 6, yy);
				g.drawLine(xx + 2, yy + 5, xx + 6, yy + 1);
				g.drawLine(xx + 2, yy + 6, xx + 6, yy + 2);
			}
		}
	}

	//  walks up the parent chain until the applet is found;
	//  without an applet the default toolkit loads the file

	private static Image loadImageFallback(Component c, String file)
	{
		// Exceptions from either loader are ignored and leave image null; the applet resolves file
		// against its document base, while waitForImage still uses the original c.
		Image image = null;
		Component cNext=c;

		while((!(cNext instanceof Applet)))
		{
			if(cNext!=null)
			{
				cNext=cNext.getParent();
			}
			else
			{
				try
				{
					image=Toolkit.getDefaultToolkit().getImage( file );
				}
				catch(Exception ex)
				{

				}

				break;
			}
		}

		if(cNext!=null)
		{
			try
			{
				image = ((Applet)cNext).getImage(((Applet)cNext).getDocumentBase(),file);
			}
			catch (Exception ex)
			{
			}
		}

		return waitForImage(image,c);
	}

	//  if the resource cannot be found the image stays null,
	//  then the parent chain is searched for the applet to load it another way

	public final static Image loadImage(Component c, String file)
	{
		// file must not be null and gets .gif when it has no dot. The resource is looked up
		// through c's class, so a relative name resolves against that class's package. Any
		// exception, including one from a null c, leaves image null and goes to the fallback.
		Image image = null;

		if(file.indexOf('.')<0)
		{
			file+=".gif";
		}

		try
		{
			//  obtain the input stream through the class of the given component

			InputStream ins;

			ins=c.getClass().getResourceAsStream(file);

			if(ins != null)
			{
				byte [] b=ins.readAllBytes();

				image=Toolkit.getDefaultToolkit().createImage(b);
			}


		}
		catch (Exception ex)
		{
			//  failed loading class resource
		}

		if (image == null)
		{
			return PaintUtils.loadImageFallback(c, file);
		}
		else
		{
			return waitForImage(image,c);
		}
	}

	/**
	 * Waits up to 3 seconds on a MediaTracker bound to cComp and returns the image only if its
	 * width is then positive; a timeout, load error or interrupt gives null.
	 */
	private static Image waitForImage(Image ii,Component cComp)
	{
		if (ii != null)
		{
			try
			{
				MediaTracker tracker = new MediaTracker(cComp);
				tracker.addImage(ii, 0);

				tracker.waitForID(0, 3000);

				if (ii.getWidth(null) > 0)
				{
					return ii;
				}
			}
			catch (InterruptedException ie)
			{
			}
		}

		return null;
	}
}
