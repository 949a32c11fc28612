/*
 * Holds the startup configuration read from JSON, with each field bound to its key by Gson's
 * SerializedName. The nested types mirror nested JSON objects. The helper methods turn raw fields
 * into ready values: the online flag picks a compliance key, the svip block is checked for null,
 * and the discount string falls back to "10" when it is not numeric.
 */
package com.meta.android.mpg.shared.data.model;

import com.meta.android.mpg.common.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InitConfig {
    /**
     * Defaults to false, so getComplianceConfigKey returns the single-game key unless the JSON
     * sets this flag.
     */
    @SerializedName("online")
    public boolean online = false;

    /**
     * Starts as true. The JSON can only turn it off.
     */
    @SerializedName("status")
    public boolean status = true;

    @SerializedName("statusLeftTime")
    public long statusLeftTime;

    /**
     * Stays null when the JSON has no maintainNotice object, so check for null before reading it.
     */
    @SerializedName("maintainNotice")
    public MaintainInfo maintainNotice;

    @SerializedName("menuList")
    public List<MenuItem> menuList;

    @SerializedName("gameId")
    public String gameId;

    @SerializedName("gameName")
    public String gameName;

    @SerializedName("protocol")
    public ProtocolInfo protocolInfo;

    @SerializedName("gameUpdate")
    public GameUpdate gameUpdate;

    @SerializedName("floatingBallToggle")
    public boolean floatingBallToggle;

    /**
     * May be null, so callers should go through isSvip rather than read svip.enable directly.
     */
    @SerializedName("svip")
    public SvipInfo svip;

    @SerializedName("leCoin")
    public LeCoin leCoin;

    @SerializedName("tools")
    public ToolsConfig tools;

    /**
     * 是否需要绑手机号，默认0
     */
    @SerializedName("needBindPhone")
    public int needBindPhone = 0;

    @SerializedName("allowSso")
    public boolean allowSso;

    @SerializedName("loginMode")
    public int loginMode;

    @SerializedName("autoLogin")
    public boolean autoLogin;

    /**
     * 游戏推荐区域是否显示，默认false
     */
    @SerializedName("showGameRecList")
    public boolean showGameRecList;

    @SerializedName("ageLimit")
    public AgeLimit ageLimit;

    // 乐币对人民币比例，默认1:10
    @SerializedName("productDiscount")
    public String productDiscount;

    /**
     * 是否需要领取优惠券，默认值true
     */
    @SerializedName("needCoupon")
    public boolean needCoupon = true;

    /**
     * 是否需要绑定手机号后再去实名认证
     */
    @SerializedName("bindPhoneBeforeRealName")
    public boolean bindPhoneBeforeRealName;

    /**
     * A nested JSON object. Gson leaves it null when the key is absent.
     */
    public static class AgeLimit {
        @SerializedName("switchOn")
        public boolean switchOn;

        @SerializedName("threshold")
        public int threshold;

        @SerializedName("text")
        public String text;
    }

    /**
     * A nested JSON object. If the key is missing, the whole tools field is null rather than
     * holding these defaults.
     */
    public static class ToolsConfig {
        // 是否展示工具架入口，默认关闭
        @SerializedName("showToyShelf")
        public boolean showToyShelf;

        // 轮询间隔
        @SerializedName("pollingInterval")
        public long pollingInterval;

        // 轮询持续时间
        @SerializedName("pollingDuration")
        public long pollingDuration;
    }

    /**
     * A pure switch on online: true gives the online-game key and false gives the single-game key.
     */
    public String getComplianceConfigKey() {
        return online
                ? "sdk_online_game_compliance_configure"
                : "sdk_single_game_compliance_configure";
    }

    public static class SvipInfo {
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

    public static class LeCoin {
        @SerializedName("rate")
        public int rate;

        @SerializedName("text")
        public String text;
    }

    /**
     * Null-safe. It returns false both when svip is missing and when its enable flag is false.
     */
    public boolean isSvip() {
        return svip != null && svip.enable;
    }

    /**
     * StringUtils.isNumber decides validity. For example, "8" is returned as is, while any string
     * it rejects yields "10".
     */
    public String getProductDiscount() {
        if (!StringUtils.isNumber(productDiscount)) {
            return "10";
        }
        return productDiscount;
    }

    @Override
    public String toString() {
        // Only six fields are printed, so a logged InitConfig does not show gameId, svip, ageLimit
        // or the other fields.
        return "InitConfig{" +
                "online=" + online +
                ", status=" + status +
                ", maintainNotice=" + maintainNotice +
                ", menuList=" + menuList +
                ", protocol=" + protocolInfo +
                ", gameUpdate=" + gameUpdate +
                '}';
    }
}
