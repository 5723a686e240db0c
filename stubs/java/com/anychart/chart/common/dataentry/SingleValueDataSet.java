// Stand-in for AnyChart-Android (com.anychart): the values of a gauge; it keeps them.
package com.anychart.chart.common.dataentry;

public class SingleValueDataSet {
    private final Object[] values;

    public SingleValueDataSet(Object[] values) {
        this.values = values.clone();
    }
}
