/*
 * Lists templates loaded from DatabaseHandler, showing each one's stored thumbnail file decoded at
 * cell size. A tap parses the template's stored JSON into a PosterCo and starts
 * ThumbPosterActivity with the poster and its stickers and texts as parcelable extras. Delete
 * removes the row by id, drops it from the list and notifies the RecyclerView, calling
 * EmptyListCallback when no template is left. Both flows work on the TemplateInfo at the tapped
 * position, so the list has to stay in step with the database rows.
 */
package app.cover.core.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jallero.covermaker.R;
import com.jallero.covermaker.activity.ThumbMyTemplateActivity;
import com.jallero.covermaker.activity.ThumbPosterActivity;
import com.jallero.covermaker.model.PosterCo;
import com.jallero.covermaker.model.TemplateInfo;

import app.cover.core.callback.EmptyListCallback;
import app.cover.core.util.DatabaseHandler;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid of the templates the user saved. A tap reopens one in the editor; delete removes it from
 * the database.
 * Its cells use the saved-item cell holder of CreationAdapter.
 */
public class MyTemplateAdapter extends RecyclerView.Adapter<CreationAdapter.ViewHolder> {
    private final ThumbMyTemplateActivity activity;
    /**
     * Same list object as the caller's; deleteItem removes from it in place.
     */
    private final ArrayList<TemplateInfo> templates;
    private final int width;
    private final int height;
    private final EmptyListCallback emptyListCallback;

    public MyTemplateAdapter(ThumbMyTemplateActivity activity, ArrayList<TemplateInfo> templates,
                             int w, int h, EmptyListCallback emptyListCallback) {
        this.activity = activity;
        this.templates = templates;
        this.width = w;
        this.height = h;
        this.emptyListCallback = emptyListCallback;
    }

    @NonNull
    @Override
    public CreationAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_saved, parent, false);
        view.getLayoutParams().width = width;
        view.getLayoutParams().height = height;
        return new CreationAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CreationAdapter.ViewHolder holder, int position) {
        TemplateInfo info = templates.get(position);
        // The stored thumbnail path is a local file; if it is missing, decode returns null and the
        // cell stays empty.
        holder.image.setImageBitmap(ThumbLoader.decode(info.getThumb_path(), width, height));
        holder.image.setOnClickListener(v -> openTemplate(info));
        holder.delete.setOnClickListener(v -> deleteItem(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    // opens the editor with the saved poster, its stickers and texts
    private void openTemplate(TemplateInfo info) {
        try {
            // The data column holds the whole poster as JSON. Malformed JSON throws JSONException
            // and lands in the catch, so no activity is started.
            PosterCo poster = new PosterCo(new JSONObject(info.getData()));
            ArrayList<PosterCo> posters = new ArrayList<>();
            // The template extra is sent as a list, so the single poster is wrapped in a
            // one-element list.
            posters.add(poster);
            Intent intent = new Intent(activity, ThumbPosterActivity.class);
            intent.putParcelableArrayListExtra("template", posters);
            // Stickers and texts are taken from the parsed poster itself and sent as separate
            // extras beside it.
            intent.putParcelableArrayListExtra("sticker", poster.getSticker_info());
            intent.putParcelableArrayListExtra("text", poster.getText_info());
            // The keys and values of these two extras are what ThumbPosterActivity reads, so they
            // must stay in step with it.
            intent.putExtra("loadUserFrame", false);
            intent.putExtra("Temp_Type", "USER");
            activity.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(activity, activity.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    // removes the template from the database and drops its cell
    private void deleteItem(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // A new DatabaseHandler is made for each delete, and deleteTemplate closes the database
        // itself. The row is addressed by its stored id, not by the list index. An id with no row
        // deletes nothing, and the cell is still removed.
        new DatabaseHandler(activity).deleteTemplate(templates.get(position).getId());
        templates.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, templates.size());
        if (templates.isEmpty()) {
            emptyListCallback.onListEmpty();
        }
    }
}
