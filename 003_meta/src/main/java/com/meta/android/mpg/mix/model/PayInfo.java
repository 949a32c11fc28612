/*
 * Gson model of the prepay response. It has one nested object per pay channel: wxPayInfo for the
 * WeChat payment fields and aliPayInfo for the Alipay parameter string. Next to these are the
 * order code, the merchant data and the channel.
 */
package com.meta.android.mpg.mix.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson prepay response: what a pay channel pays with. The JSON key "appid" maps to appId.
 */
public class PayInfo {

    @SerializedName("qrCodeUrl")//支付宝二维码链接
    public String qrCodeUrl;
    @SerializedName("orderCode")
    public String orderCode;
    @SerializedName("wxPayInfo")
    public WxPayInfo wxPayInfo;
    @SerializedName("aliPayInfo")
    public AliPayInfo aliPayInfo;

    @SerializedName("appid")
    public String appId;
    @SerializedName("merchantId")
    public String merchantId;//商户id

    @SerializedName("channel")
    public int channel;

    /**
     * Gson builds the object with the default constructor, so -1 stays when the response has no
     * payAmount key.
     */
    @SerializedName("payAmount")
    public int payAmount = -1;

    public static class WxPayInfo {
        @SerializedName("prepayId")
        public String prepayId;
        @SerializedName("packageStr")
        public String packageStr;
        @SerializedName("nonceStr")
        public String nonceStr;
        @SerializedName("timestamp")
        public String timestamp;
        @SerializedName("sign")
        public String sign;
        @SerializedName("signType")
        public String signType;
        /**
         * Kept next to the signed fields as a page URL with its refer value.
         */
        @SerializedName("payUrl")
        public String payUrl;
        @SerializedName("refer")
        public String refer;
    }

    public static class AliPayInfo {
        @SerializedName("aliPayParam")
        public String aliPayParam;
    }
}
