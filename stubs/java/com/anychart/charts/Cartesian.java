// Stand-in for AnyChart-Android (com.anychart): a column/line chart; it keeps its scales, axes and series.
package com.anychart.charts;

import com.anychart.core.Base;
import com.anychart.core.Chart;
import com.anychart.core.axes.Linear;
import com.anychart.data.Mapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike an AnyChart chart, which is drawn in a web view, this stub only records its settings and
 * series and draws nothing.
 */
public class Cartesian extends Chart<Cartesian> {
    private final com.anychart.scales.Linear yScale = com.anychart.scales.Linear.instantiate();
    private final Map<Double, Linear> yAxes = new HashMap<>();
    private final List<Series> series = new ArrayList<>();

    public Cartesian animation(Boolean enabled) { return set("animation", enabled); }
    public Cartesian crosshair(Boolean enabled) { return set("crosshair", enabled); }

    public com.anychart.scales.Linear yScale() {
        return yScale;
    }

    public Linear yAxis(Number index) {
        return yAxes.computeIfAbsent(index.doubleValue(), i -> new Linear());
    }

    public Series column(Mapping data) {
        return add(new Series("column", data));
    }

    public Series line(Mapping data) {
        return add(new Series("line", data));
    }

    private Series add(Series s) {
        series.add(s);
        return s;
    }

    public static class Series extends Base<Series> {
        Series(String type, Mapping data) {
            set("type", type);
            set("data", data);
        }

        public Series yScale(com.anychart.scales.Linear scale) { return set("yScale", scale); }
    }
}
