/*
 * Copies a readable local file into the shared DCIM media collection. It returns whether the copy
 * succeeded and, before Android Q, the absolute destination path. copyFileToAlbum drives the work:
 * insertMedia creates a MediaStore row, which is marked pending on Q and later or given a DATA
 * path before Q. The source bytes are then streamed into that row's URI, and markMediaReady either
 * clears the pending flag or broadcasts a scan request. If an exception occurs after the row
 * exists, the row is deleted.
 */
package com.meta.android.mpg.mix.devicecheck;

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

import com.meta.android.mpg.mix.util3.AppContext;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AlbumCopier {

  static {
    new FileFilter() {
      @Override public boolean accept(File pathname) {
        return true;
      }
    };
  }

  /**
   * Maps an extension to a MIME type by a case-insensitive suffix match, so "Clip.MP4" is
   * lowercased to "clip.mp4" and yields video/mp4. Empty input or any other extension, including
   * ".jpeg", returns null.
   */
  private static String getMimeType(String target) {
    if (TextUtils.isEmpty(target)) {
      return null;
    }
    target = target.toLowerCase();
    if (target.endsWith(".png")) {
      return "image/png";
    }
    if (target.endsWith(".jpg")) {
      return "image/jpeg";
    }
    if (target.endsWith(".webp")) {
      return "image/webp";
    }
    if (target.endsWith(".mp4")) {
      return "video/mp4";
    }
    if (target.endsWith(".gif")) {
      return "image/gif";
    }
    return null;
  }

    /**
     * Returns the inserted row's URI paired with its absolute file path, which stays null on Q and
     * later because there the location is given only as a DCIM relative path. The collection is
     * chosen by isVideo alone, not by the MIME type.
     */
    private static Pair<Uri,String> insertMedia(File file,boolean isVideo, ContentResolver resolver,String displayName) {

        String mime_type = null;
        if(TextUtils.isEmpty(displayName)) {
            displayName=file.getName();
        }
        // The MIME type is derived from the display name rather than the source file, so a
        // caller-supplied name decides it; an unknown type leaves the column out.
        mime_type = getMimeType(displayName);

        ContentValues contentValues = new ContentValues();

        // MediaStore date columns hold seconds, hence the division of the millisecond clock.
        long now=System.currentTimeMillis() / 1000;

        contentValues.put(MediaStore.MediaColumns.DATE_ADDED, now);
        contentValues.put(MediaStore.MediaColumns.DATE_MODIFIED, now);

        if(mime_type!=null) {
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mime_type);
        }

        String realPath=null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String relativePath = Environment.DIRECTORY_DCIM;
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME,displayName);
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
            // IS_PENDING = 1 keeps the item hidden until markMediaReady resets it to 0 after the
            // copy finishes.
            contentValues.put(MediaStore.Audio.AudioColumns.IS_PENDING, 1);
        } else {


            // Before Q the row must name an absolute file under public DCIM, and the display name
            // becomes that file's last path segment.
            File dst = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            dst = new File(dst, displayName);
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, dst.getName());
            realPath=dst.getAbsolutePath();
            contentValues.put(MediaStore.MediaColumns.DATA, realPath);
        }
        Uri contentUri= null;
        if(isVideo){
            contentUri=MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }else{
            contentUri=MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        // insert may return null, which copyFileToAlbum treats as failure.
        Uri insertUri = resolver.insert(contentUri, contentValues);

        return new Pair(insertUri,realPath);
    }

  /**
   * Returns (true, path) after a full copy, where path is the pre-Q absolute location or null on Q
   * and later. A missing or unreadable source, a null URI, a null stream or any exception yields
   * (false, null).
   */
  public static Pair<Boolean,String> copyFileToAlbum(Context context, File sourceFile, boolean isVideo, String displayName){
    if (context == null || sourceFile == null || !sourceFile.exists() || !sourceFile.canRead()) {
      return new Pair<>(false, null);
    }
    FileInputStream fileInputStream = null;
    BufferedOutputStream outputStream = null;
    Uri uri = null;
    try {
      ContentResolver contentResolver=context.getContentResolver();

      Pair<Uri,String> insertRet= insertMedia(sourceFile,isVideo,contentResolver,displayName);

      uri= insertRet.first;

      if(uri==null){
        LogHelper.debug(new Object[]{"copyFileToAlbum uri is null"});
        return new Pair<>(false, null);
      }

      OutputStream os = AppContext.getContext().getContentResolver().openOutputStream(uri);
      if(os==null){
        LogHelper.debug(new Object[]{"copyFileToAlbum outputStream is null"});
        return new Pair<>(false, null);
      }
      LogHelper.debug(new Object[]{"copyFileToAlbum"+uri.getPath()});
      outputStream = new BufferedOutputStream(os);
      fileInputStream = new FileInputStream(sourceFile);
      // Copies in 1024-byte chunks, writing only readNums bytes per round so the last partial
      // chunk is not padded.
      byte[] buffer = new byte[1024];
      int readNums = -1;
      while ((readNums = fileInputStream.read(buffer)) != -1) {
        outputStream.write(buffer, 0, readNums);
        outputStream.flush();
      }

      // Runs only after every byte is written, so the item is published complete.
      markMediaReady(context, uri,contentResolver);

      return new Pair<>(true,insertRet.second);
    } catch (Exception e) {
      e.printStackTrace();
      // Removes the row created by insertMedia; errors during this cleanup are swallowed so the
      // failure result is still returned.
      if (uri != null) {
        try {
          context.getContentResolver().delete(uri, null, null);
        } catch (Exception ignored) {
        }
      }
      return new Pair<>(false, null);
    } finally {
      // Closes whichever streams were opened; on the early returns both are still null and are
      // skipped.
      if (fileInputStream != null) {
        try {
          fileInputStream.close();
        } catch (IOException e) {
          throw new RuntimeException(e);
        }
      }

      if (outputStream != null) {
        try {
            outputStream.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
      }
    }
  }


    /**
     * Before Q, a scanner broadcast for the URI announces the new item; on Q and later, clearing
     * IS_PENDING makes it visible.
     */
    private static void markMediaReady(Context context, Uri uri, ContentResolver contentResolver) {
        ContentValues contentValues = new ContentValues();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            context.sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

        } else {

            contentValues.put(MediaStore.Audio.AudioColumns.IS_PENDING, 0);
            contentResolver.update(uri, contentValues, null, null);
        }
    }

}
