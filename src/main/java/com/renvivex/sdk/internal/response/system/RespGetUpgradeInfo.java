/*
 * Pairs an upgrade type with an upgrade result, SUCCESS or FAILED. Both public fields are null
 * until set, and the getters return them as stored.
 */
package com.renvivex.sdk.internal.response.system;

import com.renvivex.sdk.model.SDKUpgradeResult;
import com.renvivex.sdk.model.SDKUpgradeType;

public class RespGetUpgradeInfo {
    public SDKUpgradeType upgradeType;
    public SDKUpgradeResult upgradeResult;

    public SDKUpgradeType getUpgradeType() {
        return upgradeType;
    }

    public SDKUpgradeResult getUpgradeResult() {
        return upgradeResult;
    }
}
