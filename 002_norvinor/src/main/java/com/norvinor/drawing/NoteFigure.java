package com.norvinor.drawing;

import com.norvinor.mainlib.ImageViewer;
import com.norvinor.mainlib.tools.WindowPositioner;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Date;

import javax.swing.ImageIcon;

/**
 * The rectangle annotation redefines the Figure methods
 * in order to display as a notation.
 */
public final class NoteFigure extends Ellipse {
	
	/**
	 * Serial version UID
	 */
	private static final long serialVersionUID = 4276822783767511234L;

	/** The date, the note text and the title. */
	private Date date;
	private String note;
	private String title;
	
	/** The note dialog window for displaying a note. */
	private transient NoteDialog infoDialog = null;
	
	/** The notation notification icon. */
	private transient ImageIcon infoIcon;
	
	/**
	 * Constructs a new note figure.
	 *
	 * @param nuStroke stroke width
	 * @param color Paint
	 */
	public NoteFigure (float nuStroke, Color color) {
		super (nuStroke, color, false);
		infoIcon = new ImageIcon (getClass().
				  getResource("/com/norvinor/resources/icon/info.gif"));
	}
	
	/**
	 * Gets the hit bounds, enlarged for the info icon.
	 *
	 * @return Note the bounds
	 */
	@Override
	public final Rectangle getHitBounds () {
		Rectangle rect;
		
		if ((rect = this.getBounds2()) == null) {
			return null;
		}
		
		int iStroke = this.getHandleSize();
		int ceilStroke = (int) Math.ceil (this.strokeWidth);
		
		if (ceilStroke > iStroke ) {
			iStroke = ceilStroke;
		}
		
		rect.width += iStroke;
		rect.height += iStroke;
		iStroke /= 2;
		rect.x -= iStroke;
		rect.y -= iStroke;
		
		// Leave room for the info icon
		int d = rect.width - 0x0c;
		
		if (d < 0) {
			rect.x += d;
		}
		
		// Twenty pixels are added on the right so the icon, drawn past the outline, stays inside
		// the hit and repaint bounds.
		rect.width += 0x14;
		// The icon starts at the vertical centre, so half the height must be at least 32 for it to
		// fit. Example: height 20 gives half 10, so the height grows by 22 to 42.
		int testy = rect.height / 0x02;
		if( testy < 0x20 )
			rect.height += 0x20 - testy;
		
		return rect;
	}
	
	/**
	 * Draws the figure and the info icon.
	 * 
	 * @param g2d Graphics2D
	 */
	@Override
	public final void paint (Graphics2D g2d) {
		super.paint (g2d);
		Rectangle bounds = this.getShape2().getBounds();
		// Positioned the same way getHitBounds leaves room for: 12 pixels in from the right edge,
		// top at the vertical centre.
		infoIcon.paintIcon (null, 
							g2d, 
							bounds.x + bounds.width - 0x0c, 
							bounds.y + bounds.height / 0x02 );
	}
	
	/**
	 * Gets the title.
	 * @return Title
	 */
	public final String getTitle () {
		return title;
	}
	
	/**
	 * Sets the note title.
	 * 
	 * @param title Title to set
	 */
	public final void setTitle (String title) {
		this.title = title;
	}
	
	/**
	 * Returns the annotation.
	 * 
	 * @return Note
	 */
	public final String getNote() {
		return note;
	}
	
	 /**
	 * Sets a note text.
	 * 
	 * @param message Note message
	 */
	public final void setNote (String message) {
		note = message;
	}
	
	/**
	 * Returns the date of the note.
	 * 
	 * @return Note date
	 */
	public final Date getDate() {
		return date;
	}
	
	/**
	 * Opens the note dialog.
	 */
	@Override
	public final void refresh() {
		this.showDialog();
	}
	 
	/**
	 * Shows the note dialog next to the figure.
	 */
	public final synchronized void showDialog() {
		// A single dialog is reused while it is open; onInfoDialogClosed clears it so the next
		// call creates a new one.
		if (infoDialog == null) {
			infoDialog = new NoteDialog (this);
		}
		
		ImageViewer canvas = super.getLayer()
			.getDrawing().getFrame().getCanvas();
		
		// Position dialog on the figure
		Point pos = canvas.getLocationOnScreen();
		Point ipos = canvas.toImagePoint (new Point (this.getBounds2().x,
													 this.getBounds2().y));
		ipos.x += pos.x;
		ipos.y += pos.y;
		
		WindowPositioner.setLocationClamped (infoDialog, ipos);
		infoDialog.setVisible (true);
	}
	 
	/**
	 * Reloads the transient icon after deserialization.
	 *
	 * @param mcmInput Input stream
	 * @throws IOException On error reading the stream
	 * @throws ClassNotFoundException On error while reading streams
	 */
	private void readObject (ObjectInputStream mcmInput)
		throws IOException ,ClassNotFoundException {
		mcmInput.defaultReadObject();
		// The icon is transient and must be loaded again, or paint would fail on a deserialized
		// note.
		this.infoIcon = new ImageIcon (getClass()
										 .getResource ("/com/norvinor/resources/icon/info.gif"));
	}
	
	/**
	 * Sets the date of the note.
	 * 
	 * @param date Note date
	 */
	public final void setDate (Date date) {
		this.date = date;
	}
	 
	/**
	 * The indication that the dialog is closed.
	 *
	 * @param infoDialog Notation dialog window
	 */
	public final void onInfoDialogClosed (NoteDialog infoDialog) {
		this.infoDialog = null;
	}
	
	@Override
	protected final void finalize() throws Throwable {
		this.infoDialog = null;
		this.date = null;
		this.infoIcon = null;
		
		super.finalize();
	}
}
