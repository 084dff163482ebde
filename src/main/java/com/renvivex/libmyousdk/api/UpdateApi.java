package com.renvivex.libmyousdk.api;

import com.renvivex.libmyousdk.model.CheckInfo;
import com.renvivex.libmyousdk.model.DubboResponseInfo;
import com.renvivex.libmyousdk.model.PlayAppInfo;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The update service, relative to AppConfig's base url.
 */
public interface UpdateApi {
    @POST("api/v1/app/checkPlayAppInfo")
    Observable<DubboResponseInfo<PlayAppInfo>> checkPlayAppInfo(@Body CheckInfo checkInfo);
}
