/*
 * The calendar asks shouldDecorate about each day and applies decorate to the days found in the
 * set. The background colour is picked once from the completed flag and resolved to a colour int
 * in the constructor, so decorate does no resource lookup.
 */
package com.zenvoro.focus.Utils.MaterialCalendarView;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import androidx.core.content.ContextCompat;

import com.zenvoro.focus.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.HashSet;

/**
 * Colours the background of a habit's days: done days in the accent colour, missed days grey.
 */
public class HabitosDecorator implements DayViewDecorator {
    private final HashSet<CalendarDay> dates;
    private final int color;

    public HabitosDecorator(Context context, HashSet<CalendarDay> dates, boolean completed) {
        // The set is kept, not copied, so later changes to the caller's set change which days
        // match.
        this.dates = dates;
        this.color = ContextCompat.getColor(context, completed ? R.color.colorAccent : R.color.grey);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return dates.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setBackgroundDrawable(new ColorDrawable(color));
    }
}
