package com.meta.android.mpg.mix.login;

/**
 * Actions of the login panel: phone + SMS code, account + password, random account number,
 * registration, and login with a platform authorization token.
 */
public interface LoginContract {

    void loginByPhone(String phone, String code);

    void loginByAccount(String username, String password);

    void getRandomAccount(boolean showDialog);

    void register(String username, String phone, String password);

    void loginByToken(String token);
}
