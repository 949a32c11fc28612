/*
 * Gson model for one message-center entry: IDs, title, content, thumbnail, link, delivery time and
 * a numeric read flag.
 */
package com.meta.android.mpg.account.internal.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * 消息中心消息信息
 */
public class PlayerMessage {
    //消息配置ID
    @SerializedName("msgConfigId")
    public long msgConfigId;

    //消息ID
    @SerializedName("playerMsgId")
    public long playerMsgId;

    //消息标题
    @SerializedName("title")
    public String title;

    //消息内容
    @SerializedName("content")
    public String content;

    //缩略图
    @SerializedName("thumbnail")
    public String thumbnail;

    //消息链接地址
    @SerializedName("linkUrl")
    public String linkUrl;

    //消息下发时间
    @SerializedName("deliveryTime")
    public long deliveryTime;

    //消息是否已读标记，0-未读1-已读
    @SerializedName("read")
    public int read;

    /**
     * 判断是否已读
     *
     * @return true为已读，false为未读
     */
    public boolean isRead() {
        // read uses 0 for unread and 1 for read. Any other value is treated as unread.
        return read == 1;
    }
}
