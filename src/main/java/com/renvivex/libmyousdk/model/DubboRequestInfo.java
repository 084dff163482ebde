package com.renvivex.libmyousdk.model;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * A gateway call: the service method and its JSON arguments.
 */
public class DubboRequestInfo {

    @SerializedName("method")
    public String method;
    @SerializedName("body")
    public JsonElement body;

    public DubboRequestInfo(String method, JsonElement body) {
        this.method = method;
        this.body = body;
    }

    public String getMethod() {
        return this.method;
    }
}
