/*
 * Carries the title and content of a game maintenance notice, read by Gson from the init config's
 * maintainNotice key; toString quotes both fields for logging.
 */
package com.meta.android.mpg.shared.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * 游戏获取初始化配置接口中的游戏维护公告
 */
public class MaintainInfo {

    @SerializedName("title")
    public String title;

    @SerializedName("content")
    public String content;

    @Override
    public String toString() {
        return "MaintainInfo{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
