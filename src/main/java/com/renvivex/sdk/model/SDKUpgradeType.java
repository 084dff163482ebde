/*
 * An enum that declares no constants; RespGetUpgradeInfo carries it as upgradeType.
 */
package com.renvivex.sdk.model;

public enum SDKUpgradeType {
}
