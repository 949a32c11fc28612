/*
 * Server reply whose data is a string-to-string map, carried beside BaseResponse's returnCode and
 * returnMsg.
 */
package com.meta.android.mpg.account.bean;

import com.meta.android.mpg.foundation.net.BaseResponse;

import java.util.Map;

public class MaintainBean extends BaseResponse {

    private Map<String, String> data;

    public Map<String, String> getData() {
        return data;
    }
}
