// Stand-in for the outside colour-button component the program imports, written from its callers.
package com.ui.widget.button;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * A button face that shows a colour swatch, a caption or an arrow (2 = left, 4 = right) and tells
 * its listeners when it is clicked; the event source is the button.
 */
public class ColorButton extends JComponent {
	private Color color = Color.black;
	private Color buttonColor, pressedColor, backgroundColor;
	private String caption;
	private int arrowDirection, arrowSize = 9;
	private boolean arrowVisible, filled = true, opaqueFace = true, borderShown = true;
	private boolean rounded, shadowed, toggleMode, pressed, armed;
	private final List<ActionListener> listeners = new ArrayList<ActionListener>();

	public ColorButton() {
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				armed = true;
				repaint();
			}

			public void mouseReleased(MouseEvent e) {
				boolean inside = armed && contains(e.getPoint());
				armed = false;
				if (inside) {
					performClick(1);
				}
				repaint();
			}
		});
	}

	public Color getColor() { return color; }
	public void setColor(Color c) { color = c; repaint(); }
	public void setColor(int rgb) { setColor(new Color(rgb)); }
	public Color getSelectedColor() { return getColor(); }
	public void setSelectedColor(Color c) { setColor(c); }
	public void setButtonColor(Color c) { buttonColor = c; repaint(); }
	public void setPressedColor(Color c) { pressedColor = c; }
	public void setBackgroundColor(Color c) { backgroundColor = c; repaint(); }

	public void addColorListener(ActionListener l) { listeners.add(l); }
	public void removeColorListener(ActionListener l) { listeners.remove(l); }
	public void addClickListener(ActionListener l) { addColorListener(l); }
	public void addArrowListener(ActionListener l) { addColorListener(l); }

	public void setCaption(String text) { caption = text; repaint(); }
	/** 2 draws a left arrow, 4 a right arrow. */
	public void setStyle(int style) { setArrowDirection(style); setArrowVisible(true); }
	public void setArrowDirection(int direction) { arrowDirection = direction; repaint(); }
	public void setArrowSize(int size) { arrowSize = size; }
	public void setArrowVisible(boolean visible) { arrowVisible = visible; repaint(); }
	public void setFilled(boolean b) { filled = b; }
	public void setOpaqueFace(boolean b) { opaqueFace = b; }
	public void setBorderShown(boolean b) { borderShown = b; repaint(); }
	public void setBorderVisible(boolean b) { setBorderShown(b); }
	public void setRounded(boolean b) { rounded = b; }
	public void setShadowed(boolean b) { shadowed = b; }
	public void setToggleMode(boolean b) { toggleMode = b; }

	/** Clicks the button the given number of times, as the mouse would. */
	public void performClick(int count) {
		for (int i = 0; i < count; i++) {
			if (toggleMode) {
				pressed = !pressed;
			}
			ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "click");
			for (ActionListener l : new ArrayList<ActionListener>(listeners)) {
				l.actionPerformed(e);
			}
		}
		repaint();
	}

	public Dimension getPreferredSize() {
		Dimension min = getMinimumSize();
		return isPreferredSizeSet() ? super.getPreferredSize() : new Dimension(Math.max(30, min.width), Math.max(22, min.height));
	}

	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int s = shadowed ? 2 : 0;
		int w = getWidth() - 1 - s, h = getHeight() - 1 - s, arc = rounded ? 8 : 0;
		if (backgroundColor != null && opaqueFace) {
			g2.setColor(backgroundColor);
			g2.fillRect(0, 0, getWidth(), getHeight());
		}
		if (shadowed) {
			g2.setColor(Color.gray);
			g2.fillRoundRect(s, s, w, h, arc, arc);
		}
		boolean down = armed || pressed;
		Color face = caption != null || arrowVisible ? (down && pressedColor != null ? pressedColor.darker() : buttonColor) : color;
		if (face != null && (filled || caption == null)) {
			g2.setColor(face);
			g2.fillRoundRect(0, 0, w, h, arc, arc);
		}
		if (borderShown) {
			g2.setColor(down ? Color.darkGray : Color.gray);
			g2.drawRoundRect(0, 0, w, h, arc, arc);
		}
		if (arrowVisible) {
			int cx = w / 2, cy = h / 2, a = arrowSize / 2, d = arrowDirection == 2 ? -a : a;
			g2.setColor(isEnabled() ? color : Color.gray);
			g2.fillPolygon(new Polygon(new int[] { cx - d, cx + d, cx - d }, new int[] { cy - a, cy, cy + a }, 3));
		}
		if (caption != null && caption.length() > 0) {
			g2.setFont(getFont());
			g2.setColor(isEnabled() ? getForeground() : Color.gray);
			int tw = g2.getFontMetrics().stringWidth(caption);
			g2.drawString(caption, Math.max(2, (w - tw) / 2), (h + g2.getFontMetrics().getAscent()) / 2 - 1);
		}
		g2.dispose();
	}
}
