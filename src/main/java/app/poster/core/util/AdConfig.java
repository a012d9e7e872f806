package app.poster.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Ad unit ids and the ad network switch shared by every screen.
 */
public class AdConfig {
    /**
     * 2: AdMob interstitial, 3: Facebook interstitial. The listeners switch it when a network
     * fails, and every screen reads this one static field.
     */
    public static int adType = 2;
    // Placeholder ids: the ad stand-ins never load an ad, whatever id they are given.
    public static String admobInterstitialId = "admob-interstitial-placeholder";
    public static String facebookInterstitialId = "facebook-interstitial-placeholder";
    public static String admobRewardedId = "admob-rewarded-placeholder";
    public static String bannerAdUnitId = "admob-banner-placeholder";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
