/*
 * A plain holder whose fields are public, and its getters return them untouched. An unset result
 * reads as 0, the same value as success, and an unset message is null.
 */
package com.renvivex.sdk.model;

/**
 * Exit code of a shell command run by the platform service (0 on success) and its output.
 */
public class SDKShellResult {
    public int result;
    public String message;

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
