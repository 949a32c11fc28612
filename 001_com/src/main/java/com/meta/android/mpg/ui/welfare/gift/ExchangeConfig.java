/*
 * One shared instance holds dialog size values and the welfare panel's pack, voucher and activity
 * counts. The nested holder class creates the instance on the first getInstance call, setCounts
 * writes the three counts together, and the getters read them back.
 */
package com.meta.android.mpg.ui.welfare.gift;

/**
 * 福利浮标礼包兑换礼券兑换弹窗尺寸配置
 */
public class ExchangeConfig {
    private int widthDp;
    private int heightDp;
    private int paddingDp;
    private int activityCount;
    private int packCount;
    private int voucherCount;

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

    public int getPackCount() {
        return packCount;
    }

    public int getVoucherCount() {
        return voucherCount;
    }

    /**
     * The welfare panel's counts of packs, vouchers and activities of the game, from GiftApi.getGiftNum.
     */
    public void setCounts(int packCount, int voucherCount, int activityCount) {
        // The parameters arrive as pack, voucher, activity, which is not the order the fields are
        // declared in, so callers must follow the parameter order.
        this.packCount = packCount;
        this.voucherCount = voucherCount;
        this.activityCount = activityCount;
    }

    /**
     * The holder class is initialised only when getInstance first reads it, and JVM class
     * initialisation runs once, so concurrent first calls all receive the same object.
     */
    private static class InstanceHolder {
        private static final ExchangeConfig INSTANCE = new ExchangeConfig();
    }
}
