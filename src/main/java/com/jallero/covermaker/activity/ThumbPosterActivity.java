/*
 * Builds the editable poster from a template or a user frame, lets the user drag stickers and
 * texts, swap the background, and save. onCreate adds the canvas children in a fixed order and
 * scales template coordinates by scale = screen width / template width; currentPoster divides by
 * the same scale to turn view positions back into template pixels. savePoster renders the canvas
 * twice, with and without the watermark, stores a USER template with its own background copy, and
 * opens the share screen. A rewarded video, started through processPendingAction, hides the
 * watermark once a reward is earned.
 */
package com.jallero.covermaker.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.jallero.covermaker.R;
import com.jallero.covermaker.model.PosterCo;
import com.jallero.covermaker.model.Sticker_info;
import com.jallero.covermaker.model.TemplateInfo;
import com.jallero.covermaker.model.Text_info;

import app.cover.core.helper.FileHelper;
import app.cover.core.util.DatabaseHandler;
import app.poster.core.helper.PathHelper;
import app.poster.core.util.AdConfig;
import app.poster.core.util.AppPrefs;
import app.poster.ui.PosterTouchListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Poster editor. The template (or a user frame) is laid out on canvasView, scaled from template
 * pixels to the screen width; stickers and texts can be dragged, and Save writes the poster.
 */
public class ThumbPosterActivity extends AppCompatActivity implements RewardedVideoAdListener {
    /**
     * Request code for the background picker opened in "user" mode; onActivityResult only acts on
     * this code with RESULT_OK and data.
     */
    public static final int REQUEST_BACKGROUND = 1121;

    // children in order: background, stickers, texts, watermark, overlay
    public RelativeLayout canvasView;
    public ImageView backgroundView;
    public TextView watermark;
    public View overlay;
    /**
     * Last view touched; updateOverlay outlines it, and it stays null until a sticker or text is
     * first touched.
     */
    public View selectedView;
    /**
     * Empty means nothing pending; only "remWatermark" makes processPendingAction load a rewarded
     * video.
     */
    public String pendingAction = "";
    public String tempType;
    /**
     * Source of the current background: a remote URL, local path or URI, later replaced by the
     * copy made on save.
     */
    public String bgPath;
    public int templateWidth;
    public int templateHeight;
    public int canvasWidth;
    public int canvasHeight;
    /**
     * Screen pixels per template pixel, shared by placement, sizes, text size and currentPoster.
     */
    public float scale;
    /**
     * stickers and stickerViews (and texts and textViews) are filled in the same order, and
     * currentPoster pairs them by index.
     */
    public ArrayList<Sticker_info> stickers = new ArrayList<>();
    public ArrayList<Text_info> texts = new ArrayList<>();
    public ArrayList<View> stickerViews = new ArrayList<>();
    public ArrayList<View> textViews = new ArrayList<>();
    public RewardedVideoAd rewardedVideoAd;
    /**
     * Set by onRewarded or onRewardedVideoCompleted, cleared only when a load fails;
     * onRewardedVideoAdClosed reads it.
     */
    public boolean rewarded = false;
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poster);
        canvasView = findViewById(R.id.canvas_view);
        // The picker returns the chosen image as "bg_image" to onActivityResult.
        findViewById(R.id.btn_background).setOnClickListener(v -> startActivityForResult(
                new Intent(this, ThumbSelectBgActivity.class).putExtra("mode", "user"), REQUEST_BACKGROUND));
        findViewById(R.id.btn_save).setOnClickListener(v -> savePoster());

        Intent intent = getIntent();
        tempType = intent.getStringExtra("Temp_Type");
        Bitmap background;
        if (intent.getBooleanExtra("loadUserFrame", false)) {
            // a user frame is its own template: the bitmap's size, no stickers or texts
            bgPath = intent.getStringExtra("bg_path");
            background = loadBitmap(bgPath);
            // When the frame can't be read, a 1280x720 canvas is used so the ratio below still has
            // numbers.
            templateWidth = background != null ? background.getWidth() : 1280;
            templateHeight = background != null ? background.getHeight() : 720;
        } else {
            // Only the first template of the list is used; stickers and texts passed as extras
            // replace the template's own lists.
            ArrayList<PosterCo> templates = intent.getParcelableArrayListExtra("template");
            PosterCo template = templates.get(0);
            ArrayList<Sticker_info> stickerExtra = intent.getParcelableArrayListExtra("sticker");
            ArrayList<Text_info> textExtra = intent.getParcelableArrayListExtra("text");
            stickers = stickerExtra != null ? stickerExtra : template.getSticker_info();
            texts = textExtra != null ? textExtra : template.getText_info();
            bgPath = template.getBack_image();
            background = loadBitmap(bgPath);
            templateWidth = template.getTemplate_w();
            templateHeight = template.getTemplate_h();
        }

        // full screen width, height keeping the template's ratio
        canvasWidth = getResources().getDisplayMetrics().widthPixels;
        // E.g. a 1080 px screen and a 1280x720 template: height 1080 * 720 / 1280 = 607 after
        // integer division, scale 0.84375.
        canvasHeight = canvasWidth * templateHeight / templateWidth;
        scale = (float) canvasWidth / templateWidth;
        ViewGroup.LayoutParams canvasParams = canvasView.getLayoutParams();
        canvasParams.width = canvasWidth;
        canvasParams.height = canvasHeight;
        canvasView.setLayoutParams(canvasParams);

        backgroundView = new ImageView(this);
        backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
        backgroundView.setImageBitmap(background);
        // Added first, so it is drawn beneath every later child.
        canvasView.addView(backgroundView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        SharedPreferences prefs = new AppPrefs(this).prefs;
        for (Sticker_info sticker : stickers) {
            ImageView stickerView = new ImageView(this);
            stickerView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Sticker files are looked up under the field_t1 preference plus "/"; a file that
            // can't be decoded gives a null bitmap and an empty view.
            stickerView.setImageBitmap(BitmapFactory.decodeFile(
                    PathHelper.getLocalPath(prefs.getString("field_t1", "") + "/" + sticker.getSt_image())));
            // Template sizes are scaled too, e.g. 200 template px at scale 0.84375 gives 168 px.
            canvasView.addView(stickerView, new RelativeLayout.LayoutParams(
                    (int) (sticker.getSt_width() * scale), (int) (sticker.getSt_height() * scale)));
            placeView(stickerView, sticker.getSt_x(), sticker.getSt_y());
            stickerViews.add(stickerView);
        }
        for (Text_info text : texts) {
            TextView textView = new TextView(this);
            textView.setText(text.getText());
            // Color.parseColor throws for a colour string it can't read.
            textView.setTextColor(Color.parseColor(text.getText_color()));
            // Text size is given in pixels and scaled like positions, so it shrinks with the
            // canvas.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getText_size() * scale);
            // Unlike stickers, the font name is appended to field_37 without a separator.
            String fontPath = PathHelper.getLocalPath(prefs.getString("field_37", "") + text.getFont_family());
            // createFromFile throws for a missing file, so an absent font keeps the default one
            if (new File(fontPath).exists()) {
                textView.setTypeface(Typeface.createFromFile(fontPath));
            }
            canvasView.addView(textView, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            placeView(textView, text.getText_x(), text.getText_y());
            textViews.add(textView);
        }

        watermark = new TextView(this);
        watermark.setText(R.string.app_name);
        watermark.setTextColor(Color.WHITE);
        watermark.setBackgroundResource(R.drawable.editor_watermark);
        RelativeLayout.LayoutParams watermarkParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pinned to the canvas's bottom-right corner, whatever the template.
        watermarkParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        watermarkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        canvasView.addView(watermark, watermarkParams);

        overlay = new View(this);
        overlay.setBackgroundResource(R.drawable.editor_outline);
        overlay.setVisibility(View.GONE);
        // Starts hidden at zero size; updateOverlay sizes and shows it over the selected view.
        canvasView.addView(overlay, new RelativeLayout.LayoutParams(0, 0));
    }

    /**
     * Places a sticker or text at its template position and makes it draggable; a touch first
     * selects the view, then the drag listener handles it.
     */
    public void placeView(View view, int x, int y) {
        // x and y are template pixels, so both are multiplied by scale.
        view.setX(x * scale);
        view.setY(y * scale);
        // Each view gets its own listener and arrays, so no touch state is shared between views.
        PosterTouchListener touchListener = new PosterTouchListener(this, new float[1], new float[1]);
        view.setOnTouchListener((v, event) -> {
            // Recorded before the listener runs, so selectedView already names the touched view
            // when the event is handled.
            selectedView = v;
            return touchListener.onTouch(v, event);
        });
    }

    /**
     * Reads a bitmap from a remote URL's local copy, a local path, or a file:/content: URI.
     */
    public Bitmap loadBitmap(String source) {
        try (InputStream in = openImage(source)) {
            // decodeStream gives null for data it can't decode; a stream that can't be opened is
            // logged and also gives null.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Opens the image that loadBitmap reads, also for copying it as it is. */
    public InputStream openImage(String source) throws IOException {
        String path = PathHelper.getLocalPath(source);
        Uri uri = Uri.parse(path);
        // getLocalPath turns a remote URL into its local copy's path; a plain path has no scheme
        // and is read as a file, while "file:" and "content:" URIs go through the content
        // resolver.
        return uri.getScheme() == null ? new FileInputStream(path) : getContentResolver().openInputStream(uri);
    }

    public void processPendingAction() {
        if ("remWatermark".equals(pendingAction)) {
            loadRewardedVideo();
        }
    }

    public void refreshCanvas() {
        // Only redraws; it does not rebuild or move any child.
        canvasView.invalidate();
    }

    // draws the selection outline over the selected view's bounds
    public void updateOverlay() {
        // Nothing has been touched yet, so there is nothing to outline.
        if (selectedView == null) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) overlay.getLayoutParams();
        params.width = selectedView.getWidth();
        params.height = selectedView.getHeight();
        overlay.setLayoutParams(params);
        overlay.setX(selectedView.getX());
        overlay.setY(selectedView.getY());
        overlay.setVisibility(View.VISIBLE);
        // bringToFront moves the overlay to the last child, so it draws above the stickers, texts
        // and watermark.
        overlay.bringToFront();
    }

    public void updateWatermark() {
        // A removed (GONE) watermark is left where it is.
        if (watermark.getVisibility() == View.VISIBLE) {
            watermark.bringToFront();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BACKGROUND && resultCode == RESULT_OK && data != null) {
            // "local" marks a camera/gallery/colour image; loadBitmap reads either kind
            bgPath = data.getStringExtra("bg_image");
            // The old background is replaced; a null bitmap from a failed read leaves the view
            // empty.
            backgroundView.setImageBitmap(loadBitmap(bgPath));
        }
    }

    public Bitmap renderCanvas() {
        // Same size as the on-screen canvas, not the template, so the saved poster has the
        // screen's resolution.
        Bitmap bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        canvasView.draw(new Canvas(bitmap));
        return bitmap;
    }

    public void writePng(Bitmap bitmap, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * The poster's JSON, with its background's local path and the current positions of the
     * views, in template pixels.
     */
    public JSONObject currentPoster() throws JSONException {
        JSONArray stickerArray = new JSONArray();
        for (int i = 0; i < stickers.size(); i++) {
            Sticker_info sticker = stickers.get(i);
            // Positions go back to template pixels, e.g. x 421.875 at scale 0.84375 gives 500; the
            // sticker objects themselves are updated.
            sticker.setSt_x(Math.round(stickerViews.get(i).getX() / scale));
            sticker.setSt_y(Math.round(stickerViews.get(i).getY() / scale));
            stickerArray.put(sticker.toJson());
        }
        JSONArray textArray = new JSONArray();
        for (int i = 0; i < texts.size(); i++) {
            Text_info text = texts.get(i);
            text.setText_x(Math.round(textViews.get(i).getX() / scale));
            text.setText_y(Math.round(textViews.get(i).getY() / scale));
            textArray.put(text.toJson());
        }
        JSONObject json = new JSONObject();
        // Called after savePoster points bgPath at its copy, so the stored template does not
        // depend on the original image staying in place.
        json.put("back_image", PathHelper.getLocalPath(bgPath));
        json.put("template_w", templateWidth);
        json.put("template_h", templateHeight);
        json.put("sticker_info", stickerArray);
        json.put("text_info", textArray);
        return json;
    }

    /**
     * Writes the poster to DCIM/app_name and its watermark-free copy to imageDir/premium.png,
     * stores it as a USER template with its own copy of the background and a thumbnail in
     * templateDir, and opens the share screen.
     */
    public void savePoster() {
        // The selection outline is hidden first so neither render contains it.
        overlay.setVisibility(View.GONE);
        // Read before the watermark is toggled below; it tells the share screen whether the poster
        // is premium.
        boolean watermarkRemoved = watermark.getVisibility() == View.GONE;
        try {
            File dir = new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM),
                    getString(R.string.app_name));
            dir.mkdirs();
            // One timestamp names the DCIM file, the thumbnail and the background copy, tying them
            // together.
            String name = String.valueOf(System.currentTimeMillis());
            File posterFile = new File(dir, name + ".png");
            Bitmap poster = renderCanvas();
            writePng(poster, posterFile);

            int watermarkVisibility = watermark.getVisibility();
            // INVISIBLE hides it from the render while keeping the layout unchanged, and the
            // previous visibility is restored right after.
            watermark.setVisibility(View.INVISIBLE);
            writePng(renderCanvas(), new File(getDir("imageDir", MODE_PRIVATE), "premium.png"));
            watermark.setVisibility(watermarkVisibility);

            // the crop output and the creation can both be replaced or deleted later
            File templateDir = getDir("templateDir", MODE_PRIVATE);
            File thumbFile = new File(templateDir, name + ".png");
            writePng(poster, thumbFile);
            File backgroundFile = new File(templateDir, name + "_bg");
            // openImage reads the background as it is, so the copy keeps its original bytes rather
            // than a re-encoded bitmap.
            try (InputStream in = openImage(bgPath)) {
                FileHelper.copy(in, backgroundFile);
            }
            // Must happen before currentPoster, which stores this path as back_image.
            bgPath = backgroundFile.getPath();
            new DatabaseHandler(this).insertTemplate(new TemplateInfo(0, thumbFile.getPath(), "USER",
                    currentPoster().toString()));

            Intent intent = new Intent(this, ThumbSaveAndShareActivity.class);
            intent.putExtra("imagePath", posterFile.getPath());
            intent.putExtra("premiumPoster", watermarkRemoved);
            startActivity(intent);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    public void loadRewardedVideo() {
        // The non-cancelable dialog blocks the editor until a load, open, start, close or failure
        // callback hides it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        if (rewardedVideoAd != null) {
            // A previous ad instance is destroyed before a new one is fetched and given this
            // activity as listener.
            rewardedVideoAd.destroy(this);
        }
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        rewardedVideoAd.loadAd(AdConfig.admobRewardedId, new AdRequest.Builder().build());
    }

    public void hideProgressDialog() {
        // Several callbacks call this, so it tolerates a dialog that is missing or already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        hideProgressDialog();
        rewardedVideoAd.show();
    }

    @Override
    public void onRewardedVideoAdOpened() {
        hideProgressDialog();
    }

    @Override
    public void onRewardedVideoStarted() {
        hideProgressDialog();
    }

    @Override
    public void onRewardedVideoAdClosed() {
        hideProgressDialog();
        // the watermark goes for good only once the reward was earned
        if (rewarded) {
            // GONE also takes it out of layout, and savePoster reads this state as a premium
            // poster.
            watermark.setVisibility(View.GONE);
            pendingAction = "";
            refreshCanvas();
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Either this or onRewardedVideoCompleted is enough to count the reward.
        rewarded = true;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        hideProgressDialog();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // A failed load clears any earlier reward, so closing a later video does not remove the
        // watermark without a new one.
        rewarded = false;
        hideProgressDialog();
        Toast.makeText(this, "Something went wrong!!!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRewardedVideoCompleted() {
        rewarded = true;
    }

    // rewardedVideoAd stays null until the first load, so each hook checks it first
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
    public void onDestroy() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy(this);
        }
        super.onDestroy();
    }
}
