/*
 * Static date and duration helpers built on Calendar, SimpleDateFormat and TimeUnit, all in the
 * device's default time zone and locale unless a zone is set explicitly. They cover string/Date
 * conversion, clamping a day to its first or last millisecond, formatting second counts as
 * clock-style or abbreviated durations, date arithmetic, and localized day and month names. Every
 * method creates its own Calendar or formatter, so no state is shared between calls. The GMT
 * conversion reuses convertStringToDate, and getOffsetUTC builds on that conversion.
 */
package com.norsaria.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.norsaria.kulturegeek.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Only static members; the private constructor prevents instances.
 */
public class DateUtils {

    private DateUtils() {
        //not called
    }

    @SuppressLint("SimpleDateFormat")
    public static String convertDateToString(Date date, String dateFormat) {
        // A new SimpleDateFormat per call in the default locale and zone; an invalid pattern
        // throws IllegalArgumentException.
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        return format.format(date);
    }

    @SuppressLint("SimpleDateFormat")
    public static String convertDateToString(long date, String dateFormat) {
        // Same as the Date overload, with date taken as epoch milliseconds.
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        return format.format(date);
    }

    @SuppressLint("SimpleDateFormat")
    public static Date convertStringToDate(String date, String dateFormat) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        Date resultDate = new Date();
        // The returned value comes only from parse; the earlier new Date() is overwritten before
        // use.
        resultDate = format.parse(date);

        return resultDate;
    }

    /**
     * Copies year, month and day from date into a fresh Calendar in the default zone, then zeroes
     * the time fields, giving the epoch millis of that day's start. Fields are read in date's own
     * zone, so a Calendar set to another zone maps its calendar day onto the device zone.
     */
    public static long getDateInMillisecondsAtMidnight(Calendar date) {

        Calendar dateAtMidnight = Calendar.getInstance();
        dateAtMidnight.set(Calendar.YEAR, date.get(Calendar.YEAR));
        dateAtMidnight.set(Calendar.MONTH, date.get(Calendar.MONTH));
        dateAtMidnight.set(Calendar.DAY_OF_MONTH, date.get(Calendar.DAY_OF_MONTH));
        dateAtMidnight.set(Calendar.HOUR_OF_DAY, 0);
        dateAtMidnight.set(Calendar.MINUTE, 0);
        dateAtMidnight.set(Calendar.SECOND, 0);
        dateAtMidnight.set(Calendar.MILLISECOND, 0);

        return dateAtMidnight.getTimeInMillis();
    }

    /**
     * Same day-start computation as the Calendar overload, with the day read from date in the
     * default zone.
     */
    public static long getDateInMillisecondsAtMidnight(Date date) {

        Calendar cDate = Calendar.getInstance();
        cDate.setTime(date);

        Calendar dateAtMidnight = Calendar.getInstance();
        dateAtMidnight.set(Calendar.YEAR, cDate.get(Calendar.YEAR));
        dateAtMidnight.set(Calendar.MONTH, cDate.get(Calendar.MONTH));
        dateAtMidnight.set(Calendar.DAY_OF_MONTH, cDate.get(Calendar.DAY_OF_MONTH));
        dateAtMidnight.set(Calendar.HOUR_OF_DAY, 0);
        dateAtMidnight.set(Calendar.MINUTE, 0);
        dateAtMidnight.set(Calendar.SECOND, 0);
        dateAtMidnight.set(Calendar.MILLISECOND, 0);

        return dateAtMidnight.getTimeInMillis();
    }

    /**
     * Like getDateInMillisecondsAtMidnight(Calendar), but returns a Date.
     */
    public static Date getDateAtMidnight(Calendar date) {

        Calendar dateAtMidnight = Calendar.getInstance();
        dateAtMidnight.set(Calendar.YEAR, date.get(Calendar.YEAR));
        dateAtMidnight.set(Calendar.MONTH, date.get(Calendar.MONTH));
        dateAtMidnight.set(Calendar.DAY_OF_MONTH, date.get(Calendar.DAY_OF_MONTH));
        dateAtMidnight.set(Calendar.HOUR_OF_DAY, 0);
        dateAtMidnight.set(Calendar.MINUTE, 0);
        dateAtMidnight.set(Calendar.SECOND, 0);
        dateAtMidnight.set(Calendar.MILLISECOND, 0);

        return dateAtMidnight.getTime();
    }

    /**
     * Like getDateInMillisecondsAtMidnight(Date), but returns a Date.
     */
    public static Date getDateAtMidnight(Date date) {

        Calendar cDate = Calendar.getInstance();
        cDate.setTime(date);

        Calendar dateAtMidnight = Calendar.getInstance();
        dateAtMidnight.set(Calendar.YEAR, cDate.get(Calendar.YEAR));
        dateAtMidnight.set(Calendar.MONTH, cDate.get(Calendar.MONTH));
        dateAtMidnight.set(Calendar.DAY_OF_MONTH, cDate.get(Calendar.DAY_OF_MONTH));
        dateAtMidnight.set(Calendar.HOUR_OF_DAY, 0);
        dateAtMidnight.set(Calendar.MINUTE, 0);
        dateAtMidnight.set(Calendar.SECOND, 0);
        dateAtMidnight.set(Calendar.MILLISECOND, 0);

        return dateAtMidnight.getTime();
    }


    /**
     * Sets the time to 23:59:59.999, the last millisecond of the same day, so it can serve as an
     * inclusive upper bound paired with the midnight methods.
     */
    public static long getDateInMillisecondsAtEndDay(Calendar date) {

        Calendar dateAtMidnight = Calendar.getInstance();
        dateAtMidnight.set(Calendar.YEAR, date.get(Calendar.YEAR));
        dateAtMidnight.set(Calendar.MONTH, date.get(Calendar.MONTH));
        dateAtMidnight.set(Calendar.DAY_OF_MONTH, date.get(Calendar.DAY_OF_MONTH));
        dateAtMidnight.set(Calendar.HOUR_OF_DAY, 23);
        dateAtMidnight.set(Calendar.MINUTE, 59);
        dateAtMidnight.set(Calendar.SECOND, 59);
        dateAtMidnight.set(Calendar.MILLISECOND, 999);

        return dateAtMidnight.getTimeInMillis();
    }

    /**
     * End-of-day millis for a Date, using the default zone to pick the day.
     */
    public static long getDateInMillisecondsAtEndDay(Date date) {

        Calendar cDate = Calendar.getInstance();
        cDate.setTime(date);

        Calendar dateAtMidnight = Calendar.getInstance();
        dateAtMidnight.set(Calendar.YEAR, cDate.get(Calendar.YEAR));
        dateAtMidnight.set(Calendar.MONTH, cDate.get(Calendar.MONTH));
        dateAtMidnight.set(Calendar.DAY_OF_MONTH, cDate.get(Calendar.DAY_OF_MONTH));
        dateAtMidnight.set(Calendar.HOUR_OF_DAY, 23);
        dateAtMidnight.set(Calendar.MINUTE, 59);
        dateAtMidnight.set(Calendar.SECOND, 59);
        dateAtMidnight.set(Calendar.MILLISECOND, 999);

        return dateAtMidnight.getTimeInMillis();
    }

    /**
     * End-of-day counterpart of getDateAtMidnight(Calendar).
     */
    public static Date getDateAtEndDay(Calendar date) {

        Calendar dateAtMidnight = Calendar.getInstance();
        dateAtMidnight.set(Calendar.YEAR, date.get(Calendar.YEAR));
        dateAtMidnight.set(Calendar.MONTH, date.get(Calendar.MONTH));
        dateAtMidnight.set(Calendar.DAY_OF_MONTH, date.get(Calendar.DAY_OF_MONTH));
        dateAtMidnight.set(Calendar.HOUR_OF_DAY, 23);
        dateAtMidnight.set(Calendar.MINUTE, 59);
        dateAtMidnight.set(Calendar.SECOND, 59);
        dateAtMidnight.set(Calendar.MILLISECOND, 999);

        return dateAtMidnight.getTime();
    }

    /**
     * End-of-day counterpart of getDateAtMidnight(Date).
     */
    public static Date getDateAtEndDay(Date date) {

        Calendar cDate = Calendar.getInstance();
        cDate.setTime(date);

        Calendar dateAtMidnight = Calendar.getInstance();
        dateAtMidnight.set(Calendar.YEAR, cDate.get(Calendar.YEAR));
        dateAtMidnight.set(Calendar.MONTH, cDate.get(Calendar.MONTH));
        dateAtMidnight.set(Calendar.DAY_OF_MONTH, cDate.get(Calendar.DAY_OF_MONTH));
        dateAtMidnight.set(Calendar.HOUR_OF_DAY, 23);
        dateAtMidnight.set(Calendar.MINUTE, 59);
        dateAtMidnight.set(Calendar.SECOND, 59);
        dateAtMidnight.set(Calendar.MILLISECOND, 999);

        return dateAtMidnight.getTime();
    }

    //The input value is seconds
    public static String getTimeInDigits(Context context, long time) {

        // Each unit is the whole count minus what the larger unit already covers. For time 90061:
        // day 1, hours 25 - 24 = 1, minute 1501 - 25 * 60 = 1, second 90061 - 1501 * 60 = 1.
        int day = (int) TimeUnit.SECONDS.toDays(time);
        long hours = TimeUnit.SECONDS.toHours(time) - (day * 24);
        long minute = TimeUnit.SECONDS.toMinutes(time) - (TimeUnit.SECONDS.toHours(time) * 60);
        long second = TimeUnit.SECONDS.toSeconds(time) - (TimeUnit.SECONDS.toMinutes(time) * 60);

        DecimalFormat formatter = new DecimalFormat("00");

        // Gives "HH:mm:ss" with two-digit padding; hours stay below 24 because whole days are
        // split off.
        String timeInDigits = formatter.format(hours) + ":" + formatter.format(minute) + ":" + formatter.format(second);

        // With at least one day, the seconds are dropped and the colons become units. For 90061
        // the text goes "1<day> 01:01:01" to "1<day> 01:01:" and then "1<day> 01h01<minute>".
        if (day > 0) {
            timeInDigits = String.format("%d", day) + context.getString(R.string.abb_day) + " " + timeInDigits;
            //Replace : by h or minute
            timeInDigits = timeInDigits.substring(0, timeInDigits.lastIndexOf(":") + 1).replaceFirst(":", "h");
            timeInDigits = timeInDigits.replaceFirst(":", context.getString(R.string.abb_minute));
        }

        return timeInDigits;
    }

    //The input value is seconds
    public static String getTimeInDigitsWithAbbreviation(Context context, long time) {

        // Same day, hour, minute and second split as getTimeInDigits.
        int day = (int) TimeUnit.SECONDS.toDays(time);
        long hours = TimeUnit.SECONDS.toHours(time) - (day * 24);
        long minute = TimeUnit.SECONDS.toMinutes(time) - (TimeUnit.SECONDS.toHours(time) * 60);
        long second = TimeUnit.SECONDS.toSeconds(time) - (TimeUnit.SECONDS.toMinutes(time) * 60);

        DecimalFormat formatter = new DecimalFormat("00");

        // Each part carries its abbreviation and the parts are separated by colons, e.g. 3725
        // seconds gives "01<h>:02<m>:05<s>".
        String timeInDigits = formatter.format(hours) + context.getString(R.string.abb_hour) + ":" + formatter.format(minute) + context.getString(R.string.abb_minute) + ":" + formatter.format(second) + context.getString(R.string.abb_seconds);
        if (day > 0) {
            timeInDigits = String.format("%d", day) + context.getString(R.string.abb_day) + ":" + timeInDigits;
            // When days are present, everything after the last colon is cut, so 90061 becomes
            // "1<d>:01<h>:01<m>" without seconds.
            timeInDigits = timeInDigits.substring(0, timeInDigits.lastIndexOf(":"));
        }

        return timeInDigits;
    }

    /**
     * Formats time in seconds as minutes and seconds, or as hours and minutes when at least one
     * hour is present. Hours are not reduced by days, so 90000 seconds reports 25 hours.
     */
    public static String getShortTimeInDigitsWithAbbreviation(Context context, long time) {

        long hours = TimeUnit.SECONDS.toHours(time);
        long minute = TimeUnit.SECONDS.toMinutes(time) - (TimeUnit.SECONDS.toHours(time) * 60);
        long second = TimeUnit.SECONDS.toSeconds(time) - (TimeUnit.SECONDS.toMinutes(time) * 60);

        DecimalFormat formatter = new DecimalFormat("00");

        String timeInDigits = formatter.format(minute) + context.getString(R.string.abb_minute) + formatter.format(second) + context.getString(R.string.abb_seconds);
        if (hours > 0) {
            timeInDigits = hours + context.getString(R.string.abb_hour) + timeInDigits;
            // Cuts just after the first character of the last minute abbreviation, which drops the
            // seconds. For 3725 seconds, "1<h>02<m>05<s>" becomes "1<h>02" plus that character; a
            // longer abbreviation keeps only its first character.
            timeInDigits = timeInDigits.substring(0, timeInDigits.lastIndexOf(context.getString(R.string.abb_minute)) + 1);
        }

        return timeInDigits;
    }

    /**
     * Hour within the day, e.g. 90061 seconds gives 1.
     */
    public static long getHourInTimeInSeconds(long time) {
        int day = (int) TimeUnit.SECONDS.toDays(time);
        return TimeUnit.SECONDS.toHours(time) - (day * 24);
    }

    /**
     * Minute within the hour, e.g. 3725 seconds gives 2.
     */
    public static long getMinuteInTimeInSeconds(long time) {
        return TimeUnit.SECONDS.toMinutes(time) - (TimeUnit.SECONDS.toHours(time) * 60);
    }

    /**
     * Second within the minute, e.g. 3725 seconds gives 5.
     */
    public static long getSecondsInTimeInSeconds(long time) {
        return TimeUnit.SECONDS.toSeconds(time) - (TimeUnit.SECONDS.toMinutes(time) * 60);
    }

    public static String convertDateToFullDateString(Date date) {
        // Locale-aware full date with a medium-length time, in the default locale and zone.
        DateFormat fullDateFormat = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM, Locale.getDefault());
        return fullDateFormat.format(date);
    }

    @SuppressLint("SimpleDateFormat")
    public static String getCurrentTimestamp() {

        // Pattern "Z" prints the zone offset as a sign and four digits, e.g. "+0200", so the
        // result looks like "<epoch millis> +0200".
        SimpleDateFormat df = new SimpleDateFormat("Z");
        Calendar now = Calendar.getInstance();
        df.setTimeZone(now.getTimeZone());

        return now.getTimeInMillis() + " " + df.format(now.getTime());
    }

    /**
     * Whole seconds between date and now; negative for future dates, and the division truncates
     * toward zero.
     */
    public static long getSecondsFromDate(Date date) {
        Calendar now = Calendar.getInstance();

        return (now.getTimeInMillis() - date.getTime()) / 1000;
    }

    @SuppressLint("SimpleDateFormat")
    public static Date convertLocalTimeTOGMT(Date localTime) {

        // Writes the instant as GMT wall-clock text and parses that text back in the default zone.
        // The result is shifted by the zone offset: at UTC+2, a local 14:00 instant becomes the
        // instant of local 12:00. Milliseconds are lost because the pattern stops at seconds.
        DateFormat converter = new SimpleDateFormat("dd/MM/yyyy:HH:mm:ss");
        converter.setTimeZone(TimeZone.getTimeZone("GMT"));
        String s = converter.format(localTime);

        try {
            localTime = convertStringToDate(s, "dd/MM/yyyy:HH:mm:ss");
        } catch (ParseException e) {
            // On a parse failure the input is returned unchanged.
            e.printStackTrace();
        }

        return localTime;
    }

    @SuppressLint("SimpleDateFormat")
    public static Date convertLocalTimeTOGMT(long localTime) {

        // Same GMT shift as the Date overload, with localTime given as epoch millis.
        Date date = new Date(localTime);

        DateFormat converter = new SimpleDateFormat("dd/MM/yyyy:HH:mm:ss");
        converter.setTimeZone(TimeZone.getTimeZone("GMT"));
        String s = converter.format(date);

        try {
            date = convertStringToDate(s, "dd/MM/yyyy:HH:mm:ss");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Return the offset time between UTC and local time in seconds
     * @return Offset time between UTC and local time in seconds
     */
    public static int getOffsetUTC() {
        // For UTC+2, localDate minus the shifted date is 7200.xxx seconds; dropped milliseconds
        // make the difference slightly larger, and the integer division truncates it back to 7200.
        Date localDate = new Date();
        Date utcDate = convertLocalTimeTOGMT(localDate);

        return (int) ((localDate.getTime() - utcDate.getTime()) / 1000);
    }

    public static Date addMonths(Date date, int months) {

        Calendar cNewDate = Calendar.getInstance();
        cNewDate.setTime(date);

        // Calendar.add rolls over larger fields and clamps the day when it overflows, so adding
        // one month to the 31st lands on the last day of a shorter month.
        cNewDate.add(Calendar.MONTH, months);

        return cNewDate.getTime();
    }

    public static Date addYears(Date date, int years) {


        Calendar cNewDate = Calendar.getInstance();
        cNewDate.setTime(date);

        // Adding years to the 29th of February in a non-leap target year yields the 28th.
        cNewDate.add(Calendar.YEAR, years);

        return cNewDate.getTime();
    }

    public static Date addDays(Date date, int days) {


        Calendar cNewDate = Calendar.getInstance();
        cNewDate.setTime(date);

        // Negative days move backwards, crossing month and year boundaries as needed.
        cNewDate.add(Calendar.DAY_OF_MONTH, days);

        return cNewDate.getTime();
    }

    public static String getDayOfWeek(Context context, Date date) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        // Maps the Calendar constant to a localized name; the empty-string branch is reached only
        // if the value matches none of the seven constants.
        return dayOfWeek == Calendar.SUNDAY ? context.getString(R.string.sunday) :
                dayOfWeek == Calendar.MONDAY ? context.getString(R.string.monday) :
                        dayOfWeek == Calendar.TUESDAY ? context.getString(R.string.tuesday) :
                                dayOfWeek == Calendar.WEDNESDAY ? context.getString(R.string.wednesday) :
                                        dayOfWeek == Calendar.THURSDAY ? context.getString(R.string.thursday) :
                                                dayOfWeek == Calendar.FRIDAY ? context.getString(R.string.friday) :
                                                        dayOfWeek == Calendar.SATURDAY ? context.getString(R.string.saturday) : "";
    }

    public static String getShortDayOfWeek(Context context, Date date) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        // Same mapping as getDayOfWeek, but to the short day-name resources.
        return dayOfWeek == Calendar.SUNDAY ? context.getString(R.string.short_sunday) :
                dayOfWeek == Calendar.MONDAY ? context.getString(R.string.short_monday) :
                        dayOfWeek == Calendar.TUESDAY ? context.getString(R.string.short_tuesday) :
                                dayOfWeek == Calendar.WEDNESDAY ? context.getString(R.string.short_wednesday) :
                                        dayOfWeek == Calendar.THURSDAY ? context.getString(R.string.short_thursday) :
                                                dayOfWeek == Calendar.FRIDAY ? context.getString(R.string.short_friday) :
                                                        dayOfWeek == Calendar.SATURDAY ? context.getString(R.string.short_saturday) : "";
    }

    public static String getMonth(Context context, Date date) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // This holds the zero-based Calendar.MONTH value, from 0 for January to 11 for December.
        int month = calendar.get(Calendar.MONTH);

        // Returns "" only for a month value outside the twelve constants.
        return month == Calendar.JANUARY ? context.getString(R.string.january) :
                month == Calendar.FEBRUARY ? context.getString(R.string.february) :
                        month == Calendar.MARCH ? context.getString(R.string.march) :
                                month == Calendar.APRIL ? context.getString(R.string.april) :
                                        month == Calendar.MAY ? context.getString(R.string.may) :
                                                month == Calendar.JUNE ? context.getString(R.string.june) :
                                                        month == Calendar.JULY ? context.getString(R.string.july) :
                                                                month == Calendar.AUGUST ? context.getString(R.string.august) :
                                                                        month == Calendar.SEPTEMBER ? context.getString(R.string.september) :
                                                                                month == Calendar.OCTOBER ? context.getString(R.string.october) :
                                                                                        month == Calendar.NOVEMBER ? context.getString(R.string.november) :
                                                                                                month == Calendar.DECEMBER ? context.getString(R.string.december) : "";
    }

    //Split an amount of time in seconds into hours, minutes and seconds
    public static int[] splitToComponentTimes(long time) {
        // The cast applies to time before the division, so only the int range of seconds is
        // handled. For 3725: hours 1, remainder 125, mins 2, secs 5, giving {1, 2, 5}; hours are
        // not split into days.
        int hours = (int) time / 3600;
        int remainder = (int) time - hours * 3600;
        int mins = remainder / 60;
        remainder = remainder - mins * 60;
        int secs = remainder;

        return new int[] {hours, mins, secs};
    }

    public static Date getTodayMidnightDate(){
        // A new GregorianCalendar starts at the current time in the default zone; clearing the
        // time fields gives the start of today.
        Calendar date = new GregorianCalendar();
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        return date.getTime();
    }

}
