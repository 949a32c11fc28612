/*
 * Captures a rectangle of the screen through MediaProjection and hands the saved image path to
 * ScreenshotPermissionRequester. requestCapture shows the system consent screen;
 * handleProjectionResult then either passes the result to ScreenRecorderService on Android 10 and
 * above, or calls startProjection, which mirrors the screen into a one-frame ImageReader and
 * schedules captureScreenshot. That method crops the latest frame to the bundle's "capture_rect",
 * saves it on the IO executor and reports the path on the main thread. The projection, reader and
 * display fields form one session, shared by these methods and torn down by projectionCallback.
 */
package com.meta.android.mpg.assistant.feature.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;

import com.meta.android.mpg.assistant.feature.record.permission.ScreenshotPermissionRequester;
import com.meta.android.mpg.mix.media.MediaPaths;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util.BitmapUtils;
import com.meta.android.mpg.mix.util3.AppExecutors;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.util3.ThreadUtil;
import com.meta.android.mpg.mix.util3.ScreenUtils;
import com.meta.android.mpg.shared.data.model.CaptureRect;

import java.nio.ByteBuffer;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ScreenCaptureHelper {

    /**
     * Current session; set by startProjection and cleared by projectionCallback.onStop.
     */
    private MediaProjection mediaProjection;
    private ImageReader imageReader;
    private VirtualDisplay virtualDisplay;
    /**
     * Cached by requestCapture, or looked up on demand by startProjection.
     */
    private MediaProjectionManager mediaProjectionManager;

    public static ScreenCaptureHelper getInstance() {
        return ScreenCaptureHelper.InstanceHolder.instance;
    }

    /**
     * Posts to the main thread with request code 10002; targetUri is null when no capture
     * rectangle was given or when saving failed.
     */
    private void requestPermission(String targetUri) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ScreenshotPermissionRequester.request(targetUri, 10002);
            }
        });
    }

    private void captureScreenshot(Bundle bundle) {
        CaptureRect captureRect = null;
        if (bundle != null) {
            captureRect = bundle.getParcelable("capture_rect");
        }

        // Without a rectangle there is nothing to crop, so null is reported at once; this return
        // comes before the try, so the session is not released here.
        if (captureRect == null) {
            requestPermission(null);
            return;
        }
        Image image = null;
        try {
            // No frame yet means nothing is reported. The image is closed and the projection
            // released in finally, whether or not a frame came.
            if (imageReader != null && (image = imageReader.acquireLatestImage()) != null) {
                if (captureRect == null) {
                    return;
                }
                final Bitmap bitmap = cropBitmap(image, captureRect.x, captureRect.y, captureRect.width, captureRect.height);
                if(bitmap != null) {
                    LogUtils.d(new Object[]{"区域截屏，生成Bitmap成功" + captureRect + ">>bitmap=" + bitmap.getWidth() + "*" + bitmap.getHeight()});
                    AppExecutors.getInstance().getIoExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            //保存图片
                            String filePath = ScreenCaptureHelper.this.saveBitmap(bitmap);
                            LogUtils.d(new Object[]{"区域截屏图片保存成功" + filePath});
                            // filePath is null here if saveBitmap threw.
                            requestPermission(filePath);
                        }
                    });
                } else {
                    LogUtils.d(new Object[]{"区域截屏，bitmap为空"});
                }
            }
        } finally {
            if (image != null) {
                image.close();
            }
            releaseProjection();
        }
    }

    private void releaseProjection() {
        // The reference is copied first because onStop sets mediaProjection to null, and stop()
        // must still reach the old projection.
        MediaProjection projection = mediaProjection;
        // Called directly so the display and reader are freed and the callback is unregistered
        // before stop(); onStop null-checks every field, so a second call does nothing.
        projectionCallback.onStop();
        if (projection != null) {
            projection.stop();
        }
    }

    private String saveBitmap(Bitmap bitmap) {
        try {
            String imgPath = MediaPaths.getScreenshotPath();
            BitmapUtils.saveBitmap(AppContext.getContext(), bitmap, imgPath);
            LogUtils.d(new Object[]{"Screenshot saved: " + imgPath});
            return imgPath;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while saving becomes a null path rather than an exception on the IO
            // thread.
            return null;
        }
    }

    private Bitmap imageToBitmap(Image image) {
        Bitmap b = null;
        Image.Plane[] planes = image.getPlanes();// 获得图片平面数组
        ByteBuffer byteBuffer = planes[0].getBuffer();
        int width = image.getWidth();
        int height = image.getHeight();

        int pixelStride = planes[0].getPixelStride();
        int rowStride = planes[0].getRowStride();
        // 每行末尾的填充字节，需要折算进位图宽度
        int rowPadding = rowStride - pixelStride * width;
        // The bitmap is made 1088 wide in that example so its rows line up with the buffer's rows;
        // the copy below would skew without it, and the padding columns are cut off afterwards.
        Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height,
                Bitmap.Config.ARGB_8888);// 创建图片
        bitmap.copyPixelsFromBuffer(byteBuffer);// 图片复制
        b = Bitmap.createBitmap(bitmap, 0, 0, width, height);// 裁剪
        return b;
    }

    public void requestCapture(Activity activity) {
        mediaProjectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The user's choice comes back to this activity's onActivityResult under code 100122; its
        // resultCode and data are what handleProjectionResult needs.
        activity.startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), 100122);
    }

    public void handleProjectionResult(Activity activity, int requestCode, int resultCode, Intent data, Bundle params) {
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10 及以上交由 ScreenRecorderService 处理
            ScreenRecorderService.start(AppContext.getContext(), 10002, resultCode, data, params);
        } else {
            startProjection(requestCode, resultCode, data, params);
        }
    }

    public void startProjection(int requestCode, int resultCode, Intent data, Bundle params) {
        if (mediaProjectionManager == null) {
            mediaProjectionManager = (MediaProjectionManager) AppContext.getContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
        // Ends any earlier session so its display and reader are not leaked when the fields are
        // overwritten below.
        releaseProjection();
        mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
        mediaProjection.registerCallback(projectionCallback, null);
        int width = ScreenUtils.getScreenWidth(AppContext.getContext());
        int height = ScreenUtils.getScreenHeight(AppContext.getContext());
        // The reader keeps one image, which acquireLatestImage in captureScreenshot takes.
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);
        virtualDisplay = mediaProjection.createVirtualDisplay("screen-mirror",
                width,
                height,
                1,
                8,
                imageReader.getSurface(), null, null);

        // The one-second delay gives the virtual display time to deliver a frame before the single
        // read.
        scheduleCapture(params, 1000);
    }

    public void scheduleCapture(Bundle params, long delayMillis) {
        // Runs on ThreadUtil's handler; params is captured and read only when the task runs.
        ThreadUtil.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                captureScreenshot(params);
            }
        }, delayMillis);
    }

    /**
     * Draws the area from (x, y) to (x + width, y + height) of the full frame into a new
     * width-by-height bitmap; for x=100, y=200, width=300, height=400 the source rectangle is
     * (100, 200, 400, 600).
     */
    public Bitmap cropBitmap(Image actualBitmap, int x, int y, int width, int height) {
        Bitmap croppedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(croppedBitmap);
        Rect srcRect = new Rect(x, y, x + width, y + height);
        Rect destRect = new Rect(0, 0, width, height);
        canvas.drawBitmap(imageToBitmap(actualBitmap), srcRect, destRect, null);
        return croppedBitmap;
    }

    /**
     * Runs both when releaseProjection calls it and when the system stops the projection; it frees
     * the display, then the reader, then unregisters itself and clears mediaProjection.
     */
    private MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            LogUtils.i(new Object[]{"MediaProjection.callback 'stop' method is called."});
            if (virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }

            try {
                if (imageReader != null) {
                    imageReader.close();
                    imageReader = null;
                }
            } catch (Exception e) {
                if (imageReader != null) {
                    imageReader.close();
                    imageReader = null;
                }
                LogUtils.e(e, "mediaRecorder  stop error.");
            }
            if (mediaProjection != null) {
                mediaProjection.unregisterCallback(this);
                mediaProjection = null;
            }
        }
    };

    /**
     * Created when getInstance first touches this class; JVM class initialisation makes that
     * happen once.
     */
    private static class InstanceHolder {
        private static final ScreenCaptureHelper instance = new ScreenCaptureHelper();
    }
}
