/*
 * Holds a response whose data Item splits Pack entries into received and available lists. Each
 * getter returns the list last passed to its setter, so a list is null when it was never set.
 */
package com.meta.android.mpg.payment.bean;

import com.meta.android.mpg.foundation.net.BaseResponse;

import java.util.List;

public class AllPackBean extends BaseResponse {

  private Item data;

  public Item getData() {
    return data;
  }

  public void setData(Item data) {
    this.data = data;
  }

  public static class Item {

    private List<Pack> received;
    private List<Pack> available;

    public List<Pack> getReceived() {
      return received;
    }

    public void setReceived(List<Pack> received) {
      this.received = received;
    }

    public List<Pack> getAvailable() {
      return available;
    }

    public void setAvailable(List<Pack> available) {
      this.available = available;
    }
  }
}
