/*
 * Shows a two-column grid of backgrounds handed in by the launching screen and returns the one the
 * user picks as an activity result. A tap runs selectBackground, which checks the network and, on
 * Android 6 and up, storage permissions, then stores that single path in selectedImages. Free
 * picks go straight to processSelection. Premium picks first show a reward dialog whose accept
 * action runs loadRewardedAd, and the ad callbacks call processSelection only after a reward.
 * processSelection downloads the chosen image in a background task and, on success, sets the
 * result with the path and the reward flag and finishes.
 */
package com.jallero.covermaker.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jallero.covermaker.R;
import com.jallero.covermaker.model.BackgroundImage;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import app.cover.core.adapter.BackgroundAdapter;
import app.poster.core.listener.AdFlowCallback;
import app.poster.core.task.DownloadBackgroundsTask;
import app.poster.core.util.AdConfig;
import app.poster.core.util.DialogUtils;


import java.util.ArrayList;
import java.util.Objects;

public class ThumbMoreBgActivity extends AppCompatActivity implements RewardedVideoAdListener {

    /**
     * Holds the current pick. selectBackground clears it and adds one path, so processSelection
     * reads exactly one entry at index 0.
     */
    public ArrayList<String> selectedImages = new ArrayList<>();
    /**
     * Either reward callback sets this, and a new pick or a failed ad load clears it. Its value
     * is sent back as "isRewarded".
     */
    public boolean rewarded = false;
    public TextView headerText;
    public MaterialDialog dialog;
    public ProgressDialog progressDialog;
    public ArrayList<BackgroundImage> backgrounds = new ArrayList<>();
    public RecyclerView recyclerView;
    /**
     * Null until the first loadRewardedAd, which is why the lifecycle overrides check it before
     * forwarding pause, resume and destroy.
     */
    public RewardedVideoAd rewardedVideoAd;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Finishes without calling setResult, so the caller receives RESULT_CANCELED and no bg_image
     * extra.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_more_bg);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        AdSettings.addTestDevice("6905D5553665BAEB21C20191B03EBCC8");

        SharedPreferences pre = getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ThumbMoreBgActivity.this);

        // The launching intent must carry a "BUNDLE" bundle holding the list under
        // "posterDataLists". Without that bundle the next line throws a NullPointerException.
        Bundle bundle = getIntent().getBundleExtra("BUNDLE");
        backgrounds = (ArrayList<BackgroundImage>) bundle.getSerializable("posterDataLists");

        String cat_name = getIntent().getStringExtra("cat_name");

        headerText = findViewById(R.id.txthead);
        headerText.setText(cat_name);

        View imgBack = findViewById(R.id.ic_back);
        imgBack.setOnClickListener(v -> onBackPressed());

        recyclerView = findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float dpWidth = (getResources().getDisplayMetrics().density);

        // Two columns share the screen width less 42 dp of spacing. At 1080 px and density 3.0:
        // 1080 - 126 = 954, and integer division by 2 gives 477 px. The height keeps a 507:700
        // ratio: 477 * 700 / 507 = 658 px.
        int deviceWidth = (int) (displayMetrics.widthPixels - dpWidth * 42.0F) / 2;
        int itemHeight = deviceWidth * 700 / 507;
        // The adapter reports each tap through selectBackground with the image path and whether it
        // is premium.
        BackgroundAdapter adapter = new BackgroundAdapter(ThumbMoreBgActivity.this, backgrounds, deviceWidth, itemHeight, this::selectBackground);
        recyclerView.setAdapter(adapter);
        recyclerView.invalidate();
    }

    @Override
    public void onDestroy() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy(this);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.pause(this);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.resume(this);
        }
        super.onResume();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        rewarded = true;
    }

    /**
     * A close without a reward leaves the pick unprocessed. Nothing runs until the user taps
     * again, and that tap resets the flag.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        if (!rewarded) return;
        processSelection(selectedImages);
    }

    /**
     * Clears the flag and closes the "Loading..." dialog from loadRewardedAd, since no ad will
     * show.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        rewarded = false;
        hideProgress();
        Toast.makeText(this, "Something went wrong!!!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    /**
     * The loading dialog is closed first so the ad appears over this activity without it.
     */
    @Override
    public void onRewardedVideoAdLoaded() {
        hideProgress();
        rewardedVideoAd.show();
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoCompleted() {
        rewarded = true;
    }

    @Override
    public void onRewardedVideoStarted() {
        hideProgress();
    }

    /**
     * Called from several ad callbacks. The null and showing checks turn a call before any load,
     * or a repeat call, into a no-op.
     */
    public final void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    // to process selection
    public final void processSelection(ArrayList<String> selectedImages) {
        // The loading dialog cannot be cancelled, so it stays up until one of the task callbacks
        // below dismisses it. The selectedImages parameter hides the field, and every call in this
        // class passes the field itself.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(ThumbMoreBgActivity.this);
        builder.customView(R.layout.lottie_anim_dialog, false);
        builder.a(0);
        builder.f0 = 0;
        dialog = new MaterialDialog(builder);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);
        dialog.show();
        // The task gets the chosen path list and reports through AdFlowCallback. On failure it
        // only toasts and dismisses the dialog, leaving this screen open for another pick.
        new DownloadBackgroundsTask(this, selectedImages, new AdFlowCallback() {
            @Override
            public void onFailure() {
                Toast.makeText(ThumbMoreBgActivity.this, "Something went wrong!!!", Toast.LENGTH_SHORT).show();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onSuccess() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The result carries the first path and whether a reward was earned for this pick.
                // For a free pick the flag is false because selectBackground cleared it.
                Intent intent = new Intent();
                intent.putExtra("bg_image", selectedImages.get(0));
                intent.putExtra("isRewarded", rewarded);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                setResult(RESULT_OK, intent);
                ThumbMoreBgActivity.this.finish();
            }
        }).execute();
    }

    /**
     * The MaterialDialog parameter hides the progressDialog field. The this-prefixed lines build
     * the separate "Loading..." dialog that hideProgress closes later, while the bare name is the
     * reward dialog.
     */
    public void loadRewardedAd(MaterialDialog progressDialog) {
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setMessage("Loading...");
        this.progressDialog.show();

        // An ad left from an earlier premium pick is destroyed before a new instance is set up.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy(this);
        }

        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // The listener is set before loadAd so the loaded or failed callback reaches this
        // activity, which then shows the ad or reports the error.
        rewardedVideoAd.setRewardedVideoAdListener(this);
        rewardedVideoAd.loadAd(AdConfig.admobRewardedId, new AdRequest.Builder().build());

        // The reward dialog closes as soon as the load starts. The loading dialog stays until an
        // ad callback hides it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    // on background selected
    public void selectBackground(String path, boolean isPremium) {
        // A reward that an earlier pick did not use does not carry over to this one.
        rewarded = false;
        // Offline taps only show a toast, and selectedImages keeps whatever path it held before.
        if (!AdConfig.isNetworkAvailable(this)) {
            Toast.makeText(this, "Make sure you are connected to internet!!", Toast.LENGTH_SHORT).show();
        } else {
            // Runtime permission checks exist only on Android 6 (M) and up. The else branch below
            // repeats the same pick steps without a check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // When a rationale is due, both permissions are requested again with code 0.
                    // Otherwise DialogUtils shows its own permission dialog. In both cases this
                    // tap ends here.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        requestPermissions(new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                    } else {
                        DialogUtils.Companion.showPermissionDialog(ThumbMoreBgActivity.this);
                    }
                } else {
                    selectedImages.clear();
                    selectedImages.add(path);
                    // Premium picks wait for the reward flow. The cancel action passed to the
                    // reward dialog only dismisses it, leaving the stored path unused.
                    if (isPremium) {
                        DialogUtils.Companion.showRewardDialog(this, "Use Background(One Time)", "Use premium background by watching Ads", this::loadRewardedAd, dialog -> {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        });
                    } else {
                        processSelection(selectedImages);
                    }
                }
            } else {
                selectedImages.clear();
                selectedImages.add(path);
                if (isPremium) {
                    DialogUtils.Companion.showRewardDialog(this, "Use Background(One Time)", "Use premium background by watching Ads", this::loadRewardedAd, dialog -> {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    processSelection(selectedImages);
                }
            }
        }
    }
}
