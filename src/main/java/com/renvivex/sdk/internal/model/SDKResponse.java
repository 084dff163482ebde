/*
 * A plain holder whose public fields are assigned directly by whoever fills it. paramsJson stays
 * null until assigned, and the getters only read the fields.
 */
package com.renvivex.sdk.internal.model;

/**
 * Reply of the platform service: a status and the reply's parameters as a JSON object. A reply
 * that never arrived keeps the FAILED status.
 */
public class SDKResponse {
    public enum Status {
        SUCCESS,
        FAILED
    }

    public Status status = Status.FAILED;
    public String paramsJson;

    public Status getStatus() {
        return status;
    }

    public String getParamsJson() {
        return paramsJson;
    }
}
