// Stand-in for AnyChart-Android (com.anychart): the values of HAlign that the code uses.
package com.anychart.graphics.vector.text;

public enum HAlign {
    CENTER
}
