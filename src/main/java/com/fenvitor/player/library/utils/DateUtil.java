/*
 * Static helpers that turn dates into display strings. They produce a UTC timestamp, a localized
 * "day month" with month names taken from StringsManager resources, an "h a" hour, relative "time
 * ago" labels and mm:ss durations. They also count calendar-day differences for the yesterday
 * checks. The formatters are shared static instances set up in the static block.
 */
package com.fenvitor.player.library.utils;

import android.text.format.DateUtils;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    /**
     * Its time zone is set to UTC in the static block, so format yields UTC wall-clock time.
     */
    private static SimpleDateFormat dateFormatUTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH); // dont change format!!!
    /**
     * No time zone is set on it, so it formats in the device default zone.
     */
    private static SimpleDateFormat hourMinFormat; // similar to above, initialized below
    /**
     * Indexed by Calendar.MONTH, which runs from 0 for January to 11 for December.
     */
    private static final List<Integer> MONTH_CODES = Arrays.asList(R.string.an_january_short, R.string.an_february_short,
            R.string.an_march_short, R.string.an_april_short, R.string.an_may_short, R.string.an_june_short,
            R.string.an_july_short, R.string.an_august_short, R.string.an_september_short, R.string.an_october_short,
            R.string.an_november_short, R.string.an_december_short);
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;

    static {
        dateFormatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
        hourMinFormat = new SimpleDateFormat("h a", Locale.ENGLISH); // example: 12 PM
    }

    /**
     * Get the UTC date as string
     */
    public static String getUTCTime() {
        return dateFormatUTC.format(new Date());
    }

    /**
     * Get the UTC date
     */
    public static Date getUTCDate() {
        try {
            // Formatting and then parsing in the same UTC format gives back the current instant
            // cut to whole seconds, or null on ParseException.
            return dateFormatUTC.parse(getUTCTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Get the format of the date
     */
    public static String getLocalizedShortDate(final Date date) {

        String shortDate = "";

        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);
            // For 5 March this gives "5 " followed by the an_march_short string.
            shortDate = day + " " + StringsManager.getInstance().getString(MONTH_CODES.get(month));
        }

        return shortDate;
    }

    public static String getLocalizedShortDay(final Date date) {
        // With a null date both date parts come back empty, leaving only the an_at string between
        // spaces.
        return getLocalizedShortDate(date) + " " + StringsManager.getInstance().getString(R.string.an_at) + " " + getHourMin(date);
    }

    public static String getLocalizedMonth(final Date date) {

        String shortDate = "";

        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int month = calendar.get(Calendar.MONTH);
            // Returns the short month name, or an empty string for null.
            shortDate = StringsManager.getInstance().getString(MONTH_CODES.get(month));
        }

        return shortDate;
    }

    public static String getDay(final Date date) {
        String day = "";
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // The day of month in the default zone, as a string without padding.
            day = calendar.get(Calendar.DAY_OF_MONTH) + "";
        }
        return day;
    }

    /**
     * Get the hour with AM/PM marker from a given date
     */
    public static String getHourMin(final Date date) {
        String formatedDate = "";
        try {
            // Formatting a null date throws, which is caught so that an empty string is returned.
            formatedDate = hourMinFormat.format(date);
        } catch (Exception e) {
            // catch this exception because we sent a null argument
        }
        return formatedDate;
    }

    /**
     * is the date being compared today
     */
    public static boolean isToday(Date date) {
        // DateUtils.isToday compares against the current day in the default zone; date must be
        // non-null.
        return DateUtils.isToday(date.getTime());
    }

    public static boolean isYesterday(final Date date) {
        // Uses dateDiff, so "yesterday" means a calendar-day difference of exactly 1.
        return dateDiff(date) == 1;
    }

    public static boolean isPreviousYesterday(final Date date) {
        // True when the date falls two or more calendar days before today; future dates give a
        // negative difference.
        return dateDiff(date) > 1;
    }

    /**
     * Get the time ago
     */
    public static String getTimeAgo(final Date date) {

        if (date == null) {
            return "";
        }

        long time = date.getTime();

        // Values below 1,000,000,000,000 are taken as seconds, so 1,500,000,000 becomes
        // 1,500,000,000,000 ms.
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= SECOND_MILLIS;
        }

        long now = Calendar.getInstance().getTime().getTime();
        // Future or non-positive times are shown as "now" instead of a negative difference.
        if (time > now || time <= 0) {
            return StringsManager.getInstance().getString(R.string.an_now);
        }

        final long diff = now - time;

        // miliseconds in the past
        if (diff <= SECOND_MILLIS) {
            return StringsManager.getInstance().getString(R.string.an_now);
        }

        // seconds in the past
        if (diff > SECOND_MILLIS && diff < SECOND_MILLIS * 2) {
            // Only a diff strictly between 1000 and 2000 ms reaches the singular "second ago"
            // label.
            return getString(R.string.an_placeholder_second_ago);
        }

        if (diff > SECOND_MILLIS && diff < MINUTE_MILLIS) {
            // Whole seconds, rounded down: a diff of 45,300 ms gives 45.
            return dateDisplay(diff / SECOND_MILLIS, R.string.an_placeholder_seconds_ago);
        }

        // minutes in the past
        if (diff < MINUTE_MILLIS * 2) {
            // A diff from one minute up to two minutes gives the singular minute label.
            return getString(R.string.an_placeholder_minute_ago);
        }

        if (diff < 50 * MINUTE_MILLIS) {
            // Covers 2 to under 50 minutes; 49 minutes 59 seconds still gives 49.
            return dateDisplay(diff / MINUTE_MILLIS, R.string.an_placeholder_minutes_ago);
        }

        // hours in the past
        if (diff < 90 * MINUTE_MILLIS) {
            // From 50 up to 90 minutes the label is the single "hour ago".
            return getString(R.string.an_placeholder_hour_ago);
        }

        if (diff < 24 * HOUR_MILLIS) {
            // Whole hours, rounded down: 5 h 30 min gives 5, and 100 minutes gives 1.
            return dateDisplay(diff / HOUR_MILLIS, R.string.an_placeholder_hours_ago);
        }

        if (diff < 48 * HOUR_MILLIS) {
            // This uses elapsed time of 24 to 48 hours, not calendar days as isYesterday does.
            return StringsManager.getInstance().getString(R.string.an_yesterday);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        // Anything 48 hours or older falls back to the same "day month" form as
        // getLocalizedShortDate.
        return day + " " + StringsManager.getInstance().getString(MONTH_CODES.get(month));
    }

    /**
     * Please replace dynamic elements with this kind of data '%something%'
     */
    private static String dateDisplay(final long time, final int key) {
        // The resource text must contain %number%, which is replaced by the count.
        return StringsManager.getInstance().getString(key).replace("%number%", time + "");
    }

    private static String getString(final int key) {
        return StringsManager.getInstance().getString(key);
    }

    public static String secondsToString(final long seconds) {
        // Minutes are not wrapped into hours: 125 gives "02:05" and 3725 gives "62:05".
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Returns the day difference
     */
    private static int dateDiff(final Date date) {
        // Compares DAY_OF_YEAR values, counting the days of each earlier year, in the default zone,
        // ignoring time of day. The date must be non-null.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int dateDay = calendar.get(Calendar.DAY_OF_YEAR);

        Calendar current = Calendar.getInstance();
        int currentDay = current.get(Calendar.DAY_OF_YEAR);
        while (calendar.get(Calendar.YEAR) < current.get(Calendar.YEAR)) {
            // Each earlier year subtracts its real length, 365 or 366. For example, 31 December of
            // a 365-day year is day 365; on 2 January this makes it 0, so the result is 2.
            dateDay -= calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
            calendar.add(Calendar.YEAR, 1);
        }

        return currentDay - dateDay;
    }
}
