/*
 * Formats Unix timestamps in seconds, given as strings or ints, into display text using the
 * default locale. formatTime picks a label from the elapsed whole days, while formatTime2 prints
 * the full date and time. The string inputs go through Long.parseLong, which throws on null or
 * non-numeric text.
 */
package com.pelnodex.plant.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    /**
     * 将日期格式化
     * @param t
     * @return
     */
    public static String formatTime(String t) {
        String time = "";
        long ts = Long.parseLong(t);
        long now = System.currentTimeMillis() / 1000;


        if (ts <= 0) {
            time = "";
        } else if (ts > 0) {
            long mss = now - ts;
            // Days are counted in whole 24-hour spans, not calendar days, and the division
            // truncates toward zero. For example, 90000 seconds ago gives 1, which shows as 昨天
            // plus the time. A timestamp up to one day in the future also gives 0.
            long days = mss / (60 * 60 * 24);
            long hours = mss % (60 * 60 * 24) / (60 * 60);
            long minute = (mss % (60 * 60)) / 60;

            Date dd = new Date(ts * 1000);

            if (days >= 0) {
                if (days == 0) {
                    time = date2String(dd, "HH:mm");
                } else if (days == 1) {
                    time = "昨天" + date2String(dd, "HH:mm");
                } else {
                    // Two or more days show month and day without a year.
                    time = date2String(dd, "MM-dd HH:mm");
                }
            } else {
                if (hours > 0) {
                    time = date2String(dd, "HH:mm");
                } else {
                    if (minute >= 0) {
                        if (minute < 1) {
                            time = "1分钟前";
                        } else if (minute <= 30) {
                            time = minute + "分钟前";
                        } else {
                            time = date2String(dd, "HH:mm");
                        }
                    }
                }
            }
        }
        return time;
    }

    /**
     * 日期格式化
     * @param date
     * @param style
     * @return
     */
    public static String date2String(Date date, String style) {
        String time = "";
        if (date == null) {
            time = "";
        } else {
            // A new formatter is built on each call, so no formatter state is shared between
            // calls.
            SimpleDateFormat d = new SimpleDateFormat(style, Locale.getDefault());
            time = d.format(date);
        }
        return time;
    }

    /**
     * 日期格式化
     * @param date
     * @param style
     * @return
     */
    public static String date2String(int date, String style) {
        String time = "";
        // Negative values give ""; 0 still formats the epoch.
        if (date < 0) {
            time = "";
        } else {
            // Multiplying by 1000L keeps the product a long. In int arithmetic, 1,700,000,000 *
            // 1000 would overflow.
            Date vTime = new Date(date * 1000L);
            SimpleDateFormat d = new SimpleDateFormat(style, Locale.getDefault());
            time = d.format(vTime);
        }
        return time;
    }

    public static String formatTime2(String t) {
        String time = "";
        long ts = Long.parseLong(t);

        // Zero or negative timestamps give an empty string instead of a date.
        if (ts <= 0) {
            time = "";
        } else {
            // HH is the 24-hour clock, so afternoon times keep their hour.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            time = sdf.format(new Date(ts * 1000));
        }
        return time;

    }
}
