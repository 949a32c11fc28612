/*
 * Static helpers that add gameid, source and size query parameters to menu URLs, and that open a
 * link either in the SDK web activity or as a URI.
 */
package com.meta.android.mpg.mix.gamemenu;

import android.content.Context;
import android.net.Uri;

import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.util3.AppJumpUtil;
import com.meta.android.mpg.mix.util3.UrlParamUtil;
import com.meta.android.mpg.web.MpgWebActivity;

public class GameUrls {

    /**
     * 添加游戏id
     */
    public static String appendGameIdParam(String rawUrl) {
        // The gameid comes from the init config, and the source parameter is added afterwards.
        String appended = UrlParamUtil.appendParam(rawUrl, "gameid", SdkCore.getInstance().getInitConfig().gameId);
        return appendSourceParam(appended);
    }

    /**
     * 菜单弹窗
     * 添加 size=small 参数
     */
    public static String appendSizeParam(String rawUrl) {
        return UrlParamUtil.appendParam(rawUrl, "size", "small");
    }

    public static String appendSourceParam(String url) {
        // Null is passed through. Any "source=" substring anywhere in the URL, even inside a
        // longer parameter name, prevents source=sdk from being added.
        if (url==null) return url;
        if (url.contains("source=")) {
            return url;
        }
        return UrlParamUtil.appendParam(url, "source", "sdk");
    }

    /**
     * 打开外部链接
     */
    public static void openLink(Context context, String url) {
        if (url == null) return;
        // Any URL starting with "http", which includes https, opens in MpgWebActivity with gameid
        // and source added. Anything else is parsed and handed on as a URI.
        if (url.startsWith("http") || url.startsWith("https")) {
            MpgWebActivity.start(context, appendGameIdParam(url), "");
        } else {
            // deeplink
            Uri uri = Uri.parse(url);
            AppJumpUtil.openUri(context, uri);
        }
    }
}
