/*
 * ARouter provider that builds an Intent for a given Context; init is the IProvider hook the
 * router calls with a Context.
 */
package com.renvivex.swstclient.module.base.api.route;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface IntentRoute extends IProvider {
    Intent createIntent(Context context);

    @Override
    void init(Context context);
}
