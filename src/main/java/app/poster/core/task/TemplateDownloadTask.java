package app.poster.core.task;

import android.os.AsyncTask;
import android.util.Log;

import com.jallero.covermaker.model.PosterCo;

import app.poster.callback.PosterLoadCallback;
import app.poster.core.util.AppPrefs;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Parses the template array of a "template" response off the main thread, then hands the posters
 * to the callback, or reports a load error when the array can't be parsed.
 */
public class TemplateDownloadTask extends AsyncTask<Void, Void, ArrayList<PosterCo>> {
    public final AppPrefs prefs;
    public final JSONArray templateArray;
    public final PosterLoadCallback callback;

    public TemplateDownloadTask(AppPrefs prefs, JSONArray templateArray, PosterLoadCallback callback) {
        this.prefs = prefs;
        this.templateArray = templateArray;
        this.callback = callback;
    }

    @Override
    protected ArrayList<PosterCo> doInBackground(Void... voids) {
        ArrayList<PosterCo> posters = new ArrayList<>();
        try {
            for (int i = 0; i < templateArray.length(); i++) {
                posters.add(new PosterCo(templateArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Log.e("TemplateDownloadTask", "bad template", e);
            return null;
        }
        return posters;
    }

    /**
     * The callers read the first poster, so an empty result is an error too.
     */
    @Override
    protected void onPostExecute(ArrayList<PosterCo> posters) {
        if (posters == null || posters.isEmpty()) {
            callback.showLoadError();
        } else {
            callback.onPostersLoaded(posters);
        }
    }
}
