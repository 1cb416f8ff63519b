// Test-only stand-in for android.app.wallpaper.WallpaperDescription (API 36), which the SDK 35 android-all jar
// lacks: Robolectric 4.18.1's ShadowWallpaperManager names it in a method signature, so without it
// WallpaperManager cannot even be loaded under SDK 35 (NoClassDefFoundError).
package android.app.wallpaper;

public final class WallpaperDescription {
}
