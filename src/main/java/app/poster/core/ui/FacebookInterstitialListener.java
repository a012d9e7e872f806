package app.poster.core.ui;

import com.jallero.covermaker.activity.ThumbSelectBgActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import app.poster.core.util.AdConfig;

/**
 * Facebook listener for the background screen. Once the ad is dismissed, the picked background
 * is returned in "user" mode, otherwise the poster editor opens.
 */
public class FacebookInterstitialListener implements InterstitialAdListener {
    public final ThumbSelectBgActivity activity;

    public FacebookInterstitialListener(ThumbSelectBgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        // nothing to do until the ad is dismissed
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        if ("user".equals(activity.mode)) {
            activity.returnResult();
        } else {
            activity.openPosterEditor();
        }
        // A new instance is created and loaded so the next pick can show an ad.
        activity.facebookInterstitialAd = new InterstitialAd(activity, AdConfig.facebookInterstitialId);
        activity.facebookInterstitialAd.loadAd();
        activity.facebookInterstitialAd.setAdListener(this);
    }

    /**
     * This switches the shared static adType to AdMob for all screens.
     */
    @Override
    public void onError(Ad ad, AdError adError) {
        // fall back to the AdMob interstitial
        AdConfig.adType = 2;
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // not tracked
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // isAdLoaded() is checked when the ad is due
    }

    @Override
    public void onAdClicked(Ad ad) {
        // not tracked
    }
}
