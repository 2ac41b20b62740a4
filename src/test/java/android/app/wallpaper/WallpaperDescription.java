package android.app.wallpaper;

/**
 * Empty stand-in for an Android 16 class that Robolectric's wallpaper shadow names in a method
 * signature; without it the shadow cannot be read on SDK 35 and getWallpaper() fails.
 */
public final class WallpaperDescription {
}
