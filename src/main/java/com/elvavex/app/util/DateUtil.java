/*
 * Date helpers that parse a timestamp without a zone, replace dashes with slashes in a date
 * string, and format epoch millis as local clock time followed by the Iranian date computed by
 * CalendarTool.
 */
package com.elvavex.app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * DateUtil is a helper class for handling dates
 */
public class DateUtil {

    /**
     * Converts string as date with format : "yyyy-MM-dd'T'HH:mm:ss"
     */
    public static Date getDate(String s) throws ParseException {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe, and
        // the text is read in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        return sdf.parse(s);
    }

    public static String getReformatPersianDate(String date) {
        return date.replace("-", "/");
    }

    public static String getPersianDateFromMillis(long millis) {
        CalendarTool tool = new CalendarTool();
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(millis);
        // Calendar.MONTH is zero-based, so one is added to give months 1 to 12.
        tool.setGregorianDate(instance.get(Calendar.YEAR), instance.get(Calendar.MONTH) + 1, instance.get(Calendar.DATE));
        // The fields are not zero-padded, so 09:05:03 comes out as "9:5:3 | " followed by the
        // Iranian date.
        return "" + instance.get(Calendar.HOUR_OF_DAY) + ":" + instance.get(Calendar.MINUTE) + ":" + instance.get(Calendar.SECOND) + " | " + tool.getIranianDate();
    }
}
