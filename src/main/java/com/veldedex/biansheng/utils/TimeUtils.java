package com.veldedex.biansheng.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * A post or comment time (milliseconds) as shown in the feeds: "刚刚" under a minute ago (or in the future),
     * "N分钟前" under an hour, "N小时前" under a day, "N天前" under a week, else the date "yyyy-MM-dd".
     */
    public static String getFormatTime(long timeMillis) {
        long ago = System.currentTimeMillis() - timeMillis;
        if (ago < MINUTE) {
            return "刚刚";
        } else if (ago < HOUR) {
            return ago / MINUTE + "分钟前";
        } else if (ago < DAY) {
            return ago / HOUR + "小时前";
        } else if (ago < 7 * DAY) {
            return ago / DAY + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(timeMillis));
    }
}
