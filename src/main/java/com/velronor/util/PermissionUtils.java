/*
 * Checks and requests the CAMERA permission through the support library's compat helpers.
 */
package com.velronor.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * The camera permission that the torch needs. The request uses code 0, which
 * MainActivity.onRequestPermissionsResult handles.
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    public static boolean hasCameraPermissions(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestCameraPermission(Activity activity) {
        // The answer arrives later in the activity's onRequestPermissionsResult with request code
        // 0, so nothing can be read from this call.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 0);
    }
}
