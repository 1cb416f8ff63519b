package android.app.wallpaper;

/**
 * Stands in (tests only) for the SDK 36 class that Robolectric 4.18.1's ShadowWallpaperManager names in its
 * method signatures: the SDK 35 android-all jar lacks it, so without this name WallpaperManager cannot load
 * under Robolectric at all. Nothing uses it on the SDK 35 paths.
 */
public final class WallpaperDescription {
}
