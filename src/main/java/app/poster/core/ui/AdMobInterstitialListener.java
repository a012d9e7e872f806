package app.poster.core.ui;

import com.jallero.covermaker.activity.ThumbSelectBgActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import app.poster.core.util.AdConfig;

/**
 * AdMob listener for the background screen. Once the interstitial closes, the picked background
 * is returned in "user" mode, otherwise the poster editor opens.
 */
public class AdMobInterstitialListener extends AdListener {
    public final ThumbSelectBgActivity activity;

    public AdMobInterstitialListener(ThumbSelectBgActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        if ("user".equals(activity.mode)) {
            activity.returnResult();
        } else {
            activity.openPosterEditor();
        }
        // loads the next ad for a later pick
        activity.interstitialAd.loadAd(new AdRequest.Builder()
                .addTestDevice("692953A5CA06F33D57F1E9A2C60387BE")
                .addTestDevice("E171FF59691340D65C058FAB5B04E53C")
                .addTestDevice("130B12AE4B0F78A2A83C39532FA0AC78")
                .build());
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // adType is shared app-wide, so this moves all screens to the Facebook path.
        super.onAdFailedToLoad(errorCode);
        // fall back to the Facebook interstitial
        AdConfig.adType = 3;
    }
}
