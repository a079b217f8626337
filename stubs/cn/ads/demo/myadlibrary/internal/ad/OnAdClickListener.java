/* Stand-in for an ad SDK (not rebuilt): it serves no ad. */
package cn.ads.demo.myadlibrary.internal.ad;

public interface OnAdClickListener {
    void onAdClick();
}
