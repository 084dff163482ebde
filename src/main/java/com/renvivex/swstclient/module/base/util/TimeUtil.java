/*
 * Formats durations and dates for display and labels dates as today or yesterday. Date output goes
 * through formatDate, which applies each pattern to one shared SimpleDateFormat; that method is
 * synchronized because SimpleDateFormat is not thread-safe and applyPattern changes its state.
 * Patterns and the today and yesterday labels come from string resources through the AppHolder
 * context.
 */
package com.renvivex.swstclient.module.base.util;

import android.content.res.Resources;

import com.renvivex.swstclient.module.base.R;

import app.AppHolder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间相关
 */
public class TimeUtil {

    public final static String timeLongType = "time_long_type";
    public final static String timeShortType = "time_short_type";
    private static volatile SimpleDateFormat dateFormat = new SimpleDateFormat();

    private TimeUtil() {

    }

    /**
     * 返回长度为2位数
     */
    public static String padTwoDigits(long num) {
        // Pads with a single leading zero only: 5 gives 05 and 123 stays 123, while a negative
        // input such as -5 gives 0-5.
        return num >= 10 ? Long.toString(num) : "0" + num;
    }

    /**
     * Format a duration from millisecond
     *
     * @param durationMs the duration in millisecond
     * @return 长格式返回 时:分:秒（均补齐两位）, 否则时长大于1小时返回 时:分:秒, 不足1小时返回 分:秒
     */
    public static String formatDuration(long durationMs, String type) {
        long duration = durationMs / 1000;
        long h, m, s;
        s = duration % 60;
        m = (duration / 60) % 60;
        // Hours wrap at 24, so 25 h 1 min 1 s (90061000 ms) shows as 01:01:01. The short form pads
        // only the seconds: 3725000 ms gives 1:2:05. A null type throws NullPointerException.
        h = (duration / (60 * 60)) % 24;
        if (type.equals(TimeUtil.timeLongType)) {
            return padTwoDigits(h) + ":" + padTwoDigits(m) + ":" + padTwoDigits(s);
        } else {
            if (h > 0) {
                return h + ":" + m + ":" + padTwoDigits(s);
            } else {
                return m + ":" + padTwoDigits(s);
            }
        }
    }

    /**
     * 是否是今天的时间
     *
     * @param date
     * @return
     */
    public static boolean isToday(Date date) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(new Date(System.currentTimeMillis()));
        Calendar c2 = Calendar.getInstance();
        c2.setTime(date);
        int year1 = c1.get(Calendar.YEAR);
        int year2 = c2.get(Calendar.YEAR);
        // Compares calendar year and day of year in the default time zone, not a 24-hour window.
        if (year1 == year2) {
            int day1 = c1.get(Calendar.DAY_OF_YEAR);
            int day2 = c2.get(Calendar.DAY_OF_YEAR);
            //同一年
            int subDays = day2 - day1;
            return subDays == 0;
        }
        return false;
    }

    /**
     * 是否是昨天的时间
     *
     * @param date
     * @return
     */
    public static boolean isYesterday(Date date) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(new Date(System.currentTimeMillis()));
        Calendar c2 = Calendar.getInstance();
        c2.setTime(date);
        int year1 = c1.get(Calendar.YEAR);
        int year2 = c2.get(Calendar.YEAR);
        // Because the years must match, a date on 31 December checked on 1 January returns false.
        if (year1 == year2) {
            int day1 = c1.get(Calendar.DAY_OF_YEAR);
            int day2 = c2.get(Calendar.DAY_OF_YEAR);
            //同一年
            int subDays = day2 - day1;
            return subDays == -1;
        }
        return false;
    }

    public static long parseDateToLong(long fileDate) {
        // Long.parseLong throws NumberFormatException unless the month-day pattern formats to
        // digits only.
        return Long.parseLong(formatMonthDay(fileDate));
    }

    public static String formatRelativeDate(long date) {
        Date d = new Date(date);
        Resources res = AppHolder.getInstance().getContext().getResources();
        if (TimeUtil.isToday(d)) {
            return res.getString(R.string.document_today);
        } else if (TimeUtil.isYesterday(d)) {
            return res.getString(R.string.document_yesterday);
        } else {
            return formatFullDate(date);
        }
    }

    public static synchronized String formatDate(long date, String pattern) {
        String result;
        // applyPattern and format must run together under the lock, or another caller could change
        // the pattern in between.
        dateFormat.applyPattern(pattern);
        result = dateFormat.format(new Date(date));
        return result;
    }

    public static String formatMonthDay(long date) {
        return formatDate(date, AppHolder.getInstance().getContext().getString(R.string.date_format_MMdd));
    }

    public static String formatFullDate(long date) {
        return formatDate(date, AppHolder.getInstance().getContext().getString(R.string.date_format));
    }
}
