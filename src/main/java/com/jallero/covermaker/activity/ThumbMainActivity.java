package com.jallero.covermaker.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.InterstitialAd;
import com.jallero.covermaker.R;

import app.poster.core.util.AdConfig;
import app.poster.core.util.AppSetup;
import app.poster.ui.MainInterstitialListener;

/**
 * Launcher menu. Each button stores its choice in menuChoice; the screen opens after the
 * interstitial is dismissed, or at once when no ad is loaded.
 */
public class ThumbMainActivity extends AppCompatActivity {
    // 1 backgrounds, 2 poster categories, 3 my templates, 4 my creations
    public int menuChoice;
    public InterstitialAd interstitialAd;
    public MainInterstitialListener interstitialListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // copies the shipped settings into the preferences the other screens read
        AppSetup appSetup = new AppSetup(this);
        appSetup.loadSettings();
        appSetup.applySettings();

        interstitialListener = new MainInterstitialListener(this);
        interstitialAd = new InterstitialAd(this, AdConfig.facebookInterstitialId);
        interstitialAd.setAdListener(interstitialListener);
        interstitialAd.loadAd();

        findViewById(R.id.btn_backgrounds).setOnClickListener(v -> openMenu(1));
        findViewById(R.id.btn_poster_categories).setOnClickListener(v -> openMenu(2));
        findViewById(R.id.btn_my_templates).setOnClickListener(v -> openMenu(3));
        findViewById(R.id.btn_my_creations).setOnClickListener(v -> openMenu(4));
    }

    @Override
    public void onDestroy() {
        interstitialAd.destroy();
        super.onDestroy();
    }

    /**
     * Shows the interstitial when one is loaded. Otherwise the listener's dismiss path opens the
     * chosen screen right away, so the mapping lives only in MainInterstitialListener.
     */
    public void openMenu(int choice) {
        menuChoice = choice;
        if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else {
            interstitialListener.onInterstitialDismissed(interstitialAd);
        }
    }
}
