/* Stand-in for an ad SDK (not rebuilt): it serves no ad. */
package cn.ads.demo.myadlibrary;

import android.content.Context;

import cn.ads.demo.myadlibrary.internal.ad.Ad;
import cn.ads.demo.myadlibrary.internal.ad.AdError;
import cn.ads.demo.myadlibrary.internal.ad.OnAdLoadListener;
import cn.ads.demo.myadlibrary.internal.dot.DotAdEventsListener;

public class AdAgent {
    private static final AdAgent AGENT = new AdAgent();
    private String attributionStatus;

    public static AdAgent getInstance() {
        return AGENT;
    }

    public void init(Context context, String appId, String configName, boolean debug, String channel,
                     String subChannel, String pushToken, DotAdEventsListener listener) {
    }

    /**
     * Every request answers that there is no ad.
     */
    public void loadAd(Context context, Ad ad, OnAdLoadListener listener) {
        listener.onAdError(new AdError("no ad for " + ad.getAdId()));
    }

    public void setAttributionStatus(String attributionStatus) {
        this.attributionStatus = attributionStatus;
    }

    public String getAttributionStatus() {
        return attributionStatus;
    }
}
