/*
 * Lists the poster templates of one category in a two-column grid and, after a pick, downloads the
 * chosen template. selectTemplate checks the network and storage permissions, parking the ids in
 * the pending fields when it has to ask. Premium picks go through a reward dialog and the
 * rewarded-ad callbacks, which call fetchTemplates with the parked ids only after a reward.
 * fetchTemplates shows a blocking dialog and posts a request whose URL and parameter come from
 * AppPrefs. parseTemplates decodes the reply and hands the template array to TemplateDownloadTask.
 * AdMob and Facebook interstitials are also loaded on start, with listeners that receive this
 * activity.
 */
package com.jallero.covermaker.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.jallero.covermaker.R;
import com.jallero.covermaker.model.PosterCo;
import com.jallero.covermaker.model.PosterThumbFull;
import com.jallero.covermaker.model.Sticker_info;
import com.jallero.covermaker.model.Text_info;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import app.cover.core.adapter.PosterThumbAdapter;
import app.poster.core.util.RequestQueueHolder;
import app.poster.ui.MorePosterAdListener;
import app.poster.ui.MorePosterCallback;
import app.poster.ui.MorePosterInterstitialListener;
import app.poster.ui.MorePosterRequest;
import app.poster.core.task.TemplateDownloadTask;
import app.poster.core.util.AdConfig;
import app.poster.core.util.AppPrefs;
import app.poster.core.util.DialogUtils;


import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThumbMorePosterActivity extends AppCompatActivity implements RewardedVideoAdListener {
    /**
     * Backs every preference lookup in fetchTemplates and parseTemplates and is handed to
     * TemplateDownloadTask. It is created in onCreate, so those methods need onCreate to have run
     * first.
     */
    public AppPrefs config;
    public ArrayList<String> paths = new ArrayList<>();
    public boolean rewarded = false;
    public TextView headerText;
    public MaterialDialog dialog;
    public ProgressDialog progressDialog;
    public ArrayList<PosterThumbFull> posterThumbs = new ArrayList<>();
    public RecyclerView recyclerView;
    public RewardedVideoAd rewardedVideoAd;
    public InterstitialAd interstitialAd;
    public com.facebook.ads.InterstitialAd facebookInterstitialAd;
    /**
     * The ids of the last picked template are kept here, so the fetch can run later from a
     * permission result or an ad close. The premium flag is kept too, so a pick resumed after a
     * permission grant still asks for the reward.
     */
    public boolean permissionPending = false;
    public int pendingCategoryId;
    public int pendingTemplateId;
    public boolean pendingPremium;
    /**
     * Read from the launching intent, with 0 for the category and 1280 by 720 for the size when
     * the extras are absent, and passed on to the adapter.
     */
    public int catId;
    public int posterWidth;
    public int posterHeight;
    /**
     * openPosterEditor sends these three lists as parcelable extras, so they must hold the loaded
     * template data before it runs.
     */
    public ArrayList<PosterCo> posters;
    public ArrayList<Text_info> texts;
    public ArrayList<Sticker_info> stickers;

    // opens the poster editor with the loaded template, stickers and texts
    public static void openPosterEditor(ThumbMorePosterActivity activity) {
        // Opens the editor with the three lists, loadUserFrame false and Temp_Type "MY_TEMP". This
        // screen is not finished, so it stays on the back stack behind the editor.
        Intent intent = new Intent(activity, ThumbPosterActivity.class);
        intent.putParcelableArrayListExtra("template", activity.posters);
        intent.putParcelableArrayListExtra("sticker", activity.stickers);
        intent.putParcelableArrayListExtra("text", activity.texts);
        intent.putExtra("loadUserFrame", false);
        intent.putExtra("Temp_Type", "MY_TEMP");
        activity.startActivity(intent);
    }

    /**
     * Static entry to dismissDialog for code that holds only the activity reference.
     */
    public static void dismissDialogOf(ThumbMorePosterActivity activity) {
        activity.dismissDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_more_poster);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        AdSettings.addTestDevice("6905D5553665BAEB21C20191B03EBCC8");

        config = new AppPrefs(this);

        // An exception while setting up the AdMob interstitial is printed and skipped so the grid
        // still loads. No ad is requested when the unit id is null or empty.
        try {
            // AdMob Interstitial Ads
            interstitialAd = new InterstitialAd(this);
            if (null != AdConfig.admobInterstitialId) {
                if (!AdConfig.admobInterstitialId.isEmpty()
                ) {
                    interstitialAd.setAdUnitId(AdConfig.admobInterstitialId);
                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice("6905D5553665BAEB21C20191B03EBCC8")
                            .addTestDevice("E1102ABD39DBF8FA0B3F5BAD006E504B")
                            .addTestDevice("13D258E9E7435ED345A9C77CEB3705B9")
                            .build();
                    interstitialAd.loadAd(adRequest);
                    interstitialAd.setAdListener(new MorePosterAdListener(this));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // facebook interstitial ads
        facebookInterstitialAd = new com.facebook.ads.InterstitialAd(this, AdConfig.facebookInterstitialId);
        facebookInterstitialAd.loadAd();
        facebookInterstitialAd.setAdListener(new MorePosterInterstitialListener(this));

        // The intent must carry a "BUNDLE" bundle with the thumbnail list under "posterDataLists".
        // If the bundle is missing, the next line throws.
        Bundle bundle = getIntent().getBundleExtra("BUNDLE");
        posterThumbs = (ArrayList<PosterThumbFull>) bundle.getSerializable("posterDataLists");

        String cat_name = getIntent().getStringExtra("cat_name");
        catId = getIntent().getIntExtra("cat_id", 0);
        posterWidth = getIntent().getIntExtra("posterWidth", 1280);
        posterHeight = getIntent().getIntExtra("posterHeight", 720);

        headerText = findViewById(R.id.txthead);
        headerText.setText(cat_name);

        View imgBack = findViewById(R.id.ic_back);
        imgBack.setOnClickListener(v -> onBackPressed());

        recyclerView = findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Each tap comes back through selectTemplate with the category id, the template id and the
        // premium flag.
        PosterThumbAdapter adapter = new PosterThumbAdapter(ThumbMorePosterActivity.this, posterThumbs, catId, posterWidth, posterHeight, this::selectTemplate);
        recyclerView.setAdapter(adapter);
        recyclerView.invalidate();

    }


    @Override
    public void onDestroy() {
        // Each ad object is released only if it exists. The rewarded one stays null until the
        // first loadRewardedAd.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy(this);
        }
        if (facebookInterstitialAd != null) {
            facebookInterstitialAd.destroy();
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first entry is checked, which is READ_EXTERNAL_STORAGE in the request order,
        // and the request code is ignored. selectTemplate then checks both permissions again
        // before going on.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (permissionPending) {
                // Cleared before use, so a later grant without a new pick does not fetch again.
                permissionPending = false;
                selectTemplate(pendingCategoryId, pendingTemplateId, pendingPremium);
            }
        }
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
     * A close without a reward leaves the parked pick unused until the user taps again.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        // Uses the ids stored by selectTemplate before the reward dialog was shown.
        if (!rewarded) return;
        fetchTemplates(pendingCategoryId, pendingTemplateId);
    }

    /**
     * Clears the flag and the loading dialog. The pending ids are left as they are.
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
     * Shows the ad as soon as it loads, after closing the loading dialog.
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
     * The progress dialog belongs to the ad load. The null and showing checks make a call from any
     * ad callback a no-op when the dialog is absent or already closed.
     */
    public final void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Closes the blocking dialog opened by fetchTemplates. Every failure path in parseTemplates,
     * and onFetchError, calls this before showing the error message.
     */
    public final void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    // to process selection
    public final void fetchTemplates(int categoryId, int templateId) {
        // The dialog cannot be cancelled, so it stays up until dismissDialog runs on an error path
        // or from code that is given this activity.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(ThumbMorePosterActivity.this);
        builder.customView(R.layout.lottie_anim_dialog, false);
        builder.a(0);
        builder.f0 = 0;
        dialog = new MaterialDialog(builder);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);
        dialog.show();
        // The POST parameter and the URL both come from stored preferences, and the URL is three
        // stored strings joined in this order.
        String param = config.prefs.getString("field_t0", "");
        String url = config.prefs.getString("field_t1", "") + config.prefs.getString("field_34", "") + config.prefs.getString("field_36", "");

        // POST request
        MorePosterRequest request = new MorePosterRequest(this, Request.Method.POST, url, this::parseTemplates, this::onFetchError, param, categoryId, templateId);
        // Queued on the shared queue from RequestQueueHolder. The reply goes to parseTemplates and
        // any error to onFetchError, with the category and template ids carried by the request.
        RequestQueueHolder.getInstance(this).add(request);
    }

    // on template selected
    public void selectTemplate(int categoryId, int templateId, boolean isPremium) {
        // A reward that an earlier pick did not use does not carry over to this one.
        rewarded = false;
        // Offline taps only show a toast and park nothing.
        if (!AdConfig.isNetworkAvailable(this)) {
            Toast.makeText(this, "Make sure you are connected to internet!!", Toast.LENGTH_SHORT).show();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        // Only this branch parks the pick. In the else branch DialogUtils shows
                        // its permission dialog and the tap ends without storing anything.
                        permissionPending = true;
                        pendingCategoryId = categoryId;
                        pendingTemplateId = templateId;
                        pendingPremium = isPremium;
                        requestPermissions(new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                    } else {
                        DialogUtils.Companion.showPermissionDialog(ThumbMorePosterActivity.this);
                    }
                } else {
                    // Premium picks store only the ids, which onRewardedVideoAdClosed fetches
                    // after a reward. Free picks fetch at once.
                    if (isPremium) {
                        pendingCategoryId = categoryId;
                        pendingTemplateId = templateId;
                        DialogUtils.Companion.showRewardDialog(this, "Use Template(One Time)", "Use premium template by watching Ads", this::loadRewardedAd, dialog -> {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        });
                    } else {
                        fetchTemplates(categoryId, templateId);
                    }
                }
            } else {
                // Below Android 6 the same premium and free handling runs without a permission
                // check.
                if (isPremium) {
                    pendingCategoryId = categoryId;
                    pendingTemplateId = templateId;
                    DialogUtils.Companion.showRewardDialog(this, "Use Template(One Time)", "Use premium template by watching Ads", this::loadRewardedAd, dialog -> {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    fetchTemplates(categoryId, templateId);
                }
            }
        }
    }

    /**
     * The MaterialDialog parameter hides the progressDialog field. The this-prefixed lines build
     * the "Loading..." dialog that hideProgress closes later, while the bare name is the reward
     * dialog, closed once the load has started.
     */
    public void loadRewardedAd(MaterialDialog progressDialog) {
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setMessage("Loading...");
        this.progressDialog.show();

        // An ad left from an earlier premium pick is destroyed before a new instance is taken. Its
        // listener is set before loadAd so the load result reaches this activity.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy(this);
        }

        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        rewardedVideoAd.loadAd(AdConfig.admobRewardedId, new AdRequest.Builder().build());

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void parseTemplates(String code) {
        // the response is Base64 encoded twice
        byte[] data = Base64.decode(code, Base64.URL_SAFE);
        // Both passes use the URL-safe alphabet and read the bytes as UTF-8.
        byte[] data1 = Base64.decode(new String(data, StandardCharsets.UTF_8), Base64.URL_SAFE);
        String decrypted = new String(data1, StandardCharsets.UTF_8);
        try {
            JSONObject root = new JSONObject(decrypted);
            // The status key name is read from preferences. A missing key or non-integer value
            // lands in the catch below, which closes the loading dialog and reports the error.
            switch (root.getInt(config.prefs.getString("field_3", ""))) {
                // Status 0 and status 404 end the same way: the blocking dialog is closed and a
                // generic message is shown.
                case 0:
                case 404:
                    dismissDialog();
                    DialogUtils.Companion.showMessageDialog(this, getResources().getString(R.string.something_went_wrong));
                    break;

                // Status 1 carries the template array under a key that is also read from
                // preferences. An empty array counts as failure. Otherwise TemplateDownloadTask
                // gets the prefs and the array and reports through MorePosterCallback, which holds
                // this activity, so the blocking dialog stays up meanwhile.
                case 1:
                    JSONArray jsonArray = root.getJSONArray(config.prefs.getString("field_4", ""));
                    if (jsonArray.length() == 0) {
                        dismissDialog();
                        DialogUtils.Companion.showMessageDialog(this, getResources().getString(R.string.something_went_wrong));
                    } else {
                        new TemplateDownloadTask(config, jsonArray, new MorePosterCallback(this))
                                .execute();
                    }
                    break;
            }
        } catch (Exception e) {
            dismissDialog();
            DialogUtils.Companion.showMessageDialog(this, getResources().getString(R.string.something_went_wrong));
            e.printStackTrace();
        }
    }

    /**
     * Network and server errors end like a bad reply: the dialog is closed, a generic message is
     * shown and the stack trace is printed.
     */
    public void onFetchError(VolleyError error) {
        dismissDialog();
        DialogUtils.Companion.showMessageDialog(this, getResources().getString(R.string.something_went_wrong));
        error.printStackTrace();
    }
}
