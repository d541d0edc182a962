/*
 * Lays out four edge panels inside the element's bounds and works out the inner area that is left
 * for plotting. It also draws a background rectangle and, optionally, an image whose path is taken
 * from the label of a style. setBounds places the panels, and updateLayout derives layoutBounds
 * from the same four edge sizes. render fills the background and passes the path to loadImage,
 * which tries several sources in turn.
 */
package com.brivelio.render;

import com.brivelio.UltraChart;
import com.brivelio.core.style.TextStyle2;
import com.example.drawing.ChartPanel;
import com.example.drawing.ShapeList;
import com.example.drawing.shape.ImageShape;
import com.example.drawing.shape.RectangleShape;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.InputStream;

import javax.swing.ImageIcon;

/**
 * Chart border with four side panels (top, left, right, bottom) and an optional background image.
 */

public final class BorderPanel extends ChartElement {
  /**
   * Indexed 0 top, 1 left, 2 right, 3 bottom, and the constructor passes each panel its index.
   */
  public transient SliceLabel[] panels = new SliceLabel[4];

  public BorderPanel(UltraChart _context, ChartPanel _container) {
    super(_context, _container);
    for (int i = 0; i < 4; i++) {
      panels[i] = new SliceLabel(_context, _container, i);
    }
  }


  public final void setBounds(Rectangle bounds2) {
    super.setBounds(bounds2);
    // A disabled panel is not positioned but still reserves 5 pixels. For bounds (0,0,200,100)
    // with an enabled top of size 20, a disabled bottom and an enabled left of size 10, the left
    // panel gets (0,20,10,75).
    int w2 = panels[0].isEnabled() ? panels[0].getAngle() : 5; //size of top panel
    int w1 = panels[1].isEnabled() ? panels[1].getAngle() : 5; //size of left panel
    int w2b = panels[2].isEnabled() ? panels[2].getAngle() : 5; //size of right panel
    int w4 = panels[3].isEnabled() ? panels[3].getAngle() : 5; //size of bottom panel

    if (panels[0].isEnabled()) panels[0].setBounds(bounds.x, bounds.y, bounds.width, w2);
    // Side panels sit between the top and bottom panels. All positions are offset by the bounds
    // origin.
    if (panels[1].isEnabled()) panels[1].setBounds(bounds.x, bounds.y + w2, w1, bounds.height - (w2 + w4));
    if (panels[2].isEnabled()) panels[2].setBounds(bounds.x + bounds.width - w2b, bounds.y + w2, w2b, bounds.height - (w2 + w4));
    if (panels[3].isEnabled()) panels[3].setBounds(bounds.x, bounds.y + bounds.height - w4, bounds.width, w4);
  }


  public final void render(ShapeList list) {
    TextStyle2 options = (TextStyle2) context.getOptions(26);

    // The rectangle starts at the origin, not at bounds, and has no outline; it is only given a
    // fill color when chartOptions.visible is set.
    RectangleShape rs = new RectangleShape(new Rectangle(0, 0, chartOptions.offsetX, chartOptions.offsetY));
      rs.thickness = 0;
      if (chartOptions.visible ) {
        rs.fillColor = options.getColor();
      }
    list.addShape(rs);

    Image image = null;

    TextStyle2 options2 = options;
    work: {
      // image is still null here; the labeled block exists so that an empty or one-character path
      // can leave through break work without loading anything.
      if (image == null) {
        String ref2 = options2.getLabel();
        int size2 = (ref2 == null) ? 0 : ref2.length() - 1;
        if (size2 <= 0) break work;
        // escape single backslashes in the image path
        for (; size2 >= 0; size2--) {
          if (ref2.charAt(size2) == '\\') {
            if ((size2 > 1) && (ref2.charAt(size2 - 1) == '\\')) {
              size2--;
              continue;
            }
            if (size2 == 0) ref2 = '\\' + ref2;
            else ref2 = ref2.substring(0, size2) + '\\' + ref2.substring(size2);
            size2--;
          }
        }
        image = loadImage(ref2);
      }
    }

    if (image != null) {
      // The image is stretched over the whole bounds and uses the style's index.
      ImageShape is = new ImageShape(image, bounds, options.getIndex());
      list.addShape(is);
    }
  }

  final void updateLayout() {
    int w2 = panels[0].isEnabled() ? panels[0].getAngle() : 5; //size of top panel
    int w1 = panels[1].isEnabled() ? panels[1].getAngle() : 5; //size of left panel
    int w2b = panels[2].isEnabled() ? panels[2].getAngle() : 5; //size of right panel
    int w4 = panels[3].isEnabled() ? panels[3].getAngle() : 5; //size of bottom panel

    layoutBounds = new Rectangle(
            bounds.x + w1,
            bounds.y + w2,
            bounds.width - (w1 + w2b),
            bounds.height - (w2 + w4));
  }

  /**
   * Sources are tried in this order: a class resource next to the context's class, then an
   * enclosing applet's document base or a plain file path, then ImageIcon. A null path or one
   * shorter than 2 characters yields null.
   */
  private Image loadImage(String imageFile) {
    if (imageFile == null || imageFile.length() < 2) return null;
    Image el = null;
    Component comp = null;
    // A context that is not a Component skips straight to the ImageIcon attempt.
    if (context instanceof Component) {
      comp = (Component) context;
      try {
        InputStream is = comp.getClass().getResourceAsStream(imageFile);

        if (is != null) {
          // The resource is read until end of stream, as available() may report fewer bytes than
          // it holds.
          byte[] b = is.readAllBytes();
          el = Toolkit.getDefaultToolkit().createImage(b);
        }

      } catch (Exception e) {
      }

      if (el == null) {

        // look for an enclosing applet
        Component comp2 = comp;
        // Climbs the parent chain. If it runs out without an Applet, it tries the path through the
        // Toolkit and breaks with comp2 null, so the applet branch is skipped.
        while (!(comp2 instanceof java.applet.Applet)) {
          if (comp2 != null) {
            comp2 = comp2.getParent();
          }
          else {
            // not in applet
            try {
              el = Toolkit.getDefaultToolkit().getImage(imageFile);
            } catch (Exception e) {
            }
            break;
          }
        }

        if (comp2 != null) {
          try {
            el = ((java.applet.Applet) comp2).getImage(((java.applet.Applet) comp2).getDocumentBase(), imageFile);
          } catch (Exception e) {
          }
        }

      }
      if (el != null) {
        try {
          // Waits at most 3000 ms. Without a positive width, null is returned without falling back
          // to ImageIcon; only an interrupt falls through to it.
          MediaTracker mTrack = new MediaTracker(comp);
          mTrack.addImage(el, 0);
          mTrack.waitForID(0, 3000);
          if (el.getWidth(null) > 0) return el;
          return null;
        } catch (InterruptedException ie) {
        }
      }

    }

    try {
      el = new ImageIcon(imageFile).getImage();
      return el;
    } catch (Exception e) {
    }

    return null;
  }
}
