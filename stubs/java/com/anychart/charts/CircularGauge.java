// Stand-in for AnyChart-Android (com.anychart): a circular gauge; it keeps its data, labels, axes and bars.
package com.anychart.charts;

import com.anychart.chart.common.dataentry.SingleValueDataSet;
import com.anychart.core.Chart;
import com.anychart.core.axes.Circular;
import com.anychart.core.gauge.pointers.Bar;
import com.anychart.core.ui.Element;

import java.util.HashMap;
import java.util.Map;

/**
 * Nothing is drawn: this stub only records settings, and keeps one label, axis and bar per index,
 * keyed by its double value, so 1 and 1.0 share one.
 */
public class CircularGauge extends Chart<CircularGauge> {
    private final Map<Double, Element> labels = new HashMap<>();
    private final Map<Double, Circular> axes = new HashMap<>();
    private final Map<Double, Bar> bars = new HashMap<>();

    public Element label(Number index) { return labels.computeIfAbsent(index.doubleValue(), i -> new Element()); }
    public Circular axis(Number index) { return axes.computeIfAbsent(index.doubleValue(), i -> new Circular()); }
    public Bar bar(Number id) { return bars.computeIfAbsent(id.doubleValue(), i -> new Bar()); }

    public CircularGauge data(SingleValueDataSet data) { return set("data", data); }
    public CircularGauge fill(String color) { return set("fill", color); }
    public CircularGauge stroke(String stroke) { return set("stroke", stroke); }
    public CircularGauge startAngle(Number angle) { return set("startAngle", angle); }
    public CircularGauge sweepAngle(Number angle) { return set("sweepAngle", angle); }
    public CircularGauge padding(Number top, Number right, Number bottom, Number left) { return set("padding", new Number[]{top, right, bottom, left}); }
    public CircularGauge margin(Number top, Number right, Number bottom, Number left) { return set("margin", new Number[]{top, right, bottom, left}); }
}
