/*
 * Reads the phone's current date and time from a fresh Calendar on each call, plus its 12/24-hour
 * setting; each getter returns the Calendar field unchanged except the month.
 */
package com.selmetix.bluetoothalarm.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;

/**
 * 手机当前时间
 */
public class TimeUtil {

    /** Whether the phone shows time in 24-hour format. */
    public static boolean is24(Context context) {
        return DateFormat.is24HourFormat(context);
    }

    public static int getCurYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** 1 to 12. */
    public static int getCurMonth() {
        // Calendar.MONTH counts January as 0, so March reads 2 and this returns 3.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getCurDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /** 0 to 23. */
    public static int getHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static int getMintue() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }

    public static int getSecond() {
        return Calendar.getInstance().get(Calendar.SECOND);
    }

    /** 1 = Sunday to 7 = Saturday. */
    public static int getWeek() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }
}
