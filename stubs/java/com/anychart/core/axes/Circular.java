// Stand-in for AnyChart-Android (com.anychart): an axis of a circular gauge; it keeps its scale and settings.
package com.anychart.core.axes;

import com.anychart.core.Base;
import com.anychart.core.ui.Element;
import com.anychart.graphics.vector.Fill;
import com.anychart.scales.Linear;

/**
 * This stub only records settings and draws nothing, unlike the AnyChart axis it imitates.
 */
public class Circular extends Base<Circular> {
    private final Linear scale = Linear.instantiate();
    private final Element labels = new Element();
    private final Element ticks = new Element();
    private final Element minorTicks = new Element();

    public Circular radius(Number radius) { return set("radius", radius); }
    public Circular width(Number width) { return set("width", width); }
    public Circular fill(Fill fill) { return set("fill", fill); }
    public Linear scale() { return scale; }
    public Circular ticks(String ticks) { return set("ticks", ticks); }
    public Circular minorTicks(String minorTicks) { return set("minorTicks", minorTicks); }
    public Element labels() { return labels; }
    public Element ticks() { return ticks; }
    public Element minorTicks() { return minorTicks; }
}
