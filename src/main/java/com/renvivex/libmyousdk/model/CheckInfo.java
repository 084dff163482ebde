/*
 * Plain Gson model of nine string fields that describe the app and device for an update check.
 * Each field maps onto one JSON key through @SerializedName. The fields are public and also have
 * getters and setters, so Gson and callers can use either.
 */
package com.renvivex.libmyousdk.model;

import com.google.gson.annotations.SerializedName;

public class CheckInfo {

    @SerializedName("appKey")
    public String appKey;
    @SerializedName("board")
    public String board;
    /**
     * The Java name differs from the wire name: this field is read and written as JSON key "tag",
     * so renaming either side changes the payload.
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
     * versionCode is held as a String, so Gson writes it as a JSON string, for example "12" rather
     * than 12.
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

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setBoard(String board) {
        this.board = board;
    }

    public void setCustomerTag(String customerTag) {
        this.customerTag = customerTag;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPolicyId(String policyId) {
        this.policyId = policyId;
    }

    public void setResourceTag(String resourceTag) {
        this.resourceTag = resourceTag;
    }

    public void setUpdateType(String updateType) {
        this.updateType = updateType;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    @Override
    public String toString() {
        // Prints all nine fields in an order that differs from their declaration order. A null
        // field appears as the text null inside the quotes.
        return "CheckInfo{appKey='" + this.appKey + '\'' + ", versionCode='" + this.versionCode + '\'' + ", platform='" + this.platform + '\'' + ", deviceMac='" + this.deviceMac + '\'' + ", policyId='" + this.policyId + '\'' + ", updateType='" + this.updateType + '\'' + ", resourceTag='" + this.resourceTag + '\'' + ", customerTag='" + this.customerTag + '\'' + ", board='" + this.board + '\'' + '}';
    }
}
