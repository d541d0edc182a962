package com.brivelio.render;

import com.brivelio.core.ChartOwner;

/**
 * Where a label template is being rendered. The current location is stored under
 * "LABEL_RENDER_LOCATION" in ChartPanel.sharedValues, so a template can show it by name.
 */
public final class LabelLocation implements ChartOwner {
    /**
     * The only instances are these constants, since the constructor is private; they have no
     * equals, so they compare by identity.
     */
    public static final LabelLocation TOOLTIP = new LabelLocation("TOOLTIP");
    public static final LabelLocation LABEL = new LabelLocation("LABEL");
    public static final LabelLocation FIXED = new LabelLocation("FIXED");
    public static final LabelLocation RADIAL = new LabelLocation("RADIAL");
    public static final LabelLocation PIE = new LabelLocation("PIE");
    public static final LabelLocation LEGEND = new LabelLocation("LEGEND");
    /** axis tick labels */
    public static final LabelLocation position = new LabelLocation("AXIS");

    private final String name;

    private LabelLocation(String name) {
        this.name = name;
    }

    /**
     * The text a label template sees for this location.
     */
    public String getTitle() {
        return name;
    }
}
