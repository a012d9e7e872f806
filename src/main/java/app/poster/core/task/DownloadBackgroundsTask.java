package app.poster.core.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import app.cover.core.helper.FileHelper;
import app.poster.core.helper.PathHelper;
import app.poster.core.listener.AdFlowCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads every remote URL of the list to its PathHelper.getLocalPath file, one after another.
 * A file already there is not fetched again, and an entry that is not an http(s) URL (a local
 * path, a "file:" or "content:" URI) counts as present. onSuccess runs when every entry is
 * present afterwards, else onFailure.
 */
public class DownloadBackgroundsTask extends AsyncTask<Void, Void, Boolean> {
    private static final int TIMEOUT_MS = 15000;

    public final Activity activity;
    public final ArrayList<String> urls;
    public final AdFlowCallback callback;

    public DownloadBackgroundsTask(Activity activity, ArrayList<String> urls, AdFlowCallback callback) {
        this.activity = activity;
        this.urls = urls;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean allPresent = true;
        for (String url : urls) {
            File file = new File(PathHelper.getLocalPath(url));
            if (PathHelper.isRemote(url) && !file.isFile()) {
                allPresent &= download(url, file);
            }
        }
        return allPresent;
    }

    /** Writes the body to the file; a failed download leaves no file behind. */
    private static boolean download(String url, File file) {
        file.getParentFile().mkdirs();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            try (InputStream in = connection.getInputStream()) {
                FileHelper.copy(in, file);
            }
            return true;
        } catch (IOException e) {
            Log.e("DownloadBackgroundsTask", "cannot download " + url, e);
            file.delete();
            return false;
        }
    }

    /**
     * Runs on the main thread. Nothing is reported to an activity that was destroyed meanwhile,
     * since the callbacks show dialogs on it.
     */
    @Override
    protected void onPostExecute(Boolean allPresent) {
        if (activity != null && activity.isDestroyed()) {
            return;
        }
        if (allPresent) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }
}
