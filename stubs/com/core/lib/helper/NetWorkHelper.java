/* Replacement for the maker's base library com.core (not served): own code with only the members that the app calls. */
package com.core.lib.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.core.app.base.AppApplication;

public class NetWorkHelper {

    /**
     * "true" while Wi-Fi is connected, else "false".
     */
    public static String getWifiState() {
        ConnectivityManager manager = (ConnectivityManager) AppApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return String.valueOf(wifi != null && wifi.isConnected());
    }
}
