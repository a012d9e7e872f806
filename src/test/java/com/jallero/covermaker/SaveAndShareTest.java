/*
 * Exercises the save-and-share screen under Robolectric. Setup writes a red poster at the
 * saved-posters path and a same-size green premium image in the app's imageDir; open builds the
 * screen on that poster with the premiumPoster flag. A shadow of PrintManager keeps each print
 * call's adapter and attributes in static fields so the print test can lay them out.
 * clickAndAnswer follows the order the storage-gated buttons need: a click that requests read and
 * write storage, then a result fed back by hand. Further tests cover sharing to each app,
 * watermark removal through a rewarded ad, and the rating dialog.
 */
package com.jallero.covermaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.widget.ImageView;

import com.jallero.covermaker.activity.ThumbPosterActivity;
import com.jallero.covermaker.activity.ThumbSaveAndShareActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SaveAndShareTest.PrintService.class)
public class SaveAndShareTest {
    /**
     * Order matters: the screen's request is compared element by element, read before write.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    File image;
    File premium;

    /** The print service: keeps the job's adapter and attributes. */
    @Implements(PrintManager.class)
    public static class PrintService {
        /**
         * Static, so the test reaches the captured values without the shadow instance; tests clear
         * adapter first because these outlive a test.
         */
        static PrintDocumentAdapter adapter;
        static PrintAttributes attributes;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes printAttributes) {
            adapter = documentAdapter;
            attributes = printAttributes;
            // No job object is made; the test only inspects the captured adapter and attributes.
            return null;
        }
    }

    @Before
    public void savedPoster() throws Exception {
        // Share URIs are built from FileProvider roots, which must point at this test's new
        // storage folders.
        TestSupport.resetFileProvider();
        image = TestSupport.png(new File(Environment.getExternalStorageDirectory(), "DCIM/Cover Maker/p.png"), 80, 40, Color.RED);
        // Green against the red poster, so after a copy a byte comparison tells which image the
        // poster file holds.
        premium = TestSupport.png(new File(RuntimeEnvironment.getApplication().getDir("imageDir", 0), "premium.png"),
                80, 40, Color.GREEN);
    }

    ThumbSaveAndShareActivity open(boolean premiumPoster) {
        return Robolectric.buildActivity(ThumbSaveAndShareActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ThumbSaveAndShareActivity.class).putExtra("imagePath", image.getPath())
                .putExtra("premiumPoster", premiumPoster)).setup().get();
    }

    /** Clicks without storage permission, then grants (or denies) the request it makes. */
    static void clickAndAnswer(ThumbSaveAndShareActivity activity, int button, int answer) {
        activity.findViewById(button).performClick();
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // 0 is PERMISSION_GRANTED and -1 PERMISSION_DENIED; request code 0 is fed back for both
        // permissions.
        activity.onRequestPermissionsResult(0, STORAGE, new int[]{answer, answer});
    }

    @Test
    public void eachShareAsksForStorageThenSendsTheEditorsPoster() throws Exception {
        ThumbPosterActivity editor = EditorTest.open(new Intent().putExtra("loadUserFrame", true)
                .putExtra("bg_path", EditorTest.image(Color.RED).getPath()));
        editor.findViewById(R.id.btn_save).performClick();
        // Saving starts the share screen with the written poster's path as imagePath.
        Intent saved = TestSupport.nextStarted(editor);
        File poster = new File(saved.getStringExtra("imagePath"));
        ThumbSaveAndShareActivity activity = Robolectric.buildActivity(ThumbSaveAndShareActivity.class, saved).setup().get();
        ImageView preview = activity.findViewById(R.id.preview_image);
        // The preview shows the saved poster at the editor's full canvas width.
        assertEquals(editor.canvasWidth, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());

        // no rationale to show: only the way to the settings is offered
        activity.findViewById(R.id.iv_whatsapp).performClick();
        // With no rationale due, the screen shows the settings dialog and requests nothing.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_settings));
        assertNull(shadowOf(activity).getLastRequestedPermission());

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[1], true);
        // The poster is shared through the app's FileProvider authority under its creations path.
        Uri stream = Uri.parse("content://com.jallero.covermaker.provider/creations/" + poster.getName());
        int[] buttons = {R.id.iv_whatsapp, R.id.iv_facebook, R.id.iv_hike, R.id.iv_instagram, R.id.iv_more};
        // null stands for the More button, whose send intent is wrapped in a chooser and names no
        // package.
        String[] apps = {"com.whatsapp", "com.facebook.katana", "com.bsb.hike", "com.instagram.android", null};
        for (int i = 0; i < apps.length; i++) {
            clickAndAnswer(activity, buttons[i], 0);
            Intent sent = TestSupport.nextStarted(activity);
            if (apps[i] == null) {
                assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
                sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
            }
            assertEquals(apps[i], sent.getPackage());
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(stream, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        // denied: only the permission request was started
        clickAndAnswer(activity, R.id.iv_hike, -1);
        // After a denial the only recorded start is the permission request, not a send.
        assertNotEquals(Intent.ACTION_SEND, TestSupport.nextStarted(activity).getAction());
        TestSupport.grantStorage();
        // Starting an intent that no installed activity resolves now fails, and the screen reports
        // it with this toast for Instagram.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.iv_instagram).performClick();
        assertEquals("Instagram doesn't installed!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void printHandsTheImageToThePrintService() throws Exception {
        ThumbSaveAndShareActivity activity = open(false);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        PrintService.adapter = null;
        clickAndAnswer(activity, R.id.ic_print_ll, 0);
        assertNotNull(PrintService.adapter);
        // The 80 by 40 poster is wider than tall, and the attributes ask for landscape media of
        // unknown size.
        assertEquals(PrintAttributes.MediaSize.UNKNOWN_LANDSCAPE, PrintService.attributes.getMediaSize());
        PrintDocumentInfo[] layout = new PrintDocumentInfo[1];
        // Lays out with no old attributes and keeps the document info the adapter reports.
        PrintService.adapter.onLayout(null, PrintService.attributes, new CancellationSignal(),
                new PrintDocumentAdapter.LayoutResultCallback() {
                    @Override
                    public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                        layout[0] = info;
                    }
                }, null);
        assertEquals("poster_maker.jpg", layout[0].getName());
        assertEquals(1, layout[0].getPageCount());
    }

    @Test
    public void rewardedRemovalAfterTheGrantCopiesPremiumImage() throws Exception {
        ThumbSaveAndShareActivity activity = open(false);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[1], true);
        activity.findViewById(R.id.remove_wm_ll).performClick();
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Granting before the result lets the screen's own permission check pass when it resumes
        // the removal.
        TestSupport.grantStorage();
        activity.onRequestPermissionsResult(0, STORAGE, new int[]{0, 0});
        assertEquals("Remove Watermark by watching Ads", TestSupport.message());
        Dialog offer = ShadowDialog.getLatestDialog();
        // Watch closes the offer and shows loading until the ad load fails with the toast once the
        // looper idles.
        offer.findViewById(R.id.button2).performClick();
        assertFalse(offer.isShowing());
        assertTrue(activity.progressDialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Something went wrong!!!", ShadowToast.getTextOfLatestToast());
        // A close without a reward changes nothing; only onRewarded followed by a close removes
        // the watermark.
        activity.onRewardedVideoAdClosed();
        activity.onRewarded(null);
        activity.onRewardedVideoAdClosed();
        assertTrue(TestSupport.waitFor(() -> activity.removeWatermarkLayout.getVisibility() == View.GONE));
        // Removal copies the premium image over the saved poster, byte for byte.
        assertArrayEquals(Files.readAllBytes(premium.toPath()), Files.readAllBytes(image.toPath()));
        Dialog saved = ShadowDialog.getLatestDialog();
        saved.findViewById(R.id.btn_ok).performClick();
        assertFalse(saved.isShowing());

        // A poster opened as premium hides the removal option from the start.
        assertEquals(View.GONE, open(true).removeWatermarkLayout.getVisibility());
    }

    @Test
    public void ratingDialogShowsUntilRateIsChosen() {
        for (int button : new int[]{R.id.button1, R.id.button2}) {
            ThumbSaveAndShareActivity activity = open(false);
            Dialog rating = ShadowDialog.getLatestDialog();
            assertTrue(rating.isShowing());
            rating.findViewById(button).performClick();
            assertFalse(rating.isShowing());
            Intent rate = TestSupport.nextStarted(activity);
            // Both buttons close the dialog, but only button2, Rate, starts a VIEW intent.
            assertEquals(button == R.id.button2, rate != null && Intent.ACTION_VIEW.equals(rate.getAction()));
        }
        int shown = ShadowDialog.getShownDialogs().size();
        open(false);
        // Once Rate was chosen, a new screen shows no further dialog.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
