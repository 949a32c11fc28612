/*
 * Shows the game welfare page: it binds the list, loading and status views, forwards list actions
 * and the two entry clicks, and renders whatever the presenter sends back. onViewCreated wires the
 * retries and list callbacks to the presenter and then calls loadData; the presenter answers
 * through showWelfareList, updateJoinInfo, openCaptcha and openRealName. A join that needs a
 * captcha goes through CaptchaDialog, and a non-empty result is passed back to
 * presenter.joinWelfare with the same item. The coupon and gift entries hand navigation to the
 * parent fragment when it implements MoreRecGameCallback.
 */
package com.meta.android.mpg.assistant.feature.welfare.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.meta.android.mpg.account.internal.data.model.welfare.WelfareGroup;
import com.meta.android.mpg.account.internal.data.model.welfare.WelfareInfo;
import com.meta.android.mpg.account.internal.data.model.welfare.WelfareJoinInfo;
import com.meta.android.mpg.account.model.RealNameAuthFrom;
import com.meta.android.mpg.assistant.feature.welfare.captcha.CaptchaDialog;
import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.foundation.mvp.BaseMvpFragment;
import com.meta.android.mpg.foundation.view.LoadStatusView;
import com.meta.android.mpg.foundation.view.LoadingView;
import com.meta.android.mpg.mix.floatingball.FloatingBallManager;
import com.meta.android.mpg.mix.floatingball.MoreRecGameCallback;
import com.meta.android.mpg.mix.click.SafeClickListener;
import com.meta.android.mpg.mix.realname3.RealNameDialog;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.util3.ClipboardUtil;
import com.meta.android.mpg.mix.util3.LogUtils;

import java.util.List;

public class GameWelfareFragment extends BaseMvpFragment<GameWelfarePresenter> implements GameWelfareView {
    private GameWelfareLayout gameWelfareLayout;
    private LoadStatusView loadStatusView;
    private LoadingView loadingView;
    private RelativeLayout couponLayout;
    private RelativeLayout giftLayout;
    private MoreRecGameCallback parentCallback;

    public static GameWelfareFragment newInstance() {
        return new GameWelfareFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set only when the parent fragment implements MoreRecGameCallback. Otherwise the coupon
        // and gift entries report the click and do nothing else.
        if (getParentFragment() instanceof MoreRecGameCallback) {
            parentCallback = (MoreRecGameCallback) getParentFragment();
        }
    }

    @Override
    protected GameWelfarePresenter createPresenter() {
        return new GameWelfarePresenterImpl(this);
    }

    @Override
    public String getPageName() {
        return "GameWelfareFragment";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up by name through ResUtils; showLoadView, hideLoadView and the
        // listeners set in onViewCreated all depend on these fields being bound here first.
        View rootView = inflater.inflate(ResUtils.getLayoutId("mpg_game_assistant_fragment_welfare"), container, false);
        gameWelfareLayout = rootView.findViewById(ResUtils.getId("game_welfare_layout"));
        loadStatusView = rootView.findViewById(ResUtils.getId("load_status_view"));
        loadingView = rootView.findViewById(ResUtils.getId("loading_view"));
        couponLayout = rootView.findViewById(ResUtils.getId("rl_parent_coupon"));
        giftLayout = rootView.findViewById(ResUtils.getId("rl_parent_gift_bg"));

        return rootView;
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
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        EventReporter.reportWelfareReceivePageShow();
        // The plain retry and the network retry both reload the whole list in the same way.
        setStatusView(loadStatusView, new LoadStatusView.Callback() {
            @Override
            public void onRetry() {
                presenter.loadData();
            }

            @Override
            public void onNetRetry() {
                presenter.loadData();
            }
        });

        gameWelfareLayout.setOnActionCallback(new GameWelfareLayout.WelfareActionListener() {
            @Override
            public void onReceive(WelfareInfo item) {
                // Receive is reported with action 1 and use with action 2, before anything else
                // runs.
                EventReporter.reportWelfareAction(1, item);
                presenter.receiveWelfare(item);
            }

            @Override
            public void onUse(WelfareInfo item) {
                EventReporter.reportWelfareAction(2, item);

                // A CD-key item copies its goodsValue to the clipboard and shows a toast, but the
                // floating ball is shown afterwards on every use action, not only for CD keys.
                if (item.isCdKeyType() && getActivity() != null) {
                    ClipboardUtil.copyText(getActivity(), item.goodsValue);
                    showToast("兑换码已经复制，快去使用吧");
                }

                FloatingBallManager.getInstance().show();
            }

            @Override
            public void onItemClick(WelfareInfo item) {
                EventReporter.reportWelfareItemClick(item);
            }
        });
        // Loading starts only after the retry and list callbacks are in place.
        presenter.loadData();

        couponLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The coupon entry reports "1" and navigates with 101; the gift entry below
                // reports "2" and navigates with 100.
                EventReporter.reportMyWelfareClick("1");
                if (parentCallback != null) {
                    parentCallback.navigate(101, null);
                }
            }
        });

        giftLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                EventReporter.reportMyWelfareClick("2");
                if (parentCallback != null) {
                    parentCallback.navigate(100, null);
                }
            }
        });
    }


    @Override
    public void showStatusMessage(String message) {
        // Hides the list layout while the status message is shown, so the message takes its place.
        super.showStatusMessage(message);
        if (gameWelfareLayout != null) {
            gameWelfareLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showWelfareList(List<WelfareGroup> welfareGroups) {
        // A null or empty list shows the empty-state message, and the list is still passed to the
        // layout below, which then clears its tabs and items.
        if (welfareGroups == null || welfareGroups.isEmpty()) {
            showStatusMessage("暂时没有更多福利");
        } else {
            hideStatusView();
            if (gameWelfareLayout != null) {
                gameWelfareLayout.setVisibility(View.VISIBLE);
            }
        }

        if (gameWelfareLayout != null) {
            gameWelfareLayout.setWelfareData(welfareGroups);
        }
    }

    @Override
    public void updateJoinInfo(WelfareJoinInfo joinData, String activityId) {
        // Only forwards to the layout, which refreshes the matching item among those it currently
        // shows.
        if (gameWelfareLayout != null) {
            gameWelfareLayout.updateJoinInfo(activityId, joinData);
        }
    }

    @Override
    public void openCaptcha(WelfareInfo data) {
        final WelfareInfo reportItem = data;
        CaptchaDialog captchaDialog = new CaptchaDialog();
        // A null or empty result is only logged; any other result joins the welfare item this
        // dialog was opened for.
        captchaDialog.setResultCallback(new CaptchaDialog.ResultCallback() {
            @Override
            public void onResult(String result) {
                LogUtils.i("word result:" + result);
                if (!TextUtils.isEmpty(result)) {
                    presenter.joinWelfare(data, result);
                }
            }
        });
        // The captcha dialog uses the fragment's own manager, while the real-name dialog below
        // uses the child manager.
        captchaDialog.show(getFragmentManager(), "GameWelfareFragment");
        EventReporter.reportCaptchaDialogShow(reportItem);

    }

    @Override
    public void openRealName(WelfareInfo data) {
        WelfareInfo reportItem = data;
        // Opens the real-name dialog with the join-welfare origin and the item's report source;
        // the two null arguments are passed as they are.
        RealNameDialog.show(getChildFragmentManager(), RealNameAuthFrom.FROM_JOIN_WELFARE.getFrom(),
                null, null, EventReporter.getWelfareSource(reportItem));
    }
}
