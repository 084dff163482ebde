/*
 * OkHttp interceptor that falls back to the HTTP cache while the device is offline. Before the
 * call it forces the request to be served from cache. After the call it checks connectivity again
 * and, if still offline, rewrites the headers so that a copy up to 172800 seconds stale stays
 * usable. Online responses pass through unchanged. It needs the context from AppConfig.
 */
package com.renvivex.libmyousdk.net;

import android.util.Log;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import com.renvivex.libmyousdk.config.AppConfig;
import com.renvivex.libmyousdk.utils.NetworkUtils;

public class CacheInterceptor implements Interceptor {

    private static final String TAG = "CacheInterceptor";

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        if (!NetworkUtils.isNetworkAvailable(AppConfig.getInstance().getContext())) {
            Log.d(TAG, "network is not OK, force cache");
            request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
        }

        Response response = chain.proceed(request);

        if (NetworkUtils.isNetworkAvailable(AppConfig.getInstance().getContext())) {
            return response.newBuilder().build();
        } else {
            // Offline: allow cached responses up to two days old
            return response.newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control", "public, only-if-cached, max-stale=" + (24 * 60 * 60 * 2))
                    .build();
        }
    }
}
