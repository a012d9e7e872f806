package app.poster.core.task;

import android.os.AsyncTask;
import android.util.Log;

import com.jallero.covermaker.model.MainBG;

import app.poster.core.ui.BackgroundsLoadedCallback;
import app.poster.core.util.AppPrefs;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Parses the category rows of a "backgrounds" response off the main thread and hands them to the
 * callback. A row that can't be parsed ends parsing, and the callback gets an empty list.
 */
public class ParseBackgroundsTask extends AsyncTask<Void, Void, ArrayList<MainBG>> {
    public final AppPrefs prefs;
    public final JSONArray backgroundArray;
    public final BackgroundsLoadedCallback callback;

    public ParseBackgroundsTask(AppPrefs prefs, JSONArray backgroundArray, BackgroundsLoadedCallback callback) {
        this.prefs = prefs;
        this.backgroundArray = backgroundArray;
        this.callback = callback;
    }

    @Override
    protected ArrayList<MainBG> doInBackground(Void... voids) {
        ArrayList<MainBG> list = new ArrayList<>();
        try {
            for (int i = 0; i < backgroundArray.length(); i++) {
                list.add(new MainBG(backgroundArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Log.e("ParseBackgroundsTask", "bad background row", e);
            return new ArrayList<>();
        }
        return list;
    }

    @Override
    protected void onPostExecute(ArrayList<MainBG> list) {
        callback.onBackgroundsLoaded(list);
    }
}
