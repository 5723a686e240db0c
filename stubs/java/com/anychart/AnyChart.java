// Stand-in for AnyChart-Android (com.anychart): the chart factory.
package com.anychart;

import com.anychart.charts.Cartesian;
import com.anychart.charts.CircularGauge;
import com.anychart.charts.Pie;

public final class AnyChart {
    private AnyChart() {
    }

    public static Cartesian column() {
        return new Cartesian();
    }

    public static CircularGauge circular() {
        return new CircularGauge();
    }

    public static Pie pie() {
        return new Pie();
    }
}
