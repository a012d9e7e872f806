/*
 * Fills fixed-size cells with a constant palette of twelve colours and reports the tapped colour
 * string to a Listener. The palette is the only data: the item count is its length, and each bind
 * paints the cell by parsing the hex string. The activity is used only to inflate the cells.
 */
package app.poster.core.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jallero.covermaker.R;
import com.jallero.covermaker.activity.ThumbSelectBgActivity;

/**
 * Grid of plain colours for a background. A tap hands the colour as "#RRGGBB" to the listener;
 * no colour is premium.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> {

    public interface Listener {
        /**
         * Has the same colour-or-url and premium shape as the background listener. This adapter
         * always passes false for premium.
         */
        void onColorClick(String colour, boolean premium);
    }

    /**
     * Each entry must be a form Color.parseColor accepts; a bad string would throw during bind.
     */
    private static final String[] COLOURS = {
            "#FFFFFF", "#000000", "#F44336", "#E91E63", "#9C27B0", "#3F51B5",
            "#2196F3", "#00BCD4", "#4CAF50", "#FFEB3B", "#FF9800", "#795548"
    };

    private final ThumbSelectBgActivity activity;
    private final int width;
    private final int height;
    private final Listener listener;

    public ColorAdapter(ThumbSelectBgActivity activity, int w, int h, Listener listener) {
        this.activity = activity;
        this.width = w;
        this.height = h;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates from the activity rather than the parent's context, and then forces the cell to
        // the given size.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_color, parent, false);
        view.getLayoutParams().width = width;
        view.getLayoutParams().height = height;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String colour = COLOURS[position];
        // Sets the cell's background colour directly, replacing any drawable that item_color
        // declares.
        holder.itemView.setBackgroundColor(Color.parseColor(colour));
        holder.itemView.setOnClickListener(v -> listener.onColorClick(colour, false));
    }

    @Override
    public int getItemCount() {
        return COLOURS.length;
    }

    /**
     * Keeps no view references, because binding only touches itemView.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
