package com.meta.android.mpg.mix.paychannel;

import com.meta.android.mpg.mix.order2.OrderStatus;
import com.meta.android.mpg.mix.devicecheck.LogHelper;
import com.meta.android.mpg.mix.util3.ThreadUtil;
import com.meta.android.mpg.shared.data.model.DataCallback;

/**
 * Queries an order's status about once a second and calls onDone after at most five responses,
 * failed ones included, whether or not the order was paid.
 */
public class OrderStatusChecker {
    private String orderCode;
    private ChannelRepository payApi = new ChannelRepository();
    DoneCallback callback;
    int retryCount = 0;
    public interface DoneCallback  {
        void onDone();
    }

    Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            // The first run comes 1 s after start() with the count at 1. Each unpaid success
            // reschedules, so the fifth response, successful or failed, always ends the loop.
            retryCount ++;
            queryStatus();
        }
    };

    private void queryStatus() {
        payApi.queryOrderState(orderCode, new DataCallback<OrderStatus>() {
            @Override
            public void onSuccess(OrderStatus status) {
                if((status!=null && status.paid) || retryCount >= 5){
                    if(callback!=null)
                    callback.onDone();
                }else {
                    ThreadUtil.getHandler().postDelayed(retryTask,1000);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                LogHelper.error("queryRechargeStatus failed,code:%d,message:%s", code, message);
                // Failures retry after 800 ms and increment retryCount, so a query that
                // keeps failing still reaches onDone.
                if (retryCount >= 5) {
                    if(callback!=null)
                    callback.onDone();
                    return;
                }
                ThreadUtil.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        retryCount ++;
                        queryStatus();
                    }
                }, 800);
            }
        });
    }

    public void start(String orderCode, DoneCallback callback1) {
        this.callback=callback1;
        this.orderCode = orderCode;
        ThreadUtil.getHandler().postDelayed(retryTask,1000);
    }
}
