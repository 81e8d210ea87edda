// Stand-in for Firebase Remote Config (FirebaseRemoteConfig): fetching reads a JSON object of
// key -> value from the file named by the system property "photosuit.remoteconfig".
package com.google.firebase.remoteconfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

import b.i.b.b.f.k;

public class c_2 {

    private static final String CONFIG_FILE_PROPERTY = "photosuit.remoteconfig";

    private static c_2 instance;

    private j settings = new j.b_2().d();
    private JSONObject fetched;
    private JSONObject active = new JSONObject();

    private c_2() {
    }

    /** The single instance. */
    public static synchronized c_2 e() {
        if (instance == null) {
            instance = new c_2();
        }
        return instance;
    }

    /** Sets the settings. */
    public void k(j settings) {
        this.settings = settings;
    }

    /** Info about this config; its a() gives the settings. */
    public i d() {
        return new i(settings);
    }

    /**
     * Fetch: reads the file at once. The returned task has succeeded when the file was read and
     * parsed, and has failed otherwise. The fetched values are used only after a().
     */
    public k<Void> b(long cacheExpirationSeconds) {
        String path = System.getProperty(CONFIG_FILE_PROPERTY);
        if (path == null) {
            return new k<>(null, new IllegalStateException(
                    "System property " + CONFIG_FILE_PROPERTY + " is not set"));
        }
        try {
            byte[] bytes = Files.readAllBytes(new File(path).toPath());
            fetched = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            return new k<>(null, null);
        } catch (Exception e) {
            return new k<>(null, e);
        }
    }

    /** Activate: the last fetched values become the active ones. Answers whether there were any. */
    public boolean a() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    /** The active boolean value of key (true or "true"); false when missing. */
    public boolean c(String key) {
        return active.optBoolean(key, false);
    }

    /** The active value of key as a String; "" when missing. */
    public String g(String key) {
        return active.isNull(key) ? "" : active.optString(key);
    }
}
