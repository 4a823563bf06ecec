/*
 * Fills year, month, day, hour and minute wheels from number lists and reads them back as text.
 * initDateTimePicker must run before getTime, because it gives each wheel its adapter and starting
 * item. Wheel positions are indexes that offsets turn into values: the year index plus 1900, and
 * the month and day indexes plus one. A listener on the year and month wheels rebuilds the day
 * wheel so it always holds the chosen month's length, and without time the hour and minute wheels
 * are hidden.
 */
package com.evlalin.user.util.wheelview;

import android.view.View;

import com.evlalin.user.R;
import com.evlalin.user.util.area.AreaWheel;
import com.evlalin.user.util.area.ArrayWheelAdapter;
import com.evlalin.user.util.area.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Date (and time) wheels inside a popup view that holds the wheels wheel_year, wheel_month,
 * wheel_day, wheel_hour and wheel_min. getTime gives "yyyy-M-d H:m" (without time: "yyyy-M-d").
 */
public class WheelMain {

    private static final int START_YEAR = 1900, END_YEAR = 2100;

    public int screenHeight;

    private final View view;
    private final boolean hasTime;
    private final AreaWheel wvYear, wvMonth, wvDay, wvHour, wvMin;

    public WheelMain(View view, boolean hasTime) {
        this.view = view;
        this.hasTime = hasTime;
        wvYear = (AreaWheel) view.findViewById(R.id.wheel_year);
        wvMonth = (AreaWheel) view.findViewById(R.id.wheel_month);
        wvDay = (AreaWheel) view.findViewById(R.id.wheel_day);
        wvHour = (AreaWheel) view.findViewById(R.id.wheel_hour);
        wvMin = (AreaWheel) view.findViewById(R.id.wheel_min);
    }

    /**
     * month is 0-based, as in Calendar.
     */
    public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
        wvYear.setViewAdapter(new ArrayWheelAdapter(view.getContext(), numbers(START_YEAR, END_YEAR)));
        // The year item is the offset from 1900, so 1990 is item 90.
        wvYear.setCurrentItem(year - START_YEAR);
        wvMonth.setViewAdapter(new ArrayWheelAdapter(view.getContext(), numbers(1, 12)));
        wvMonth.setCurrentItem(month);
        // The day wheel gets the month's length before the starting day item is placed on it.
        updateDays();
        wvDay.setCurrentItem(day - 1);

        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(AreaWheel wheel, int oldValue, int newValue) {
                updateDays();
            }
        };
        wvYear.addChangingListener(listener);
        wvMonth.addChangingListener(listener);

        wvHour.setViewAdapter(new ArrayWheelAdapter(view.getContext(), numbers(0, 23)));
        wvHour.setCurrentItem(hour);
        wvMin.setViewAdapter(new ArrayWheelAdapter(view.getContext(), numbers(0, 59)));
        wvMin.setCurrentItem(minute);
        wvHour.setVisibility(hasTime ? View.VISIBLE : View.GONE);
        wvMin.setVisibility(hasTime ? View.VISIBLE : View.GONE);
    }

    /**
     * The day wheel holds the days of the chosen month; the chosen day stays where it can.
     */
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Starts from a cleared calendar on day 1 of the chosen month, with the month index
        // 0-based as Calendar expects.
        calendar.set(START_YEAR + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int current = wvDay.getCurrentItem();
        wvDay.setViewAdapter(new ArrayWheelAdapter(view.getContext(), numbers(1, days)));
        // Keeps the old day if the new month has it and otherwise takes the last day: the 31st
        // (item 30) becomes the 29th (item 28) in February 2000.
        wvDay.setCurrentItem(Math.min(current, days - 1));
    }

    public String getTime() {
        StringBuilder sb = new StringBuilder();
        // No zero padding is added, so a date comes out like 2000-2-5 9:7.
        sb.append(START_YEAR + wvYear.getCurrentItem()).append("-")
                .append(wvMonth.getCurrentItem() + 1).append("-")
                .append(wvDay.getCurrentItem() + 1);
        if (hasTime) {
            sb.append(" ").append(wvHour.getCurrentItem()).append(":").append(wvMin.getCurrentItem());
        }
        return sb.toString();
    }

    private static List<String> numbers(int from, int to) {
        List<String> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }
}
