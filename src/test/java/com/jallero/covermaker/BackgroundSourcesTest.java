package com.jallero.covermaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.jallero.covermaker.activity.ThumbPosterActivity;
import com.jallero.covermaker.activity.ThumbSelectBgActivity;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackgroundSourcesTest {

    /**
     * Prepares the server, storage permission, settings and file provider before building the
     * screen; the mode extra chooses between the editor path and returning a result.
     */
    static ThumbSelectBgActivity open(String mode) throws Exception {
        TestSupport.startServer();
        TestSupport.grantStorage();
        TestSupport.applySettings();
        TestSupport.resetFileProvider();
        return Robolectric.buildActivity(ThumbSelectBgActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ThumbSelectBgActivity.class).putExtra("mode", mode)).setup().get();
    }

    /** Runs the crop stand-in with the intent the screen started and hands its result back. */
    static void crop(ThumbSelectBgActivity activity) throws Exception {
        // Waits until a request with code 69 is queued before taking it, so the crop intent is not
        // read before the screen has issued it.
        assertTrue(TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null
                && shadowOf(activity).peekNextStartedActivityForResult().requestCode == 69));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity cropper = Robolectric.buildActivity(UCropActivity.class, crop).create().get();
        // Creating the crop activity is enough for it to set a result; its code and intent are
        // delivered back to the screen as a finished crop.
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** Crops, then checks the image the editor is opened with. */
    static void assertEditorGets(ThumbSelectBgActivity activity, int width, int height, int color) throws Exception {
        crop(activity);
        Intent editor = TestSupport.nextStarted(activity);
        assertEquals(ThumbPosterActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("loadUserFrame", false));
        // bg_path holds a URI string, so its path part is the file that is decoded.
        assertImage(width, height, color, BitmapFactory.decodeFile(Uri.parse(editor.getStringExtra("bg_path")).getPath()));
    }

    static void assertImage(int width, int height, int color, Bitmap image) {
        assertArrayEquals(new int[]{width, height}, new int[]{image.getWidth(), image.getHeight()});
        int pixel = image.getPixel(width / 2, height / 2);
        // Only the blue, green and red bytes are compared, each within 3; for Color.RED
        // (0xFFFF0000) that is blue 0, green 0 and red 255, and alpha is never checked.
        for (int shift = 0; shift < 24; shift += 8) {
            // the colour image is a JPEG
            assertEquals(color >> shift & 255, pixel >> shift & 255, 3);
        }
    }

    static void pickColour(Dialog palette, int position) {
        // Running the main looper lets the palette list lay out its rows, so getChildAt returns a
        // view to click.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) palette.findViewById(R.id.rv_sub_list)).getChildAt(position).performClick();
    }

    @Test
    public void cameraAndGalleryImagesAreCroppedForTheEditor() throws Exception {
        ThumbSelectBgActivity activity = open("bg");
        activity.findViewById(R.id.ic_camera).performClick();
        IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(905, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals("com.jallero.covermaker.provider", camera.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getAuthority());
        TestSupport.png(activity.cameraFile, 300, 300, Color.RED);
        // -1 is Activity.RESULT_OK; the photo was written to cameraFile beforehand, as a camera
        // would.
        shadowOf(activity).receiveResult(camera.intent, -1, null);
        // the default crop ratio is 3:2
        assertEditorGets(activity, 300, 200, Color.RED);

        activity.findViewById(R.id.ic_gallery).performClick();
        IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(907, gallery.requestCode);
        assertEquals(Intent.ACTION_PICK, gallery.intent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        File picked = TestSupport.png(File.createTempFile("picked", ".png"), 90, 90, Color.BLUE);
        // The gallery result carries the picked file's URI as its data.
        shadowOf(activity).receiveResult(gallery.intent, -1, new Intent().setData(Uri.fromFile(picked)));
        assertEditorGets(activity, 90, 60, Color.BLUE);

        // a crop that fails (no photo taken), or one that comes back offline, opens nothing
        activity.findViewById(R.id.ic_camera).performClick();
        activity.cameraFile.delete();
        // The result answers the camera request just issued; with its file deleted, the crop run
        // next ends in the error toast.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, -1, null);
        crop(activity);
        assertEquals("Something went wrong!!!", ShadowToast.getTextOfLatestToast());
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(activity).receiveResult(new Intent(activity, UCropActivity.class), -1,
                new Intent().putExtra("com.yalantis.ucrop.OutputUri", Uri.fromFile(picked)));
        assertEquals("Make sure you are connected to internet!!", ShadowToast.getTextOfLatestToast());
        // The next started activity is still the crop screen, not the editor.
        assertEquals(UCropActivity.class.getName(), TestSupport.nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void paletteAndCustomColoursBecomeSolidImages() throws Exception {
        ThumbSelectBgActivity activity = open("bg");
        activity.findViewById(R.id.ic_pallete).performClick();
        // Position 2 of the palette is expected to yield #F44336.
        pickColour(ShadowDialog.getLatestDialog(), 2);
        // a solid 480x800 image, cropped 3:2
        assertEditorGets(activity, 480, 320, Color.parseColor("#F44336"));

        activity.findViewById(R.id.ic_pallete).performClick();
        Dialog palette = ShadowDialog.getLatestDialog();
        palette.findViewById(R.id.tv_custom).performClick();
        // Choosing a custom colour closes the palette before the picker dialog opens.
        assertFalse(palette.isShowing());
        // the picker opens on cyan
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEditorGets(activity, 480, 320, Color.CYAN);

        // for the editor's own background change the colour image goes straight back
        ThumbSelectBgActivity user = open("user");
        user.findViewById(R.id.ic_pallete).performClick();
        pickColour(ShadowDialog.getLatestDialog(), 1);
        // Picking a colour finishes the screen, which may happen after the click returns, hence
        // the wait.
        assertTrue(TestSupport.waitFor(user::isFinishing));
        Intent result = shadowOf(user).getResultIntent();
        assertTrue(result.getBooleanExtra("local", false));
        // The returned image keeps its full 480x800 size, with no 3:2 crop applied.
        assertImage(480, 800, Color.BLACK, BitmapFactory.decodeFile(result.getStringExtra("bg_image")));
    }
}
