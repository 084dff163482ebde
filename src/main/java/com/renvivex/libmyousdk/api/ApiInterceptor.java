package com.renvivex.libmyousdk.api;

import com.google.gson.JsonParser;
import com.renvivex.libmyousdk.model.DubboRequestInfo;
import com.renvivex.libmyousdk.utils.OtaPrefs;
import com.renvivex.libmyousdk.utils.SignUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * Signs each call for the OTA v2 gateway: the method is the last path segment, the body the JSON sent.
 */
public class ApiInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        OtaPrefs prefs = OtaPrefs.getInstance();
        Buffer buffer = new Buffer();
        if (request.body() != null) {
            request.body().writeTo(buffer);
        }
        String method = request.url().pathSegments().get(request.url().pathSize() - 1);
        String json = buffer.readUtf8();
        DubboRequestInfo info = new DubboRequestInfo(method, json.isEmpty() ? null : JsonParser.parseString(json));
        String timestamp = String.valueOf(System.currentTimeMillis());
        return chain.proceed(request.newBuilder()
                .header("module", prefs.getDubboModule())
                .header("method", method)
                .header("rpcType", "dubbo")
                .header("timestamp", timestamp)
                .header("appKey", prefs.getDubboAppKey())
                .header("sign", SignUtils.sign(prefs.getDubboModule(), info, prefs.getDubboAppSecret(), timestamp))
                .build());
    }
}
