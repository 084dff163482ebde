package com.renvivex.libmyousdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for an update check. Gson uses the SerializedName keys, so renaming a Java field
 * leaves the JSON unchanged but editing a key does not.
 */
public class CheckInfo {

    @SerializedName("appKey")
    public String appKey;
    @SerializedName("board")
    public String board;
    /**
     * Sent as "tag", not "customerTag".
     */
    @SerializedName("tag")
    public String customerTag;
    @SerializedName("deviceMac")
    public String deviceMac;
    @SerializedName("platform")
    public String platform;
    @SerializedName("policyId")
    public String policyId;
    @SerializedName("resourceTag")
    public String resourceTag;
    @SerializedName("updateType")
    public String updateType;
    /**
     * Kept as a string like every other field, so Gson writes it quoted.
     */
    @SerializedName("versionCode")
    public String versionCode;

    public String getAppKey() {
        return this.appKey;
    }

    public String getBoard() {
        return this.board;
    }

    public String getCustomerTag() {
        return this.customerTag;
    }

    public String getDeviceMac() {
        return this.deviceMac;
    }

    public String getPlatform() {
        return this.platform;
    }

    public String getPolicyId() {
        return this.policyId;
    }

    public String getResourceTag() {
        return this.resourceTag;
    }

    public String getUpdateType() {
        return this.updateType;
    }

    public String getVersionCode() {
        return this.versionCode;
    }

    public void setAppKey(String str) {
        this.appKey = str;
    }

    public void setBoard(String str) {
        this.board = str;
    }

    public void setCustomerTag(String str) {
        this.customerTag = str;
    }

    public void setDeviceMac(String str) {
        this.deviceMac = str;
    }

    public void setPlatform(String str) {
        this.platform = str;
    }

    public void setPolicyId(String str) {
        this.policyId = str;
    }

    public void setResourceTag(String str) {
        this.resourceTag = str;
    }

    public void setUpdateType(String str) {
        this.updateType = str;
    }

    public void setVersionCode(String str) {
        this.versionCode = str;
    }

    @Override
    public String toString() {
        // Includes every field, deviceMac among them, so logging this object prints them all.
        return "CheckInfo{appKey='" + this.appKey + '\'' + ", versionCode='" + this.versionCode + '\'' + ", platform='" + this.platform + '\'' + ", deviceMac='" + this.deviceMac + '\'' + ", policyId='" + this.policyId + '\'' + ", updateType='" + this.updateType + '\'' + ", resourceTag='" + this.resourceTag + '\'' + ", customerTag='" + this.customerTag + '\'' + ", board='" + this.board + '\'' + '}';
    }
}
