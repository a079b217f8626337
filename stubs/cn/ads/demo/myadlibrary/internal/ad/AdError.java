/* Stand-in for an ad SDK (not rebuilt): it serves no ad. */
package cn.ads.demo.myadlibrary.internal.ad;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
