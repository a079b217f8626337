/* Replacement for the maker's base library com.core (not served): own code with only the members that the app calls. */
package com.core.lib.helper;

import android.os.Build;
import android.provider.Settings;

import com.core.app.base.AppApplication;

public class DeviceHelper {

    public static String getDeviceId() {
        return Settings.Secure.getString(AppApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static int getScreenWidth() {
        return AppApplication.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return AppApplication.getContext().getResources().getDisplayMetrics().heightPixels;
    }
}
