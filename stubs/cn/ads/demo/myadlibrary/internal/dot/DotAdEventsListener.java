/* Stand-in for an ad SDK (not rebuilt): it serves no ad. */
package cn.ads.demo.myadlibrary.internal.dot;

import java.util.Map;

public interface DotAdEventsListener {
    void onAdEvent(String event, String adType, Long valueInMicros, Map<String, String> params, String providerName);
}
