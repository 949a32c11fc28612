/*
 * Mutable order description that the game fills in before paying. DefaultPayStrategy reads the
 * product name, code, count and price into the pay popup. cpOrderId and cpExtra are not read
 * there. Unset fields stay null or zero.
 */
package com.meta.android.mpg.payment.model;

/**
 * Meta支付计费所需信息，由游戏填写后传给 MetaApi.pay。price 的单位为分。
 */
public class PayInfo {

    private String cpOrderId;

    private String productCode;

    private String productName;

    private int productCount;

    /**
     * For example, 600 means 6 yuan; it goes to the pay popup as given, next to productCount.
     */
    private int price;

    private String cpExtra;

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getProductCount() {
        return productCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getCpExtra() {
        return cpExtra;
    }

    public void setCpExtra(String cpExtra) {
        this.cpExtra = cpExtra;
    }
}
