package com.meta.android.mpg.account.internal.data.model;

public class AccountHistoryEntity {

    public long id;
    public String uuid;
    public String token;
    public String nickName;
    public String extraText;
    public int number;
    public long loginStamp;
    public boolean commonUsed = false;

    /**
     * Leaves every field at its default, with commonUsed false.
     */
    public AccountHistoryEntity() {
    }

    /**
     * Copies all eight arguments as given, with no null checks.
     */
    public AccountHistoryEntity(long id, String uuid, String token,
                                String nickName, String extraText, int number, long loginStamp, boolean commonUsed) {
        this.id = id;
        this.uuid = uuid;
        this.token = token;
        this.nickName = nickName;
        this.extraText = extraText;
        this.number = number;
        this.loginStamp = loginStamp;
        this.commonUsed = commonUsed;
    }

    /**
     * Prints the token in full but leaves out extraText.
     */
    @Override
    public String toString() {
        return "AccountHistoryEntity{" +
                "id=" + id +
                ", uuid='" + uuid + '\'' +
                ", token='" + token + '\'' +
                ", nickName='" + nickName + '\'' +
                ", number=" + number +
                ", loginStamp=" + loginStamp +
                ", commonUsed=" + commonUsed +
                '}';
    }
}
