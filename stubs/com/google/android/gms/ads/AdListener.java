// Stand-in for the Google Mobile Ads AdListener (SDK not available); no-op callbacks to override.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
