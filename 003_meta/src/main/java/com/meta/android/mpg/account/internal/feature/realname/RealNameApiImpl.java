/*
 * Public entry point for real-name queries, verification and the dialog. Each method first checks
 * that the SDK is initialized and that a user is logged in. If either check fails, it answers the
 * callback with an error result and returns. Otherwise it reports a tracking event where
 * applicable and forwards to RealNameManager. The instance is created by the holder class, which
 * the JVM initializes on the first use of getInstance.
 */
package com.meta.android.mpg.account.internal.feature.realname;

import android.content.Context;

import com.meta.android.mpg.account.callback.RealNameAuthenticationCallback;
import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.mix.user.AccountManager;
import com.meta.android.mpg.mix.api.RealNameApi;
import com.meta.android.mpg.mix.init.SdkProvider;
import com.meta.android.mpg.mix.tracking.EventReporter;

public class RealNameApiImpl implements RealNameApi {

  /**
   * Class initialization of this holder gives thread-safe lazy creation without explicit locking.
   */
  private static class Holder {
    private static final RealNameApiImpl instance = new RealNameApiImpl();
  }

  public static RealNameApiImpl getInstance() {
    return Holder.instance;
  }

  /**
   * A null callback is allowed, and the result is then dropped.
   */
  private void deliverResult(RealNameAuthenticationCallback cb, RealNameResult result) {
    if (cb != null) {
      cb.realNameAuthenticationResult(result);
    }
  }

  @Override
  public void queryRealName(boolean useCache, RealNameAuthenticationCallback cb) {
    if (!SdkProvider.getInstance().isInitialized()) {
      deliverResult(cb, new RealNameResult(7, "initialization fail"));
      return;
    }

    if (!AccountManager.getInstance().isLoggedIn()) {
      deliverResult(cb, new RealNameResult(11, "No login, please call 'login' method at first."));
      return;
    }

    //query real name status begin
    EventReporter.reportRealNameCheck();
    RealNameManager.getInstance().query(useCache, cb);
  }

  @Override
  public void verifyRealName(String name, String idCard, RealNameAuthenticationCallback cb) {
    if (!SdkProvider.getInstance().isInitialized()) {
      deliverResult(cb, new RealNameResult(7, "initialization fail"));
      return;
    }

    if (!AccountManager.getInstance().isLoggedIn()) {
      deliverResult(cb, new RealNameResult(11, "No login, please call 'login' method at first."));
      return;
    }

    //real name authentication begin
    EventReporter.reportRealNameAuthenticationWithoutUi();
    // RealNameManager.verify takes the ID card before the name, the reverse of this method's
    // parameters.
    RealNameManager.getInstance().verify(idCard, name, cb);
  }

  @Override
  public void showRealNameDialog(Context activityContext, RealNameAuthenticationCallback cb) {
    if (!SdkProvider.getInstance().isInitialized()) {
      deliverResult(cb, new RealNameResult(7, "initialization fail"));
      return;
    }

    if (!AccountManager.getInstance().isLoggedIn()) {
      deliverResult(cb, new RealNameResult(11, "No login, please call 'login' method at first."));
      return;
    }

    // Unlike the other two methods, the dialog path sends no tracking event here.
    RealNameManager.getInstance().showDialog(activityContext, cb);
  }
}
