/*
 * Draws a Kernel as a grid of grey squares, one per coefficient, on a light blue ground, with the
 * origin cell outlined in green. Each cell is 10 pixels with a 2-pixel gap, giving a 12-pixel
 * pitch, plus a 5-pixel margin on each side. A 3 by 3 kernel therefore needs 46 by 46 pixels.
 */
package com.norvinor.mainlib.tools;

import com.norvinor.operator.factory.Kernel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;

public final class MatrixCanvas extends JComponent {
   private Kernel kernel;

   public MatrixCanvas(Kernel km)
   {
      this.kernel = km;
      this.setPreferredSize(new Dimension(km.getWidth() * 12 + 10, km.getHeight() * 12 + 10));
   }

   @Override
   public final void paint(Graphics g)
   {
      Graphics2D g2 = (Graphics2D)g;
      g2.setPaint(new Color(141, 179, 209));
      g2.fillRect(0, 0, this.kernel.getWidth() * 12 + 10, this.kernel.getHeight() * 12 + 10);
      Rectangle cell = new Rectangle(0, 0, 10, 10);
      // Shifts everything by the 5-pixel margin, including the origin outline.
      g2.translate(5, 5);

      for(int row = 0; row < this.kernel.getHeight(); ++row) {
         for(int col = 0; col < this.kernel.getWidth(); ++col) {
            cell.x = col * 12;
            cell.y = row * 12;
            // The data is row-major. The value, truncated to int, is used as the grey level, so it
            // must lie within 0..255; cells that are zero or negative keep the background.
            int value = (int)this.kernel.getData()[row * this.kernel.getWidth() + col];
            if (value > 0) {
               Color color = new Color(value, value, value);
               g2.setPaint(color);
               g2.fill(cell);
            }
         }
      }

      // mark the kernel origin
      Rectangle origin = new Rectangle(this.kernel.getXOrigin() * 12, this.kernel.getYOrigin() * 12, 9, 9);
      // A 9 by 9 outline covers 10 pixels, matching the size of a filled cell.
      g2.setPaint(Color.green);
      g2.draw(origin);
   }
}
