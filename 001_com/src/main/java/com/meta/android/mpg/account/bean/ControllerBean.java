/*
 * Models the server response that decides whether a real-name check must run. isNeedRealName walks
 * from the response down to data, then to the results list, then to the first entry whose key is
 * "key_lock_real_name_biz_2", then to that entry's params. Each level's check() returns false,
 * meaning skip the check, when its data is missing or does not match. Only ParamsBean can return
 * true, and it does so unless need_real_name is "1" and white_list contains the current app's
 * package name.
 */
package com.meta.android.mpg.account.bean;

import com.google.gson.annotations.SerializedName;
import com.meta.android.mpg.common.app.AppInfo;
import com.meta.android.sdk.analytics.mix.util.Logger;
import com.meta.android.mpg.foundation.net.BaseResponse;

import java.util.List;

public class ControllerBean extends BaseResponse {

    /**
     * The nested static classes log under this tag too, because nested classes can read the outer
     * class's private static fields.
     */
    private static final String TAG = "ControllerBean";
    @SerializedName("data")
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }


    /**
     * @return true 需要检测 false 不需要检测
     */
    public boolean isNeedRealName() {
        Logger.log(TAG, "isNeedRealName", this);
        // A failed response or a missing data object yields false, so an error fetching this
        // config skips the check instead of forcing it.
        if (isSuccess() && data != null) {
            return data.check();
        }
        Logger.log(TAG, "check bean data error 跳过检测");
        return false;
    }

    public static class DataBean {

        /**
         * Returns false for a null results list or when no entry has the key. The loop returns at
         * the first matching key, so later duplicates are ignored. For example, with
         * [{key:"other"}, {key:"key_lock_real_name_biz_2", isHit:0}, {same key, isHit:1}] the
         * result is false, decided by the second entry alone.
         */
        public boolean check() {
            Logger.log(TAG, "check results");
            if (results == null) {
                return false;
            }
            for (ResultsBean result : results) {
                // The literal is on the left, so an entry with a null key is skipped without
                // throwing.
                if ("key_lock_real_name_biz_2".equals(result.key)) {
                    Logger.log(TAG, "key 命中", result.key);
                    return result.check();
                }
            }
            return false;
        }

        @SerializedName("results")
        private List<ResultsBean> results;

        @Override
        public String toString() {
            return "DataBean{" +
                    "results=" + results +
                    '}';
        }

        public List<ResultsBean> getResults() {
            return results;
        }

        public void setResults(List<ResultsBean> results) {
            this.results = results;
        }


        public static class ResultsBean {

            @Override
            public String toString() {
                return "ResultsBean{" +
                        "key='" + key + '\'' +
                        ", isHit=" + isHit +
                        ", params=" + params +
                        '}';
            }

            /**
             * Tests the key again, so the method gives the same answer when called directly on any
             * entry. isHit must be exactly 1. A missing isHit field leaves the int at 0, which
             * returns false.
             */
            public boolean check() {
                Logger.log(TAG, "check isHit", isHit, key);
                if ("key_lock_real_name_biz_2".equals(key) && isHit == 1) {
                    Logger.log(TAG, "key 命中 isHit =", isHit, "继续检测 needRealName and whiteList");
                    // Only a hit entry reaches its params, which make the final decision.
                    return params.check();
                }
                return false;
            }

            @SerializedName("key")
            private String key;
            @SerializedName("isHit")
            private int isHit;
            @SerializedName("params")
            private ParamsBean params;

            public String getKey() {
                return key;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public int getIsHit() {
                return isHit;
            }

            public void setIsHit(int isHit) {
                this.isHit = isHit;
            }

            public ParamsBean getParams() {
                return params;
            }

            public void setParams(ParamsBean params) {
                this.params = params;
            }

            public static class ParamsBean {

                @Override
                public String toString() {
                    return "ParamsBean{" +
                            "white_list='" + whiteList + '\'' +
                            ", need_real_name='" + needRealName + '\'' +
                            ", configId='" + configId + '\'' +
                            '}';
                }

                /**
                 * The sense is inverted compared with the levels above: false means skip and true
                 * means check. For example, needRealName "1" with whiteList "a.b,c.d" and package
                 * "c.d" gives false, while needRealName "0" or null gives true whatever the list
                 * holds. Because && short-circuits, whiteList is read only when needRealName
                 * equals "1".
                 */
                public boolean check() {
                    Logger.log(TAG, "check needRealName whiteList", needRealName, whiteList);
                    if ("1".equals(needRealName) && whiteList.contains(AppInfo.getInstance().getPackageName())) {
                        Logger.log(TAG, "跳过检测");
                        return false;
                    }
                    Logger.log(TAG, "需要检测");
                    return true;
                }

                /**
                 * Stored as one string rather than a list. String.contains tests for a substring,
                 * so the package name may appear anywhere in it.
                 */
                @SerializedName("white_list")
                private String whiteList;
                @SerializedName("need_real_name")
                private String needRealName;
                /**
                 * In the code shown, configId is read only by toString and its getter.
                 */
                @SerializedName("configId")
                private String configId;

                public String getWhiteList() {
                    return whiteList;
                }

                public void setWhiteList(String whiteList) {
                    this.whiteList = whiteList;
                }

                public String getNeedRealName() {
                    return needRealName;
                }

                public void setNeedRealName(String needRealName) {
                    this.needRealName = needRealName;
                }

                public String getConfigId() {
                    return configId;
                }

                public void setConfigId(String configId) {
                    this.configId = configId;
                }
            }
        }
    }

    @Override
    public String toString() {
        return "ControllerBean{" +
                "msg=" + getReturnMsg() +
                "code=" + getReturnCode() +
                "data=" + data +
                '}';
    }
}
