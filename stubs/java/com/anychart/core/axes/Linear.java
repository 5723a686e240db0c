// Stand-in for AnyChart-Android (com.anychart): a linear axis of a cartesian chart; it keeps its settings.
package com.anychart.core.axes;

import com.anychart.core.Base;
import com.anychart.core.ui.Element;
import com.anychart.enums.Orientation;

public class Linear extends Base<Linear> {
    private final Element labels = new Element();

    public Linear orientation(Orientation orientation) { return set("orientation", orientation); }
    public Linear scale(com.anychart.scales.Linear scale) { return set("scale", scale); }
    public Element labels() { return labels; }
}
