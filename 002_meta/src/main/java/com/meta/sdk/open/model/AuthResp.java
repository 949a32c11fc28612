/*
 * Authorization result carrying an access token and the echoed state, built either by the static
 * factories or from a Bundle.
 */
package com.meta.sdk.open.model;

import android.os.Bundle;

public class AuthResp  extends BaseResp {

    /**
     * 获取的access token
     */
    public String accessToken;
    /**
     * 在回调时原文返回
     */
    public String state;


    public static AuthResp success(String accessToken){
        AuthResp authResp  = new AuthResp();
        authResp.accessToken = accessToken;
        // 200 is the code BaseResp.isOk treats as success.
        authResp.errorCode = 200;
        return authResp;
    }

    public static AuthResp fail(int errCode,String errorMessage){
        AuthResp authResp  = new AuthResp();
        authResp.errorCode = errCode;
        authResp.errorMessage =  errorMessage;
        return authResp;
    }


    @Override
    public int getType() {
        return 1;
    }


    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
        this.accessToken = bundle.getString("meta_auth_resp_access_token");
        // Reads the same key AuthReq.toBundle writes, so the request's state comes back unchanged
        // when the Bundle carries it.
        this.state = bundle.getString("meta_auth_request_state");

    }

    /**
     * Returns this so it can be chained after success or fail.
     */
    public AuthResp setState(String state) {
        this.state = state;
        return this;
    }



}
