package com.renvivex.libmyousdk.updatecheck;

import com.renvivex.libmyousdk.model.PlayAppInfo;

public interface UpdateCallback {
    void onFailed(int errorCode);

    void onResult(PlayAppInfo result);
}
