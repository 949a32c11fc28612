package com.meta.android.mpg.ui.welfare.gift;

/**
 * 福利浮标礼包兑换礼券兑换弹窗尺寸配置
 */
public class ExchangeConfig {
    private int widthDp;
    private int heightDp;
    private int paddingDp;
    private int activityCount;

    /**
     * Lazily created single instance shared by all callers.
     */
    public static ExchangeConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public int getWidthDp() {
        return widthDp;
    }

    public int getHeightDp() {
        return heightDp;
    }

    public int getPaddingDp() {
        return paddingDp;
    }

    public int getActivityCount() {
        return activityCount;
    }

    private static class InstanceHolder {
        private static final ExchangeConfig INSTANCE = new ExchangeConfig();
    }
}
