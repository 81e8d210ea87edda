// Stand-in for Firebase Remote Config (FirebaseRemoteConfig): fetching reads a JSON object of
// key -> value from the file named by the system property "photosuit.remoteconfig".
package com.google.firebase.remoteconfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseRemoteConfig {

    private static final String CONFIG_FILE_PROPERTY = "photosuit.remoteconfig";

    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private JSONObject fetched;
    private JSONObject active = new JSONObject();

    private FirebaseRemoteConfig() {
    }

    /** The single instance. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Sets the settings. */
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /** Info about this config; its getConfigSettings() gives the settings. */
    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(settings);
    }

    /**
     * Fetch: reads the file at once. The returned task has succeeded when the file was read and
     * parsed, and has failed otherwise. The fetched values are used only after activateFetched().
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        // Ignores cacheExpirationSeconds and rereads every time; the real fetch can reuse recent
        // values.
        String path = System.getProperty(CONFIG_FILE_PROPERTY);
        if (path == null) {
            return Tasks.forException(new IllegalStateException(
                    "System property " + CONFIG_FILE_PROPERTY + " is not set"));
        }
        try {
            byte[] bytes = Files.readAllBytes(new File(path).toPath());
            fetched = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** Activate: the last fetched values become the active ones. Answers whether there were any. */
    public boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    /** The active boolean value of key (true or "true"); false when missing. */
    public boolean getBoolean(String key) {
        // Unlike here, the real config also reads "1" and "yes" as true.
        return active.optBoolean(key, false);
    }

    /** The active value of key as a String; "" when missing. */
    public String getString(String key) {
        return active.isNull(key) ? "" : active.optString(key);
    }
}
