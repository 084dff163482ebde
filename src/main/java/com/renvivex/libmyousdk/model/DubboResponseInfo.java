/*
 * Generic response envelope that Gson fills from the JSON keys status, data, errCode and errMsg. T
 * is the payload type supplied when the response is deserialised.
 */
package com.renvivex.libmyousdk.model;

import com.google.gson.annotations.SerializedName;

public class DubboResponseInfo<T> {

    @SerializedName("data")
    public T data;
    @SerializedName("errCode")
    public String errCode;
    @SerializedName("errMsg")
    public String errMsg;
    @SerializedName("status")
    public String status;

    public DubboResponseInfo(String status, T data, String errCode, String errMsg) {
        this.status = status;
        this.data = data;
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public T getData() {
        return this.data;
    }

    public String getErrCode() {
        return this.errCode;
    }

    public String getErrMsg() {
        return this.errMsg;
    }

    public String getStatus() {
        return this.status;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "DubboResponseInfo{status='" + this.status + '\'' + ", data=" + this.data + ", errCode='" + this.errCode + '\'' + ", errMsg='" + this.errMsg + '\'' + '}';
    }

    /**
     * The status string "1". status is a String, so compare with STATUS_OK.equals(status) rather
     * than ==, because deserialised strings are distinct objects.
     */
    public static final String STATUS_OK = "1";
}
