/*
 * Binds one category's template thumbnails into fixed-size cells. Each cell shows a premium badge
 * when the item is flagged and its image is loaded through ThumbLoader at cell size. The category
 * id is fixed per adapter and is passed back with each tapped post id, so the row adapter in
 * app.poster.core.adapter builds one of these for each category. Its ViewHolder, which holds the
 * image and badge views of item_thumb, is shared with BackgroundAdapter.
 */
package app.cover.core.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jallero.covermaker.R;
import com.jallero.covermaker.model.PosterThumbFull;

import java.util.ArrayList;

/**
 * Thumbnails of the poster templates of one category. A tap hands the category, the template
 * id and its premium flag to the listener.
 */
public class PosterThumbAdapter extends RecyclerView.Adapter<PosterThumbAdapter.ViewHolder> {

    /**
     * catId comes from the adapter; postId and premium come from the tapped item.
     */
    public interface Listener {
        void onThumbClick(int catId, int postId, boolean premium);
    }

    private final Activity activity;
    private final ArrayList<PosterThumbFull> thumbs;
    /**
     * Same for every cell; it is never read from the item.
     */
    private final int catId;
    private final int width;
    private final int height;
    private final Listener listener;

    public PosterThumbAdapter(Activity activity, ArrayList<PosterThumbFull> thumbs, int catId,
                              int w, int h, Listener listener) {
        this.activity = activity;
        this.thumbs = thumbs;
        this.catId = catId;
        this.width = w;
        this.height = h;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_thumb, parent, false);
        // Forces each cell to the constructor's size, the same size passed to ThumbLoader, so the
        // decoded bitmap matches the cell.
        view.getLayoutParams().width = width;
        view.getLayoutParams().height = height;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PosterThumbFull thumb = thumbs.get(position);
        // Set on every bind so a recycled cell does not keep the badge of its previous item.
        holder.premium.setVisibility(thumb.getIs_premium() ? View.VISIBLE : View.GONE);
        // load tags the view with the url first, so a download that finishes after this cell is
        // rebound to another item does not overwrite it.
        ThumbLoader.load(activity, holder.image, thumb.getPost_thumb(), width, height);
        holder.itemView.setOnClickListener(v ->
                listener.onThumbClick(catId, thumb.getPost_id(), thumb.getIs_premium()));
    }

    @Override
    public int getItemCount() {
        return thumbs.size();
    }

    /**
     * Looks up the thumbnail image and the premium badge by id in item_thumb.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final View premium;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_thumb);
            premium = itemView.findViewById(R.id.tv_premium);
        }
    }
}
