/*
 * AdMob listener for the poster-category screen. Closing the interstitial calls
 * ThumbPosterCatActivity.openMyTemplates, then requests the next ad on mInterstitialAd with three
 * test devices registered. A failed load sets AdConfig.adType to 3, so later shows use the
 * Facebook interstitial.
 */
package app.poster.ui;

import com.jallero.covermaker.activity.ThumbPosterCatActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import app.poster.core.util.AdConfig;

public class PosterCatAdListener extends AdListener {
    public final ThumbPosterCatActivity activity;

    public PosterCatAdListener(ThumbPosterCatActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        // openMyTemplates runs before the reload request is sent.
        ThumbPosterCatActivity.openMyTemplates(activity);
        activity.mInterstitialAd.loadAd(new AdRequest.Builder()
                .addTestDevice("6905D5553665BAEB21C20191B03EBCC8")
                .addTestDevice("E1102ABD39DBF8FA0B3F5BAD006E504B")
                .addTestDevice("13D258E9E7435ED345A9C77CEB3705B9")
                .build());
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        // fall back to the Facebook interstitial
        AdConfig.adType = 3;
    }
}
