// Stand-in for AnyChart-Android (com.anychart): a view of a data set under a field mapping; it keeps both.
package com.anychart.data;

public class Mapping {
    private final Set set;
    private final String mapping;

    Mapping(Set set, String mapping) {
        this.set = set;
        this.mapping = mapping;
    }
}
