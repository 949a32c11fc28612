/*
 * Gson model of one player message, with its config and message ids, title, content, thumbnail,
 * link and delivery time.
 */
package com.meta.android.mpg.account.internal.data.model;

import com.google.gson.annotations.SerializedName;

public class PlayerMessage {

    @SerializedName("msgConfigId")
    public long msgConfigId;

    @SerializedName("playerMsgId")
    public long playerMsgId;

    @SerializedName("title")
    public String title;

    @SerializedName("content")
    public String content;

    @SerializedName("thumbnail")
    public String thumbnail;

    @SerializedName("linkUrl")
    public String linkUrl;

    @SerializedName("deliveryTime")
    public long deliveryTime;

    @SerializedName("read")
    public int read;

    /**
     * Treats only a read value of 1 as read. An absent field leaves 0, which counts as unread, as
     * does any other number.
     */
    public boolean isRead() {
        return read == 1;
    }
}
