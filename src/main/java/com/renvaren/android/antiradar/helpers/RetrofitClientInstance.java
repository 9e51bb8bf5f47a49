package com.renvaren.android.antiradar.helpers;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit for the backend. Its address is the system property "backend.url" (with a
 * trailing slash), by default the backend stand-in on this machine.
 */
public class RetrofitClientInstance {

    private static Retrofit retrofit;

    public static String getBaseUrl() {
        return System.getProperty("backend.url", "http://127.0.0.1:8085/");
    }

    public static synchronized Retrofit getRetrofitInstance() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(getBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
