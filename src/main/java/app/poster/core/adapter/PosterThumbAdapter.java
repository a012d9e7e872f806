/*
 * Binds template categories into rows, each with a title, a nested horizontal RecyclerView and a
 * More button. Each bind builds a new app.cover.core.adapter.PosterThumbAdapter for the category's
 * posters with the category id, the thumbnail size and the shared Listener, so taps in any row
 * reach the same listener. More starts ThumbMorePosterActivity with the category's posters in a
 * Bundle and its name, id and thumbnail size as extras. The category row ViewHolder here also
 * serves the background category adapter.
 */
package app.poster.core.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallero.covermaker.R;
import com.jallero.covermaker.activity.ThumbMorePosterActivity;
import com.jallero.covermaker.activity.ThumbPosterCatActivity;
import com.jallero.covermaker.model.PosterData;

import java.util.ArrayList;

/**
 * One row per template category: its name, a horizontal list of its thumbnails and a "More"
 * button that opens the whole category.
 */
public class PosterThumbAdapter extends RecyclerView.Adapter<PosterThumbAdapter.ViewHolder> {
    private final ThumbPosterCatActivity activity;
    private final ArrayList<PosterData> list;
    /**
     * Size of the nested thumbnails, not of the rows. It goes to each inner adapter and is
     * forwarded to the More screen.
     */
    private final int width;
    private final int height;
    /**
     * Passed unchanged to every inner adapter.
     */
    private final app.cover.core.adapter.PosterThumbAdapter.Listener listener;

    public PosterThumbAdapter(ThumbPosterCatActivity activity, ArrayList<PosterData> list, int w, int h,
                              app.cover.core.adapter.PosterThumbAdapter.Listener listener) {
        this.activity = activity;
        this.list = list;
        this.width = w;
        this.height = h;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Row cells keep the inflated layout's size; only the inner thumbnails are resized.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PosterData data = list.get(position);
        holder.name.setText(data.getCategory_name());
        // A new layout manager and a new inner adapter on each bind replace those of the holder's
        // previous category, so the nested list is rebuilt whenever a row is rebound.
        holder.thumbs.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        holder.thumbs.setAdapter(new app.cover.core.adapter.PosterThumbAdapter(activity,
                data.getPoster_list(), data.getCategory_id(), width, height, listener));
        holder.more.setOnClickListener(v -> openMore(data));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    // opens the grid of all templates of the category
    private void openMore(PosterData data) {
        Intent intent = new Intent(activity, ThumbMorePosterActivity.class);
        Bundle bundle = new Bundle();
        // putSerializable takes the poster list as a Serializable. The receiver reads it back from
        // the BUNDLE extra under this key.
        bundle.putSerializable("posterDataLists", data.getPoster_list());
        intent.putExtra("BUNDLE", bundle);
        intent.putExtra("cat_name", data.getCategory_name());
        // These extra keys must match the names that ThumbMorePosterActivity reads.
        intent.putExtra("cat_id", data.getCategory_id());
        intent.putExtra("posterWidth", width);
        intent.putExtra("posterHeight", height);
        activity.startActivity(intent);
    }

    /**
     * Looks up the title, the nested list and the More button by id in item_category_row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final RecyclerView thumbs;
        public final View more;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_cat_name);
            thumbs = itemView.findViewById(R.id.rv_thumbs);
            more = itemView.findViewById(R.id.btn_more);
        }
    }
}
