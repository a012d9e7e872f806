/*
 * Lets the user choose a poster background from four sources: a server list that can be filtered
 * by category, the camera, the gallery, or a solid colour. onCreate shows a loading dialog and
 * posts a request whose URL and key come from stored preferences. The response is decoded and
 * handed to ParseBackgroundsTask, whose callback gets this activity. A picked background is
 * downloaded first; paid ones need a rewarded video before the download. In "user" mode the local
 * path is returned as the activity result; in any other mode the image goes through the uCrop
 * cropper and then ThumbPosterActivity. An AdMob or Facebook interstitial may be shown first,
 * chosen by AdConfig.adType, and rewardPending and rewardedFromIntent carry reward state between
 * the ad callbacks and onActivityResult.
 */
package com.jallero.covermaker.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.jallero.covermaker.R;
import com.jallero.covermaker.model.MainBG;
import com.jallero.covermaker.model.PosterData;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.model.AspectRatio;

import app.poster.core.ui.AdMobInterstitialListener;
import app.poster.core.ui.FacebookInterstitialListener;
import app.poster.core.ui.BackgroundListRequest;
import app.poster.core.ui.BackgroundsLoadedCallback;
import app.poster.core.ui.ColorSavedCallback;
import app.poster.core.ui.ColorPickerListener;
import app.poster.core.adapter.ColorAdapter;
import app.poster.core.adapter.BackgroundAdapter;
import app.poster.core.helper.PathHelper;
import app.poster.core.listener.AdFlowCallback;
import app.poster.core.task.DownloadBackgroundsTask;
import app.poster.core.task.ParseBackgroundsTask;
import app.poster.core.task.SaveBitmapTask;
import app.poster.core.util.DismissDialogListener;
import app.poster.core.util.AdConfig;
import app.poster.core.util.DialogUtils;
import app.poster.core.util.AppPrefs;
import app.poster.core.util.RequestQueueHolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import yuku.ambilwarna.AmbilWarnaDialog;

public class ThumbSelectBgActivity extends AppCompatActivity implements RewardedVideoAdListener {
    /**
     * Category id now applied by applyCategoryFilter. It starts at 0, so choosing category 0
     * before any other returns early and leaves the adapter unchanged.
     */
    public int selectedCategory;
    public RelativeLayout categoryLayout;
    public RecyclerView categoryRecycler;
    public ArrayList<PosterData> posterDataList = new ArrayList<>();
    /**
     * Unfiltered background list. applyCategoryFilter only reads it, but for category 0 it hands
     * this same list object to the adapter.
     */
    public ArrayList<MainBG> mainBgList = new ArrayList<>();
    public RecyclerView bgRecycler;
    public BackgroundAdapter bgAdapter;
    public AppPrefs settings;
    /**
     * Comes from the "mode" intent extra and is compared with equals, so callers are expected to
     * set it. "user" returns the image to the caller; any other value routes through the cropper
     * and the poster editor.
     */
    public String mode;
    /**
     * Path or URI string of the chosen background, read by returnResult and openPosterEditor.
     */
    public String bgPath;
    /**
     * Sent as the "local" extra by returnResult; every assignment in this class sets it to false.
     */
    public boolean localImage = false;
    /**
     * Set by onCameraClick before the camera starts, and read back when request code 905 returns.
     */
    public File cameraFile;
    public TextView headerText;
    /**
     * Non-cancelable loading dialog. showLottieDialog replaces this reference on each call, and
     * dismissLottieDialog hides the current one.
     */
    public MaterialDialog lottieDialog;
    public InterstitialAd interstitialAd;
    public RewardedVideoAd rewardedVideoAd;
    public com.facebook.ads.InterstitialAd facebookInterstitialAd;
    /**
     * Progress dialog shown while the rewarded video loads; hideProgressDialog closes it on load,
     * start, close or failure.
     */
    public ProgressDialog loadingDialog;

    public boolean rewardPending = false;
    /**
     * Taken from the "isRewarded" extra on request 1121. While true, the interstitial is skipped
     * both there and after cropping.
     */
    public boolean rewardedFromIntent = false;
    /**
     * Holds only the single path picked in onBgSelected; both download callbacks read index 0.
     */
    public ArrayList<String> selectedBgPaths = new ArrayList<>();

    /**
     * Binds views and click handlers, shows the loading dialog, posts the background list request
     * and preloads both interstitial kinds. The loading dialog stays up until the response
     * handlers or the parse callback dismiss it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_bg);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Registers a test device with the Facebook ads SDK.
        AdSettings.addTestDevice("6905D5553665BAEB21C20191B03EBCC8");

        settings = new AppPrefs(this);

        mode = getIntent().getStringExtra("mode");

        bgRecycler = findViewById(R.id.recycler);
        categoryRecycler = findViewById(R.id.rv_cat_list);
        categoryLayout = findViewById(R.id.rl_select_cat);
        headerText = findViewById(R.id.txthead);

        ImageView ic_gallery= findViewById(R.id.ic_gallery);
        ImageView ic_camera= findViewById(R.id.ic_camera);
        ImageView ic_pallete= findViewById(R.id.ic_pallete);
        ImageView icCategory= findViewById(R.id.ic_category_filter);

        // The category panel is toggled only while a network is available; offline the user gets a
        // toast and the panel stays as it is.
        icCategory.setOnClickListener(view -> {
            if (AdConfig.isNetworkAvailable(ThumbSelectBgActivity.this)){
                if (categoryLayout.getVisibility() == View.GONE){
                    categoryLayout.setVisibility(View.VISIBLE);
                } else if (categoryLayout.getVisibility() == View.VISIBLE){
                    categoryLayout.setVisibility(View.GONE);
                }
            }else {
                Toast.makeText(ThumbSelectBgActivity.this, "Make sure you are connected to internet!!", Toast.LENGTH_SHORT).show();
            }
        });

        // Any touch on the grid closes an open category panel. Returning false lets the
        // RecyclerView still handle the scroll or tap.
        bgRecycler.setOnTouchListener((view, motionEvent) -> {
            if (categoryLayout.getVisibility() == View.VISIBLE){
                categoryLayout.setVisibility(View.GONE);
            }
            return false;
        });
        ic_camera.setOnClickListener(this::onCameraClick);

        ic_gallery.setOnClickListener(this::onGalleryClick);

        ic_pallete.setOnClickListener(this::onPaletteClick);

        showLottieDialog();
        // The URL is built by joining three stored preference strings, and the app key is passed
        // to BackgroundListRequest on its own.
        String appKey = settings.prefs.getString("field_t0", "");
        String serverUrl = settings.prefs.getString("field_t1", "");
        String apiPath = settings.prefs.getString("field_34", "");
        String backgroundsPath = settings.prefs.getString("field_38", "");

        String baseUrl = serverUrl + apiPath + backgroundsPath;

        // Success is sent to onBackgroundResponse and failure to onBackgroundError.
        BackgroundListRequest request = new BackgroundListRequest(
                this, Request.Method.POST, baseUrl, this::onBackgroundResponse,
                this::onBackgroundError, appKey);


        RequestQueueHolder.getInstance(this).add(request);

        // The AdMob interstitial is loaded only when an ad unit id is configured. Any exception is
        // printed and skipped, so the screen still opens without that ad.
        try {
            interstitialAd = new InterstitialAd(this);
            if (AdConfig.admobInterstitialId!=null && !AdConfig.admobInterstitialId.isEmpty()) {
                interstitialAd.setAdUnitId(AdConfig.admobInterstitialId);

                interstitialAd.loadAd(new AdRequest.Builder()
                        .addTestDevice("6905D5553665BAEB21C20191B03EBCC8")
                        .addTestDevice("E1102ABD39DBF8FA0B3F5BAD006E504B")
                        .addTestDevice("13D258E9E7435ED345A9C77CEB3705B9")
                        .build());

                interstitialAd.setAdListener(new AdMobInterstitialListener(this));
            }


        }catch (Exception e){
            e.printStackTrace();
        }
        // The Facebook interstitial is created and loaded whatever AdConfig.adType is, so either
        // network is ready when a later branch picks one.
        facebookInterstitialAd= new com.facebook.ads.InterstitialAd(this, AdConfig.facebookInterstitialId);
        facebookInterstitialAd.loadAd();
        facebookInterstitialAd.setAdListener(new FacebookInterstitialListener(this));

    }
    /**
     * Hides the panel, then rebuilds the adapter's list from mainBgList by category id. Example:
     * with backgrounds of categories 1, 2 and 1 and selectedCategory 1, the adapter gets the first
     * and third. Choosing the current category again returns early.
     */
    public final void applyCategoryFilter(int selectedCategory) {
        categoryLayout.setVisibility(View.GONE);
        if (AdConfig.isNetworkAvailable(this)){
            if (this.selectedCategory == selectedCategory) {
                return;
            }
            // This local hides the field of the same name; this.mainBgList stays the unchanged
            // source.
            ArrayList<MainBG> mainBgList = new ArrayList<>();
            // category 0 shows every background
            if (selectedCategory == 0) {
                mainBgList = this.mainBgList;
            } else {
                for (int i = 0; i < this.mainBgList.size(); i++) {
                    if (selectedCategory == this.mainBgList.get(i).getCategory_id()) {
                        mainBgList.add(this.mainBgList.get(i));
                    }
                }
            }
            // The whole grid is refreshed. selectedCategory is stored only here, so a selection
            // made while offline is not recorded and can be tried again.
            bgAdapter.backgrounds = mainBgList;
            bgAdapter.notifyDataSetChanged();
            this.selectedCategory = selectedCategory;
        }else {
            Toast.makeText(this, "Make sure you are connected to internet!!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Entry point for the category list. applyCategoryFilter repeats the network check and also
     * closes the panel.
     */
    public void onCategorySelected(int selectedCategory) {
        if (AdConfig.isNetworkAvailable(this)){
                applyCategoryFilter(selectedCategory);
            }else {
                Toast.makeText(this, "Make sure you are connected to internet!!", Toast.LENGTH_SHORT).show();
            }
    }

    /**
     * Checks the network and storage permission, then stores the path. A free background downloads
     * at once. A paid one shows a reward dialog, and the download only starts from
     * onRewardedVideoAdClosed.
     */
    public void onBgSelected(String mainBg, boolean isPaid) {
        // A reward that an earlier pick did not use does not carry over to this one.
        rewardPending = false;
        if (AdConfig.isNetworkAvailable(this)){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    // shouldShowRequestPermissionRationale is false both before the first request
                    // and after a permanent denial, so in both cases the settings dialog is shown
                    // instead of the system prompt.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        DialogUtils.Companion.showPermissionDialog(this);

                    } else {
                        requestPermissions(new String[]{
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                0);
                    }
                    // The pick is dropped after asking for permission, so the user has to tap the
                    // background again once access is granted.
                    return;
                }
            }
            selectedBgPaths.clear();
            selectedBgPaths.add(mainBg);

            if (isPaid) {
                // The positive action passes its dialog to loadRewardedVideo, which dismisses it
                // after starting the load. The negative action only dismisses.
                DialogUtils.Companion.showRewardDialog(this, "Use Background(One Time)", "Use premium background by watching Ads", v -> loadRewardedVideo(v), v -> {
                    if (v != null && v.isShowing()) {
                        v.dismiss();
                    }
                });
            } else
                processBackgrounds(selectedBgPaths);
        }else {
            Toast.makeText(this, "Make sure you are connected to internet!!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Decodes the body to JSON and reads the array stored under a key kept in preferences. A
     * non-empty array is parsed off the main thread by ParseBackgroundsTask. An empty array or a
     * JSON error shows the error dialog.
     */
    public void onBackgroundResponse(String response) {
        // the response is Base64 encoded twice
        byte[] decodeWord = Base64.decode(response, Base64.URL_SAFE);
        // The first decode yields text that is itself URL-safe Base64; the second decode yields
        // the UTF-8 JSON text.
        byte[] decodedResponse = Base64.decode(new String(decodeWord, StandardCharsets.UTF_8), Base64.URL_SAFE);
        String responseObject = new String(decodedResponse, StandardCharsets.UTF_8);
        try {
            JSONObject object = new JSONObject(responseObject);
            // The array key comes from preferences. If the key is absent, getJSONArray throws and
            // the catch below shows the error dialog.
            JSONArray array = object.getJSONArray(settings.prefs.getString("field_39", ""));

            if (array.length() == 0) {
                // Like the error paths, this branch dismisses the loading dialog shown in onCreate.
                dismissLottieDialog();
                DialogUtils.Companion.showMessageDialog(this, getResources().getString(R.string.something_went_wrong));
            } else {
                // The loading dialog is not dismissed here; it stays until the callback or another
                // path dismisses it.
                ParseBackgroundsTask backgroundTask = new ParseBackgroundsTask(settings, array, new BackgroundsLoadedCallback(this));
                backgroundTask.execute();
            }

        }catch (Exception e){
            dismissLottieDialog();
            DialogUtils.Companion.showMessageDialog(this, getResources().getString(R.string.something_went_wrong));
            e.printStackTrace();
        }
    }

    /**
     * A network or server error gets the same handling as a bad response: the dialog is hidden and
     * a message is shown.
     */
    public void onBackgroundError(VolleyError error) {
        dismissLottieDialog();
        DialogUtils.Companion.showMessageDialog(this, getResources().getString(R.string.something_went_wrong));
        error.printStackTrace();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Handles four request codes: 1121 is a background returned by another screen with an optional
     * reward flag, 905 the camera, 907 the gallery, and 69 the uCrop result or cancel. The blocks
     * are checked one after another, not as one chain, and only the last pair is linked by
     * else-if.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The "bg_image" extra is converted by PathHelper.getLocalPath before use. A rewarded
        // result skips the interstitial entirely.
        if (resultCode == RESULT_OK && requestCode == 1121 && data != null) {
            String pathBg= data.getStringExtra("bg_image");
            // Kept in the field so the crop result for request 69 can also skip the interstitial.
            rewardedFromIntent=data.getBooleanExtra("isRewarded",false);
            if (rewardedFromIntent){
                if (mode.equals("user")) {
                    localImage=false;
                    bgPath= PathHelper.getLocalPath(pathBg);
                    returnResult();
                } else {
                    // In non-user mode the file is cropped first, and the interstitial decision
                    // moves to the crop result.
                    Uri uri = Uri.fromFile(new File(PathHelper.getLocalPath(pathBg)));
                    openCropper(uri);
                }

            }
            else{
                if (mode.equals("user")) {
                    localImage=false;
                    bgPath= PathHelper.getLocalPath(pathBg);

                    // 2 = AdMob, 3 = Facebook Audience Network
                    if (AdConfig.adType == 2) {
                        // When the ad is shown, returnResult is not called here; the
                        // AdMobInterstitialListener created in onCreate holds this activity.
                        if (interstitialAd != null && interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else
                            returnResult();
                    } else if (AdConfig.adType ==3) {
                        if (facebookInterstitialAd != null && facebookInterstitialAd.isAdLoaded()) {
                            facebookInterstitialAd.show();
                        } else
                            returnResult();
                    } else
                        returnResult();

                } else {
                    Uri uri = Uri.fromFile(new File(PathHelper.getLocalPath(pathBg)));
                    openCropper(uri);
                }

            }
        }
        // The camera has written to cameraFile. In user mode its file URI is returned directly
        // with "local" set to true, without an interstitial.
        if (resultCode == RESULT_OK && requestCode == 905) {
            Uri uri = Uri.fromFile(cameraFile);
            if (mode.equals("user")) {

                // Unlike returnResult, this sends the raw URI string and "local" true, without
                // PathHelper.
                Intent intent = new Intent();
                intent.putExtra("local", true);
                intent.putExtra("bg_image", uri.toString());


                setResult(RESULT_OK, intent);
                finish();
            } else {

                openCropper(uri);
            }
        }

        // The picker returns a content URI in data.getData(), which is handled the same way as the
        // camera result.
        if (resultCode == RESULT_OK && requestCode == 907) {
            if (data != null) {
                Uri uri = data.getData();
                if (mode.equals("user")) {
                    Intent intent = new Intent();
                    intent.putExtra("local", true);
                    intent.putExtra("bg_image", uri.toString());

                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    openCropper(uri);
                }
            }
        }

        // Cancelling the cropper clears both reward flags, so a later crop does not skip the
        // interstitial.
        if (resultCode == RESULT_CANCELED && requestCode == 69) {
            rewardedFromIntent = false;
            rewardPending = false;
        }

        if (resultCode == RESULT_OK && requestCode == 69) {
            // The output URI is the cache file that openCropper passed in as the destination.
            Uri uri = data.getParcelableExtra("com.yalantis.ucrop.OutputUri");
            if (uri != null) {
                bgPath = uri.toString();

                if (AdConfig.isNetworkAvailable(this)) {
                    // A reward from either source continues without an interstitial and clears its
                    // own flag, and the return keeps the ad branch below from running. Example:
                    // rewardedFromIntent true in a non-user mode opens the editor and then sets
                    // the flag to false.
                    if (rewardedFromIntent) {
                        if (mode.equals("user")) {
                            returnResult();
                        } else {
                            openPosterEditor();
                        }
                        rewardedFromIntent = false;
                        return;
                    } else if (rewardPending) {
                        if (mode.equals("user")) {
                            returnResult();
                        } else {
                            openPosterEditor();
                        }
                        rewardPending = false;
                        return;
                    }

                    // With no reward, the configured interstitial is shown if it has loaded;
                    // otherwise, or when adType is neither 2 nor 3, the poster editor opens at
                    // once.
                    if (AdConfig.adType == 2) {
                        if (interstitialAd != null && interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else
                            openPosterEditor();
                    } else if (AdConfig.adType == 3) {
                        if (facebookInterstitialAd != null && facebookInterstitialAd.isAdLoaded()) {
                            facebookInterstitialAd.show();
                        } else
                            openPosterEditor();
                    } else
                        openPosterEditor();
                } else {
                    Toast.makeText(this, "Make sure you are connected to internet!!", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Something went wrong!!!", Toast.LENGTH_SHORT).show();
            }

        } else if (resultCode == 96) {
            // crop error result
            Toast.makeText(this,"Something went wrong!!!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Checks storage permission like onBgSelected, then opens a full-screen dialog with a
     * three-column grid of colours. The custom button switches to a free colour picker.
     */
    public void onPaletteClick(View view){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // Same rule as in onBgSelected, but the settings dialog is built here instead of
                // through DialogUtils.showPermissionDialog.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                    builder.customView(R.layout.permission_dialog, false);
                    builder.a(0);
                    builder.f0 = 0;
                    MaterialDialog dialog = builder.show();
                    TextView cancel = dialog.findViewById(R.id.btn_cancel);
                    TextView setting = dialog.findViewById(R.id.btn_settings);

                    cancel.setOnClickListener(new DismissDialogListener(dialog));

                    setting.setOnClickListener(v -> {
                        DialogUtils.onSettingsClicked(dialog, ThumbSelectBgActivity.this, v);
                    });

                } else {
                    requestPermissions(new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            0);
                }
                return;
            }
        }
        // A plain Dialog with its own theme and animation, separate from the activity window.
        Dialog dialog = new Dialog(this, R.style.DialogTheme);
        dialog.setContentView(R.layout.color_layout);
        Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.DialogAnimation_2;
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ImageView back = dialog.findViewById(R.id.tv_back);
        ImageView custom = dialog.findViewById(R.id.tv_custom);

        back.setOnClickListener(v -> dialog.dismiss());

        custom.setOnClickListener(v -> showColorPicker(dialog, v));

        RecyclerView recyclerView = dialog.findViewById(R.id.rv_sub_list);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Screen width minus 42 dp of spacing. Example: 1080 px wide at density 3 gives 1080 − 126
        // = 954.
        float value = displayMetrics.widthPixels - getResources().getDisplayMetrics().density * 42;
        // The cast applies before the integer division, so 954 gives 318. The height keeps a
        // 507:700 shape: 318 × 700 / 507 = 439.
        int itemWidth = (int) value / 3;
        int itemHeight = (itemWidth * 700) / 507;

        // The adapter reports taps to onColorSelected with the colour string.
        ColorAdapter colorAdapter = new ColorAdapter(this, itemWidth, itemHeight, this::onColorSelected);


        recyclerView.setAdapter(colorAdapter);


        dialog.show();
    }
    /**
     * Fills a 480×800 bitmap with the picked colour and saves it as a JPEG through SaveBitmapTask.
     * ColorSavedCallback gets this activity to continue. The colour string must be in a form
     * Color.parseColor accepts, such as "#RRGGBB", or it throws.
     */
    public void onColorSelected(String color, boolean isPaid) {
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.parseColor(color));

        // This is the same file path onCameraClick uses for the camera capture.
        String path = new File(Environment.getExternalStorageDirectory(), ".temp.jpg").getPath();
        SaveBitmapTask saveFileTask = new SaveBitmapTask(bitmap, path, new ColorSavedCallback(this));
        saveFileTask.execute();
    }
    /**
     * Starts ThumbPosterActivity with the chosen background. This activity is not finished, so
     * going back from the editor returns here.
     */
    public final void openPosterEditor(){
        Intent intent = new Intent(this, ThumbPosterActivity.class);
        intent.putExtra("bg_path", bgPath);
        intent.putExtra("loadUserFrame", true);
        intent.putExtra("Temp_Type", "MY_TEMP");
        startActivity(intent);
    }

    /**
     * Builds the uCrop intent directly from its extra keys. Each crop writes to the same cache
     * file, replacing the previous one. The result comes back to onActivityResult under request
     * code 69.
     */
    public final void openCropper(Uri sourceUri) {
        Uri destinationUri = Uri.fromFile(new File(getCacheDir(), "SampleCropImage.png"));

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.yalantis.ucrop.InputUri", sourceUri);
        bundle.putParcelable("com.yalantis.ucrop.OutputUri", destinationUri);

        Bundle bundle2 = new Bundle();
        bundle2.putInt("com.yalantis.ucrop.ToolbarColor", ContextCompat.getColor(this, R.color.white));
        bundle2.putInt("com.yalantis.ucrop.StatusBarColor", ContextCompat.getColor(this, R.color.white));
        bundle2.putInt("com.yalantis.ucrop.UcropRootViewBackgroundColor", ContextCompat.getColor(this, R.color.colorback));

        AspectRatio[] ratios = new AspectRatio[8];
        ratios[0] = new AspectRatio("1:1", 1, 1);
        ratios[1] = new AspectRatio("3:2", 3, 2);
        ratios[2] = new AspectRatio("2:3", 2, 3);
        ratios[3] = new AspectRatio("4:3", 4, 3);
        ratios[4] = new AspectRatio("3:4", 3, 4);
        ratios[5] = new AspectRatio("16:9", 16, 9);
        ratios[6] = new AspectRatio("5:4", 5, 4);
        ratios[7] = new AspectRatio("4:5", 4, 5);

        // Index 1 in the options list, so 3:2 is preselected.
        bundle2.putInt("com.yalantis.ucrop.AspectRatioSelectedByDefault", 1);
        bundle2.putParcelableArrayList("com.yalantis.ucrop.AspectRatioOptions", new ArrayList<>(Arrays.asList(ratios)));
        bundle.putAll(bundle2);
        intent.setClass(this, UCropActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 69);
    }

    /**
     * Passes bgPath through PathHelper.getLocalPath again before returning it with the "local"
     * flag, then finishes this screen.
     */
    public final void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("local", localImage);
        intent.putExtra("bg_image", PathHelper.getLocalPath(bgPath));

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Creates a new dialog on each call, with a transparent window background and no cancel
     * option, so only code can close it.
     */
    public final void showLottieDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.customView(R.layout.lottie_anim_dialog,false);
        builder.a(0);
        builder.f0=0;
       lottieDialog = new MaterialDialog(builder);
        Objects.requireNonNull(lottieDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);

        lottieDialog.setCancelable(false);
        lottieDialog.show();
    }
    /**
     * Needs camera and storage permission. The rationale check looks only at the two storage
     * permissions. Once granted, the camera writes through a FileProvider content URI into
     * cameraFile.
     */
    public void onCameraClick(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                    builder.customView(R.layout.permission_dialog, false);
                    builder.a(0);
                    builder.f0 = 0;
                    MaterialDialog dialog = builder.show();
                    TextView cancel = dialog.findViewById(R.id.btn_cancel);
                    TextView setting = dialog.findViewById(R.id.btn_settings);

                    cancel.setOnClickListener(new DismissDialogListener(dialog));

                    setting.setOnClickListener(v -> {
                        DialogUtils.onSettingsClicked(dialog, ThumbSelectBgActivity.this, v);
                    });


                } else {
                    requestPermissions(new String[]{
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            0);
                }
                return;
            }
        }

        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraFile = new File(Environment.getExternalStorageDirectory(), ".temp.jpg");
        // The authority must match a provider declared for this app, or getUriForFile throws.
        Uri outputFileUri = FileProvider.getUriForFile(this,
                "com.jallero.covermaker.provider",
                cameraFile);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        startActivityForResult(captureIntent, 905);
    }
    /**
     * Opens a chooser for ACTION_PICK on images; the result returns under request code 907.
     */
    public void onGalleryClick(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                    builder.customView(R.layout.permission_dialog, false);
                    builder.a(0);
                    builder.f0 = 0;
                    MaterialDialog dialog = builder.show();
                    TextView cancel = dialog.findViewById(R.id.btn_cancel);
                    TextView setting = dialog.findViewById(R.id.btn_settings);

                    cancel.setOnClickListener(new DismissDialogListener(dialog));

                    setting.setOnClickListener(v -> {
                        DialogUtils.onSettingsClicked(dialog, ThumbSelectBgActivity.this, v);
                    });

                } else {
                    requestPermissions(new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            0);
                }
                return;
            }
        }

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(intent,
                getResources().getString(R.string.select_picture)), 907);
    }

    /**
     * Releases the rewarded video and the Facebook interstitial before the activity is torn down.
     */
    @Override
    public void onDestroy() {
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
        // The rewarded video is forwarded the activity's pause, and onResume forwards the resume,
        // as the AdMob API expects.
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

    /**
     * The video is shown as soon as it loads, so loadRewardedVideo does not need to show it.
     */
    @Override
    public void onRewardedVideoAdLoaded() {
        hideProgressDialog();
        rewardedVideoAd.show();
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
        hideProgressDialog();
    }

    /**
     * Downloads the paid background only if the reward was granted; closing the video early leaves
     * rewardPending false and nothing happens. rewardPending stays true afterwards, so the crop
     * result skips the interstitial.
     */
    @Override
    public void onRewardedVideoAdClosed() {

        hideProgressDialog();
        if (rewardPending) {
            // The same list object as selectedBgPaths, holding the one picked path.
            ArrayList<String> paths = selectedBgPaths;
            showLottieDialog();
            DownloadBackgroundsTask saveWallpaperTask = new DownloadBackgroundsTask(this,
                    paths,
                    new AdFlowCallback() {
                        @Override
                        public void onFailure() {
                            Toast.makeText(ThumbSelectBgActivity.this, "Something went wrong!!!", Toast.LENGTH_SHORT).show();
                            hideLottieDialog(ThumbSelectBgActivity.this);
                        }

                        @Override
                        public void onSuccess() {

                            hideLottieDialog(ThumbSelectBgActivity.this);
                            if (mode.equals("user")) {
                                localImage = false;
                                bgPath = PathHelper.getLocalPath(paths.get(0));
                                // In user mode an interstitial may still be shown after the
                                // rewarded video, following the same adType rule.
                                if (AdConfig.adType == 2) {
                                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                                        interstitialAd.show();
                                    } else
                                        returnResult();
                                } else if (AdConfig.adType == 3) {
                                    if (facebookInterstitialAd != null && facebookInterstitialAd.isAdLoaded()) {
                                        facebookInterstitialAd.show();
                                    } else
                                        returnResult();
                                } else
                                    returnResult();
                            } else {

                                Uri uri = Uri.fromFile(new File(PathHelper.getLocalPath(paths.get(0))));
                                openCropper(uri);
                            }
                        }
                    });
            saveWallpaperTask.execute();
        }

    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Set both here and in onRewardedVideoCompleted. onRewardedVideoAdClosed acts only when
        // this is true. It is cleared by a new pick, a crop result, a crop cancel or a failed
        // load.
        rewardPending = true;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Toast.makeText(this, "failed", Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears the reward, hides the progress dialog and tells the user; the pick has to be made
     * again.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        rewardPending = false;
        hideProgressDialog();
        Toast.makeText(this,"Something went wrong!!!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Does nothing when no progress dialog exists or it is already hidden.
     */
    public final void hideProgressDialog() {
        if(loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    /**
     * Shows a progress dialog, destroys any earlier rewarded instance, then loads a fresh one with
     * this activity as listener. The callbacks onRewardedVideoAdLoaded or
     * onRewardedVideoAdFailedToLoad continue the flow.
     */
    public void loadRewardedVideo(MaterialDialog defaultDialog) {
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage("Loading...");
        loadingDialog.show();
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy(this);
        }
        // MobileAds returns a shared rewarded instance, so the listener is set again on every
        // load.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        rewardedVideoAd.loadAd(AdConfig.admobRewardedId,
                new AdRequest.Builder().build());

        if (defaultDialog!=null && defaultDialog.isShowing())
            defaultDialog.dismiss();
    }
    @Override
    public void onRewardedVideoCompleted() {
        // Sets the same flag as onRewarded, so completing the video counts as a reward too.
        rewardPending = true;
    }
    /**
     * Closes the palette dialog and opens an AmbilWarna picker that starts at cyan;
     * ColorPickerListener gets this activity.
     */
    public void showColorPicker(Dialog dialog, View view) {
        dialog.dismiss();

        AmbilWarnaDialog colorPickerDialog = new AmbilWarnaDialog(this, Color.CYAN,
                new ColorPickerListener(this));
        colorPickerDialog.show();
    }

    /**
     * Download path for free backgrounds. It shows the loading dialog, downloads the paths, then
     * returns the local file in user mode, with an optional interstitial first, or crops it in any
     * other mode.
     */
    public final void processBackgrounds(ArrayList<String> paths) {
        showLottieDialog();
        DownloadBackgroundsTask saveWallpaperTask = new DownloadBackgroundsTask(this,
                paths,
                new AdFlowCallback() {
                    @Override
                    public void onFailure() {
                        Toast.makeText(ThumbSelectBgActivity.this, "Something went wrong!!!", Toast.LENGTH_SHORT).show();
                        hideLottieDialog(ThumbSelectBgActivity.this);
                    }

                    @Override
                    public void onSuccess() {
                        hideLottieDialog(ThumbSelectBgActivity.this);
                        if (mode.equals("user")) {
                            localImage = false;
                            // The result uses the local copy of the first path, which getLocalPath
                            // maps from the picked entry.
                            bgPath = PathHelper.getLocalPath(paths.get(0));
                            if (AdConfig.adType == 2) {
                                if (interstitialAd != null && interstitialAd.isLoaded()) {
                                    interstitialAd.show();
                                } else
                                    returnResult();
                            } else if (AdConfig.adType == 3) {
                                if (facebookInterstitialAd != null && facebookInterstitialAd.isAdLoaded()) {
                                    facebookInterstitialAd.show();
                                } else
                                    returnResult();
                            } else
                                returnResult();
                        } else {

                            Uri uri = Uri.fromFile(new File(PathHelper.getLocalPath(paths.get(0))));
                            openCropper(uri);
                        }
                    }
                });
        saveWallpaperTask.execute();
    }

    /**
     * Static wrapper used from the anonymous callbacks to hide the loading dialog of the given
     * activity.
     */
    public static void hideLottieDialog(ThumbSelectBgActivity selectBgActivity) {
        selectBgActivity.dismissLottieDialog();
    }
    /**
     * Does nothing when no loading dialog exists or it is already hidden.
     */
    public final void dismissLottieDialog() {
        if (lottieDialog != null && lottieDialog.isShowing()) {
            lottieDialog.dismiss();
        }
    }
}
