/*
 * Static wrappers for the gift, voucher and campaign endpoints. Each method builds a form of
 * string parameters, and HttpUtil.postForm sends it to a fixed path and passes the reply, parsed
 * into the given bean class, to the caller's callback. The list and count calls send the user's
 * uid with the app id and package name. The two bind calls instead send the uid, the session id
 * and the prop id. Every call reads the user from UserInfoStore at call time, so getUserInfo must
 * already return a user object or the call throws a NullPointerException.
 */
package com.meta.android.mpg.ui.welfare.gift;

import com.meta.android.mpg.core.account.user.UserInfoStore;
import com.meta.android.mpg.common.app.AppInfo;
import com.meta.android.mpg.foundation.net.HttpUtil;
import com.meta.android.mpg.foundation.net.ResultCallback;
import com.meta.android.mpg.foundation.net.StringFormatter;
import com.meta.android.mpg.payment.bean.AllPackBean;
import com.meta.android.mpg.payment.bean.AllVoucherBean;
import com.meta.android.mpg.payment.bean.CampaignBean;
import com.meta.android.mpg.payment.bean.GiftBean;
import com.meta.android.mpg.payment.bean.GiftNumBean;

import java.util.HashMap;

/**
 * @描述 礼包api
 *
 */

public final class GiftApi {

    /**
     * Paths go through StringFormatter once, when the class loads, and every request reuses the
     * result.
     */
    private static final String giftBagListUrl = StringFormatter.format("apiserv/api/intermodal/gift/listGiftBag");
    private static final String voucherListUrl = StringFormatter.format("apiserv/api/intermodal/gift/listVoucher");
    private static final String bindGiftBagUrl = StringFormatter.format("apiserv/api/intermodal/gift/bindGiftBag");
    private static final String bindVoucherUrl = StringFormatter.format("apiserv/api/intermodal/gift/bindVoucher");
    /**
     * These two are assigned in the static block below; as final fields they must be set there
     * exactly once.
     */
    private static final String campaignListUrl;
    private static final String giftNumUrl;

    static {
        giftNumUrl = StringFormatter.format("apiserv/api/intermodal/gift/getGiftNumByGame");
        campaignListUrl = StringFormatter.format("apiserv/api/intermodal/activity/getActivityByAppKeyAndGid");
    }

    /**
     * 获取所有礼包
     */
    public static void getAllPacks(ResultCallback<AllPackBean> callback) {
        HashMap<String, String> params = new HashMap<>(3);
        params.put("uuid", UserInfoStore.getInstance().getUserInfo().uid);
        params.put("appKey", AppInfo.getInstance().getAppId());
        params.put("gamePackage", AppInfo.getInstance().getPackageName());
        HttpUtil.postForm(giftBagListUrl, params, callback, AllPackBean.class);
    }

    /**
     * 获取所有优惠券
     */
    public static void getAllVouchers(ResultCallback<AllVoucherBean> callback) {
        HashMap<String, String> params = new HashMap<>(3);
        params.put("uuid", UserInfoStore.getInstance().getUserInfo().uid);
        params.put("appKey", AppInfo.getInstance().getAppId());
        params.put("gamePackage", AppInfo.getInstance().getPackageName());
        HttpUtil.postForm(voucherListUrl, params, callback, AllVoucherBean.class);
    }

    /**
     * 领取礼包
     */
    public static void bindGiftBag(String giftBagPropId, ResultCallback<GiftBean> callback) {
        // Unlike the list calls, claiming needs the session id and sends no app id or package
        // name. giftBagPropId is sent as propId.
        HashMap<String, String> params = new HashMap<>(3);
        params.put("uuid", UserInfoStore.getInstance().getUserInfo().uid);
        params.put("sessionId", UserInfoStore.getInstance().getUserInfo().sid);
        params.put("propId", giftBagPropId);
        HttpUtil.postForm(bindGiftBagUrl, params, callback, GiftBean.class);
    }

    /**
     * 领取优惠券
     */
    public static void bindVoucher(String voucherPropId, ResultCallback<GiftBean> callback) {
        // The form is the same as in bindGiftBag; only the path differs, and the reply is also
        // parsed into GiftBean.
        HashMap<String, String> params = new HashMap<>(3);
        params.put("uuid", UserInfoStore.getInstance().getUserInfo().uid);
        params.put("sessionId", UserInfoStore.getInstance().getUserInfo().sid);
        params.put("propId", voucherPropId);
        HttpUtil.postForm(bindVoucherUrl, params, callback, GiftBean.class);
    }

    /**
     * 获取礼包、优惠券、活动的数量
     */
    public static void getGiftNum(ResultCallback<GiftNumBean> callback) {
        // Uses the same three parameters as the list calls; only the path and the bean class
        // GiftNumBean differ.
        HashMap<String, String> params = new HashMap<>(3);
        params.put("uuid", UserInfoStore.getInstance().getUserInfo().uid);
        params.put("appKey", AppInfo.getInstance().getAppId());
        params.put("gamePackage", AppInfo.getInstance().getPackageName());
        HttpUtil.postForm(giftNumUrl, params, callback, GiftNumBean.class);
    }

    /**
     * 获取所有活动
     */
    public static void getAllCampaigns(ResultCallback<CampaignBean> callback) {
        // The reply is parsed as CampaignBean. CampaignListPopup reads isSuccess and getData from
        // it to choose between building rows and showing a toast.
        HashMap<String, String> params = new HashMap<>(3);
        params.put("uuid", UserInfoStore.getInstance().getUserInfo().uid);
        params.put("appKey", AppInfo.getInstance().getAppId());
        params.put("gamePackage", AppInfo.getInstance().getPackageName());
        HttpUtil.postForm(campaignListUrl, params, callback, CampaignBean.class);
    }

}
