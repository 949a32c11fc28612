/*
 * Holds a response whose data Item groups VoucherBean entries into received, available and locked
 * lists. Item is a plain holder: each getter returns the list last passed to its setter, or null
 * if none was set, and nothing checks that a voucher appears in only one list.
 */
package com.meta.android.mpg.payment.bean;

import com.meta.android.mpg.foundation.net.BaseResponse;

import java.util.List;

public class AllVoucherBean extends BaseResponse {

  private Item data;

  public Item getData() {
    return data;
  }

  public void setData(Item data) {
    this.data = data;
  }

  public static class Item {

    private List<VoucherBean> received;
    private List<VoucherBean> available;
    private List<VoucherBean> locked;

    public List<VoucherBean> getReceived() {
      return received;
    }

    public void setReceived(List<VoucherBean> received) {
      this.received = received;
    }

    public List<VoucherBean> getAvailable() {
      return available;
    }

    public void setAvailable(List<VoucherBean> available) {
      this.available = available;
    }

    public List<VoucherBean> getLocked() {
      return locked;
    }

    public void setLocked(List<VoucherBean> locked) {
      this.locked = locked;
    }
  }
}
