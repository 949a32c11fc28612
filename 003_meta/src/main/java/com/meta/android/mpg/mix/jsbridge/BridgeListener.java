package com.meta.android.mpg.mix.jsbridge;

import com.meta.android.mpg.shared.data.model.MemberParam;
import com.meta.android.mpg.shared.data.model.PayOrder;

/**
 * The native side of the page bridge: what JsBridge asks the host to do.
 */
public interface BridgeListener {

    void goBack();

    void goDetail(String url);

    void startCommonPay(PayOrder order);

    void startPay(MemberParam param);

    void openNewWeb(String url, String goodsId);

    void showAlert(String content);
}
