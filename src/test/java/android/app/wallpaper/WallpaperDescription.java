// Lets Robolectric 4.18.1's WallpaperManager shadow load at SDK 35: it names this SDK 36 class.
package android.app.wallpaper;

/**
 * Stays empty, because the class only has to exist for the shadow to load.
 */
public class WallpaperDescription {
}
