/*
 * Turns a parameter map into an encoded query string. The map's iteration order decides the order
 * of the pairs.
 */
package com.ixdetro.adsdk.utils;

import android.support.annotation.NonNull;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public final class UrlParse {

    private UrlParse() {
    }

    /**
     * "?k1=v1&k2=v2" with URL-encoded keys and values, ready to append to a url without a query;
     * "" for an empty map.
     */
    @NonNull
    public static String buildMap(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The first pair gets '?' and later ones '&'. For example, a=1 then b="x y" gives
            // ?a=1&b=x+y.
            sb.append(sb.length() == 0 ? '?' : '&')
                    .append(encode(entry.getKey()))
                    .append('=')
                    .append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    static String encode(String value) {
        try {
            // A null key or value becomes empty text. UTF-8 is a charset every Java platform must
            // support, so the catch below is not expected to run.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
