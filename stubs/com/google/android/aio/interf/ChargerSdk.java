/* Stand-in for an ad SDK (not rebuilt): it serves no ad. */
package com.google.android.aio.interf;

import android.content.Context;

public class ChargerSdk {

    public interface AnalyticsProvider {
    }

    public static void init(Context context, String configName, String id, String pushToken, AnalyticsProvider provider) {
    }
}
