package com.meta.android.mpg.assistant.model;

/**
 * Tabs of the game menu. The type string is the one the init config's menu items carry.
 */
public enum MenuType {
    USER_CENTER("user_center", false),
    S_VIP("svip", false),
    GAME_CIRCLE("game_circle", false),
    LECOIN("lecoin", true),
    H5("h5", false);

    private final String type;
    private final boolean needSupportToken;

    MenuType(String type, boolean needSupportToken) {
        this.type = type;
        this.needSupportToken = needSupportToken;
    }

    public String getType() {
        return type;
    }

    /**
     * Whether the tab only works when the SDK runs with account tokens.
     */
    public boolean isNeedSupportToken() {
        return needSupportToken;
    }

    /**
     * Null for an unknown or missing type.
     */
    public static MenuType getMenuType(String type) {
        for (MenuType menuType : values()) {
            if (menuType.type.equals(type)) {
                return menuType;
            }
        }
        return null;
    }
}
