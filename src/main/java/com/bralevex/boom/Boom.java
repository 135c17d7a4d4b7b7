/*
 * Looks up Android resources and views by their string names instead of generated integer ids.
 * Each name is resolved through getResourceId against the context's own package. A Boom instance
 * holds a context and an optional root view, so findViewById(String) can search either that view
 * or the Activity. The static overloads do the same lookup on an Activity, Fragment, Dialog or
 * explicit view. bind(activity, layoutName) also sets the content view, so view lookups made after
 * it find the inflated layout.
 */
package com.bralevex.boom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;

public class Boom {
    /**
     * Resolves names to ids and, when it is an Activity and no view is set, serves as the view
     * search root.
     */
    public Context context;
    /**
     * Optional search root; when set it is searched instead of the Activity in
     * findViewById(String).
     */
    public View view;

    public Boom(Context context) {
        this.context = context;
    }

    public Boom(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    public static Boom bind(Context context, View view) {
        return new Boom(context, view);
    }

    public static Boom bind(Activity context) {
        return new Boom(context);
    }

    /**
     * Sets the content view from the layout named layoutName, so it must run before any view
     * lookup on this activity; an unknown name resolves to id 0.
     */
    public static Boom bind(Activity activity, String layoutName) {
        Boom boom = bind(activity);
        activity.setContentView(getLayoutId(activity, layoutName));
        return boom;
    }

    public static <T extends View> T findViewById(Activity activity, String idName) {
        if (activity != null) {
            // The cast to T is unchecked, so a wrong expected type fails with ClassCastException
            // where the caller assigns the result.
            return (T) activity.findViewById(getId(activity, idName));
        }
        throw new NullPointerException("Activity is null!");
    }

    public static <T extends View> T findViewById(Context context, View view, String idName) {
        if (context == null) {
            throw new NullPointerException("Context is null!");
        }
        if (view == null) {
            throw new NullPointerException("View is null!");
        }
        return (T) view.findViewById(getId(context, idName));
    }

    public static <T extends View> T findViewById(Fragment fragment, String idName) {
        if (fragment != null) {
            // Searches the fragment's root view, so that view must already exist; the name
            // resolves against the fragment's context.
            return (T) fragment.getView().findViewById(getId(fragment.getContext(), idName));
        }
        throw new NullPointerException("Fragment is null!");
    }

    public static <T extends View> T findViewById(Dialog dialog, String idName) {
        if (dialog != null) {
            return (T) dialog.findViewById(getId(dialog.getContext(), idName));
        }
        throw new NullPointerException("Dialog is null!");
    }

    /**
     * Searches the bound view first, then the context if it is an Activity. A non-Activity context
     * with no view, or a null context, throws NullPointerException naming the bind call that was
     * needed.
     */
    public <T extends View> T findViewById(String idName) {
        if (context != null) {
            if (view != null) {
                return (T) view.findViewById(getId(context, idName));
            }
            if (context instanceof Activity) {
                return (T) ((Activity) context).findViewById(getId(context, idName));
            } else {
                throw new NullPointerException("Call Boom.bind(context, view) first!");
            }
        }
        throw new NullPointerException("Call Boom.bind(activity) first!");

    }

    public static int getColorId(Context context, String name) {
        return getResourceId(context, "color", name);
    }

    public static float getDimenById(Context context, int id) {
        return context.getResources().getDimension(id);
    }

    public static int getColorById(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    public static int getColorById(Context context, String name) {
        return ContextCompat.getColor(context, getColorId(context, name));
    }

    public static Drawable getDrawableById(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }

    public static Drawable getDrawableById(Context context, String name) {
        return ContextCompat.getDrawable(context, getDrawableId(context, name));
    }

    public static int getDrawableId(Context context, String name) {
        return getResourceId(context, "drawable", name);
    }

    public static int getId(Context context, String name) {
        return getResourceId(context, "id", name);
    }

    public static int getLayoutId(Context context, String name) {
        return getResourceId(context, "layout", name);
    }

    /**
     * Reads a declare-styleable int array by reflection on packageName + ".R$styleable". Returns
     * null both when no public field matches and when anything fails, such as a missing class,
     * after printing the stack trace.
     */
    public static final int[] getResourceDeclareStyleableIntArray(Context context, String packageName, String name) {

        /**
         * use reflection to access the resource class
         */

        try {

            /**
             * first get the actual resource class
             */

            Class<?> desiredClass = Class.forName(packageName + ".R$styleable");



            /**
             * now access the fields (which are the resources) from this class
             */

            Field[] fields = desiredClass.getFields();

            /**
             * iterate through resources and identify the desired resource
             */

            for (Field f : fields) {

                // Names match case-sensitively and the first match wins; styleable fields are
                // static, so the value is read with get(null) and no instance.
                if (f.getName().equals(name)) {



                    /**
                     * now return the array of resources
                     */

                    return (int[]) f.get(null);



                }

            }



        } catch (Throwable t) {

            t.printStackTrace();



        }



        /**
         * desired resource was not found so return null
         */

        return null;



    }

    public static float getDimenById(Context context, String name) {
        return context.getResources().getDimension(getDimenId(context, name));
    }

    public static int getDimenId(Context context, String name) {
        return getResourceId(context, "dimen", name);
    }

    /**
     * getIdentifier returns 0 when the app's package has no resource of that type and name, so
     * every get...Id helper returns 0 for an unknown name and passes that 0 on to any fetch built
     * on it.
     */
    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return getResourceId(context, "string", name);
    }

    public static String getStringById(Context context, int id) {
        return context.getResources().getString(id);
    }

    public static String getStringById(Context context, String name) {
        return context.getResources().getString(getStringId(context, name));
    }

    public static int getStyleableId(Context context, String name) {
        return getResourceId(context, "styleable", name);
    }

    /**
     * getResourceName throws Resources.NotFoundException for an id with no resource, and that
     * exception becomes false; an id of 0 from a failed name lookup, for example, gives false.
     */
    public static boolean isResourceExists(Context context, int resourceId) {
        boolean exists;

        try {
            exists = context.getResources().getResourceName(resourceId) != null;
        } catch (Resources.NotFoundException e) {
            exists = false;
        }

        return exists;
    }
}
