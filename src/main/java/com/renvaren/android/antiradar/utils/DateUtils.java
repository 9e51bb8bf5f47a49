package com.renvaren.android.antiradar.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers for the timers: a midnight base plus elapsed time, formatted as a clock reading.
 */
public class DateUtils {

    /**
     * Midnight (local time) of the given date's day.
     */
    public static Date startDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date addSecond(Date date) {
        return new Date(date.getTime() + 1000);
    }

    public static String dateFormat(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
