/*
 * Reacts to the Facebook interstitial shown from the main screen. When the ad is dismissed, it
 * opens the screen chosen by the activity's menuChoice. It then puts a new interstitial on the
 * activity and starts loading it. A load error switches the shared AdConfig.adType to 2, so later
 * ad decisions use the AdMob path.
 */
package app.poster.ui;

import android.content.Intent;

import com.jallero.covermaker.activity.ThumbMainActivity;
import com.jallero.covermaker.activity.ThumbMyCreationActivity;
import com.jallero.covermaker.activity.ThumbMyTemplateActivity;
import com.jallero.covermaker.activity.ThumbPosterCatActivity;
import com.jallero.covermaker.activity.ThumbSelectBgActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import app.poster.core.util.AdConfig;

public class MainInterstitialListener implements InterstitialAdListener {

    public final ThumbMainActivity activity;

    public MainInterstitialListener(ThumbMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        // menuChoice is read when the ad is dismissed, so the activity must set it before showing
        // the ad. Values 1 to 4 each open one screen; any other value opens nothing, but the ad is
        // still reloaded below.
        if (activity.menuChoice == 1) {
            Intent i = new Intent(activity, ThumbSelectBgActivity.class);
            // The background picker gets the extra "mode" set to "bg".
            i.putExtra("mode", "bg");
            activity.startActivity(i);
        } else if (activity.menuChoice == 2) {
            activity.startActivity(new Intent(activity, ThumbPosterCatActivity.class));
        } else if (activity.menuChoice == 3) {
            activity.startActivity(new Intent(activity, ThumbMyTemplateActivity.class));
        } else if (activity.menuChoice == 4) {
            activity.startActivity(new Intent(activity, ThumbMyCreationActivity.class));
        }

        // A new InterstitialAd is built and stored back on the activity, so the next show finds
        // the new instance, not the one just dismissed.
        activity.interstitialAd = new InterstitialAd(activity, AdConfig.facebookInterstitialId);
        activity.interstitialAd.loadAd();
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
