/*
 * Process entry point that sets up app-wide services at start-up. onCreate registers activity
 * tracking, applies the custom font and publishes the application as a static context. It then
 * runs the router, log, analytics and common initializers through a startup manager and blocks
 * until they finish. On low memory it drops the image cache and trims other memory.
 */
package com.renvivex.swstclient;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.rousetime.android_startup.StartupManager;
import com.rousetime.android_startup.model.LoggerLevel;
import com.rousetime.android_startup.model.StartupConfig;
import com.renvivex.swstclient.initializer.ARouterInitializer;
import com.renvivex.swstclient.initializer.CommonInitializer;
import com.renvivex.swstclient.initializer.DataAnalyzerInitializer;
import com.renvivex.swstclient.initializer.LogInitializer;
import com.renvivex.swstclient.module.base.util.BitmapUtil;
import com.renvivex.swstclient.util.FontReplacer;

import memory.MemoryTrimmer;

public class ShareApplication extends Application {
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    /**
     * Null until onCreate has run.
     */
    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ActivityLifeUtil.INSTANCE.register(this);
        FontReplacer.applyCustomFont(this);
        appContext = this;
        // await blocks onCreate until all startups complete. appContext is assigned before this,
        // so the initializers can read it.
        new StartupManager
                .Builder()
                .setConfig(new StartupConfig.Builder().setLoggerLevel(LoggerLevel.DEBUG).build())
                .addStartup(new ARouterInitializer())
                .addStartup(new LogInitializer())
                .addStartup(new DataAnalyzerInitializer())
                .addStartup(new CommonInitializer())
                .build(this).start().await();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        BitmapUtil.clearGlideCache();
        MemoryTrimmer.trim();
    }
}
