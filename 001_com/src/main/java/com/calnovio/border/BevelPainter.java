package com.calnovio.border;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * This class does the actual work of painting the bevel border.
 */
public final class BevelPainter
{
  /**
   * Paints the bevel border just inside a rectangle and shrinks the rectangle
   * by the painted border.
   * @param _g The context in which to paint. When <tt>_g==null</tt> nothing is
   *                  painted and <tt>_rect</tt> is only shrunk by the bevel's width,
   *                  which is used for calculating a widget's insets.
   * @param _rect  The rectangle inside which the bevel will be drawn.
   * @param _encoded_bevel The encoded bevel definition. Layers are octal digits,
   *                  the lowest digit being the outermost layer. Each digit specifies
   *                  the shading of its layer as follows:
   *                  <pre>
   *                  0=end of the bevel, 1=black ... 6=white, 7=parent colour.</pre>
   *                  If any of the bits <tt>0x38000</tt> are set, the low 15 bits hold the
   *                  layers of one side, the next 15 bits those of the other side and
   *                  bits 30-31 the layer thickness less one. Otherwise the low byte
   *                  selects one of the predefined bevels and bits 8-10 give the layer
   *                  thickness less one.<br>
   *                  A zero encoding for the bottom and right side paints dotted frames
   *                  in the parent colour instead.
   * @param _colour The parent colour NOT neccessarily the background
   *                  colour of the area being painted. The bevel shades are derived
   *                  from it; <tt>null</tt> means light gray.
   * @param inverted Swaps the shading of the top-left and the bottom-right sides.
   */
  public static void paintBevel(Graphics _g, Rectangle _rect, int _encoded_bevel, Color _colour, boolean inverted)
  {
    int 
      encoded_inner = encodeBevelEdges(_encoded_bevel, !inverted),
      encoded_outer = encodeBevelEdges(_encoded_bevel, inverted);

    Color colour = _colour;
    // Bits 8-10 hold the predefined layer thickness and bits 30-31 the direct one; the 0x07 mask
    // keeps at most three bits, so a direct encoding gives 0-3.
    int bevel_length = 0x07 & ((_encoded_bevel & 0x38000) == 0 ? _encoded_bevel >>> 8 : _encoded_bevel >>> 30);
    Rectangle rect = _rect;
    Graphics g = _g;

    if (rect != null)
    {
      if (encoded_inner == 0) // zero bevel has one layer less
      {
        // A zero bevel with thickness digit 0 paints nothing and leaves the rectangle unchanged;
        // otherwise the count drops by one here and is restored below.
        if (bevel_length-- == 0)
          return;
      }

      bevel_length ++;  // _encoded_bevel specifies one less, eg 0 means 1 and 7 means 8

      if (g == null)  // special condition to return rect inset
      {
        int layers;

        // Counts layers until either side reaches a zero digit, capped at ten, the most octal
        // digits an int can hold. The side that ends first decides the count.
        for (layers = 1; layers < 10 && ((encoded_inner >>= 3) & 0x07) != 0 && ((encoded_outer >>= 3) & 0x07) != 0; ++layers)
          ;

        int inset;
        // The inset is capped at half the width and half the height, so the rectangle never
        // shrinks to a negative size. Example: 3 layers of thickness 2 give an inset of 6.
        if ((inset = layers * bevel_length) > rect.width>>>1)
          inset = rect.width>>>1;
        if (inset > rect.height>>>1)
          inset = rect.height>>>1;
        rect.x += inset;
        rect.y += inset;
        rect.width -= inset<<1;
        rect.height -= inset<<1;
        return;
      }

      if (colour == null)
        colour = Color.lightGray;

      if (encoded_inner == 0)   // draws dotted frames in the parent colour
      {
        g.setColor(colour);
        // Each pass draws one dotted frame and moves in by one pixel, so the number of frames
        // equals the thickness.
        while (bevel_length-- > 0)
        {
          paintDotGrid(g, rect.x, rect.y, rect.width-1, rect.height-1);
          rect.grow(-1,-1);
        }
        return;
      }

      // Pulls each channel 3/8 of the way toward 170. Example: red 255 gives 170 + (85*5 >> 3) =
      // 223.
      int base_r = 170 + (((colour.getRed() - 170) * 5) >> 3);
      int base_g = 170 + (((colour.getGreen() - 170) * 5) >> 3);
      int base_b = 170 + (((colour.getBlue() - 170) * 5) >> 3);

      int[] icol = new int[6];

      // Get the various shades of the parent colour, from black to white
      for (int idx = 0; idx < icol.length; ++idx)
      {
        // The shades run from index 0 (black) to 5 (white); index 2 keeps the base colour
        // unchanged. Digit n selects index n-1, and digit 7 uses the parent colour itself.
        int shade[] = new int[] { base_r, base_g, base_b };
        for (int chan = 0; chan < shade.length; ++chan)
          switch (idx)
          {
          case 5:  shade[chan] = 255; break;
          // Index 4 moves 8/11 of the way to white and index 3 one third of the way. Example: a
          // base of 170 gives 231 and 198.
          case 4:  shade[chan] += ((255 - shade[chan]) << 3) / 11; break;
          case 3:  shade[chan] += ((255 - shade[chan]) << 1) / 6; break;
          // Index 1 takes 3/4 of the base. Example: 170 gives 127.
          case 1:  shade[chan] = shade[chan]*3 >>> 2; break;
          case 0:  shade[chan] = 0; break;
          default: break;
          }
        icol[idx] = shade[0]<<16 | shade[1]<<8 | shade[2];
      }

      for (int layer = 0; layer < 10; ++layer)
      {
        final int in = encoded_inner & 0x07, out = encoded_outer & 0x07;
        int edge = in-1, edga = out-1;

        // A zero digit on either side ends the bevel, so both sides always paint the same number
        // of layers.
        if (in==0 || out==0) return; // no more layers

        Color
          hilite = edge==6 ? colour : new Color(icol[edge]),
          shadow = edga==6 ? colour : new Color(icol[edga]);

        // Stops once the rectangle is narrower or shorter than 2 pixels, because there would be no
        // room left for two opposite edges.
        for (int thick = 0; thick < bevel_length && rect.width >= 2 && rect.height >= 2; ++thick)
        {
          int rtpX, rtpY, rbmX, rbmY;

          rtpX = rect.x;      rbmX = rtpX+rect.width-1;
          rtpY = rect.y;      rbmY = rtpY+rect.height-1;

          g.setColor(shadow); // left and top edges
          g.drawLine(rtpX, rtpY, rtpX, rbmY);
          g.drawLine(rtpX, rtpY, rbmX, rtpY);
          g.setColor(hilite); // bottom and right edges
          g.drawLine(rtpX, rbmY, rbmX, rbmY);
          g.drawLine(rbmX, rtpY, rbmX, rbmY);

          // At a width or height of 2 the rectangle is no longer shrunk, so the remaining passes
          // repaint the same lines.
          if(rect.width>2) {rect.x++; rect.width -= 2;}
          if(rect.height>2) {rect.y++; rect.height -= 2;}
        }
        encoded_inner >>= 3;
        encoded_outer >>= 3;
      }
    }
  }

  /**
   * Paints the bevel border, not inverted.
   */
  public static void paintBevel(Graphics _g, Rectangle _rect, int _encoded_bevel, Color _colour)
  {
    paintBevel(_g, _rect, _encoded_bevel,  _colour, false);
  }

  /**
   * Returns the octal layer digits of one side of the bevel. Directly encoded
   * bevels are split into their two 15 bit halves, otherwise the low byte of
   * <tt>_encoded_bevel</tt> selects one of the predefined bevels.
   */
  private static int encodeBevelEdges(final int _encoded_bevel, boolean _inverted)
  {
    if ((_encoded_bevel & 0x38000) != 0)
      return _inverted ? _encoded_bevel & 0x07fff : (_encoded_bevel >> 15) & 0x07fff;

    int kind;
    // kinds 41-50, 71-80 and 91-100 are the inverted forms of the ten kinds before them
    if ((kind = _encoded_bevel & 0xff) > 40 && (kind < 51 || kind > 70 && kind < 81 || kind > 90 && kind < 101))
    {
      kind -= 10;
      _inverted = !_inverted;
    }

    switch (kind)
    {
    case 0:  return 0;
    case 1:  return 7;
    case 2:  return 1;
    case 3:  return 33;
    case 4:  return 1433;
    case 5:  return 125649;
    case 6:  return 342387;
    case 7:  return 22211345;
    case 8:  return 175304025;
    case 9:  return 500914385;
    case 10: return 175304107;
    case 11: return _inverted ? 1 : 6;
    case 12: return _inverted ? 2 : 5;
    case 13: return _inverted ? 17 : 37;
    case 14: return _inverted ? 209 : 373;
    case 15: return _inverted ? 1681 : 2997;
    case 16: return _inverted ? 145041 : 159148;
    case 17: return _inverted ? 42796 : 155060;
    case 18: return _inverted ? 4718545 : 10223603;
    case 19: return _inverted ? 440401617 : 635436971;
    case 20: return _inverted ? 301801425 : 788488174;
    case 21: return _inverted ? 6 : 1;
    case 22: return _inverted ? 5 : 2;
    case 23: return _inverted ? 38 : 10;
    case 24: return _inverted ? 302 : 83;
    case 25: return _inverted ? 2421 : 659;
    case 26: return _inverted ? 14708 : 5347;
    case 27: return _inverted ? 117676 : 145033;
    case 28: return _inverted ? 1277939 : 393163;
    case 29: return _inverted ? 635436971 : 174063186;
    case 30: return _inverted ? 905928693 : 184332234;
    case 31: return _inverted ? 42 : 21;
    case 32: return _inverted ? 49 : 14;
    case 33: return _inverted ? 409 : 94;
    case 34: return _inverted ? 3289 : 734;
    case 35: return _inverted ? 19801 : 6004;
    case 36: return _inverted ? 157986 : 84276;
    case 37: return _inverted ? 1267921 : 342388;
    case 38: return _inverted ? 10180817 : 2739124;
    case 39: return _inverted ? 81152209 : 21907828;
    case 40: return _inverted ? 651577553 : 175262644;
    case 51: return _inverted ? 640899281 : 214251892;
    case 52: return _inverted ? 510188825 : 197961524;
    case 53: return _inverted ? 695515545 : 221615987;
    case 54: return _inverted ? 624105881 : 226968371;
    case 55: return _inverted ? 881216801 : 211436326;
    case 56: return _inverted ? 649271577 : 194046324;
    case 57: return _inverted ? 647185185 : 210135348;
    case 58: return _inverted ? 882524961 : 210128166;
    case 59: return _inverted ? 649173273 : 175331637;
    case 60: return _inverted ? 482035297 : 175000998;
    case 61: return _inverted ? 121 : 446;
    case 62: return _inverted ? 185 : 382;
    case 63: return _inverted ? 186 : 381;
    case 64: return _inverted ? 1017 : 3582;
    case 65: return _inverted ? 1529 : 3070;
    case 66: return _inverted ? 1530 : 3069;
    case 67: return _inverted ? 7801 : 28606;
    case 68: return _inverted ? 11961 : 24446;
    case 69: return _inverted ? 11962 : 24445;
    case 70: return _inverted ? 62417 : 228846;
    case 81: return _inverted ? 1 : 7;
    case 82: return _inverted ? 2 : 7;
    case 83: return _inverted ? 17 : 63;
    case 84: return _inverted ? 209 : 511;
    case 85: return _inverted ? 209 : 505;
    case 86: return _inverted ? 5 : 7;
    case 87: return _inverted ? 6 : 7;
    case 88: return _inverted ? 46 : 63;
    case 89: return _inverted ? 302 : 511;
    case 90: return _inverted ? 302 : 510;
    // Any unlisted kind is returned unchanged and is read as layer digits, masked to 15 bits by
    // its callers only when painted.
    default: return kind;
    }
  }

  /**
   * Draws a dotted rectangle outline: every second pixel along each edge.
   * The dots of the right and bottom edges are offset by the parity of the
   * width and height so that all dots lie on the same checkerboard.
   */
  public static void paintDotGrid(Graphics _g, int _x, int _y, int _w, int _h)
  {
    // With the parity of the width, the right edge's dots stay on the same checkerboard as the
    // left edge's. Example: an odd width shifts them down by one.
    final int slice_w = _w&1;
    final int right = _w + _x;
    int d;
    // Starts at _y+1, so the first dot sits one pixel below the corner. The range is inclusive,
    // because _w and _h are the last pixel offsets.
    for (d = _y - 1; (d += 2) <= _h + _y; ) // left and right edges
    {
      _g.drawLine(_x, d, _x, d);
      if (d + slice_w <= _h + _y)
        _g.drawLine(right, d + slice_w, right, d + slice_w);
    }
    final int slice_h = _h&1;
    final int bottom = _h + _y;
    for (d = _x - 1; (d += 2) <= right; ) // top and bottom edges
    {
      _g.drawLine(d, _y, d, _y);
      if (d + slice_h <= right)
        _g.drawLine(d + slice_h, bottom, d + slice_h, bottom);
    }
  }

  /**
   * Paints a frame of thickness <tt>_depth</tt> along two sides of <tt>_rect</tt>,
   * chosen by the bits of <tt>_corners</tt>, with square blocks at its ends, and
   * removes that frame from <tt>_rect</tt>. With <tt>_g==null</tt> only the
   * rectangle is adjusted.
   */
  public static void paintCornerBlocks(
    Graphics _g, Rectangle _rect, Color _line_colour, Color _block_colour, int _corners, int _depth)
  {
    if (_corners > 0)
    {
      int 
        d = _depth,
        inc_y = (4 - _corners) / 2,
        inc_x = (2 - (_corners&2)) / 2,
        block_x = _corners&1,
        block_y = (_corners+1)&1;

      // The depth is clamped to the rectangle's size, so width and height never go negative.
      if (d > _rect.width) d = _rect.width;
      if (d > _rect.height) d = _rect.height;
      if (d > 0)
      {
        _rect.width -= d;
        _rect.height -= d;

        if (_g != null)
        {
          _g.setColor(_block_colour);
          // Both blocks are drawn after the shrink, so _rect.width and _rect.height already point
          // at the far corners.
          _g.fillRect(_rect.x + block_x*_rect.width, _rect.y,    d,d);
          _g.fillRect(_rect.x + block_y*_rect.width, _rect.y+_rect.height, d,d);

          _g.setColor(_line_colour);
          _g.fillRect(_rect.x + inc_x*d, _rect.y + inc_y*_rect.height, _rect.width,      d);
          _g.fillRect(_rect.x + inc_x*_rect.width, _rect.y + inc_y*d,       d, _rect.height);
        }
        // Moves the origin past the frame when it lies on the top or left side, so _rect ends up
        // as the area inside it.
        if (_corners > 2)  _rect.y += d;
        if ((_corners&2)!=0)  _rect.x += d;
      }
    }
  }
}
