/*
 * Turns resource names into ids at runtime and builds views, strings and drawables from them, so
 * callers can refer to layouts, ids, strings, drawables and styles by name. Every lookup goes
 * through one of the two getResourceId overloads. The many short methods are aliases that forward
 * to a few core ones, such as findViewAndSetClick, getString and getDrawable. A bad name produces
 * no error at lookup time; the failure shows up later, when the resulting 0 reaches findViewById,
 * getString, getDrawable or inflate.
 */
package com.meta.android.mpg.foundation.internal;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;

import com.meta.android.mpg.mix.util3.AppContext;

/**
 * Looks up resources by name at runtime with getIdentifier, which returns 0 for a name that does
 * not exist. Overloads without a Context use AppContext's context and its package.
 * ResourceHelper, ResUtils, ResourceUtil, ResHelper, ResourceIds, ResIdUtil, ResUtil and
 * ResourceLoader are other names of this class.
 */
public class ResourceUtils {

    /**
     * The cast to T is unchecked because of erasure, so asking for the wrong view type fails with
     * ClassCastException where the caller assigns the result, not inside this method.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View container, String resName) {
        return (T) container.findViewById(getId(container.getContext(), resName));
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewAndSetClick(View container, String resName, View.OnClickListener onClickListener) {
        // If the name does not resolve to a view inside container, v is null and the next line
        // throws NullPointerException.
        View v = container.findViewById(getId(container.getContext(), resName));
        v.setOnClickListener(onClickListener);
        return (T) v;
    }

    public static <T extends View> T findView(View container, String resName, View.OnClickListener onClickListener) {
        return findViewAndSetClick(container, resName, onClickListener);
    }

    public static <T extends View> T setOnClick(View container, String resName, View.OnClickListener onClickListener) {
        return findViewAndSetClick(container, resName, onClickListener);
    }

    public static <T extends View> T findViewByName(View container, String resName) {
        return findView(container, resName);
    }

    public static <T extends View> T findViewById(View container, String resName) {
        return findView(container, resName);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(Activity activity, String resName) {
        return (T) activity.findViewById(getId(activity, resName));
    }

    public static int getId(Context context, String resName) {
        return getResourceId(context, resName, "id");
    }

    public static int getId(String resName) {
        return getResourceId(resName, "id");
    }

    public static int getViewId(String resName) {
        return getId(resName);
    }

    public static int getLayoutId(Context context, String resName) {
        return getResourceId(context, resName, "layout");
    }

    public static int getLayoutId(String resName) {
        return getResourceId(resName, "layout");
    }

    public static int layoutId(String resName) {
        return getLayoutId(resName);
    }

    public static int getStringId(String resName) {
        return getResourceId(resName, "string");
    }

    public static int getStringId(Context context, String resName) {
        return getResourceId(context, resName, "string");
    }

    public static View inflateLayout(Context context, String resName) {
        // Inflates with a null parent, so the layout-parameter attributes on the layout's root
        // element are not applied and the view is not attached; the caller must add it to a parent
        // itself.
        return LayoutInflater.from(context).inflate(getLayoutId(context, resName), null);
    }

    public static String getString(Context context, String resName) {
        return context.getString(getStringId(context, resName));
    }

    public static String getFormattedString(Context context, String resName, Object value) {
        // Formats with exactly one argument; for a string resource "%1$s left" and value 3 the
        // result is "3 left".
        return context.getString(getStringId(context, resName), value);
    }

    public static String getString(String resName) {
        // A call with only a name picks this fixed-arity overload rather than the varargs one
        // below, so the text is returned without any formatting step.
        return AppContext.getContext().getString(getStringId(resName));
    }

    public static String getString(String resName, Object... formatArgs) {
        // Passes formatArgs to Context.getString, which formats like String.format; an unknown
        // name gives id 0, and Context.getString then throws Resources.NotFoundException.
        return AppContext.getContext().getString(getStringId(resName), formatArgs);
    }

    public static String getStringResource(String resName) {
        return getString(resName);
    }

    public static String getStringText(String resName) {
        return getString(resName);
    }

    public static String getLocalText(String resName) {
        return getString(resName);
    }

    public static String getFormattedString(String resName, Object... formatArgs) {
        return getString(resName, formatArgs);
    }

    public static String getFormatString(String resName, Object... formatArgs) {
        return getString(resName, formatArgs);
    }

    public static String formatString(String resName, Object... formatArgs) {
        return getString(resName, formatArgs);
    }

    public static int getDrawableId(Context context, String resName) {
        return getResourceId(context, resName, "drawable");
    }

    public static int getDrawableId(String resName) {
        return getResourceId(resName, "drawable");
    }

    public static int drawableId(String resName) {
        return getDrawableId(resName);
    }

    /**
     * 兼容低级版本
     *
     * @param context context
     * @param resName 资源名称
     * @return drawable
     */
    public static Drawable getDrawable(Context context, String resName) {
        // Context.getDrawable exists only from API 21 (LOLLIPOP), so older devices fall back to
        // Resources.getDrawable with the same id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getDrawable(getDrawableId(context, resName));
        } else {
            return context.getResources().getDrawable(getDrawableId(context, resName));
        }
    }

    public static Drawable getDrawable(String resName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return AppContext.getContext().getDrawable(getDrawableId(resName));
        } else {
            return AppContext.getContext().getResources().getDrawable(getDrawableId(resName));
        }
    }

    public static int getStyleId(Context context, String resName) {
        return getResourceId(context, resName, "style");
    }

    public static int getResourceId(Context context, String resName, String defType) {
        // Looks the name up in the context's own package, so a resource that lives only in another
        // package is not found and the result is 0.
        return context.getResources().getIdentifier(resName, defType, context.getPackageName());
    }

    /**
     * Names resolve only against the package of AppContext's context.
     */
    public static int getResourceId(String resName, String defType) {
        return AppContext.getContext().getResources().getIdentifier(resName, defType, AppContext.getContext().getPackageName());
    }
}
