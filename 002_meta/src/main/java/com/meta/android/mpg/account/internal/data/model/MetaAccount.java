/*
 * Login reply that pairs the account uuid with a nested AccountInfo profile, a new-user flag and a
 * combined token.
 */
package com.meta.android.mpg.account.internal.data.model;

import com.google.gson.annotations.SerializedName;

public class MetaAccount {

    @SerializedName("uuid")
    public String uuid;

    @SerializedName("myInfo")
    public AccountInfo myInfo;

    @SerializedName("gameNewUser")
    public boolean gameNewUser;

    @SerializedName("combineToken")
    public String combineToken;

    /**
     * Prints combineToken under the label gameToken, and prints myInfo through AccountInfo's own
     * toString.
     */
    @Override
    public String toString() {
        return "MetaAccount{" +
                "uuid='" + uuid + '\'' +
                ", myInfo=" + myInfo +
                ", gameNewUser=" + gameNewUser +
                ",gameToken=" + combineToken +
                '}';
    }
}
