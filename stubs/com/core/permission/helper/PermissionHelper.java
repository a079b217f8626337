/* Replacement for the maker's base library com.core (not served): own code with only the members that the app calls. */
package com.core.permission.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PermissionHelper {

    /**
     * The system's settings screen of this app, where its permissions are granted.
     */
    public static void openPermissionSettings(Activity activity) {
        openSettings(activity);
    }

    public static void openSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
