// Stand-in for the Facebook Audience Network InterstitialAd (SDK not available); no ad ever loads, so it
// is never ready and show() displays nothing.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** No ad network here: the request is dropped and no listener call follows. */
    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    /** Releases the listener, and with it the screen it refers to. */
    public void destroy() {
        listener = null;
    }

    /** Never loaded, so there is nothing to show. */
    public boolean show() {
        return false;
    }
}
