/*
 * Takes a snapshot of a PayInfo and applies the product discount from the SDK init config. price
 * keeps the original amount. finalPrice starts equal to it and is replaced by DiscountCalculator's
 * result only when the configured tunnel differs from "10". toString prints finalPrice under the
 * label "price" and omits tunnel and the original price.
 */
package com.meta.android.mpg.mix.paychannel;

import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.order3.DiscountCalculator;
import com.meta.android.mpg.payment.model.PayInfo;

public class PayOrderInfo {
    private String cpOrderId;
    private String productName;
    private String productCode;
    private int productCount;
    private int finalPrice;
    private String cpExtra;
    /**
     * This default is kept whenever the configured discount equals "10", and in that case
     * finalPrice stays equal to price.
     */
    private String tunnel = "10";
    private int price;

    public PayOrderInfo(PayInfo payInfo) {
        this.cpOrderId = payInfo.getCpOrderId();
        this.productName = payInfo.getProductName();
        this.productCode = payInfo.getProductCode();
        this.productCount = payInfo.getProductCount();
        this.finalPrice = payInfo.getPrice();
        this.price = payInfo.getPrice();
        this.cpExtra = payInfo.getCpExtra();
        String tunnel = SdkCore.getInstance().getInitConfig().getProductDiscount();
        // compareTo returns 0 only for equal strings, so any configured value other than "10"
        // triggers the discount.
        if ("10".compareTo(tunnel) != 0) {
            applyTunnel(tunnel);
        }
    }

    /**
     * The discount is computed from price, the original amount, not from finalPrice. Applying it
     * again therefore would not stack.
     */
    private void applyTunnel(String tunnel) {
        this.tunnel = tunnel;
        this.finalPrice = DiscountCalculator.calculateDiscount(this.price, tunnel);
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductCode() {
        return productCode;
    }

    public int getProductCount() {
        return productCount;
    }

    public int getFinalPrice() {
        return finalPrice;
    }

    public String getCpExtra() {
        return cpExtra;
    }

    public String getTunnel() {
        return tunnel;
    }

    public int getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "InternalPayInfo{" +
                "cpOrderId='" + cpOrderId + '\'' +
                ", productName='" + productName + '\'' +
                ", productCode='" + productCode + '\'' +
                ", productCount=" + productCount +
                ", price=" + finalPrice +
                ", cpExtra='" + cpExtra + '\'' +
                '}';
    }
}
