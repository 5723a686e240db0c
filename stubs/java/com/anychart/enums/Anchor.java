// Stand-in for AnyChart-Android (com.anychart): the values of Anchor that the code uses.
package com.anychart.enums;

public enum Anchor {
    RIGHT_CENTER
}
