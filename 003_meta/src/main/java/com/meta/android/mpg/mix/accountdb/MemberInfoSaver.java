/*
 * Serializes a MemberInfo to JSON, encrypts it with the uuid as the key, and saves it in
 * preferences under "member_info" followed by the uuid.
 */
package com.meta.android.mpg.mix.accountdb;

import android.app.Application;

import com.meta.android.mpg.account.internal.data.model.MemberInfo;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.CipherUtils;
import com.meta.android.mpg.mix.util3.JsonUtils;
import com.meta.android.mpg.mix.util3.PrefsUtil;

public class MemberInfoSaver {

    public static void save(String uuid, MemberInfo memberInfo) {
        Application application = AppContext.getApplication();
        String json = JsonUtils.toJson(memberInfo);
        String encryptJson = CipherUtils.encrypt(json, uuid);
        // When encrypt returns null, the plain JSON is written instead, so either form can be
        // found under the same key.
        PrefsUtil.putString2(application, "member_info" + uuid, encryptJson == null ? json
                : encryptJson);
    }
}
