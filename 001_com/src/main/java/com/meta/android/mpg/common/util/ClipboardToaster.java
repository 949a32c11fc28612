/*
 * Static helpers that put plain text on the system clipboard under a fixed label and show a toast,
 * short unless isLong is true.
 */
package com.meta.android.mpg.common.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

public final class ClipboardToaster {
  public static void copyToClipboard(Context context, String str) {
    ClipboardManager clipboard =
        (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    ClipData clip = ClipData.newPlainText("Label", str);
    // Replaces whatever the clipboard held before.
    clipboard.setPrimaryClip(clip);
  }

  public static void showToast(Context context, String text) {
    showToast(context, text, false);
  }

  public static void showToast(Context context, String text, boolean isLong) {
    Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
  }
}
