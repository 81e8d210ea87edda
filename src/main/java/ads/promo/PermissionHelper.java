/*
 * Checks the storage and camera runtime permissions and asks the system for whichever are not
 * granted yet. Every public method goes through missing, which filters a permission array down to
 * the ones not granted. Only that filtered list reaches ActivityCompat.requestPermissions, so a
 * permission already granted is never asked for again. The user's answer arrives later in the
 * activity's onRequestPermissionsResult under the same request code.
 */
package ads.promo;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions for storage and camera. The checks answer true when granted, and otherwise
 * ask for the permission with the given request code and answer false.
 */
public class PermissionHelper {

    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    /**
     * Asks at once for every storage and camera permission not granted yet.
     */
    public static void requestPermissions(Activity activity, int requestCode) {
        // Copying into a new list lets the camera entries be appended; when every permission is
        // granted the list stays empty and no dialog appears.
        List<String> all = new ArrayList<>(missing(activity, STORAGE));
        all.addAll(missing(activity, CAMERA));
        if (!all.isEmpty()) {
            ActivityCompat.requestPermissions(activity, all.toArray(new String[0]), requestCode);
        }
    }

    public static boolean checkStoragePermission(Activity activity, int requestCode) {
        return check(activity, requestCode, STORAGE);
    }

    public static boolean checkCameraPermission(Activity activity, int requestCode) {
        return check(activity, requestCode, CAMERA);
    }

    /**
     * A false answer means a request has just started, not that the user refused.
     */
    private static boolean check(Activity activity, int requestCode, String[] permissions) {
        List<String> missing = missing(activity, permissions);
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }

    /**
     * Keeps the array's order, so for STORAGE with only read granted the result holds just the
     * write permission.
     */
    private static List<String> missing(Activity activity, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
