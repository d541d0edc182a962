package com.norvinor.drawing;

import com.norvinor.measure.ContourCode;
import com.norvinor.measure.RoiMeasure;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.util.Vector;

/**
* Chain code representation
*
*/
public final class ChainCodeShape
extends DrawnObject
{
  // trick used to paint just components of the whole shape
 private transient boolean altOrigin;
 private transient boolean showSubPaths;
 
 public ChainCodeShape(int zoom, Color color, ContourCode external, Vector<ContourCode> internal)
 {
  super(zoom, color, external, internal);
 }
 
 @Override
 public final void paint(Graphics2D g)
 {  
  // Unfilled shapes draw once in the fill colour, then redraw the outline below with the outline
  // colour and stroke.
  if (isActive())
  {
    g.setPaint(getPaint());
    g.fill(getShape());
  }
  else
  {    
   g.setPaint(((ClassificationLayer) owner).getFillColor());
   g.draw(getShape());
   g.setPaint(((ClassificationLayer) owner).getOutlineColor());  
  }
  
  g.setStroke(getStroke());   
  // outline
  g.draw(getShape());
 }
 

 /**
  * Rebuilds the current shape representing either outer boundaries or inside cuts.
  */
 @Override
 public final void rebuildPath(boolean useForOutline)
 {
  path = new GeneralPath();

  ContourCode cc = null;
  
  // The alternative origin takes its contour from a fresh RoiMeasure, and only when building the
  // outline.
  if (altOrigin && useForOutline)
  {   
   cc = getContour(false);
  }
  else
  {
   cc = getOutline();
  }

  int x, y;
   
  x = cc.getStartX();
  y = cc.getStartY();  
  path.moveTo  (x, y);
  
  // draw only the outer boundaries
  if (cc.getChainCode() != null && cc.getChainCode().length != 0)
  {    
   byte prevDir, nextDir;  
   byte[] chainCode = cc.getChainCode();
   
   // The loop stops one before the end so chainCode[j + 1] stays in range. The last step is not
   // applied, and closePath covers it.
   for (int j = 0; j < chainCode.length - 1; j++)
   {    
    prevDir = chainCode[j];
    x += DIR_X[prevDir];
    y += DIR_Y[prevDir];
    
    nextDir = chainCode[j + 1];
    // same dir two times in a row ?
    // keep adding the same delta until it changes,
    // then use it to make another move or quarter
    if (nextDir != prevDir)
    {      
     path.lineTo (x, y);
    }
   }    
  }  
  // only one pixel, add a default offset 
  else
  {
   // A single-pixel contour gets a half-pixel segment so the path is not empty.
   path.lineTo(x + 0.5f, y + 0.5f);
  }
  
  path.closePath();

  // sub shapes
  if (this.internalContours != null && ! altOrigin && showSubPaths)
  {    
   for (int i = 0; i < this.internalContours.size(); i++)
   {    
    cc = this.internalContours.get(i);    
    path.moveTo(cc.getStartX(), cc.getStartY());
    
    byte dir;
    byte[] chainCode;
    
    int subX = cc.getStartX();
    int subY = cc.getStartY();
    
    if ((chainCode = cc.getChainCode()) != null)
    {
     // Unlike the outer contour, every step of a hole emits a vertex.
     for (int j = 0; j < chainCode.length; j++)
     {
      dir = chainCode[j];
      subX += DIR_X[dir];
      subY += DIR_Y[dir];
          path.lineTo (subX, subY);     
     }
    }    
    path.closePath();
   }    
  }
  this.setBounds(path);
  
  // The fill shape keeps the raw contour, while the drawn shape becomes its stroked outline.
  if (useForOutline)
  {
   // apply line width to the built shape     
   this.setShape(getStrokedShape());
  }
 }
 
 
 public final ContourCode getContour(boolean debug)
 {
  RoiMeasure roi = new RoiMeasure(this);
  ContourCode code = roi.getMeasure(debug);
  return code;
 }
 
 public final boolean isAltOrigin()
 {
  return altOrigin;
 }
 
 public final boolean isShowSubPaths()
 {
  return showSubPaths;
 }

 public final void setAltOrigin(boolean b)
 {
  altOrigin = b;
  rebuildPath(true);
 }
 
 public final void setShowSubPaths(boolean showSubPaths)
 {
  // Unlike setAltOrigin, this does not rebuild the path. The change appears on the next
  // rebuildPath call.
  this.showSubPaths = showSubPaths;
 } 
}
