/*
 * Supplies Retrofit clients that all share one OkHttpClient, keeping one Retrofit per base URL in
 * a map. The client is built once, in the private constructor, on the first getInstance() call. At
 * that point it gets a 5 MiB disk cache, the CacheInterceptor, and optional interceptors chosen
 * from AppConfig flags. AppConfig must be built before then, and later changes to it do not reach
 * the client.
 */
package com.renvivex.libmyousdk.net;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import com.renvivex.libmyousdk.api.ApiInterceptor;
import com.renvivex.libmyousdk.config.AppConfig;

/**
 * Caches one Retrofit instance per base url.
 */
public class RetrofitManager {

    private static final int DEFAULT_TIMEOUT = 5;

    private Map<String, Retrofit> retrofits;
    private OkHttpClient okHttpClient;

    public static RetrofitManager getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * The JVM creates INSTANCE when the holder class is first touched, which gives lazy creation
     * without explicit locking.
     */
    private static class SingletonHolder {
        private static RetrofitManager INSTANCE = new RetrofitManager();

        static RetrofitManager getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Returns the stored Retrofit for baseUrl, or builds one with Gson and RxJava 2 support and
     * stores it. The map is shared with getRetrofitWithAdapters.
     */
    public Retrofit getRetrofit(String baseUrl) {
        Retrofit retrofit = null;
        if (retrofits.containsKey(baseUrl)) {
            retrofit = retrofits.get(baseUrl);
        }

        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .baseUrl(baseUrl)
                    .build();
            retrofits.put(baseUrl, retrofit);
        }
        return retrofit;
    }

    /**
     * If baseUrl is already in the map from either method, the stored Retrofit is returned and
     * adapters are ignored. Extra factories are added before Gson, so Retrofit consults them first
     * for each type.
     */
    public Retrofit getRetrofitWithAdapters(String baseUrl, Converter.Factory... adapters) {
        Retrofit retrofit = null;
        if (retrofits.containsKey(baseUrl)) {
            retrofit = retrofits.get(baseUrl);
        }

        if (retrofit == null) {
            Retrofit.Builder builder = new Retrofit.Builder()
                    .client(okHttpClient)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .baseUrl(baseUrl);
            if (adapters != null && adapters.length != 0) {
                for (Converter.Factory f : adapters) {
                    builder.addConverterFactory(f);
                }
            }
            retrofit = builder.addConverterFactory(GsonConverterFactory.create()).build();
            retrofits.put(baseUrl, retrofit);
        }
        return retrofit;
    }

    private RetrofitManager() {
        File cacheFile = new File(AppConfig.getInstance().getContext().getCacheDir(), "response");
        Cache cache = new Cache(cacheFile, 5 * 1024 * 1024);
        CacheInterceptor cacheInterceptor = new CacheInterceptor();
        // One instance is registered both as a network interceptor, which sees server responses,
        // and as an application interceptor, which also sees cached ones. Application interceptors
        // run in the order added: cache, then API, then logging.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addNetworkInterceptor(cacheInterceptor)
                .addInterceptor(cacheInterceptor)
                .cache(cache)
                .retryOnConnectionFailure(true)
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);

        if (AppConfig.getInstance().isUseOtaV2()) {
            builder.addInterceptor(new ApiInterceptor());
        }
        if (AppConfig.getInstance().isLoggingEnabled()) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(interceptor);
        }

        okHttpClient = builder.build();
        retrofits = new HashMap<>(2);
    }
}
