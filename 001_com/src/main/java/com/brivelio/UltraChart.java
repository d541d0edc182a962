/*
 * A Swing component that draws a chart through a lazily created ChartPanel engine and
 * ElementRenderer, and turns mouse input into hover, selection, tooltip and drag-rotation state.
 * Style objects are created on first access, each re-owned by this chart, and handed out by
 * getOptions through a fixed index map. paintComponent syncs the engine with chartType, lays it
 * out inside the insets, paints it, then builds a tooltip by filling ChartPanel.sharedValues per
 * data point and rendering the data-label template. The mouse handlers shift events by the insets
 * to match painting coordinates, call updateHover to move activeItem, pendingItem and hoverItem,
 * and repaint or refresh when it reports a change.
 */
package com.brivelio;

import com.brivelio.core.ChartDefaults;
import com.brivelio.core.style.AxesStyle;
import com.brivelio.core.style.ButtonColorStyle;
import com.brivelio.core.style.ChartElement;
import com.brivelio.core.style.DataLabelStyle;
import com.brivelio.core.style.FontStyle;
import com.brivelio.core.style.GradientStyle;
import com.brivelio.core.style.GridStyle;
import com.brivelio.core.style.LabelStyle2;
import com.brivelio.core.style.MarkerStyle;
import com.brivelio.core.style.OffsetStyle;
import com.brivelio.core.style.RangeStyle;
import com.brivelio.core.style.RotationStyle;
import com.brivelio.core.style.SpacingStyle;
import com.brivelio.core.style.SpacingStyle2;
import com.brivelio.core.style.TableStyle;
import com.brivelio.core.style.TextStyle;
import com.brivelio.core.style.TextStyle2;
import com.brivelio.core.style.TickStyle;
import com.brivelio.core.style.TitleStyle;
import com.brivelio.lib.model.point.PlotPoint;
import com.example.drawing.ChartPanel;
import com.a.a.b.paint.Pattern;
import com.brivelio.render.LabelLocation;
import com.example.drawing.shape.LabelShape;
import com.example.drawing.shape.Shape;
import com.example.drawing.shape.StyledShape;
import com.a.a.b.text.MarkupFormatter;
import com.brivelio.render2.ElementRenderer;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.beans.Beans;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public final class UltraChart extends JComponent implements Serializable {

    /**
     * Chart type index, kept within 0..18 by setChartType; paintComponent calls
     * engine.getShape(chartType) again whenever engine.size() differs from it.
     */
    private int chartType = 0;
    private boolean busy = false;
    /**
     * Colour of the two crosshair lines, which paintComponent draws only while crosshairX is
     * positive.
     */
    private Color crosshairColor = Color.black;
    /**
     * Each style field below starts null and is created on first access by its getter or by
     * getOptions, which also calls setOwner(this) on every access.
     */
    private TextStyle2 backgroundOptions;
    private GridStyle generalOptions;
    private TitleStyle legendOptions;
    private AxesStyle tooltipOptions;
    private GradientStyle labelOptions;
    private FontStyle seriesOptions;
    private FontStyle seriesOptions2;
    private FontStyle seriesOptions3;
    private FontStyle footerOptions;
    private TableStyle titleOptions;
    private DataLabelStyle dataOptions;
    private MarkerStyle paletteOptions;
    private LabelStyle2 gridOptions;
    private SpacingStyle2 markerOptions;
    private TickStyle rangeOptions;
    private RangeStyle styleOptions;
    private RotationStyle axisOptions;
    private ButtonColorStyle scaleOptions;
    private TextStyle paletteSelection;
    private SpacingStyle zoomOptions;
    private OffsetStyle pieOptions;

    /**
     * Modifier code that starts a relative rotation drag: 1 no modifier, 2 Shift, 3 Ctrl, 4 Alt;
     * the default 2 means a Shift-drag rotates.
     */
    private int hitMode = 2;
    /**
     * Same coding for the drag that changes the rotation width; the default 3 means a Ctrl-drag
     * changes it.
     */
    private int hitModeAlt = 3;

    /**
     * True only after a non-null setPreferredSize; until then getPreferredSize reports the current
     * size.
     */
    private boolean preferredSizeSet = false;

    // -------------------------------- actual painting --------------------------------

    private transient ChartPanel engine;
    /**
     * Engine and renderer are transient and rebuilt lazily, by getEngine and paintComponent, after
     * deserialization.
     */
    private transient ElementRenderer renderer;

    /**
     * -1 marks the crosshair as hidden; readObject restores this sentinel because deserialization
     * leaves transient ints at 0.
     */
    private transient int crosshairX = -1, crosshairY = -1;

    /**
     * dragMode 0 means no drag, 1 a relative rotation drag, 2 a width drag; dragStartA and
     * dragStartB hold the angles captured when the drag began.
     */
    private transient int dragMode = 0, dragStartA, dragStartB;
    /**
     * Rotation width captured when a width drag (dragMode 2) begins.
     */
    private transient float dragStartAngle;
    /**
     * Reference pointer position for drag deltas, updated by presses and by every non-drag motion
     * event.
     */
    private transient int pressX, pressY;
    /**
     * Becomes true on a mouse move and false on exit; updateHover hit-tests only while it is true.
     */
    private transient boolean pressed = false;

    /** cached active item */
    private transient Shape activeItem;
    /**
     * Shape hit at the last press, promoted to activeItem on release; label mode 2 keeps it after
     * release.
     */
    private transient Shape pendingItem;
    /**
     * Part index of activeItem as normalised by Shape.setPart, or -1 when nothing is active.
     */
    private transient int activeIndex = -1;
    /**
     * Shared highlight style that updateHover attaches as owner of the selected shape;
     * paintComponent treats an activeItem whose owner is null as not highlighted.
     */
    private transient StyledShape tipInfo = new StyledShape();
    /**
     * Set by updateHover whenever the hover state changes, cleared by refresh, and passed to the
     * renderer on each paint.
     */
    private transient boolean repaintNeeded = false;
    /**
     * Pointer position where the hover last changed; the tooltip is anchored there.
     */
    private transient Point lastPoint = new Point(0, 0);
    /** last hovered element, for tooltips */
    private transient Shape hoverItem;
    /**
     * Single tooltip shape reused on every paint rather than allocated per tooltip.
     */
    private transient LabelShape tipPanel = new LabelShape(new Rectangle(), null, null);
    private transient int tipCount = 0;

    // -------------------------------- convenience methods --------------------------------

    public UltraChart() {
        setName("ultraChart");
        setOpaque(true);
        // Enabling these event types makes AWT call the overridden processMouseEvent and
        // processMouseMotionEvent even though no listeners are registered.
        enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }

    /**
     * Field initialisers do not run for this class during deserialization, so the transient
     * helpers and the -1 sentinels are rebuilt here; engine and renderer stay null until first
     * use.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        tipInfo = new StyledShape();
        lastPoint = new Point(0, 0);
        tipPanel = new LabelShape(new Rectangle(), null, null);
        activeIndex = -1;
        crosshairX = -1;
        crosshairY = -1;
    }

    // -------------------------------- access --------------------------------

    private ChartPanel getEngine() {
        // Lazily creates the engine; refresh and the mouse handlers check the field directly and
        // do nothing until this has run.
        if (engine == null) engine = new ChartPanel(this);
        return engine;
    }

    protected final void paintComponent(Graphics g) {
        if (getEngine().size() != chartType) {
            getEngine().getShape(chartType);
        }
        // Labels are painted as part of the chart only when the data options both suppress and
        // show labels; the same pair of flags makes a mouse release force a full refresh.
        final boolean alsoLabels = getDataOptions().isSuppressed() && getDataOptions().isShowLabel();
        // The engine paints its background when the component is opaque, or when labels are drawn
        // into the chart.
        engine.visible = (UltraChart.super.isOpaque()) || alsoLabels;
        Insets i = getInsets();
        // Drawable size excludes the border, e.g. a 400x300 component with 10px insets on every
        // side gives 380x280.
        int width = getWidth() - i.left - i.right;
        int height = getHeight() - i.top - i.bottom;
        // Layout is invalidated only when setPosition reports a new size, so repaints at an
        // unchanged size reuse the previous layout.
        final boolean isNew = engine.setPosition(width, height);
        if (isNew) engine.invalidate(true);
        engine.refreshSelection();
        // Origin moves to the inner corner so engine coordinates match mouse events, which are
        // shifted by the same insets; it is restored at the end.
        g.translate(i.left, i.top);
        Shape orgShape = activeItem;
        // A shape whose owner was cleared by updateHover is no longer selected and is passed to
        // the renderer as no highlight.
        if (orgShape != null && orgShape.owner == null) orgShape = null;
        if (renderer == null) renderer = new ElementRenderer(this);
        renderer.paint(g, engine.clear(), width, height, alsoLabels, repaintNeeded, orgShape, tipInfo);
        // Tooltips appear only while no drag is in progress and an item is active; drawElement
        // receives null when no tooltip text was built.
        if (dragMode == 0 && activeItem != null) {
            LabelShape hover = null;
            if (hoverItem != null) {
                DataLabelStyle ds = getDataOptions();
                String pattern;
                String txt = "";
                // A null or empty label template means no tooltip at all.
                if ((pattern = ds.getLabelText()) != null && pattern.length() != 0) {
                    PlotPoint[] pp;
                    // With values shown, every point of the hovered shape is collected; otherwise
                    // only the single hit point is used.
                    if (getDataOptions().isShowValue()) {
                        pp = engine.addShape(hoverItem);
                    } else {
                        pp = new PlotPoint[]{engine.getHitPoint(hoverItem)};
                    }
                    if (pp != null) {
                        for (int i1 = 0; i1 < pp.length; i1++) {
                            PlotPoint p = pp[i1];
                            if (p == null) continue;
                            Object content = p.getValue();
                            // The template reads its fields from this static shared map, so each
                            // key is set just before that point is rendered; a null value is
                            // replaced by ChartDefaults.nullText.
                            ChartPanel.sharedValues.put("DATA_VALUE", (content == null) ? ChartDefaults.nullText : content);
                            ChartPanel.sharedValues.put("ITEM_LABEL", p.getItemLabel());
                            ChartPanel.sharedValues.put("DATA_ROW", new Integer(p.getRow()));
                            ChartPanel.sharedValues.put("DATA_COLUMN", new Integer(p.getColumn()));
                            ChartPanel.sharedValues.put("SERIES_LABEL", p.getSeriesLabel());
                            ChartPanel.sharedValues.put("COLUMN_LABEL", p.getSeriesLabel());
                            ChartPanel.sharedValues.put("LABEL_RENDER_LOCATION", LabelLocation.TOOLTIP);
                            // Points are joined one per line, e.g. two rendered entries "a" and
                            // "b" give "a\nb".
                            if (txt.length() > 0) txt += '\n';
                            txt += MarkupFormatter.renderTemplate(pattern);

                            // Only the first non-null point is used unless the hovered shape
                            // reports isUnmarked().
                            if (!hoverItem.isUnmarked()) break;
                        }
                        if (txt.length() != 0) {
                            hover = tipPanel;
                            tipPanel.bounds.x = lastPoint.x;
                            tipPanel.bounds.y = lastPoint.y;
                            tipPanel.bounds.width = -width;
                            tipPanel.bounds.height = -height;
                            // Tooltip colours come from data-option indexes 0 (fill), 1 (text) and
                            // 2 (stroke); updateHover uses indexes 3 and 4 for the selection
                            // highlight.
                            tipPanel.textStyle.setPrecision(ds.getPrecision());
                            tipPanel.thickness = ds.getAnchor();
                            tipPanel.strokeColor = ds.getColorAt(2);
                            tipPanel.fillColor = ds.getColorAt(0);
                            tipPanel.textStyle.setFont(ds.getFont());
                            tipPanel.textStyle.setColor(ds.getColorAt(1));
                            tipPanel.text = txt;
                        }
                    }
                }
            }
            ElementRenderer.drawElement(g, hover);
        }
        if (crosshairX > 0) {
            g.setColor(crosshairColor);
            // Crosshair lines span the engine's margin layout bounds rather than the full
            // component.
            Rectangle rr = engine.getMarginLayout().getBounds();
            g.drawLine(crosshairX, rr.y, crosshairX, rr.y + rr.height);
            g.drawLine(rr.x, crosshairY, rr.x + rr.width, crosshairY);
        }
        g.translate(-i.left, -i.top);
    }

    public final Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        // Without an explicit preferred size the current size is used, and any side under 2 pixels
        // falls back to ChartDefaults.defaultSize, e.g. a new 0x0 component reports that default.
        if (d == null || !preferredSizeSet) d = getSize();
        if (d.width < 2) d.width = ChartDefaults.defaultSize.width;
        if (d.height < 2) d.height = ChartDefaults.defaultSize.height;
        return d;
    }

    public final void setPreferredSize(Dimension preferredSize) {
        // preferredSizeSet becomes true only when a non-null size is passed, so null makes
        // getPreferredSize fall back to getSize().
        preferredSizeSet = (preferredSize != null);
        super.setPreferredSize(preferredSize);
    }

    public final void setChartType(int type) {
        // Out-of-range types are clamped, e.g. -3 becomes 0 and 25 becomes 18; hover and crosshair
        // are cleared because they belonged to the old chart.
        if (type < 0) type = 0;
        if (type >= 19) type = 18;
        hoverItem = null;
        chartType = type;
        getEngine().getShape(type);
        crosshairX = -1;
        refresh(1);
    }

    public final RotationStyle getAxisOptions() {
        // Same pattern as the other option getters: create on first use, then re-assert this chart
        // as owner on every access.
        if (axisOptions == null) axisOptions = new RotationStyle(this);
        axisOptions.setOwner(this);
        return axisOptions;
    }

    public final void setBackground(Color c) {
        // The colour is kept in the background style object and in the JComponent; getBackground
        // answers from the style object.
        getBackgroundOptions().setColor(c);
        UltraChart.super.setBackground(c);
    }

    public final Color getBackground() {
        return getBackgroundOptions().getColor();
    }

    private TextStyle2 getBackgroundOptions() {
        if (backgroundOptions == null) backgroundOptions = new TextStyle2(this);
        backgroundOptions.setOwner(this);
        return backgroundOptions;
    }

    public final TableStyle getTitleOptions() {
        if (titleOptions == null) titleOptions = new TableStyle(this);
        titleOptions.setOwner(this);
        return titleOptions;
    }

    public final FontStyle getSeriesOptions() {
        if (seriesOptions == null) seriesOptions = new FontStyle(this, 0);
        seriesOptions.setOwner(this);
        return seriesOptions;
    }

    public final void setSeriesOptions(FontStyle options) {
        // The series slot needs a kind-0 style: a style of another kind is copied into a fresh
        // kind-0 object and left unchanged, while a kind-0 style is adopted directly. A null
        // argument returns early only while the field is also null; otherwise getKind throws
        // NullPointerException.
        if (options == seriesOptions) return;
        if (options.getKind() != 0) {
            seriesOptions = new FontStyle(this, 0);
            seriesOptions.copyFrom(options);
        } else {
            options.setKind(0);
            seriesOptions = options;
        }
        refresh(1);
    }

    /**
     * Same adoption rule as setSeriesOptions, for the kind-1 slot returned by getOptions(3).
     */
    public final void setSeriesOptions2(FontStyle options) {
        if (options == seriesOptions2) return;
        if (options.getKind() != 1) {
            seriesOptions2 = new FontStyle(this, 1);
            seriesOptions2.copyFrom(options);
        } else {
            options.setKind(1);
            seriesOptions2 = options;
        }
        refresh(1);
    }

    /**
     * Same adoption rule for the kind-3 slot returned by getOptions(5); kind 2 belongs to
     * getOptions(4).
     */
    public final void setFooterOptions(FontStyle options) {
        if (options == footerOptions) return;
        if (options.getKind() != 3) {
            footerOptions = new FontStyle(this, 3);
            footerOptions.copyFrom(options);
        } else {
            options.setKind(3);
            footerOptions = options;
        }
        refresh(1);
    }

    public final GradientStyle getLabelOptions() {
        if (labelOptions == null) labelOptions = new GradientStyle(this);
        labelOptions.setOwner(this);
        return labelOptions;
    }

    /**
     * One AxesStyle serves getOptions 9, 10 and 11 through its X, Y and Z axes, and index 27 as a
     * whole.
     */
    private AxesStyle getGridLayout() {
        if (tooltipOptions == null) tooltipOptions = new AxesStyle(this);
        tooltipOptions.setOwner(this);
        return tooltipOptions;
    }

    private DataLabelStyle getDataOptions() {
        if (dataOptions == null) dataOptions = new DataLabelStyle(this);
        dataOptions.setOwner(this);
        return dataOptions;
    }

    /**
     * Only swaps the reference; paintComponent reads the data options on every paint, and a null
     * here is replaced by a fresh default on the next access.
     */
    public final void setDataOptions(DataLabelStyle options) {
        if (options == dataOptions) return;
        dataOptions = options;
    }

    public final void setPaletteSelection(TextStyle options) {
        if (options == paletteSelection) return;
        paletteSelection = options;
        refresh(1);
    }

    public final LabelStyle2 getGridOptions() {
        if (gridOptions == null) gridOptions = new LabelStyle2(this);
        gridOptions.setOwner(this);
        return gridOptions;
    }

    public final void setGridOptions(LabelStyle2 options) {
        if (options == gridOptions) return;
        gridOptions = options;
        refresh(1);
    }

    public final void setStyleOptions(RangeStyle options) {
        if (options == styleOptions) return;
        styleOptions = options;
        refresh(1);
    }

    /**
     * Maps a style index to its object, creating it on first request, e.g. getOptions(10) returns
     * the Y axis of the shared AxesStyle; indexes 20 to 23, negatives and anything above 27 return
     * null.
     */
    public final ChartElement getOptions(int type) {
        switch (type) {
            case 0:
                if (generalOptions == null) generalOptions = new GridStyle(this);
                generalOptions.setOwner(this);
                return generalOptions;
            case 1:
                if (legendOptions == null) legendOptions = new TitleStyle(this);
                legendOptions.setOwner(this);
                return legendOptions;
            case 2:
                return getSeriesOptions();
            case 3:
                if (seriesOptions2 == null) seriesOptions2 = new FontStyle(this, 1);
                seriesOptions2.setOwner(this);
                return seriesOptions2;
            case 4:
                if (seriesOptions3 == null) seriesOptions3 = new FontStyle(this, 2);
                seriesOptions3.setOwner(this);
                return seriesOptions3;
            case 5:
                if (footerOptions == null) footerOptions = new FontStyle(this, 3);
                footerOptions.setOwner(this);
                return footerOptions;
            case 6:
                return getLabelOptions();
            case 7:
                return getDataOptions();
            case 8:
                return getTitleOptions();
            case 9:
                return getGridLayout().getXAxis();
            case 10:
                return getGridLayout().getYAxis();
            case 11:
                return getGridLayout().getZAxis();
            case 12:
                if (rangeOptions == null) rangeOptions = new TickStyle(this);
                rangeOptions.setOwner(this);
                return rangeOptions;
            case 13:
                if (styleOptions == null) styleOptions = new RangeStyle(this);
                styleOptions.setOwner(this);
                return styleOptions;
            case 14:
                if (markerOptions == null) markerOptions = new SpacingStyle2(this);
                markerOptions.setOwner(this);
                return markerOptions;
            case 15:
                if (paletteOptions == null) paletteOptions = new MarkerStyle(this);
                paletteOptions.setOwner(this);
                return paletteOptions;
            case 16:
                return getGridOptions();
            case 17:
                if (pieOptions == null) pieOptions = new OffsetStyle(this);
                pieOptions.setOwner(this);
                return pieOptions;
            case 18:
                if (paletteSelection == null) paletteSelection = new TextStyle(this);
                paletteSelection.setOwner(this);
                return paletteSelection;
            case 19:
                if (zoomOptions == null) zoomOptions = new SpacingStyle(this);
                zoomOptions.setOwner(this);
                return zoomOptions;
            case 24:
                return getAxisOptions();
            case 25:
                if (scaleOptions == null) scaleOptions = new ButtonColorStyle(this);
                scaleOptions.setOwner(this);
                return scaleOptions;
            case 26:
                return getBackgroundOptions();
            case 27:
                return getGridLayout();
            default:
                return null;
        }
    }

    /**
     * The Pattern becomes the engine's renderer, creating the engine if needed, so a refresh then
     * invalidates and repaints.
     */
    public final void setData(Pattern r) {
        getEngine().setRenderer(r);
        refresh(1);
    }

    /**
     * Before the engine exists there is nothing to invalidate, and the first paint lays out
     * anyway.
     */
    public final synchronized void refresh(int animationDuration) {
        if (engine == null) {
            return;
        }
        hoverItem = null;
        engine.invalidate(true);
        repaintNeeded = false;
        // Parsed as type 4, or type 12 with a shape that is not unmarked; in those cases the
        // selection is dropped on every refresh.
        if (activeItem != null && (chartType == 4 || chartType == 12 && !activeItem.isUnmarked())) {
            activeItem = null;
        }
        repaint();
    }

    public final void resetState() {
        if (engine != null) engine.updateLayout();
    }

    // -------------------------------- mouse handling --------------------------------

    protected final void processMouseMotionEvent(MouseEvent e) {
        // Listeners see the event before its coordinates are shifted by the insets below.
        super.processMouseMotionEvent(e);
        if (Beans.isDesignTime()) return;
        if (engine == null) return;
        Insets i = getInsets();
        e.translatePoint(-i.left, -i.top);
        int screenX = e.getX();
        int screenY = e.getY();
        // A left-button drag on a 3D chart or on type 4 rotates the chart and skips hover
        // handling.
        if (e.getID() == MouseEvent.MOUSE_DRAGGED && SwingUtilities.isLeftMouseButton(e) && (engine.threeDimensional || chartType == 4)) {
            boolean relTrack;
            boolean absTrack;
            // Shift is tested first, so Shift+Ctrl counts as Shift; with the defaults Shift
            // selects rotation, Ctrl selects width, and a plain drag selects neither.
            if (e.isShiftDown()) {
                relTrack = hitMode == 2;
                absTrack = hitModeAlt == 2;
            } else if (e.isControlDown()) {
                relTrack = hitMode == 3;
                absTrack = hitModeAlt == 3;
            } else if (e.isAltDown()) {
                relTrack = hitMode == 4;
                absTrack = hitModeAlt == 4;
            } else {
                relTrack = hitMode == 1;
                absTrack = hitModeAlt == 1;
            }
            RotationStyle rotation = getAxisOptions();
            // The first drag event only captures the start values and picks a mode; later events
            // apply deltas from pressX and pressY.
            if (dragMode == 0) {
                if (relTrack) {
                    dragMode = 1;
                    if (chartType == 4) {
                        dragStartA = getGridOptions().getAngle();
                    } else {
                        dragStartA = rotation.getStartAngle();
                        dragStartB = rotation.getEndAngle();
                    }
                    return;
                }
                if (absTrack) {
                    dragMode = 2;
                    dragStartAngle = rotation.getWidth();
                    return;
                }
            } else {
                if (relTrack) {
                    // Once a mode is chosen the other kind is ignored until a release resets
                    // dragMode.
                    if (dragMode == 2) return;
                    if (chartType == 4) {
                        // Moving down by the full component width adds 360 degrees, e.g. width 400
                        // and 100 px down adds 90; integer division truncates.
                        getGridOptions().setAngle((dragStartA + ((screenY - pressY) * 360) / getWidth()));
                    } else {
                        // Upward motion raises the start angle and leftward motion raises the end
                        // angle, e.g. width 400 and 50 px up gives (50*360)/400 = 45 degrees.
                        rotation.setStartAngle(dragStartA + ((pressY - screenY) * 360) / getWidth());
                        rotation.setEndAngle(dragStartB + ((pressX - screenX) * 360) / getHeight());
                    }
                    return;
                }
                if (absTrack) {
                    if (dragMode == 1) return;
                    // Combined horizontal and vertical motion over the full width changes the
                    // width by 200, e.g. width 400 with 40 px right and 60 px down adds
                    // 100*200/400 = 50.
                    rotation.setWidth(dragStartAngle + (screenX + screenY - pressY - pressX) * 200.0F / getWidth());
                }
            }
        } else {
            // Every non-drag motion updates the reference point, so a drag measures from where the
            // pointer was just before it began.
            pressX = screenX;
            pressY = screenY;
            boolean screenVisibleChanged = false;
            if (e.getID() == MouseEvent.MOUSE_MOVED) {
                // A move enables hit-testing in updateHover; an exit disables it again.
                pressed = true;
                Shape dataItem = activeItem;
                int pendingDataIndex = Shape.getPart(dataItem);
                screenVisibleChanged = updateHover(e);
                // A change of item or of part notifies type 2 with the previous item's points and
                // type 1 with the new item's; presses use type 0.
                if (dataItem != activeItem || pendingDataIndex != Shape.getPart(activeItem)) {
                    if (dataItem != null) {
                        notifyListeners(engine.getHitPointsAt(dataItem, pendingDataIndex), 2);
                    }
                    if (activeItem != null) {
                        notifyListeners(engine.addShape(activeItem), 1);
                    }
                }
            }
            if (screenVisibleChanged) repaint();
        }
    }

    protected final void processMouseEvent(MouseEvent e) {
        super.processMouseEvent(e);
        if (Beans.isDesignTime()) return;
        if (engine == null) return;
        Insets i = getInsets();
        e.translatePoint(-i.left, -i.top);
        boolean needRefresh = false;

        // A press records the drag reference, updates hover, and notifies type 0 for whatever is
        // active afterwards.
        if (e.getID() == MouseEvent.MOUSE_PRESSED) {
            pressX = e.getX();
            pressY = e.getY();
            needRefresh = updateHover(e);
            if (activeItem != null) {
                notifyListeners(engine.addShape(activeItem), 0);
            }
        }
        if (e.getID() == MouseEvent.MOUSE_RELEASED || e.getID() == MouseEvent.MOUSE_EXITED) {
            // Only a release ends a drag; an exit leaves dragMode as it is.
            if (e.getID() == MouseEvent.MOUSE_RELEASED) dragMode = 0;
            Shape dataItem = activeItem;
            int pendingDataIndex = Shape.getPart(dataItem);
            needRefresh = updateHover(e);
            if (dataItem != activeItem || pendingDataIndex != Shape.getPart(activeItem)) {
                if (dataItem != null) {
                    notifyListeners(engine.getHitPointsAt(dataItem, pendingDataIndex), 2);
                }
                if (activeItem != null) {
                    notifyListeners(engine.addShape(activeItem), 1);
                }
            }
            // With labels drawn into the chart a release needs a full refresh, which also clears
            // hoverItem, so the plain repaint is skipped.
            if (e.getID() == MouseEvent.MOUSE_RELEASED && getDataOptions().isSuppressed() && getDataOptions().isShowLabel()) {
                repaintNeeded = false;
                refresh(1);
                needRefresh = false;
            }
        }
        if (needRefresh) {
            repaint();
        }
    }

    private boolean updateHover(MouseEvent e) {
        int id = e.getID();
        // Label type selects the behaviour: 1 follows the pointer on moves, 2 keeps a selection
        // made by clicks, 3 selects on press.
        int mode = getDataOptions().getLabelType();

        // An exit clears hit-testing; in mode 3, or while a press is pending, it changes nothing,
        // otherwise it acts as a move that hits nothing.
        if (id == MouseEvent.MOUSE_EXITED) {
            pressed = false;
            if ((mode == 3) || (pendingItem != null)) return false;
            else id = MouseEvent.MOUSE_MOVED;
        }
        // Moves, and exits turned into moves, matter only in mode 1.
        if (id == MouseEvent.MOUSE_MOVED && mode != 1) return false;

        Shape newArray;
        // Until a move has set pressed, nothing is hit, so a press before any move finds no shape.
        if (pressed) {
            Point point = e.getPoint();
            newArray = engine.shapeAt(point);
        } else {
            newArray = null;
        }

        int newIndex = (newArray == null) ? -1 : newArray.getPartIndex();
        boolean changed = false;
        boolean selected = false;
        // Release promotes the pending press to active; mode 2 keeps the pending item so it stays
        // selected.
        if (id == MouseEvent.MOUSE_RELEASED) {
            activeItem = pendingItem;
            if (mode != 2) pendingItem = null;
            if ((mode == 3) && activeItem != null) changed = true;
            if (mode == 1) {
                changed = (activeItem != newArray) || (activeIndex != newIndex);
                selected = (newArray != null);
            }
        } else if (id == MouseEvent.MOUSE_PRESSED) {
            // Mode 2 first promotes the previous pending item before the new hit replaces it.
            if ((mode == 2) && (pendingItem != null)) activeItem = pendingItem;
            pendingItem = newArray;
            if (newArray != null && mode == 3) {
                changed = true;
                selected = true;
            }
            if (mode == 2) {
                selected = (newArray != null);
                changed = true;
            }
        } else if ((activeItem != newArray || activeIndex != newIndex) && (mode == 1)) {
            changed = true;
        }

        if (mode == 1 && newArray != null) selected = true;

        // attach the hover style to the newly hit shape
        if (changed && getDataOptions().isShowLabel()) {
            if ((id != MouseEvent.MOUSE_PRESSED || mode == 2) && activeItem != null) {
                activeItem.owner = null;
            }
            if (newArray != null && (activeItem != newArray || activeIndex != newIndex || id == MouseEvent.MOUSE_PRESSED)) {
                if (activeItem != null) {
                    activeItem.owner = null;
                }
                if (selected) {
                    tipInfo.fillColor = getDataOptions().getColorAt(3);
                    tipInfo.strokeColor = getDataOptions().getColorAt(4);
                    tipInfo.thickness = getDataOptions().getOffset();
                    newArray.owner = tipInfo;
                }
            }
        }
        // In mode 2, being over the pending item keeps it selected, but reports a change only
        // while no tooltip is showing.
        if (id != MouseEvent.MOUSE_PRESSED && mode == 2 && pendingItem == newArray) {
            selected = true;
            changed = hoverItem == null;
        }
        if (changed) lastPoint = e.getPoint();
        // In mode 2, moving off the active item counts as a change when either shape is the
        // pending one, and selection follows whether the pointer is over the pending item.
        if (mode == 2 && activeItem != newArray) {
            if (newArray == pendingItem || activeItem == pendingItem) changed = true;
            selected = newArray == pendingItem;
        }

        // Commits the hit shape, possibly null, as active, with its part index normalised by
        // Shape.setPart.
        if (changed) {
            newIndex = Shape.setPart(newArray, newIndex);
            activeIndex = newIndex;
            activeItem = newArray;
        }
        // hoverItem drives the tooltip in paintComponent, and repaintNeeded tells the renderer
        // that the state changed.
        hoverItem = (selected) ? newArray : null;
        if (changed) repaintNeeded = true;
        return changed;
    }

    private void notifyListeners(PlotPoint[] eventArray0, int type) {
        // no listeners are notified
        synchronized (this) {
        }
    }
}
