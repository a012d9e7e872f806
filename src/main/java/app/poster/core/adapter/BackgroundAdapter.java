package app.poster.core.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallero.covermaker.R;
import com.jallero.covermaker.activity.ThumbMoreBgActivity;
import com.jallero.covermaker.activity.ThumbSelectBgActivity;
import com.jallero.covermaker.model.MainBG;

import java.util.ArrayList;

/**
 * One row per background category: its name, a horizontal list of its backgrounds and a "More"
 * button that opens the whole category for a result.
 * Its cells use the category row holder of PosterThumbAdapter.
 */
public class BackgroundAdapter extends RecyclerView.Adapter<PosterThumbAdapter.ViewHolder> {
    // replaced by the category filter of the screen
    public ArrayList<MainBG> backgrounds;
    private final ThumbSelectBgActivity activity;
    private final int width;
    private final int height;
    private final app.cover.core.adapter.BackgroundAdapter.Listener listener;

    public BackgroundAdapter(ThumbSelectBgActivity activity, ArrayList<MainBG> backgrounds, int w, int h,
                             app.cover.core.adapter.BackgroundAdapter.Listener listener) {
        this.activity = activity;
        this.backgrounds = backgrounds;
        this.width = w;
        this.height = h;
        this.listener = listener;
    }

    @NonNull
    @Override
    public PosterThumbAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_row, parent, false);
        return new PosterThumbAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PosterThumbAdapter.ViewHolder holder, int position) {
        MainBG mainBG = backgrounds.get(position);
        holder.name.setText(mainBG.getCategory_name());
        holder.thumbs.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        holder.thumbs.setAdapter(new app.cover.core.adapter.BackgroundAdapter(activity,
                mainBG.getBg_list(), width, height, listener));
        holder.more.setOnClickListener(v -> openMore(mainBG));
    }

    @Override
    public int getItemCount() {
        return backgrounds.size();
    }

    // opens the grid of all backgrounds of the category; the pick comes back under 1121
    private void openMore(MainBG mainBG) {
        Intent intent = new Intent(activity, ThumbMoreBgActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("posterDataLists", mainBG.getBg_list());
        intent.putExtra("BUNDLE", bundle);
        intent.putExtra("cat_name", mainBG.getCategory_name());
        activity.startActivityForResult(intent, 1121);
    }
}
