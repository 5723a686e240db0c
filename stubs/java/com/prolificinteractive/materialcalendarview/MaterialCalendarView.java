// Stand-in for material-calendarview 2.x (com.prolificinteractive.materialcalendarview): a small month view.
// Previous/next buttons over a grid of the month's days; each day is decorated by the decorators whose
// shouldDecorate accepts it; a tap selects the day and tells the listener.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.TextStyle;
import org.threeten.bp.temporal.WeekFields;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MaterialCalendarView extends LinearLayout {
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private final List<TextView> dayViews = new ArrayList<>();
    private final TextView title;
    private final LinearLayout grid;
    private final int selectionColor;
    private LocalDate month;
    private CalendarDay selected;
    private OnDateSelectedListener listener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    /**
     * In this stub the XML attributes go only to the LinearLayout superclass, and the selection
     * colour always comes from the theme's accent or dark grey. The library also reads its own
     * calendar attributes, such as the selection colour, from the layout.
     */
    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedValue accent = new TypedValue();
        selectionColor = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
                && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT ? accent.data : Color.DKGRAY;
        month = today().withDayOfMonth(1);
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(18);
        // Months change only through these two buttons in this stub. The library's month view is a
        // pager that also moves between months by swiping.
        header.addView(monthButton("<", -1));
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(monthButton(">", 1));
        addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        showMonth();
    }

    public void addDecorator(DayViewDecorator decorator) {
        decorators.add(decorator);
        invalidateDecorators();
    }

    public void invalidateDecorators() {
        CalendarDay today = CalendarDay.from(today());
        for (TextView cell : dayViews) {
            CalendarDay day = (CalendarDay) cell.getTag();
            DayViewFacade facade = new DayViewFacade();
            for (DayViewDecorator decorator : decorators) {
                if (decorator.shouldDecorate(day)) {
                    decorator.decorate(facade);
                }
            }
            SpannableString number = new SpannableString(String.valueOf(day.getDay()));
            for (Object span : facade.spans) {
                number.setSpan(span, 0, number.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (day.equals(today)) {
                number.setSpan(new StyleSpan(Typeface.BOLD), 0, number.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            cell.setText(number);
            Drawable background = facade.background;
            if (background != null && background.getConstantState() != null) {
                background = background.getConstantState().newDrawable().mutate();
            }
            cell.setBackground(background);
        }
        showSelection();
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedDate(CalendarDay date) {
        selected = date;
        showSelection();
    }

    private Button monthButton(String text, int months) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(v -> {
            month = month.plusMonths(months);
            showMonth();
        });
        return button;
    }

    private void showMonth() {
        Locale locale = Locale.getDefault();
        title.setText(DateTimeFormatter.ofPattern("MMMM yyyy", locale).format(month));
        grid.removeAllViews();
        dayViews.clear();
        DayOfWeek firstDay = WeekFields.of(locale).getFirstDayOfWeek();
        LinearLayout row = addRow();
        for (int i = 0; i < 7; i++) {
            addCell(row, firstDay.plus(i).getDisplayName(TextStyle.SHORT, locale)).setTextSize(12);
        }
        row = addRow();
        int blanks = (month.getDayOfWeek().getValue() - firstDay.getValue() + 7) % 7;
        for (int i = 0; i < blanks; i++) {
            addCell(row, "");
        }
        for (int d = 1; d <= month.lengthOfMonth(); d++) {
            if (row.getChildCount() == 7) {
                row = addRow();
            }
            CalendarDay day = CalendarDay.from(month.withDayOfMonth(d));
            TextView cell = addCell(row, String.valueOf(d));
            cell.setTag(day);
            cell.setOnClickListener(v -> {
                selected = day;
                showSelection();
                if (listener != null) {
                    listener.onDateSelected(this, day, true);
                }
            });
            dayViews.add(cell);
        }
        while (row.getChildCount() < 7) {
            addCell(row, "");
        }
        invalidateDecorators();
    }

    private void showSelection() {
        float density = getResources().getDisplayMetrics().density;
        for (TextView cell : dayViews) {
            GradientDrawable ring = null;
            if (cell.getTag().equals(selected)) {
                ring = new GradientDrawable();
                ring.setShape(GradientDrawable.OVAL);
                ring.setStroke(Math.round(2 * density), selectionColor);
            }
            cell.setForeground(ring);
        }
    }

    private LinearLayout addRow() {
        LinearLayout row = new LinearLayout(getContext());
        grid.addView(row, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        return row;
    }

    private TextView addCell(LinearLayout row, String text) {
        // The room below the number is for the dots that decorators' spans draw under it.
        float density = getResources().getDisplayMetrics().density;
        TextView cell = new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setTextSize(16);
        cell.setPadding(0, Math.round(8 * density), 0, Math.round(16 * density));
        cell.setText(text);
        row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return cell;
    }

    private static LocalDate today() {
        Calendar now = Calendar.getInstance();
        return LocalDate.of(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
    }
}
