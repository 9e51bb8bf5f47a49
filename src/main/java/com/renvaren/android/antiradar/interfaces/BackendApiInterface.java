/*
 * Declares a Retrofit POST that sends a danger declaration map as a JSON body to
 * api/camera/insert.
 */
package com.renvaren.android.antiradar.interfaces;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface BackendApiInterface {
    @Headers("Content-Type: application/json")
    @POST("api/camera/insert")
    Call<ResponseBody> sendDanger(@Body HashMap<String, Object> dangerDeclare);
}
