/*
 * Resolves resource ids from names at runtime, always in the app's own package, so code can reach
 * resources without compile-time R references. The typed getters differ only in the resource type
 * passed to getIdentifier. getString and addStateDrawable build on them to return a resource's
 * content.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/** Resource ids looked up by name in the app's package. */
public class ResourceUtils {

    private static int getIdentifier(Context context, String name, String type) {
        // Returns 0 when no resource of that name and type exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getResourceId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getIntegerId(Context context, String name) {
        return getIdentifier(context, name, "integer");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static String getString(Context context, String name, Object... formatArgs) {
        int id = getStringId(context, name);
        // With no arguments the raw string is returned; with arguments it is formatted, so "Level
        // %1$d" with 3 gives "Level 3".
        return formatArgs.length == 0 ? context.getString(id) : context.getString(id, formatArgs);
    }

    /** The normal drawable, and the pressed one while pressed. */
    public static Drawable addStateDrawable(Context context, String normalName, String pressedName) {
        StateListDrawable drawable = new StateListDrawable();
        // The pressed state is added first because a StateListDrawable uses the first state that
        // matches, and the empty state set matches everything; if the empty set came first, it
        // would hide the pressed image.
        drawable.addState(new int[]{android.R.attr.state_pressed},
                context.getResources().getDrawable(getDrawableId(context, pressedName), null));
        drawable.addState(new int[]{},
                context.getResources().getDrawable(getDrawableId(context, normalName), null));
        return drawable;
    }
}
