package com.renvivex.swstclient.module.base.api;

import com.renvivex.swstclient.module.base.serviceloader.IServiceInterface;

/**
 * 主要用于升级
 */
public interface IUpdater extends IServiceInterface {
    /**
     * 是否自动升级
     */
    public void setAutoUpdate(boolean auto);

    /**
     * Takes the package URL directly and is separate from the setAutoUpdate setting.
     */
    void downloadPackage(String url);
}
