/*
 * Paints a white strip with a vertical 0 to 1 scale: light horizontal grid lines, and tick marks
 * plus the labels "1" and "0" at the right edge. Over the strip it draws the outlines of the
 * workspace's profile-layer labels that are visible and steeper than 45 degrees. Those outlines
 * are scaled horizontally by the canvas zoom and shifted by the canvas view offset, so they line
 * up with the image above.
 */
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
 * Multi Scale ruler.<br>
 * Draws a vertical 0..1 scale and the threshold labels of the workspace.
 */
public final class ScaleRuler extends JComponent  {
	
	private ProjectFrame workspace;
	
	/** Constructor */
	public ScaleRuler ( ProjectFrame workspace , int height ) {
	
		this.workspace = workspace;
		
		// The preferred width follows the workspace content width, and the height is fixed at 100
		// pixels.
		setPreferredSize(new Dimension(workspace.getContentBounds().width,100));
	}
	
	/**
	 * (non-Javadoc).
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	@Override
	public final void paintComponent( Graphics graphics ) {
		
		List<RotatedLabel> thresholdsLabels = null;
		
		if ( graphics instanceof Graphics2D ) {
			Graphics2D 	  g2d = (Graphics2D)graphics;
			int    	  rulerWidth = workspace.getProjectPreferences().getProfileLineWidth();
			
			Color oldColor = g2d.getColor();
			Stroke oldStroke = g2d.getStroke();
			
			g2d.setColor(Color.white);
			
			int w = workspace.getContentBounds().width, h = getHeight();	
			g2d.fillRect(0, 0, w, h);
			
			//*** Draw vertical 0..1 scale
			
			double step = h/10d;
			Line2D.Double ruler = new Line2D.Double();
			
			g2d.setStroke(new BasicStroke(1f));
			g2d.setColor(new Color(230,230,230));
			
			ruler.setLine(0, 0, w, 0);
			for ( int i=0 ; i<10 ; i++) {
				
				ruler.setLine(0, i*step, w, i*step);
				g2d.draw( ruler );
			}
			
			ruler.setLine(w, 0, w, h);		
			g2d.setColor( Color.black );
			g2d.draw(ruler);
			
			for ( int i=0 ; i<10 ; i++) {
				
				// Even steps get 6-pixel ticks and odd steps 3-pixel ticks.
				int mark = (i%2==0 ? 6 : 3); 
				
				ruler.setLine(w-mark, i*step, w, i*step);
				g2d.draw( ruler );
			}
			
			// The loop stops at i = 9, so the bottom long tick is drawn separately at h-1 to stay
			// inside the component.
			ruler.setLine(w-6, h-1, w, h-1);
			g2d.draw( ruler );
	
			g2d.drawString("1", w-14, 10);
			g2d.drawString("0", w-14, h-1);
	
			//*** Draw thresholds line
			
			if ( ( thresholdsLabels = workspace.getDrawing().getObjectModel().getProfileLayer().getChildren() ) == null ) return;
			
			double zoomX =  workspace.getCanvas().getViewport().getScale();
			
			g2d.clipRect(0, 0, w, h);							
			// Only x is scaled, so label x positions in image units match the zoomed view while y
			// keeps the ruler height.
			g2d.scale(zoomX, 1);
			g2d.setStroke(new BasicStroke(rulerWidth));
			
			// Draw only active labels steeper than 45 degrees
			
			for ( int l = 0 ;l < thresholdsLabels.size() ; l++ ) {
			
				RotatedLabel label = thresholdsLabels.get(l);
				
				// Labels at 45 degrees or flatter are skipped; isVisible2 must also be true.
				if ( label.isVisible2() && Math.abs(label.getAngle()) > Math.PI/4.0 ) {
					
					int translX = workspace.getCanvas().getViewX();
					// The shift is applied in scaled space and undone right after the draw, so
					// each label starts from the same transform.
					g2d.translate(-translX, 0);		
					g2d.setColor( label.getMargin() );
					label.buildPath(h);
					g2d.draw( label.getRotatedOutline() );	
					g2d.translate(translX, 0); 
				}
			}
			
			// Undoes the zoom scale before the color and stroke are restored.
			g2d.scale(1 / zoomX, 1);
			g2d.setColor(oldColor);
			g2d.setStroke(oldStroke);
		}		
	}
}
