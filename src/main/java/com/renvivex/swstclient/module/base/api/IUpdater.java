package com.renvivex.swstclient.module.base.api;

import com.renvivex.swstclient.module.base.serviceloader.IServiceInterface;

/**
 * 主要用于升级
 */
public interface IUpdater extends IServiceInterface {
    /**
     * 检查更新，失败时是否重试
     */
    public void checkUpdate(boolean retryOnFailed);

    /**
     * Checks once more, against the given local version instead of the built-in one.
     */
    void checkUpdateAgainst(String localVersion);
}
