/*
 * Draws a coloured dot on a fixed set of days in a MaterialCalendarView. The dates are copied into
 * a HashSet at construction, so later changes to the caller's collection have no effect. Matching
 * uses CalendarDay equality.
 */
package com.obbetix.log.decorators;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.Collection;
import java.util.HashSet;

public class SelectedDatesDecorator implements DayViewDecorator {
    private int color;
    private HashSet<CalendarDay> dates;

    public SelectedDatesDecorator(int color, Collection<CalendarDay> dates) {
        this.color = color;
        this.dates = new HashSet<>(dates);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return dates.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        // 5 is the dot radius passed to DotSpan.
        view.addSpan(new DotSpan(5, color));
    }
}
