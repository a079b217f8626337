/* Stand-in for an ad SDK (not rebuilt): it serves no ad. */
package com.google.android.aio.common;

import android.content.Context;

public class CommonSdk {

    public interface AnalyticsProvider {
    }

    public static void setDebug(boolean debug) {
    }

    public static void init(Context context, AnalyticsProvider provider) {
    }
}
