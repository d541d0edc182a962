package com.norvinor.mainlib;

import com.norvinor.drawing.RotatedLabel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.util.List;

import javax.swing.JComponent;

/**
 * <p>Title: RulerComponent</p>
 * <p>Description: Ruler to show the class names files under classification</p>
 */
public final class RulerComponent extends JComponent
{
	/** The underlying document which is being displayed and changed */
	private ProjectFrame document;

	
	/**
	 * Constructs a RulerComponent to display the class names of in classification
	 * 
	 * @param document The underlying document which is being displayed
     * @param width The ruler width in pixels
	 */
	public RulerComponent(ProjectFrame document, int width)
	{
		this.document = document;
		// The width parameter is not used; the preferred width is always 100 pixels and the height
		// follows the document's content bounds.
		this.setPreferredSize(new Dimension(100, document.getContentBounds().height));
	}

	
	/**
	 * paint markers in a ruler window
	 * 
	 * @param g The graphics into which the ruler component is drawn
	 */
	public final void paintComponent(Graphics g)
    {
        if (!(g instanceof Graphics2D))
        {
            return;
        }
        final Graphics2D g2 = (Graphics2D) g;
        int strokeSize = 0;
        
        // The configured line width is applied only to the class marker outlines; the grid and
        // ticks use a 1 pixel stroke.
        strokeSize = document.getProjectPreferences().getProfileLineWidth();
        
        final Color saveColor = g2.getColor();
        final Stroke saveStroke = g2.getStroke();
        
        g2.setColor(Color.white);
        final int rulerWidth = getWidth();
        final int rulerHeight = getHeight();
        g2.fillRect(0, 0, rulerWidth, rulerHeight);

        // The width is split into ten steps, with 0 at the left edge and 1 at the right; for a 100
        // pixel ruler a line falls every 10 pixels.
        final double inc = rulerWidth / 10.0;
        final Line2D line = new Line2D.Double();

        // Draw light grey vertical background lines
        g2.setStroke(new BasicStroke(1.0f));
        g2.setColor(new Color(230, 230, 230));
        // This setting has no effect because the loop below overwrites the line before anything is
        // drawn.
        line.setLine(0.0, rulerHeight, rulerWidth, rulerHeight);
        final int numPoints = 10;
        for (int i = 0; i < numPoints; i++)
        {
            line.setLine(inc * i, 0.0, inc * i, rulerHeight);
            g2.draw(line);
        }

        // Draw the top ruler border line in black
        line.setLine(0.0, 0.0, rulerWidth, 0.0);
        g2.setColor(Color.black);
        g2.draw(line);

        // Draw ruler tick marks
        for (int i = 0; i < numPoints; i++)
        {
        	// A big mark on every second tick
            final int rulerMarkHeight = (i % 2 == 0) ? 6 : 3;
            // Ticks with an even index are 6 pixels tall and odd ones 3; the extra tick at the
            // right edge covers the end, which the loop never reaches.
            line.setLine(inc * i, 0.0, inc * i, rulerMarkHeight);
            g2.draw(line);

        }
        // The end tick sits at width - 1 so that it falls inside the component's clip.
        line.setLine(rulerWidth - 1, 0.0, rulerWidth - 1, 6.0);
        g2.draw(line);

        // Draw the "0" and "1" label strings
        g2.drawString("0", 0, 18);
        g2.drawString("1", rulerWidth - 6, 18);

        final List layers = this.document.getDrawing().getObjectModel().getProfileLayer().getChildren();
        if (layers != null)
        {
            // Draw the Classes markers
            final int verticalOffset = document.getCanvas().getViewY();
            final double sy = document.getCanvas().getViewport().getScale();
            final double sx = 1.0;
            // Only the vertical axis is scaled, so markers follow the canvas zoom vertically while
            // the ruler width stays in pixels.
            g2.scale(sx, sy);
            g2.setStroke(new BasicStroke(strokeSize));
            for (int i = 0; i < layers.size(); i++)
            {
                final RotatedLabel markerLabel = (RotatedLabel) layers.get(i);
                
                // Show only drawings that are less or equal to 45 degrees of rotation
                final double angle = Math.abs(markerLabel.getAngle());
                // 0.785398... is pi/4 in radians, so labels turned more than 45 degrees either way
                // are skipped along with invisible ones.
                if (!markerLabel.isVisible2() || angle > 0.7853981633974483)
                {
                    continue;
                }

                markerLabel.getPath(rulerWidth);
                // The vertical offset is undone right after drawing, so every label starts from
                // the same transform.
                g2.translate(0, -verticalOffset);
                g2.setColor(markerLabel.getMargin());
                g2.draw(markerLabel.getRotatedOutline());
                g2.translate(0, verticalOffset);
            }
            // Undoing the scale here works only because it matches the earlier scale; the color
            // and stroke are restored only when a label list exists.
            g2.scale(sx, 1.0 / sy);
            g2.setColor(saveColor);
            g2.setStroke(saveStroke);
        }
    }
}
