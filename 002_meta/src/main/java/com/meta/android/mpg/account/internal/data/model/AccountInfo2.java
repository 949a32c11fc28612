/*
 * A plain record of one saved account. Fields are set one by one after the empty constructor or
 * all at once by the full constructor, and no value is checked.
 */
package com.meta.android.mpg.account.internal.data.model;

public class AccountInfo2 {

    public long id;
    public String uuid;
    public String token;
    public String nickName;
    public String avatar;
    public int number;
    public long loginStamp;
    /**
     * Starts false with the empty constructor; the full constructor takes the caller's value.
     */
    public boolean commonUsed = false;

    public AccountInfo2() {
    }

    /**
     * Each argument is stored as given, so a null uuid, token or name stays null.
     */
    public AccountInfo2(long id, String uuid, String token,
                                String nickName, String avatar, int number, long loginStamp, boolean commonUsed) {
        this.id = id;
        this.uuid = uuid;
        this.token = token;
        this.nickName = nickName;
        this.avatar = avatar;
        this.number = number;
        this.loginStamp = loginStamp;
        this.commonUsed = commonUsed;
    }

    /**
     * Prints the token in full but leaves out avatar.
     */
    @Override
    public String toString() {
        return "AccountInfo2{" +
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
