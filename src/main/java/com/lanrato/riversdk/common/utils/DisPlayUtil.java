/*
 * Reads screen facts for layout: the resolution, dp-to-pixel conversion, orientation, system bar
 * heights looked up in the platform's dimen resources, and whether the status and navigation bars
 * are showing. The navigation-bar checks compare the full physical size from getRealScreenSize
 * with the area the window manager gives the app. isNavBarVisible needs both the hide flag to be
 * clear and that size gap to exist.
 */
package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class DisPlayUtil {

    public static String getScreenResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width comes before height in the current pixel metrics; for example, 1080 and 2340 give
        // "1080x2340".
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /** Pixels for a size in dp. */
    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 is 27.5 +
        // 0.5, which becomes 28 px, not 27.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isScreenPortrait(Context context) {
        // Any orientation that is not landscape counts as portrait, including an undefined one.
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getStatusHeight(Context context) {
        return androidDimen(context, "status_bar_height");
    }

    public static int getNavBarHeight(Context context) {
        return androidDimen(context, "navigation_bar_height");
    }

    private static int androidDimen(Context context, String name) {
        // The name is looked up in the platform's "android" package; an id of 0 means there is no
        // such resource, so the height is 0.
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isStatusBarVisible(Activity activity) {
        // Only the FLAG_FULLSCREEN window flag is checked here; system UI visibility flags on the
        // decor view are not.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    }

    /** The real screen is larger than the app's display area, so a navigation bar takes room. */
    public static boolean isSupportNavBar(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int[] real = getRealScreenSize(activity);
        // Either real dimension being larger means part of the screen is kept from the app; for
        // example, a real height of 2400 against 2280 available gives true.
        return real[0] > dm.widthPixels || real[1] > dm.heightPixels;
    }

    public static boolean isNavBarVisible(Activity activity) {
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        return (flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0 && isSupportNavBar(activity);
    }

    /** {width, height} of the whole screen in pixels. */
    public static int[] getRealScreenSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
