/*
 * Server reply whose data is a single boolean, read through isData; it is false until a value is
 * set.
 */
package com.meta.android.mpg.account.bean;

import com.meta.android.mpg.foundation.net.BaseResponse;

public class VisitorBean extends BaseResponse {

    private boolean data;

    public boolean isData() {
        return data;
    }
}
