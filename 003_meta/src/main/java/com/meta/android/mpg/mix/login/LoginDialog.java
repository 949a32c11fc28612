/*
 * Shows a tall login dialog with three panels (account or SMS login, registration, and
 * app-authorized quick login) and forwards each user action to LoginPresenter, which answers
 * through the LoginView callbacks. onCreate picks the starting panel from the init config and
 * app-auth availability. setupViews then finds the views, wires the login panel, shows the
 * starting panel and binds the tab clicks. Every tab change goes through selectTab, which restyles
 * the tabs, swaps the panels and posts a resize. The register and quick login panels are inflated
 * from ViewStubs on first show and reused afterwards. A login or register success dismisses the
 * dialog and passes the login way to the LoginResultHandler.
 */
package com.meta.android.mpg.mix.login;

import android.app.Activity;
import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.data.model.UserNumber;
import com.meta.android.mpg.account.internal.feature.login.LoginPanelManager;
import com.meta.android.mpg.account.internal.feature.login.LoginResultHandler;
import com.meta.android.mpg.account.internal.feature.login.account.view.LoginLayout;
import com.meta.android.mpg.account.internal.feature.login.account.view.QuickLoginLayout;
import com.meta.android.mpg.account.internal.feature.login.account.view.RegisterLayout;
import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.foundation.mvp.BaseMvpDialogFragment;
import com.meta.android.mpg.foundation.view.LoadingView;
import com.meta.android.mpg.mix.auth.AuthCallback;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.click.SafeClickListener;
import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.mix.auth.AuthManager;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.util3.DialogHelper;
import com.meta.android.mpg.mix.util3.NetworkUtil;
import com.meta.android.mpg.mix.util3.ScreenUtils;
import com.meta.android.mpg.mix.util3.ThreadUtil;
import com.meta.android.mpg.mix.util3.ToastUtil;
import com.meta.sdk.open.model.AuthReq;
import com.meta.sdk.open.model.AuthResp;

/**
 * Acts as the LoginView for the LoginPresenter made in createPresenter; the presenter is reached
 * through the inherited presenter field.
 */
public class LoginDialog extends BaseMvpDialogFragment<LoginPresenter> implements LoginView {

  /* 当前Tab：0 登录，1 注册，2 快速登录 */
  private int currentTab = 0;

  private LoginLayout loginLayout;
  private TextView loginTab;
  /**
   * Null until showQuickLoginLayout inflates quickLoginStub, which is why onResume and the
   * panel-switch methods check it first.
   */
  private QuickLoginLayout quickLoginLayout;
  private TextView quickLoginTab;
  /**
   * Null until showRegisterLayout inflates registerStub; onRandomAccount skips the update while it
   * is still null.
   */
  private RegisterLayout registerLayout;
  private TextView registerTab;
  public ImageView backButton;
  private ViewStub quickLoginStub;
  private ViewStub registerStub;
  private LoadingView loadingView;

  /**
   * Both flags are read from the arguments in readArguments. needBack shows the back button, and
   * forceAccountLogin makes restoreTab open the login panel whatever currentTab onCreate chose.
   */
  private boolean needBack = false;
  private boolean forceAccountLogin = false;

  /* 是否支持快速登录 */
  private boolean quickLoginSupported = false;
  /**
   * Random account last put into the register panel. While it is set, reopening that panel fetches
   * no new one; a register success or error clears it so the next visit fetches a fresh one.
   */
  private UserNumber userNumber;
  /**
   * Kept so updateDialogSize can detach the previous listener before adding a new one; otherwise
   * every resume and tab switch would stack another listener.
   */
  private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

  /**
   * callback
   */
  public LoginResultHandler callback;

  /**
   * Show LoginDialog
   * 
   * @param fragmentManager FragmentManager
   * @param needBack Whether back operation is required
   * @param forceLoginWithAccount Whether login operation is performed forcibly using account password
   * @param callback Callback
   * @return LoginDialog
   */
  public static LoginDialog newInstance(FragmentManager fragmentManager, boolean needBack,
      boolean forceLoginWithAccount, LoginResultHandler callback) {
    // The flags travel in the arguments bundle and are read back in onCreate, while the callback
    // is set on the field directly. The dialog is shown at once under the tag LoginDialogFragment.
    LoginDialog loginDialog = new LoginDialog();
    Bundle bundle = new Bundle();
    bundle.putBoolean("key_need_back", needBack);
    bundle.putBoolean("key_force_login_with_account", forceLoginWithAccount);
    loginDialog.setArguments(bundle);
    loginDialog.callback = callback;
    loginDialog.show(fragmentManager, "LoginDialogFragment");
    return loginDialog;
  }

  @Override
  protected int getHeight() {
    if (getActivity() != null) {
      // Height is 95% of the screen, so a 2000 px screen gives (int)(2000 * 0.95) = 1900; without
      // an activity the base class height is used.
      return (int) (ScreenUtils.getScreenHeight(getActivity()) * 0.95f);
    }
    return super.getHeight();
  }

  @Override
  protected boolean isDialogCancelable() {
    // Both cancel hooks return false, asking the base dialog to stay open on the back key and on
    // taps outside it.
    return false;
  }

  @Override
  protected boolean isCancelableOnTouchOutside() {
    return false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Quick login (code 2) becomes the default only when the init config enables it and app
    // authorization is available; otherwise the login panel (code 0) is the default. readArguments
    // runs afterwards, so forceAccountLogin can still override this in restoreTab.
    quickLoginSupported = SdkCore.getInstance().isInitConfigEnabled();
    if (quickLoginSupported && SdkLocator.getSdk().isAppAuthAvailable()) {
      /* 默认展示快速登录 */
      currentTab = 2;
    } else {
      /* 默认展示登录 */
      currentTab = 0;
    }
    readArguments();
  }

  @Override
  public int getLayoutId() {
    return ResourceUtil.getLayoutId("mpg_account_view_login_v2");
  }

  @Override
  protected void setupViews() {
    // Order matters: setupLoginLayout calls restoreTab, which uses the views found by findViews,
    // and the tab views must exist before their listeners are bound.
    findViews();
    setupLoginLayout();
    bindTabListeners();
  }

  @Override
  protected String getPageName() {
    return "LoginDialogFragment";
  }

  @Override
  protected LoginPresenter createPresenter() {
    return new LoginPresenter(this);
  }

  @Override
  protected void onFirstShow() {

  }

  @Override
  public void onResume() {
    super.onResume();
    // The quick login panel re-reads its state on every resume, and the size listener is
    // reattached each time.
    if (quickLoginLayout != null) {
      quickLoginLayout.refreshState();
    }
    updateDialogSize();
  }

  @Override
  public void showLoadView() {
    loadingView.setVisibility(View.VISIBLE);
  }

  @Override
  public void hideLoadView() {
    loadingView.setVisibility(View.GONE);
  }

  /**
   * Forced account login always lands on code 0 and resets the login panel; otherwise the panel
   * chosen in onCreate, or the last one selected, is shown again.
   */
  public void restoreTab() {
    if (forceAccountLogin) {
      selectTab(0);
      if (loginLayout != null) {
        loginLayout.resetLayout();
      }
    } else {
      selectTab(currentTab);
    }
  }

  @Override
  public void onLoginSuccess(String loginWay) {
    dismissWithResult(loginWay);
  }

  @Override
  public void onRegisterSuccess(String accountNumber) {
    // Clears the cached random account and reports login way "6" through dismissWithResult.
    userNumber = null;
    dismissWithResult("6");
  }

  @Override
  public void onRegisterError(String message) {
    userNumber = null;
    if (TextUtils.isEmpty(message)) {
      // An empty or null message from the presenter falls back to a generic registration-failure
      // text.
      message = "注册失败";
    }
    showToast(message);
  }

  @Override
  public void onRandomAccount(UserNumber data) {
    // A fetched number equal to the one already shown only triggers a toast, and the data is still
    // stored and shown. Null data leaves both the field and the panel unchanged.
    if (data != null && userNumber != null && data.userNumber.equals(userNumber.userNumber)) {
      /* 获取随机号码重复 */
      ToastUtil.show("已获取233号，请勿频繁操作哦");
    }
    if (registerLayout != null && data != null) {
      userNumber = data;
      registerLayout.setAccountEtText(data);
    }
  }

  @Override
  public void onPhoneLoginFailed(String phoneNumber, String captcha) {
    // Each failure callback posts a DialogHelper.runWithDialog call to the main thread. Its action
    // repeats the same presenter request with the same inputs.
    ThreadUtil.runOnMainThread(() -> DialogHelper.runWithDialog(getActivity(),
        () -> presenter.loginByPhone(phoneNumber, captcha)));
  }

  @Override
  public void onAccountLoginFailed(String account, String password) {
    ThreadUtil.runOnMainThread(() -> DialogHelper.runWithDialog(getActivity(),
        () -> presenter.loginByAccount(account, password)));
  }

  @Override
  public void onRegisterFailed(String account, String password, String repeatPwd) {
    ThreadUtil.runOnMainThread(() -> DialogHelper.runWithDialog(getActivity(),
        () -> presenter.register(account, password, repeatPwd)));
  }

  @Override
  public void onTokenLoginFailed(String token) {
    ThreadUtil.runOnMainThread(() -> DialogHelper.runWithDialog(getActivity(), () -> presenter.loginByToken(token)));
  }

  /**
   * Read parameters
   */
  private void readArguments() {
    Bundle bundle = getArguments();
    if (bundle != null) {
      needBack = bundle.getBoolean("key_need_back", false);
      forceAccountLogin = bundle.getBoolean("key_force_login_with_account", false);
    }
  }

  /**
   * Update LoginDialog size
   */
  private void updateDialogSize() {
    // Without a view or the ll_parent_content container there is nothing to measure, so no
    // listener is added.
    if (getView() == null) {
      return;
    }
    LinearLayout contentLayout = (LinearLayout) ResourceUtil.findViewByName(getView(), "ll_parent_content");
    if (contentLayout == null) {
      return;
    }
    if (layoutListener != null) {
      contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }
    layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // A zero height means the content has not been laid out yet, so the listener waits for a
        // later layout pass.
        int measuredHeight = contentLayout.getHeight();
        if (measuredHeight == 0) {
          return;
        }
        int screenHeight = ScreenUtils.getScreenHeight(getActivity());
        // Content taller than 95% of the screen is clamped: 2100 px of content on a 2000 px screen
        // becomes min(2100, 1900) = 1900. Shorter content keeps its own height.
        measuredHeight = Math.min(measuredHeight, (int) (screenHeight * 0.95f));
        if (getDialog() != null && getDialog().getWindow() != null) {
          int width = getDialog().getWindow().getAttributes().width;
          // A non-positive width is a layout constant such as MATCH_PARENT (-1) or WRAP_CONTENT
          // (-2) rather than pixels, so getDefaultWidth is used instead.
          if (width <= 0) {
            width = getDefaultWidth();
          }
          getDialog().getWindow().setLayout(width, measuredHeight);
        }
      }
    };
    // The listener stays attached and resizes the window on every later layout pass until the next
    // call removes it.
    contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
  }

  /**
   * Whether it is login Tab
   * 
   * @return Whether it is login Tab
   */
  private boolean isLoginTab() {
    return currentTab == 0;
  }

  /**
   * Whether it is register Tab
   * 
   * @return Whether it is register Tab
   */
  private boolean isRegisterTab() {
    // True for code 2, which selectTab shows as the quick login panel and updateTabStates
    // highlights on quickLoginTab.
    return currentTab == 2;
  }

  /**
   * Whether it is quick login Tab
   * 
   * @return Whether it is quick login Tab
   */
  private boolean isQuickLoginTab() {
    // True for code 1, which selectTab shows as the register panel and updateTabStates highlights
    // on registerTab.
    return currentTab == 1;
  }

  /**
   * Switch Tab
   * 
   * @param tabCode Tab index: 0 login, 1 register, 2 quick login
   */
  private void selectTab(int tabCode) {
    // Code 0 shows the login panel and code 1 the register panel. Any other value shows the quick
    // login panel and also reports an authorize-login show event.
    currentTab = tabCode;
    updateTabStates();
    if (isLoginTab()) {
      showLoginLayout();
    } else if (isQuickLoginTab()) {
      showRegisterLayout();
    } else {
      EventReporter.reportAuthorizeLoginShow();
      showQuickLoginLayout();
    }
    if (getView() != null) {
      // The resize is posted to the view's queue, so it runs after this method returns and the
      // panel swap is done.
      getView().post(new Runnable() {
        @Override
        public void run() {
          updateDialogSize();
        }
      });
    }
  }

  /**
   * Display login layout
   */
  private void showLoginLayout() {
    // loginLayout comes from the inflated layout and is used without a null check, while the
    // stub-based panels may still be null.
    loginLayout.setVisibility(View.VISIBLE);
    if (registerLayout != null) {
      registerLayout.setVisibility(View.GONE);
    }
    if (quickLoginLayout != null) {
      quickLoginLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Display quick login layout
   */
  private void showQuickLoginLayout() {
    loginLayout.setVisibility(View.GONE);
    if (registerLayout != null) {
      registerLayout.setVisibility(View.GONE);
    }
    if (quickLoginLayout == null) {
      // ViewStub.inflate can run only once, so the inflated panel is cached in quickLoginLayout
      // and reused on later visits.
      quickLoginLayout = (QuickLoginLayout) quickLoginStub.inflate();
      quickLoginLayout.setupLoginState(SdkLocator.getSdk().isAppAuthAvailable());
      quickLoginLayout.setQuickLoginCallBack(new QuickLoginLayout.QuickLoginCallBack() {
        @Override
        public void onQuickLogin() {
          EventReporter.reportQuickLoginClick(getQuickLoginStatus());
          // Availability is checked again at click time because it may have changed since the
          // panel was built. If available, authorization starts; otherwise the install page opens.
          if (SdkLocator.getSdk().isAppAuthAvailable()) {
            // 触发授权流程
            startAuthorization();
          } else {
            if (getActivity() != null) {
              SdkLocator.getSdk().openInstallPage(getActivity());
            }
          }
        }
      });
    }
    quickLoginLayout.setVisibility(View.VISIBLE);
  }

  private String getQuickLoginStatus() {
    // App-auth availability wins over the old-version check; when neither holds, the status stays
    // not_install.
    String status = "not_install";
    if (SdkLocator.getSdk().isAppAuthAvailable()) {
      status = "go_authorizition";
    } else if (SdkLocator.getSdk().isOldVersionInstalled()) {
      status = "old_version";
    }
    return status;
  }

  private void startAuthorization() {
    // 创建授权请求参数
    AuthReq authReq = new AuthReq();
    authReq.needVisitor = false;
    authReq.state = "meta_mpg";
    // 强制走应用授权
    authReq.forceAppAuth = true;
    // The request is built before this check, but nothing is sent while the fragment is detached
    // or its activity is finishing.
    if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
      return;
    }
    AuthManager.getInstance().authorize(getActivity(), authReq, new AuthCallback() {
      @Override
      public void onAuthResult(AuthResp authResp) {
        EventReporter.reportAuthorizeLoginResult(getAuthResultStatus(authResp));
        // A successful response's access token goes to presenter.loginByToken, which ends in
        // onLoginSuccess or onTokenLoginFailed.
        if (authResp != null && authResp.isOk()) {
          // 授权成功
          presenter.loginByToken(authResp.accessToken);
        } else {
          // 授权失败
          if (!NetworkUtil.isNetworkAvailable()) {
            // With no network, the whole authorization is retried through DialogHelper. With
            // network, the error message is toasted unless the code is -300, and a null response
            // shows nothing.
            checkPermissionThenAuth(getActivity());
          } else {
            if (authResp != null && authResp.errorCode != -300) {
              ToastUtil.show(authResp.errorMessage);
            }
          }
        }
      }
    });
  }

  private void checkPermissionThenAuth(Activity activity) {
    // Re-enters startAuthorization on the main thread, which repeats its own activity and
    // attachment checks before sending again.
    ThreadUtil.runOnMainThread(() -> DialogHelper.runWithDialog(activity, () -> {
      startAuthorization();
    }));
  }

  private String getAuthResultStatus(AuthResp authResp) {
    String status;
    if (authResp != null && authResp.isOk()) {
      status = "success";
    } else {
      // Error code -3 is reported as "cancel". Any other failure is reported with both its code
      // and its message, and a missing response is reported as "fail".
      if (authResp == null) {
        status = "fail";
      } else if (authResp.errorCode == -3) {
        status = "cancel";
      } else {
        status = "fail: " + authResp.errorCode + "," + authResp.errorMessage;
      }
    }
    return status;
  }

  /**
   * Display register layout
   */
  private void showRegisterLayout() {
    loginLayout.setVisibility(View.GONE);
    if (quickLoginLayout != null) {
      quickLoginLayout.setVisibility(View.GONE);
    }
    if (registerLayout == null) {
      // Inflated once. Its register action goes to presenter.register and its input-change
      // callback requests a random account with true. The first show requests one with false when
      // none is cached.
      registerLayout = (RegisterLayout) registerStub.inflate();
      registerLayout.setRegisterLayoutCallBack(new RegisterLayout.RegisterCallback() {
        @Override
        public void onRegister(String account, String password, String repeatPwd) {
          presenter.register(account, password, repeatPwd);
        }

        @Override
        public void onInputChanged() {
          presenter.getRandomAccount(true);
        }
      });
    }
    registerLayout.setVisibility(View.VISIBLE);
    if (userNumber == null) {
      presenter.getRandomAccount(false);
    }
  }

  /**
   * Update Tab status
   */
  private void updateTabStates() {
    // Each tab is styled active for the code selectTab pairs with it: loginTab for 0, registerTab
    // for 1 and quickLoginTab for 2.
    updateTabStyle(loginTab, isLoginTab());
    updateTabStyle(registerTab, isQuickLoginTab());
    updateTabStyle(quickLoginTab, isRegisterTab());
  }

  /**
   * Update Tab style
   *
   * @param tabButton Tab button
   * @param isActive Whether active
   */
  private void updateTabStyle(TextView tabButton, boolean isActive) {
    if (tabButton != null) {
      // Active tabs get 20sp dark text with a bottom drawable. Inactive tabs get 16sp grey text,
      // and drawable id 0 clears the bottom drawable.
      tabButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, isActive ? 20 : 16);
      tabButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, isActive
          ? ResourceUtil.getDrawableId("mpg_shape_ff7222_round")
          : 0);
      tabButton.setTextColor(Color.parseColor(isActive ? "#1c1c1c" : "#606060"));
    }
  }

  /**
   * Bind Tab listeners
   */
  private void bindTabListeners() {
    loginTab.setOnClickListener(new SafeClickListener() {
      @Override
      public void onSafeClick(View v) {
        // Clicking the tab already showing does nothing, so the panel is not rebuilt and no click
        // event is reported.
        if (isLoginTab()) {
          return;
        }
        selectTab(0);
        EventReporter.reportLoginPanelClick("登录tab");
      }
    });
    registerTab.setOnClickListener(new SafeClickListener() {
      @Override
      public void onSafeClick(View v) {
        if (isQuickLoginTab()) {
          return;
        }
        EventReporter.reportLoginPanelClick("注册tab");
        selectTab(1);
      }
    });
    quickLoginTab.setOnClickListener(new SafeClickListener() {
      @Override
      public void onSafeClick(View v) {
        if (isRegisterTab()) {
          return;
        }
        EventReporter.reportLoginPanelClick("快速登录tab");
        selectTab(2);
      }
    });
    backButton.setOnClickListener(new SafeClickListener() {
      @Override
      public void onSafeClick(View v) {
        EventReporter.reportLoginPanelClick("返回按钮的点击");
        // The history login panel opens with the same callback before this dialog dismisses, so
        // the result handler carries over.
        LoginPanelManager.getInstance().showHistoryLoginPanel(getActivity(), callback);
        dismiss();
      }
    });
  }

  /**
   * Initialize login layout
   */
  private void setupLoginLayout() {
    /*  如果初始化没有快速登录配置就不支持快速登录 */
    quickLoginTab.setVisibility(quickLoginSupported ? View.VISIBLE : View.GONE);
    backButton.setVisibility(needBack ? View.VISIBLE : View.GONE);
    // onCreate defaults to code 2 only when quickLoginSupported is true, so the quick login tab
    // hidden above is never the starting panel.
    restoreTab();
    loginLayout.setOwnActivity(getActivity());
    loginLayout.setLoginLayoutCallBack(new LoginLayout.LoginCallback() {
      @Override
      public void onFocusChanged(View view, boolean hasFocus) {

      }

      @Override
      public void onSmsLogin(String phoneNumber, String captcha) {
        // SMS and account logins pass straight to the presenter; focus changes are ignored.
        presenter.loginByPhone(phoneNumber, captcha);
      }

      @Override
      public void onAccountLogin(String account, String password) {
        presenter.loginByAccount(account, password);
      }
    });
  }

  /**
   * Initialize views
   */
  private void findViews() {
    // Views are found by resource name. The register and quick login panels are only ViewStubs at
    // this point.
    loginTab = (TextView) ResourceUtil.findViewByName(getView(), "tv_tab_login");
    registerTab = (TextView) ResourceUtil.findViewByName(getView(), "tv_tab_register");
    quickLoginTab = (TextView) ResourceUtil.findViewByName(getView(), "tv_tab_quick_login");
    loadingView = (LoadingView) ResourceUtil.findViewByName(getView(), "loadingView");
    backButton = (ImageView) ResourceUtil.findViewByName(getView(), "iv_back");
    loginLayout = (LoginLayout) ResourceUtil.findViewByName(getView(), "login_layout");
    registerStub = (ViewStub) ResourceUtil.findViewByName(getView(), "vs_register_layout");
    quickLoginStub = (ViewStub) ResourceUtil.findViewByName(getView(), "vs_quick_login_layout");
  }

  /**
   * Execute successful callback
   *
   * @param loginWay Login way
   */
  private void dismissWithResult(String loginWay) {
    /* 关闭dialog并回调结果 */
    dismiss();
    // The dialog is dismissed before the callback runs, and the result always carries code 200
    // with an empty message.
    if (callback != null) {
      callback.onResult(loginWay, 200, "");
    }
  }
}
