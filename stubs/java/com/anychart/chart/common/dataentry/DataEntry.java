// Stand-in for AnyChart-Android (com.anychart): a data point as named values.
package com.anychart.chart.common.dataentry;

import java.util.LinkedHashMap;
import java.util.Map;

public class DataEntry {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void setValue(String key, Object value) {
        values.put(key, value);
    }
}
