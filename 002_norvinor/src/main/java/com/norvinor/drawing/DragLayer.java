/*
 * Overlay layer that first paints its own figures, then the overlay of every figure the canvas has
 * selected. When a reference layer is set, it finally draws each labelled figure's text at the
 * centre of its bounds in the stored font and color. accept writes the same content to a
 * ReportWriter: a Labels group, then one styled group per child. When this layer's index equals
 * the NOTE code, each child also gets an info icon beside it.
 */
package com.norvinor.drawing;

import com.norvinor.drawing.report.ReportWriter;
import com.norvinor.mainlib.MeasureType;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * A layer that contains 2D shapes as children
 */
public final class DragLayer extends AbstractOverlayLayer {

	private static final long serialVersionUID = 3600434231972858782L;

	private transient Layer layerRef = null;
	private transient Color labelColor = null;
	private transient Font labelFont = null;

	public DragLayer(Canvas drawing) {
		super(drawing, MeasureType.TEMPDRAGLAYER.getCode());
	}

	@Override
	public final void add(Figure2 fig) {
		// Adding a LineShape first removes every existing child, so it replaces whatever the layer
		// held.
		if (!children.contains(fig)) {
			if (fig instanceof LineShape) {
			  removeAll();
			}
			children.add(fig);
			fig.setLayer(this);
			fig.addListener(listener);
			repaintRegion(fig.getHitBounds());
		}
	}

	@Override
	public final void paint(Graphics2D g2) {
		Rectangle clip = g2.getClipBounds();

		for (int i = 0; i < children.size(); i++) {
			Figure2 fig = children.get(i);
			if (clip == null || clip.intersects(fig.getHitBounds())) {
				fig.paint(g2);
			}
		}

		List list = drawing.getSelected();
		for (int i = 0; i < list.size(); i++) {
			Figure2 fig = (Figure2) list.get(i);
			if (clip == null || clip.intersects(fig.getHitBounds())) {
				fig.paintOverlay(g2);
			}
		}

		if (layerRef != null) {
			g2.setPaint(labelColor);
			g2.setFont(labelFont);
			// Only figures that the reference layer finds selectable within the clip are labelled
			// here, whereas accept labels all of its children.
			List regs = layerRef.findSelectable(clip);
			for (int i = 0; i < regs.size(); i++) {
				Figure2 fig = (Figure2) regs.get(i);
				if (fig.getText() != null) {
					Rectangle r = fig.getBounds2();
					// Text starts at the bounds centre, e.g. bounds (10,20,40,30) put it at
					// (30,35), with that point as the text baseline.
					int x = r.x + r.width / 2;
					int y = r.y + r.height / 2;
					g2.drawString(fig.getText(), x, y);
				}
			}
		}
	}
	
	@Override
	public final void accept(ReportWriter writer) {
		if (layerRef != null) {			
			writer.startGroup(labelFont, "Labels");
			writer.setPaint(labelColor);
			List regs = layerRef.getChildren();
			for (int i = 0; i < regs.size(); i++) {
				Figure2 fig = (Figure2) regs.get(i);
				if (fig.getText() != null) {
					Rectangle r = fig.getBounds2();
					int x = r.x + r.width / 2;
					int y = r.y + r.height / 2;
					writer.drawString(fig.getText(), x, y);
				}
			}
			writer.endGroup();			
		}
		
		boolean showInfo = getLayerIndex() == MeasureType.NOTE.getCode();
		String info = null;
		
		if (showInfo) {
			// The icon is added to the writer once, and each figure refers to it through the
			// returned reference.
			Image img = new ImageIcon(getClass().getResource("/com/norvinor/resources/icon/info.gif")).getImage();
			info = writer.addImage(ReportWriter.encodeImage(img, null, null));
		}
		
		for (int i = 0; i < children.size(); i++) {
			Figure fig2 = (Figure)children.get(i);
			Color color = (Color)fig2.getPaint();
			// Only active figures get a fill, in their own paint color.
			Color fill = fig2.isActive() ? color : null;
			
			writer.startStyledGroup(getFigureId(fig2), color, fill, fig2.getStroke());
	        writer.writeShape(fig2.getShape2(), false);
	        if (showInfo) {
	        	// place the info icon at the right edge of the figure
	        	Rectangle bounds = fig2.getBounds2();
	        	// Example: bounds (100,50,60,40) become a 32 by 32 box at (148,70), reaching 12
	        	// units back over the figure's right edge.
	        	bounds.x += bounds.width - 12;
	        	bounds.y += bounds.height/2;
	        	bounds.width = 32;
	        	bounds.height = 32;
	        	writer.writeImageRef(info, bounds);
	        }
	        writer.endGroup();
		}		
	}	

	public final void setLayerRef(Layer layerRef) {
		this.layerRef = layerRef;
	}

	public final void setLabelFont(Font labelFont) {
		this.labelFont = labelFont;
	}

	public final void setLabelColor(Color labelColor) {
		this.labelColor = labelColor;
	}
}
