package app.poster.core.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import app.poster.core.ui.ColorSavedCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Writes a bitmap to a file off the main thread, then hands the path to the callback. A ".jpg" or
 * ".jpeg" path is written as JPEG, any other as PNG. When the file can't be written, the failure
 * is logged and the callback is not called.
 */
public class SaveBitmapTask extends AsyncTask<Void, Void, Boolean> {
    public final Bitmap bitmap;
    public final String path;
    public final ColorSavedCallback callback;

    public SaveBitmapTask(Bitmap bitmap, String path, ColorSavedCallback callback) {
        this.bitmap = bitmap;
        this.path = path;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        String lower = path.toLowerCase(Locale.ROOT);
        Bitmap.CompressFormat format = lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            Log.e("SaveBitmapTask", "cannot create " + parent);
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            Log.e("SaveBitmapTask", "cannot write " + path, e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        if (saved) {
            callback.onSaved(path);
        }
    }
}
