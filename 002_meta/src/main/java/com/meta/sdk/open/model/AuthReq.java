/*
 * Authorization request that writes its state and visitor flag into a Bundle after the base class
 * has stored the command type.
 */
package com.meta.sdk.open.model;

import android.os.Bundle;

public class AuthReq  extends BaseReq{

    /**
     * 强制Meta走应用授权
     */
    public Boolean forceAppAuth = false;
    public boolean needVisitor = false;
    /**
     * 后面会在回调的时候原文返回
     */
    public String state;

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        // Written under the key AuthResp.fromBundle reads, so the caller's state can come back
        // with the response.
        bundle.putString("meta_auth_request_state", state);
        bundle.putBoolean("meat_auth_request_visitor", needVisitor);
    }

    @Override
    public int getType() {
        // Type 1 is also what AuthResp.getType returns, pairing request and response.
        return 1;
    }


    @Override
    public String toString() {
        return "AuthReq{" +
                "state='" + state + '\'' +
                ", forceAppAuth=" + forceAppAuth +
                ", needVisitor=" + needVisitor +
                '}';
    }
}
