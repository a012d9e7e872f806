package app.poster.ui;

import com.jallero.covermaker.activity.ThumbPosterCatActivity;

import app.poster.task.ItemClickDispatcher;

/**
 * Stores the activity, item position and span. It adds no behaviour of its own.
 */
public class PosterCatItemListener implements ItemClickDispatcher.ItemClickListener {
    public final ThumbPosterCatActivity activity;
    public final int span;
    public final int position;

    public PosterCatItemListener(ThumbPosterCatActivity activity, int position, int span) {
        this.activity = activity;
        this.position = position;
        this.span = span;
    }
}
