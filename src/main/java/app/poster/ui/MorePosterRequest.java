package app.poster.ui;

import com.jallero.covermaker.activity.ThumbMorePosterActivity;

import d.d.c.o;
import d.d.c.u.h_2;

import java.util.HashMap;
import java.util.Map;

/**
 * Request for more posters. The form field names come from stored preferences, not from constants.
 */
public class MorePosterRequest extends h_2 {
    public final String title;
    public final int width;
    public final int height;
    public final ThumbMorePosterActivity activity;

    public MorePosterRequest(ThumbMorePosterActivity activity, int POST, String posterUrl,
                             o.b_2 responseListener, o.a_2 errorListener,
                             String title, int w, int h) {
        super(POST, posterUrl, responseListener, errorListener);
        this.activity = activity;
        this.title = title;
        this.width = w;
        this.height = h;
    }

    /**
     * Each stored preference value becomes a form key. If two stored names are equal, the later
     * put overwrites the earlier value.
     */
    @Override
    public Map<String, String> h() {
        HashMap<String, String> map = new HashMap<>();
        map.put(activity.config.prefs.getString("field_47", ""), title);
        map.put(activity.config.prefs.getString("field_48", ""), "1");
        map.put(activity.config.prefs.getString("field_46", ""), String.valueOf(width));
        map.put(activity.config.prefs.getString("field_10", ""), String.valueOf(height));
        return map;
    }
}
