package app.poster.core.task;

import android.os.AsyncTask;
import android.util.Log;

import com.jallero.covermaker.model.PosterData;

import app.poster.core.util.AppPrefs;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Parses the category rows of a "categories" response off the main thread and hands them to the
 * listener. A row that can't be parsed ends parsing, and the listener gets an empty list.
 */
public class ItemClickDispatcher extends AsyncTask<Void, Void, ArrayList<PosterData>> {
    public final AppPrefs prefs;
    public final JSONArray categoryArray;
    public final ItemClickListener listener;

    /**
     * Receives the parsed category rows on the main thread.
     */
    public interface ItemClickListener {
        void onItemsParsed(ArrayList<PosterData> list);
    }

    public ItemClickDispatcher(AppPrefs prefs, JSONArray categoryArray, ItemClickListener listener) {
        this.prefs = prefs;
        this.categoryArray = categoryArray;
        this.listener = listener;
    }

    @Override
    protected ArrayList<PosterData> doInBackground(Void... voids) {
        ArrayList<PosterData> list = new ArrayList<>();
        try {
            for (int i = 0; i < categoryArray.length(); i++) {
                list.add(new PosterData(categoryArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Log.e("ItemClickDispatcher", "bad category row", e);
            return new ArrayList<>();
        }
        return list;
    }

    @Override
    protected void onPostExecute(ArrayList<PosterData> list) {
        listener.onItemsParsed(list);
    }
}
