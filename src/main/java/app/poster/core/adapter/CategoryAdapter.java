/*
 * Shows a fixed first row for all categories, then one row per name, and reports the chosen
 * category id to a Listener. Positions are shifted by one against the names and ids lists. Both
 * lists are read at the same index, so ids needs an entry for each name in the same order.
 */
package app.poster.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jallero.covermaker.R;

import java.util.ArrayList;

/**
 * Rows of the category panel. The first row is "All" with id 0, then one row per category.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    public interface Listener {
        /**
         * Receives 0 for the All row; otherwise it receives the id at the tapped row's list index.
         */
        void onCategoryClick(int id);
    }

    private final ArrayList<String> names;
    private final ArrayList<Integer> ids;
    private final Listener listener;

    public CategoryAdapter(ArrayList<String> names, ArrayList<Integer> ids, Listener listener) {
        this.names = names;
        this.ids = ids;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // position 0 is "All"; the given lists follow it
        int id;
        if (position == 0) {
            id = 0;
            holder.name.setText(R.string.adapter_all);
        } else {
            // Position 3 reads ids index 2 and names index 2; an ids list shorter than names would
            // throw here.
            id = ids.get(position - 1);
            holder.name.setText(names.get(position - 1));
        }
        holder.itemView.setOnClickListener(v -> listener.onCategoryClick(id));
    }

    @Override
    public int getItemCount() {
        // One extra row for All, so an empty names list still gives one row.
        return names.size() + 1;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            // The root of item_category is used as the label itself, so that root must be a
            // TextView or this cast fails.
            name = (TextView) itemView;
        }
    }
}
