package com.jallero.covermaker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.poster.core.util.AppSetup;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Shared by the tests: the template server stand-in on loopback, the main-looper wait that
 * Volley and AsyncTask results need, and storage permission.
 */
public final class TestSupport {
    private static HttpServer templateServer;

    private TestSupport() {
    }

    /** Starts the template server once for the whole test run. */
    public static synchronized void startServer() throws Exception {
        if (templateServer == null) {
            templateServer = server.TemplateServer.start();
        }
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    public static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Copies the shipped settings into the preferences, as the launcher does on start. */
    public static void applySettings() {
        AppSetup setup = new AppSetup(RuntimeEnvironment.getApplication());
        setup.loadSettings();
        setup.applySettings();
    }

    /**
     * Empties FileProvider's static cache of roots: it outlives a test, while each test gets new
     * storage folders.
     */
    public static void resetFileProvider() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Writes a solid-colour PNG and returns the file. */
    public static File png(File file, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The next activity the given one started. */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** "name count " of each laid-out category row (item_category_row), or null while one is not laid out. */
    public static String rows(RecyclerView list) {
        String text = "";
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row == null) {
                return null;
            }
            text += ((TextView) row.itemView.findViewById(R.id.tv_cat_name)).getText() + ""
                    + ((RecyclerView) row.itemView.findViewById(R.id.rv_thumbs)).getAdapter().getItemCount() + " ";
        }
        return text;
    }

    /** The item view at position i of a row's thumbnail list. */
    public static View cell(RecyclerView list, int row, int i) {
        RecyclerView thumbs = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.rv_thumbs);
        return thumbs.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Text of the showing dialog on top (message or reward dialog), else null. */
    public static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.description);
        return text == null ? null : text.getText().toString();
    }
}
