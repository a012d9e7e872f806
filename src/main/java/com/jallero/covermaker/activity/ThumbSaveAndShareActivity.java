/*
 * Shows a finished image whose file path comes in the launching intent, and lets the user print it
 * or send it to other apps through a FileProvider content URI. On API 23 and up, each print, share
 * or remove-watermark tap first checks both storage permissions. If one is missing, the tap either
 * stores its action in pendingAction and asks for the permissions, or shows a dialog that leads to
 * the app settings. After a grant, onRequestPermissionsResult replays the stored action. The
 * remove-watermark path runs a reward dialog, then showRewardedAd, then the ad listener callbacks
 * here, which set rewarded. When the ad closes with rewarded set, CopyPremiumImageTask copies
 * premium.png from the app-private imageDir over imagePath and refreshes the preview.
 */
package com.jallero.covermaker.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.print.PrintHelper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jallero.covermaker.R;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import app.poster.callback.RewardDialogAction;
import app.poster.core.util.AdConfig;
import app.poster.core.util.AppPrefs;
import app.poster.core.util.DialogUtils;
import app.poster.core.util.DismissDialogListener;
import app.poster.util.RewardCancelListener;
import app.poster.util.RewardWatchListener;


import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

/**
 * Serves as the click listener for every button except the watermark row and as the rewarded-ad
 * listener, so one instance owns the shared state: imagePath, pendingAction, rewarded and the ad
 * objects.
 */
public class ThumbSaveAndShareActivity extends AppCompatActivity implements View.OnClickListener, RewardedVideoAdListener {

    public ImageView previewImage;
    public ImageView backButton;
    public LinearLayout headerLayout;
    public LinearLayout printLayout;
    public RelativeLayout removeWatermarkLayout;
    public ImageView whatsappIcon;
    public ImageView facebookIcon;
    public ImageView hikeIcon;
    public ImageView instagramIcon;
    public ImageView moreIcon;
    public RelativeLayout adLayout;
    /**
     * Used in onCreate to read and write the "ratingGiven" flag that decides whether the rating
     * prompt appears.
     */
    public AppPrefs prefHelper;
    /**
     * Read from the "imagePath" intent extra in onCreate. Preview, print and every share read the
     * file at this path, and CopyPremiumImageTask writes the premium copy over the same file.
     */
    public String imagePath;
    /**
     * Stays null until showRewardedAd first runs, which is why each lifecycle override checks it
     * before forwarding pause, resume or destroy.
     */
    public RewardedVideoAd rewardedVideoAd;
    /**
     * Set by onRewarded and by onRewardedVideoCompleted, and cleared only in
     * onRewardedVideoAdFailedToLoad. onRewardedVideoAdClosed reads it to decide whether to start
     * the copy.
     */
    public boolean rewarded = false;
    /**
     * A new dialog is built in each showRewardedAd call. hideProgressDialog closes it when the ad
     * loads, starts or fails to load.
     */
    public ProgressDialog progressDialog;
    /**
     * Holds the key of the action to replay after a permission grant: "print", "whatsapp",
     * "facebook", "hike", "instagram", "iv_more" or "watermark", each matching a case in
     * onRequestPermissionsResult. The empty start value matches no case, so a result with nothing
     * stored does nothing. It is not cleared after a replay.
     */
    public String pendingAction = "";

    /**
     * Static, so the OK-button lambda in the inner task can reach it through the class name. It
     * just closes the dialog it is given.
     */
    public static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Decodes the current file at imagePath on each call, so a watermark-free copy written by
     * CopyPremiumImageTask is what gets printed. Fit mode scales the whole image onto the page
     * without cropping.
     */
    public final void printImage() {
        PrintHelper printHelper = new PrintHelper(this);
        printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        // If the file can't be decoded, the bitmap is null and nothing happens, with no message to
        // the user.
        if (bitmap != null) {
            // Orientation follows the bitmap: 1920x1080 prints landscape, while 1080x1920 and a
            // square 1080x1080 print portrait.
            // "poster_maker.jpg" is used both as the print job name and as the document name.
            printHelper.printBitmap("poster_maker.jpg", bitmap);
        }
    }

    public void shareToApp(String packageName, String msgText,final boolean moreApp) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("image/*");
        // The link is built from the runtime package name, so it always points at this app's own
        // store page.
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());

        Uri contentUri;
        // The authority must match a provider declared in the manifest, and the file must lie
        // under a path that provider is set up for. Otherwise FileProvider throws
        // IllegalArgumentException here, outside the try below.
        contentUri = FileProvider.getUriForFile(this, "com.jallero.covermaker.provider", new File(imagePath));
        // Receiving apps read the image through the content URI rather than through a raw file
        // path.
        intent.putExtra(Intent.EXTRA_STREAM, contentUri);
        if(moreApp)
            startActivity(Intent.createChooser(intent,"Share Image using"));
        else{
            try {
                // setPackage limits resolution to that one app, so if it isn't installed no other
                // app is used as a fallback.
                intent.setPackage(packageName);
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(this, msgText, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Routes every registered button by view id. Each print and share case follows one pattern. On
     * API 23 and up, missing either storage permission leads to the rationale branch, and the
     * action runs only when both are granted. Below API 23, permissions are granted at install
     * time, so the action runs at once.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ic_back:
                // The back icon uses the default back handling, which finishes the activity.
                onBackPressed();
                break;
            case R.id.ic_print_ll:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The OR means both READ and WRITE must already be granted before printing
                    // goes ahead without a request.
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // When the rationale check is false for both permissions, the settings dialog is shown
                        // instead of a request. pendingAction is not set on this path, so
                        // returning from settings does not resume the action.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(ThumbSaveAndShareActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && !ActivityCompat.shouldShowRequestPermissionRationale(ThumbSaveAndShareActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            // No rationale to show: offer to open the app settings
                            MaterialDialog.Builder adb = new MaterialDialog.Builder(ThumbSaveAndShareActivity.this);
                            adb.customView(R.layout.permission_dialog, false);
                            adb.a(0);
                            adb.f0 = 0;
                            // show() builds and displays the dialog and returns it, so the buttons
                            // of its custom layout can be looked up next.
                            final MaterialDialog dialog = adb.show();

                            TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
                            TextView btnSettings = dialog.findViewById(R.id.btn_settings);

                            // Cancel only closes the dialog. Settings hands the dialog and this
                            // activity to DialogUtils.
                            btnCancel.setOnClickListener(new DismissDialogListener(dialog));
                            btnSettings.setOnClickListener(v -> DialogUtils.onSettingsClicked(dialog, this, v));
                        } else {
                            // Stored before the request so that the asynchronous result can tell
                            // which tap to redo.
                            pendingAction = "print";
                            String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            // Request code 0 is shared by every request in this class. The result
                            // handler ignores the code and dispatches on pendingAction alone.
                            requestPermissions(permission,0);
                        }
                    } else {
                        // Both permissions are already held, so printing starts at once.
                        printImage();
                    }
                } else {
                    printImage();
                }
                break;

            // Same permission gate as print, but it stores its own key and shares to one fixed app
            // package.
            case R.id.iv_whatsapp:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(ThumbSaveAndShareActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && !ActivityCompat.shouldShowRequestPermissionRationale(ThumbSaveAndShareActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            // No rationale to show: offer to open the app settings
                            MaterialDialog.Builder adb = new MaterialDialog.Builder(ThumbSaveAndShareActivity.this);
                            adb.customView(R.layout.permission_dialog, false);
                            adb.a(0);
                            adb.f0 = 0;
                            final MaterialDialog dialog = adb.show();

                            TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
                            TextView btnSettings = dialog.findViewById(R.id.btn_settings);

                            btnCancel.setOnClickListener(new DismissDialogListener(dialog));
                            btnSettings.setOnClickListener(v -> DialogUtils.onSettingsClicked(dialog, this, v));
                        } else {
                            pendingAction = "whatsapp";
                            String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            requestPermissions(permission,0);
                        }
                    }
                    else{
                        // The message passed here is shown only if no activity in that package
                        // takes the intent.
                        shareToApp("com.whatsapp", "WhatsApp doesn't installed!",false);
                    }
                } else {
                    shareToApp("com.whatsapp", "WhatsApp doesn't installed!",false);
                }

                break;
            // Same gate, with its own key and target package.
            case R.id.iv_facebook:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(ThumbSaveAndShareActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && !ActivityCompat.shouldShowRequestPermissionRationale(ThumbSaveAndShareActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            // No rationale to show: offer to open the app settings
                            MaterialDialog.Builder adb = new MaterialDialog.Builder(ThumbSaveAndShareActivity.this);
                            adb.customView(R.layout.permission_dialog, false);
                            adb.a(0);
                            adb.f0 = 0;
                            final MaterialDialog dialog = adb.show();

                            TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
                            TextView btnSettings = dialog.findViewById(R.id.btn_settings);

                            btnCancel.setOnClickListener(new DismissDialogListener(dialog));
                            btnSettings.setOnClickListener(v -> DialogUtils.onSettingsClicked(dialog, this, v));
                        } else {
                            pendingAction = "facebook";
                            String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            requestPermissions(permission,0);
                        }
                    } else{
                        shareToApp("com.facebook.katana", "Facebook doesn't installed!", false);
                    }
                } else {
                    shareToApp("com.facebook.katana", "Facebook doesn't installed!", false);
                }

                break;
            // Same gate, with its own key and target package.
            case R.id.iv_hike:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(ThumbSaveAndShareActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && !ActivityCompat.shouldShowRequestPermissionRationale(ThumbSaveAndShareActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            // No rationale to show: offer to open the app settings
                            MaterialDialog.Builder adb = new MaterialDialog.Builder(ThumbSaveAndShareActivity.this);
                            adb.customView(R.layout.permission_dialog, false);
                            adb.a(0);
                            adb.f0 = 0;
                            final MaterialDialog dialog = adb.show();

                            TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
                            TextView btnSettings = dialog.findViewById(R.id.btn_settings);

                            btnCancel.setOnClickListener(new DismissDialogListener(dialog));
                            btnSettings.setOnClickListener(v -> DialogUtils.onSettingsClicked(dialog, this, v));
                        } else {
                            pendingAction = "hike";
                            String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            requestPermissions(permission,0);
                        }
                    } else{
                        shareToApp("com.bsb.hike", "Hike doesn't installed!", false);
                    }
                } else {
                    shareToApp("com.bsb.hike", "Hike doesn't installed!",  false);
                }
                break;
            // Same gate, with its own key and target package.
            case R.id.iv_instagram:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(ThumbSaveAndShareActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && !ActivityCompat.shouldShowRequestPermissionRationale(ThumbSaveAndShareActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            // No rationale to show: offer to open the app settings
                            MaterialDialog.Builder adb = new MaterialDialog.Builder(ThumbSaveAndShareActivity.this);
                            adb.customView(R.layout.permission_dialog, false);
                            adb.a(0);
                            adb.f0 = 0;
                            final MaterialDialog dialog = adb.show();

                            TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
                            TextView btnSettings = dialog.findViewById(R.id.btn_settings);

                            btnCancel.setOnClickListener(new DismissDialogListener(dialog));
                            btnSettings.setOnClickListener(v -> DialogUtils.onSettingsClicked(dialog, this, v));
                        } else {
                            pendingAction = "instagram";
                            String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            requestPermissions(permission,0);
                        }
                    } else{
                        shareToApp("com.instagram.android", "Instagram doesn't installed!", false);
                    }
                } else {
                    shareToApp("com.instagram.android", "Instagram doesn't installed!",  false);
                }

                break;

            // Opens the system chooser instead of one app. The empty package and message are never
            // read because moreApp is true.
            case R.id.iv_more:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(ThumbSaveAndShareActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && !ActivityCompat.shouldShowRequestPermissionRationale(ThumbSaveAndShareActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            // No rationale to show: offer to open the app settings
                            MaterialDialog.Builder adb = new MaterialDialog.Builder(ThumbSaveAndShareActivity.this);
                            adb.customView(R.layout.permission_dialog, false);
                            adb.a(0);
                            adb.f0 = 0;
                            final MaterialDialog dialog = adb.show();

                            TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
                            TextView btnSettings = dialog.findViewById(R.id.btn_settings);

                            btnCancel.setOnClickListener(new DismissDialogListener(dialog));
                            btnSettings.setOnClickListener(v -> DialogUtils.onSettingsClicked(dialog, this, v));
                        } else {
                            // This key repeats the view id's name, and the result handler matches
                            // on exactly this string.
                            pendingAction = "iv_more";
                            String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            requestPermissions(permission,0);
                        }
                    } else{
                        shareToApp("", "",  true);
                    }
                } else {
                    shareToApp("", "", true);
                }
                break;
            // Ids not listed above are ignored.
            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_save_and_share);
        AdSettings.addTestDevice("TEST_DEVICE_HASH_PLACEHOLDER");

        // View lookups must follow setContentView, since findViewById searches the layout that
        // call just inflated.
        removeWatermarkLayout = findViewById(R.id.remove_wm_ll);
        adLayout = findViewById(R.id.rl_ad);
        previewImage = findViewById(R.id.preview_image);
        backButton = findViewById(R.id.ic_back);
        headerLayout = findViewById(R.id.txt_head_ll);
        printLayout = findViewById(R.id.ic_print_ll);
        whatsappIcon = findViewById(R.id.iv_whatsapp);
        facebookIcon = findViewById(R.id.iv_facebook);
        hikeIcon = findViewById(R.id.iv_hike);
        instagramIcon = findViewById(R.id.iv_instagram);
        moreIcon = findViewById(R.id.iv_more);

        getSharedPreferences("MyPref", MODE_PRIVATE).edit();
        PreferenceManager.getDefaultSharedPreferences(this);
        prefHelper = new AppPrefs(this);
        // The path extra goes into a field because print, share and the premium copy all read it
        // later.
        imagePath = getIntent().getStringExtra("imagePath");
        // Defaults to false when the extra is absent, so the watermark row then stays visible.
        boolean premiumPoster = getIntent().getBooleanExtra("premiumPoster", false);
        // The image is decoded once here for the preview. After a successful premium copy it is
        // decoded again in onPostExecute.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        previewImage.setImageBitmap(bitmap);

        backButton.setOnClickListener(this);
        printLayout.setOnClickListener(this);
        whatsappIcon.setOnClickListener(this);
        facebookIcon.setOnClickListener(this);
        hikeIcon.setOnClickListener(this);
        instagramIcon.setOnClickListener(this);
        moreIcon.setOnClickListener(this);

        // Premium posters have no watermark, so the remove-watermark row is hidden for them.
        if (premiumPoster)
            removeWatermarkLayout.setVisibility(View.GONE);
        else
            removeWatermarkLayout.setVisibility(View.VISIBLE);

        // The ad container becomes visible even when no banner is added below, for example when
        // offline.
        adLayout.setVisibility(View.VISIBLE);
        // A banner is built only when the network is available and the configured unit id is not
        // exactly a single space.
        if (AdConfig.isNetworkAvailable(this) && !AdConfig.bannerAdUnitId.equals(" ")) {
            Log.e("run BannerAdunitID", " == " + AdConfig.bannerAdUnitId);
            if (!AdConfig.bannerAdUnitId.equals(" ")) {
                AdView adView = new AdView(this);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(AdConfig.bannerAdUnitId);
                adView.loadAd(new AdRequest.Builder().addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").build());
                // The banner keeps its own size, centred horizontally.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                adLayout.addView(adView, layoutParams);
            }
        }

        // A method reference sends this row's taps to onRemoveWatermarkClick instead of onClick.
        removeWatermarkLayout.setOnClickListener(this::onRemoveWatermarkClick);

        // The prompt appears on each creation of this screen until "ratingGiven" is true. Only
        // button2 stores that value. button1 just closes the prompt, so it returns next time.
        if(!prefHelper.prefs.getBoolean("ratingGiven",false)){
            // custom dialog
            final Dialog ratingDialog = new Dialog(ThumbSaveAndShareActivity.this);
            ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background lets the layout's own shape show. requireNonNull
            // fails right here if the dialog has no window.
            Objects.requireNonNull(ratingDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ratingDialog.setContentView(R.layout.rating_dialog);
            TextView button1 = ratingDialog.findViewById(R.id.button1);
            TextView button2 = ratingDialog.findViewById(R.id.button2);

            button1.setOnClickListener(v->ratingDialog.dismiss());

            button2.setOnClickListener(v-> {
                ratingDialog.dismiss();
                prefHelper.putBoolean("ratingGiven",true);
                // Opens this app's store page with ACTION_VIEW after the flag is saved.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
            });

            ratingDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        // Only an ad created by showRewardedAd needs releasing. It is destroyed before the
        // activity itself goes away.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy(ThumbSaveAndShareActivity.this);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Keeps the rewarded ad's playback in step with the activity. Skipped when no ad has been
        // created.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.pause(ThumbSaveAndShareActivity.this);
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The stored action runs only when the first result is granted: the share, print or
        // remove-watermark tap that asked for the permission is done again.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // There is no default case, so an empty or unknown key does nothing.
            switch (pendingAction){
                case "print":
                    printImage();
                    break;
                case "whatsapp":
                    shareToApp("com.whatsapp", "WhatsApp doesn't installed!",  false);
                    break;
                case "facebook":
                    shareToApp("com.facebook.katana", "Facebook doesn't installed!",  false);
                    break;
                case "hike":
                    shareToApp("com.bsb.hike", "Hike doesn't installed!",  false);
                    break;
                case "instagram":
                    shareToApp("com.instagram.android", "Instagram doesn't installed!",  false);
                    break;
                case "iv_more":
                    shareToApp("", "",  true);
                    break;
                case "watermark":
                    // Calls the click handler again. It rechecks the permissions, now finds them
                    // granted, and opens the reward dialog.
                    onRemoveWatermarkClick(removeWatermarkLayout);
                    break;
            }
        }

    }

    @Override
    public void onResume() {
        // Resumes the ad paused in onPause, when one exists.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.resume(ThumbSaveAndShareActivity.this);
        }
        super.onResume();
    }

    /**
     * Only the flag is set here. The copy waits for the close callback, so the ad finishes before
     * the file changes.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        rewarded = true;
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Closing the ad before any reward callback leaves rewarded false, so nothing is copied.
        if (rewarded) {
            // The empty argument array is fine because doInBackground never reads its arguments.
            new CopyPremiumImageTask().execute(new String[0]);
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        // A failed load clears the flag, removes the loading spinner and shows a short toast, and
        // the reward is not granted.
        rewarded = false;
        hideProgressDialog();
        Toast.makeText(this, "Something went wrong!!!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // The spinner is removed before the ad is shown, because a loaded ad is shown at once.
        hideProgressDialog();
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
        // Hiding again here does nothing if onRewardedVideoAdLoaded already closed the dialog,
        // since hideProgressDialog checks isShowing.
        hideProgressDialog();
    }

    /**
     * Can be called from several callbacks in a row. The null and isShowing checks turn extra
     * calls, or calls made before any dialog exists, into no-ops.
     */
    public final void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /**
     * Has the shape of a RewardDialogAction, so the watermark dialog can hold it as a method
     * reference. It shows a spinner, replaces any earlier ad instance with one whose listener is
     * this activity, and starts a load. The outcome arrives in onRewardedVideoAdLoaded or
     * onRewardedVideoAdFailedToLoad.
     */
    public void showRewardedAd(MaterialDialog rewardDialog) {
            progressDialog = new ProgressDialog(this);
            // Not cancelable, so only the ad callbacks can close the spinner.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();

        if(rewardedVideoAd!=null){
            // The earlier instance is destroyed before the new one is fetched and given this
            // listener.
            rewardedVideoAd.destroy(this);
        }
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        // The rewarded unit id comes from AdConfig. The ad callbacks handle the rest.
        rewardedVideoAd.loadAd(AdConfig.admobRewardedId,new AdRequest.Builder().build());

        // The reward dialog is closed only after the load has started. The null and isShowing
        // checks allow a null or already-closed dialog.
        if (rewardDialog != null && rewardDialog.isShowing()){
            rewardDialog.dismiss();
        }
    }

    /**
     * Uses the same storage-permission gate as the share buttons, with the key "watermark". When
     * both permissions are held, or below API 23, it opens the reward dialog. Its watch button
     * leads to showRewardedAd and its cancel button only closes the dialog.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void onRemoveWatermarkClick(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(ThumbSaveAndShareActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && !ActivityCompat.shouldShowRequestPermissionRationale(ThumbSaveAndShareActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // No rationale to show: offer to open the app settings
                    MaterialDialog.Builder adb = new MaterialDialog.Builder(ThumbSaveAndShareActivity.this);
                    adb.customView(R.layout.permission_dialog, false);
                    adb.a(0);
                    adb.f0 = 0;
                    final MaterialDialog dialog = adb.show();

                    TextView btnCancel = dialog.findViewById(R.id.btn_cancel);
                    TextView btnSettings = dialog.findViewById(R.id.btn_settings);

                    btnCancel.setOnClickListener(new DismissDialogListener(dialog));
                    btnSettings.setOnClickListener(v -> DialogUtils.onSettingsClicked(dialog, this, v));
                } else {
                    pendingAction = "watermark";
                    String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    requestPermissions(permission,0);
                }
            } else {
                // The method reference adapts showRewardedAd to RewardDialogAction. cancelAction
                // closes the dialog only while it is showing.
                RewardDialogAction showAd = this::showRewardedAd;
                RewardDialogAction cancelAction = dialog -> {
                    if (dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                };

                MaterialDialog.Builder adb = new MaterialDialog.Builder(this);
                adb.customView(R.layout.reward_dialog, false);
                adb.a(0);
                adb.f0 = 0;
                // The reward_dialog layout must contain title, description, button1 and button2,
                // because each lookup result is used without a null check.
                MaterialDialog rewardDialog = adb.show();
                TextView title = rewardDialog.findViewById(R.id.title);
                TextView description = rewardDialog.findViewById(R.id.description);
                TextView btnCancel = rewardDialog.findViewById(R.id.button1);
                TextView btnWatchAd = rewardDialog.findViewById(R.id.button2);

                // The title and description are set in code, so the layout's own text is replaced.
                title.setText("Remove Watermark(One Time)");
                description.setText("Remove Watermark by watching Ads");

                // Each listener receives its action together with the dialog it is created with.
                btnWatchAd.setOnClickListener(new RewardWatchListener(showAd, rewardDialog));
                btnCancel.setOnClickListener(new RewardCancelListener(cancelAction, rewardDialog));
            }
        } else {
            // Below API 23 there is no runtime check, and the same reward dialog is built
            // directly.
            RewardDialogAction showAd = this::showRewardedAd;
            RewardDialogAction cancelAction = dialog -> {
                if (dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
            };

            MaterialDialog.Builder adb = new MaterialDialog.Builder(this);
            adb.customView(R.layout.reward_dialog, false);
            adb.a(0);
            adb.f0 = 0;
            MaterialDialog rewardDialog = adb.show();
            TextView title = rewardDialog.findViewById(R.id.title);
            TextView description = rewardDialog.findViewById(R.id.description);
            TextView btnCancel = rewardDialog.findViewById(R.id.button1);
            TextView btnWatchAd = rewardDialog.findViewById(R.id.button2);

            title.setText("Remove Watermark(One Time)");
            description.setText("Remove Watermark by watching Ads");

            btnWatchAd.setOnClickListener(new RewardWatchListener(showAd, rewardDialog));
            btnCancel.setOnClickListener(new RewardCancelListener(cancelAction, rewardDialog));
        }
    }

    /**
     * A raw AsyncTask. onPreExecute shows a loading dialog on the UI thread, doInBackground copies
     * the file off the UI thread and returns a Boolean, and onPostExecute closes the dialog and
     * updates the screen. As an inner class it reads imagePath and the views of this activity.
     */
    public class CopyPremiumImageTask extends AsyncTask {
        public MaterialDialog loadingDialog;

        @Override
        public Object doInBackground(Object[] objects) {
            InputStream in = null;
            OutputStream out = null;
            boolean result = false;
            ContextWrapper cw = new ContextWrapper(ThumbSaveAndShareActivity.this);
            // getDir opens, creating it if needed, the app-private directory named from "imageDir"
            // inside the app's data folder.
            String path = cw.getDir("imageDir", MODE_PRIVATE).toString();
            File directory = new File(path);
            File premiumImage = new File(directory, "premium.png");
            File file = new File(premiumImage.getPath());
            // The output is imagePath itself, so the shared image is replaced in place. Later
            // prints and shares send the new content.
            File output = new File(imagePath);

            int read = 0;
            // Copies in 1 KB chunks until read returns -1 at end of file. For example, a
            // 2,500-byte file takes reads of 1024, 1024 and 452, and then the loop ends.
            byte[] bytes = new byte[1024];
            try {
                // Overwrite the shared image with the watermark-free copy
                in = new FileInputStream(file);
                out = new FileOutputStream(output);
                while ((read = in.read(bytes)) > 0) {
                    out.write(bytes, 0, read);
                }
                in.close();
                out.close();

                // Becomes true only once both streams have closed without an exception. An absent
                // premium.png throws FileNotFoundException and leaves it false.
                result = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Returned boxed, and onPostExecute casts it back to boolean.
            return result;
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The loading dialog closes whether or not the copy succeeded.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // On failure nothing more happens: the watermark row stays and no message is shown.
            if ((boolean) result) {
                // Hiding the row stops the user from asking for the reward again for this image.
                removeWatermarkLayout.setVisibility(View.GONE);
                // The preview is decoded again from the overwritten file so that the new image
                // appears.
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                previewImage.setImageBitmap(bitmap);
                final Dialog savedDialog = new Dialog(ThumbSaveAndShareActivity.this, android.R.style.Theme_DeviceDefault_Dialog);
                savedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Not cancelable, so only its OK button closes it.
                savedDialog.setCancelable(false);
                savedDialog.setContentView(R.layout.premium_save_dialog);
                ((TextView) savedDialog.findViewById(R.id.btn_ok))
                        .setOnClickListener(v -> ThumbSaveAndShareActivity.dismissDialog(savedDialog, v));
                savedDialog.show();
            }
        }

        /**
         * Runs on the UI thread before doInBackground starts, so the loading dialog is visible
         * during the copy.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            MaterialDialog.Builder builder = new MaterialDialog.Builder(ThumbSaveAndShareActivity.this);
            builder.customView(R.layout.lottie_anim_dialog, false);
            builder.a(0);
            builder.f0 = 0;
            // The dialog is built from the builder without showing it, so its window background
            // and cancelable flag can be set before the show() call.
            loadingDialog = new MaterialDialog(builder);
            Objects.requireNonNull(loadingDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            // Not cancelable, so it stays up until onPostExecute closes it.
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }
    }
}
