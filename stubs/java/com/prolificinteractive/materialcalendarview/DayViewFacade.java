// Stand-in for material-calendarview 2.x (com.prolificinteractive.materialcalendarview): what decorators may set on a day: a background and spans on its number.
package com.prolificinteractive.materialcalendarview;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class DayViewFacade {
    Drawable background;
    final List<Object> spans = new ArrayList<>();

    DayViewFacade() {
    }

    public void setBackgroundDrawable(Drawable drawable) {
        background = drawable;
    }

    public void addSpan(Object span) {
        spans.add(span);
    }
}
