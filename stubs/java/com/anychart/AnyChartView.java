// Stand-in for AnyChart-Android (com.anychart): a plain view that keeps the chart it is given and draws none.
package com.anychart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.anychart.core.Chart;

public class AnyChartView extends View {
    private Chart<?> chart;
    private View progressBar;

    public AnyChartView(Context context) {
        super(context);
    }

    public AnyChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressBar(View progressBar) {
        this.progressBar = progressBar;
    }

    // The stand-in renders nothing, so the chart counts as shown at once: the loading bar goes away.
    public void setChart(Chart<?> chart) {
        this.chart = chart;
        if (progressBar != null) {
            progressBar.setVisibility(GONE);
        }
    }
}
