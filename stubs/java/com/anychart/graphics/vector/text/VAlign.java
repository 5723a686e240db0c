// Stand-in for AnyChart-Android (com.anychart): the values of VAlign that the code uses.
package com.anychart.graphics.vector.text;

public enum VAlign {
    MIDDLE
}
