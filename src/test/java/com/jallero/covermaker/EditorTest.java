/*
 * Tests the poster editor (ThumbPosterActivity) on a 1280x720 template built in code, with one
 * sticker and one text. Before each test the settings are applied, and the background, sticker and
 * font files are copied from stubs/server/data to the local paths the editor resolves for their
 * URLs. The editor is then opened with the template, sticker and text lists as parcelable extras.
 * The tests check placement scaled from template units to the canvas, dragging and its clamping,
 * and the double-tap watermark offer through the rewarded-ad callbacks. They also check background
 * replacement through the backgrounds screen, and what a save writes to disk and to the template
 * database.
 */
package com.jallero.covermaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallero.covermaker.activity.ThumbPosterActivity;
import com.jallero.covermaker.activity.ThumbSaveAndShareActivity;
import com.jallero.covermaker.activity.ThumbSelectBgActivity;
import com.jallero.covermaker.model.PosterCo;
import com.jallero.covermaker.model.TemplateInfo;

import app.cover.core.util.DatabaseHandler;
import app.poster.core.helper.PathHelper;
import app.poster.core.util.AppPrefs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTypeface;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * Template background URL; openTemplate places its file at PathHelper.getLocalPath(BG) before
     * the editor opens.
     */
    static final String BG = "http://127.0.0.1:8765/images/bg_11.png";
    ThumbPosterActivity editor;
    PosterCo poster;

    @Before
    public void openTemplate() throws Exception {
        // Applied first, because the sticker and font locations below are read from the stored
        // settings.
        TestSupport.applySettings();
        // the files the template download leaves, where the editor looks for them
        var prefs = new AppPrefs(RuntimeEnvironment.getApplication()).prefs;
        copy("images/bg_11.png", BG);
        // The sticker URL is the field_t1 setting plus "/sticker_star.png", and the font URL is
        // the field_37 setting with the name appended directly. These match the names the template
        // JSON gives in st_image and font_family.
        copy("stickers/sticker_star.png", prefs.getString("field_t1", "") + "/sticker_star.png");
        copy("fonts/CoverFont.ttf", prefs.getString("field_37", "") + "CoverFont.ttf");
        // org.json accepts the unquoted keys and single-quoted strings used here.
        poster = new PosterCo(new JSONObject("{back_image:'" + BG + "',template_w:1280,template_h:720,sticker_info:"
                + "[{st_image:'sticker_star.png',st_x:100,st_y:80,st_width:200,st_height:200}],text_info:[{text:'Play Now',"
                + "font_family:'CoverFont.ttf',text_color:'#FFFFFF',text_size:64,text_x:300,text_y:500}]}"));
        // The sticker and text lists are sent beside the template as well, taken from the same
        // PosterCo.
        editor = open(new Intent().putParcelableArrayListExtra("template", new ArrayList<>(List.of(poster)))
                .putParcelableArrayListExtra("sticker", poster.getSticker_info())
                .putParcelableArrayListExtra("text", poster.getText_info()).putExtra("Temp_Type", "MY_TEMP"));
    }

    static void copy(String served, String url) throws Exception {
        File local = new File(PathHelper.getLocalPath(url));
        // The local path's folders may not exist yet; Files.copy without options also fails if the
        // target already exists.
        local.getParentFile().mkdirs();
        Files.copy(new File("stubs/server/data/" + served).toPath(), local.toPath());
    }

    static ThumbPosterActivity open(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), ThumbPosterActivity.class);
        ThumbPosterActivity activity = Robolectric.buildActivity(ThumbPosterActivity.class, intent).setup().get();
        // Runs the work the activity posted to the main looper during setup, so images and child
        // views are in place when the test looks at them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static Bitmap bitmap(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    static File image(int color) throws Exception {
        // A 90x60 single-colour PNG in external storage. Pixel (45, 30) is its centre, and its
        // 60/90 height-to-width ratio is what the user-frame check expects of the canvas.
        return TestSupport.png(File.createTempFile("img", ".png", Environment.getExternalStorageDirectory()), 90, 60, color);
    }

    static void touch(View view, int action, long time, float at) {
        // Down time and event time are equal; x and y both take the value at, with meta state 0.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, at, at, 0));
    }

    @Test
    public void templateAndUserFrameStandScaledOnCanvas() throws Exception {
        // Template units map to canvas pixels by width: for a canvas 640 wide, scale is 0.5 and
        // the height must be round(720 x 0.5) = 360.
        float scale = editor.canvasView.getWidth() / 1280f;
        assertEquals(Math.round(720 * scale), editor.canvasView.getHeight());
        assertTrue(bitmap(editor.backgroundView).sameAs(BitmapFactory.decodeFile("stubs/server/data/images/bg_11.png")));
        // Child 1 is the sticker, child 2 the text and child 3 the watermark.
        ImageView sticker = (ImageView) editor.canvasView.getChildAt(1);
        assertTrue(bitmap(sticker).sameAs(BitmapFactory.decodeFile("stubs/server/data/stickers/sticker_star.png")));
        // Position and size divided by scale must give back the template values, within 1 for
        // rounding.
        assertArrayEquals(new float[]{100, 80, 200}, new float[]{sticker.getX() / scale, sticker.getY() / scale,
                sticker.getWidth() / scale}, 1);
        TextView text = (TextView) editor.canvasView.getChildAt(2);
        assertEquals("Play Now", text.getText().toString());
        assertArrayEquals(new float[]{64, 300, 500}, new float[]{text.getTextSize() / scale, text.getX() / scale,
                text.getY() / scale}, 1);
        // set only from the downloaded font file
        assertEquals("CoverFont.ttf", ((ShadowTypeface) Shadow.extract(text.getTypeface())).getFontDescription().getFamilyName());
        assertSame(editor.watermark, editor.canvasView.getChildAt(3));
        assertTrue(editor.watermark.isShown());

        // a user frame (a crop result's file: URI) is the whole template
        ThumbPosterActivity frame = open(new Intent().putExtra("loadUserFrame", true)
                .putExtra("bg_path", Uri.fromFile(image(Color.BLUE)).toString()));
        // The file URI is used as the background; its centre pixel shows the blue image was
        // loaded.
        assertEquals(Color.BLUE, bitmap(frame.backgroundView).getPixel(45, 30));
        // The canvas takes the 90x60 image's shape, so its height is two thirds of its width.
        assertEquals(frame.canvasView.getWidth() * 2 / 3, frame.canvasView.getHeight());
        assertTrue(frame.watermark.isShown());
    }

    @Test
    public void dragKeepsInsideAndDoubleTapRemovesWatermarkOnceRewarded() {
        ViewGroup canvas = editor.canvasView;
        // The same drag checks run for the sticker and for the text.
        for (View view : new View[]{canvas.getChildAt(1), canvas.getChildAt(2)}) {
            float x = view.getX(), y = view.getY();
            // A down at 0 followed by a move to 7 shifts the view by 7 on both axes.
            touch(view, MotionEvent.ACTION_DOWN, 0, 0);
            touch(view, MotionEvent.ACTION_MOVE, 0, 7);
            // The selection overlay follows the dragged view's x.
            assertArrayEquals(new float[]{x + 7, y + 7, x + 7}, new float[]{view.getX(), view.getY(), editor.overlay.getX()}, 0);
            assertTrue(editor.overlay.isShown());
            // The watermark must stay the last child, drawn above the dragged view.
            assertSame(editor.watermark, canvas.getChildAt(canvas.getChildCount() - 1));
            // A move far past the edges clamps the view so its right and bottom edges meet the
            // canvas; a move far the other way clamps it to 0, 0.
            touch(view, MotionEvent.ACTION_MOVE, 0, 5000);
            assertArrayEquals(new float[]{canvas.getWidth() - view.getWidth(), canvas.getHeight() - view.getHeight()},
                    new float[]{view.getX(), view.getY()}, 0);
            touch(view, MotionEvent.ACTION_MOVE, 0, -5000);
            assertArrayEquals(new float[]{0, 0}, new float[]{view.getX(), view.getY()}, 0);
        }
        // button1 declines the offer and leaves pendingAction empty; button2 accepts it and
        // records remWatermark.
        for (int button : new int[]{R.id.button1, R.id.button2}) {
            // Four alternating down and up events, 60 ms apart from the current uptime, make a
            // double tap on the sticker that shows the watermark offer.
            long t = SystemClock.uptimeMillis();
            for (int i = 0; i < 4; i++) {
                touch(canvas.getChildAt(1), i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, t + 60 * i, 0);
            }
            Dialog offer = ShadowDialog.getLatestDialog();
            offer.findViewById(button).performClick();
            assertFalse(offer.isShowing());
            assertEquals(button == R.id.button1 ? "" : "remWatermark", editor.pendingAction);
        }
        // Accepting shows the progress dialog; once the looper runs, the failed ad load is
        // reported in a toast.
        assertTrue(editor.progressDialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Something went wrong!!!", ShadowToast.getTextOfLatestToast());
        // Closing the ad without a reward keeps the watermark; a reward followed by a close hides
        // it.
        editor.onRewardedVideoAdClosed();
        assertTrue(editor.watermark.isShown());
        editor.onRewarded(null);
        editor.onRewardedVideoAdClosed();
        assertEquals(View.GONE, editor.watermark.getVisibility());
        editor.findViewById(R.id.btn_save).performClick();
        // A save after the watermark was removed marks the share intent as a premium poster.
        assertTrue(TestSupport.nextStarted(editor).getBooleanExtra("premiumPoster", false));
    }

    @Test
    public void changeBackgroundTakesTheImagePickedInUserMode() throws Exception {
        // The backgrounds screen loads its list from the server and needs storage, so both are set
        // up before the button is clicked.
        TestSupport.startServer();
        TestSupport.grantStorage();
        editor.findViewById(R.id.btn_background).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(ThumbSelectBgActivity.class.getName(), pick.getComponent().getClassName());
        ThumbSelectBgActivity backgrounds = Robolectric.buildActivity(ThumbSelectBgActivity.class, pick).setup().get();
        // The gallery icon starts a picker for a result, answered with result code -1 (RESULT_OK)
        // and a green image's file URI.
        backgrounds.findViewById(R.id.ic_gallery).performClick();
        shadowOf(backgrounds).receiveResult(shadowOf(backgrounds).getNextStartedActivityForResult().intent, -1,
                new Intent().setData(Uri.fromFile(image(Color.GREEN))));
        // In the mode the editor opens it in, the screen finishes right after the pick, with the
        // picked file flagged local.
        Intent result = shadowOf(backgrounds).getResultIntent();
        assertTrue(backgrounds.isFinishing());
        assertTrue(result.getBooleanExtra("local", false));
        // Returned under the intent the editor sent, so the editor handles it as its background
        // pick.
        shadowOf(editor).receiveResult(pick, shadowOf(backgrounds).getResultCode(), result);
        // The new background's centre pixel has the green image's colour.
        assertEquals(Color.GREEN, bitmap(editor.backgroundView).getPixel(45, 30));
    }

    @Test
    public void saveWritesPosterPremiumCopyAndTemplateThenOpensShare() throws Exception {
        View sticker = editor.canvasView.getChildAt(1);
        // A 12.9 px drag leaves the sticker at a fractional position, so the stored template value
        // has to be rounded.
        touch(sticker, MotionEvent.ACTION_DOWN, 0, 0);
        touch(sticker, MotionEvent.ACTION_MOVE, 0, 12.9f);
        editor.findViewById(R.id.btn_save).performClick();
        Intent share = TestSupport.nextStarted(editor);
        assertEquals(ThumbSaveAndShareActivity.class.getName(), share.getComponent().getClassName());
        assertFalse(share.getBooleanExtra("premiumPoster", true));
        // The poster goes to DCIM/Cover Maker in external storage, at the canvas's own width.
        File saved = new File(share.getStringExtra("imagePath"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "DCIM/Cover Maker"), saved.getParentFile());
        assertEquals(editor.canvasWidth, BitmapFactory.decodeFile(saved.getPath()).getWidth());
        // the watermark-free copy (legacy graphics draw no pixels, so the two can't be told apart here)
        File premium = new File(editor.getDir("imageDir", 0), "premium.png");
        // premium.png sits in the app's imageDir at the canvas height, and the on-screen watermark
        // stays visible after saving.
        assertEquals(editor.canvasHeight, BitmapFactory.decodeFile(premium.getPath()).getHeight());
        assertTrue(editor.watermark.isShown());

        // Saving also inserts exactly one USER template.
        ArrayList<TemplateInfo> templates = new DatabaseHandler(editor).getTemplates("USER");
        assertEquals(1, templates.size());
        // the template's thumbnail and background are its own copies in app storage
        File thumb = new File(templates.get(0).getThumb_path());
        assertEquals(editor.getDir("templateDir", 0), thumb.getParentFile());
        // The thumbnail holds the same bytes as the saved poster.
        assertArrayEquals(Files.readAllBytes(saved.toPath()), Files.readAllBytes(thumb.toPath()));
        PosterCo stored = new PosterCo(new JSONObject(templates.get(0).getData()));
        // The stored background is a copy in the same templateDir as the thumbnail, with the same
        // bytes as the file the editor opened.
        assertEquals(thumb.getParentFile(), new File(stored.getBack_image()).getParentFile());
        assertArrayEquals(Files.readAllBytes(new File(PathHelper.getLocalPath(BG)).toPath()),
                Files.readAllBytes(new File(stored.getBack_image()).toPath()));
        // Sticker x is stored in template units: the view's x divided by scale, rounded.
        assertEquals(Math.round(sticker.getX() / editor.scale), stored.getSticker_info().get(0).getSt_x());
    }
}
