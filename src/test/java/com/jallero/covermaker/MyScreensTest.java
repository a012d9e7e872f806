/*
 * Tests the My Creations and My Templates screens, each opened the way the launcher opens it
 * through its menu button. My Creations is fed PNG files written into the DCIM folder with chosen
 * modification times, and My Templates is fed rows inserted through DatabaseHandler. The tests
 * check which entries are listed, their order, the enlarged view or reopening in the editor,
 * deletion and the empty message. The last test runs end to end: two gallery backgrounds are
 * cropped and saved from the editor, one creation is deleted, and both stored templates must still
 * open with their own background.
 */
package com.jallero.covermaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallero.covermaker.activity.ThumbMainActivity;
import com.jallero.covermaker.activity.ThumbMyCreationActivity;
import com.jallero.covermaker.activity.ThumbMyTemplateActivity;
import com.jallero.covermaker.activity.ThumbPosterActivity;
import com.jallero.covermaker.activity.ThumbSelectBgActivity;
import com.jallero.covermaker.model.PosterCo;
import com.jallero.covermaker.model.TemplateInfo;

import app.cover.core.util.DatabaseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyScreensTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * DCIM in external storage plus the app_name string; the creations screen lists this folder.
     */
    private final File saved = new File(Environment.getExternalStorageDirectory(),
            Environment.DIRECTORY_DCIM + "/" + ctx.getString(R.string.app_name));

    @Test
    public void myCreationsShowsOpensAndDeletesSavedPngs() throws Exception {
        // Widths 30, 50 and 40 with modification times 1000, 3000 and 2000. Newest first gives
        // widths 50, 40, 30, while name order (mid, new, old) would give 40, 50, 30, so the check
        // tells the two apart.
        File old = png(new File(saved, "old.png"), 30, 1000);
        // The upper-case .PNG extension must still be listed.
        File newest = png(new File(saved, "new.PNG"), 50, 3000);
        File mid = png(new File(saved, "mid.png"), 40, 2000);
        // A non-PNG file in the same folder must be neither listed nor deleted.
        File note = new File(saved, "note.txt");
        Files.write(note.toPath(), "x".getBytes());
        ThumbMyCreationActivity a = (ThumbMyCreationActivity) open(R.id.btn_my_creations);
        RecyclerView grid = a.recyclerView;
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Three PNGs are listed; note.txt is not.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, a.emptyMessage.getVisibility());
        int[] widths = {50, 40, 30};
        for (int i = 0; i < 3; i++) {
            // Tapping a thumbnail opens a dialog with the full image, matched here by width.
            cell(grid, i).findViewById(R.id.iv_thumb).performClick();
            Dialog big = ShadowDialog.getLatestDialog();
            assertTrue(big.isShowing());
            assertEquals(widths[i], bitmap(big.findViewById(R.id.img_avatar)).getWidth());
            big.dismiss();
        }
        File[] order = {newest, mid, old};
        for (int i = 0; i < 3; i++) {
            // Deleting position 0 each time removes the files newest first. The adapter count
            // drops at once, while the grid's child views follow only after the next layout pass.
            cell(grid, 0).findViewById(R.id.btn_delete).performClick();
            assertFalse(order[i].exists());
            assertEquals(2 - i, grid.getAdapter().getItemCount());
            idle();
            assertEquals(2 - i, grid.getChildCount());
        }
        assertTrue(note.exists());
        assertEquals(View.VISIBLE, a.emptyMessage.getVisibility());
    }

    @Test
    public void emptyScreensShowTheirMessage() throws Exception {
        // No saved folder exists at the start; the message must show when the folder is missing,
        // empty, or holds only a non-PNG file.
        assertFalse(saved.exists());
        assertEquals(View.VISIBLE, ((ThumbMyCreationActivity) open(R.id.btn_my_creations)).emptyMessage.getVisibility());
        assertTrue(saved.mkdirs());
        assertEquals(View.VISIBLE, ((ThumbMyCreationActivity) open(R.id.btn_my_creations)).emptyMessage.getVisibility());
        Files.write(new File(saved, "cover.jpg").toPath(), "x".getBytes());
        assertEquals(View.VISIBLE, ((ThumbMyCreationActivity) open(R.id.btn_my_creations)).emptyMessage.getVisibility());
        // My Templates with no rows shows its message too.
        assertEquals(View.VISIBLE, ((ThumbMyTemplateActivity) open(R.id.btn_my_templates)).emptyMessage.getVisibility());
    }

    @Test
    public void myTemplatesShowsReopensAndDeletesUserTemplates() throws Exception {
        // Modified time 0 skips setLastModified, so these files keep the time they were written.
        File bg = png(new File(ctx.getFilesDir(), "bg.png"), 64, 0);
        String first = poster(bg, 100, 80, "Play Now", 300, 500);
        DatabaseHandler db = new DatabaseHandler(ctx);
        // Two USER rows and one APP row: only the USER rows are listed, with the later insert (50
        // wide) first.
        db.insertTemplate(new TemplateInfo(0, png(new File(ctx.getFilesDir(), "t1.png"), 30, 0).getPath(), "USER", first));
        db.insertTemplate(new TemplateInfo(0, png(new File(ctx.getFilesDir(), "t2.png"), 20, 0).getPath(), "APP", first));
        db.insertTemplate(new TemplateInfo(0, png(new File(ctx.getFilesDir(), "t3.png"), 50, 0).getPath(), "USER",
                poster(bg, 10, 20, "Hello", 30, 40)));
        ThumbMyTemplateActivity a = (ThumbMyTemplateActivity) open(R.id.btn_my_templates);
        RecyclerView grid = a.recyclerView;
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, a.emptyMessage.getVisibility());
        assertEquals(50, bitmap(cell(grid, 0).findViewById(R.id.iv_thumb)).getWidth());
        assertEquals(30, bitmap(cell(grid, 1).findViewById(R.id.iv_thumb)).getWidth());

        // Position 1 is the first template inserted, whose JSON is checked once the editor is
        // started with it.
        cell(grid, 1).findViewById(R.id.iv_thumb).performClick();
        Intent started = TestSupport.nextStarted(a);
        assertEquals(ThumbPosterActivity.class.getName(), started.getComponent().getClassName());
        ArrayList<PosterCo> sent = started.getParcelableArrayListExtra("template");
        // The template extra must carry the stored JSON unchanged; poster() already produced it
        // through toJson, so both sides share one form.
        assertEquals(first, sent.get(0).toJson().toString());
        ThumbPosterActivity editor = Robolectric.buildActivity(ThumbPosterActivity.class, started).setup().get();
        // The background is the 64-px file as it is, while sticker and text positions are template
        // values times scale.
        assertEquals(64, bitmap(editor.backgroundView).getWidth());
        float scale = editor.scale;
        assertEquals(100 * scale, editor.stickerViews.get(0).getX(), 0.01);
        assertEquals(80 * scale, editor.stickerViews.get(0).getY(), 0.01);
        TextView text = (TextView) editor.textViews.get(0);
        assertEquals("Play Now", text.getText().toString());
        assertEquals(300 * scale, text.getX(), 0.01);
        assertEquals(500 * scale, text.getY(), 0.01);

        for (int i = 0; i < 2; i++) {
            // Each delete removes the row from the database and from the grid; the APP row
            // survives both.
            cell(grid, 0).findViewById(R.id.btn_delete).performClick();
            assertEquals(1 - i, db.getTemplates("USER").size());
            assertEquals(1 - i, grid.getAdapter().getItemCount());
            idle();
            assertEquals(1 - i, grid.getChildCount());
        }
        assertEquals(1, db.getTemplates("APP").size());
        assertEquals(View.VISIBLE, a.emptyMessage.getVisibility());
    }

    @Test
    public void savedTemplatesKeepTheirOwnBackgroundAndThumbnail() throws Exception {
        // two gallery backgrounds, each cropped into the same file, edited and saved in turn
        ThumbSelectBgActivity backgrounds = BackgroundSourcesTest.open("bg");
        // Each round picks a 90x90 image of one colour from the gallery (result code -1), crops
        // it, and saves straight from the editor the crop opened.
        for (int color : new int[]{Color.BLUE, Color.RED}) {
            backgrounds.findViewById(R.id.ic_gallery).performClick();
            shadowOf(backgrounds).receiveResult(shadowOf(backgrounds).getNextStartedActivityForResult().intent, -1,
                    new Intent().setData(Uri.fromFile(TestSupport.png(File.createTempFile("picked", ".png"), 90, 90, color))));
            BackgroundSourcesTest.crop(backgrounds);
            Intent frame = TestSupport.nextStarted(backgrounds);
            Robolectric.buildActivity(ThumbPosterActivity.class, frame).setup().get().findViewById(R.id.btn_save).performClick();
        }
        // the newest creation (red) is deleted
        cell(((ThumbMyCreationActivity) open(R.id.btn_my_creations)).recyclerView, 0).findViewById(R.id.btn_delete).performClick();
        // Position 0 was the newest file, the red one. One creation is left, yet every USER
        // template's thumbnail still exists, so the thumbnails are not the creation files
        // themselves.
        assertEquals(1, saved.list().length);
        for (TemplateInfo template : new DatabaseHandler(ctx).getTemplates("USER")) {
            assertTrue(new File(template.getThumb_path()).isFile());
        }

        ThumbMyTemplateActivity a = (ThumbMyTemplateActivity) open(R.id.btn_my_templates);
        // Templates are listed newest first, red then blue. Each must reopen with its own colour,
        // although both crops used the same file.
        int[] colors = {Color.RED, Color.BLUE};
        for (int i = 0; i < 2; i++) {
            cell(a.recyclerView, i).findViewById(R.id.iv_thumb).performClick();
            ThumbPosterActivity editor = Robolectric.buildActivity(ThumbPosterActivity.class, TestSupport.nextStarted(a))
                    .setup().get();
            assertEquals(colors[i], bitmap(editor.backgroundView).getPixel(45, 30));
        }
    }

    /** Clicks the main-menu button and starts the screen it asks for. */
    private static Activity open(int button) {
        ThumbMainActivity main = Robolectric.buildActivity(ThumbMainActivity.class).setup().get();
        main.findViewById(button).performClick();
        Intent intent = TestSupport.nextStarted(main);
        try {
            // The class is looked up from the started intent's component, so one helper serves
            // either screen; a missing class fails the test as an AssertionError.
            return (Activity) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A w x w PNG written as the editor writes posters, modified at the given time. */
    private static File png(File file, int w, long modified) throws Exception {
        file.getParentFile().mkdirs();
        // A blank ARGB_8888 bitmap; PNG is lossless, so the quality value has no effect on it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Only positive times are applied; 0 keeps the time the file was written.
        if (modified > 0) {
            file.setLastModified(modified);
        }
        return file;
    }

    private static String poster(File bg, int stX, int stY, String text, int x, int y) throws Exception {
        // The JSON is parsed into PosterCo and written back with toJson, so the string has the
        // form the app produces when it sends a template.
        return new PosterCo(new JSONObject("{\"back_image\":\"" + bg.getPath() + "\",\"template_w\":1280,"
                + "\"template_h\":720,\"sticker_info\":[{\"st_image\":\"sticker_star.png\",\"st_x\":" + stX
                + ",\"st_y\":" + stY + ",\"st_width\":200,\"st_height\":200}],\"text_info\":[{\"text\":\"" + text
                + "\",\"font_family\":\"CoverFont.ttf\",\"text_color\":\"#FFFFFF\",\"text_size\":64,\"text_x\":"
                + x + ",\"text_y\":" + y + "}]}")).toJson().toString();
    }

    private static Bitmap bitmap(View image) {
        return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
    }

    private static View cell(RecyclerView grid, int position) {
        // Views are bound in a layout pass, so the looper runs first; without that,
        // findViewHolderForAdapterPosition can return null for a new or changed list.
        idle();
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void idle() {
        // Runs the main looper's pending tasks, including posted layout passes.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
