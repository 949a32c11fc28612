/*
 * Server reply whose data is an untyped map, so callers cast each value they read.
 */
package com.meta.android.mpg.payment.bean;

import com.meta.android.mpg.foundation.net.BaseResponse;

import java.util.Map;

public class GiftBean extends BaseResponse {

  private Map<String, Object> data;

  public Map<String, Object> getData() {
    return data;
  }
}
