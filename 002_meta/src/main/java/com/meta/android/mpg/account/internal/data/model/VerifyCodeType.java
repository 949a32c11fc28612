/*
 * Three kinds of verification code: login, forgotten password and phone binding.
 */
package com.meta.android.mpg.account.internal.data.model;

public enum VerifyCodeType {
    LOGIN, FORGET_PASSWORD, BIND_PHONE;

}
