/*
 * Wraps the three payment HTTP calls, all sent through HttpUtil. generateSign and takeOrder post
 * the caller's params as a form and parse the reply into OrderSignBean and PayBean. queryOrder
 * sends a GET with the order number as orderId and parses a QueryPayResultBean. Each call passes
 * its outcome to the given ResultCallback rather than returning it, and the paths are run through
 * StringFormatter.format once, when the class loads.
 */
package com.meta.android.mpg.payment.internal.pay;

import com.meta.android.mpg.foundation.net.ResultCallback;
import com.meta.android.mpg.foundation.net.HttpUtil;
import com.meta.android.mpg.foundation.net.StringFormatter;
import com.meta.android.mpg.payment.bean.OrderSignBean;
import com.meta.android.mpg.payment.bean.PayBean;
import com.meta.android.mpg.payment.bean.QueryPayResultBean;

import java.util.HashMap;
import java.util.Map;

public final class PayApi {

  private static final String SIGN_ORDER_PATH = StringFormatter
      .format("apiserv/order/v1/compat/generate/sign");
  private static final String TAKE_ORDER_PATH = StringFormatter
      .format("apiserv/api/intermodal/takeOrderV2");
  private static final String QUERY_ORDER_PATH = StringFormatter
      .format("apiserv/api/intermodal/queryOrderV2");

  public static void generateSign(Map<String, String> params,
      ResultCallback<OrderSignBean> callBack) {
    HttpUtil.postForm(SIGN_ORDER_PATH, params, callBack, OrderSignBean.class);
  }

  public static void takeOrder(Map<String, String> params,
      ResultCallback<PayBean> callBack) {
    HttpUtil.postForm(TAKE_ORDER_PATH, params, callBack, PayBean.class);
  }

  public static void queryOrder(String orderNo,
      ResultCallback<QueryPayResultBean> callBack) {
    Map<String, String> params = new HashMap<>(2);
    params.put("orderId", orderNo);
    HttpUtil.get(QUERY_ORDER_PATH, params, callBack, QueryPayResultBean.class);
  }
}
