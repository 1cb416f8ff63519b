/*
 * Reads JSON text from the app's assets and turns JSON into objects with Gson; the text from
 * getJson can be passed to JsonToObject.
 */
package com.veldedex.biansheng.utils;

import android.content.Context;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class JsonUtils {

    /**
     * The text of an asset file (UTF-8); what was read so far (or "") when it cannot be read.
     */
    public static String getJson(Context context, String fileName) {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so each line gets a '\n' back and the result
                // always ends with one.
                builder.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure; reader is still null if opening the asset failed,
            // and a null is skipped.
            CloseUtils.closeIOQuietly(reader);
        }
        return builder.toString();
    }

    public static <T> T JsonToObject(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }
}
