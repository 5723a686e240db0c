/*
 * Works like MetasDecorator: days found in the set get a DotSpan of radius 5 in the caller's
 * colour int, which is used as given without any resource lookup.
 */
package com.zenvoro.focus.Utils.MaterialCalendarView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.HashSet;

/**
 * Marks the days with a pending plan with a dot in the given colour.
 */
public class PlanesDecorator implements DayViewDecorator {
    private final HashSet<CalendarDay> dates;
    private final int color;

    public PlanesDecorator(HashSet<CalendarDay> dates, int color) {
        // The set is stored by reference, so edits the caller makes afterwards change which days
        // match.
        this.dates = dates;
        this.color = color;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return dates.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new DotSpan(5, color));
    }
}
