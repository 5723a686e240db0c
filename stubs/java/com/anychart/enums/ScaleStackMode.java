// Stand-in for AnyChart-Android (com.anychart): the values of ScaleStackMode that the code uses.
package com.anychart.enums;

public enum ScaleStackMode {
    VALUE
}
