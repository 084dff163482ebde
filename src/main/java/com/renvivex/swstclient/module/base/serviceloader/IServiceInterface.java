package com.renvivex.swstclient.module.base.serviceloader;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * Base of the app's services: each is an ARouter provider, created and given the application context
 * by ARouter on first lookup.
 */
public interface IServiceInterface extends IProvider {
}
