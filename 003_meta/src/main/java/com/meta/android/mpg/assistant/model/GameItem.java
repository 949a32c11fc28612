package com.meta.android.mpg.assistant.model;

import com.google.gson.annotations.SerializedName;

/**
 * A recommended game of the "more games" list.
 */
public class GameItem {

    /**
     * Position in the recommendation list; the last one received is the paging cursor.
     */
    @SerializedName("id")
    public int id;

    @SerializedName("gameId")
    public long gameId;

    @SerializedName("name")
    public String name;

    @SerializedName("iconUrl")
    public String iconUrl;

    @SerializedName("score")
    public double score;

    @SerializedName("imageUrl")
    public String imageUrl;

    @SerializedName("packageName")
    public String packageName;
}
