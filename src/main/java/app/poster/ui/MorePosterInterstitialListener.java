/*
 * Facebook interstitial listener for the more-posters screen. Dismissing the ad opens the poster
 * editor, then puts a new InterstitialAd on activity.facebookInterstitialAd and starts loading it.
 * A load error sets AdConfig.adType to 2, so the next decision uses AdMob.
 */
package app.poster.ui;

import com.jallero.covermaker.activity.ThumbMorePosterActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import app.poster.core.util.AdConfig;

public class MorePosterInterstitialListener implements InterstitialAdListener {

    public final ThumbMorePosterActivity activity;

    public MorePosterInterstitialListener(ThumbMorePosterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        ThumbMorePosterActivity.openPosterEditor(activity);
        // MorePosterCallback checks this replacement instance with isAdLoaded before it shows an
        // ad.
        activity.facebookInterstitialAd = new InterstitialAd(activity, AdConfig.facebookInterstitialId);
        activity.facebookInterstitialAd.loadAd();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // fall back to the AdMob interstitial
        AdConfig.adType = 2;
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

    @Override
    public void onAdLoaded(Ad ad) {
    }

    @Override
    public void onAdClicked(Ad ad) {
    }
}
