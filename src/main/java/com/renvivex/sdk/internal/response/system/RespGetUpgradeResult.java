/*
 * Holds one upgrade result, SUCCESS or FAILED, or null when nothing has set it.
 */
package com.renvivex.sdk.internal.response.system;

import com.renvivex.sdk.model.SDKUpgradeResult;

public class RespGetUpgradeResult {
    public SDKUpgradeResult upgradeResult;

    public SDKUpgradeResult getUpgradeResult() {
        return upgradeResult;
    }
}
