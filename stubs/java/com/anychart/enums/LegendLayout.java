// Stand-in for AnyChart-Android (com.anychart): the values of LegendLayout that the code uses.
package com.anychart.enums;

public enum LegendLayout {
    HORIZONTAL
}
