package com.dw.btime.util.language;

import android.content.Context;

import com.dw.btime.engine.Config;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Dates and months written the way the app's language writes them. */
public class DateConverter {

    private static Locale locale() {
        return Config.APP_DEFAULT_LOCALE != null ? Config.APP_DEFAULT_LOCALE : Locale.getDefault();
    }

    private static boolean isEnglish() {
        return Locale.ENGLISH.getLanguage().equals(locale().getLanguage());
    }

    /** month is 1 to 12; the short month name of the language (e.g. "Mar", "3月"). */
    public static String formatMonth(int month) {
        Calendar c = Calendar.getInstance();
        c.set(2000, month - 1, 1);
        return new SimpleDateFormat("MMM", locale()).format(c.getTime());
    }

    /** month is 1 to 12; a number to put before a month unit, or the short name in English. */
    public static String formatMonth3(int month) {
        return isEnglish() ? formatMonth(month) : String.valueOf(month);
    }

    public static String getDayOfMonth2(int day) {
        return String.format(Locale.US, "%02d", day);
    }

    public static String getDataFormat1(Date date, Context context) {
        return DateFormat.getDateInstance(DateFormat.LONG, locale()).format(date);
    }

    public static String getDataFormat2(Date date, Context context) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM, locale()).format(date);
    }

    public static String getWeekFormat1(Date date) {
        return new SimpleDateFormat("EEEE", locale()).format(date);
    }
}
