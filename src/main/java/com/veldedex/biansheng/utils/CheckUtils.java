package com.veldedex.biansheng.utils;

public class CheckUtils {

    /**
     * True for null and for an empty string (or other CharSequence); any other object is not empty.
     */
    public static boolean isEmpty(Object obj) {
        return obj == null || (obj instanceof CharSequence && ((CharSequence) obj).length() == 0);
    }
}
