// Stand-in for AnyChart-Android (com.anychart): a linear scale; it keeps its range, ticks and stack mode.
package com.anychart.scales;

import com.anychart.core.Base;
import com.anychart.enums.ScaleStackMode;

public class Linear extends Base<Linear> {
    public static Linear instantiate() { return new Linear(); }

    public Linear minimum(Number minimum) { return set("minimum", minimum); }
    public Linear maximum(Number maximum) { return set("maximum", maximum); }
    public Linear ticks(String ticks) { return set("ticks", ticks); }
    public Linear stackMode(ScaleStackMode mode) { return set("stackMode", mode); }
}
