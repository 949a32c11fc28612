/*
 * Receives the outcome of an authorization request as an AuthResp.
 */
package com.meta.android.mpg.mix.auth;

import com.meta.sdk.open.model.AuthResp;

public interface AuthCallback {
  
  void onAuthResult(AuthResp baseResp);
}
