package com.veldedex.biansheng.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class ImageShowUtils {
    /** ui.social.DynamicImageActivity; see its extras there. */
    private static final String IMAGE_ACTIVITY = "com.veldedex.biansheng.ui.social.DynamicImageActivity";

    /**
     * Opens the image viewer on the images, at position. Nothing happens without a context.
     */
    public static void imageBrower(Context context, int position, List<String> urls) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent().setClassName(context, IMAGE_ACTIVITY);
        intent.putExtra("STATE_POSITION", position);
        intent.putStringArrayListExtra("image_urls", new ArrayList<>(urls));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
