/*
 * Gson fills the fields from the keys named in the annotations; a missing key keeps the Java
 * default, false, 0 or null.
 */
package com.meta.android.mpg.shared.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * Update info held in InitConfig.gameUpdate. Absent keys leave no update required.
 */
public class GameUpdate {
    @SerializedName("needUpdate")
    public boolean needUpdate;

    @SerializedName("forceUpdate")
    public boolean forceUpdate;

    @SerializedName("version")
    public String version;

    @SerializedName("versionName")
    public String versionName;

    @SerializedName("versionCode")
    public int versionCode;

    @SerializedName("fileSize")
    public long fileSize;

    @SerializedName("downloadUrl")
    public String downloadUrl;

    /**
     * Reads only needUpdate; forceUpdate is a separate field and can be true while this is false.
     */
    public boolean isUpdateRequired() {
        return needUpdate;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    @Override
    public String toString() {
        // Prints versionName and versionCode but leaves out the version field.
        return "GameUpdate{" +
                "needUpdate=" + needUpdate +
                ", forceUpdate=" + forceUpdate +
                ", versionName='" + versionName + '\'' +
                ", versionCode=" + versionCode +
                ", fileSize=" + fileSize +
                ", downloadUrl='" + downloadUrl + '\'' +
                '}';
    }
}
