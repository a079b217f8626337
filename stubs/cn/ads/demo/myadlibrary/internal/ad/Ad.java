/* Stand-in for an ad SDK (not rebuilt): it serves no ad. */
package cn.ads.demo.myadlibrary.internal.ad;

import android.content.Context;
import android.view.ViewGroup;

public class Ad {
    private final String adId;

    private Ad(String adId) {
        this.adId = adId;
    }

    public String getAdId() {
        return adId;
    }

    public static class Builder {
        private final String adId;

        public Builder(Context context, String adId) {
            this.adId = adId;
        }

        public Builder setWidth(int width) {
            return this;
        }

        public Builder setHeight(int height) {
            return this;
        }

        public Builder setParentViewGroup(ViewGroup parent) {
            return this;
        }

        public Builder setFullScreen(boolean fullScreen) {
            return this;
        }

        public Builder setAutoShow(boolean autoShow) {
            return this;
        }

        public Ad build() {
            return new Ad(adId);
        }
    }
}
