/*
 * Holds the coupon list and the selected coupon id behind a CouponView. Both initData and
 * loadCoupons funnel into applyCoupons. That method replaces the list contents, recomputes every
 * coupon's selected flag from the current id and hands the list to the view. loadCoupons fetches
 * coupons through PaymentService, keeps only those PayChannelUtils.filterEnabledItems returns, and
 * shows a loading state until the callback arrives; on failure it only hides the loading state.
 */
package com.meta.android.mpg.mix.coupon2;

import android.text.TextUtils;

import com.meta.android.mpg.foundation.mvp.BasePresenter;
import com.meta.android.mpg.mix.coupon.Coupon;
import com.meta.android.mpg.mix.order3.PayChannelUtils;
import com.meta.android.mpg.mix.order3.PaymentService;
import com.meta.android.mpg.shared.data.model.DataCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券列表控制器
 */
public class CouponPresenter extends BasePresenter<CouponView>
        implements CouponPresenterApi {

    private PaymentService repository;

    private List<Coupon> coupons;
    private String selectedId;

    /**
     * 设置选中的优惠券id
     */
    @Override
    public void selectCoupon(String couponId) {
        // This only records the id. The coupons' selected flags stay unchanged until the next
        // applyCoupons call.
        this.selectedId = couponId;
    }

    @Override
    public String getSelectedId() {
        return selectedId;
    }

    /**
     * 更新优惠券选中信息
     */
    @Override
    public void initData(String couponId, List<Coupon> newCoupons) {
        this.selectedId = couponId;
        applyCoupons(newCoupons);
    }

    /**
     * 更新优惠券选中信息
     */
    private void applyCoupons(List<Coupon> newCoupons) {
        // The list is cleared and refilled in place, so the instance returned by getCoupons and
        // the one shown by the view both reflect the new contents.
        coupons.clear();
        if (newCoupons != null) {
            coupons.addAll(newCoupons);
        }
        for (Coupon coupon : coupons) {
            // A null or empty id leaves every coupon unselected, and at most the coupons whose id
            // matches are marked.
            coupon.selected = !TextUtils.isEmpty(selectedId)
                    && selectedId.equals(coupon.couponId);
        }
        // The view may be null, in which case the data is updated without being displayed.
        if (view != null) {
            view.showCoupons(coupons);
        }
    }

    public CouponPresenter(CouponView view) {
        super(view);
        repository = new PaymentService();
        coupons = new ArrayList<>();

    }

    @Override
    public void loadCoupons() {
        showLoadView();
        repository.queryCoupons(new DataCallback<List<Coupon>>() {
            @Override
            public void onSuccess(List<Coupon> coupons) {
                hideLoadView();
                applyCoupons(PayChannelUtils.filterEnabledItems(coupons));
            }

            @Override
            public void onFailure(int code, String msg) {
                hideLoadView();
            }
        });
    }

    @Override
    public List<Coupon> getCoupons() {
        return coupons;
    }
}
