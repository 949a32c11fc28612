/*
 * Server reply whose data is a string-to-string map, beside the shared returnCode and returnMsg.
 */
package com.meta.android.mpg.payment.bean;

import com.meta.android.mpg.foundation.net.BaseResponse;

import java.util.Map;

public class OrderSignBean extends BaseResponse {

  private Map<String, String> data;

  public Map<String, String> getData() {
    return data;
  }
}
