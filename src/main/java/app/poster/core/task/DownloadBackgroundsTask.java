package app.poster.core.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import app.poster.core.helper.PathHelper;
import app.poster.core.listener.AdFlowCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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
        // A failed entry does not stop the others, so a retry has less to fetch.
        for (String url : urls) {
            if (PathHelper.isRemote(url) && !isPresent(url)) {
                download(url, new File(PathHelper.getLocalPath(url)));
            }
        }
        for (String url : urls) {
            if (PathHelper.isRemote(url) && !isPresent(url)) {
                return false;
            }
        }
        return true;
    }

    /** An empty file, left by a failed write, does not count. */
    private static boolean isPresent(String url) {
        File file = new File(PathHelper.getLocalPath(url));
        return file.isFile() && file.length() > 0;
    }

    /**
     * Writes the body to a temporary file beside the target and renames it, so an interrupted
     * download never leaves a partial file under the target name. Failures are logged.
     */
    private static void download(String url, File target) {
        File dir = target.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            Log.e("DownloadBackgroundsTask", "cannot create " + dir);
            return;
        }
        File temp = null;
        HttpURLConnection connection = null;
        try {
            // A unique name, so two tasks fetching the same file don't write into each other.
            temp = File.createTempFile("." + target.getName() + ".", ".part", dir);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("DownloadBackgroundsTask", url + " answered " + connection.getResponseCode());
                return;
            }
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
            if (temp.length() == 0 || !temp.renameTo(target)) {
                Log.e("DownloadBackgroundsTask", "cannot store " + url);
            }
        } catch (IOException | RuntimeException e) {
            // RuntimeException too: a missing INTERNET permission throws SecurityException.
            Log.e("DownloadBackgroundsTask", "cannot download " + url, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (temp != null && temp.exists() && !temp.delete()) {
                Log.w("DownloadBackgroundsTask", "cannot delete " + temp);
            }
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
