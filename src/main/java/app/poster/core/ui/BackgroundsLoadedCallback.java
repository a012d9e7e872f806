/*
 * Fills the background screen once the rows are parsed: stores the list on the activity, sizes the
 * cells from the screen width, fills the row list and the category list, then hides the loading
 * dialog.
 */
package app.poster.core.ui;

import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.jallero.covermaker.activity.ThumbSelectBgActivity;
import com.jallero.covermaker.model.MainBG;

import app.poster.core.adapter.BackgroundAdapter;
import app.poster.core.adapter.CategoryAdapter;

import java.util.ArrayList;

/**
 * Shows the parsed backgrounds: one row per category, the category panel, then hides the
 * loading dialog.
 */
public class BackgroundsLoadedCallback {
    public final ThumbSelectBgActivity activity;

    public BackgroundsLoadedCallback(ThumbSelectBgActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs on the main thread from ParseBackgroundsTask; an empty list still sets empty adapters
     * and dismisses the dialog.
     */
    public void onBackgroundsLoaded(ArrayList<MainBG> list) {
        activity.mainBgList = list;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float density = activity.getResources().getDisplayMetrics().density;
        // Same cell size as the background grid: (width - 42dp) / 2 wide, 507:700 shape.
        int width = (int) (displayMetrics.widthPixels - density * 42.0F) / 2;
        int height = width * 700 / 507;

        activity.bgRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        activity.bgAdapter = new BackgroundAdapter(activity, list, width, height, activity::onBgSelected);
        activity.bgRecycler.setAdapter(activity.bgAdapter);

        // the category panel lists every category after "All"
        ArrayList<String> names = new ArrayList<>();
        // names and ids are filled in the same loop, so index i of each belongs to the same
        // category.
        ArrayList<Integer> ids = new ArrayList<>();
        for (MainBG mainBG : list) {
            names.add(mainBG.getCategory_name());
            ids.add(mainBG.getCategory_id());
        }
        activity.categoryRecycler.setLayoutManager(new LinearLayoutManager(activity));
        activity.categoryRecycler.setAdapter(new CategoryAdapter(names, ids, activity::onCategorySelected));

        activity.dismissLottieDialog();
    }
}
