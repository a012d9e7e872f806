/*
 * Binds a list of background images into fixed-size thumbnail cells and reports taps to a
 * Listener. onCreateViewHolder sizes each inflated cell to the width and height given at
 * construction. onBindViewHolder shows or hides the premium badge, starts ThumbLoader.load at that
 * same size and wires the click. The image list is held by reference, so changes to it show only
 * after the owner notifies the adapter.
 */
package app.cover.core.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jallero.covermaker.R;
import com.jallero.covermaker.model.BackgroundImage;

import java.util.ArrayList;

/**
 * Thumbnails of background images. A tap hands the image url and its premium flag to the
 * listener.
 * Its cells use the thumbnail cell holder of PosterThumbAdapter.
 */
public class BackgroundAdapter extends RecyclerView.Adapter<PosterThumbAdapter.ViewHolder> {

    /**
     * Receives the tapped image's url and premium flag, the same two values that chose the loaded
     * image and the badge.
     */
    public interface Listener {
        void onBackgroundClick(String url, boolean premium);
    }

    private final Activity activity;
    private final ArrayList<BackgroundImage> images;
    /**
     * Serves both as the cell's layout size and as the decode target, so thumbnails are sampled to
     * the size they are drawn at.
     */
    private final int width;
    private final int height;
    private final Listener listener;

    public BackgroundAdapter(Activity activity, ArrayList<BackgroundImage> images, int w, int h,
                             Listener listener) {
        this.activity = activity;
        this.images = images;
        this.width = w;
        this.height = h;
        this.listener = listener;
    }

    @NonNull
    @Override
    public PosterThumbAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_thumb, parent, false);
        // Overriding the inflated layout params forces every cell to w x h, whatever item_thumb
        // declares.
        view.getLayoutParams().width = width;
        view.getLayoutParams().height = height;
        return new PosterThumbAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PosterThumbAdapter.ViewHolder holder, int position) {
        BackgroundImage image = images.get(position);
        // GONE rather than INVISIBLE, so a cell without the badge keeps no space for it. This is
        // set on every bind because a recycled holder keeps the previous item's visibility.
        holder.premium.setVisibility(image.getIs_premium() ? View.VISIBLE : View.GONE);
        ThumbLoader.load(activity, holder.image, image.getImage_url(), width, height);
        // The lambda captures this item rather than the position, so the click reports the image
        // the cell showed when it was bound.
        holder.itemView.setOnClickListener(v ->
                listener.onBackgroundClick(image.getImage_url(), image.getIs_premium()));
    }

    @Override
    public int getItemCount() {
        return images.size();
    }
}
