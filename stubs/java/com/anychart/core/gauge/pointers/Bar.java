// Stand-in for AnyChart-Android (com.anychart): a bar pointer of a circular gauge; it keeps its settings.
package com.anychart.core.gauge.pointers;

import com.anychart.core.Base;
import com.anychart.graphics.vector.Fill;

public class Bar extends Base<Bar> {
    public Bar dataIndex(Number index) { return set("dataIndex", index); }
    public Bar radius(Number radius) { return set("radius", radius); }
    public Bar width(Number width) { return set("width", width); }
    public Bar fill(Fill fill) { return set("fill", fill); }
    public Bar stroke(String stroke) { return set("stroke", stroke); }
    public Bar zIndex(Number zIndex) { return set("zIndex", zIndex); }
}
