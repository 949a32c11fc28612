/*
 * Holds the parameters of a membership or product purchase as a Serializable object, so it can
 * travel in an Intent or Bundle; PayInfo.toMemberParam fills most fields from a pay request.
 */
package com.meta.android.mpg.shared.data.model;

import java.io.Serializable;

public class MemberParam implements Serializable {
    public int price;
    public String productCode;
    public String productName;
    public int productCount;
    public String memberType;
    public String happyCoin;
    public int payChannel;
    public String sceneCode;
    public String cpExtra;

    /**
     * No code in this class sets it, so unless something outside sets it, toString prints it as
     * null.
     */
    private String reason;

    /**
     * Prints every field except productCount.
     */
    @Override
    public String toString() {
        return "MemberParam{" +
                "price=" + price +
                ", productCode='" + productCode + '\'' +
                ", productName='" + productName + '\'' +
                ", memberType='" + memberType + '\'' +
                ", happyCoin='" + happyCoin + '\'' +
                ", payChannel=" + payChannel +
                ", sceneCode='" + sceneCode + '\'' +
                ", cpExtra='" + cpExtra + '\'' +
                ", reason='" + reason + '\'' +
                '}';
    }
}
