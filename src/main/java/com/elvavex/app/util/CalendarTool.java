package com.elvavex.app.util;

import java.util.Calendar;

/**
 * Converts a Gregorian date to the Iranian (Solar Hijri) calendar, using the 33-year arithmetic
 * cycle. For example 2016-03-20 is 1395/1/1.
 */
public class CalendarTool {

    private static final int[] GREGORIAN_DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    private int iranianYear;
    private int iranianMonth;
    private int iranianDay;

    /**
     * Starts at today's date on the device.
     */
    public CalendarTool() {
        Calendar calendar = Calendar.getInstance();
        setGregorianDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The month is 1-based: 1 is January.
     */
    public CalendarTool(int year, int month, int day) {
        setGregorianDate(year, month, day);
    }

    public void setGregorianDate(int year, int month, int day) {
        int gy2 = (month > 2) ? (year + 1) : year;
        long days = 355666 + (365L * year) + ((gy2 + 3) / 4) - ((gy2 + 99) / 100) + ((gy2 + 399) / 400)
                + day + GREGORIAN_DAYS_BEFORE_MONTH[month - 1];
        long jy = -1595 + (33 * (days / 12053));
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        // The first six months have 31 days, the next five 30, and Esfand 29 or 30.
        if (days < 186) {
            iranianMonth = 1 + (int) (days / 31);
            iranianDay = 1 + (int) (days % 31);
        } else {
            iranianMonth = 7 + (int) ((days - 186) / 30);
            iranianDay = 1 + (int) ((days - 186) % 30);
        }
        iranianYear = (int) jy;
    }

    /**
     * Year/month/day without zero padding, e.g. "1395/1/1".
     */
    public String getIranianDate() {
        return iranianYear + "/" + iranianMonth + "/" + iranianDay;
    }

    public int getIranianYear() {
        return iranianYear;
    }
}
