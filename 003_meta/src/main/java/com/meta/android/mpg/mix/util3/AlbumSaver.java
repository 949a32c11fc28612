/*
 * Copies a readable local file into the shared DCIM media collection. copyFileToAlbum first
 * inserts a MediaStore row through insertMediaRecord. It then streams the file's bytes into that
 * row's Uri and calls notifyMediaScanner to make the item visible. On Android 10 and later the row
 * is created pending and placed by relative path. Earlier versions get an absolute DCIM path in
 * the DATA column, which is also the path returned. If an exception occurs after the row exists,
 * the row is deleted, so a failed copy leaves no entry behind.
 */
package com.meta.android.mpg.mix.util3;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * @brief 相册工具类
 */
public class AlbumSaver {

    private static final FileFilter fileFilter = file -> true;

    /**
     * Matches the suffix case-insensitively, so "Shot.JPG" gives "image/jpeg". A name ending in
     * ".jpeg" or any unlisted suffix gives null, and the caller then leaves MIME_TYPE unset.
     */
    private static String getMimeType(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        String name = fileName.toLowerCase();
        if (name.endsWith(".png")) {
            return "image/png";
        }
        if (name.endsWith(".jpg")) {
            return "image/jpeg";
        }
        if (name.endsWith(".webp")) {
            return "image/webp";
        }
        if (name.endsWith(".mp4")) {
            return "video/mp4";
        }
        if (name.endsWith(".gif")) {
            return "image/gif";
        }
        return null;
    }

    private static Pair<Uri, String> insertMediaRecord(File source,
                                                       boolean isVideo,
                                                       ContentResolver cr,
                                                       String fileName) {
        ContentValues values = new ContentValues();
        // A null or empty fileName falls back to the source file's own name.
        String name = TextUtils.isEmpty(fileName) ? source.getName() : fileName;
        String mimeType = getMimeType(name);
        // Divided by 1000 because the MediaStore date columns hold seconds, not milliseconds.
        long now = System.currentTimeMillis() / 1000;
        String path = null;
        values.put(MediaStore.MediaColumns.DATE_ADDED, now);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, now);
        if (mimeType != null) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        }

        // IS_PENDING=1 keeps the new item hidden from other apps until notifyMediaScanner clears
        // it. On this branch path stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        } else {
            // Before Android 10 the target is an absolute file under the public DCIM directory.
            // Its path goes into DATA and becomes the second value returned.
            File dst = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM), name);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, dst.getName());
            path = dst.getAbsolutePath();
            values.put(MediaStore.MediaColumns.DATA, path);
        }

        // The collection is chosen by isVideo alone, not by the MIME type. A null result from
        // insert is handled by the caller.
        Uri uri = cr.insert(
                isVideo
                        ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return new Pair(uri, path);

    }

    /**
     * 保存文件到相册（适配 Android 10+）
     *
     * @param activity 用于获取 ContentResolver
     * @param source   要保存的文件
     * @param isVideo  是否是视频，否则即图片
     * @param fileName 保存的文件名，为空时使用源文件名
     * @return 是否成功及文件路径（Android 10 及以上路径为 null）
     */
    public static Pair<Boolean, String> copyFileToAlbum(Context activity, File source, boolean isVideo, String fileName) {
        // Missing or unreadable input returns failure before any MediaStore row is created.
        if (activity == null || source == null || !source.exists() || !source.canRead()) {
            return new Pair(false, null);
        }
        Uri destUri = null;

        BufferedOutputStream out = null;
        FileInputStream in = null;
        try {
            ContentResolver cr = activity.getContentResolver();
            Pair<Uri, String> pair = insertMediaRecord(source, isVideo, cr, fileName);
            destUri = pair.first;
            if (destUri == null) {
                LogUtils.d("copyFileToAlbum uri is null");
                return new Pair(false, null);
            }
            // The stream is opened through AppContext's resolver, while the insert and the delete
            // use the passed context's resolver.
            OutputStream outputStream = AppContext.getContext().getContentResolver().openOutputStream(destUri);
            if (outputStream == null) {
                LogUtils.d("copyFileToAlbum outputStream is null");
                return new Pair(false, null);
            }
            LogUtils.d("copyFileToAlbum" + destUri.getPath());

            out = new BufferedOutputStream(outputStream);
            in = new FileInputStream(source);


            // Copies in 1 KB chunks and flushes after each one.
            byte[] buffer = new byte[1024];
            int len;

            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                out.flush();
            }

            // On Android 10 and later this step clears the pending flag. Without it the copied
            // item would stay hidden.
            notifyMediaScanner(activity, destUri, cr);
            return new Pair(true, pair.second);
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the row inserted earlier, so a partly written or pending entry does not stay
            // in the collection.
            if (destUri != null) {
                try {
                    activity.getContentResolver().delete(destUri, null, null);
                } catch (Exception ignored) {
                }
            }
            return new Pair(false, null);
        } finally {
            // The input is closed before the output, and closing the BufferedOutputStream also
            // closes the stream it wraps. An IOException from either close reaches the caller as a
            // RuntimeException.
            try {
                if (in != null) in.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

        }
    }

    /**
     * 通知媒体库刷新（Android 10 以下），Android 10 及以上则清除 pending 状态
     */
    private static void notifyMediaScanner(Context activity, Uri uri, ContentResolver cr) {
        ContentValues values = new ContentValues();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Before Android 10 a scan broadcast is sent for the inserted Uri, and values stays
            // unused.
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } else {
            // 允许媒体访问
            values.put(MediaStore.Video.Media.IS_PENDING, 0);
            cr.update(uri, values, null, null);
        }
    }
}
