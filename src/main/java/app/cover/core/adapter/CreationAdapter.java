/*
 * Lists saved image files by path in fixed-size cells and decodes each thumbnail synchronously
 * during bind with ThumbLoader.decode. A tap on an image calls the activity's static full-screen
 * viewer. A tap on delete runs deleteItem, which removes the file, drops the path from the list,
 * notifies the RecyclerView and calls EmptyListCallback once no path is left. The paths list is
 * changed in place, so the caller's list shrinks as well.
 */
package app.cover.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jallero.covermaker.R;
import com.jallero.covermaker.activity.ThumbMyCreationActivity;

import app.cover.core.callback.EmptyListCallback;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of the saved poster PNGs. A tap shows the image full screen; delete removes the file.
 */
public class CreationAdapter extends RecyclerView.Adapter<CreationAdapter.ViewHolder> {
    private final ThumbMyCreationActivity activity;
    private final ArrayList<String> paths;
    private final int width;
    private final int height;
    private final EmptyListCallback emptyListCallback;

    public CreationAdapter(ThumbMyCreationActivity activity, ArrayList<String> paths, int w, int h,
                           EmptyListCallback emptyListCallback) {
        this.activity = activity;
        this.paths = paths;
        this.width = w;
        this.height = h;
        this.emptyListCallback = emptyListCallback;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_saved, parent, false);
        view.getLayoutParams().width = width;
        view.getLayoutParams().height = height;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String path = paths.get(position);
        // Decoding runs on the UI thread at cell size. A missing or non-image file gives null,
        // which leaves the ImageView empty.
        holder.image.setImageBitmap(ThumbLoader.decode(path, width, height));
        holder.image.setOnClickListener(v -> ThumbMyCreationActivity.showFullscreenImage(activity, path));
        // The position is read at click time rather than captured at bind time. Earlier deletions
        // shift the items, so a bound position could point at another path.
        holder.delete.setOnClickListener(v -> deleteItem(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    // deletes the file of the item and drops its cell
    private void deleteItem(int position) {
        // NO_POSITION comes back when the holder was removed or the data changed since the last
        // layout, for example on a second tap during the remove animation. Returning here avoids
        // an index error.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        File file = new File(paths.get(position));
        // A file that is already gone counts as deleted, so its entry is still dropped. Only a
        // failed delete of an existing file keeps the item and shows the error.
        if (file.exists() && !file.delete()) {
            Toast.makeText(activity, activity.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            return;
        }
        paths.remove(position);
        notifyItemRemoved(position);
        // Marks the items from the removed index onward as changed, so their cells rebind with
        // their new positions.
        notifyItemRangeChanged(position, paths.size());
        if (paths.isEmpty()) {
            emptyListCallback.onListEmpty();
        }
    }

    /**
     * Holder for item_saved cells, looked up by id. MyTemplateAdapter uses it as well.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final View delete;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_thumb);
            delete = itemView.findViewById(R.id.btn_delete);
        }
    }
}
