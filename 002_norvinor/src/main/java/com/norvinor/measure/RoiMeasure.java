/*
 * Turns a drawn region's chain-code outline into corner points, builds a hull from them with
 * HullBuilder, and derives measurements from that hull. Tracing and hull building both happen in
 * the constructor, so every later call reads the same hull. Points stay relative to the region's
 * bounding box and are shifted back by its origin only when written to the region or handed to
 * PolygonMeasurer. The measurement is computed on first use and cached in a field.
 */
package com.norvinor.measure;

import com.norvinor.drawing.DrawnObject;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.ArrayList;

public final class RoiMeasure {
    private DrawnObject roi;
    private HullBuilder tracer;
    private PointStack points;
    private ContourCode measure;


    public RoiMeasure(DrawnObject drawnObject) {
        roi = drawnObject;
        points = new PointStack();
        traceContour();

        tracer = new HullBuilder(points);
        try {
        	tracer.computeHull(); 
		} catch (Exception e) {
			// hull computation failures are ignored
		} 
    }
    
    
    private void traceContour() {
        Rectangle bounds = roi.getShape().getBounds();
        ContourCode contour = roi.getOutline();
        // Step offsets indexed by chain code: 0 is +x, 2 is -y, 4 is -x, 6 is +y, and odd codes
        // are the diagonals; a code outside 0..7 throws.
        int[] dirx = new int[]{1, 1, 0, -1, -1, -1, 0, 1};
        int[] diry = new int[]{0, -1, -1, -1, 0, 1, 1, 1};
        
        if (contour.getChainCode() != null) {
            byte[] chain = contour.getChainCode();
            int x = contour.getStartX() - bounds.x;
            int y = contour.getStartY() - bounds.y;
            // The start point goes in first; with a null chain code nothing is traced and the hull
            // gets no points.
            points.insertElementAt(new ContourNode(x, y), 0);
            
            // Each step looks one code ahead, so the loop stops early and the final code is never
            // walked. Example: chain {0,0,2} from (0,0) moves to (1,0) with no point, then to
            // (2,0), where the next code changes, so (2,0) is pushed.
            for (int i=0; i<chain.length - 1 ; i++) {
                byte actpos = chain[i];
                x += dirx[actpos];
                y += diry[actpos];
                // add a point where the direction changes, except on reversals
                if (chain[i+1] != actpos && !(i>0 && Math.abs(chain[i-1]-actpos) == 4)) {
                    points.push(new ContourNode(x, y));
                }
            }
        }
    }
  
    
    public final void applyOutline() {
        PointStack tmpPoints = tracer.getHull();
    	ArrayList polygonPoints = new ArrayList();
        Rectangle bounds = roi.getShape().getBounds();
        ContourNode node;
    	// With two or fewer hull points the region is given an empty point list.
    	if (tmpPoints.size() > 2) {
        	for (int i=0; i<tmpPoints.size(); i++) {
                node = (ContourNode) tmpPoints.get(i);
                polygonPoints.add(new Point(bounds.x + node.point.x, bounds.y + node.point.y));
            }
    	}
    	roi.setPoints(polygonPoints);
    }
    
    
    private void computeMeasure(boolean outline) {
    	Polygon poly;
    	try {
			PointStack tmpPoints = tracer.getHull();
	    	poly = new Polygon();
	    	if (tmpPoints.size() > 2) {
	        	for (int i=0; i<tmpPoints.size(); i++) {
	                ContourNode node = (ContourNode) tmpPoints.get(i);
	                poly.addPoint(node.point.x, node.point.y);
	            }
	    	}
	        Rectangle bounds = roi.getShape().getBounds();
	        // Hull points go in relative to the bounds, with the bounds origin passed separately.
	        measure = PolygonMeasurer.measurePolygon(poly, bounds.x, bounds.y, outline);
    	} catch (Exception e) {
    		measure = null;
    	} 
    }
    
    public final double getLength() {
    	double res = 0;
    	if (measure == null) computeMeasure(false);
    	if (measure != null) {
    		// The result is the larger of the measured value and the outline's own value.
    		if ((res = (double) measure.getMode()) < roi.getOutline().getMode()) {
	        	res = roi.getOutline().getMode();
	       }
    	}
    	return res;
    }
    
    public final double getArea() {
    	double res = 0;
    	if (measure == null) computeMeasure(false);
    	if (measure != null) {
    		res = FeatureExtractor.parity(measure.getChainCode());
    	}
    	return res;
    }
    
    
    public final ContourCode getMeasure(boolean outline) {
    	// The flag only matters on the first call; later calls return the cached measure whatever
    	// flag they pass.
    	if (measure == null) computeMeasure(outline);
    	return measure;
    }
}
