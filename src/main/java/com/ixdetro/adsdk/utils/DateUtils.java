package com.ixdetro.adsdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {

    public static final String FORMAT_YMD = "yyyy-MM-dd";

    private DateUtils() {
    }

    /**
     * Today in the device's time zone, in the given SimpleDateFormat pattern.
     */
    public static String getCurDateStr(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }
}
