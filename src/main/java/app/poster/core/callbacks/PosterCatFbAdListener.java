package app.poster.core.callbacks;

import com.jallero.covermaker.activity.ThumbPosterCatActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import app.poster.core.util.AdConfig;

/**
 * Facebook listener for the category screen. It opens the poster editor with the loaded template
 * once the ad is dismissed.
 */
public class PosterCatFbAdListener implements InterstitialAdListener {
    public final ThumbPosterCatActivity activity;

    public PosterCatFbAdListener(ThumbPosterCatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        // nothing to do until the ad is dismissed
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        ThumbPosterCatActivity.openMyTemplates(activity);
        // A new instance is created and loaded so the next template tap can show an ad.
        activity.fbInterstitialAd = new InterstitialAd(activity, AdConfig.facebookInterstitialId);
        activity.fbInterstitialAd.loadAd();
        activity.fbInterstitialAd.setAdListener(this);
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
