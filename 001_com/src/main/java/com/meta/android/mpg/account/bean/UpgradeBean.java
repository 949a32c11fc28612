/*
 * Server reply whose nested Data carries a needUpdate flag and a url string; the data field stays
 * null until a value is set, so check getData before reading either field.
 */
package com.meta.android.mpg.account.bean;

import com.meta.android.mpg.foundation.net.BaseResponse;

public class UpgradeBean extends BaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private boolean needUpdate;

        private String url;

        public boolean isNeedUpdate() {
            return needUpdate;
        }

        public String getUrl() {
            return url;
        }
    }
}
