/*
 * An upgrade outcome with two constants, SUCCESS and FAILED, used by both upgrade replies.
 */
package com.renvivex.sdk.model;

public enum SDKUpgradeResult {
    SUCCESS,
    FAILED
}
