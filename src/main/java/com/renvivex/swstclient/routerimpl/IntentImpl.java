/*
 * Registered with ARouter at "/main/IntentImpl", it builds an explicit Intent that opens
 * MainActivity from the caller's context. Its init hook does nothing.
 */
package com.renvivex.swstclient.routerimpl;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renvivex.swstclient.activity.MainActivity;
import com.renvivex.swstclient.module.base.api.route.IntentRoute;

@Route(path = "/main/IntentImpl")
public class IntentImpl implements IntentRoute {

    @Override
    public Intent createIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    @Override
    public void init(Context context) {

    }
}
