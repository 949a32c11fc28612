/*
 * Read-only holder for a play-time notice, filled by Gson from the type, message, popup and
 * surplusGameTime keys. The fields are private with getters only, so nothing here sets them.
 */
package com.meta.android.mpg.account.internal.data.model;

import com.google.gson.annotations.SerializedName;

public class GameTimeNotice {

    //游戏时间提示消息的类别
    @SerializedName("type")
    private String type;

    //游戏时间提示消息的内容
    @SerializedName("message")
    private String message;

    //是否弹出提示窗口的标志
    @SerializedName("popup")
    private String popup;

    //当前剩余时间
    @SerializedName("surplusGameTime")
    private long surplusGameTime;

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public long getSurplusGameTime() {
        return surplusGameTime;
    }

    /**
     * popup is kept as text rather than a boolean, so callers must interpret its string value
     * themselves.
     */
    public String getPopup() {
        return popup;
    }
}
