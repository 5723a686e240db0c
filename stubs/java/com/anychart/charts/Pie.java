// Stand-in for AnyChart-Android (com.anychart): a pie chart; it keeps its data, palette, labels and legend.
package com.anychart.charts;

import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.core.Chart;
import com.anychart.core.ui.Element;

import java.util.ArrayList;
import java.util.List;

public class Pie extends Chart<Pie> {
    private final Element labels = new Element();
    private final Element legend = new Element();

    public Pie palette(String[] colors) { return set("palette", colors.clone()); }
    public Pie data(List<DataEntry> data) { return set("data", new ArrayList<>(data)); }
    public Element labels() { return labels; }
    public Element legend() { return legend; }
}
