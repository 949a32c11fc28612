/*
 * Holds the game's init configuration as Gson reads it from JSON, with nested blocks for age
 * limits, coin rate, toy shelf polling and SVIP settings. Because the class has a no-argument
 * constructor, Gson keeps the field initialisers for absent keys, so online stays false, status
 * true, needBindPhone 0 and needCoupon true. The few methods derive values from these fields: the
 * compliance key from online, SVIP state from the nested block, and a default discount.
 */
package com.meta.android.mpg.shared.data.model;

import com.meta.android.mpg.mix.util.StringUtil;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InitConfig {

    /**
     * Read from the "tools" key of the config.
     */
    public static class ToyShelfConfig {
        @SerializedName("showToyShelf")
        public boolean showToyShelf;

        // 轮询任务间隔
        @SerializedName("pollingInterval")
        public long pollingInterval;

        // 轮询持续时间
        @SerializedName("pollingDuration")
        public long pollingDuration;
    }

    /**
     * When this whole block is missing, the field stays null and isSvipEnabled returns false.
     */
    public static class SvipConfig {
        @SerializedName("enable")
        public boolean enable;
        @SerializedName("threshold")
        public int threshold;

        @SerializedName("qq")
        public String qq;

        @SerializedName("displayThreshold")
        public int displayThreshold;

        @SerializedName("descOfPrivileges")
        public String descOfPrivileges;
    }

    public static class LeCoinConfig {
        @SerializedName("rate")
        public int rate;

        @SerializedName("text")
        public String text;

    }

    public static class AgeLimitConfig {
        @SerializedName("switchOn")
        public boolean switchOn;
        @SerializedName("threshold")
        public int threshold;
        @SerializedName("text")
        public String text;
    }

    /**
     * Null when the JSON has no "ageLimit" object; readers must check before using it.
     */
    @SerializedName("ageLimit")
    public AgeLimitConfig ageLimit;

    @SerializedName("leCoin")
    public LeCoinConfig leCoin;

    @SerializedName("tools")
    public ToyShelfConfig tools;

    /**
     * Chooses which compliance configuration key getComplianceConfigKey returns.
     */
    @SerializedName("online")
    public boolean online = false;

    @SerializedName("status")
    public boolean status = true;

    @SerializedName("maintainNotice")
    public MaintainInfo maintainNotice;

    @SerializedName("menuList")
    public List<MenuItem> menuList;

    @SerializedName("gameId")
    public String gameId;

    @SerializedName("gameName")
    public String gameName;

    @SerializedName("protocol")
    public ProtocolInfo protocol;

    @SerializedName("gameUpdate")
    public GameUpdateInfo gameUpdate;

    /**
     * android 悬浮球控制开关
     */
    @SerializedName("floatingBallToggle")
    public boolean floatingBallToggle;

    /**
     * 金钻特权相关配置
     */
    @SerializedName("svip")
    public SvipConfig svip;

    @SerializedName("allowSso")
    public boolean allowSso;


    /**
     * An int flag rather than a boolean, defaulting to 0 when the key is absent.
     */
    @SerializedName("needBindPhone")
    public int needBindPhone = 0;

    @SerializedName("showGameRecList")
    public boolean showGameRecList;

    /**
     * 产品折扣
     */
    @SerializedName("productDiscount")
    public String productDiscount;

    /**
     * 游戏是否展示 游戏优惠卷入口
     */
    @SerializedName("needCoupon")
    public boolean needCoupon = true;

    /**
     * Picks one of two fixed keys, e.g. online true gives "sdk_online_game_compliance_configure"
     * and false gives the single-game key.
     */
    public String getComplianceConfigKey() {
        return online ? "sdk_online_game_compliance_configure" :
                "sdk_single_game_compliance_configure";
    }

    /**
     * Null-safe: a missing svip block counts as disabled.
     */
    public boolean isSvipEnabled() {
        return svip != null && svip.enable;
    }

    /**
     * Falls back to "10" when StringUtil finds the discount empty, e.g. a missing key gives "10"
     * and "8" stays "8".
     */
    public String getProductDiscount() {
        if (!StringUtil.isNotEmpty(productDiscount))
            return "10";
        return productDiscount;
    }

    /**
     * Prints only six fields; the nested configs, flags and game id are left out of logs.
     */
    @Override
    public String toString() {
        return "InitConfig{" +
                "online=" + online +
                ", status=" + status +
                ", maintainNotice=" + maintainNotice +
                ", menuList=" + menuList +
                ", protocol=" + protocol +
                ", gameUpdate=" + gameUpdate +
                '}';
    }
}
