/*
 * Shows a coupon picker dialog, anchored to the bottom on phones and centred at 375dp wide on
 * tablets, opened through the static show() method, which packs price, coupons, preselected id,
 * the "no coupon" flag and height into the fragment arguments. onCreate reads them back, and on
 * first display the presenter receives the initial id and list; the presenter fills the list
 * through showCoupons and spins the refresh icon through the load-view methods. Picking an
 * available coupon, the "no coupon" row or the quit button reports the presenter's current
 * selection to the listener and closes the dialog, while tapping the already-selected coupon only
 * clears it.
 */
package com.meta.android.mpg.mix.coupon2;

import android.animation.ObjectAnimator;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.foundation.mvp.BaseMvpDialogFragment;
import com.meta.android.mpg.mix.click.SafeClickListener;
import com.meta.android.mpg.mix.screenadapt.UiAdapter;
import com.meta.android.mpg.mix.screenadapt.DensityUtils;
import com.meta.android.mpg.mix.coupon.Coupon;
import com.meta.android.mpg.mix.payment.EventTracker;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class CouponDialogFragment extends BaseMvpDialogFragment<CouponPresenterApi> implements CouponView {

    private static final String EXTRA_HEIGHT = "EXTRA_HEIGHT";
    private static final String EXTRA_PRICE = "EXTRA_PRICE";
    private static final String EXTRA_DATA_LIST = "EXTRA_DATA_LIST";
    private static final String EXTRA_ID = "EXTRA_ID";
    private static final String EXTRA_NO_USE_COUPON = "EXTRA_NO_USE_COUPON";

    private ListView listView; // 优惠码列表
    private ImageView refreshIcon; // 优惠码刷新 icon
    private CouponItemBinder adapter;

    /*不使用优惠码选中项*/
    private ImageView unselIcon;
    /**
     * True while the "no coupon" row is chosen; setNoUseCouponSelected keeps it in step with the
     * unselIcon drawable, and it is passed to the listener as is.
     */
    public boolean noUseCoupon = false;

    // 无可用优惠码时展示
    private View emptyView;
    private ObjectAnimator refreshAnimator;

    // 选中优惠码回调
    private CouponSelectListener selectListener;

    /*from, 入参*/
    public int price;
    public List<Coupon> coupons = new ArrayList<>();
    public String selectedId;
    /**
     * Zero means getHeight falls back to the 310dp default.
     */
    public int height = 0;

    private boolean isTablet = false;

    /**
     * A missing key reads as its default: with no coupon list stored, coupons becomes null and
     * replaces the empty list, and with no height stored, height is 0.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            price = args.getInt(EXTRA_PRICE);
            selectedId = args.getString(EXTRA_ID);
            noUseCoupon = args.getBoolean(EXTRA_NO_USE_COUPON);
            coupons = (List<Coupon>) args.getSerializable(EXTRA_DATA_LIST);
            height = args.getInt(EXTRA_HEIGHT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
        isTablet = ScreenUtils.isTablet(getActivity());
        EventTracker.trackPageView();
    }


    @Override
    protected int getGravity() {
        if (isTablet) {
            return Gravity.CENTER;
        }
        return Gravity.BOTTOM;
    }

    @Override
    protected int getDefaultWidth() {
        if (isTablet) {
            // Tablets get a fixed 375dp width; phones fill the window width.
            return dpToPx(375);
        }
        return WindowManager.LayoutParams.MATCH_PARENT;
    }


    @Override
    protected int getHeight() {
        Context context = UiAdapter.wrap(AppContext.AppContext());
        // For example, height 0 gives 310dp converted with the wrapped context, while any other
        // stored height is returned unchanged.
        return height == 0 ? DensityUtils.dpToPx(context, 310) : height;
    }

    @Override
    protected void onFirstShow() {
        // The list handed over here can be null when show() received no coupons.
        presenter.initData(selectedId, coupons);
    }

    /**
     * 外部调用
     */
    public static void show(FragmentManager fragmentManager,
                            int orderPrice,
                            ArrayList<Coupon> coupons,
                            String selectedId,
                            boolean noUseCoupon,
                            int height,
                            CouponSelectListener listener) {
        CouponDialogFragment fragment = new CouponDialogFragment();

        Bundle args = new Bundle();
        args.putInt(EXTRA_PRICE, orderPrice);
        if (coupons != null) {
            args.putSerializable(EXTRA_DATA_LIST, coupons);
        }
        args.putString(EXTRA_ID, selectedId);
        args.putBoolean(EXTRA_NO_USE_COUPON, noUseCoupon);
        // Negative heights are not stored, so readArguments reads 0 and the default height
        // applies.
        if (height >= 0) {
            args.putInt(EXTRA_HEIGHT, height);
        }
        fragment.setArguments(args);
        // The listener is kept only on this instance, not in the arguments Bundle.
        fragment.selectListener = listener;
        fragment.show(fragmentManager, "CouponDialogFragment");
    }

    @Override
    protected void setupViews() {
        View dialogView = getView();

        dialogView.setBackgroundResource(
                ResourceHelper.getDrawableId(isTablet ? "mpg_shape_white_corner_16" : "mpg_shape_white_top_corner_16"));

        refreshIcon = (ImageView) ResourceHelper.findView(dialogView, "img_coupon_refresh", new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                presenter.loadCoupons();
            }
        });

        ResourceHelper.findView(dialogView, "img_coupon_quit", new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                onQuitClicked();
            }
        });

        ResourceHelper.findView(dialogView, "rl_coupon_sel", new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                EventTracker.trackNoCouponClick();
                onNoUseCouponClicked();
            }
        });
        unselIcon = (ImageView) ResourceHelper.findView(dialogView, "img_coupon_unsel");

        emptyView = ResourceHelper.findView(dialogView, "ll_coupon_empty");
        listView = (ListView) ResourceHelper.findView(dialogView, "lv_coupon");
        adapter = new CouponItemBinder(getActivity(), price);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is checked against the presenter's list, because that is the list
                // the coupon is looked up in.
                if (position >= 0 && position < presenter.getCoupons().size()) {
                    Coupon coupon = presenter.getCoupons().get(position);
                    onCouponClicked(coupon, position);
                }
            }
        });

        // The initial icon shows the flag passed in through the arguments.
        unselIcon.setImageResource(
                ResourceHelper.getDrawableId(noUseCoupon ? "mpg_icon_coupon_sel" : "mpg_icon_coupon_unsel"));
    }

    @Override
    public int getLayoutId() {
        return ResourceHelper.getLayoutId("mpg_dialog_coupon");
    }

    @Override
    protected CouponPresenterApi createPresenter() {
        return new CouponPresenter(this);
    }

    /**
     * 优惠码选择
     */
    private void onCouponClicked(Coupon coupon, int position) {
        // A coupon that is unavailable for this price ignores the tap, so both the selection and
        // the "no coupon" row stay as they were.
        if (!coupon.isAvailable(price)) {
            return;
        }

        // The state before toggling decides the path: true means this tap clears the coupon, false
        // means it picks it.
        boolean isSelect = coupon.selected;
        // 有操作，取消不使用
        setNoUseCouponSelected(false);

        coupon.selected = !coupon.selected;
        if (isSelect) {
            presenter.selectCoupon(null);
        } else {
            // Keeps a single selection by clearing every other item in the adapter, matched by
            // couponId.
            for (Coupon c : adapter.getItems()) {
                if (!c.couponId.equals(coupon.couponId)) {
                    c.selected = false;
                }
            }
            presenter.selectCoupon(coupon.couponId);
        }
        adapter.notifyDataSetChanged();
        // 选择优惠码后直接关闭
        if (!isSelect) {
            notifySelection();
            CouponDialogFragment.this.dismiss();
        }
    }

    /**
     * 设置不使用优惠码的选中状态
     */
    private void setNoUseCouponSelected(boolean select) {
        noUseCoupon = select;
        unselIcon.setImageResource(
                ResourceHelper.getDrawableId(select ? "mpg_icon_coupon_sel" : "mpg_icon_coupon_unsel"));
    }

    private void onNoUseCouponClicked() {
        setNoUseCouponSelected(true);
        // With an empty list the row is marked, but the dialog stays open and the listener is not
        // called.
        if (presenter.getCoupons().isEmpty()) {
            return;
        }
        presenter.selectCoupon(null);
        notifySelection();
        CouponDialogFragment.this.dismiss();
    }

    /**
     * 同步选中的优惠码，可能通过直接点击也可能通过返回
     */
    private void notifySelection() {
        // Resolves the presenter's selected id to a coupon object by scanning its list; if several
        // match, the last one wins, and an empty id or no match gives null.
        if (selectListener != null) {
            String id = presenter.getSelectedId();
            List<Coupon> coupons = presenter.getCoupons();
            Coupon selectedCoupon = null;
            if (!TextUtils.isEmpty(id) && coupons != null && !coupons.isEmpty()) {
                for (Coupon coupon : coupons) {
                    if (id.equals(coupon.couponId)) {
                        selectedCoupon = coupon;
                    }
                }
            }
            selectListener.onCouponSelected(noUseCoupon, presenter.getCoupons(), selectedCoupon);
        }
    }

    private void onQuitClicked() {
        // Quitting also reports the current selection before the dialog closes.
        notifySelection();
        CouponDialogFragment.this.dismiss();
    }

    private void showEmptyView(Boolean show) {
        if (show) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getPageName() {
        return "CouponDialogFragment";
    }

    @Override
    public void showCoupons(List<Coupon> coupons) {
        // The adapter receives the list even when it is null; the empty view replaces the list for
        // both null and empty input.
        adapter.setItems(coupons);
        boolean isEmpty = coupons == null || coupons.isEmpty();
        showEmptyView(isEmpty);
    }

    /**
     * Receives the "no coupon" flag, the presenter's full list and the resolved coupon, which can
     * be null.
     */
    public interface CouponSelectListener {

        void onCouponSelected(boolean noUseCoupon, List<Coupon> coupons, Coupon selectedCoupon);
    }

    @Override
    public void showLoadView() {
        // Any running spin is cancelled first, so only one animator ever rotates the icon.
        if (refreshAnimator != null) {
            refreshAnimator.cancel();
        }
        // Nothing spins when the icon is missing or not visible.
        if (refreshIcon == null || refreshIcon.getVisibility() != View.VISIBLE) {
            return;
        }

        // The pivot sits at the icon's centre, using integer division, so a 25px width gives 12.
        refreshIcon.setPivotX(refreshIcon.getWidth() / 2);
        refreshIcon.setPivotY(refreshIcon.getHeight() / 2);
        refreshAnimator = ObjectAnimator.ofFloat(refreshIcon, "rotation", 0, 360);

        // One full turn every 400ms, repeating until hideLoadView cancels it.
        refreshAnimator.setDuration(400).setRepeatCount(ObjectAnimator.INFINITE);
        refreshAnimator.start();
    }

    @Override
    public void hideLoadView() {
        if (refreshAnimator != null) {
            refreshAnimator.cancel();
            // Clearing the reference lets the next showLoadView start a fresh animator.
            refreshAnimator = null;
        }
    }
}
