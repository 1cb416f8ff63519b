package com.ixdetro.adsdk.loader;

import android.widget.ImageView;

/**
 * Routes every ad image through the loader set at initialize. Without one, images stay empty.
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
            imageLoader.loadImage(imageView, path);
        }
    }
}
