package lib.gallery.media;

import android.app.Activity;

/**
 * Keeps the screen width the picker sizes its thumbnails from.
 */
public class ScreenHelper {
    public static int screenWidth;

    /**
     * Must run before thumbnails are sized; until then the width is 0.
     */
    public static void init(Activity activity) {
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
    }
}
