/*
 * Runs a caller's task only after the external storage read and write permissions are held.
 * requestPermissionsThen stores the task and checks the permissions. On Android 6.0 and later, any
 * missing ones are requested with PERMISSIONS_REQUEST_CODE, and the activity must forward the
 * reply to onRequestPermissionsResult. The stored task runs either right away or after every
 * requested permission is granted, and it is taken out of the field so it runs at most once.
 */
package com.weldania.chesstime.common;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.weldania.chesstime.activity.BaseActivity;

import java.util.ArrayList;

public class PermissionHelper {

    private static PermissionHelper instance = new PermissionHelper();

    private final static int PERMISSIONS_REQUEST_CODE = 223;

    private static String[] requiredPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    private Runnable pendingCallback = null;

    public static PermissionHelper getInstance() {
        return instance;
    }

    /**
     * Takes and clears the task under the lock, then runs it outside the lock, so a second call
     * finds nothing to run.
     */
    private void runPending() {
        Runnable r;
        synchronized (this) {
            r = pendingCallback;
            pendingCallback = null;
        }
        if (null != r) {
            r.run();
        }
    }

    protected void requestPermissions(BaseActivity activity) {
        // Below Android 6.0 the permissions are granted at install time, so execution falls
        // through and the task runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> needToRequestPermissions = new ArrayList<String>();
            boolean allGranted = true;

            for (String name : requiredPermissions) {
                if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(activity, name)) {
                    needToRequestPermissions.add(name);
                    allGranted = false;
                }
            }

            if (!allGranted) {
                // Returns without running the task; it waits for the matching result callback.
                ActivityCompat.requestPermissions( activity, needToRequestPermissions.toArray(new String[needToRequestPermissions.size()]), PERMISSIONS_REQUEST_CODE);
                return;
            }
        }
        runPending();
    }

    /**
     * Results carrying any other request code are ignored. On a denial a toast is shown and the
     * task stays stored, so it can still run after a later successful request unless
     * requestPermissionsThen replaces it first.
     */
    public void onRequestPermissionsResult(BaseActivity activity, int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE: {
                // An empty result means the request was dismissed, which grants nothing.
                boolean denied = grantResults.length == 0;

                for (
                        int i = 0;
                        i < grantResults.length;
                        ++i) {
                    if (PackageManager.PERMISSION_GRANTED != grantResults[i]) {
                        Toast.makeText(activity, "Sorry, This feature requires permissions to attach the pgn or screen to the email.", Toast.LENGTH_LONG
                        ).show();
                        denied = true;
                        break;
                    }
                }
                if (!denied) runPending();
                break;
            }
        }
    }

    public void requestPermissionsThen(BaseActivity activity, Runnable runnable) {
        // Replaces any task still waiting from an earlier denied or unanswered request.
        pendingCallback = runnable;
        requestPermissions(activity);
    }
}
