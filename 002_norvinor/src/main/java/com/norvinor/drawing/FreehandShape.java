package com.norvinor.drawing;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Freehand figure
 */
public class FreehandShape
extends Figure
implements Cloneable
{	
	private static final long serialVersionUID = 5814470994233416436L;
	
	// information on points. We use an array of float as we're mainly adapted for vector shapes (not bitmap graphics), so they make sense
	private transient GeneralPath path;
	// points list : ix = x, iy = x + 1
	protected float[] points;
	// the actual point count (in case we've chose a pre allocated points list)	
	protected int pointCount;
	/**
	 * False while the stroke is being drawn. It gates the handles and the closing segment.
	 */
	protected boolean complete;
			
	// === indique si la forme est ouverte ou fermee ===
	// indicates if the figure is open or closed
	private boolean open;
	
	/**
	 * Creates a free hand figure.
	 * @param opened is the figure opened or closed
	 */
	public FreehandShape(float strokeWidth, Color strokePaint, boolean selected, boolean opened)
	{
		setShape(new GeneralPath());
		
		this.setPaint(strokePaint);
		this.strokeWidth = strokeWidth;
		open = opened;

		// The shape starts as a two-point segment from (0,0) to (0,100) until drawing replaces it.
		pointCount = 2;		
		points = new float[pointCount << 1];
		points[0] = 0;
		points[1] = 0;
		points[2] = 0;
		points[3] = 100;		
		complete = false;
		setActive(selected);
		createStroke();
		rebuildPath();
	}

	
	public final boolean isOpen()
	{
		return open;
	}
	
	@Override
	public final Area getArea()
	{		
		Area shape = new Area(getShape2());
		
		if (shape.isEmpty())
		{			
	    	float Xmin = points[0];
	    	float Ymin = points[1];
	    	float Xmax = points[0];
	    	float Ymax = points[1];

	    	for(int i = 2; i < points.length; i+=2)
			{
	    		if(points[i] < Xmin) Xmin = points[i];
	    		if(points[i+1] < Ymin) Ymin = points[i+1];
	    		if(points[i] > Xmax) Xmax = points[i];
	    		if(points[i+1] > Ymax) Ymax = points[i+1];
			}
	    	// The stroke width, not the handle size, pads the fallback area for a degenerate
	    	// shape.
	    	return LineShape.createHandleArea(Xmin,Ymin,Xmax,Ymax,(int)strokeWidth);
		}
		else
		{
			return shape;
		}
						
	}

	@Override
	public void paintOverlay(Graphics2D g)
	{
		// Polyline et ses dérivées ne doivent pas avoir de poignées
		// lors de leur creation

		if(complete) 
		{super.paintOverlay(g);}
		
	}
	
	@Override
	protected final int resize(int index, int x, int y)
	{		
		// a polyline isn't resizeable
		return -2;
	}
	
	/**
	 * Freehand can be selected from anywhere
	 */
	@Override
	public final int getHandleIndexAt(MouseEvent e)
	{		
		// There are no point handles, so every hit is treated as a whole-figure hit.
		return -1;		
	}

	/**
	 * Recreates the shape from the points data
	 *
	 */
	protected final void rebuildPath()
	{
		path = new GeneralPath();
		path.reset();
		path.moveTo(points[0], points[1]);
		
		for (int i = 2, l = pointCount << 1; i < l; i++)
		{	
			path.lineTo((float)points[i], (float)points[++i]);
		}
		// closed or open figure ?
		if (complete && ! open) path.closePath();
		
		setShape(path);
		setFillShape(getShape2());
	}

	/**
	 * Updates the filling and intersecting shape
	 */
	@Override
	protected final void updateShape()
	{
		// update of the shape (only filling and shape, not intersecting shape)
		super.updateShape();		
		// and intersecting shape (which can be a smaller subset of the shape
		setIntersectShape(getShape2());
	}

	@Override
	public final Figure2 copy(int deltaX, int deltaY)
	{
		FreehandShape cloned;
		try
		{
			cloned = (FreehandShape)super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			return null;
		}
		// A copy restarts as a zero-length segment at the offset and does not copy the source
		// stroke.
		cloned.points = new float[4];
		cloned.pointCount = 2;
		cloned.points[0] = cloned.points[2] = deltaX;
		cloned.points[1] = cloned.points[3] = deltaY;
		cloned.createStroke();
		cloned.rebuildPath();		
		return cloned;
	}
	
	@Override
	public final void move(int index, int x, int y)
	{	
		Point p = clampMove(x, y);
		
		if (p != null)
		{
			x = p.x; y = p.y;
			
			// base move method
			super.move(index, x, y);
		}
		
		// move all the points
		for (int i = 0; i < points.length; i += 2)
		{
			points[i] += x;
			points[i + 1] += y;
		}
		rebuildPath();
	}	
	
	/**
	 * Disposes of resources
	 */
	@Override
	protected void finalize() throws Throwable
	{
		path = null;
		points = null;		
		super.finalize();
	}
	
	/////////////////////////////////
	// === Serialization methods ===
	/////////////////////////////////
		
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		createStroke();
		rebuildPath();
	}

	
	/**
	 * Freehand editor
	 */
	@Override
	protected final MouseTool createHandler(MouseEvent e, int primitiveHandle)
	{
		return new FreehandEditor(e == null);
	}
	
	protected final class FreehandEditor
	extends DragHandler
	{
		private FreehandShape shape;

		@Override		
		public final void onPress(MouseEvent e)
		{
			super.onPress(e);
			
			if (shape.dragging)
			{
				// A new press while drawing reopens the shape, so it is not closed mid-stroke.
				shape.complete = false;
			}
		}
				
		@Override		
		public final void onRelease(MouseEvent e)
		{		
			int rawDeltaX = e.getX() - getStartX();
			int rawDeltaY = e.getY() - getStartY();	
			if (rawDeltaX != 0 || rawDeltaY != 0)
			{				
				if (shape.dragging)
				{		
					//		 --- New float[] ---												
					int lengthCut = shape.pointCount + shape.pointCount;						
					
					int deltaX = rawDeltaX;
					int deltaY = rawDeltaY;									
					
					// Test if new coordinates are inside the layer's bounds
					// delta corrections are made by clampMove
					Point p = shape.clampMove(deltaX, deltaY);					
					if (p != null)
					{
						deltaX = p.x; deltaY = p.y;
						
						// base method
						FreehandShape.super.move(0, deltaX, deltaY);
					}
					
					float[] _tmp = new float[lengthCut + 2];
					System.arraycopy(shape.points, 0, _tmp, 0, lengthCut);
					
					// Each new point is the previous point plus the clamped mouse delta. From
					// (10,10) with a delta of (3,-2), the new point is (13,8).
					_tmp[lengthCut] = _tmp[lengthCut - 2] + deltaX;
					_tmp[lengthCut + 1] = _tmp[lengthCut - 1] + deltaY;

					shape.pointCount++;
					shape.points = _tmp;

					shape.rebuildPath();
				}
				
				// following drags need the relative deltas
				recordPosition(e);			
			}						
		}

		@Override
		public final boolean onClick(MouseEvent e)
		{
			if (shape.dragging )
			{	
				// when the first two points coincide, the first one is dropped
				if (shape.pointCount > 2)
				{
					int cutOffset = 0;
					if (shape.points[0] == shape.points[2] && shape.points[1] == shape.points[3])
					{
						cutOffset = 2;									
					}
					
					if (cutOffset > 0)
					{	
						// new temp array (without the first point) 
						int _l = shape.pointCount + shape.pointCount - 2;
						float[] _tmp = new float[_l];
						System.arraycopy(shape.points, cutOffset, _tmp, 0, _l);
						shape.pointCount--;
						shape.points = _tmp;					
					}
				}
				
				// closed shapes (or two-point ones): shift the start so that it does not overlap the second point
				if (! ((FreehandShape)shape).open || shape.pointCount == 2)
				{
					shape.points[0] = shape.points[0] == shape.points[2] ? shape.points[0] - 1 : shape.points[0];
					shape.points[1] = shape.points[1] == shape.points[3] ? shape.points[1] - 1 : shape.points[1];
				}
				
				// state = finished drawing 
				shape.complete = true;
				
				shape.rebuildPath();
				// rebuildPath does not update the intersect shape here, so hit testing needs this
				// explicit call.
				shape.updateShape();
				
				// we have released the mouse, so no more dragging is occuring...
				shape.dragging = false;
			}
			recordPosition(e);
			return true;
		}
		
		protected FreehandEditor(boolean dragging)
		{
			// Handle -1 means the editor drags no individual point.
			super(dragging, -1);
			shape = FreehandShape.this;
		}
		
	}
	/**
	 * Gets the X coordinate of the first point
	 */
	public final float getStartX()
	{
		return points[0];
	}
	
	/**
	 * Gets the Y coordinate of the first point
	 */
	public final float getStartY()
	{
		return points[1];
	}
	
	/**
	 * Gets the X coordinate of the last point
	 */
	public final float getEndX()
	{
		// The end is read from the array length, not pointCount, which is the same as long as the
		// array is kept exactly sized.
		return points[points.length - 2];
	}
	
	/**
	 * Gets the Y coordinate of the last point
	 */
	public final float getEndY()
	{
		return points[points.length - 1];
	}
}
