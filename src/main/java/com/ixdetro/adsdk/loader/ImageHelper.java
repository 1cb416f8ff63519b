package com.ixdetro.adsdk.loader;

import android.widget.ImageView;

import com.tordavia.nethelper.ServerSetting;

/**
 * Routes every ad image through the loader set at initialize (its url through
 * ServerSetting.redirect). Without a loader, images stay empty.
 */
public final class ImageHelper {

    private static ILoaderProxy imageLoader;

    private ImageHelper() {
    }

    public static void setImageLoader(ILoaderProxy loader) {
        imageLoader = loader;
    }

    public static void loadImage(ImageView imageView, String path) {
        if (imageLoader != null && imageView != null) {
            imageLoader.loadImage(imageView, ServerSetting.redirect(path));
        }
    }
}
