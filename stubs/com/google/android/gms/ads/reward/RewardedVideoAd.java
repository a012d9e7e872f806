// Stand-in for the Google Mobile Ads RewardedVideoAd (SDK not available); MobileAds hands out one that
// never fills.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {
    void loadAd(String adUnitId, AdRequest request);

    void show();

    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    void destroy(Context context);

    void pause(Context context);

    void resume(Context context);
}
