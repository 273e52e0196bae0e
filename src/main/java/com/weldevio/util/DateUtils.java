/*
 * Formats a Date as text in the device's default locale and time zone, returning an empty string
 * instead of throwing when formatting fails.
 */
package com.weldevio.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Class for date manipulation.
 */

public class DateUtils {

    /**
     * Month, day and two-digit year, then a 12-hour clock with an AM/PM marker.
     */
    private static final String DATE_TIME = "MM/dd/yy, hh:mm a";

    public static String format(Date date, String pattern) {
        String dateString = "";
        try {
            SimpleDateFormat outDate = new SimpleDateFormat(pattern, Locale.getDefault());
            TimeZone tz = Calendar.getInstance().getTimeZone();
            outDate.setTimeZone(tz);
            dateString = outDate.format(date);
        } catch (Exception e) {

        }

        return dateString;
    }

    public static String getDate(Date date) {
        return format(date, DATE_TIME);
    }
}
