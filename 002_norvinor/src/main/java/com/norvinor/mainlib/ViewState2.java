/*
 * Holds a view's pan offset, a zoom scale limited by a minimum and maximum, and a bounds
 * rectangle. It runs each registered Task, in registration order, whenever one of these values
 * actually changes. The setters compare before storing, so repeating identical values notifies
 * nobody. fitToImage can only lower the minimum scale.
 */
package com.norvinor.mainlib;

import java.awt.geom.Rectangle2D;
import java.awt.image.RenderedImage;
import java.util.ArrayList;

public final class ViewState2
{
    private double offsetX = 0.0d;
    private double offsetY = 0.0d;
    private double scale = 1.0d;
    private double maxScale;
    private double minScale;
    private Rectangle2D bounds;
    private ArrayList listeners;

    /**
     * The default scale range runs from 1/12 to 12.
     */
    public ViewState2() {
        this(1.0 / 12, 12.0);
    }

    private ViewState2(final double minscale, final double maxscale) {
        this.minScale = minscale;
        this.maxScale = maxscale;
        this.bounds = new Rectangle2D.Double();
        this.listeners = new ArrayList();
    }

    public final double getOffsetX() {
        return this.offsetX;
    }

    public final double getOffsetY() {
        return this.offsetY;
    }

    public final void setOffset(final double x, final double y) {
        if ((this.offsetX != x) || (this.offsetY != y)) {
            this.offsetX = x;
            this.offsetY = y;
            notifyListeners();
        }
    }

    /**
     * The scale is clamped before the comparison. With maximum 12, s = 20 becomes 12, and if the
     * view is already at 12 with the same offsets, no listener runs.
     */
    public final void setViewport(double x, double y, final double s) {
        final double newScale = clamp(s, this.minScale, this.maxScale);
        if ((this.offsetX != x) || (this.offsetY != y) || (this.scale != newScale)) {
            this.offsetX = x;
            this.offsetY = y;
            this.scale = newScale;
            notifyListeners();
        }
    }

    /**
     * Stored as a double and narrowed to float on return.
     */
    public final float getScale() {
        return (float) this.scale;
    }

    public final double getMaxScale() {
        return this.maxScale;
    }

    /**
     * Returns a copy, so callers cannot change the stored bounds.
     */
    public final Rectangle2D getBounds() {
        return new Rectangle2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth(),
                bounds.getHeight());
    }

    public final double getMinScale() {
        return this.minScale;
    }

    /**
     * Stores a copy and notifies only when the new rectangle differs from the current one.
     */
    public final void setBounds(final Rectangle2D paramRectangle2D) {
        if (!this.bounds.equals(paramRectangle2D)) {
            this.bounds = new Rectangle2D.Double(paramRectangle2D.getX(), paramRectangle2D.getY(),
                    paramRectangle2D.getWidth(), paramRectangle2D.getHeight());
            notifyListeners();
        }
    }

    /**
     * Null and duplicate tasks are ignored.
     */
    public final void addListener(final Task task) {
        if ((task != null) && (!this.listeners.contains(task))) {
            this.listeners.add(task);
        }
    }

    public final void removeListener(final Task task) {
        if (task != null) {
            this.listeners.remove(task);
        }
    }

    private void notifyListeners() {
        Task task;
        int i = 0;

        // The size is read on every pass, so a task added during notification also runs in the
        // same round.
        while (i < this.listeners.size()) {
            task = (Task) this.listeners.get(i);
            task.execute();
            ++i;
        }
    }

    /**
     * Clamps only when maxValue exceeds 1; otherwise a is returned unchanged. clamp(0.01, 1/12,
     * 12) gives 1/12, while clamp(5, 0.1, 0.5) gives 5.
     */
    public static double clamp(double a, double minValue, double maxValue) {
        if (maxValue > 1.0d) {
            if (a < minValue) {
                a = minValue;
            }
            else if (a > maxValue) {
                a = maxValue;
            }
        }
        return a;
    }

    /**
     * Lowers the minimum scale to 250 divided by the image's longer side when that is smaller. A
     * 5000 by 2000 image gives 0.05, below 1/12, so the minimum becomes 0.05; a 1000 by 800 image
     * gives 0.25 and changes nothing. The current scale is not touched and no listener runs.
     */
    public final void fitToImage(final RenderedImage paramRenderedImage) {
        double s = 250.0D / (paramRenderedImage.getWidth() > paramRenderedImage.getHeight() ? paramRenderedImage
                .getWidth()
                : paramRenderedImage.getHeight());

        if (s < this.minScale) {
            this.minScale = s;
        }
    }
}
