package com.renvivex.sdk.internal.response.systeminfo;

import com.renvivex.sdk.model.SDKLauncherMode;

public class RespGetLauncherMode {
    public SDKLauncherMode launcherMode;
}
