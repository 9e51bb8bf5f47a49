/*
 * Sends a user-reported danger to the backend through a Retrofit interface that the singleton
 * builds once. getInstance creates the instance on its first call, and the constructor fills the
 * shared static interface field. sendDanger then turns a Danger and the device's Android ID into a
 * request map and queues the call, so results appear only in the callbacks.
 */
package com.renvaren.android.antiradar.api;

import android.content.Context;
import android.provider.Settings;

import com.renvaren.android.antiradar.helpers.RetrofitClientInstance;
import com.renvaren.android.antiradar.interfaces.BackendApiInterface;
import com.renvaren.android.antiradar.models.Danger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BackendApi {

    private static BackendApi backendApi;
    private static BackendApiInterface backendApiInterface;

    /**
     * Synchronized so that two threads calling at once cannot both see null and build two
     * instances, each overwriting the static interface field.
     */
    public static synchronized BackendApi getInstance() {
        if (backendApi == null) {
            backendApi = new BackendApi();
        }
        return backendApi;
    }

    private BackendApi() {

        backendApiInterface = RetrofitClientInstance.getRetrofitInstance().create(BackendApiInterface.class);

    }

    public void sendDanger(Danger danger, Context context) {
        double latitude = danger.latitude;
        double longitude = danger.longitude;
        // ANDROID_ID is sent as uniqueId, so every report from one device carries the same id.
        String uniqueId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Coordinates are narrowed from double to float, which keeps only about seven significant
        // digits.
        Map<String, Float> coord = new HashMap<>();
        coord.put("latitude", (float) latitude);
        coord.put("longitude", (float) longitude);
        HashMap<String, Object> dangerRequestMap = new HashMap<>();
        // cameraModel, rarityClass, rating, regular and objectIdentifier are fixed values, not
        // read from the Danger; shotType repeats directionType.
        dangerRequestMap.put("cameraModel", 0);
        dangerRequestMap.put("direction", danger.direction);
        dangerRequestMap.put("directionType", danger.directionType);
        dangerRequestMap.put("lastConfirmationDate", danger.lastConfirmationDate);
        dangerRequestMap.put("rarityClass", 0);
        dangerRequestMap.put("rating", 0);
        dangerRequestMap.put("objectIdentifier", "1");
        dangerRequestMap.put("speedLimit", danger.speedLimit);
        dangerRequestMap.put("regular", 0);
        dangerRequestMap.put("flags", danger.flags);
        dangerRequestMap.put("uniqueId", uniqueId);
        dangerRequestMap.put("shotType", danger.directionType);
        dangerRequestMap.put("type", danger.type);
        dangerRequestMap.put("coord", coord);


        Call<ResponseBody> call = backendApiInterface.sendDanger(dangerRequestMap);

        // enqueue returns at once and runs the request off the calling thread, so sendDanger gives
        // its caller no result.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    ResponseBody responseResult = response.body();
                }
                // Only a 400 prints its error body; string() can throw IOException, which is
                // caught. Other unsuccessful codes print nothing.
                if (response.code() == 400) {

                    try {
                        System.out.println(response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                String error = t.getMessage();
                System.out.println(error);
            }


        });

    }

}
