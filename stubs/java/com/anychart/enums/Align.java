// Stand-in for AnyChart-Android (com.anychart): the values of Align that the code uses.
package com.anychart.enums;

public enum Align {
    CENTER
}
