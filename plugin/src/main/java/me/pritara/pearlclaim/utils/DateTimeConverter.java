package me.pritara.pearlclaim.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Converts between epoch milliseconds and formatted dates in the JVM's default time zone.
 */
public class DateTimeConverter {

    /**
     * Used only by dateToLong; longToDate takes its pattern as a parameter.
     */
    private static final String DATE_FORMAT = "MM-dd-yyyy HH:mm:ss";

    // Converts String representation of date-time to epoch milliseconds
    public long dateToLong(String dateStr) throws ParseException {
        // Formatter for Date class
        DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);

        // Parse the String to Date
        Date date = dateFormat.parse(dateStr);

        // Get the epoch milliseconds
        return date.getTime();
    }

    // Converts epoch milliseconds to String representation of date-time
    public static String longToDate(long timestamp, String pattern) {
        // Create a Date object from the long representing milliseconds since epoch
        Date date = new Date(timestamp);

        // Formatter for Date class
        DateFormat dateFormat = new SimpleDateFormat(pattern);

        // Format the Date to String
        return dateFormat.format(date);
    }

    // Returns the long representation of the current date-time
    public long currentDateTimeToLong() {
        // Get the current date and time
        Date currentDate = new Date();

        // Get the epoch milliseconds of the current date-time
        return currentDate.getTime();
    }
    // Returns the long representation of the current date-time + minutes
    public static long getDateAfterMinutes(int minutesToAdd) {
        // Get the current date and time
        Calendar calendar = Calendar.getInstance();

        // Add minutes to the current time
        calendar.add(Calendar.MINUTE, minutesToAdd);

        // Get the epoch milliseconds of the modified date-time
        return calendar.getTimeInMillis();
    }
}
