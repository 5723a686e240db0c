// Stand-in for AnyChart-Android (com.anychart): a solid colour fill; it keeps its colour and opacity.
package com.anychart.graphics.vector;

public class SolidFill implements Fill {
    private final String color;
    private final Number opacity;

    public SolidFill(String color, Number opacity) {
        this.color = color;
        this.opacity = opacity;
    }
}
