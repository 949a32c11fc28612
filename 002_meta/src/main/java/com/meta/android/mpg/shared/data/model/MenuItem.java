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

    /**
     * Whether the tab is the one shown; set by the menu, not by the config.
     */
    public boolean selected;

    /**
     * Bundled icons of the tabs the SDK adds itself; 0 for configured tabs, whose icons are URLs.
     */
    public int iconResId;

    public int selectedIconResId;

    public boolean isGameCircle() {
        return MenuType.GAME_CIRCLE.getType().equals(type);
    }

    /**
     * The game circle lives in the platform app, outside the menu.
     */
    public boolean isExternal() {
        return isGameCircle();
    }
}
