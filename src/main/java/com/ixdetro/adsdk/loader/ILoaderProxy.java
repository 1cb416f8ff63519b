package com.ixdetro.adsdk.loader;

import android.widget.ImageView;

/**
 * The app's image loader, handed to the SDK at initialize.
 */
public interface ILoaderProxy {
    void loadImage(ImageView imageView, String path);
}
