/*
 * Holds process-wide SDK settings in one lazily created singleton that a nested Builder fills in.
 * Builder.build() passes itself to apply(), which initialises the Downloader with the application
 * and stores the application context, the debug and logging flags and the base URL. It then reads
 * useOtaV2 from a boolean resource. Other classes read getContext() and these flags while they
 * construct themselves, so build() has to run before them. customTag is set directly on the
 * singleton, not through the Builder.
 */
package com.renvivex.libmyousdk.config;

import android.app.Application;
import android.content.Context;

import com.renvivex.downloader.Downloader;
import com.renvivex.libmyousdk.R;

public class AppConfig {

    /**
     * volatile lets the double-checked locking in getInstance() publish a fully constructed object
     * to other threads.
     */
    private static volatile AppConfig instance;
    private boolean debugMode;
    private boolean loggingEnabled;
    private boolean useOtaV2;
    private Context context;
    private String customTag;
    private String baseUrl;

    public static AppConfig getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig();
                }
            }
        }
        return instance;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    private void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    private void setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }

    public String getCustomTag() {
        return customTag;
    }

    public Context getContext() {
        return context;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * The builder must carry a non-null application, because it is dereferenced both for the
     * Downloader and for the context. Fields are written on instance, which is the same object
     * build() obtained from getInstance().
     */
    public AppConfig apply(Builder builder) {
        Downloader.getInstance().init(Builder.getApplication(builder));
        instance.setLoggingEnabled(Builder.isLoggingEnabled(builder));
        instance.setContext(Builder.getApplication(builder).getApplicationContext());
        instance.setDebugMode(Builder.isDebugMode(builder));
        instance.setBaseUrl(Builder.getBaseUrl(builder));
        // Must come after setContext, because it reads resources through the stored context. The
        // flag comes from app resources, not from the Builder.
        instance.useOtaV2 = context.getResources().getBoolean(R.bool.use_ota_v2);
        return instance;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public boolean isUseOtaV2() {
        return useOtaV2;
    }

    public void setCustomTag(String customTag) {
        this.customTag = customTag;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public static final class Builder {

        private Application application;
        private boolean debugMode;
        private boolean loggingEnabled;
        private String baseUrl;

        /**
         * These static accessors let apply() read the Builder's private fields.
         */
        static Application getApplication(Builder builder) {
            return builder.application;
        }

        static String getBaseUrl(Builder builder) {
            return builder.baseUrl;
        }

        static boolean isDebugMode(Builder builder) {
            return builder.debugMode;
        }

        static boolean isLoggingEnabled(Builder builder) {
            return builder.loggingEnabled;
        }

        public AppConfig build() {
            return AppConfig.getInstance().apply(this);
        }

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public Builder setLoggingEnabled(boolean loggingEnabled) {
            this.loggingEnabled = loggingEnabled;
            return this;
        }

        public Builder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }
    }
}
