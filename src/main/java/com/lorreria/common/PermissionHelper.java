/*
 * Checks a set of runtime permissions and, when some are missing, asks the system for only those,
 * keeping the caller's callback until the activity forwards the result. checkOrRequestPermissions
 * and onRequestPermissionsResult share pendingCallback and REQUEST_CODE. The activity must pass
 * its own onRequestPermissionsResult through, or the callback never fires.
 */
package com.lorreria.common;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.cocos2dx.lib.FbfCallback;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    public static final String[] cameraPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Checked in the result handler, so results for other request codes are ignored.
     */
    private static final int REQUEST_CODE = 100;
    /**
     * Only one request is tracked at a time; a newer request overwrites the older one.
     */
    private static FbfCallback pendingCallback;

    /**
     * True when every permission is granted. Otherwise the missing ones are requested, and the
     * callback gets 0 (all granted) or -1 from onRequestPermissionsResult.
     */
    public static boolean checkOrRequestPermissions(Activity activity, String[] permissions, FbfCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        pendingCallback = callback;
        // Only the missing permissions are requested; with CAMERA already granted, the request
        // holds just the two storage permissions.
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        return false;
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || pendingCallback == null) {
            return;
        }
        FbfCallback callback = pendingCallback;
        // Cleared before the call, so each callback fires once and a repeated result is ignored.
        pendingCallback = null;
        int code = 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                // A single denial makes the whole answer -1.
                code = -1;
            }
        }
        callback.callback(code, "", null);
    }
}
