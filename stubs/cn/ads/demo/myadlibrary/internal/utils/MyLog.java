/* Stand-in for an ad SDK (not rebuilt): it serves no ad. */
package cn.ads.demo.myadlibrary.internal.utils;

import android.util.Log;

public class MyLog {
    public static final String TAG = "MyLog";
    public static boolean debug;

    public static void d(String tag, String message) {
        if (debug) {
            Log.d(tag, message);
        }
    }
}
