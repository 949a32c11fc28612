/*
 * Holds a real-name verification response: a return code and message fixed at construction, plus
 * an optional AuthInfo payload set afterwards. The AuthInfo fields carry Gson @SerializedName
 * keys, so a JSON body can fill them under those names.
 */
package com.meta.android.mpg.account.model;

import com.google.gson.annotations.SerializedName;

/**
 * 用户实名认证结果
 */
public class RealNameResult {

    public AuthInfo getData() {
        return data;
    }

    public void setData(AuthInfo data) {
        this.data = data;
    }

    /**
     * Returns the same field as getData; both give the one AuthInfo, which stays null until
     * setData is called.
     */
    public AuthInfo getAuthInfo() {
        return data;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getReturnMsg() {
        return returnMsg;
    }

    /**
     * Success means a code of exactly 200; any other code, such as 500 or 0, is a failure whatever
     * the data holds.
     */
    public boolean isSuccess() {
        return returnCode == 200;
    }

    /**
     * Not final like the two fields below, because it is filled in after construction.
     */
    private AuthInfo data;
    private final int returnCode;
    private final String returnMsg;

    public RealNameResult(int returnCode, String returnMsg) {
        this.returnCode = returnCode;
        this.returnMsg = returnMsg;
    }

    @Override
    public String toString() {
        // Prints only the payload and leaves out returnCode and returnMsg.
        return "RealNameResult{" +
                "data=" + data +
                '}';
    }

    /**
     * Holds the verification details; uuid starts as an empty string, while cardNo and realName
     * stay null until they are set.
     */
    public static class AuthInfo {

        /**
         * 用户在实名系统的uuid
         */
        @SerializedName( "uuid")
        private String uuid = "";

        /**
         * 实名状态
         */
        @SerializedName("verifyStatus")
        private int verifyStatus;

        /**
         * 年龄
         */
        @SerializedName("age")
        private int age;
        @SerializedName("cardNo")
        private String cardNo;
        @SerializedName("realName")
        private String realName;

        public String getCardNo() {
            return cardNo;
        }

        public void setCardNo(String cardNo) {
            this.cardNo = cardNo;
        }

        public String getRealName() {
            return realName;
        }

        public void setRealName(String realName) {
            this.realName = realName;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public int getVerifyStatus() {
            return verifyStatus;
        }

        public void setVerifyStatus(int verifyStatus) {
            this.verifyStatus = verifyStatus;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }

        @Override
        public String toString() {
            // cardNo and realName are not printed.
            return "AuthInfo{" +
                    "uuid='" + uuid + '\'' +
                    ", verify_status=" + verifyStatus +
                    ", age=" + age +
                    '}';
        }
    }
}
