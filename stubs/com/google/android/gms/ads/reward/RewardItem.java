// Stand-in for the Google Mobile Ads RewardItem (SDK not available).
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
