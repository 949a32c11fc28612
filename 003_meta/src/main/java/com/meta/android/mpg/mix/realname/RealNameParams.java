package com.meta.android.mpg.mix.realname;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Real-name dialog options a web page passes through the bridge.
 */
public class RealNameParams {

    @SerializedName("title")
    public String title;

    @SerializedName("warningText")
    public String warningText;

    @SerializedName("extraParams")
    public Map<String, Object> extraParams;
}
