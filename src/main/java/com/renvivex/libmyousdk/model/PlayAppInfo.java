package com.renvivex.libmyousdk.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * The newest published version of an app, as the update service reports it.
 */
public class PlayAppInfo {

    @SerializedName("appVersion")
    public String appVersion;
    @SerializedName("description")
    public String description;

    public String getAppVersion() {
        return this.appVersion;
    }

    public String getDescription() {
        return this.description;
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(this.appVersion);
    }

    @Override
    public String toString() {
        return "PlayAppInfo{appVersion='" + this.appVersion + "', description='" + this.description + "'}";
    }
}
