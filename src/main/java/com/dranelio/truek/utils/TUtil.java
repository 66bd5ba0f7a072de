/*
 * Checks the permission to write external storage for an activity and asks for it when it is
 * missing.
 */
package com.dranelio.truek.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class TUtil {

    /**
     * Returns whether the storage permission is granted. When it is not, it asks for it with
     * request code 123, whose answer reaches the activity's onRequestPermissionsResult.
     */
    public static boolean checkPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The request is asynchronous, so false means the caller must wait for code 123 in
        // onRequestPermissionsResult and resume the action there; RegisterUserActivity does this
        // in the tests, and only when the permission is granted.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
        return false;
    }
}
