package com.norvinor.drawing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Represents polyline figures.<br>
 * Can be open or closed.
 */
public class PolylineShape extends Figure implements Cloneable
{	
	private static final long serialVersionUID = 5439327829601445338L;
	// information on points. We use an array of float as we're mainly adapted for vector shapes (not bitmap graphics), 
	// so they make sense
	// points list : ix = x, iy = x + 1
	private float[] points;
	// the actual point count (in case we've chosen a pre allocated points list)
	private int pointCount;
	// a closed shape or not ?
	private boolean closed;
	
	// not serialized; when set, the next refresh() does nothing
	protected transient boolean skipNextDeselect;
	
	/**
	 * Creates a polyline figure
	 */
	public PolylineShape(float strokeWidth, Color stroke, boolean active, boolean closed)
	{
		setShape(new GeneralPath());
		
		this.setPaint(stroke);
		this.strokeWidth = strokeWidth;		
		
		// Starts as a two-point vertical segment from (0,0) to (0,100), so the path and area are
		// never empty before the first edit.
		pointCount = 2;
		// Two floats per point, so pointCount << 1 gives the array length; 2 points give 4 floats.
		points = new float[pointCount << 1];		
		points[0] = 0;
		points[1] = 0;
		points[2] = 0;
		points[3] = 100;
		this.closed = closed;
		setActive(active);
		createStroke();
		
		
		rebuildPath();
	}
	
	/**
	 * Floats array representing x and y values for each point.<br>
	 * float[0] = x1, float[1] = y1, float[2] = x2, etc
	 */
	public final void setPoints(float[] points)
	{
		this.points = points;
		// pointCount is derived from the array length. An odd-length array drops its trailing
		// value, so 5 floats give 2 points.
		pointCount = points.length >> 1;
		rebuildPath();
	}
	
	@Override
	public final void setLayer(Layer targetLayer)
	{
		if (targetLayer == null)
		{
			dragging = false;
		}
		super.setLayer(targetLayer);
	}
	
	/**
	 * Floats array representing x and y values for each point.<br>
	 * float[0] = x1, float[1] = y1, float[2] = x2, etc<br>
	 * Even if undocumented, do not modify.
	 * @return the points
	 */
	public final float[] getPoints()
	{
		// The live array is returned, so writes to it change this figure without rebuilding the
		// path.
		return points;
	}
	
	/**
	 * Returns the area of this figure; when the shape is empty,
	 * a handle area around the bounds of the points.
	 */
	@Override
	public final Area getArea()
	{
		Area transformed = new Area(getShape2());
		
		// A degenerate shape, such as collinear points or coincident points, encloses no area. The
		// bounding box of the points gives the figure a selectable handle area instead.
		if (transformed.isEmpty())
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
	    	return LineShape.createHandleArea(Xmin,Ymin,Xmax,Ymax,getHandleSize());
		}
		else
		{
			return transformed;
		}
	}
	
	/**
	 * Returns a polyline editor
	 */
	@Override
	protected MouseTool createHandler(MouseEvent e, int primitiveHandle)
	{		
		// A null event means the figure is being created, and the editor then starts in drawing
		// mode.
		return new PointEditor(e == null, primitiveHandle);		
	}
	
	/**
	 * Recreates the shape from the points data
	 *
	 */
	protected final void rebuildPath()
	{			
		GeneralPath _temp = new GeneralPath();
		_temp.moveTo(points[0], points[1]);		
		// The loop reads x and y per step through ++i, so i advances by two each iteration. Only
		// the first pointCount points are used, even if the array is longer.
		for (int i = 2, l = pointCount << 1; i < l; i++)
		{
			_temp.lineTo(points[i], points[++i]);			
		}
		
		// closed or open figure ?
		if (closed) _temp.closePath();
		setShape(_temp);
		setFillShape(getShape2());
		updateShape();	
	}
	

	@Override
	protected final int resize(int handle, int deltaX, int deltaY)
	{
		// a polyline isn't resizeable
		return -2;
	}


	@Override
	public final void move(int primitiveHandle, int x, int y)
	{
		// A null result from clampMove leaves the deltas unclamped and skips the base move, but
		// the points are still shifted.
		Point p = clampMove(x, y);
		
		if (p != null)
		{
			x = p.x; y = p.y;
			
			// base move method
			super.move(primitiveHandle, x, y);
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
	 * Polyline can be hit anywhere.
	 */
	@Override
	protected final void updateShape()
	{
		// update of the shape
		super.updateShape();
		// and intersecting shape (which can be a smaller subset of the shape
		setIntersectShape(getShape2());
	}

	/**
	 * The editor needs to know if the click occured over a handle
	 */
	@Override
	public final int getHandleIndexAt(MouseEvent e)
	{
		int _x = e.getX();
		int _y = e.getY();
		int hs = getHandleSize();
		int maxDSq = hs * hs;
		int distance;
		
		// Each point uses two slots, so len is 2 * pointCount. i is left on the y slot, so i / 2
		// is the point index. For example, i = 5 gives point 2.
		for (int i = 0, len = pointCount + pointCount; i < len; i++)
		{	
			// squared distance between the click and the point, compared to the squared handle size
			int x = (int)points[i];	
			int y = (int)points[++i];
			
			// Squared distances are compared to avoid a square root. With a handle size of 6, a
			// click counts if dx² + dy² <= 36.
			if ((distance = (_x - x) * (_x - x) + (_y - y) * (_y - y )) <= maxDSq)
				return i / 2;
		}
		return -1;
	}
	
	/**
	 * Draws the handles for all points
	 */
	@Override
	public final void paintOverlay(Graphics2D g)
	{
		// --- handles ---
		g.setPaint(Color.black);
					
		// size of each handle
		int hSize = getHandleSize();
		int sidePt;
		
		// center. used to calculate origin
		sidePt = hSize / 2;
	    	    
	    for (int i = 0, len = pointCount + pointCount; i < len; i++)
		{			
		    g.fillRect((int)points[i] - sidePt, (int)points[++i] - sidePt, hSize, hSize);			
		}
		
		// --- Draw handle borders
		g.setPaint(Color.white);
		g.setStroke(new BasicStroke(1));
	    for (int i = 0, len = pointCount + pointCount; i < len; i++)
		{							
		    g.drawRect((int)points[i] - sidePt, (int)points[++i] - sidePt, hSize, hSize);			
		}
		
		
	}
	
	///////////////////
	// === Cloning ===
	///////////////////	
	@Override
	public void refresh()
	{
		// This flag suppresses exactly one refresh after a double-click finishes the shape, then
		// is cleared whether or not it was set.
		if (!skipNextDeselect)
			super.refresh();
		
		skipNextDeselect = false;
	}
	
	
	@Override
	public final Figure2 copy(int deltaX, int deltaY)
	{
		PolylineShape cloned;
		try
		{
			cloned = (PolylineShape)super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			return null;
		}
		// The copy restarts as a zero-length segment at (deltaX, deltaY), not as a copy of the
		// source points. This also avoids sharing the array with the source.
		cloned.points = new float[4];
		cloned.pointCount = 2;
		cloned.points[0] = cloned.points[2] = deltaX;
		cloned.points[1] = cloned.points[3] = deltaY;				
		cloned.createStroke();
		cloned.rebuildPath();
		return cloned;
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		points = null;		
		super.finalize();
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
		return points[points.length - 2];
	}
	
	/**
	 * Gets the Y coordinate of the last point
	 */
	public final float getEndY()
	{
		return points[points.length - 1];
	}
	
	/////////////////////////////////
	// === Serialization methods ===
	/////////////////////////////////
		
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		// The stroke and the path are not restored by default deserialization, so they must be
		// rebuilt from points.
		createStroke();
		rebuildPath();
	}	

	/**
	 * Builds from and is used for polyline manipulation, covers creation, moving and resize,
	 * which is aimed at every point of it.
	 */
	protected class PointEditor extends DragHandler
	{	
		private PolylineShape shape;
		private int handleIndex;
		
		private PointEditor()
		{
			super();	
			shape = PolylineShape.this;
		}
		
		/**
		 * When the shape is being created, the second point is dragged
		 * and new points are added on release.<br>
		 * Otherwise the point at the specified index is dragged.
		 * @param state true when the shape is being created
		 * @param primitiveHandleIndex handle to drag
		 */
		protected PointEditor(boolean state, int primitiveHandleIndex)
		{			
			this();
			PolylineShape.this.dragging = state;
			
			if (PolylineShape.this.dragging)
			{				
				// While creating, handle 1 is the second point, which follows the mouse until the
				// next click adds a point.
				handleIndex = 1;
			}
			else
			{
				handleIndex = primitiveHandleIndex;
			}						
		}
		

		@Override		
		public final void onPress(MouseEvent e)
		{
			recordPosition(e);
		}

		@Override		
		public final void onRelease(MouseEvent e)
		{
			int rawDeltaX = e.getX() - getStartX();
			int rawDeltaY = e.getY() - getStartY();
			
			if (rawDeltaX != 0 || rawDeltaY != 0)
			{
				int deltaX = rawDeltaX;
				int deltaY = rawDeltaY;
				
				// Test if new coordinates are inside the layer's bounds
				// delta corrections are made by clampMove
				Point p = shape.clampMove(deltaX, deltaY);

				if (p != null)
				{
					deltaX = p.x; deltaY = p.y;
					
					// base method
					PolylineShape.super.move(0, deltaX, deltaY);
				}
				
				// The handle index maps to array slots 2*i and 2*i+1.
				shape.points[handleIndex + handleIndex] += deltaX;
				shape.points[handleIndex + handleIndex + 1] += deltaY;
				shape.rebuildPath();

				// following drags need the relative deltas
				recordPosition(e);
			}
		}

		
		@Override
		public boolean onClick(MouseEvent e)
		{
			if (e.getID() == MouseEvent.MOUSE_RELEASED)
			{
				if (shape.dragging )
				{
					//		 --- New point ---												
					int lengthCut = shape.pointCount + shape.pointCount;						
					// The array grows by exactly one point per click, copying only the live 2 *
					// pointCount values.
					float[] _tmp = new float[lengthCut + 2];
					
					System.arraycopy(shape.points, 0, _tmp, 0, lengthCut);
					_tmp[lengthCut] = e.getX();
					_tmp[lengthCut + 1] = e.getY();	
					
					// The newly added point becomes the dragged handle.
					handleIndex = shape.pointCount++;
					shape.points = _tmp;				
					shape.rebuildPath();
					
					recordPosition(e);					
					return false;
				}		
				else return true;
			}
			else if (e.getID() == MouseEvent.MOUSE_PRESSED)
			{
				if (e.getClickCount() == 2)
				{	
					// With 3 or fewer points, a double-click does not finish the shape. The clicks
					// of the double-click itself add points, so at least one point is dropped.
					if (shape.pointCount > 3)
					{
						// check if we need to remove only last point or two points (if the first two points coincide)
						// (remove 4 => remove the last and first point)
						int removePointsCount = 2;
						// When the first two points coincide, the leading duplicate is dropped
						// along with the trailing point added by the double-click. The copy then
						// starts at offset 2.
						if (shape.points[0] == shape.points[2] && shape.points[1] == shape.points[3])
						{
							removePointsCount = 4;
						}
						
						int lengthCut = shape.pointCount + shape.pointCount - removePointsCount;																
						float[] _tmp = new float[lengthCut];
						System.arraycopy(shape.points, removePointsCount == 4 ? 2 : 0, _tmp, 0, lengthCut);								
						shape.pointCount -= (removePointsCount / 2);
						shape.points = _tmp;
						
						if (shape.closed)
						{
							// check if we need to modify the position of start so that it does not overlap the other end
							shape.points[0] = shape.points[0] == shape.points[2] ? shape.points[0] - 1 : shape.points[0];
							shape.points[1] = shape.points[1] == shape.points[3] ? shape.points[1] - 1 : shape.points[1];
						}
						
						// This keeps the refresh that follows endEditing from acting on this
						// figure once.
						shape.skipNextDeselect = true;
						shape.rebuildPath();						
						
						shape.dragging = false;
						// getLayer() is assumed non-null here while editing.
						shape.getLayer().getDrawing().finishEdit();
					}	

					recordPosition(e);
					return true;
				}
				else
				{
					recordPosition(e);
				}
				return false;
			}
			
			return true;
		}
		
	}

	
	
}
