/*
 * Formats instants as local wall-clock text for a place known only by its UTC offset, whatever the
 * device's time zone. format adds the offset and formats in UTC, and the public methods choose the
 * locale: formatTime uses the default locale, while formatLocalized and formatDate use the app's
 * configured locale. formatCurrentDay alone uses the device's own time zone and the current
 * moment.
 */
package com.calrelio.hbapps.weather.forecast.helpers;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats instants for a place whose UTC offset (in milliseconds) is known: the instant is shifted
 * by the offset and formatted as UTC.
 */
public class DateTimeFormatter {

    private static String format(long millis, int offset, String pattern, Locale locale) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Example: millis 0 with offset 3,600,000 and "HH:mm" gives "01:00", the place's local
        // time.
        return format.format(new Date(millis + offset));
    }

    public static String formatTime(long millis, int offset, String pattern) {
        return format(millis, offset, pattern, Locale.getDefault());
    }

    public static String formatLocalized(long millis, int offset, String pattern, Context context) {
        return format(millis, offset, pattern, context.getResources().getConfiguration().locale);
    }

    public static String formatDate(long millis, int offset, Context context) {
        // "MMM dd" gives, for example, "Dec 16" in an English locale.
        return formatLocalized(millis, offset, "MMM dd", context);
    }

    public static String formatCurrentTime(int offset, String pattern) {
        return formatTime(System.currentTimeMillis(), offset, pattern);
    }

    /** Today's date on the device, e.g. "Monday, December 16". */
    public static String formatCurrentDay(Context context) {
        SimpleDateFormat format = new SimpleDateFormat("EEEE, MMMM dd", context.getResources().getConfiguration().locale);
        return format.format(new Date());
    }
}
