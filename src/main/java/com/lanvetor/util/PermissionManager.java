/*
 * Checks and requests the external storage permission that decides where the chat database is
 * kept. The check uses the SDK's context. The request goes through the game's activity, and its
 * result comes back tagged with the request code.
 */
package com.lanvetor.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.cyvalia.manager.ChatSDKManager;

/**
 * External storage permission for the chat database (kept in <userId>/database/ under the app's
 * files folder when granted, otherwise in the app's own databases folder).
 */
public class PermissionManager {

    /**
     * The activity matches this code in onRequestPermissionsResult to pass the answer on.
     */
    public static final int REQUEST_DB_STORAGE = 0x4543;

    private static final PermissionManager instance = new PermissionManager();

    public static PermissionManager getInstance() {
        return instance;
    }

    /**
     * False while ChatSDKManager has no context; only write access is checked, though the request
     * asks for read as well.
     */
    public static boolean isExternalStoragePermissionsAvaiable() {
        Context context = ChatSDKManager.getInstance().getContext();
        return context != null && ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks the game's activity for the permission; the activity's onRequestPermissionsResult for
     * REQUEST_DB_STORAGE hands on to DBManager.onRequestPermissionsResult().
     */
    public void getDBStoragePermission() {
        Activity activity = ChatSDKManager.getInstance().getGameContext() == null ? null
                : ChatSDKManager.getInstance().getGameContext().getActivity();
        // With no game context or no activity, nothing is asked and no result will come back.
        if (activity != null) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_DB_STORAGE);
        }
    }
}
