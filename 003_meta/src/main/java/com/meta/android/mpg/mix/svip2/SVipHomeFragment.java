/*
 * Shows the SVIP page: a header with the user's nickname and membership state, a progress bar
 * toward the top-up threshold for non-members, and a list of SVIP welfare items. onViewCreated
 * wires the status view and welfare callbacks, then has SVipHomePresenter load VIP status and
 * welfare; results return through onVipStatusChanged and showWelfare. Claiming an item opens
 * SVipJumpDialog or SVipGuideDialog as a child fragment. The parent fragment is used as a
 * MoreRecGameCallback for the intro tap, and as a GameMenuDialog whose adapter is refreshed when
 * VIP state changes.
 */
package com.meta.android.mpg.mix.svip2;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.data.model.VipStatus;
import com.meta.android.mpg.account.internal.data.model.welfare.WelfareInfo;
import com.meta.android.mpg.account.internal.data.model.welfare.WelfareGroup;
import com.meta.android.mpg.assistant.feature.welfare.home.GameWelfareLayout;
import com.meta.android.mpg.foundation.internal.ResourceUtil;
import com.meta.android.mpg.foundation.mvp.BaseMvpFragment;
import com.meta.android.mpg.foundation.view.LoadStatusView;
import com.meta.android.mpg.mix.user.AccountManager;
import com.meta.android.mpg.mix.click.SafeClickListener;
import com.meta.android.mpg.mix.floatingball.MoreRecGameCallback;
import com.meta.android.mpg.mix.gamemenu.GameMenuDialog;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.util3.SpanBuilder;
import com.meta.android.mpg.shared.data.model.InitConfig;

import java.util.List;

public class SVipHomeFragment extends BaseMvpFragment<SVipHomeContract>
        implements SVipHomeView {

    public RelativeLayout introContainer;
    public LinearLayout svipContainer;
    private RelativeLayout progressLayout;
    public TextView userNameView;
    private TextView vipDescView;
    public ProgressBar progressBar;
    public TextView progressText;
    private GameWelfareLayout welfareLayout;
    private LoadStatusView loadingView;

    /**
     * Set in onCreate only when the parent fragment implements MoreRecGameCallback; otherwise it
     * stays null and the intro tap only reports its event.
     */
    private MoreRecGameCallback callback;

    /**
     * The two loads are independent; each result comes back through its own view callback.
     */
    private void refreshData() {
        presenter.loadVipStatus();
        presenter.loadWelfare();
    }

    private void showGuideDialog() {
        SVipGuideDialog.newInstance()
                .show(getChildFragmentManager(), "SVipGuideDialogFragment");
    }

    /**
     * Rebuilds the header from AccountManager's current user info: members get the gold background
     * and icon, with the progress area hidden; everyone else, including a null user info, gets the
     * grey style plus the remaining amount and progress.
     */
    private void updateVipView() {
        VipStatus userInfo = AccountManager.getInstance().getUserInfo();
        userNameView.setText(AccountManager.getInstance().getAccount().nickname);
        if (userInfo != null && userInfo.svip) {
            svipContainer.setBackgroundResource(ResourceUtil.getDrawableId("mpg_shape_fef4dd_corner_8"));
            int drawable = ResourceUtil.getDrawableId("mpg_icon_vip");
            userNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
            vipDescView.setText(ResourceUtil.getString("mpg_svip_member_alread_desc"));
            vipDescView.setTextColor(Color.parseColor("#B0772B"));
            progressLayout.setVisibility(View.GONE);
        } else {
            svipContainer.setBackgroundResource(ResourceUtil.getDrawableId("mpg_shape_f5f5f5_corner_8"));
            int drawable = ResourceUtil.getDrawableId("mpg_icon_vip_gray");
            userNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
            progressLayout.setVisibility(View.VISIBLE);
            vipDescView.setTextColor(Color.parseColor("#999999"));
            InitConfig.SvipInfo svipInfo = SdkCore.getInstance().getInitConfig().svip;
            // Amounts are in hundredths of a yuan; a missing config or user info counts as 0.
            int threshold = svipInfo == null ? 0 : svipInfo.threshold;
            int total = userInfo == null ? 0 : userInfo.total;
            vipDescView.setText(buildRemainingText(threshold, total));
            // A zero threshold would divide by zero below, so the progress text and bar are left
            // unchanged and only a warning is logged.
            if (threshold > 0) {
                // For example, total 2550 and threshold 10000 show 25/100 and set progress 25,
                // against the bar's default maximum of 100.
                progressText.setText(total / 100 + "/" + threshold / 100);
                progressBar.setProgress((total * 100) / threshold);
            } else {
                LogUtils.w("threshHold less or equal 0");
            }
        }
    }

    /**
     * Joins the fixed prefix, the remaining amount from calcRemainingCount and the fixed suffix,
     * with the #FFAE2D color call placed right after the amount.
     */
    public static CharSequence buildRemainingText(int threshold, int total) {
        return new SpanBuilder.SpannableBuilder().append("再充值 ")
                .append(calcRemainingCount(threshold, total))
                .color("#FFAE2D")
                .append(" 元即可获得金钻特权")
                .build();
    }

    // 还差的金额（元），向上取整
    public static String calcRemainingCount(int threshold, int total) {
        // Zero once total reaches threshold; otherwise the gap is divided by 100 in floating point
        // and rounded up, so threshold 10000 and total 9950 give ceil(0.5) = 1.
        int remaining = total >= threshold ? 0
                : Double.valueOf(Math.ceil((threshold - total) * 1.0 / 100)).intValue();
        return String.valueOf(remaining);
    }

    public static SVipHomeFragment newInstance() {
        return new SVipHomeFragment();
    }

    private void showJumpDialog() {
        SVipJumpDialog.newInstance()
                .show(getChildFragmentManager(), "SVipJumpDialogFragment");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked at creation, so navigation is forwarded only when the host supports it.
        if (getParentFragment() instanceof MoreRecGameCallback) {
            callback = (MoreRecGameCallback) getParentFragment();
        }
    }

    @Override
    protected SVipHomeContract createPresenter() {
        return new SVipHomePresenter(this);
    }

    @Override
    public String getPageName() {
        return "SVipHomeFragment";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(ResourceUtil.getLayoutId("mpg_game_assistant_fragment_vip"), container, false);
        introContainer = (RelativeLayout) ResourceUtil.findView(contentView, "rl_parent_introduce");
        svipContainer = (LinearLayout) ResourceUtil.findView(contentView, "ll_parent_svip");
        progressLayout = (RelativeLayout) ResourceUtil.findView(contentView, "rl_parent_progress");
        userNameView = (TextView) ResourceUtil.findView(contentView, "tv_user_name");
        vipDescView = (TextView) ResourceUtil.findView(contentView, "tv_vip_desc");
        progressBar = (ProgressBar) ResourceUtil.findView(contentView, "pb_svip");
        progressText = (TextView) ResourceUtil.findView(contentView, "tv_progress");
        welfareLayout = (GameWelfareLayout) ResourceUtil.findView(contentView, "game_welfare_layout");
        welfareLayout.setFromVipWelfare(true);
        loadingView = (LoadStatusView) ResourceUtil.findView(contentView, "loading_view");
        introContainer.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                EventReporter.reportSvipIntroClick();
                if (callback != null) {
                    callback.navigate(100, null);
                }
            }
        });
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventReporter.reportSvipPageShow();
        // Both retry paths reload only the welfare list; VIP status is fetched once, from
        // refreshData.
        setStatusView(loadingView, new LoadStatusView.Callback() {
            @Override
            public void onRetry() {
                presenter.loadWelfare();
            }

            @Override
            public void onNetRetry() {
                presenter.loadWelfare();
            }
        });
        welfareLayout.setOnActionCallback(new GameWelfareLayout.WelfareActionListener() {
            @Override
            public void onReceive(WelfareInfo welfareInfo) {
                EventReporter.reportSvipReceiveButtonClick();
                // 已认证时展示专属码弹窗，否则展示引导弹窗
                if (AccountManager.getInstance().isVerified()) {
                    showJumpDialog();
                } else {
                    showGuideDialog();
                }
            }

            @Override
            public void onUse(WelfareInfo welfareInfo) {
            }

            @Override
            public void onItemClick(WelfareInfo welfareInfo) {

            }
        });
        // Runs after the listeners are in place, so early results find the layout wired.
        refreshData();
    }

    @Override
    public void showStatusMessage(String msg) {
        super.showStatusMessage(msg);
        // Any status message also hides the welfare list, so an error or empty state never sits
        // over stale items.
        welfareLayout.setVisibility(View.GONE);
    }

    @Override
    public void showWelfare(List<WelfareGroup> welfareItemList) {
        // Null and empty lists both show the placeholder message, yet the list is still handed to
        // the layout below.
        if (welfareItemList == null || welfareItemList.isEmpty()) {
            showStatusMessage("专属福利正在路上");
        } else {
            hideStatusView();
            welfareLayout.setVisibility(View.VISIBLE);
        }

        if (welfareLayout != null) {
            welfareLayout.setWelfareData(welfareItemList);
        }
    }

    @Override
    public void onVipStatusChanged(boolean changed) {
        // The header is redrawn on success and failure alike; the parent menu is refreshed only
        // when the state flipped and the parent is a GameMenuDialog.
        updateVipView();
        if (changed && getParentFragment() instanceof GameMenuDialog) {
            GameMenuDialog parent = (GameMenuDialog) getParentFragment();
            parent.refreshAdapter();
        }
    }
}
