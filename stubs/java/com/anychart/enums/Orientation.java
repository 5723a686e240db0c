// Stand-in for AnyChart-Android (com.anychart): the values of Orientation that the code uses.
package com.anychart.enums;

public enum Orientation {
    RIGHT
}
