package com.zensatra.statistics.sdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting and Unix time stamps.
 */
public class DateUtil {
    /**
     * Formats the date in the default time zone, e.g. pattern "yyyy-MM-dd HH:mm:ss".
     */
    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * Seconds since the epoch.
     */
    public static int dateToStamp(Date date) {
        return (int) (date.getTime() / 1000L);
    }
}
