/*
 * Receives parsed PosterData lists through ItemClickDispatcher.ItemClickListener and always
 * forwards them to ThumbPosterCatActivity.showThumbnails with the stored size. The activity's
 * firstLoad flag is shared state: this listener clears it, so only the first list is kept in
 * posterDataList and turned into the category panel.
 */
package app.poster.ui;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.jallero.covermaker.activity.ThumbPosterCatActivity;
import com.jallero.covermaker.model.PosterData;

import app.poster.core.adapter.CategoryAdapter;
import app.poster.core.task.ItemClickDispatcher;

import java.util.ArrayList;

/**
 * Stores the activity and the template's image size, and shows the parsed category rows with it. The
 * first load, which holds every category, also fills the category panel.
 */
public class PosterCatItemListener implements ItemClickDispatcher.ItemClickListener {
    public final ThumbPosterCatActivity activity;
    public final int imageHeight;
    public final int imageWidth;

    /**
     * Takes width before height, although the fields are declared in the other order.
     */
    public PosterCatItemListener(ThumbPosterCatActivity activity, int imageWidth, int imageHeight) {
        this.activity = activity;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    @Override
    public void onItemsParsed(ArrayList<PosterData> list) {
        // The flag is cleared before anything else, so the panel is built once until the activity
        // sets firstLoad again.
        if (activity.firstLoad) {
            activity.firstLoad = false;
            activity.posterDataList = list;
            ArrayList<String> names = new ArrayList<>();
            ArrayList<Integer> ids = new ArrayList<>();
            // names and ids are filled in the same order, so index i of each describes the same
            // category. Example: categories A (id 7) and B (id 9) give [A, B] and [7, 9].
            for (PosterData data : list) {
                names.add(data.getCategory_name());
                ids.add(data.getCategory_id());
            }
            activity.categoryRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
            // A selection in the panel is passed to activity.onCategorySelected through a method
            // reference.
            activity.categoryRecyclerView.setAdapter(new CategoryAdapter(names, ids, activity::onCategorySelected));
        }
        // Runs on every call, the first one included.
        ThumbPosterCatActivity.showThumbnails(activity, list, imageWidth, imageHeight);
    }
}
