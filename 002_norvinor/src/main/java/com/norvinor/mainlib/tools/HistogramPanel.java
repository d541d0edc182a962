/*
 * Draws a 0-255 line profile of the values from ImageStatsDialog, with a light grid, two yellow
 * marker levels, tick marks, labels and an optional image stretched into a 15-pixel strip on the
 * right. paintComponent stores plotWidth and plotHeight, and the mouse handlers use them to map
 * the pointer to a sample. Moving over the plot draws a yellow cursor line and sends the matching
 * grid cell from the dialog's point list to the canvas as its cursor point; leaving the panel
 * clears both.
 */
package com.norvinor.mainlib.tools;

import com.norvinor.measure.GridCell2;

import java.awt.AWTEvent;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.JComponent;

public final class HistogramPanel extends JComponent 
{
	private ImageStatsDialog statsDialog;	
	private BufferedImage image;
	/**
	 * Marker levels on the 0-255 value scale, drawn as yellow horizontal lines; the setters only
	 * store them, so a repaint is needed before a change shows.
	 */
	private int markerLow =0;
	private int markerHigh =255;
	private int plotWidth;
	private int plotHeight;
	/**
	 * Pointer x of the cursor line, or -1 when no cursor line is drawn.
	 */
	private int selectedX =-1;

	public HistogramPanel(final ImageStatsDialog dialog)
	{
		statsDialog =dialog;
		
		setPreferredSize(new Dimension(350,190));
		enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}
	
	protected final void processMouseMotionEvent(MouseEvent e) 
	{
		super.processMouseMotionEvent(e);
		
		double averageWidth = 0.0;
		int index;
		int mouseX = e.getX();
		int mouseY = e.getY();
		ArrayList points = null;
		Point curPt = null;
		GridCell2 gridCell = null;
		
		// A move is ignored only when the pointer is both right of and below the plot area.
		if((mouseX > plotWidth) && (mouseY > plotHeight))
			return;
		
		selectedX = mouseX;
		repaint();
		
		points = statsDialog.getPoints();
		if(points != null)
		{
			// Uses the same spread as the profile, plotWidth - 20 over the points: with plotWidth
			// 335 and 63 points each point gets 5.0 px, so x 52 maps to index 10.
			averageWidth = (plotWidth - 20) / (double)points.size();
			index = (int)(mouseX / averageWidth);
			
			// Positions past the last point give an out-of-range index and leave the canvas cursor
			// as it was.
			if((index >= 0) && (index < points.size()))
			{
				curPt = null;
				gridCell = (GridCell2)points.get(index);
				curPt = new Point(gridCell.x, gridCell.y);
				statsDialog.getDocument().getCanvas().setCursorPoint(curPt);				
			}
		}
	}
	
	protected final void processMouseEvent(MouseEvent e) 
	{
		super.processMouseEvent(e);
		
		if(e.getID() == MouseEvent.MOUSE_EXITED)
		{
			selectedX = -1;
			repaint();
			
			statsDialog.getDocument().getCanvas().setCursorPoint(null);
		}
	}
	
	public final void paintComponent(final Graphics g)
	{
		Graphics2D g2 =(Graphics2D)g;
		int inc;
		float averageWidth;
		float xPos;
		float yPos;
		Color defaultColor =g2.getColor();
		Stroke defaultStroke =g2.getStroke();
		int[] values =null;
		GeneralPath gp =null;
		Line2D line =new Line2D.Double(); 
		
		g2.setColor(Color.white);		
		// The plot loses 15 pixels on the right only when an image is set, and always loses 21
		// pixels at the bottom for the distance axis and its labels.
		plotWidth =(image ==null)?getWidth():getWidth() - 15;
		plotHeight =getHeight() - 21;
		g2.fillRect(0,0, plotWidth, plotHeight + 1);
				
		// Pixels per value unit on the 0-255 scale: a height of 190 gives plotHeight 169, or about
		// 0.663 px per unit.
		float valuePerPixel =plotHeight / 255f;		
		
		g2.setStroke(new BasicStroke(1.0f));
		g2.setColor(new Color(230,230,230));
		line.setLine(0, 0, plotWidth, 0);
		//Grille horizontale
		for(int i=250; i>0; i-=25)
		{
			// Light grid lines at every 25 units, from 250 down to 25.
			yPos =plotHeight - (valuePerPixel * i);
			line.setLine(0, yPos, plotWidth, yPos);
			g2.draw(line);
		}		
		
		g2.setColor(Color.yellow);		
		line.setLine(0, plotHeight - (valuePerPixel * markerLow), plotWidth, plotHeight - (valuePerPixel * markerLow));
		g2.draw(line);
		line.setLine(0, plotHeight - (valuePerPixel * markerHigh), plotWidth, plotHeight - (valuePerPixel * markerHigh));
		g2.draw(line);
		
		line.setLine(plotWidth, 0, plotWidth, plotHeight);
		g2.setColor(Color.black);
		g2.draw(line);
		
		//print value marks
		for(int i=250; i>=0; i-=25)
		{
			// Marks at 0, 50, up to 250 are 6 px long; the ones at 25, 75, up to 225 are 3 px.
			if((i % 2) == 0)
				inc =6;
			else
				inc =3;
			
			yPos =plotHeight - (valuePerPixel * i);
			line.setLine(plotWidth - inc, yPos, plotWidth, yPos);            
            g2.draw(line);            
		}
		g2.drawString("255", plotWidth -30, 10);
		g2.drawString("0", plotWidth - 14, plotHeight);
		
		values =statsDialog.getValues();
		// With fewer than two values, nothing is drawn below the frame, and the cursor line and
		// image strip are skipped as well.
		if((values == null) || (values.length <= 1))
			return;
			
		// Samples share plotWidth - 20 pixels, so the last one, at (n - 1) * averageWidth, ends
		// short of the frame line.
		averageWidth =(float)(plotWidth - 20) / values.length;
		// a tick every tenth of the profile, at least one sample apart
		inc =Math.max(1, values.length / 10);
		
		line.setLine(0, plotHeight + 1, (values.length - 1) * averageWidth, plotHeight + 1);
		g2.draw(line);
		for(int i=0; i<values.length; i+=inc)
		{
			xPos =i * averageWidth;
			line.setLine(xPos, plotHeight + 1, xPos, plotHeight + 4);
			g2.draw(line);
		}
		g2.drawString("1", 0, plotHeight + 15);
		g2.drawString(values.length + "", (values.length - 1) * averageWidth - 12, plotHeight + 15);
		g2.drawString("Distance (pix)", (plotWidth / 2) - 40, plotHeight + 18);
		
		//print a chart
		g2.clipRect(0, 0, getWidth(), plotHeight + 1);
		
		// Because of the clip set just above, values over 255 or below 0 are cut off at the plot
		// area rather than drawn over the axis labels.
		gp =new GeneralPath();
		gp.moveTo(0, plotHeight - values[0] * valuePerPixel);
		
		for(int i=1; i<values.length; i++)
		{
			xPos =i * averageWidth;
			yPos =plotHeight - (values[i] * valuePerPixel);
						
			gp.lineTo(xPos, yPos);
		}
		
		g2.setColor(Color.black);		
		g2.draw(gp);
		
		if(selectedX >= 0)
		{
			g2.setColor(Color.yellow);
			line.setLine(selectedX, 0, selectedX, plotHeight);
			g2.draw(line);
		}
		
		// The image is stretched to 15 by plotHeight + 1 pixels, just right of the frame line.
		if(image != null)
			g2.drawImage(image, plotWidth + 1, 0, 15, plotHeight + 1, null);
			
		// Puts back the caller's color and stroke changed above.
		g2.setColor(defaultColor);
		g2.setStroke(defaultStroke);
	}
	
	public final void setImage(final BufferedImage image)
	{
		this.image =image;
	}
	
	public final void setMarkerHigh(final int value)
	{
		markerHigh =value;
	}

	public final void setMarkerLow(final int value)
	{
		markerLow =value;
	}
}
