// Stand-in for AnyChart-Android (com.anychart): keeps the view that charts are being built for.
package com.anychart;

public final class APIlib {
    private static final APIlib INSTANCE = new APIlib();
    private AnyChartView activeView;

    public static APIlib getInstance() {
        return INSTANCE;
    }

    public void setActiveAnyChartView(AnyChartView view) {
        activeView = view;
    }
}
