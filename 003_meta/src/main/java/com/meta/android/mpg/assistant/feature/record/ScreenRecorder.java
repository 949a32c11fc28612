/*
 * A single shared recorder runs the whole capture. startRecord either begins at once or marks a
 * pending start, onCaptureResult turns the grant intent into a MediaProjection and runs that
 * pending start, and begin connects a MediaRecorder's input surface to a virtual display of the
 * projection. stopRecord and any failure in begin both go through release, which frees the
 * recorder, the display and the projection, so each new recording needs a new grant. The finished
 * file is copied on the IO executor, off the calling thread.
 */
package com.meta.android.mpg.assistant.feature.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;

import com.meta.android.mpg.mix.event2.EventCenter;
import com.meta.android.mpg.mix.media.MediaPaths;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.util3.AlbumSaver;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.AppExecutors;
import com.meta.android.mpg.mix.util3.LogUtils;

import java.io.File;

/**
 * Records the screen with the microphone into an mp4 under MediaPaths.getRecordPath(), through
 * the MediaProjection the player granted. When the recording stops cleanly the file is copied to
 * the album. Event 2001 tells the SDK a recording started.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ScreenRecorder {

    private MediaProjection mediaProjection;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    private boolean recording;
    private boolean pendingStart;
    private String outputPath;

    private static class Holder {
        /**
         * The holder class delays creating the instance until getInstance is first called, and
         * class loading makes that creation happen once.
         */
        private static final ScreenRecorder INSTANCE = new ScreenRecorder();
    }

    public static ScreenRecorder getInstance() {
        return Holder.INSTANCE;
    }

    private ScreenRecorder() {
    }

    public MediaProjection getMediaProjection() {
        return mediaProjection;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Starts at once with a granted projection; otherwise as soon as the grant arrives.
     */
    public void startRecord(Activity activity) {
        if (recording) {
            return;
        }
        // Without a projection the start waits for onCaptureResult to deliver one.
        if (mediaProjection == null) {
            pendingStart = true;
            return;
        }
        begin();
    }

    public void onCaptureResult(int requestCode, int resultCode, Intent data) {
        // A refused or cancelled grant also drops any waiting start, so the player has to ask
        // again.
        if (resultCode != Activity.RESULT_OK || data == null) {
            pendingStart = false;
            return;
        }
        MediaProjectionManager manager = (MediaProjectionManager) AppContext.getContext()
                .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mediaProjection = manager.getMediaProjection(resultCode, data);
        if (mediaProjection == null) {
            pendingStart = false;
            return;
        }
        // Runs when the system or release ends the projection; it stops an active recording and
        // forgets the projection.
        mediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                if (recording) {
                    stopRecord();
                }
                mediaProjection = null;
            }
        }, null);
        if (pendingStart) {
            pendingStart = false;
            begin();
        }
    }

    private void begin() {
        DisplayMetrics metrics = AppContext.getContext().getResources().getDisplayMetrics();
        // Even sizes, as video encoders require.
        int width = metrics.widthPixels / 2 * 2;
        // Halving and then doubling in integers drops an odd pixel: a height of 2341 becomes 2340.
        int height = metrics.heightPixels / 2 * 2;
        outputPath = MediaPaths.getRecordPath();
        try {
            mediaRecorder = new MediaRecorder();
            // MediaRecorder needs this order: sources, then output format, then file, size and
            // encoders, then prepare.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setOutputFile(outputPath);
            mediaRecorder.setVideoSize(width, height);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // Five bits per pixel each second: 1080 by 2340 gives 12,636,000 bits per second.
            mediaRecorder.setVideoEncodingBitRate(5 * width * height);
            mediaRecorder.setVideoFrameRate(30);
            mediaRecorder.prepare();
            // The recorder's surface can be used only after prepare, and the virtual display
            // mirrors the screen into it before start is called.
            virtualDisplay = mediaProjection.createVirtualDisplay("screen-record", width, height,
                    metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    mediaRecorder.getSurface(), null, null);
            mediaRecorder.start();
            recording = true;
            EventCenter.getInstance().send(2001);
        } catch (Exception e) {
            // Any failure during setup leaves recording false and frees whatever was created,
            // including the projection.
            LogUtils.e("ScreenRecorder", "start record failed", e);
            EventReporter.reportRecordError("录屏启动失败");
            release();
        }
    }

    public void stopRecord() {
        // Cleared first so the projection's onStop callback, which release triggers, does not call
        // stopRecord again.
        recording = false;
        try {
            if (mediaRecorder != null) {
                mediaRecorder.stop();
            }
        } catch (Exception e) {
            LogUtils.e("ScreenRecorder", "stop record failed", e);
            // A failed stop means the file is not a finished recording, so it is not copied to the
            // album.
            outputPath = null;
        }
        release();
        // Copied into a final local so the background task can use it.
        final String path = outputPath;
        if (path != null) {
            AppExecutors.getInstance().getIoExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    File file = new File(path);
                    AlbumSaver.copyFileToAlbum(AppContext.getContext(), file, true, file.getName());
                }
            });
        }
    }

    private void release() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaProjection != null) {
            // The field is cleared before stop, so this object no longer holds the projection even
            // if its onStop callback runs later.
            MediaProjection projection = mediaProjection;
            mediaProjection = null;
            projection.stop();
        }
        // On Android 10 and later, ScreenRecorderService is also stopped together with the
        // capture.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ScreenRecorderService.stop(AppContext.getContext());
        }
    }
}
