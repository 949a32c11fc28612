/*
 * Gson fills the three agreement URLs from the keys named in the annotations; a key the JSON lacks
 * leaves its field null.
 */
package com.meta.android.mpg.shared.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * Agreement links held in InitConfig.protocolInfo (key "protocol").
 */
public class ProtocolInfo {
    @SerializedName("userAgreementUrl")
    public String userAgreementUrl;

    @SerializedName("privacyPolicyUrl")
    public String privacyPolicyUrl;

    @SerializedName("sdkPrivacyUrl")
    public String sdkPrivacyUrl;

    @Override
    public String toString() {
        // A null URL prints as null inside the quotes.
        return "ProtocolInfo{" +
                "userAgreementUrl='" + userAgreementUrl + '\'' +
                ", privacyPolicyUrl='" + privacyPolicyUrl + '\'' +
                ", sdkPrivacyUrl='" + sdkPrivacyUrl + '\'' +
                '}';
    }
}
