// Stand-in for AnyChart-Android (com.anychart): a fill of a chart element.
package com.anychart.graphics.vector;

public interface Fill {
}
