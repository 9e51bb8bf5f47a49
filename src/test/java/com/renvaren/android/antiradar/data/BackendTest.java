package com.renvaren.android.antiradar.data;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.renvaren.android.antiradar.BackendStandIn;
import com.renvaren.android.antiradar.api.BackendApi;
import com.renvaren.android.antiradar.helpers.RetrofitClientInstance;
import com.renvaren.android.antiradar.models.Danger;
import com.renvaren.android.antiradar.viewmodels.DangersViewModel;
import com.renvaren.android.antiradar.workers.DatabaseDownloadWorker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** JOB 25 and JOB 7's update base, against the backend stand-in (stubs/backend/server.py). */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendStandIn server;

    @Before
    public void startServer() throws Exception {
        server = new BackendStandIn(new File(tmp.getRoot(), "backend.db"));
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void sendDangerIsStoredByTheBackend() throws Exception {
        Danger danger = new Danger();
        danger.latitude = 40.2011;
        danger.longitude = 44.5033;
        danger.type = 13;
        danger.flags = -1;
        danger.direction = 90;
        danger.directionType = 1;
        danger.speedLimit = 60;
        BackendApi.getInstance().sendDanger(danger, app);

        // Done when the backend holds it and the app's call has finished.
        OkHttpClient client = (OkHttpClient) RetrofitClientInstance.getRetrofitInstance().callFactory();
        JSONArray rows = waitFor(() -> {
            JSONArray list = server.list();
            return list.length() == 13 && client.dispatcher().runningCallsCount() == 0 ? list : null;
        });
        JSONObject row = rows.getJSONObject(12);
        assertEquals(40.2011, row.getDouble("latitude"), 1e-4);
        assertEquals(44.5033, row.getDouble("longitude"), 1e-4);
        assertEquals(13, row.getInt("type"));
        assertEquals(90, row.getInt("direction"));
        assertEquals(1, row.getInt("directionType"));
        assertEquals(60, row.getInt("speedLimit"));
    }

    @Test
    public void downloadWorkerReplacesTheBaseWithTheBackends() throws Exception {
        new DangersViewModel(app).initializeStorageFeature(app);
        File base = new File(app.getExternalCacheDir(), "db/2dBase.bin");
        // The backend's base gets a danger the bundled one lacks.
        new OkHttpClient().newCall(new Request.Builder().url(server.url + "api/camera/insert")
                .post(RequestBody.create(MediaType.parse("application/json"),
                        "{\"coord\":{\"latitude\":40.21,\"longitude\":44.5},\"type\":4,\"flags\":0,"
                                + "\"direction\":0,\"directionType\":1,\"speedLimit\":70}"))
                .build()).execute().close();
        byte[] backendBase = Files.readAllBytes(server.db.toPath());
        assertFalse(Arrays.equals(backendBase, Files.readAllBytes(base.toPath())));

        // A connected, validated network (WorkManager's CONNECTED needs both), then the request as
        // SettingsDialogFragment's update base enqueues it.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        WorkManager.getInstance(app).enqueue(new OneTimeWorkRequest.Builder(DatabaseDownloadWorker.class)
                .setConstraints(constraints).build());

        assertTrue(waitFor(() -> Arrays.equals(backendBase, Files.readAllBytes(base.toPath())) ? true : null));
    }

    /** Polls, idling the main looper, until check gives non-null; fails after 15 s. */
    private static <T> T waitFor(Callable<T> check) throws Exception {
        long end = System.currentTimeMillis() + 15_000;
        T result;
        while ((result = check.call()) == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }
}
