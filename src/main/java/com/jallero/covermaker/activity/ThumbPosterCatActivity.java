/*
 * Shows a grid of poster template thumbnails fetched from a server, lets the user switch output
 * format and category, and on a pick fetches that template's full data. loadTemplates posts the
 * category and ratio, handleTemplateResponse decodes the reply and hands the array to
 * ItemClickDispatcher, and showThumbnails fills the list with a PosterThumbAdapter whose clicks
 * reach onThumbnailClicked. A pick may first wait for storage permissions or a rewarded video.
 * categoryId, templateId, pendingPremium, permissionRequested and rewardEarned carry that state
 * across those callbacks until fetchCoverTemplates runs. URLs and parameter keys come from stored
 * preferences, and a single loadingDialog field tracks the busy indicator across the async paths.
 */
package com.jallero.covermaker.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jallero.covermaker.R;
import com.jallero.covermaker.model.PosterCo;
import com.jallero.covermaker.model.PosterData;
import com.jallero.covermaker.model.Sticker_info;
import com.jallero.covermaker.model.Text_info;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import app.poster.core.adapter.PosterThumbAdapter;
import app.poster.core.util.RequestQueueHolder;
import app.poster.ui.PosterCatAdListener;
import app.poster.ui.PosterCatCallback;
import app.poster.core.callbacks.PosterCatFbAdListener;
import app.poster.ui.PosterCatItemListener;
import app.poster.core.task.ItemClickDispatcher;
import app.poster.core.task.TemplateDownloadTask;
import app.poster.core.util.AdConfig;
import app.poster.core.util.AppPrefs;
import app.poster.core.util.AppSetup;
import app.poster.core.util.DialogUtils;
import app.poster.util.DialogCloseListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements RewardedVideoAdListener itself, so loadRewardedAd registers this activity and the
 * reward callbacks below drive the premium flow.
 */
public class ThumbPosterCatActivity extends AppCompatActivity
        implements RewardedVideoAdListener {

  /**
   * Initial socket timeout in milliseconds for the template list request: 300000 ms, or five
   * minutes.
   */
  private static final int READ_TIMEOUT = 300000;
  /**
   * Action of the local broadcast that the receiver registered in onCreate listens for.
   */
  private static final String MY_FILTER = "com.jallero.covermaker";
  /**
   * Format of the last loadTemplates call. The defaults match the 16:9, 1280 by 720 load that
   * onCreate starts, and onCategorySelected reuses these fields.
   */
  public String aspectRatio = "16:9";
  public int imageWidth = 1280;
  public int imageHeight = 720;
  /**
   * Category of the last list load, which onCategorySelected compares against to skip reloads. A
   * pick that waits for permissions or an ad also overwrites it, so the later fetch uses the
   * picked category.
   */
  public int categoryId;
  public int templateId;
  public RecyclerView recyclerView;
  public RecyclerView categoryRecyclerView;
  public RelativeLayout categoryLayout;
  public ProgressDialog progressDialog;
  public MaterialDialog loadingDialog;
  public String categoryKey;
  public InterstitialAd mInterstitialAd;
  public com.facebook.ads.InterstitialAd fbInterstitialAd;
  public ArrayList<PosterCo> posterCoList;
  public ArrayList<Sticker_info> stickerList;
  public ArrayList<Text_info> textList;
  public boolean firstLoad = true;
  public ArrayList<PosterData> posterDataList = new ArrayList<>();
  public TextView headerText;
  public RelativeLayout typeLayout;
  public ArrayList<String> categoryNames = new ArrayList<>();
  public AppPrefs remoteConfig;
  public RewardedVideoAd rewardedVideoAd;
  /**
   * Set by onRewarded and onRewardedVideoCompleted and read in onRewardedVideoAdClosed and
   * fetchCoverTemplates. Each new pick and each failed ad load clears it.
   */
  public boolean rewardEarned = false;
  /**
   * Set when onThumbnailClicked requests permissions and cleared when a grant resumes the pick, so
   * unrelated grants trigger no fetch.
   */
  public boolean permissionRequested = false;
  /**
   * Premium flag saved with a pick that waits for permissions, and replayed into
   * onThumbnailClicked after the grant.
   */
  public boolean pendingPremium;
  /**
   * Registered in onCreate and unregistered in onDestroy.
   */
  public BroadcastReceiver receiver;

  /**
   * Starts ThumbPosterActivity in MY_TEMP mode with whatever posterCoList, stickerList and
   * textList hold at call time, sent as parcelable list extras under template, sticker and text.
   */
  public static void openMyTemplates(ThumbPosterCatActivity activity) {
    Intent intent = new Intent(activity, ThumbPosterActivity.class);
    intent.putParcelableArrayListExtra("template", activity.posterCoList);
    intent.putParcelableArrayListExtra("sticker", activity.stickerList);
    intent.putParcelableArrayListExtra("text", activity.textList);
    intent.putExtra("loadUserFrame", false);
    intent.putExtra("Temp_Type", "MY_TEMP");
    activity.startActivity(intent);
  }

  /**
   * Closes the loading dialog and installs a fresh adapter, so each call replaces the whole list.
   * Each thumbnail gets half the screen width after a 42 dp margin, with its height scaled to the
   * cWidth by cHeight shape; cWidth must not be zero.
   */
  public static void showThumbnails(ThumbPosterCatActivity activity,
      ArrayList<PosterData> list, int cWidth, int cHeight) {
    activity.dismissLoadingDialog();
    GridLayoutManager layoutManager = new GridLayoutManager(activity, 1);
    activity.recyclerView.setLayoutManager(layoutManager);
    DisplayMetrics metrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    float density = activity.getResources().getDisplayMetrics().density;
    // Example: a 1080 px wide screen at density 3 gives (1080 - 126) / 2 = 477 px. For 1280 by 720
    // the height is 720 * 477 / 1280 = 268 after integer division.
    int width = ((int) (metrics.widthPixels - (42 * density))) / 2;
    int height = (cHeight * width) / cWidth;
    // The method reference routes thumbnail clicks to onThumbnailClicked.
    PosterThumbAdapter catListAdapter =
        new PosterThumbAdapter(activity, list, width, height, activity::onThumbnailClicked);
    activity.recyclerView.setAdapter(catListAdapter);
    activity.recyclerView.invalidate();
  }

  /**
   * Static hook for helpers that hold the activity and need to close the loading dialog without
   * showing thumbnails.
   */
  public static void hideLoading(ThumbPosterCatActivity activity) {
    activity.dismissLoadingDialog();
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override public void onBackPressed() {
    // Routes the press through the dispatcher, so any registered back callbacks get it before the
    // default handling.
    getOnBackPressedDispatcher().onBackPressed();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_poster_cat);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // Registers a fixed test device id with the Facebook ad SDK.
    AdSettings.addTestDevice("6905D5553665BAEB21C20191B03EBCC8");
    remoteConfig = new AppPrefs(this);
    recyclerView = findViewById(R.id.recycler);
    categoryRecyclerView = findViewById(R.id.rv_cat_list);
    categoryLayout = findViewById(R.id.rl_select_cat);
    ImageView formatFilterButton = findViewById(R.id.ic_filter);
    ImageView categoryFilterButton = findViewById(R.id.ic_category_filter);
    headerText = findViewById(R.id.txthead);
    typeLayout = findViewById(R.id.type_ll);
    // Toggles the category panel only when online. A panel in any state other than GONE or VISIBLE
    // is left as is.
    categoryFilterButton.setOnClickListener(v -> {
      if (AdConfig.isNetworkAvailable(this)) {
        if (categoryLayout.getVisibility() == View.GONE) {
          categoryLayout.setVisibility(View.VISIBLE);
        } else if (categoryLayout.getVisibility() == View.VISIBLE) {
          categoryLayout.setVisibility(View.GONE);
        }
      } else {
        Toast.makeText(this, "Make sure you are connected to internet!!", Toast.LENGTH_SHORT).show();
      }
    });
    // Any touch on the thumbnail list hides the category panel. Returning false lets the list
    // still handle the touch and scroll.
    recyclerView.setOnTouchListener((view, motionEvent) -> {
      if (categoryLayout.getVisibility() == View.VISIBLE) categoryLayout.setVisibility(View.GONE);
      return false;
    });
    IntentFilter filter = new IntentFilter(MY_FILTER);
    receiver = new BroadcastReceiver() {
      @Override public void onReceive(Context context, Intent intent) {
        intent.getBooleanExtra("isNetworkAvailable", false);
      }
    };
    LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    formatFilterButton.setOnClickListener(this::openFilterMenu);
    showLoadingDialog();
    // The category key is read once from the field_t0 preference and reused by every later load
    // and fetch.
    categoryKey = remoteConfig.prefs.getString("field_t0", "");
    // First load: category 0 in 16:9 at 1280 by 720, matching the field defaults.
    loadTemplates(categoryKey, 0, "16:9", 1280, 720);
    // Any exception while setting up this interstitial is logged and ignored, so the Facebook
    // interstitial below is still created.
    try {
      mInterstitialAd = new InterstitialAd(this);
      // The ad is loaded only when an ad unit id is configured; otherwise mInterstitialAd is
      // created but never loaded.
      if (AdConfig.admobInterstitialId != null && !AdConfig.admobInterstitialId.isEmpty()) {
        mInterstitialAd.setAdUnitId(AdConfig.admobInterstitialId);
        mInterstitialAd.loadAd(new AdRequest.Builder().addTestDevice("6905D5553665BAEB21C20191B03EBCC8")
            .addTestDevice("E1102ABD39DBF8FA0B3F5BAD006E504B")
            .addTestDevice("13D258E9E7435ED345A9C77CEB3705B9")
            .build());
        mInterstitialAd.setAdListener(new PosterCatAdListener(this));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    fbInterstitialAd = new com.facebook.ads.InterstitialAd(this, AdConfig.facebookInterstitialId);
    fbInterstitialAd.loadAd();
    fbInterstitialAd.setAdListener(new PosterCatFbAdListener(this));
  }

  @Override public void onDestroy() {
    // Releases both ad objects and the receiver registered in onCreate before the activity goes
    // away.
    if (rewardedVideoAd != null) {
      rewardedVideoAd.destroy(this);
    }
    if (fbInterstitialAd != null) {
      fbInterstitialAd.destroy();
    }
    LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    super.onDestroy();
  }

  @Override public void onPause() {
    // Pause and resume reach the rewarded ad only after loadRewardedAd has created it.
    if (rewardedVideoAd != null) {
      rewardedVideoAd.pause(this);
    }
    super.onPause();
  }

  /**
   * Only the first grant result is checked, and the request code is ignored. The pick resumes
   * only when onThumbnailClicked asked for permission, and it uses the category and template it
   * stored in categoryId and templateId, and the premium flag in pendingPremium.
   */
  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    if (grantResults.length > 0
        && grantResults[0] == PackageManager.PERMISSION_GRANTED) { //READ
      if (permissionRequested) {
        permissionRequested = false;
        onThumbnailClicked(categoryId, templateId, pendingPremium);
      }
    }
  }

  @Override public void onResume() {
    // Settings are reloaded and reapplied on every resume, before super.onResume runs.
    AppSetup appSetup = new AppSetup(this);
    appSetup.loadSettings();
    appSetup.applySettings();
    if (rewardedVideoAd != null) {
      rewardedVideoAd.resume(this);
    }
    super.onResume();
  }

  @Override public void onRewarded(RewardItem reward) {
    rewardEarned = true;
  }

  @Override public void onRewardedVideoStarted() {
    // Closes the non-cancelable progress dialog from loadRewardedAd once playback begins.
    dismissProgressDialog();
  }

  /**
   * The fetch runs only if onRewarded or onRewardedVideoCompleted set the flag. A new pick or a
   * failed load clears it again.
   */
  @Override public void onRewardedVideoAdClosed() {
    if (rewardEarned) {
      fetchCoverTemplates(categoryKey, categoryId, templateId);
    }
  }

  @Override public void onRewardedVideoAdLeftApplication() {

  }

  @Override public void onRewardedVideoAdFailedToLoad(int i) {
    // Clearing the reward means a later close cannot trigger a fetch. Closing the progress dialog
    // matters because it cannot be cancelled by the user.
    rewardEarned = false;
    dismissProgressDialog();
    Toast.makeText(this, "Something went wrong!!!", Toast.LENGTH_SHORT).show();
  }

  @Override public void onRewardedVideoCompleted() {
    rewardEarned = true;
  }

  @Override public void onRewardedVideoAdLoaded() {
    dismissProgressDialog();
    // The ad is shown as soon as it loads, so the pick flow has no separate show step.
    rewardedVideoAd.show();
  }

  @Override public void onRewardedVideoAdOpened() {

  }

  /**
   * Does nothing when no progress dialog was ever created or it is already closed.
   */
  public final void dismissProgressDialog() {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  /**
   * categoryId holds the category of the last load, so picking the same category again does
   * nothing. The list is cleared before reloading so old thumbnails don't stay visible under the
   * loading dialog.
   */
  public final void onCategorySelected(int selectedId) {
    categoryLayout.setVisibility(View.GONE);
    if (AdConfig.isNetworkAvailable(this)) {
      if (categoryId == selectedId) return;
      recyclerView.setAdapter(null);
      showLoadingDialog();
      loadTemplates(categoryKey, selectedId, aspectRatio, imageWidth, imageHeight);
    } else {
      Toast.makeText(this, "Make sure you are connected to internet!!", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Only the dialog most recently created by showLoadingDialog is reachable here.
   */
  public final void dismissLoadingDialog() {
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
  }

  /**
   * Stores the requested category and output format in fields so later reloads and category picks
   * reuse them. The category is sent as the parameter under field_46.
   */
  public void loadTemplates(String catKey, int categoryId, String ratio, int tWidth, int tHeight) {
    // These fields are written before the request is sent, so they hold the requested format even
    // if the request later fails.
    this.categoryId = categoryId;
    aspectRatio = ratio;
    imageWidth = tWidth;
    imageHeight = tHeight;
    // A base URL plus two path parts, all read from preferences on each call.
    String url = remoteConfig.prefs.getString("field_t1", "")
        + remoteConfig.prefs.getString("field_34", "")
        + remoteConfig.prefs.getString("field_35", "");
    // tWidth and tHeight are captured from this call, so a response is handled with the format it
    // requested even if the fields change before it arrives.
    Request<String> request = new StringRequest(Request.Method.POST, url, (String response) -> {
      handleTemplateResponse(tWidth, tHeight, response);
    }, this::onRequestError) {
      // Volley calls getParams when it builds the body. The key names are read from preferences at
      // that point, while the values come from this call's arguments; field_48 is always sent as
      // 1.
      @Override public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        String id = remoteConfig.prefs.getString("field_47", "");
        params.put(id, catKey);
        String id1 = remoteConfig.prefs.getString("field_48", "");
        params.put(id1, "1");
        String id2 = remoteConfig.prefs.getString("field_46", "");
        params.put(id2, String.valueOf(categoryId));
        String id3 = remoteConfig.prefs.getString("field_8", "");
        params.put(id3, ratio);
        return params;
      }
    };
    // Five-minute initial timeout, with Volley's default retry count and backoff.
    request.setRetryPolicy(new DefaultRetryPolicy(READ_TIMEOUT,
        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    // Enqueued on the shared queue. A response runs handleTemplateResponse and a network error
    // runs onRequestError.
    RequestQueueHolder.getInstance(this).add(request);
  }

  /**
   * Status 1 with a non-empty array under the field_4 key goes to ItemClickDispatcher. Status 0 or
   * 404, or an empty array, closes the loading dialog and shows a generic message. Any other
   * status takes no action here, so the loading dialog stays open.
   */
  public void handleTemplateResponse(int tWidth, int tHeight, String response) {
    // The response body is URL-safe Base64, encoded twice.
    byte[] data = Base64.decode(response, Base64.URL_SAFE);
    String text = new String(data, StandardCharsets.UTF_8);
    byte[] data1 = Base64.decode(text, Base64.URL_SAFE);
    String text2 = new String(data1, StandardCharsets.UTF_8);
    JSONObject json = null;
    try {
      json = new JSONObject(text2);
      // The status key comes from field_3. If that key is missing, getInt throws and control goes
      // to the catch below.
      int status = json.getInt(remoteConfig.prefs.getString("field_3", ""));
      if (status == 0 || status == 404) {
        dismissLoadingDialog();
        DialogUtils.Companion.showMessageDialog(
            ThumbPosterCatActivity.this,getResources().getString(R.string.something_went_wrong));
      } else if (status == 1) {
        JSONArray templateArray = json.getJSONArray(remoteConfig.prefs.getString("field_4", ""));
        if (templateArray.length() == 0) {
          dismissLoadingDialog();
          DialogUtils.Companion.showMessageDialog(ThumbPosterCatActivity.this,
                  getResources().getString(R.string.something_went_wrong));
        } else {
          // The listener carries the requested format. The loading dialog is left open on this
          // path; showThumbnails and hideLoading are the shown calls that close it.
          new ItemClickDispatcher(remoteConfig, templateArray,
              new PosterCatItemListener(this, tWidth, tHeight)).execute();
        }
      }
    } catch (Exception e) {
      dismissLoadingDialog();
      // The exception message is first treated as a doubly Base64-encoded server message. If
      // decoding fails in any way, including a null message, the raw message is shown instead.
      try {
        byte[] data11 = Base64.decode(e.getMessage(), Base64.URL_SAFE);
        String text11 = new String(data11, StandardCharsets.UTF_8);
        byte[] data2 = Base64.decode(text11, Base64.URL_SAFE);
        DialogUtils.Companion.showMessageDialog(
            ThumbPosterCatActivity.this,new String(data2, StandardCharsets.UTF_8));
        e.printStackTrace();
      } catch (Exception e2) {
        DialogUtils.Companion.showMessageDialog(ThumbPosterCatActivity.this,e.getMessage());
        e.printStackTrace();
      }
    }
  }

  /**
   * Network failures close the loading dialog and show Volley's message as is.
   */
  public void onRequestError(VolleyError err) {
    dismissLoadingDialog();
    DialogUtils.Companion.showMessageDialog(ThumbPosterCatActivity.this,err.getMessage());
    err.printStackTrace();
  }

  /**
   * Shows a non-cancelable progress dialog, replaces any earlier rewarded ad instance and starts
   * loading. onRewardedVideoAdLoaded, onRewardedVideoStarted or onRewardedVideoAdFailedToLoad
   * closes the progress dialog. The reward dialog passed in is closed last, after the load has
   * started.
   */
  public void loadRewardedAd(MaterialDialog dialog) {
    progressDialog = new ProgressDialog(this);
    progressDialog.setCancelable(false);
    progressDialog.setMessage("Loading...");
    progressDialog.show();
    if (rewardedVideoAd != null) {
      rewardedVideoAd.destroy(this);
    }
    rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
    // The listener is set before loading so the load callbacks reach this activity.
    rewardedVideoAd.setRewardedVideoAdListener(this);
    rewardedVideoAd.loadAd(AdConfig.admobRewardedId, new AdRequest.Builder().build());
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
  }

  /**
   * Opens the format panel and rebinds all its buttons on each call, replacing the previous
   * listeners. Every format choice hides the panel and reloads category 0, so a later category
   * pick compares against 0.
   */
  public void openFilterMenu(View view) {
    typeLayout.setVisibility(View.VISIBLE);
    View backIV = findViewById(R.id.backIV);
    backIV.setOnClickListener(view1 -> typeLayout.setVisibility(View.GONE));
    View insIV = findViewById(R.id.insIV);
    insIV.setOnClickListener(view12 -> {
      typeLayout.setVisibility(View.GONE);
      showLoadingDialog();
      // The ratio string is sent to the server as is. The width and height are passed through
      // handleTemplateResponse to PosterCatItemListener.
      loadTemplates(categoryKey, 0, "1:1", 1080, 1080);
    });
    View gooIV = findViewById(R.id.gooIV);
    gooIV.setOnClickListener(view13 -> {
      typeLayout.setVisibility(View.GONE);
      showLoadingDialog();
      loadTemplates(categoryKey, 0, "135:76", 1080, 608);
    });
    View fbcIV = findViewById(R.id.fbcIV);
    fbcIV.setOnClickListener(view14 -> {
      typeLayout.setVisibility(View.GONE);
      showLoadingDialog();
      loadTemplates(categoryKey, 0, "27:10", 851, 315);
    });
    View pinIV = findViewById(R.id.pinIV);
    pinIV.setOnClickListener(view15 -> {
      typeLayout.setVisibility(View.GONE);
      showLoadingDialog();
      loadTemplates(categoryKey, 0, "49:40", 735, 600);
    });
    View fbpIV = findViewById(R.id.fbpIV);
    fbpIV.setOnClickListener(view16 -> {
      typeLayout.setVisibility(View.GONE);
      showLoadingDialog();
      loadTemplates(categoryKey, 0, "236:197", 944, 788);
    });
    View liIV = findViewById(R.id.liIV);
    liIV.setOnClickListener(view17 -> {
      typeLayout.setVisibility(View.GONE);
      showLoadingDialog();
      loadTemplates(categoryKey, 0, "288:85", 1400, 425);
    });
    View twiIV = findViewById(R.id.twiIV);
    twiIV.setOnClickListener(view18 -> {
      typeLayout.setVisibility(View.GONE);
      showLoadingDialog();
      // Example: if 1500 by 500 reaches showThumbnails, a 477 px wide thumbnail is 500 * 477 /
      // 1500 = 159 px tall.
      loadTemplates(categoryKey, 0, "3:1", 1500, 500);
    });
    View youIV = findViewById(R.id.youIV);
    youIV.setOnClickListener(view19 -> {
      typeLayout.setVisibility(View.GONE);
      showLoadingDialog();
      // This button restores the default format that onCreate loads.
      loadTemplates(categoryKey, 0, "16:9", 1280, 720);
    });
  }

  /**
   * Needs a network connection and both storage permissions before fetching. The category and
   * template are kept in categoryId and templateId so the fetch can resume after a permission grant
   * or a rewarded ad.
   */
  public void onThumbnailClicked(int categoryId, int templateId, boolean isPremium) {
    // A reward that an earlier pick did not use does not carry over to this one.
    rewardEarned = false;
    // Offline picks only show a message; no pick state is stored.
    if (AdConfig.isNetworkAvailable(this)) {
      // Below Android M, storage permissions are granted at install, so the runtime check is
      // skipped there.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (checkSelfPermission(
          Manifest.permission.READ_EXTERNAL_STORAGE)
          != PackageManager.PERMISSION_GRANTED
          || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
          != PackageManager.PERMISSION_GRANTED)) {
        // The request is made only when the platform reports a rationale for either permission.
        // Otherwise the DialogUtils permission dialog is shown and the pick is not stored, so
        // nothing resumes afterwards.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
          permissionRequested = true;
          this.categoryId = categoryId;
          this.templateId = templateId;
          pendingPremium = isPremium;
          // onRequestPermissionsResult does not check request code 0.
          requestPermissions(new String[] {
              Manifest.permission.READ_EXTERNAL_STORAGE,
              Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0);
        } else {
          DialogUtils.Companion.showPermissionDialog(this);
        }
      } else {
        // Premium picks store the ids for onRewardedVideoAdClosed and offer a rewarded video.
        // Confirming calls loadRewardedAd with the reward dialog; declining only closes it.
        if (isPremium) {
          this.categoryId = categoryId;
          this.templateId = templateId;
          DialogUtils.Companion.showRewardDialog(this,
                  "Use Template(One Time)", "Use premium template by watching Ads",
                  d -> loadRewardedAd(d),
                  d -> {
            if (d != null && d.isShowing()) {
              d.dismiss();
            }
          });
        } else {
          // The loading dialog is shown here because fetchCoverTemplates shows its own only when a
          // reward was earned, and rewardEarned was just cleared.
          showLoadingDialog();
          fetchCoverTemplates(categoryKey, categoryId, templateId);
        }
      }
    } else {
      DialogUtils.Companion.showMessageDialog(ThumbPosterCatActivity.this,
              "Make sure you are connected to internet!!");
    }
  }

  /**
   * Posts the category key, the category and the template. The URL and all parameter keys are read
   * from stored preferences at call time.
   */
  public void fetchCoverTemplates(String catKey, int categoryId, int templateId) {
    // On the reward path no loading dialog is up yet, because onRewardedVideoAdClosed calls
    // straight in. The plain path already showed one in onThumbnailClicked.
    if (rewardEarned) {
      showLoadingDialog();
    }
    // Same base and first path part as loadTemplates, but the last part comes from field_36.
    String url = remoteConfig.prefs.getString("field_t1", "")
        + remoteConfig.prefs.getString("field_34", "")
        + remoteConfig.prefs.getString("field_36", "");
    Request<String> request = new StringRequest(Request.Method.POST, url, (String response) -> {
      handleCategoryResponse(response);
    }, this::onCategoryError) {
      // Unlike loadTemplates, this sends the template id under the field_10 key and sends no
      // ratio.
      @Override public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        String catId = remoteConfig.prefs.getString("field_47", "");
        params.put(catId, catKey);
        String id = remoteConfig.prefs.getString("field_48", "");
        params.put(id, "1");
        String id1 = remoteConfig.prefs.getString("field_46", "");
        params.put(id1, String.valueOf(categoryId));
        String id2 = remoteConfig.prefs.getString("field_10", "");
        params.put(id2, String.valueOf(templateId));
        return params;
      }
    };

    // No custom retry policy is set, so Volley's default timeout applies to this request.
    RequestQueueHolder.getInstance(this).add(request);
  }

  /**
   * Every network error shows the same generic text in the error_dialog layout, not Volley's
   * message. The OK button is wired to DialogCloseListener with this activity.
   */
  public void onCategoryError(VolleyError err) {
    dismissLoadingDialog();
    String mess = getResources().getString(R.string.something_went_wrong);
    MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
    builder.customView(R.layout.error_dialog, false);
    builder.a(0);
    builder.f0 = 0;
    builder.K = false;
    builder.L = false;
    MaterialDialog dialog = new MaterialDialog(builder);
    dialog.show();
    TextView desc = (TextView) dialog.findViewById(R.id.description);
    desc.setText(mess);
    TextView ok = (TextView) dialog.findViewById(R.id.btn_ok);
    ok.setOnClickListener(new DialogCloseListener(dialog, this));
    err.printStackTrace();
  }

  /**
   * Same status handling as handleTemplateResponse, but a non-empty array goes to
   * TemplateDownloadTask. A parse failure closes the loading dialog and shows the error.
   */
  public void handleCategoryResponse(String response) {
    // The response body is URL-safe Base64, encoded twice.
    byte[] data = Base64.decode(response, Base64.URL_SAFE);
    String text = new String(data, StandardCharsets.UTF_8);
    byte[] data1 = Base64.decode(text, Base64.URL_SAFE);
    String text2 = new String(data1, StandardCharsets.UTF_8);
    JSONObject json = null;
    try {
      json = new JSONObject(text2);
      int status = json.getInt(remoteConfig.prefs.getString("field_3", ""));
      // This error dialog is built the same way as in onCategoryError and in the empty-array case
      // below.
      if (status == 0 || status == 404) {
        dismissLoadingDialog();
        String mess = getResources().getString(R.string.something_went_wrong);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.customView(R.layout.error_dialog, false);
        builder.a(0);
        builder.f0 = 0;
        builder.K = false;
        builder.L = false;
        MaterialDialog dialog = new MaterialDialog(builder);
        dialog.show();
        TextView desc = (TextView) dialog.findViewById(R.id.description);
        desc.setText(mess);
        TextView ok = (TextView) dialog.findViewById(R.id.btn_ok);
        ok.setOnClickListener(new DialogCloseListener(dialog, this));
      } else if (status == 1) {
        JSONArray templateArray = json.getJSONArray(remoteConfig.prefs.getString("field_4", ""));
        if (templateArray.length() == 0) {
          dismissLoadingDialog();
          String mess = getResources().getString(R.string.something_went_wrong);
          MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
          builder.customView(R.layout.error_dialog, false);
          builder.a(0);
          builder.f0 = 0;
          builder.K = false;
          builder.L = false;
          MaterialDialog dialog = new MaterialDialog(builder);
          dialog.show();
          TextView desc = (TextView) dialog.findViewById(R.id.description);
          desc.setText(mess);
          TextView ok = (TextView) dialog.findViewById(R.id.btn_ok);
          ok.setOnClickListener(new DialogCloseListener(dialog, this));
        } else {
          // The loading dialog is not closed on this path; the task receives a PosterCatCallback
          // wrapping this activity.
          new TemplateDownloadTask(remoteConfig, templateArray, new PosterCatCallback(this)).execute();
        }
      }
    } catch (Exception e) {
      // Unlike handleTemplateResponse, this does not decode the exception message; it shows a
      // fixed message.
      dismissLoadingDialog();
      DialogUtils.Companion.showMessageDialog(this, getResources().getString(R.string.something_went_wrong));
      e.printStackTrace();
    }
  }

  /**
   * Builds a new dialog from lottie_anim_dialog on each call and stores it in loadingDialog, so
   * dismissLoadingDialog reaches only the newest one and callers show it once per request. Because
   * it is not cancelable, neither a back press nor a tap outside closes it.
   */
  public final void showLoadingDialog() {
    MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
    builder.customView(R.layout.lottie_anim_dialog, false);
    builder.a(0);
    builder.f0 = 0;
    loadingDialog = new MaterialDialog(builder);
    // requireNonNull throws if the dialog has no window. The transparent background leaves only
    // the custom view visible.
    Objects.requireNonNull(loadingDialog.getWindow())
        .setBackgroundDrawableResource(android.R.color.transparent);
    loadingDialog.setCancelable(false);
    loadingDialog.show();
  }
}
