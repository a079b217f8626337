/* Stand-in for an ad SDK (not rebuilt): it serves no ad. */
package cn.ads.demo.myadlibrary.internal.ad;

public interface OnAdLoadListener {
    void onAdError(AdError adError);

    void onAdLoaded(IAd ad);

    void onInterstitialAdLoaded(WrapInterstitialAd ad);
}
