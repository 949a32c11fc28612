package com.meta.android.mpg.shared.data.model;

import com.meta.android.mpg.assistant.model.MenuType;
import com.google.gson.annotations.SerializedName;

public class MenuItem {

    @SerializedName("title")
    public String title;

    /**
     * 见 {@link com.meta.android.mpg.assistant.model.MenuType}
     */
    @SerializedName("type")
    public String type;

    @SerializedName("url")
    public String url;

    public int position;

    @SerializedName("icon")
    public String icon;

    @SerializedName("iconSelected")
    public String iconSelected;

    public int index;

    public boolean hidden;

    @SerializedName("description")
    public String description;

    public boolean isGameCircle() {
        return MenuType.GAME_CIRCLE.getType().equals(type);
    }
}
