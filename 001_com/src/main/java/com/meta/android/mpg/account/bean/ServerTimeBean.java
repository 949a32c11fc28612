/*
 * Server reply whose data is a single long value, beside BaseResponse's code and message.
 */
package com.meta.android.mpg.account.bean;

import com.meta.android.mpg.foundation.net.BaseResponse;

public class ServerTimeBean extends BaseResponse {

    private long data;

    public long getData() {
        return data;
    }
}
