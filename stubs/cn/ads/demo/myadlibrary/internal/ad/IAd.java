/* Stand-in for an ad SDK (not rebuilt): it serves no ad. */
package cn.ads.demo.myadlibrary.internal.ad;

import android.view.View;

public interface IAd {
    void setOnAdClickListener(OnAdClickListener listener);

    void setOnCancelAdListener(OnCancelAdListener listener);

    void setOnPrivacyIconClickListener(View.OnClickListener listener);
}
