package app.cover.core.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import app.poster.core.helper.PathHelper;
import app.poster.core.listener.AdFlowCallback;
import app.poster.core.task.DownloadBackgroundsTask;

import java.io.File;
import java.util.ArrayList;

/**
 * Loads the adapters' thumbnails without an image library: a remote image is first downloaded to
 * its local file, which is then decoded at about the cell size.
 */
public final class ThumbLoader {

    private ThumbLoader() {
    }

    /**
     * Shows the image of url in view. The view is tagged with the url, so a download that ends
     * after the cell was bound to another item leaves it alone.
     */
    public static void load(Activity activity, ImageView view, String url, int w, int h) {
        view.setTag(url);
        view.setImageDrawable(null);
        File file = new File(PathHelper.getLocalPath(url));
        if (file.isFile()) {
            view.setImageBitmap(decode(file.getPath(), w, h));
            return;
        }
        ArrayList<String> urls = new ArrayList<>();
        urls.add(url);
        new DownloadBackgroundsTask(activity, urls, new AdFlowCallback() {
            @Override
            public void onFailure() {
                // the placeholder background stays
                Log.w("ThumbLoader", "download failed: " + url);
            }

            @Override
            public void onSuccess() {
                if (url.equals(view.getTag())) {
                    view.setImageBitmap(decode(PathHelper.getLocalPath(url), w, h));
                }
            }
        }).execute();
    }

    /**
     * Decodes the file halving its size while it stays at least w x h. Returns null when the
     * file is missing or no image.
     */
    public static Bitmap decode(String path, int w, int h) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (w > 0 && h > 0
                && options.outWidth / (sampleSize * 2) >= w
                && options.outHeight / (sampleSize * 2) >= h) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
