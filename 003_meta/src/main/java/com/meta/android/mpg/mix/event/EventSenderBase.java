/*
 * Base for event senders: subclasses implement send, and buildCommonParams supplies the fields
 * shared by events, read from SdkCore, SdkLocator, VersionInfo and the app's package info. A new
 * map is built on each call, so callers may add to it or override its keys freely.
 */
package com.meta.android.mpg.mix.event;

import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.AppVersionUtil;
import com.meta.android.mpg.mix.util3.NumberFormatUtils;
import com.meta.android.mpg.common.util.StringUtils;
import com.meta.android.mpg.mix.util3.VersionInfo;

import java.util.HashMap;
import java.util.Map;

public abstract class EventSenderBase {

    public abstract void send(String event , Map<String , Object> data);

    protected Map<String,Object> buildCommonParams(){
        Map<String,Object> map = new HashMap<>();

        map.put("app_key", StringUtils.safeString(SdkCore.getInstance().getAppKey()));
        // cpid is filled with the same app key as app_key.
        map.put("cpid", StringUtils.safeString(SdkCore.getInstance().getAppKey()));
        map.put( "sdk_version_name", StringUtils.safeString(VersionInfo.getVersionName()));
        // The SDK version code becomes a string before safeString, so it is sent as text.
        map.put("sdk_version_code", StringUtils.safeString(String.valueOf(VersionInfo.getVersionCode())));

        map.put("game_package", StringUtils.safeString(SdkCore.getInstance().getPackageName()));

        // internal and metapaychannel go in without safeString, so their raw values are stored as
        // they are.
        map.put("internal", SdkLocator.getInstance().isInternal());

        map.put("gameid", NumberFormatUtils.format(SdkCore.getInstance().getInitConfig().gameId));
        // runenv is "system" when SdkLocator reports a system environment and "metaapp" otherwise.
        map.put("runenv", SdkLocator.getInstance().isSystem()?"system":"metaapp");
        map.put("metapaychannel", SdkCore.getInstance().resolveChannel());
        // The game version fields come from the host app's own package, found through the
        // application context.
        map.put("game_version_code", AppVersionUtil.getVersionCode(AppContext.getContext().getPackageName()));
        map.put("game_version_name", AppVersionUtil.getVersionName(AppContext.getContext().getPackageName()));
        return map;
    }

}
