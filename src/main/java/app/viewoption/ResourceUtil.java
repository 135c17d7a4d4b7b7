/*
 * Resolves resources by name through Resources.getIdentifier in the app's own package, then reads
 * colours and dimensions by id. Each name-based method is a lookup followed by the matching
 * id-based method.
 */
package app.viewoption;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Resources looked up by name (in the app's package) or by id.
 */
public final class ResourceUtil {

    public static int getIdentifier(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists, and the colour
        // and dimension readers then pass that 0 on as the id.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getColor(Context context, String name) {
        return getColor(context, getIdentifier(context, name, "color"));
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * In pixels.
     */
    public static float getDimen(Context context, String name) {
        return getDimen(context, getIdentifier(context, name, "dimen"));
    }

    public static float getDimen(Context context, int dimenRes) {
        return context.getResources().getDimension(dimenRes);
    }
}
