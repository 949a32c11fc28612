package com.meta.android.mpg.shared.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * Order a web page asks the SDK to pay (the bridge's common pay): the product, the pay channel
 * and the member order details reported with it.
 */
public class PayOrder extends VipOrderInfo {

    @SerializedName("payChannel")
    public int payChannel;

    @SerializedName("productCode")
    public String productCode;

    @SerializedName("productName")
    public String productName;

    @SerializedName("memberType")
    public String memberType;

    @SerializedName("sceneCode")
    public String sceneCode;

    @SerializedName("cpExtra")
    public String cpExtra;

    /**
     * true: a plain payment, reported as a pay result; false: a member order, reported as an
     * order.
     */
    @SerializedName("directPay")
    public boolean directPay;

    /**
     * Set by the SDK once the order is created.
     */
    public String orderId;

    public boolean isDirectPay() {
        return directPay;
    }

    public MemberParam getMemberParam() {
        MemberParam param = new MemberParam();
        param.price = price;
        param.productCode = productCode;
        param.productName = productName;
        param.productCount = 1;
        param.memberType = memberType;
        param.happyCoin = happyCoin;
        param.payChannel = payChannel;
        param.sceneCode = sceneCode;
        param.cpExtra = cpExtra;
        return param;
    }
}
