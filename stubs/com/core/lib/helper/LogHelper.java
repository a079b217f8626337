/* Replacement for the maker's base library com.core (not served): own code with only the members that the app calls. */
package com.core.lib.helper;

import android.util.Log;

public class LogHelper {

    public static void log(String message) {
        Log.d("LogHelper", String.valueOf(message));
    }
}
