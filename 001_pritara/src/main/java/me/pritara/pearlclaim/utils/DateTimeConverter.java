/*
 * Converts between epoch milliseconds and text in month-day-year, 24-hour form, in the JVM's
 * default time zone.
 */
package me.pritara.pearlclaim.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeConverter {

    private static final String DATE_FORMAT = "MM-dd-yyyy HH:mm:ss";

    public long dateToLong(String dateStr) throws ParseException {
        // A new formatter per call means no SimpleDateFormat, which is not thread-safe, is shared
        // between callers.
        DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        Date date = dateFormat.parse(dateStr);
        return date.getTime();
    }

    public String longToDate(long timestamp) {
        Date date = new Date(timestamp);
        DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        return dateFormat.format(date);
    }

    public long currentDateTimeToLong() {
        Date currentDate = new Date();
        return currentDate.getTime();
    }

}
