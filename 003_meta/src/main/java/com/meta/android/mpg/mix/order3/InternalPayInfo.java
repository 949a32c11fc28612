/*
 * Copies a PayInfo into a fixed snapshot of the order and applies the product discount from the
 * SDK init config. price starts equal to originalPrice. When the configured discount string is not
 * "10", price is replaced by the discounted value and discount keeps the string that was used.
 * toString leaves out originalPrice and discount.
 */
package com.meta.android.mpg.mix.order3;

import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.payment.model.PayInfo;

public class InternalPayInfo {

    private String cpOrderId;

    private String productName;

    private String productCode;

    private int productCount;

    private int price;

    private int originalPrice;

    private String cpExtra;

    /**
     * Stays "10" when no discount is applied, so getDiscount returns "10" for an undiscounted
     * order.
     */
    private String discount = "10";

    public InternalPayInfo(PayInfo payInfo) {
        cpOrderId = payInfo.getCpOrderId();
        productName = payInfo.getProductName();
        productCode = payInfo.getProductCode();
        productCount = payInfo.getProductCount();
        price = payInfo.getPrice();
        originalPrice = payInfo.getPrice();
        cpExtra = payInfo.getCpExtra();

        String discount = SdkCore.getInstance().getInitConfig().getProductDiscount();
        // "10" means no discount
        if ("10".compareTo(discount) != 0) {
            applyDiscount(discount);
        }
    }

    private void applyDiscount(String discount) {
        this.discount = discount;
        // Always computed from originalPrice, so it is never applied on top of an earlier
        // discount. Example: 600 with "9" gives 540.
        price = DiscountCalculator.calculateDiscount(originalPrice, discount);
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

    public int getPrice() {
        return price;
    }

    public String getCpExtra() {
        return cpExtra;
    }

    public String getDiscount() {
        return discount;
    }

    public int getOriginalPrice() {
        return originalPrice;
    }

    @Override
    public String toString() {
        return "InternalPayInfo{" +
                "cpOrderId='" + cpOrderId + '\'' +
                ", productName='" + productName + '\'' +
                ", productCode='" + productCode + '\'' +
                ", productCount=" + productCount +
                ", price=" + price +
                ", cpExtra='" + cpExtra + '\'' +
                '}';
    }
}
