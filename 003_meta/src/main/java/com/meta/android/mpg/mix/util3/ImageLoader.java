/*
 * Loads images into ImageViews through one Glide RequestManager, which the class builds on the
 * application context and keeps for the whole process. Each load can add a placeholder and an
 * error drawable looked up by resource name, a center crop with rounded corners, and a request
 * listener. preload fills the cache at a given size without a view.
 */
package com.meta.android.mpg.mix.util3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Set;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.meta.android.mpg.foundation.internal.ResourceUtils;

/**
 * 图片加载工具（Glide）
 */
public final class ImageLoader {

    /**
     * Created on first use by requests() and never replaced.
     */
    private static RequestManager requestManager;

    private ImageLoader() {
    }

    /**
     * Requests run in the application scope, as with Glide.with(applicationContext): they start at
     * once and are not tied to an activity's lifecycle.
     */
    private static synchronized RequestManager requests() {
        // Runs under synchronized together with this null check, so concurrent first calls share
        // one manager.
        if (requestManager == null) {
            requestManager = new RequestManager(AppContext.getContext(), new Lifecycle() {
                @Override
                public void addListener(LifecycleListener listener) {
                    // Each listener is started as soon as it registers and is never stopped, so
                    // requests are not paused.
                    listener.onStart();
                }
            }, new RequestManagerTreeNode() {
                @Override
                public Set<RequestManager> getDescendants() {
                    // There are no child managers, so no managers below this one are paused or
                    // resumed with it.
                    return Collections.emptySet();
                }
            });
        }
        return requestManager;
    }

    public static void load(ImageView imageView, String url) {
        // Radius 0 means no rounding, with no placeholder, error image or listener.
        load(imageView, url, 0, null, null, null);
    }

    /**
     * @param radius 圆角半径，单位 px，不大于 0 时不做圆角
     */
    public static void load(ImageView imageView, String url, int radius) {
        load(imageView, url, radius, null, null, null);
    }

    public static void loadImage(ImageView imageView, String url, int radius) {
        load(imageView, url, radius);
    }

    /**
     * @param placeholderName 加载中显示的 drawable 资源名，可为空
     * @param errorName       加载失败显示的 drawable 资源名，可为空
     */
    public static void load(ImageView imageView, String url, int radius, String placeholderName, String errorName,
                            RequestListener<String, GlideDrawable> listener) {
        Context context = imageView.getContext();
        DrawableRequestBuilder<String> request = requests().load(url);
        if (!TextUtils.isEmpty(placeholderName)) {
            // The drawable is found by its name through ResourceUtils.getDrawableId.
            request = request.placeholder(ResourceUtils.getDrawableId(context, placeholderName));
        }
        if (!TextUtils.isEmpty(errorName)) {
            request = request.error(ResourceUtils.getDrawableId(context, errorName));
        }
        if (radius > 0) {
            // Crop comes first, then rounding: the image is cut to the view's size, and the
            // corners are drawn on the cropped bitmap so they fall on the visible edges.
            request = request.bitmapTransform(new CenterCrop(context), new RoundedCorners(context, radius));
        }
        if (listener != null) {
            request = request.listener(listener);
        }
        // The view's size sets the target size, and a new load into the same view replaces the
        // previous request.
        request.into(imageView);
    }

    /**
     * 预加载图片到缓存
     */
    public static void preload(String url, int width, int height) {
        // Loads the URL at width by height into Glide's caches, with no view as target.
        requests().load(url).preload(width, height);
    }

    private static class RoundedCorners extends BitmapTransformation {

        private final int radius;

        RoundedCorners(Context context, int radius) {
            super(context);
            this.radius = radius;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // The output keeps the input's own size, which the center crop has already set.
            int width = toTransform.getWidth();
            int height = toTransform.getHeight();
            Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
            if (result == null) {
                // A pooled bitmap of the same size and config is reused when one exists; otherwise
                // a new one is made.
                result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Only pixels inside the rounded rectangle are painted from the source; for example,
            // radius 12 on a 200 by 100 bitmap curves each corner over 12 pixels.
            paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
            return result;
        }

        @Override
        public String getId() {
            // The id is Glide's cache key for this transform, so each radius is cached apart; for
            // example, radius 8 gives "ImageLoader.RoundedCorners8".
            return "ImageLoader.RoundedCorners" + radius;
        }
    }
}
