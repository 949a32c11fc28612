/*
 * Puts a string on the system clipboard as plain text with an empty label, replacing whatever was
 * there.
 */
package com.meta.android.mpg.mix.util3;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtil {

    public static void copyText(Context context, String value) {
        //定义复制粘贴管理器
        ClipboardManager myClipboard;
        myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        String text = value;
        ClipData myClip;
        myClip = ClipData.newPlainText("", text);
        //设置复制到剪贴板中的text与label
        myClipboard.setPrimaryClip(myClip);
    }


}
