/*
 * A server response whose "data" object carries one user's real-name verification details, which
 * Gson fills from the JSON keys named in the annotations. An object built with the constructor
 * below only sets the return code and message on the base response, so its data stays null and
 * getAuthInfo returns null.
 */
package com.meta.android.mpg.account.model;

import com.google.gson.annotations.SerializedName;
import com.meta.android.mpg.foundation.net.BaseResponse;

public class RealNameResult extends BaseResponse {
    @SerializedName("data")
    private AuthInfo data;
    /**
     * Builds a result with no data, so getAuthInfo returns null for it.
     */
    public RealNameResult(int code, String msg){
        super.setReturnCode(code);
        super.setReturnMsg(msg);
    }

    public AuthInfo getAuthInfo() {
        return data;
    }
    public static class AuthInfo{
        @SerializedName("uuid")
        private String uuid;
        @SerializedName("package_name")
        private String packageName;
        @SerializedName("verify_status")
        private int verifyStatus;
        private boolean oversea;
        @SerializedName("card_type")
        private int cardType;
        @SerializedName("card_no")
        private String cardNo;
        private int age;
        private String birthday;

        public String getUuid() {
            return uuid;
        }

        public String getPackageName() {
            return packageName;
        }

        public int getVerifyStatus() {
            return verifyStatus;
        }

        public boolean isOversea() {
            return oversea;
        }

        public int getCardType() {
            return cardType;
        }

        public String getCardNo() {
            return cardNo;
        }

        public int getAge() {
            return age;
        }

        public String getBirthday() {
            return birthday;
        }

        @Override
        public String toString() {
            // The labels use the JSON key names, not the Java field names.
            return "AuthInfo{" +
                "uuid='" + uuid + '\'' +
                ", package_name='" + packageName + '\'' +
                ", verify_status=" + verifyStatus +
                ", oversea=" + oversea +
                ", card_type=" + cardType +
                ", card_no='" + cardNo + '\'' +
                ", age=" + age +
                ", birthday='" + birthday + '\'' +
                '}';
        }
    }

    @Override
    public String toString() {
        return "RealNameResult{" +
            "data=" + data +
            '}';
    }
}
