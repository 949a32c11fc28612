/*
 * Shows the signed-in user's panel: avatar, nickname, formatted account number, a switch-account
 * or exit button, and a grid of menu actions supplied by UserCenterPresenter. Once the view
 * exists, the fragment wires its click handlers and asks the presenter to load user info and build
 * the menu. The presenter answers through showAccountInfo, showMenuItems and updateMessageBadge.
 * Grid taps are dispatched by item id to dialogs, to navigation requests on a parent fragment
 * implementing MoreRecGameCallback, or to a two-step screen-recording permission flow that ends in
 * FloatingBallManager.startRecord. An EventCenter event with id 1004 triggers the same reload as
 * the first load.
 */
package com.meta.android.mpg.mix.menu;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.data.model.AccountInfo;
import com.meta.android.mpg.account.internal.feature.login.AccountChangeNotifier;
import com.meta.android.mpg.account.internal.feature.login.forget.ForgetPasswordDialogFragment;
import com.meta.android.mpg.account.model.RealNameAuthFrom;
import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.account.model.UserInfo;
import com.meta.android.mpg.assistant.feature.bind.BindPhoneDialogFragment;
import com.meta.android.mpg.assistant.feature.record.RecordFeatureHelper;
import com.meta.android.mpg.assistant.feature.record.permission.RecordPermissionRequester;
import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.foundation.mvp.BaseMvpFragment;
import com.meta.android.mpg.foundation.view.LoadingView;
import com.meta.android.mpg.mix.click.ClickThrottle;
import com.meta.android.mpg.mix.click.SafeClickListener;
import com.meta.android.mpg.mix.login.LoginManager;
import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.mix.feedback.FeedbackDialogFragment;
import com.meta.android.mpg.mix.hostinvoke.SdkInvoker;
import com.meta.android.mpg.mix.screenadapt.UiAdapter;
import com.meta.android.mpg.mix.dialog2.SimpleDialogFragment;
import com.meta.android.mpg.mix.dialog2.CommonDialogFragment;
import com.meta.android.mpg.mix.dialog2.NoOpDialogCallback;
import com.meta.android.mpg.mix.event2.Event;
import com.meta.android.mpg.mix.event2.EventCenter;
import com.meta.android.mpg.mix.event2.EventListener;
import com.meta.android.mpg.account.callback.LoginResultCallback;
import com.meta.android.mpg.mix.floatingball.FloatingBallManager;
import com.meta.android.mpg.mix.floatingball.MoreRecGameCallback;
import com.meta.android.mpg.mix.user.AccountManager;
import com.meta.android.mpg.mix.realname3.RealNameDialog;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.tracking.Events;
import com.meta.android.mpg.mix.util3.AppExit;
import com.meta.android.mpg.mix.util3.ClipboardUtil;
import com.meta.android.mpg.mix.util3.ImageLoader;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.common.util.StringUtils;
import com.meta.android.mpg.mix.util3.ToastUtil;
import com.meta.android.mpg.web.MpgWebActivity;

import java.util.List;

public class UserCenterFragment extends BaseMvpFragment<UserCenterPresenter>
    implements UserCenterView, EventListener {

  public static final String TAG = UserCenterFragment.class.getSimpleName();

  private ImageView avatarView;
  private TextView accountView;
  private TextView nicknameView;
  private GridView gridView;
  private TextView switchAccountView;
  private LoadingView loadingView;
  /**
   * Created in bindClickListeners, so showMenuItems and updateMessageBadge depend on that method
   * having run before the presenter reports back.
   */
  private UserCenterItemAdapter menuAdapter;
  /**
   * Stays null when the parent fragment is absent or does not implement MoreRecGameCallback; the
   * close and navigate actions then do nothing.
   */
  private MoreRecGameCallback parentCallback;

  public static UserCenterFragment newInstance() {
    return new UserCenterFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Resolved in onCreate, so it is already set before any view exists to be clicked.
    if (getParentFragment() instanceof MoreRecGameCallback) {
      parentCallback = (MoreRecGameCallback) getParentFragment();
    }
    EventReporter.reportUserCenterShow();
    // Registration on the process-wide EventCenter is paired with removal in onDestroy, so the
    // singleton does not keep this fragment after it is destroyed.
    EventCenter.getInstance().addSpecificListener(1004, this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventCenter.getInstance().removeSpecificListener(1004, this);
  }

  @Override
  protected UserCenterPresenter createPresenter() {
    return new UserCenterPresenter(this);
  }

  @Override
  public String getPageName() {
    return TAG;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      Bundle savedInstanceState) {
    // The layout and every view id are resolved by resource name at runtime through ResourceUtil
    // rather than through generated R constants.
    View contentView = UiAdapter.inflate(getActivity(), 375, ResourceUtil
        .getLayoutId("mpg_account_fragment_user_center"));
    avatarView = contentView.findViewById(ResourceUtil.getId("iv_avatar"));
    accountView = contentView.findViewById(ResourceUtil.getId("tv_account"));
    nicknameView = contentView.findViewById(ResourceUtil.getId("tv_name"));
    gridView = contentView.findViewById(ResourceUtil.getId("grid_view"));
    switchAccountView = contentView.findViewById(ResourceUtil.getId("tv_switch_account"));
    final LinearLayout parentLayout = contentView.findViewById(ResourceUtil.getId("ll_parent_user_center"));
    loadingView = contentView.findViewById(ResourceUtil.getId("loading_view"));

    return contentView;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Order matters: bindClickListeners creates menuAdapter, and loadUserData leads to presenter
    // callbacks that write into that adapter.
    bindClickListeners();
    loadUserData();
  }

  private void bindClickListeners() {
    accountView.setOnClickListener(new SafeClickListener() {
      @Override
      public void onSafeClick(View v) {
        EventReporter.reportUserCenterClick("复制账号");
        CharSequence accountText = accountView.getText();
        if (accountText != null) {
          ToastUtil.show("账号已复制到剪切板");
          // Copies the raw metaNumber from AccountManager rather than the formatted label text;
          // when the number is empty, nothing reaches the clipboard.
          String account = AccountManager.getInstance().getAccount().metaNumber;
          if (StringUtils.isEmpty(account)) {
            return;
          }
          ClipboardUtil.copyText(getActivity(), account);
        }
      }
    });
    // The label and the click behaviour both depend on supportsSwitchAccount, which is read again
    // at click time.
    switchAccountView.setText(ResourceUtil.getString(SdkLocator.getInstance().supportsSwitchAccount() ? "mpg_switch_account" : "mpg_btn_other_game"));
    switchAccountView.setOnClickListener(new SafeClickListener() {
      @Override
      public void onSafeClick(View v) {
        // Without account switching, the button closes the parent panel first and then exits the
        // app.
        if (!SdkLocator.getInstance().supportsSwitchAccount()) {
          if (parentCallback != null) {
            parentCallback.close();
          }
          AppExit.exit();
          EventReporter.reportUserCenterClick("沙盒内退出游戏");
        } else {
          EventReporter.reportUserCenterClick("切换账号");
          if (getActivity() != null) {
            // Only a successful login is acted on: the new user is pushed through
            // AccountChangeNotifier, and failures are ignored. A detached fragment skips the login
            // entirely.
            LoginManager.getInstance().login(getActivity(), 5, false,
                new LoginResultCallback() {
                  @Override
                  public void loginSuccess(UserInfo userInfo) {
                    AccountChangeNotifier.getInstance().notifyAccountChanged(userInfo);
                  }

                  @Override
                  public void loginFail(int code, String msg) {

                  }
                });
          }
        }
      }
    });
    menuAdapter = new UserCenterItemAdapter(getActivity());
    gridView.setAdapter(menuAdapter);
    gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid taps bypass SafeClickListener, so ClickThrottle is what throttles repeated taps here.
        if (ClickThrottle.allow()) {
          // The position indexes the adapter's current list, and a null item is skipped.
          final UserCenterPresenter.MenuItem item = menuAdapter.getItem(position);
          if (item != null) {
            handleMenuClick(item);
          }
        }
      }
    });
  }

  /**
   * Dispatches on MenuItem.id. Ids outside 1–10 fall through without any action, and cases 9 and
   * 10 report no click event.
   */
  private void handleMenuClick(UserCenterPresenter.MenuItem item) {
    switch (item.id) {
      case 1:
        EventReporter.reportUserCenterClick("修改密码");
        changePassword();
        break;
      case 2:
        // The same bindPhone flag selects the reported label and is later passed to
        // BindPhoneDialogFragment as the change-versus-bind mode.
        final boolean isChange = presenter.userInfo.bindPhone;
        EventReporter.reportUserCenterClick("" + (isChange ? "修改绑定手机号" : "绑定手机号"));
        showBindPhoneDialog();
        break;
      case 3:
        EventReporter.reportUserCenterClick("查看实名");
        showRealNameInfo();
        break;
      case 4:
        EventReporter.reportUserCenterClick("在线客服");
        openOnlineService();
        break;
      case 5:
        EventReporter.reportUserCenterClick("问题反馈");
        FeedbackDialogFragment feedbackDialog = FeedbackDialogFragment.newInstance("其他");
        feedbackDialog.show(getChildFragmentManager(), "feedback");
        break;
      case 6:
        EventReporter.reportUserCenterClick("录屏");
        onRecordClick();
        break;
      case 7:
        EventReporter.reportUserCenterClick("消息中心");
        // Clears the badge locally before navigating; a later updateMessageBadge call can show it
        // again.
        item.badgeVisible = false;
        menuAdapter.notifyDataSetChanged();
        notifyMessageCenter();
        break;
      case 8:
        EventReporter.reportUserCenterClick("去实名");
        startRealNameAuth();
        break;
      case 9:
        notifyParentRewardAction();
        break;
      case 10:
        toggleRewardAd();
        break;
    }
  }

  /**
   * The dialog text defaults to the closing wording and is swapped for the opening wording when
   * the toggle is currently off. On confirm, refreshGameRewardAdToggle runs, and the toggle is
   * then read again to choose the toast.
   */
  private void toggleRewardAd() {
    String msg = "确认关闭激励广告";
    String desc = "您是否确认关闭激励广告，通过激励广告您可以在游戏中观看广告获得奖励，关闭后，您将无法获得游戏中的奖励";
    String okString = "确认关闭";
    String cancelString = "取消";
    if (!SdkInvoker.isOpenGameRewardAdToggle()) {
      // 已经关闭了，要打开
      msg = "确认打开激励广告";
      desc = "您是否确认打开激励广告，通过激励广告您可以在游戏中观看广告获得奖励，打开后，您将会在游戏中自主触发广告获得奖励";
      okString = "确认打开";
      cancelString = "取消";
    }
    SimpleDialogFragment.builder(getActivity()).setTitle(msg)
        .setMessage(desc)
        .setLeftButton(cancelString, new SafeClickListener() {
          @Override
          public void onSafeClick(View v) {
          }
        })
        .setRightButton(okString, new SafeClickListener() {
          @Override
          public void onSafeClick(View v) {
            SdkInvoker.refreshGameRewardAdToggle();
            // 用新建的 presenter 重建菜单
            createPresenter().buildMenu();
            // Re-read after the refresh, so the toast reports the state that resulted from the
            // confirm, not the state when the dialog opened.
            if (SdkInvoker.isOpenGameRewardAdToggle()) {
              ToastUtil.show("激励广告已打开，您可以通过看广告来获得游戏奖励");
            } else {
              ToastUtil.show("激励广告已关闭，您无法通过看广告来获得游戏奖励");
            }
          }
        }).build().show(getChildFragmentManager());

  }

  private void notifyParentRewardAction() {
    if (parentCallback != null) {
      parentCallback.navigate(5, null);
    }
  }

  /**
   * 点击“去实名”时调用，拉起实名弹框，结果返回后刷新菜单。
   */
  private void startRealNameAuth() {
    RealNameDialog.show(getChildFragmentManager(),
        RealNameAuthFrom.FROM_FLOATING_USER_CENTER.getFrom(), new RealNameDialog.ResultCallback() {
          @Override
          public void onResult(final RealNameResult result) {
            // 无论结果如何，都刷新一遍菜单，保持“去实名”入口状态正确
            presenter.buildMenu();
          }
        });
  }

  private void showRealNameInfo() {
    // 通知父级页面跳转
    if (parentCallback != null) {
      parentCallback.navigate(2, null);
    }
  }

  /**
   * Refuses to start while a recording is in progress; otherwise it reports the click and enters
   * the permission flow.
   */
  private void onRecordClick() {
    // 检查是否正在录屏
    if (RecordFeatureHelper.isRecording()) {
      ToastUtil.show("正在录制中,请先结束录制");
      return;
    }
    Events.report("event_intermodal_sdk_record_click");
    // 检查权限并开始录屏
    checkRecordPermissionAndStart();
  }

  /**
   * Two permission layers apply: the runtime microphone/storage grant checked here, then the
   * screen-capture grant handled by RecordPermissionRequester in startRecordWithPermissionCheck.
   */
  private void checkRecordPermissionAndStart() {
    if (hasRecordPermission()) {
      startRecordWithPermissionCheck();
    } else {
      requestRecordPermission();
    }
  }

  private void requestRecordPermission() {
    if (getActivity() == null) {
      return;
    }

    // An explanation dialog precedes the system prompt. Its positive button calls
    // requestPermissions with code 1123, whose result arrives in onRequestPermissionsResult. Below
    // API 23, hasRecordPermission returns true, so this method only runs on 23 and above; the
    // version check guards the API call itself.
    final CommonDialogFragment.Builder dialog = CommonDialogFragment.builder()
        .setTitle("权限使用说明")
        .setMessage("录屏需要申请获取麦克风和存储权限，用于帮助您进行游戏录屏时录制音频和保存录屏文件，是否前往开启权限？")
        .setCancelable(false)
        .setCancelOnTouchOutside(false)
        .setAutoDismiss(false)
        .setNegativeButton("取消", true)
        .setPositiveButton("开启权限", true)
        .setCallback(new NoOpDialogCallback() {
          @Override
          public void onNegative() {
            super.onNegative();
          }

          @Override
          public void onPositive() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
              requestPermissions(getRecordPermissions(), 1123);
            }
          }
        });
    dialog.show(getChildFragmentManager());
  }

  private String[] getRecordPermissions() {
    // From API 29 only audio is requested, matching hasRecordPermission, which skips the storage
    // check there.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      return new String[]{"android.permission.RECORD_AUDIO"};
    } else {
      return new String[]{"android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"};
    }
  }

  private boolean hasRecordPermission() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      int recordAudio = ContextCompat.checkSelfPermission(getContext(),
          "android.permission.RECORD_AUDIO");
      // Starting at 0, the value of PERMISSION_GRANTED, lets audio alone decide on API 29 and
      // above. For example, on API 30 with audio granted, 0 == 0 && 0 == 0 gives true.
      int writeStorage = 0;
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        writeStorage = ContextCompat.checkSelfPermission(getContext(),
            "android.permission.WRITE_EXTERNAL_STORAGE");
      }
      return recordAudio == 0 && writeStorage == 0;
    }
    // Below API 23, permissions are granted at install time, so recording is treated as allowed.
    return true;
  }

  private void openOnlineService() {
    MpgWebActivity.start(getActivity());
  }

  private void showBindPhoneDialog() {
    if (getActivity() != null) {
      BindPhoneDialogFragment.show(getChildFragmentManager(), presenter.userInfo.bindPhone,
          "user_center");
    }
  }

  private void changePassword() {
    // Password change is offered only when a phone is bound; otherwise a hint dialog explains that
    // binding comes first.
    if (presenter.userInfo.bindPhone) {
      if (getActivity() != null) {
        ForgetPasswordDialogFragment.show(getChildFragmentManager(), true);
      }
    } else {
      EventReporter.reportUserCenterNotBindDialogShow();
      showBindPhoneHint();
    }
  }

  private void notifyMessageCenter() {
    // 通知父级页面跳转消息中心
    if (parentCallback != null) {
      parentCallback.navigate(3, null);
    }
  }

  private void showBindPhoneHint() {
    if (getActivity() != null) {
      // The hint dialog has a negative button with empty text and sets no callback.
      CommonDialogFragment.Builder dialog = CommonDialogFragment.builder()
          .setTitle("温馨提示")
          .setMessage("亲爱的用户：修改密码前需要先绑定手机号哦~如有不便，请您谅解~")
          .setCancelable(false)
          .setCancelOnTouchOutside(false)
          .setAutoDismiss(false)
          .setNegativeButton("", false);
      dialog.show(getChildFragmentManager());
    }
  }

  private void loadUserData() {
    // The same pair is called again from onEvent when event 1004 arrives.
    presenter.loadUserInfo();
    presenter.buildMenu();
  }

  @Override
  public void showLoadView() {
    loadingView.setVisibility(View.VISIBLE);
  }

  @Override
  public void hideLoadView() {
    loadingView.setVisibility(View.GONE);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Only the request started in requestRecordPermission is handled here. The grant is re-checked
    // instead of reading grantResults, and on success the flow re-enters
    // checkRecordPermissionAndStart, which now takes the granted branch.
    if (requestCode == 1123) {
      if (hasRecordPermission()) { // 再次判断是否有权限
        LogUtils.i("有录音和存储权限，直接录屏操作");
        checkRecordPermissionAndStart();
      } else {
        EventReporter.reportRecordError("未开启录音、存储权限，无法进行屏幕录制");
        ToastUtil.show("未开启录音、存储权限，无法进行屏幕录制");
      }
    }
  }

  private void startRecordWithPermissionCheck() {
    // A second permission step covers screen capture; only onGranted starts the recording through
    // FloatingBallManager.
    RecordPermissionRequester.request(getActivity(),
        new RecordPermissionRequester.PermissionCallback() {
          @Override
          public void onGranted() {
            FloatingBallManager.getInstance().startRecord();
          }

          @Override
          public void onDenied() {
            EventReporter.reportRecordError("未开启录屏权限");
            ToastUtil.show("未开启权限，无法进行录屏");
          }
        });
  }

  @Override
  public void onEvent(@NonNull Event event) {
    // The listener is registered only for 1004, but the id is checked again here, so any other
    // event is ignored.
    if (event.getId() == 1004) {
      presenter.loadUserInfo();
      presenter.buildMenu();
    }
  }

  @Override
  public void showAccountInfo(AccountInfo accountInfo) {
    // A null account leaves the previously shown values in place.
    if (accountInfo == null) {
      return;
    }
    nicknameView.setText(accountInfo.nickname == null ? "" : accountInfo.nickname);

    final String number;
    // A non-null number is inserted into the mpg_account_format string resource; a null number
    // clears the label.
    if (accountInfo.metaNumber == null) {
      number = "";
    } else {
      number = String.format(ResourceUtil.getString("mpg_account_format"),
          accountInfo.metaNumber);
    }
    accountView.setText(number);

    ImageLoader.load(avatarView, accountInfo.avatar);
  }

  @Override
  public void showMenuItems(List<UserCenterPresenter.MenuItem> menuItemList) {
    // Replaces the adapter's items with the presenter's list.
    menuAdapter.setItems(menuItemList);
  }

  @Override
  public void updateMessageBadge(boolean hasBadge) {
    // Does nothing before the menu has been populated. Otherwise it flips the badge on the first
    // item with id 7 and redraws the grid.
    List<UserCenterPresenter.MenuItem> itemList = menuAdapter.getItems();
    if (itemList == null || itemList.isEmpty()) {
      return;
    }

    for (UserCenterPresenter.MenuItem item : itemList) {
      if (item.id == 7) {
        item.badgeVisible = hasBadge;
        break;
      }
    }
    menuAdapter.notifyDataSetChanged();
  }
}
