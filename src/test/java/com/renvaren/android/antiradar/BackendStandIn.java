package com.renvaren.android.antiradar;

import com.renvaren.android.antiradar.api.BackendApi;
import com.renvaren.android.antiradar.helpers.RetrofitClientInstance;

import org.json.JSONArray;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Scanner;

/** Runs stubs/backend/server.py on a free port with its database at db, and points the app at it. */
public class BackendStandIn {
    public final File db;
    public final String url;
    private final Process process;

    public BackendStandIn(File db) throws Exception {
        this.db = db;
        process = new ProcessBuilder("python3", "stubs/backend/server.py", "--port", "0",
                "--db", db.getPath()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        url = "http://" + line.substring("listening on ".length()) + "/";
        System.setProperty("backend.url", url);
        forgetBackendClients();
    }

    /** The dangers the backend holds. */
    public JSONArray list() throws Exception {
        try (Scanner scanner = new Scanner(new URL(url + "api/camera/list").openStream(), "UTF-8")) {
            return new JSONArray(scanner.useDelimiter("\\A").next());
        }
    }

    public void stop() throws Exception {
        process.destroy();
        process.waitFor();
        System.clearProperty("backend.url");
        forgetBackendClients();
    }

    /**
     * BackendApi and its Retrofit are built once per class loader with the backend.url of that
     * moment, and the test sandbox outlives a test: drop them so this server is used.
     */
    private static void forgetBackendClients() throws Exception {
        for (Field field : new Field[]{BackendApi.class.getDeclaredField("backendApi"),
                RetrofitClientInstance.class.getDeclaredField("retrofit")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
